/*
 * Collects a message, an optional title, up to two buttons and the cancel behaviour, then builds
 * an AlertDialog in show. The setters only store values, so they must run before show. show builds
 * a new dialog on each call, so one instance can be shown again. showInfoDialog is a static
 * shortcut for a dialog with a single OK button.
 */
package com.Ixrerix.IxrerixC.CustomViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBox {

    public String title;
    public String messageToShow;
    private String positiveTitle;
    private String negativeTitle;
    private Context ctx;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;
    private String cancelTitle;
    /**
     * Dialogs can be dismissed by back or an outside touch unless setCancellable turns this off.
     */
    private boolean isCancellable = true;

    public DialogBox(Context ctx, String messageToShow)
    {
        this(ctx,null,messageToShow);
    }
    public DialogBox(Context ctx, String title, String messageToShow)
    {
        this.title = title;
        this.ctx = ctx;
        this.messageToShow = messageToShow;
        positiveListener = null;
        negativeListener = null;
    }

    /**
     * The listener runs when a cancellable dialog is cancelled.
     */
    public void setCancellable(boolean isCancellable, DialogInterface.OnCancelListener cancelListener)
    {
        this.isCancellable = isCancellable;
        this.cancelListener = cancelListener;
    }

    public boolean getCancellableState()
    {
        return isCancellable;
    }

    public void setPositive(String title, DialogInterface.OnClickListener listener)
    {
        this.positiveTitle = title;
        this.positiveListener = listener;
    }

    public void setNegative(String title, DialogInterface.OnClickListener listener)
    {
        this.negativeTitle = title;
        this.negativeListener = listener;
    }

    public void show()
    {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        if(title != null) {
            alertBuilder.setTitle(title);
        }
        alertBuilder.setMessage(messageToShow);
        // A button is added only when its listener is non-null, so a label set without a listener
        // shows no button, and with neither listener the dialog has no buttons.
        if(positiveListener != null)
            alertBuilder.setPositiveButton(positiveTitle, positiveListener);
        if(negativeListener != null)
            alertBuilder.setNegativeButton(negativeTitle, negativeListener);

        alertBuilder.setCancelable(isCancellable);
        if(cancelListener != null)
            alertBuilder.setOnCancelListener(cancelListener);
        alertBuilder.show();//creates and shows at the same time
    }

    public static void showInfoDialog(Context ctx, String messageToShow)
    {
        showInfoDialog(ctx,messageToShow,"Alert");
    }

    /**
     * The OK listener does nothing; pressing the button still closes the dialog.
     */
    public static void showInfoDialog(Context ctx, String messageToShow, String title)
    {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(messageToShow);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DO ABSOLUTELY NOTHING
            }
        });
        alertBuilder.show();//creates and shows at the same time
    }
}
