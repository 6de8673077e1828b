/*
 * Records past calls once per call log id and sums call durations per calendar month. AddCall
 * looks up the call log id before inserting. GetTotalDurationForMonth loads every stored call and
 * filters by date in memory.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.Context;

import com.Ixrerix.IxrerixC.Data.DbData.PastCallData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.PastCallEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PastCallHelper extends AHelper<PastCallData> {
    private String[] projection = {
        PastCallEntry._ID,
        PastCallEntry.COLUMN_NAME_TIMESTAMP,
        PastCallEntry.COLUMN_NAME_CALL_LOG_ID,
        PastCallEntry.COLUMN_NAME_DURATION_SECONDS,
        PastCallEntry.COLUMN_NAME_DESTINATION
    };


    public PastCallHelper(Context ctx){
        super(ctx);
    }

    /**
     * Does nothing when a row with this callLogId already exists, so repeated calls with the same
     * id keep the first stored values.
     */
    public void AddCall(int callLogId, Date timeStamp, String destination, int callDurationSeconds){
        PastCallData pcd = super.GetFirstMatchingItem(PastCallEntry.COLUMN_NAME_CALL_LOG_ID + " = ?", new String[]{Integer.valueOf(callLogId).toString()});
        if(pcd == null){
            pcd = new PastCallData();
            pcd.callLogId = callLogId;
            pcd.date = timeStamp;
            pcd.destination = destination;
            pcd.secondDuration = callDurationSeconds;

            super.Add(pcd);
        }
    }

    public int GetTotalDurationForMonth(Date timeStamp){  //returns total seconds for the month of timeStamp
        // Calendar.getInstance uses the default time zone, so month boundaries follow the device's
        // zone.
        Calendar c = Calendar.getInstance();
        c.setTime(timeStamp);

        //Set start
        Calendar sCal = Calendar.getInstance();
        // For a timeStamp of 17 March this gives 1 March 00:00:00.000.
        sCal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        sCal.set(Calendar.MILLISECOND, 0);
        Date start = sCal.getTime();

        // Cloning the start and adding one month gives the first instant of the next month, and in
        // the last month of a year Calendar rolls the year over.
        Calendar eCal = (Calendar)sCal.clone();
        eCal.add(Calendar.MONTH, 1);
        Date end = eCal.getTime();

        //Currently this iterates through all items
        ArrayList<PastCallData> allCalls = LoadAll();
        // For example, calls of 60, 120 and 30 seconds, with only the first two inside the month,
        // return 180.
        int totalDuration=0;

        for(PastCallData pcd: allCalls){
            // A call at exactly start is counted; one at exactly end belongs to the next month.
            if(!pcd.date.before(start) && pcd.date.before(end)){
                totalDuration+=pcd.secondDuration;
            }
        }

        return totalDuration;
    }

    @Override
    protected String GetTableName() {
        return PastCallEntry.TABLE_NAME;
    }

    @Override
    protected String GetCreateQuery() {
        return PastCallEntry.SQL_CREATE_TABLE;
    }

    @Override
    protected String GetDropQuery() {
        return PastCallEntry.DROP_TABLE;
    }

    @Override
    protected String[] GetProjection() {
        return projection;
    }

    @Override
    protected PastCallData GetRawData() {
        return new PastCallData();
    }
}
