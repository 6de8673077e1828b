/*
 * Stores app settings as key/value rows in one SQLite table by filling in the table name,
 * create/drop queries, projection and row factory that the generic AHelper base asks for. Callers
 * read with GetByKey or GetValueByKey and write with UpdateOrInsert, which finds the first row for
 * the key and either adds a new row or rewrites that row by its _id, so each key maps to one row
 * as long as writes go through it. The public string constants are the settingKey values used
 * across the app.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Ixrerix.IxrerixC.Data.DbData.SettingRawData;

public class SettingsHelper extends AHelper<SettingRawData> {
    /**
     * Column list returned by GetProjection; it can name the constants declared below because
     * static final String fields with literal initializers are compile-time constants and are
     * inlined.
     */
    private String[] projection = {
            "_id",
            SETTING_KEY,
            SETTING_VALUE,
            SETTING_VALUE_TYPE
    };
    //sqlColumns
    private static final String SETTING_KEY = "settingKey";
    private static final String SETTING_VALUE = "settingValue";
    private static final String SETTING_VALUE_TYPE = "settingValueType";

    //TableName
    private static final String TABLE_NAME = "ixrerixSettingsEntries";

    @Override
    public String GetTableName() {return TABLE_NAME;}
    @Override
    protected String GetCreateQuery() {
        // No unique constraint on settingKey, so one row per key depends on writers using
        // UpdateOrInsert rather than Add.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY," +
                SETTING_KEY + " TEXT," +
                SETTING_VALUE + " TEXT," +
                SETTING_VALUE_TYPE + " TEXT)";
    }

    @Override
    protected String GetDropQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    @Override
    protected String[] GetProjection() {
        return projection;
    }

    @Override
    protected SettingRawData GetRawData() { return new SettingRawData(); }

    /**
     * Left empty, so the table keeps its schema and rows across database version changes.
     */
    @Override
    protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public SettingsHelper(Context ctx) { super(ctx); }

    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String USERNAME = "username";
    public static final String DUMMYUSER_RAW_ID = "dummyRawId";
    public static final String DUMMYUSER_PHONE_ID = "dummyPhoneId";
    public static final String DUMMYUSER_NAME_ID = "dummyNameId";
    public static final String DEFAULT_CARRIER = "defCarrier";
    public static final String FORCE_WEBCONNECT = "forceWebCon";
    public static final String FORCE_ROAMING_MODE = "forceRoaming";
    public static final String LOCAL_MINUTES_COUNT = "localPrepaidMinutsCount";
    public static final String MINUTE_PACKAGE_INDEX = "indexOfPackageInXml";
    public static final String HAS_SETUP = "hasSetup";
    public static final String HAS_DELETED_OLD = "deletedOld";
    public static final String LAST_NATIVE_CALL_ID = "lastNativeCallId";
    public static final String DEFAULT_DIALER = "isDefaultDialer";
    public static final String ASKED_SET_DEFAULT = "askedToSetDefDialer";
    public static final String CALL_LOCAL_THROUGH_IXRERIX = "processLocalCalls";
    public static final String IXRERIX_IS_DEFAULT_DIALLER = "callThroughIxrerix";
    public static final String LOADED_TO_DB = "loadedToDb";
    public static final String APP_VERSION = "appVersion";
    public static final String DELETED_V1_CONTACTS = "deletedV1Contacts";

    public SettingRawData GetByKey(String key) {
        return super.GetFirstMatchingItem(SETTING_KEY + " = ?", new String[]{key});
    }

    public boolean ContainsAny(String key) {
        return super.ContainsAny(SETTING_KEY + " = ?", new String[]{key});
    }

    public void UpdateOrInsert(String key, Object valueObj) {
        UpdateOrInsert(new SettingRawData(key, valueObj));
    }

    @Override
    public void UpdateOrInsert(SettingRawData rawData) {
        // A null result means the key has no row yet, so a new row is added; otherwise the first
        // matching row is overwritten under its existing _id.
        SettingRawData srd = GetFirstMatchingItem(SETTING_KEY + "= ?", new String[]{rawData.GetKey()});
        if (srd == null)
            Add(rawData);
        else super.UpdateWithId(getWriteableDb(), srd._ID,rawData);
    }

    /**
     * T is inferred from the call site and the cast is unchecked, so a wrong type fails with
     * ClassCastException where the caller assigns the result. A missing key returns null, and
     * unboxing that into a primitive such as boolean throws NullPointerException.
     */
    public <T> T GetValueByKey(String key) {
        SettingRawData rData = GetByKey(key);
        return rData == null ? null : (T)rData.GetValue();
    }
}
