/*
 * Holds one app-wide wrapper around the system Vibrator: Setup stores it in the public static
 * Instance, and Vibrate forwards a duration in milliseconds.
 */
package com.Ixrerix.IxrerixC.Services;

import android.content.Context;
import android.os.Vibrator;

import com.Ixrerix.IxrerixC.MyActivity;

public class TVibrator {

    public static TVibrator Instance;

    private Vibrator vibrator;

    private TVibrator(Context ctx){

        vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void Setup(MyActivity activity){

        Instance = new TVibrator(activity);
    }

    public void Vibrate(int milliseconds){

        vibrator.vibrate(milliseconds);
    }
}
