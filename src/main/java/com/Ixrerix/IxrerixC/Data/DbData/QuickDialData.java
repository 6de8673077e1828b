/*
 * Maps a quick dial row of three strings: quick code, phone and user id, with the user id stored
 * in the contact id column.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.QuickNumberEntry;

public class QuickDialData extends ARawData {

	public String quickCode, phone, userID;

	/**
	 * Fills the fields from the cursor's current row, because ARawData calls LoadFromCursor.
	 */
	public QuickDialData(Cursor c) {
		super(c);
	}

	public QuickDialData() {
		super();
	}

	@Override
	public ContentValues GetContentValues() {
		// _ID is not written; only the phone, quick number and contact id columns are set.
		ContentValues values = new ContentValues();
		values.put(QuickNumberEntry.COLUMN_NAME_PHONE_NUMBER, this.phone);
		values.put(QuickNumberEntry.COLUMN_NAME_QUICK_NUMBER, this.quickCode);
		values.put(QuickNumberEntry.COLUMN_NAME_CONTACT_ID, this.userID);
		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));

		this.phone = c.getString(c.getColumnIndexOrThrow(QuickNumberEntry.COLUMN_NAME_PHONE_NUMBER));
		this.quickCode = c.getString(c.getColumnIndexOrThrow(QuickNumberEntry.COLUMN_NAME_QUICK_NUMBER));
		this.userID = c.getString(c.getColumnIndexOrThrow(QuickNumberEntry.COLUMN_NAME_CONTACT_ID));
	}
}
