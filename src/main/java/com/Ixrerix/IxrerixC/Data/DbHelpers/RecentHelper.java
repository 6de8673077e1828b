/*
 * Stores recent calls and mirrors them in an in-memory list, newest first. ReadRecents reloads the
 * list by descending _id, deletes every row past the first MAX_RECENTS from both the table and the
 * list, and returns the list. Add and UpdateOrInsert write through AHelper and then put the item
 * at the front of the list.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixrerix.IxrerixC.Data.DbData.RecentCallData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.RecentEntry;

import java.util.ArrayList;

public class RecentHelper extends AHelper<RecentCallData> {

    ArrayList<RecentCallData> currentRecents;
    private static final int MAX_RECENTS = 40;

    String[] projection = {
            RecentEntry._ID,
            RecentEntry.COLUMN_NAME_CONTACT_ID,
            RecentEntry.COLUMN_NAME_CONTACT_NAME,
            RecentEntry.COLUMN_NAME_CONTACT_PHONE,
            RecentEntry.COLUMN_NAME_CONTACT_PHONE_TYPE,
            RecentEntry.COLUMN_NAME_CALL_TIME
    };

    public RecentHelper(Context ctx){
         super(ctx);
        currentRecents = new ArrayList<RecentCallData>();    //Let's just get them as needed for now

    }

    @Override
    protected String GetTableName() {
        return RecentEntry.TABLE_NAME;
    }

    @Override
    protected String GetCreateQuery() {
        return RecentEntry.SQL_CREATE_TABLE;
    }

    @Override
    protected String GetDropQuery() {
        return RecentEntry.DROP_TABLE;
    }

    @Override
    protected String[] GetProjection() {
        return projection;
    }

    @Override
    protected RecentCallData GetRawData() {
        return new RecentCallData();
    }

    public ArrayList<RecentCallData> ReadRecents(){
        Log.e("StartupTag-Read Recents", "in load recents");
        currentRecents = LoadSelect(null, null, RecentEntry._ID + " DESC");
        Log.e("StartupTag-Read Recents", "Loaded current recents. Count: " + currentRecents.size());

        //If we have more than MAX_RECENTS, delete the oldest ones
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        // For example, 45 rows give positions 40 to 44, so five ids are deleted and the list keeps
        // 40.
        for(int i=0 ;i<currentRecents.size(); i++){
            if (i >= MAX_RECENTS){
                Log.e("StartupTag-Read Recents", "To remove: i="+  i + ". ID=" + currentRecents.get(i)._ID);
                toRemove.add(currentRecents.get(i)._ID);
            }
        }

        if(toRemove.size()>0){
            Log.e("StartupTag-Read Recents", "Will delete, count: " + toRemove.size());
            SQLiteDatabase sql = getWriteableDb();
            for(Integer toRem : toRemove){
                Log.e("StartupTag-Read Recents", "Will delete with id: " + toRem);
                DeleteWithId(sql, toRem);
                Log.e("StartupTag-Read Recents", "Deleted with id: " + toRem);
            }
            // The list is trimmed only after the ids at these positions have been collected.
            currentRecents.subList(MAX_RECENTS, currentRecents.size()).clear();
        }

        return currentRecents;
    }

    /**
     * Makes the base Add public. The list is not trimmed here, so it can grow past MAX_RECENTS
     * until the next ReadRecents.
     */
    @Override
    public void Add(RecentCallData rcd) {
        super.Add(rcd);
        currentRecents.add(0, rcd);
    }

    /**
     * super.UpdateOrInsert reaches Add through dynamic dispatch, so on the insert path the
     * override above also puts rcd at the front before the line below does. On the update path the
     * list gains a new front item and keeps the earlier copy.
     */
    @Override
    public void UpdateOrInsert(RecentCallData rcd) {
        super.UpdateOrInsert(rcd);
        currentRecents.add(0, rcd);
    }
}
