/*
 * Runs as a foreground service that keeps three broadcast receivers registered: outgoing calls,
 * connectivity changes and phone-state changes. It also passes the last routed call to the
 * phone-state listener. Each start command first runs Setup, which creates the notification and
 * each receiver only if missing, so repeated starts are cheap. Extras then trigger an optional
 * forced settings upload and the last-call record. START_STICKY lets the system restart the
 * service, possibly with a null intent.
 */
package com.Ixrerix.IxrerixC.Activities;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Recievers.CallStateChangedReciever;
import com.Ixrerix.IxrerixC.Recievers.CustomListeners.IxrerixPhoneStateListener;
import com.Ixrerix.IxrerixC.Recievers.NetworkStateChangedReceiver;
import com.Ixrerix.IxrerixC.Recievers.ProcessOutCallReceiver;
import com.Ixrerix.IxrerixC.Settings.Settings;

import java.util.Random;

public class KeepAliveService extends Service {


    /**
     * The fixed notification id used for startForeground while useRandomId is false.
     */
    public static int SERVICE_ID = 17231968;
    private static boolean useRandomId = false;

    NotificationCompat.Builder notBuilder;
    ProcessOutCallReceiver proCallReciever;
    NetworkStateChangedReceiver netChangedReciever;
    CallStateChangedReciever callState;
    public static final String LAST_PHONE_SERVICE_NUMBER = "lastServiceNumber";
    public static final String LAST_PHONE_NUMBER = "lastPhoneCalled";
    public static final String LAST_NAME_CALLED = "lastNameCalled";
    public static final String RESEND_DATA = "ResendSettingsData";

    public KeepAliveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If Setup throws partway through, some receivers may stay unregistered until a later
        // start command retries them.
        try {
            Setup();
        }
        catch (Exception ex){
            Log.e("KeepAliveService.onStartCommand", "Exception when setting up data.", ex);
        }
        // The netChangedReciever null check covers a Setup that failed before creating it. The
        // upload runs only when the connection allows non-critical traffic.
        if(intent != null && intent.hasExtra(RESEND_DATA) && netChangedReciever != null){
            if(NetworkStateChangedReceiver.getNetworkConnectionState(this).getCanSendNonCritical()){
                Settings settings = new Settings(this);
                netChangedReciever.foreceUpdate(settings);
            }
        }
        // Both number extras are needed. CallPhoneActivity omits the service number after a
        // successful web call, so nothing is recorded then.
        if(intent != null && intent.hasExtra(LAST_PHONE_SERVICE_NUMBER) && intent.hasExtra(LAST_PHONE_NUMBER)){
            String serviceNumber = intent.getStringExtra(LAST_PHONE_SERVICE_NUMBER);
            String phoneCalled = intent.getStringExtra(LAST_PHONE_NUMBER);
            String name = intent.getStringExtra(LAST_NAME_CALLED);
            if(phoneCalled != null)
                phoneCalled = phoneCalled.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");
            IxrerixPhoneStateListener.SetLastPhoneCalled(serviceNumber, phoneCalled, name);
        }
        if(intent == null){
            Log.e("KeepAliveService.onStartCommand", "Recieved null intent.");
        }
        // Asks the system to recreate the service after it is killed. The restart can deliver a
        // null intent, which is only logged.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A new instance registers them again in Setup.
        if(proCallReciever != null)
            unregisterReceiver(proCallReciever);
        if(netChangedReciever != null)
            unregisterReceiver(netChangedReciever);
        if(callState != null)
            unregisterReceiver(callState);
        super.onDestroy();
    }

    private void Setup()
    {
        if(notBuilder == null) {
            notBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.service_logo_color)
                    .setContentTitle("CallLink")
                    .setContentText("CallLink service is running.");
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MyActivity.class), 0);
            notBuilder.setContentIntent(contentIntent);
            // Draws random ints until one is at least 200000, which rejects negatives and small
            // ids.
            if(useRandomId){
                int id;
                Random r = new Random();
                do{
                    id = r.nextInt();
                }while(id < 200000);
                startForeground(id, notBuilder.build());
            }
            else
                startForeground(SERVICE_ID, notBuilder.build());
        }
        if(proCallReciever == null) {
            proCallReciever = new ProcessOutCallReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority 1 orders this receiver ahead of default-priority receivers for ordered
            // broadcasts such as the outgoing-call one.
            filter.setPriority(1);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(proCallReciever, filter);
        }
        if(netChangedReciever == null)
        {
            netChangedReciever = new NetworkStateChangedReceiver(this);
            IntentFilter netChangedRecieverFilter = new IntentFilter();
            netChangedRecieverFilter.setPriority(1);
            netChangedRecieverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netChangedReciever, netChangedRecieverFilter);
            // An update is pushed once on the first registration, without waiting for a
            // connectivity change.
            if(NetworkStateChangedReceiver.getNetworkConnectionState(this).getCanSendNonCritical()){
                Settings settings = new Settings(this);
                netChangedReciever.foreceUpdate(settings);
            }
        }
        if(callState == null)
        {
            // Given the application context rather than the service, so it is not tied to this
            // service instance.
            callState = new CallStateChangedReciever(getApplicationContext());
            IntentFilter procCallStateFilter = new IntentFilter();
            procCallStateFilter.setPriority(1);
            procCallStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(callState, procCallStateFilter);
        }
    }
}
