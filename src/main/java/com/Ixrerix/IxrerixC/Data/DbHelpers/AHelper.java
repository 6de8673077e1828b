/*
 * Gives each table helper shared create, read, update, delete and count operations over one table
 * of a single SQLite file. Each subclass supplies the table name, SQL, column projection and a
 * fresh row object. The constructor builds a DbHandler and runs the create query. After that,
 * reads go through getReadableDb and writes through getWriteableDb, which cache connections in
 * static fields. Each method that opens a cursor closes it in a finally block after copying rows
 * into objects through LoadFromCursor.
 */
package com.Ixrerix.IxrerixC.Data.DbHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Ixrerix.IxrerixC.Data.DbData.ARawData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base repository for a single table of the app database
 *
 */

public abstract class AHelper<T extends ARawData> implements Iterable<T> {
    private DbHandler dbHandler;
    /**
     * These are static, so one readable and one writable connection are reused by every helper
     * regardless of table, and a closed one is replaced on the next request.
     */
    private static SQLiteDatabase readableDb, writableDb;
    private static final boolean CLOSE_DB = false;

    /**
     * GetRawData must give a new empty object on each call, because LoadSelect and the lookup
     * methods fill and keep every object it returns.
     */
    abstract protected String GetTableName();
    abstract protected String GetCreateQuery();
    abstract protected String GetDropQuery();
    abstract protected String[] GetProjection();
    abstract protected T GetRawData();

    protected SQLiteDatabase getReadableDb(){
        if(readableDb!=null && !readableDb.isOpen()){     //closed, so not valid
            readableDb=null;
        }

        // The connection is opened through this instance's DbHandler, but it is then reused by
        // every other helper until it is closed.
        if(readableDb==null){
            readableDb = dbHandler.getReadableDatabase();
        }
        return readableDb;
    }

    protected SQLiteDatabase getWriteableDb(){
        if(writableDb!=null && !writableDb.isOpen()){
            writableDb=null;
        }

        if(writableDb==null){
            writableDb = dbHandler.getWritableDatabase();
        }
        return writableDb;
    }


