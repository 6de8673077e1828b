/*
 * Sends three of the user's settings to a web API on a background thread: the default-dialler
 * flag, the local-calls flag and the app's version numbers. Each POST request first gets the
 * username and phone number, and no request is sent unless at least one of the two is non-empty.
 * The version is read from the package manager and split into parts. The replies are then read in
 * order and joined with "||". An exception at any step stops the remaining steps.
 */
package com.Ixrerix.IxrerixC.Syncer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;

public class SettingsSyncer {
    Context context = null;

    public SettingsSyncer(Context c) {
        context = c;
    }

    /**
     * Starts a new thread and returns at once, so the caller never waits for the network.
     */
    public void TryUpadateData(final Settings settings) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    UrlHelper hpostApiSetDefault = new UrlHelper("https://www.dialer.example/webapi/SetupInfo/SetDefault");
                    UrlHelper hpostApiCall = new UrlHelper("https://www.dialer.example/webapi/SetupInfo/SetLocalCalls");
                    UrlHelper hpostApiVersion = new UrlHelper("https://www.dialer.example/webapi/SetupInfo/SetVersionNumber");
                    // All three requests need a username or phone number to be sent
                    boolean works = AddUsernameAndPhone(hpostApiSetDefault, settings);
                    // The non-short-circuit &= still calls AddUsernameAndPhone for every request,
                    // so each one gets the identity fields even if an earlier call returned false.
                    works &= AddUsernameAndPhone(hpostApiCall, settings);
                    works &= AddUsernameAndPhone(hpostApiVersion, settings);
                    if (works) {

                        PackageManager packageManager = context.getPackageManager();
                        String resultFinal = null;
                        if (packageManager != null) {
                            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            String version = packageInfo.versionName;

                            // Splits on a literal dot; e.g. "2.5.13" sends Major "2", Minor "5"
                            // and Build "13", while "2.5" sends no BuildVersion.
                            String[] versionPieces = version.split("\\.");
                            hpostApiSetDefault.Add("SetDefault", settings.GetIsIxrerixDefaultDialler());
                            hpostApiCall.Add("LocalCallsThroughIxrerix", settings.GetCallLocalThroughIxrerix());
                            if (versionPieces.length >= 1)
                                hpostApiVersion.Add("MajorVersion", versionPieces[0]);
                            if (versionPieces.length >= 2)
                                hpostApiVersion.Add("MinorVersion", versionPieces[1]);
                            if (versionPieces.length >= 3)
                                hpostApiVersion.Add("BuildVersion", versionPieces[2]);

                            // The requests are posted one after another in this order, and their
                            // replies are joined as "reply1||reply2||reply3".
                            resultFinal = StringDownloader.readPostReply(hpostApiSetDefault);
                            resultFinal += "||" + StringDownloader.readPostReply(hpostApiCall);
                            resultFinal += "||" + StringDownloader.readPostReply(hpostApiVersion);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns true when the username or the phone number is non-empty; both fields are then added,
     * even if one of them is null or empty.
     */
    private boolean AddUsernameAndPhone(UrlHelper url, Settings settings) {
        boolean works = false;
        if ((settings.GetUsername() != null && !settings.GetUsername().isEmpty()) || (settings.GetPhone() != null && !settings.GetPhone().isEmpty())) {
            url.Add("Username", settings.GetUsername());
            url.Add("PhoneNumber", settings.GetPhone());
            works = true;
        }
        return works;
    }
}
