/*
 * Tracks the SIM's and the current network's MCC/MNC codes and whether the phone is connected or
 * roaming. The constructor reads the SIM codes from the configuration, sets the SIM flag from an
 * MCC of "280" or else from a country ISO of "cy" found by reflection on slot 0 or 1, and
 * registers itself for service-state callbacks. Each onServiceStateChanged call refreshes the
 * network codes and the connected and roaming flags, which getState and the getters read.
 * getInstance returns null until setupInstance has run.
 */
package com.Ixrerix.IxrerixC.Services;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Ixrerix.IxrerixC.CustomViews.DialogBox;
import com.Ixrerix.IxrerixC.Data.NetworkAndSimData;

import java.lang.reflect.Method;

public class NetworkInfoProvider extends PhoneStateListener {

    private TelephonyManager telephonyManager;

    private String simmcc;
    private String simmnc;

    /**
     * Null until the first in-service callback with an operator code of at least 5 characters;
     * after that it keeps its last value even when service is lost.
     */
    private String netmcc;
    private String netmnc;

    /**
     * Boxed and unset until the first service-state callback, so getIsConnected and getIsRoaming
     * can return null before then.
     */
    private Boolean isConnected;
    private Boolean isRoaming;
    private Boolean isCyprusSim;

    private static NetworkInfoProvider instance;

    /*
     * Get MCC and MNC from configuration and create a telephone manager
     */
    public NetworkInfoProvider(Context ctx){

        Configuration conf = ctx.getResources().getConfiguration();
        // Zero-padding keeps code widths fixed, e.g. mcc 1 becomes "001" and mnc 5 becomes "05".
        simmcc = String.format("%03d", conf.mcc);
        simmnc = String.format("%02d", conf.mnc);
        isCyprusSim = simmcc.equals("280");

        // The slot lookups run only while no match has been found, so slot 1 is never queried once
        // the configuration MCC or slot 0 matches.
        if (!isCyprusSim)
            isCyprusSim |= getIsCyprusSim(ctx, 0);

        if (!isCyprusSim)
            isCyprusSim |= getIsCyprusSim(ctx, 1);

        telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // From here on, onServiceStateChanged keeps the network fields and flags current.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_SERVICE_STATE);

    }

    public void showDialogWithInfo(Context ctx){

        if (!isCyprusSim)
            DialogBox.showInfoDialog(ctx, "Could not find Cyprus SIM card.");
    }

    /**
     * Tries the slot-specific getSimCountryIsoGemini(int) first, then plain getSimCountryIso(). A
     * failed call moves on to the next attempt, but any non-null result ends the search, including
     * "" (which does not match). Returns false when both calls fail.
     */
    private boolean getIsCyprusSim(Context ctx, int slotId){

        try {

            String simIso = getTelephonyMethodResult(ctx, "getSimCountryIsoGemini", slotId, true);
            if (simIso != null){
                Log.i("StartupTag1.SimIso detected", simIso);
                // Lower-casing first lets "CY" match as well.
                return simIso.toLowerCase().equals("cy");
            }

        }catch (Exception e){}

        try {

            String simIso = getTelephonyMethodResult(ctx, "getSimCountryIso", slotId,false);
            if (simIso != null){
                Log.i("StartupTag1.SimIso detected", simIso);
                return simIso.toLowerCase().equals("cy");
            }

        }catch (Exception e){}

        return false;
    }

    /**
     * Checked exception that carries the name of the reflective method that could not be called.
     */
    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    /*
     * Calls a TelephonyManager method by reflection, optionally with a SIM slot argument
     */
    private static String getTelephonyMethodResult(Context context, String predictedMethodName, int slotID, boolean doGemini) throws GeminiMethodNotFoundException {

        // When the service object's class name contains "MultiSimTelephonyManager",
        // getDefault(int) is invoked to get the manager for slotID. Any failure there is ignored
        // and the default manager is used.
        Object telManObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telManObj.getClass().getName().contains("MultiSimTelephonyManager")){
            try {
                Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
                Class<?>[] parameter = new Class[1];
                parameter[0] = int.class;
                Method method = telephonyClass.getMethod("getDefault", parameter);
                Object[] obParameter = new Object[1];
                obParameter[0] = slotID;
                telephony = (TelephonyManager) method.invoke(telephony, obParameter);
            }catch (Exception e){}
        }

