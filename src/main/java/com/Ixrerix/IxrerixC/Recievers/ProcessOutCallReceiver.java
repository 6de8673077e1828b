package com.Ixrerix.IxrerixC.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.ServiceState;
import android.util.Log;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.Data.CallDestination;
import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Data.DefaultDialerContactData;
import com.Ixrerix.IxrerixC.Data.NetworkAndSimData;
import com.Ixrerix.IxrerixC.Services.DataLoader;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;
import com.Ixrerix.IxrerixC.Settings.Settings;

import java.util.Date;

public class ProcessOutCallReceiver extends BroadcastReceiver {
    static NetworkInfoProvider nip = null;
    static DefaultDialerContactData contactData;
    static String FORCE_NATIVE_CALL = "ForceNativeCallExtra";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        //Try to get if this call is part of a recursive call from the native app.
        String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // This extra is set when this receiver places the call itself on older APIs. Returning
        // here stops it intercepting its own call again.
        Boolean forceNativeCall = intent.getBooleanExtra(FORCE_NATIVE_CALL, false);

        if(forceNativeCall)
            return;

        Log.i("ProcessOutCallReceiver","Recieved phone to call: "+phone);

        if(phone == null || phone.isEmpty() || phone.startsWith("1007"))
            return; //no number to call.

        // Calls to these prefixes are never rerouted.
        if(phone.startsWith("80040747") || phone.startsWith("22230747") || phone.startsWith("0035722230747"))
            return;

        //Fix phone number to remove possible whitespace and so on.
        phone = phone.replace(" ", "")
                .replace("(", "")
                .replace(")", "")
                .replace("-","")
                .replace("+", "00");

        try {
            //get prepaid minutes
            Settings settings = new Settings(ctx);
            PastCallHelper pch = new PastCallHelper(ctx);
            // Compared below against prepaid minutes times 60, so it is treated as seconds. For
            // example, 100 minutes run out at 6000. A negative prepaid value disables that check.
            int durationSum = pch.GetTotalDurationForMonth(new Date());

            if(nip == null) {
                nip = new NetworkInfoProvider(ctx.getApplicationContext());
                // Created once per process and shared by later calls.
                nip.resetRoamingAndMobileCodes(ServiceState.STATE_IN_SERVICE);
            }

            //if prepaid minutes have run out, redirect to our dialler
            int prepaidMinutes = settings.GetAmountOfPrepaidLocalMinutes();

            //Set up conditions to meet
            boolean outOfMinutes = prepaidMinutes >= 0 && (prepaidMinutes*60 <= durationSum);
            // True for numbers longer than 8 digits without 00357. For example, 12345678 is false.
            boolean outsideGcPhone = phone.length()>8 && !phone.startsWith("00357");

            //If no condition is met, do nothing. The roaming state is only queried when the other conditions fail.
            if(!(outOfMinutes || outsideGcPhone || nip.getState().getIsRoaming()))
                return;

            //Check if user wants to use it in any situation..
            if(!settings.GetIsIxrerixDefaultDialler())
                return;

            NetworkAndSimData netData = nip.getState();
            if(!netData.getIsConnected()){
                Log.i("ProcessOutCallReceiver", "We are not connected. Returning");
                return;
            }

            //Set up if static contactdata has not been set up.
            if(contactData == null)
                contactData = DataLoader.LoadDataForDefault(ctx.getContentResolver(), ctx, "-1");
            else {
                // After the first full load with "-1", only contacts after lastIdLoaded are
                // fetched and merged into the cached map.
                String lastId = ""+ contactData.lastIdLoaded;
                DefaultDialerContactData newData = DataLoader.LoadDataForDefault(ctx.getContentResolver(), ctx, lastId);
                contactData.phoneToNames.putAll(newData.phoneToNames);
                contactData.lastIdLoaded = newData.lastIdLoaded;
            }

            //Prepare initial strings for our code to work
            if(phone.startsWith("00357")) //If contains Cyprus country code, remove it.
                phone = phone.substring(5);

            // Runs after 00357 is stripped, so validation sees the local form.
            if(!CallPhoneActivity.IsValidDestination(phone) || CallPhoneActivity.ShouldBeDirect(phone)){
                //We dont support this type of call route. Skip it manually, and let native behavior take over.
                return;
            }

            // Lookup uses the normalised local number. A contact stored in another form finds no
            // name.
            String phoneText = contactData.phoneToNames.get(phone);
            CallDestination dest = null;

            //If we were not able to find a name, our destination is the phone number instead.
            int carrier = settings.GetDefaultCarrier();
            if(phoneText == null)
                dest = CallPhoneActivity.getCallDestinationAndSetupDummy(phone, phone, "-1", netData, ctx, carrier);
            else
                dest = CallPhoneActivity.getCallDestinationAndSetupDummy(phone, phoneText, null, netData, ctx, carrier);

            // A comma adds a dial pause. For example, switch 123 and destination 456 with pause
            // and hash give "123,456#".
            String endPhoneToCall = String.format("%s%s%s%s", dest.switchNumber, dest.needPause?",":"", dest.destination, dest.needEndingHash?"#":"");
            Log.i("ProcessOutCallReceiver", "This will set as result: "+endPhoneToCall);
            Log.i("ProcessOutCallReceiver", "Detected sdk int: "+Build.VERSION.SDK_INT);
            // API 11 and above rewrite the number through the result data. Older versions cancel
            // the call and dial again with FORCE_NATIVE_CALL so this receiver skips it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setResultData(endPhoneToCall); //Can set programmatically from api >= 11
            else {
                //Start new native activity with new number to call.
                setResultData(null); //Stop this call.
                Uri number = Uri.fromParts("tel", endPhoneToCall, null);
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, number);
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                phoneIntent.putExtra(FORCE_NATIVE_CALL, true);
                ctx.startActivity(phoneIntent);
            }
            Log.i("ProcessOutCallReceiver", "Set as result: "+endPhoneToCall);

            // When no contact name was found, the number is passed as the name.
            Intent myIntent = new Intent(ctx, KeepAliveService.class);
            myIntent.putExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER, dest.switchNumber);
            myIntent.putExtra(KeepAliveService.LAST_PHONE_NUMBER, phone);
            myIntent.putExtra(KeepAliveService.LAST_NAME_CALLED, (phoneText==null?phone:phoneText));
            ctx.startService(myIntent);
        }
        catch (Exception ex) {
            // An exception thrown before the result is set leaves the dialled number unchanged.
            Log.e("ProcessOutCallReceiver", "Exception during handling of call.", ex);
        }
    }
}
