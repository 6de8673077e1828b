/*
 * Stores favourite contacts in one table through AHelper and aims for one row per contact. Inserts
 * fall back to matching an existing row by contact id, and RemoveDuplicateEntries deletes later
 * rows that share a contact id.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.Context;

import com.Ixrerix.IxrerixC.Data.DbData.FavouritesRawData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.FavouritesEntry;

import java.util.ArrayList;

public class FavouritesHelper extends AHelper<FavouritesRawData> {
    private String[] projection = {
        FavouritesEntry._ID,
        FavouritesEntry.COLUMN_NAME_CONTACT_ID,
        FavouritesEntry.COLUMN_NAME_PHONE1_ID
    };


    public FavouritesHelper(Context ctx){
        super(ctx);
    }



    @Override
    protected String GetTableName() {
        return FavouritesEntry.TABLE_NAME;
    }

    @Override
    protected String GetCreateQuery() {
        return FavouritesEntry.SQL_CREATE_TABLE;
    }

    @Override
    protected String GetDropQuery() {
        return FavouritesEntry.DROP_TABLE;
    }

    @Override
    protected String[] GetProjection() {
        return projection;
    }

    @Override
    protected FavouritesRawData GetRawData() {
        return new FavouritesRawData();
    }

    /**
     * Replaces the base version so that a new favourite for a contact already stored overwrites
     * that contact's row instead of adding a second one.
     */
    @Override
    public void UpdateOrInsert(FavouritesRawData rawData) {
        FavouritesRawData t = GetById(rawData._ID);
        if (t != null) {
            UpdateWithId(getWriteableDb(), rawData._ID, rawData);
        } else {   //No row with this id, look for one with the same contact id
            String itemQuery = FavouritesEntry.COLUMN_NAME_CONTACT_ID + " = ?";
            // The SQL = comparison is case-sensitive under SQLite's default collation, while
            // RemoveDuplicateEntries compares ignoring case.
            FavouritesRawData aItem = GetFirstMatchingItem(itemQuery, new String[] {rawData.ContactID});

            if(aItem != null){
                UpdateWithId(getWriteableDb(), aItem._ID, rawData);
            }else{
                Add(rawData);
            }
        }
    }

    /*
    * Removes every entry whose contact id matches that of an earlier entry, keeping the first one
     */
    public void RemoveDuplicateEntries(){
        ArrayList<FavouritesRawData> ids = LoadAll();
        ArrayList<FavouritesRawData> duplicates = new ArrayList<FavouritesRawData>();
        // Pairs each row with every later row in LoadAll order. With contact ids A, B and a, the
        // third row is listed. A row matched by several earlier rows is listed more than once, and
        // its repeat delete removes nothing.
        for(int i=0; i+1<ids.size(); i++){
            String cId = ids.get(i).ContactID;
            for(int j=i+1; j<ids.size(); j++){
                FavouritesRawData test = ids.get(j);
                if(test.ContactID.equalsIgnoreCase(cId)){
                    duplicates.add(test);
                }
            }
        }

        for(FavouritesRawData frd: duplicates){
            DeleteWithId(frd._ID);
        }
    }
}
