/*
 * Holds the table names, column names and CREATE and DROP statements for each table, built by
 * string concatenation when the class loads. Each nested class fixes one table's schema. The
 * helpers return these constants from GetTableName, GetCreateQuery and GetDropQuery, and they
 * query by the _id column inherited from BaseColumns.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.provider.BaseColumns;

public final class DbContract {
    public static final String DB_NAME="CommtorDb481263";

    /**
     * The leading space is needed because each type is appended straight after a column name,
     * giving for example "phone TEXT".
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INTEGER";
    public static final String COMMA_SEP = ",";
    /**
     * Each entry class is abstract and has only static members, so it serves as a namespace and
     * cannot be instantiated.
     */
    public static abstract class QuickNumberEntry implements BaseColumns {
        public static final String TABLE_NAME = "quickEntries";
        public static final String COLUMN_NAME_CONTACT_ID = "contactID";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone";
        public static final String COLUMN_NAME_QUICK_NUMBER = "quick";

        /**
         * Expands to CREATE TABLE IF NOT EXISTS quickEntries (_id INTEGER PRIMARY KEY,phone
         * TEXT,quick TEXT,contactID TEXT). IF NOT EXISTS lets AHelper run it each time a helper is
         * constructed without error.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" + _ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_NAME_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_QUICK_NUMBER + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_CONTACT_ID + TEXT_TYPE
                        + ")";

        /**
         * IF EXISTS lets the drop succeed even when the table is absent.
         */
        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class SettingsEntry implements BaseColumns{
        public static final String TABLE_NAME = "ixrerixSettingsEntries";
        public static final String COLUMN_NAME_KEY = "settingKey";
        public static final String COLUMN_NAME_VALUE = "settingValue";
        public static final String COLUMN_NAME_TYPE = "settingValueType";

        /**
         * All three setting columns are TEXT, so a value of any type is stored and read back as
         * text.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" + _ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_NAME_KEY + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_VALUE + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_TYPE + TEXT_TYPE
                        + ")";

        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }


    public static abstract class FavouritesEntry implements BaseColumns{
        public static final String TABLE_NAME = "ixrerixFavouritesEntries";
        public static final String COLUMN_NAME_CONTACT_ID = "contID";
        public static final String COLUMN_NAME_PHONE1_ID = "phone1ID";

        /**
         * Unlike the other tables, this one declares phone1ID as INTEGER while contID is TEXT, and
         * FavouritesHelper matches contID against a string argument.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" + _ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_NAME_CONTACT_ID + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_PHONE1_ID + INT_TYPE
                        + ")";

        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class PastCallEntry implements BaseColumns{
        public static final String TABLE_NAME = "pastCallEntries";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_CALL_LOG_ID = "callLogId";
        public static final String COLUMN_NAME_DURATION_SECONDS = "durationSeconds";
        public static final String COLUMN_NAME_DESTINATION = "destination";

        /**
         * Every column besides _id is TEXT, so the long, int and string values noted below are
         * held with text affinity, and PastCallHelper's lookup by call log id compares against a
         * string argument.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (" + _ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP    //Actually long
                    + COLUMN_NAME_CALL_LOG_ID + TEXT_TYPE + COMMA_SEP   //Actually int
                    + COLUMN_NAME_DURATION_SECONDS + TEXT_TYPE + COMMA_SEP   //Actually int
                    + COLUMN_NAME_DESTINATION + TEXT_TYPE    //actually string
                    + ")";

        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static abstract class RecentEntry implements BaseColumns {
        public static final String TABLE_NAME = "recentEntries";
        public static final String COLUMN_NAME_CONTACT_NAME = "name";
        public static final String COLUMN_NAME_CONTACT_PHONE = "phoneNumber";
        public static final String COLUMN_NAME_CONTACT_ID = "contactID";
        public static final String COLUMN_NAME_CALL_TIME = "timeOfCall";
        public static final String COLUMN_NAME_CONTACT_PHONE_TYPE = "phoneType";

        /**
         * Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, which RecentHelper sorts
         * on to list rows by descending _id.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" + _ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_NAME_CONTACT_NAME + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_CONTACT_PHONE + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_CONTACT_ID + TEXT_TYPE + COMMA_SEP
                        + COLUMN_NAME_CALL_TIME + TEXT_TYPE + COMMA_SEP         //Time into string
                        + COLUMN_NAME_CONTACT_PHONE_TYPE + TEXT_TYPE
                        + ")";

        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
