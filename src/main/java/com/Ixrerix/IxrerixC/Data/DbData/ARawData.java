/*
 * Base for table rows that turn their fields into ContentValues and fill them back from a Cursor
 * row.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class ARawData {

	public int _ID;

	protected ARawData() {
		super();
		_ID = 0;
	}

	/**
	 * LoadFromCursor runs here, before any subclass field initializers, so such an initializer
	 * would overwrite the loaded values.
	 */
	protected ARawData(Cursor c) {
		super();
		this.LoadFromCursor(c);
	}

	public abstract ContentValues GetContentValues();

	public abstract void LoadFromCursor(Cursor c);

}
