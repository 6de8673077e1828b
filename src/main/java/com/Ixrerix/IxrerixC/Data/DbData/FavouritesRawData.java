/*
 * Maps one favourites row, a contact id string and a phone id, to ContentValues and back from a
 * Cursor.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.FavouritesEntry;

public class FavouritesRawData extends ARawData {

	public int PhoneID;
	public String ContactID;

	/**
	 * Leaves _ID at 0; the other fields stay unset until LoadFromCursor or the other constructor
	 * fills them.
	 */
	public FavouritesRawData() {
		super();
	}

	public FavouritesRawData(String contactId, int phoneId) {
		super();
		this.ContactID = contactId;
		this.PhoneID = phoneId;
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(FavouritesEntry.COLUMN_NAME_CONTACT_ID, this.ContactID);
		values.put(FavouritesEntry.COLUMN_NAME_PHONE1_ID, this.PhoneID);

		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
		this.ContactID = c.getString(c.getColumnIndexOrThrow(FavouritesEntry.COLUMN_NAME_CONTACT_ID));
		this.PhoneID = c.getInt(c.getColumnIndexOrThrow(FavouritesEntry.COLUMN_NAME_PHONE1_ID));
	}
}
