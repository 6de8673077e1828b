/*
 * Pairs a database handle with a cursor so both can be passed or returned as one value.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbAndCursor {
    public SQLiteDatabase db;
    public Cursor cursor;

    public DbAndCursor(Cursor cursor, SQLiteDatabase db){
        this.db=db;
        this.cursor = cursor;
    }
}