        try {

            Class<?> telephonyClass;
            Class<?>[] parameter;
            Object[] obParameter;
            // The method is looked up on TelephonyManager, taking a single int slot for the Gemini
            // variant and no arguments otherwise. It is then invoked on the possibly slot-specific
            // manager.
            telephonyClass = Class.forName(TelephonyManager.class.getName());

            if (doGemini)
                parameter = new Class[] { int.class };
            else
                parameter = new Class[] { };


            Method method = telephonyClass.getMethod(predictedMethodName, parameter);

            if (doGemini)
                obParameter = new Object[] { slotID };
            else
                obParameter = new Object[] { };


            Object phoneResult = method.invoke(telephony, obParameter);
            // A null result becomes "", so a successful call never returns null.
            return (phoneResult != null ? phoneResult.toString() : "");

        } catch (Exception e) {
            // Any reflection or invocation failure surfaces as GeminiMethodNotFoundException named
            // after the method.
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
    }

    public String getSIMMCC(){

        return simmcc;
    }

    public String getSIMMNC(){

        return simmnc;
    }

    public String getNetMCC(){

        return netmcc;
    }

    public String getNetMNC(){

        return netmnc;
    }

    public Boolean getIsRoaming(){

        return isRoaming;
    }

    public Boolean getIsConnected(){

        return isConnected;
    }

    public Boolean getIsCyprusSim() { return isCyprusSim; }

    public void resetRoamingAndMobileCodes(int serviceState){

        // getNetworkOperator joins MCC and MNC, e.g. "12345" splits into netmcc "123" and netmnc
        // "45".
        if (serviceState == ServiceState.STATE_IN_SERVICE) {

            String networkCode = telephonyManager.getNetworkOperator();
            // A code too short to split means both flags are cleared, while netmcc and netmnc keep
            // their previous values.
            if (networkCode.isEmpty() || networkCode.length()<5){
                isConnected = false;
                isRoaming = false;
                return;
            }

            netmcc = networkCode.substring(0, 3);
            netmnc = networkCode.substring(3);
            isConnected = true;

        }else {
            // Out of service, roaming becomes false below because the && stops before netmcc is
            // read.
            isConnected = false;
        }

        // Only the MCCs are compared, so a different operator with the same MCC and another MNC
        // does not count as roaming.
        isRoaming = isConnected && !(netmcc.equalsIgnoreCase(simmcc));
    }

    /**
     * Reads the operator directly instead of using cached fields. The fifth value here is whether
     * the call state is idle, whereas getState passes the connected flag. As in
     * resetRoamingAndMobileCodes, a code shorter than 5 characters counts as disconnected.
     */
    public static NetworkAndSimData getRoamingState(Context ctx){

        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        Configuration conf = ctx.getResources().getConfiguration();

        boolean idle = tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        String networkCode = tm.getNetworkOperator();
        // SIM codes are read again from the configuration, not taken from an instance.
        String simmcc = String.format("%03d", conf.mcc);
        String simmnc = String.format("%02d", conf.mnc);
        if (networkCode.length() < 5)
            return new NetworkAndSimData("", "", simmcc, simmnc, false);
        String netmcc = networkCode.substring(0, 3);
        String netmnc = networkCode.substring(3);

        return new NetworkAndSimData(netmcc, netmnc, simmcc, simmnc, idle);
    }

    public NetworkAndSimData getState(){

        // Fields may be null before the first in-service callback.
        return new NetworkAndSimData(netmcc, netmnc, simmcc, simmnc, isConnected);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {

        super.onServiceStateChanged(serviceState);
        // Every state change, including leaving service, goes through resetRoamingAndMobileCodes.
        resetRoamingAndMobileCodes(serviceState.getState());

    }

    public static void setupInstance(Context ctx){

        instance = new NetworkInfoProvider(ctx);
    }

    public static NetworkInfoProvider getInstance(){

        return instance;
    }
}
