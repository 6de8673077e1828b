/*
 * Receives outgoing-call broadcasts. When Settings marks the app as the default dialler, it
 * replaces the dialled number through setResultData. The new number is a switch number, an
 * optional comma pause, the destination and an optional trailing "#", all from CallPhoneActivity.
 * A static phone-to-name cache is filled on the first call and extended afterwards from
 * lastIdLoaded. Any exception leaves the result data untouched, so the call proceeds as dialled.
 */
package com.Ixrerix.IxrerixC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Data.CallDestination;
import com.Ixrerix.IxrerixC.Data.DefaultDialerContactData;
import com.Ixrerix.IxrerixC.Services.DataLoader;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;
import com.Ixrerix.IxrerixC.Settings.Settings;

public class ProcessOutCall extends BroadcastReceiver {

    /**
     * Static, so it lives for the process and only grows; later broadcasts load only contacts
     * after lastIdLoaded.
     */
    static DefaultDialerContactData contactData;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            Settings sd = new Settings(ctx);
            // "+" becomes "00", then a leading "00357" is cut. For example, "+35799123456" becomes
            // "0035799123456" and then "99123456".
            String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).replace("+", "00");
            if (phone.startsWith("00357"))
                phone = phone.substring(5);
            // A cleaned copy without spaces, brackets or dashes is used only for the name lookup.
            // phone keeps the punctuation and is used for the length and prefix checks and as the
            // destination.
            String phoneToCall = phone.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");
            // Proceeds only as default dialler, and only when local calls should go through the
            // app or the number exceeds 8 characters.
            if (sd.GetIsIxrerixDefaultDialler() && (sd.GetCallLocalThroughIxrerix() || phone.length() > 8)) {
                if (contactData == null) {
                    contactData = DataLoader.LoadDataForDefault(ctx.getContentResolver(), ctx, "-1");
                } else {
                    String lastId = "" + contactData.lastIdLoaded;
                    DefaultDialerContactData newData = DataLoader.LoadDataForDefault(ctx.getContentResolver(), ctx, lastId);
                    contactData.phoneToNames.putAll(newData.phoneToNames);
                    contactData.lastIdLoaded = newData.lastIdLoaded;
                }
                NetworkInfoProvider nip = new NetworkInfoProvider(ctx);
                // Numbers starting with "8", "90" or "1007", or shorter than 8 characters, are
                // left to dial unchanged.
                if (!phone.startsWith("8") && !phone.startsWith("90") && !phone.startsWith("1007") && phone.length() >= 8) {
                    nip.resetRoamingAndMobileCodes(ServiceState.STATE_IN_SERVICE);
                    CallDestination cd;
                    String name = contactData.phoneToNames.get(phoneToCall);
                    // For unknown numbers, the number doubles as the name and the id is "-1"; for
                    // known numbers, the cached name is passed with a null id.
                    if (name == null) {
                        cd = CallPhoneActivity.getCallDestinationAndSetupDummy(phone, phone, "-1", nip.getState(), ctx);
                    } else {
                        cd = CallPhoneActivity.getCallDestinationAndSetupDummy(phone, name, null, nip.getState(), ctx);
                    }
                    setResultData(String.format("%s%s%s%s", cd.switchNumber, cd.needPause ? "," : "", cd.destination, cd.needEndingHash ? "#" : ""));
                }
            }
        } catch (Exception ex) {
        }
    }
}
