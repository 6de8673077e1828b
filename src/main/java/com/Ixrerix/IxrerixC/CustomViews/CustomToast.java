/*
 * Shows a toast-like message by adding an inflated view directly to the WindowManager, which
 * allows a custom layout and any duration. Show posts the add to a Handler and schedules a delayed
 * hide. handleHide removes the view only while it is attached, so Close and a pending hide can
 * both run without error.
 */
package com.Ixrerix.IxrerixC.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.R;

public class CustomToast
{
    View toastView;
    TextView textView;
    WindowManager wManager;
    WindowManager.LayoutParams params;
    Handler handler;
    public CustomToast(Activity act)
    {
        // Created on the constructing thread, so posted shows and hides run on that thread's
        // Looper.
        handler = new Handler();
        toastView = act.getLayoutInflater().inflate(R.layout.custom_toast, null);
        textView = (TextView)toastView.findViewById(R.id.toast_text_view);
        wManager = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);

        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches pass through the overlay and it never takes focus; the screen stays on while it
        // is shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
    }

    Runnable toastShowRunnable = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    } ;

    /**
     * Adding fails while the view is still attached, so the retry removes it at once and adds it
     * again; a second failure is ignored and nothing is shown.
     */
    public void handleShow() {
        try {
            wManager.addView(toastView, params);
        } catch (Exception ex) {
            try {
                wManager.removeViewImmediate(toastView);
                wManager.addView(toastView, params);
            } catch (Exception ex2) {
            }
        }
    }

    Runnable toastHideRunnable = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    public void handleHide() {
        if(toastView != null) {
            if (toastView.getParent() != null) {
                wManager.removeView(toastView);
            }
        }
    }

    public void Show(String text)
    {
        // Default display time in milliseconds.
        final int duration = 4500;
        Show(text, duration);
    }

    /**
     * Any showing toast is hidden first so the new text replaces it, and its pending hide is
     * dropped; the hide is posted duration ms after the show.
     */
    public void Show(String text, int duration) {

        handleHide();

        textView.setText(text);
        handler.post(toastShowRunnable);

        handler.removeCallbacks(toastHideRunnable);
        handler.postDelayed(toastHideRunnable, duration);
    }


    public void Close(){
        handleHide();
    }
}
