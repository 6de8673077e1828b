/*
 * Keeps a table mapping phone numbers to quick dial codes. SetQuickDial uses the two lookup
 * methods to find the phone's row and the code's current holder. It deletes that holder, then
 * updates or inserts the phone's row, so the code leaves any other phone before it is assigned.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Ixrerix.IxrerixC.Data.DbData.QuickDialData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.QuickNumberEntry;

public class QuickNumberHelper extends AHelper<QuickDialData> {

    private String[] projection = {
            QuickNumberEntry._ID,
            QuickNumberEntry.COLUMN_NAME_PHONE_NUMBER,
            QuickNumberEntry.COLUMN_NAME_QUICK_NUMBER,
            QuickNumberEntry.COLUMN_NAME_CONTACT_ID
    };

    public QuickNumberHelper(Context ctx){
        super(ctx);
    }

    /**
     * Dropping and recreating the table empties it and rebuilds it from the current schema.
     */
    public void ClearAllQuickNumbers(){
        SQLiteDatabase db = super.getWriteableDb();

        if(db != null){
            db.execSQL(GetDropQuery());
            db.execSQL(GetCreateQuery());
        }
    }

    public void SetQuickDial(String destination, String quickDial,  String userId){
        //Confirm the not already exists
        QuickDialData qdd = GetQuickDialByPhone(destination);
        // Skips all work when the phone already holds this code, compared ignoring case. A phone
        // with no row, or with another code, goes on.
        if(qdd ==null || !qdd.quickCode.equalsIgnoreCase(quickDial)){
            SQLiteDatabase db = getWriteableDb();

            //Remove any existing entries with the same quick dial
            QuickDialData old = GetQuickDialByQuickNumber(quickDial);
            // For example, if phone P holds "2" and Q holds "5", setting P to "5" deletes Q's row
            // and then updates P's row to "5".
            if(old!=null){  //Remove old
                DeleteWithId(db, old._ID);
            }

            QuickDialData newData = new QuickDialData();
            newData.userID =userId;
            newData.quickCode =quickDial;
            newData.phone = destination;
            if(qdd != null){
                UpdateWithId(db, qdd._ID, newData);
            }else{
                Add(newData, db);
            }
        }
    }

    /**
     * Matches the stored phone string exactly and returns only the first matching row, or null
     * when none matches.
     */
    public QuickDialData GetQuickDialByPhone(String destination){
        String sel = QuickNumberEntry.COLUMN_NAME_PHONE_NUMBER + " = ?";
        QuickDialData quickData = GetFirstMatchingItem(sel, new String[] {destination});
        return quickData;
    }

    public QuickDialData GetQuickDialByQuickNumber(String quickNumber){
        QuickDialData old=null;
        String sel = QuickNumberEntry.COLUMN_NAME_QUICK_NUMBER + " = ?";
        old = GetFirstMatchingItem(sel, new String[] { quickNumber });
        return old;
    }

    @Override
    protected String GetTableName() {
        return QuickNumberEntry.TABLE_NAME;
    }

    @Override
    protected String GetCreateQuery() {
        return QuickNumberEntry.SQL_CREATE_TABLE;
    }

    @Override
    protected String GetDropQuery() {
        return QuickNumberEntry.DROP_TABLE;
    }

    @Override
    protected String[] GetProjection() {
        return projection;
    }

    @Override
    protected QuickDialData GetRawData() {
        return new QuickDialData();
    }
}
