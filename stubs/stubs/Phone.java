// Stand-in for the phone around the app under Robolectric: the contacts and call-log providers,
// the SIM (Cyprus or not), the network operator and its in-service state, and Wi-Fi or mobile
// data. newInstall() also clears what a fresh app process would not hold yet.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class Phone {
    public static final String APP = "com.Ixrerix.IxrerixC.";

    /** A fresh install of the app on a phone with the given SIM and network operator, on Wi-Fi. */
    public static void newInstall(boolean cyprusSim, String simMnc, String networkOperator) {
        for (String field : new String[]{"Data.DbHelpers.AHelper.readableDb", "Data.DbHelpers.AHelper.writableDb",
                "MyActivity.instance", "MyActivity.sc", "MyActivity.setupCtrl", "MyActivity.packages", "MyActivity.premiumForwards",
                "Services.HandlerHelper.Instance", "Services.NetworkInfoProvider.instance", "Services.TVibrator.Instance",
                "Activities.CallPhoneActivity.lastCallTime", "Activities.CallPhoneActivity.premiumHelper",
                "Recievers.NetworkStateChangedReceiver.lastNetworkState", "Recievers.ProcessOutCallReceiver.nip",
                "Recievers.ProcessOutCallReceiver.contactData", "ProcessOutCall.contactData",
                "Recievers.CustomListeners.IxrerixPhoneStateListener.lastPhoneCalled",
                "Recievers.CustomListeners.IxrerixPhoneStateListener.lastServiceCalled",
                "Recievers.CustomListeners.IxrerixPhoneStateListener.lastNameCalled",
                "Controllers.SettingsController.directory"})
            clearStatic(APP + field);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStub.class, CallLog.AUTHORITY);
        RuntimeEnvironment.setQualifiers(cyprusSim ? "+mcc280-mnc" + simMnc : "+mcc234-mnc" + simMnc);
        shadowOf(telephony()).setSimCountryIso(cyprusSim ? "cy" : "gb");
        network(networkOperator);
        wifi(true, -50);
    }

    /** The network the phone is registered on now, e.g. "28001", reported as in service. */
    public static void network(String operator) {
        shadowOf(telephony()).setNetworkOperator(operator);
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony()).setServiceState(state);
    }

    /** Wi-Fi connected with the given signal, or mobile data alone. */
    public static void wifi(boolean connected, int rssi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : mobile);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Robolectric's calculateSignalLevel reads this share, not the rssi: the phone's scale, -100 dBm none to -55 dBm full.
        ShadowWifiManager.setSignalLevelInPercent(Math.max(0, Math.min(45, rssi + 100)) / 45f);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** No network at all. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A contact as the user's phone holds it; numbers go as number, type pairs. Returns its id. */
    public static String addContact(String name, Object... numbersAndTypes) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        for (int i = 0; i < numbersAndTypes.length; i += 2)
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numbersAndTypes[i])
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, numbersAndTypes[i + 1]).build());
        return app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri.getLastPathSegment();
    }

    /** A call-log row as the phone writes it after a call. */
    public static void addCall(String number, long date, int seconds, int type) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.DATE, date);
        cv.put(CallLog.Calls.DURATION, seconds);
        cv.put(CallLog.Calls.TYPE, type);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
    }

    public static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void clearStatic(String name) {
        int dot = name.lastIndexOf('.');
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Phone.class.getClassLoader(), name.substring(0, dot)),
                name.substring(dot + 1), null);
    }
}
