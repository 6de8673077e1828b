/*
 * Shows a splash layout with no title bar. About 100 ms after each resume, it starts MyActivity
 * with the single-top and new-task flags and then finishes itself.
 */
package com.Ixrerix.IxrerixC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class LoadingActivity extends Activity {
    LoadingActivity instance = null;
    /**
     * Static, so once any splash has requested the no-title feature, this stays true for the life
     * of the process.
     */
    public static boolean HasRequestedWindowFeature = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Requested before setContentView, because the framework rejects a window feature request
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HasRequestedWindowFeature = true;
        setContentView(R.layout.loading_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        // The handler is created on the UI thread in onResume, so this Runnable runs there, and
        // each resume queues another launch.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent goToMain = new Intent(instance, MyActivity.class);
                goToMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMain);
                instance.finish();
            }
        }, 100);
    }
}