    /**
     * DbHandler.onUpgrade calls this with the same database, so any rise in version empties this
     * helper's table: the drop removes all rows before the create runs.
     */
    protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion){
        if(newVersion>oldVersion) {     //If version has been upgraded, drop and rebuild the table
            db.execSQL(GetDropQuery());
            db.execSQL(GetCreateQuery());
        }
    }

    /**
     * Every helper subclass uses the same file name and version, so one file holds all their
     * tables.
     */
    protected class DbHandler extends SQLiteOpenHelper {
        // Database Version
        public static final int DATABASE_VERSION = 1;

        // Database Name
        public static final String DATABASE_NAME = "Ixrerix.db";

        public DbHandler(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this when the file is first created, which creates only the
            // table of the helper that opened it.
            db.execSQL(GetCreateQuery());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeTable(db, oldVersion, newVersion);
        }
    }

    public AHelper(Context ctx){
        dbHandler = new DbHandler(ctx);
        // Calling onCreate directly runs this helper's CREATE TABLE IF NOT EXISTS even when the
        // file already exists with other tables in it, and a repeat of an earlier create does
        // nothing.
        dbHandler.onCreate(getWriteableDb());
    }


    /**
     * Writes the item's columns to the row whose _id equals item._ID, and if no row has that id
     * nothing changes.
     */
    public void Update(T item){
        SQLiteDatabase sql = getWriteableDb();
        UpdateWithId(sql, item._ID, item);
    }

    public ArrayList<T> LoadAll(){
        return LoadSelect(null, null, null);
    }

    /**
     * A null selection and null selectionArgs select every row, and a null orderBy leaves the
     * order to SQLite. An empty result gives an empty list, never null.
     */
    public ArrayList<T> LoadSelect(String selection, String[] selectionArgs, String orderBy){
        SQLiteDatabase db = getReadableDb();
        ArrayList<T> data = new ArrayList<T>();
        Cursor cursor=null;
        try{
            cursor =  db.query(GetTableName(), GetProjection(), selection, selectionArgs, null, null, orderBy);
            if(cursor.moveToFirst()){
                do {
                    T t = GetRawData();
                    t.LoadFromCursor(cursor);
                    data.add(t);
                }while (cursor.moveToNext());
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return data;
    }

    public void DropDb(){
        getWriteableDb().execSQL(GetDropQuery());
    }

    protected void Add(T rawData){
        Add(rawData, getWriteableDb());
    }

    /**
     * Checks for an existing row by _ID first, so a row already present is updated in place rather
     * than inserted again.
     */
    public void UpdateOrInsert(T rawData){
        T t = GetById(rawData._ID);
        if (t != null) {
            UpdateWithId(getWriteableDb(), rawData._ID, rawData);
        } else {
            Add(rawData);
        }
    }

    public void DeleteWithId(int id){
        DeleteWithId(getWriteableDb(), id);
    }

    protected void UpdateWithId(SQLiteDatabase db, int id, ARawData rawData){
        ContentValues values = rawData.GetContentValues();
        // The id becomes a bind argument, so 7 is passed as "7" and matched against _id.
        db.update(GetTableName(), values, "_id = ?", new String[]{id+""});
    }

    public T GetById(int id){
        return GetFirstMatchingItem("_id = ?", new String[] {Integer.valueOf(id).toString()});
    }

    protected void Add(ARawData rawData, SQLiteDatabase db){
        ContentValues values = rawData.GetContentValues();
        db.insert(GetTableName(), null, values);
    }

    protected void DeleteWithId(SQLiteDatabase db, int id){
        String selection = "_id = ?";
        db.delete(GetTableName(), selection,
                new String[] { Integer.valueOf(id).toString() });
    }

    /**
     * Returns an open cursor that the caller must close, and each caller in this class does so in
     * a finally block.
     */
    protected Cursor QueryTable(String queryString, String[] parameters, String[] projection){
        SQLiteDatabase db = getReadableDb();

        return db.query(GetTableName(),  projection, queryString, parameters, null, null, null);
    }

    protected Cursor QueryTable(String queryString, String[] parameters){
        return QueryTable(queryString, parameters, GetProjection());
    }

    /**
     * Reads only the first row of the result, so with several matches the row returned depends on
     * SQLite's order. Returns null when nothing matches.
     */
    public T GetFirstMatchingItem(String queryString, String[] parameters){
        Cursor dbc=null;
        T t=null;
        try{
            dbc = QueryTable(queryString, parameters);
            if(dbc.moveToFirst()){
                t = GetRawData();
                t.LoadFromCursor(dbc);
            }
        }finally {
            if(dbc!=null)
                dbc.close();
        }
        return t;
    }

    public Boolean ContainsAny(String queryString, String[] parameters){
        return GetFirstMatchingItem(queryString, parameters)!=null;
    }

    public Boolean ContainsAny(){
        return ContainsAny(null, null);
    }

    public int GetCount(){
        Cursor dbc=null;
        int count=0;
        try{
            // Projecting Count(*) makes SQLite return a single row whose first column is the row
            // count, so no table rows are copied.
            dbc = QueryTable(null, null, new String[]{"Count(*)"});
            if(dbc.moveToFirst())
                count = dbc.getInt(0);
        }finally {
            if(dbc!=null)
                dbc.close();
        }
        return count;
    }


    /*
    Enables use of the collection in a for loop
     */

    public T getAtIndex(int tempIndex){
        // Each call runs a fresh unordered query and steps from the first row, so reaching index n
        // reads n+1 rows. An index below zero, or at or beyond the row count, returns null.
        int i=0;
        Cursor dbc=null;
        T t=null;
        try{
            dbc = QueryTable(null, null);
            if(dbc.moveToFirst()){
                do{
                    if(i++==tempIndex) {
                        t = GetRawData();
                        t.LoadFromCursor(dbc);
                        break;
                    }
                }while (dbc.moveToNext());
            }
        }finally {
            if(dbc!=null)
                dbc.close();
        }
        return t;
    }

    @Override
    public Iterator<T> iterator() {
        return new ItemIterator();
    }

    public int getCount(){
        Cursor dbc=null;
        int totalItems;
        try{
            dbc = QueryTable(null, null);
            totalItems = dbc.getCount();
        }finally {
            if(dbc!=null){
                dbc.close();
            }
        }
        return totalItems;
    }

    /**
     * Keeps only a position, and hasNext recounts the table each time, so rows added or removed
     * during a loop change where it stops.
     */
    private class ItemIterator implements Iterator<T>{
        private int index;

        public ItemIterator(){
            index=0;
        }

        @Override
        public boolean hasNext() {
            Cursor dbc=null;
            int totalItems;
            try{
                dbc = QueryTable(null, null);
                totalItems = dbc.getCount();
            }finally {
                if(dbc!=null){
                    dbc.close();
                }
            }
            return totalItems>index;
        }

        @Override
        public T next() {
            return getAtIndex(index++);
        }

        /**
         * Calls are ignored, so iteration never removes rows.
         */
        @Override
        public void remove() {
            //Do nothing

        }
    }
}
