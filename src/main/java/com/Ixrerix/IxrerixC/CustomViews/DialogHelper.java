/*
 * Shows AlertDialogs holding either an image from a layout or a text message, with optional
 * positive and negative buttons. Every overload leads into one of two full methods, and the int
 * overloads first resolve string resource ids for the button labels. When neither listener is
 * given, a neutral OK button that only closes the dialog is added, so every dialog has a button.
 * The inflated image view is kept in static fields shared by all instances and replaced on each
 * image dialog.
 */
package com.Ixrerix.IxrerixC.CustomViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.Ixrerix.IxrerixC.R;

public class DialogHelper
{
    /**
     * Overwritten by every showImageDialog call on any instance, so these fields only refer to the
     * most recent image dialog.
     */
    static View imageAlertView;
    static ImageView imageAlertImageView;

    Context context;
    LayoutInflater inflater;

    /**
     * The inflater is used only for image dialogs; the Context resolves strings and builds the
     * dialogs.
     */
    public DialogHelper(Context ctx, LayoutInflater inflator) {
        this.context = ctx;
        this.inflater = inflator;
    }

    /**
     * Both ids are looked up even when a listener is null, so each must be a valid string resource
     * or the lookup throws before any dialog appears.
     */
    public void showImageDialog(int imageRes, int positiveStr, DialogInterface.OnClickListener positiveListener, int negativeStr, DialogInterface.OnClickListener negativeListener)
    {
        String accept = context.getResources().getString(positiveStr);
        String reject = context.getResources().getString(negativeStr);

        showImageDialog(imageRes, accept, positiveListener, reject, negativeListener);
    }

    /**
     * No listeners are given, so only the neutral OK button appears.
     */
    public void showImageDialog(int imageRes)
    {
        showImageDialog(imageRes, null,null,null,null);
    }

    /**
     * A fresh view is inflated on each call; the dialog has no title or message, only the image
     * and its buttons.
     */
    public void showImageDialog(int imageRes, String positiveStr, DialogInterface.OnClickListener positiveListener, String negativeStr, DialogInterface.OnClickListener negativeListener)
    {
        imageAlertView = inflater.inflate(R.layout.alert_image, null);
        imageAlertImageView = (ImageView)imageAlertView.findViewById(R.id.alert_imageview);

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        imageAlertImageView.setImageResource(imageRes);
        alertBuilder.setView(imageAlertView);//sets custom view

        alertBuilder.setInverseBackgroundForced(true);
        Boolean anyfound =  false;
        // A label is used only with its listener, so a label passed without one is dropped.
        if(positiveListener != null) {
            alertBuilder.setPositiveButton(positiveStr, positiveListener);
            anyfound = true;
        }
        if(negativeListener!= null) {
            alertBuilder.setNegativeButton(negativeStr, negativeListener);
            anyfound = true;
        }
        //if accept/reject were both null or none assigned set ok button
       if(!anyfound) {
            alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //NO ACTION FOR OK
                }
            });
        }

        alertBuilder.show();
    }


    /**
     * Shows the dialog without a title; both string ids are resolved even if a listener is null.
     */
    public void showTextDialog(String messageToShow, int positiveStr, DialogInterface.OnClickListener positiveListener, int negativeStr, DialogInterface.OnClickListener negativeListener)
    {
        String accept = context.getResources().getString(positiveStr);
        String reject = context.getResources().getString(negativeStr);

        showTextDialog(messageToShow,null,accept,positiveListener,reject,negativeListener);
    }

    public void showTextDialog(String messageToShow, String title)
    {
        showTextDialog(messageToShow, title, null, null, null, null);
    }

    public void showTextDialog(String messageToShow, String title, int positiveStr, DialogInterface.OnClickListener positiveListener, int negativeStr, DialogInterface.OnClickListener negativeListener)
    {
        String accept = context.getResources().getString(positiveStr);
        String reject = context.getResources().getString(negativeStr);

        showTextDialog(messageToShow,title,accept,positiveListener,reject,negativeListener);
    }

    /**
     * Message only, with no title and just the neutral OK button.
     */
    public void showTextDialog(String messageToShow)
    {
        showTextDialog(messageToShow, null, null, null, null, null);
    }

    public void showTextDialog(String messageToShow, String accept, DialogInterface.OnClickListener positiveListener, String reject, DialogInterface.OnClickListener negativeListener)
    {
        showTextDialog(messageToShow, null,accept,positiveListener,reject,negativeListener);
    }

    /**
     * The title is optional, and the button rules match showImageDialog.
     */
    public void showTextDialog(String messageToShow, String title, String accept, DialogInterface.OnClickListener positiveListener, String reject, DialogInterface.OnClickListener negativeListener)
    {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setMessage(messageToShow);

        if(title != null)
            alertBuilder.setTitle(title);

        alertBuilder.setInverseBackgroundForced(true);
        Boolean anyfound =  false;
        if(positiveListener != null) {
            alertBuilder.setPositiveButton(accept, positiveListener);
            anyfound = true;
        }
        if(negativeListener!= null) {
            alertBuilder.setNegativeButton(reject, negativeListener);
            anyfound = true;
        }
        //if accept/reject were both null or none assigned set ok button
        if(!anyfound) {
            alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //NO ACTION FOR OK
                }
            });
        }

        alertBuilder.show();
    }
}
