package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.Activities.ResetUsernameAndPassword;
import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.QuickNumberHelper;
import com.Ixrerix.IxrerixC.Recievers.CallStateChangedReciever;
import com.Ixrerix.IxrerixC.Recievers.NetworkStateChangedReceiver;
import com.Ixrerix.IxrerixC.Recievers.ProcessOutCallReceiver;
import com.Ixrerix.IxrerixC.Settings.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import stubs.Host;
import stubs.Phone;

public class BackgroundTest extends AppTest {
    @Test
    public void legacySettingsMoveIntoTheDatabaseAndUpdateToVersionSix() throws Exception {
        String john = Phone.addContact("John Smith", "99123456", 2, "22123456", 1);
        String anna = Phone.addContact("Anna Brown", "97111222", 2);
        new QuickNumberHelper(Phone.app()).SetQuickDial("99123456", "1", "");
        try (FileWriter w = new FileWriter(new File(Phone.app().getFilesDir(), "settings.json"))) {
            w.write("{\"Username\":\"old@mail.example\",\"Password\":\"oldpw1\",\"Phone\":\"99445566\",\"AppVersion\":2,"
                    + "\"IsRoaming\":false,\"IsWebConnect\":false,\"CallThroughIxrerix\":false,\"hasSetup\":true,"
                    + "\"hasDeletedOld\":true,\"hasDeletedAppV1IxrerixContacts\":true,\"DefaultCarrier\":3,"
                    + "\"Favs\":[\"" + john + "\",\"" + anna + "\"],\"FavItems\":{\"" + john + "\":1,\"" + anna + "\":0}}");
        }
        MyActivity main = Host.launch();
        Host.settle();
        assertEquals("old@mail.example", MyActivity.sc.getUsername());
        assertEquals("99445566", MyActivity.sc.getPhone());
        assertEquals(3, MyActivity.sc.GetCarrier());
        assertFalse(MyActivity.sc.GetDefaultDialer());
        assertEquals(6, MyActivity.sc.GetSettingsVersion());
        assertNull(new QuickNumberHelper(Phone.app()).GetQuickDialByPhone("99123456"));
        assertEquals(1, MyActivity.sc.GetFavouritePhoneIndex(main.getContactById(john)));
        GridView favourites = (GridView) ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getChildAt(2);
        assertEquals(2, favourites.getAdapter().getCount());
    }

    @Test
    public void anEmptyLegacySettingsFileIsMovedOnceAsANewInstall() throws Exception {
        new File(Phone.app().getFilesDir(), "settings.json").createNewFile();
        Host.launch();
        assertTrue(new Settings(Phone.app()).GetHasLoadedToDb());
        assertFalse(MyActivity.sc.GetDefaultDialer());
    }

    private void seedSettings(boolean defaultDialler, int prepaidMinutes) {
        web.addAccount("me@mail.example", "secret1", "99887766", 3);
        Settings s = new Settings(Phone.app());
        s.SetUsername("me@mail.example");
        s.SetPhone("99887766");
        s.SetDefaultCarrier(3);
        s.SetIxrerixAsDefaultDialler(defaultDialler);
        s.SetCallLocalThroughIxrerix(false);
        s.SetAmountOfPrepaidLocalMinutes(prepaidMinutes);
    }

    private static ServiceController<KeepAliveService> keepAlive(Intent start) {
        return Robolectric.buildService(KeepAliveService.class, start).create().startCommand(0, 1);
    }

