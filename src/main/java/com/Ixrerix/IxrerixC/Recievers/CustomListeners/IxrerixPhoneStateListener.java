package com.Ixrerix.IxrerixC.Recievers.CustomListeners;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.SettingsHelper;
import com.Ixrerix.IxrerixC.Services.DataLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches call state. On every return to idle it copies new outgoing calls into the past-call
 * store. If a service call was recorded, it also rewrites that call's log rows.
 */
public class IxrerixPhoneStateListener extends PhoneStateListener {
    Context ctx;
    /**
     * These flags are static, so all listener instances share them. isProcessing lets only one
     * idle event at a time run the call log rewrite.
     */
    static AtomicBoolean isProcessing = new AtomicBoolean(false);
    static AtomicBoolean settingPhoneData = new AtomicBoolean(false);

    static String lastPhoneCalled;
    static String lastServiceCalled;
    static String lastNameCalled;
    int lastState = 0;

    public IxrerixPhoneStateListener(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Call this before the call is placed, so that the next idle event knows which log rows to
     * rewrite. The phone number is normalised before it is stored.
     */
    public static void SetLastPhoneCalled(String serviceNumber, String phoneNumber, String nameCalled) {
        Log.i("IxrerixPhoneStateListner", "Set last phone called: " + phoneNumber);
        Log.i("IxrerixPhoneStateListner", "Set last service called: " + serviceNumber);

        String s = processCalledPhoneNuber(phoneNumber);
        lastServiceCalled = serviceNumber;
        lastPhoneCalled = s;
        lastNameCalled = nameCalled;
    }

    /**
     * Examples: "35712345678" and "0035712345678" both become "12345678". "123456789" (over 8
     * digits, no "00") becomes "00123456789". Numbers of 8 digits or fewer, or already starting
     * with "00", are returned unchanged.
     */
    private static String processCalledPhoneNuber(String phoneNumber) {
        if (phoneNumber.startsWith("357")) {
            phoneNumber = phoneNumber.substring(3);
        } else if (phoneNumber.startsWith("00357")) {
            phoneNumber = phoneNumber.substring(5);
        } else if (!phoneNumber.startsWith("00")) {
            if (phoneNumber.length() > 8)
                phoneNumber = "00" + phoneNumber;
        }
        return phoneNumber;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            CallLog.Calls.getLastOutgoingCall(ctx);

            SettingsHelper setHelp = new SettingsHelper(ctx);

            ContentResolver resolver = ctx.getContentResolver();
            Cursor c;

            // The stored id is the highest outgoing call id already seen. Only rows with a higher
            // _ID are read; on first run the whole log is read.
            Integer lastNativeCallID = setHelp.GetValueByKey(SettingsHelper.LAST_NATIVE_CALL_ID);
            if (lastNativeCallID != null)
                c = resolver.query(Uri.parse("content://call_log/calls"), null, BaseColumns._ID + " > ?", new String[]{lastNativeCallID.toString()}, null);
            else {
                c = resolver.query(Uri.parse("content://call_log/calls"), null, null, null, null);
            }
            Calendar timeStampCal = Calendar.getInstance();
            timeStampCal.setTime(new Date());
            Calendar startCal = Calendar.getInstance();
            // This is the first day of the current month at 00:00:00. For example, on the 17th at
            // 15:40 it gives the 1st at midnight. The milliseconds are kept from now.
            startCal.set(timeStampCal.get(Calendar.YEAR), timeStampCal.get(Calendar.MONTH), 1, 0, 0, 0);
            Date start = startCal.getTime();

            if (c.moveToFirst()) {
                do {
                    int typeCI = c.getColumnIndexOrThrow(CallLog.Calls.TYPE);
                    int callType = c.getInt(typeCI);
                    if (callType == CallLog.Calls.OUTGOING_TYPE) {

                        int idCI = c.getColumnIndexOrThrow(BaseColumns._ID);
                        int id = c.getInt(idCI);

                        int durationCI = c.getColumnIndexOrThrow(CallLog.Calls.DURATION);
                        int duration = c.getInt(durationCI);
                        if (duration > 0) {
                            int dateCI = c.getColumnIndexOrThrow(CallLog.Calls.DATE);
                            int numberCI = c.getColumnIndexOrThrow(CallLog.Calls.NUMBER);

                            Date date = new Date(c.getLong(dateCI));
                            // The first answered outgoing call dated before this month ends the
                            // loop. Rows after it are not read, and their ids are not recorded.
                            if (date.before(start))
                                break;

                            String destination = c.getString(numberCI);

                            // Numbers with these prefixes are not added to past calls.
                            if (destination != null && (
                                    !destination.startsWith("1007") && !destination.startsWith("90") && !destination.startsWith("80") && !destination.startsWith("7") ))
                            {
                                PastCallHelper pch = new PastCallHelper(ctx);
                                pch.AddCall(id, date, destination, duration);
                            }
                        }
                        // Every outgoing row advances the stored id, including zero-duration and
                        // filtered rows, so none of them is read again.
                        if (lastNativeCallID == null || lastNativeCallID < id) {
                            setHelp.UpdateOrInsert(SettingsHelper.LAST_NATIVE_CALL_ID, id);
                            lastNativeCallID = id;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        // The rewrite and cleanup run only if SetLastPhoneCalled has been called since the last
        // idle event.
        if (lastPhoneCalled != null && lastServiceCalled != null)
            if (state == TelephonyManager.CALL_STATE_IDLE)
                if (isProcessing.compareAndSet(false, true)) {
                    String lastcall = CallLog.Calls.getLastOutgoingCall(ctx);
                    Log.i("IxrerixPhoneStateListner", "Last log received: " + lastcall);

                    if (lastPhoneCalled == null) {
                        Log.e("IxrerixPhoneStateListner", "Last phone is null. exiting...");
                        return;
                    }
                    try {
                        ReplaceCallLog(lastServiceCalled, lastPhoneCalled);

                        DataLoader.ClearUnusedIxrerixContacts(ctx);
                        DataLoader.ClearContactsByPhone(ctx, "1007%");
                        DataLoader.ClearContactsByPhone(ctx, "80040747%");
                    } catch (Exception ex) {
                        Log.e("IxrerixPhoneStateListner", "Exception during renaming of call log", ex);
                    } finally {
                        // These are cleared even on failure, so one SetLastPhoneCalled leads to at
                        // most one rewrite attempt.
                        lastPhoneCalled = null;
                        lastServiceCalled = null;
                        isProcessing.set(false);
                    }
                }
    }

    /**
     * Each outgoing row whose number or cached label begins with the service number is deleted and
     * reinserted showing the dialled number and name. The new rows get new _ID values.
     */
    private void ReplaceCallLog(String serviceNumber, String lastPhoneCalled) {
        try {
            // Waits one second so the call that just ended can reach the log before the query.
            // Interruption is ignored.
            Thread.sleep(1000, 0);
        } catch (Exception ex) {

        }
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        HashMap<Integer, ContentValues> toReplace = new HashMap<Integer, ContentValues>();

        try {
            c = resolver.query(Uri.parse("content://call_log/calls"), null, CallLog.Calls.NUMBER + " LIKE ? OR " + CallLog.Calls.CACHED_NUMBER_LABEL + " LIKE ?",
                    new String[]{serviceNumber + "%", serviceNumber + "%"}, null);

            if (c.moveToFirst()) {
                do {
                    int typeCI = c.getColumnIndexOrThrow(CallLog.Calls.TYPE);
                    int callType = c.getInt(typeCI);
                    if (callType == CallLog.Calls.OUTGOING_TYPE) {
                        int idCI = c.getColumnIndexOrThrow(BaseColumns._ID);
                        c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME);
                        c.getColumnIndexOrThrow(CallLog.Calls.DATE);

                        int cachedNumberCI = c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL);
                        int numberCI = c.getColumnIndexOrThrow(CallLog.Calls.NUMBER);

                        int idOfRowToChange = c.getInt(idCI);
                        String storedNumber = c.getString(numberCI);
                        c.getString(cachedNumberCI);
                        ContentValues cv = new ContentValues();
                        cv.put(CallLog.Calls.NEW, 1);
                        // Numbers starting with "1007" keep the digits after that prefix,
                        // normalised. All other rows take the last phone called.
                        if (storedNumber != null && storedNumber.startsWith("1007"))
                            cv.put(CallLog.Calls.NUMBER, processCalledPhoneNuber(storedNumber.substring(4)));
                        else
                            cv.put(CallLog.Calls.NUMBER, lastPhoneCalled);

                        cv.put(CallLog.Calls.CACHED_NAME, lastNameCalled);
                        cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
                        cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, lastPhoneCalled);

                        cv.put(CallLog.Calls.CACHED_NAME, lastNameCalled);
                        // Date, duration and type are copied from the old row, so the reinserted
                        // row keeps its time and kind.
                        cv.put(CallLog.Calls.DATE, c.getString(c.getColumnIndex(CallLog.Calls.DATE)));
                        cv.put(CallLog.Calls.DURATION, c.getInt(c.getColumnIndex(CallLog.Calls.DURATION)));
                        cv.put(CallLog.Calls.TYPE, c.getString(c.getColumnIndex(CallLog.Calls.TYPE)));
                        toReplace.put(idOfRowToChange, cv);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }

        // All rows are collected first and only changed after the cursor is closed.
        for (Integer key : toReplace.keySet()) {
            String phoneQuery = BaseColumns._ID + " = ?";
            String[] phoneQueryData = new String[]{String.format("%d", key)};
            ContentValues cv = toReplace.get(key);
            int count = resolver.delete(Uri.parse("content://call_log/calls"), phoneQuery, phoneQueryData);
            resolver.insert(Uri.parse("content://call_log/calls"), cv);
            Log.e("IxrerixPhoneStateListner", "Deleted contacts: " + count + " service: '" + serviceNumber + "'");
        }
    }
}
