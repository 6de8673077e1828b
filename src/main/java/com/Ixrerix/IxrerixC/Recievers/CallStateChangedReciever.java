package com.Ixrerix.IxrerixC.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.Ixrerix.IxrerixC.Recievers.CustomListeners.IxrerixPhoneStateListener;

public class CallStateChangedReciever extends BroadcastReceiver {
    Boolean hasSetup;
    IxrerixPhoneStateListener myListener;

    public CallStateChangedReciever(Context appContext) {
        SetupListener(appContext);
    }

    public CallStateChangedReciever() {
        hasSetup = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A manifest-created instance starts with false and registers on its first broadcast.
        // After that, later broadcasts do nothing.
        if(!hasSetup)
            SetupListener(context.getApplicationContext());
    }

    private void SetupListener(Context appContext) {
        // Reuses one listener so repeated setup registers the same object rather than a new one.
        if(myListener == null)
            myListener = new IxrerixPhoneStateListener(appContext);
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(myListener, PhoneStateListener.LISTEN_CALL_STATE);
        hasSetup = true;
    }

    public void SetLastPhoneCalled(String serviceNumber, String phoneNumber, String name) {
        // A static call, so the value is not tied to this receiver's listener.
        IxrerixPhoneStateListener.SetLastPhoneCalled(serviceNumber, phoneNumber, name);
    }
}