    private static boolean registered(Class<? extends BroadcastReceiver> type, String action) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(Phone.app()).getRegisteredReceivers())
            if (type.isInstance(w.broadcastReceiver) && w.intentFilter.hasAction(action))
                return true;
        return false;
    }

    @Test
    public void keepAliveServiceGoesForegroundRegistersOnceAndSendsTheSettings() throws Exception {
        seedSettings(true, 0);
        ServiceController<KeepAliveService> service = keepAlive(new Intent(Phone.app(), KeepAliveService.class));
        assertEquals(KeepAliveService.SERVICE_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(registered(ProcessOutCallReceiver.class, Intent.ACTION_NEW_OUTGOING_CALL));
        assertTrue(registered(NetworkStateChangedReceiver.class, ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered(CallStateChangedReciever.class, TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(waitFor(() -> web.received("SetVersionNumber").size() == 1));
        Map<String, String> version = web.received("SetVersionNumber").get(0);
        assertEquals("1", version.get("MajorVersion"));
        assertEquals("0", version.get("BuildVersion"));
        assertEquals("true", web.received("SetDefault").get(0).get("SetDefault"));
        assertEquals("false", web.received("SetLocalCalls").get(0).get("LocalCallsThroughIxrerix"));
        int receivers = shadowOf(Phone.app()).getRegisteredReceivers().size();
        service.withIntent(new Intent(Phone.app(), KeepAliveService.class).putExtra(KeepAliveService.RESEND_DATA, true)).startCommand(0, 2);
        assertEquals(receivers, shadowOf(Phone.app()).getRegisteredReceivers().size());
        assertTrue(waitFor(() -> web.received("SetVersionNumber").size() == 2));
        service.destroy();
        assertEquals(receivers - 3, shadowOf(Phone.app()).getRegisteredReceivers().size());
    }

    @Test
    public void bootStartsKeepAliveService() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KeepAliveService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    private static String dialledFromPhone(String number) {
        String[] result = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        Phone.app().sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void outgoingCallsFromThePhoneAreRoutedWhenMinutesAreUsedUp() {
        seedSettings(true, 0);
        keepAlive(new Intent(Phone.app(), KeepAliveService.class));
        assertEquals("80012345,99123456#", dialledFromPhone("99123456"));
        Intent keepAlive = shadowOf(Phone.app()).getNextStartedService();
        assertEquals("80012345", keepAlive.getStringExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER));
        assertEquals("99123456", keepAlive.getStringExtra(KeepAliveService.LAST_NAME_CALLED));
        for (String passes : new String[]{"112", "80123456", "90123456", "100735799123456", "80040747"})
            assertEquals(passes, dialledFromPhone(passes));
        new Settings(Phone.app()).SetIxrerixAsDefaultDialler(false);
        assertEquals("99123456", dialledFromPhone("99123456"));
    }

    private static long thisMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return Math.min(c.getTimeInMillis(), System.currentTimeMillis() - 60000);
    }

    @Test
    public void callStateCopiesThisMonthsCallsOnceAndRewritesTheSwitchCall() throws Exception {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        Phone.addCall("99000001", lastMonth.getTimeInMillis(), 100, CallLog.Calls.OUTGOING_TYPE);
        Phone.addCall("99123456", thisMonth(1), 150, CallLog.Calls.OUTGOING_TYPE);
        Phone.addCall("90123456", thisMonth(1), 60, CallLog.Calls.OUTGOING_TYPE);
        Phone.addCall("99222333", thisMonth(1), 0, CallLog.Calls.OUTGOING_TYPE);
        Phone.addCall("99444555", thisMonth(1), 70, CallLog.Calls.INCOMING_TYPE);
        Phone.addCall("80012345,99777888#", thisMonth(1), 30, CallLog.Calls.OUTGOING_TYPE);
        seedSettings(true, 5);
        keepAlive(new Intent(Phone.app(), KeepAliveService.class)
                .putExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER, "80012345")
                .putExtra(KeepAliveService.LAST_PHONE_NUMBER, "99777888")
                .putExtra(KeepAliveService.LAST_NAME_CALLED, "Anna Brown"));

        Phone.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, new PastCallHelper(Phone.app()).GetTotalDurationForMonth(new Date()));
        // The rewritten switch call is a new row, copied on the next idle, and only once.
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(180, new PastCallHelper(Phone.app()).GetTotalDurationForMonth(new Date()));
        try (Cursor c = Phone.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "name = ?", new String[]{"Anna Brown"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("99777888", c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
            assertEquals(30, c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
        }
        try (Cursor c = Phone.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number LIKE '80012345%'", null, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void connectivityChangeSendsTheSettingsOnGoodWifiOnly() throws Exception {
        seedSettings(false, 0);
        Phone.wifi(true, -95);
        keepAlive(new Intent(Phone.app(), KeepAliveService.class));
        Phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Phone.wifi(true, -50);
        Phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> web.received("SetVersionNumber").size() == 1));
        Thread.sleep(300);
        assertEquals(1, web.received("SetDefault").size());
        assertEquals("false", web.received("SetDefault").get(0).get("SetDefault"));
    }

    @Test
    public void resetScreenShowsItsFieldsAndItsButtonClosesIt() {
        ResetUsernameAndPassword reset = Robolectric.buildActivity(ResetUsernameAndPassword.class).setup().get();
        assertNotNull(reset.findViewById(R.id.reset_login_username));
        assertNotNull(reset.findViewById(R.id.reset_login__password));
        reset.findViewById(R.id.reset_login_button_login).performClick();
        assertTrue(reset.isFinishing());
    }
}
