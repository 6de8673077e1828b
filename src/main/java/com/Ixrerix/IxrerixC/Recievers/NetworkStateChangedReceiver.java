package com.Ixrerix.IxrerixC.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Ixrerix.IxrerixC.Data.ServiceData.NetworkState;
import com.Ixrerix.IxrerixC.Settings.Settings;
import com.Ixrerix.IxrerixC.Syncer.SettingsSyncer;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
    public static NetworkState lastNetworkState=null;
    SettingsSyncer ss = null;
    public NetworkStateChangedReceiver(Context ctx) {
        ss = new SettingsSyncer(ctx);
    }
    public NetworkStateChangedReceiver(){}
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Instances built with the no-arg constructor have no syncer, so one is created on the
        // first broadcast.
        if(ss==null)
            ss = new SettingsSyncer(ctx);
        NetworkState ns = getNetworkConnectionState(ctx);
        // Syncing happens only when the state allows non-critical traffic.
        if(ns.getCanSendNonCritical()) {
            Settings sc = new Settings(ctx);
            ss.TryUpadateData(sc);
        }
    }

    public void foreceUpdate(Settings settings) {
        // Does nothing until a syncer exists.
        if(ss!=null)
            ss.TryUpadateData(settings);
    }

    /**
     * WIFI entries set the wifi fields. Any other connected type sets isDataConnected. The signal
     * level spans 0 to 5.
     */
    public static NetworkState getNetworkConnectionState(Context context){
        NetworkState ns = new NetworkState();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
             if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                 if (ni.isConnected()) {
                     WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                     WifiInfo wifiInfo;

                     wifiInfo = wifiManager.getConnectionInfo();
                     ns.isWifiConnected = true;
                     ns.wifiSignalQuality = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), NetworkState.TOP_SIGNAL_LEVEL);
                 }
             }
             else if (ni.isConnected())
                 ns.isDataConnected = true;
        }
        // Overwritten on every call, so it holds the most recent check from any caller.
        lastNetworkState = ns;
        return ns;
    }
}
