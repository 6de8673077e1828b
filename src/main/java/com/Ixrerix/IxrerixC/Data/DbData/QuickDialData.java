package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class QuickDialData extends ARawData {

	public String quickCode, phone, userID;

	public QuickDialData(Cursor c) {
		super(c);
	}

	public QuickDialData() {
		super();
	}

	@Override
	public ContentValues GetContentValues() {
		// These keys must match the column names read back in LoadFromCursor.
		ContentValues values = new ContentValues();
		values.put("phone", this.phone);
		values.put("quick", this.quickCode);
		values.put("contactID", this.userID);
		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		// Throws if any expected column is missing from the cursor.
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));

		this.phone = c.getString(c.getColumnIndexOrThrow("phone"));
		this.quickCode = c.getString(c.getColumnIndexOrThrow("quick"));
		this.userID = c.getString(c.getColumnIndexOrThrow("contactID"));
	}
}
