package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.Data.DbHelpers.RecentHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.Phone;

public class CallTest extends AppTest {
    private CallPhoneActivity placed;

    /** Starts CallPhoneActivity for the number as the app's own callers do, and returns the number dialled, or null. */
    private String place(String number) {
        Intent call = new Intent(Phone.app(), CallPhoneActivity.class)
                .putExtra(CallPhoneActivity.PHONE_EXTRA, number)
                .putExtra(CallPhoneActivity.NAME_TO_CALL_EXTRA, "John Smith")
                .putExtra(CallPhoneActivity.CONTACT_ID, "7")
                .putExtra(CallPhoneActivity.OVERRIDE_PROCESS, false);
        placed = (CallPhoneActivity) Host.start(call);
        Host.settle();
        return dialled();
    }

    private static String dialled() {
        Intent next;
        while ((next = nextActivity()) != null)
            if (Intent.ACTION_CALL.equals(next.getAction()))
                return next.getData().toString();
        return null;
    }

    private static int recents() {
        return new RecentHelper(Phone.app()).getCount();
    }

    @Test
    public void anInvalidNumberOnlyShowsAToast() {
        startSetUp("99887766", 3);
        assertNull(place("123456"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not a valid destination"));
        assertNull(place("99abc123"));
        assertEquals(0, recents());
    }

    @Test
    public void shortCodesServiceNumbersAndPrepaidLocalCallsAreDirect() {
        startSetUp("99887766", 3);
        assertEquals("tel:112", place("112"));
        assertEquals("tel:80123456", place("80123456"));
        assertEquals("tel:90123456", place("90123456"));
        new Settings(Phone.app()).SetAmountOfPrepaidLocalMinutes(100);
        assertEquals("tel:99 123 456", place("99 123 456"));
        assertEquals(4, recents());
        assertEquals("99 123 456", new RecentHelper(Phone.app()).ReadRecents().get(0).Phone);
    }

    @Test
    public void withoutACyprusSimTheNumberIsDialledAsGiven() {
        Phone.newInstall(false, "10", "23410");
        Host.launch();
        assertEquals("tel:+447700900123", place("+447700900123"));
    }

    @Test
    public void carrierOneOnMnc01CallsThroughItsOwnPrefix() {
        startSetUp("99887766", 1);
        assertEquals("tel:100735799123456", place("99123456"));
        assertEquals("1007", serviceStartedWith(KeepAliveService.LAST_PHONE_NUMBER).getStringExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER));
        assertTrue(web.received("AddSingle").isEmpty());
    }

    @Test
    public void otherCarriersGoThroughTheSwitchAndThenItsQuickCode() throws Exception {
        startSetUp("99887766", 3);
        assertEquals("tel:80012345,99123456%23", place("+357 99 123 456"));
        Intent keepAlive = serviceStartedWith(KeepAliveService.LAST_PHONE_NUMBER);
        assertEquals("80012345", keepAlive.getStringExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER));
        assertEquals("0035799123456", keepAlive.getStringExtra(KeepAliveService.LAST_PHONE_NUMBER));
        assertEquals("John Smith", keepAlive.getStringExtra(KeepAliveService.LAST_NAME_CALLED));
        assertEquals("99123456", web.received("AddSingle").get(0).get("NumberToAdd"));
        try (Cursor c = Phone.app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"display_name", "data1"}, "contact_id IN (SELECT _id FROM raw_contacts WHERE account_type = ?)",
                new String[]{"Ixrerix"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("John Smith", c.getString(0));
            assertEquals("80012345", c.getString(1));
        }
        assertEquals("tel:80012345,1%23", place("99123456"));
    }

    @Test
    public void roamingTriesTheWebCallFirst() {
        startSetUp("99887766", 3);
        Phone.network("23410");
        assertNull(place("99123456"));
        assertEquals("234", web.received("PlaceMccCall").get(0).get("Mcc"));
        assertEquals("99123456", web.received("PlaceMccCall").get(0).get("TargetPhone"));
        assertFalse(serviceStartedWith(KeepAliveService.LAST_PHONE_NUMBER).hasExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER));
    }

    @Test
    public void roamingWithoutAConnectionDialsTheRoamingSwitch() {
        startSetUp("99887766", 3);
        Phone.network("23410");
        Phone.offline();
        assertEquals("tel:0035722012345,8023499123456%23", place("99123456"));
        assertTrue(web.received("PlaceMccCall").isEmpty());
    }

    @Test
    public void aPremiumNumberOffersItsForwardWithTheCosts() {
        startSetUp("99887766", 3);
        place("90000100");
        AlertDialog offer = dialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("Calling 22000100 reaches the same service for 0.75€, 50.00% less."));
        assertEquals("22000100 (0.75€/min)", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("90000100 (1.50€/min)", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:22000100", dialled());
        place("90000200");
        assertEquals("90000200 (2.00€/call)", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("tel:90000200", dialled());
        place("90000100");
        dialog().onBackPressed();
        Host.settle();
        assertTrue(placed.isFinishing());
        assertNull(dialled());
    }
}
