/*
 * Maps a past call row: call log id, destination, duration in seconds and a date kept as text.
 * GetContentValues formats the date with the shared static pattern, and LoadFromCursor parses it
 * back with the same instance.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.PastCallEntry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PastCallData extends ARawData {

	public int callLogId;
	public String destination;
	public int secondDuration;
	public Date date;
	/**
	 * One static format instance serves every PastCallData, both for writing and for reading the
	 * timestamp text.
	 */
	public final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Fills every field from the cursor's current row, because ARawData calls LoadFromCursor.
	 */
	public PastCallData(Cursor c) {
		super(c);
	}

	public PastCallData() {
		super();
	}

	@Override
	public ContentValues GetContentValues() {
		String strDate;
		ContentValues values = new ContentValues();

		strDate = dateFormat.format(this.date);
		values.put(PastCallEntry.COLUMN_NAME_TIMESTAMP, strDate);
		values.put(PastCallEntry.COLUMN_NAME_CALL_LOG_ID, this.callLogId);
		values.put(PastCallEntry.COLUMN_NAME_DESTINATION, this.destination);
		values.put(PastCallEntry.COLUMN_NAME_DURATION_SECONDS, this.secondDuration);

		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
		
		// Text that fails to parse is replaced by the current time, so a bad stored value loads as
		// the moment of loading instead of failing.
		try {
			this.date = dateFormat.parse(c.getString(c
					.getColumnIndexOrThrow(PastCallEntry.COLUMN_NAME_TIMESTAMP)));
		} catch (ParseException e) {
			this.date = new Date();
		}
		this.callLogId = c.getInt(c.getColumnIndexOrThrow(PastCallEntry.COLUMN_NAME_CALL_LOG_ID));
		this.destination = c.getString(c.getColumnIndexOrThrow(PastCallEntry.COLUMN_NAME_DESTINATION));
		this.secondDuration = c.getInt(c.getColumnIndexOrThrow(PastCallEntry.COLUMN_NAME_DURATION_SECONDS));

	}
}
