/*
 * Maps a recent call row: name, phone, phone type, contact id and call time. Call times are
 * written only in the dash pattern but read in either pattern, so a row saved in the slash pattern
 * still loads and gets the dash form when written back. Both formats are static and shared by
 * every instance.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.RecentEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentCallData extends ARawData {

	/**
	 * The slash-separated pattern, tried only after the dash pattern fails.
	 */
	public static DateFormat dateFormatOld = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public String Name, Phone, ContactId;
	public Date Timestamp;
	public int PhoneType;
	public Boolean IsDirectDial;

	
	/**
	 * There is no Cursor constructor, so LoadFromCursor runs on an instance built here, after
	 * leniency has been switched off.
	 */
	public RecentCallData() {
		super();
		
		this.Name = "";
		this.Phone = "";
		this.PhoneType = 0;
		this.ContactId = "";
		this.IsDirectDial = true;
		this.Timestamp = null;
		
		//Has to go before using any of dateformat functions 
		dateFormat.setLenient(false);
		dateFormatOld.setLenient(false);
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(RecentEntry.COLUMN_NAME_CONTACT_NAME, this.Name);
		values.put(RecentEntry.COLUMN_NAME_CONTACT_PHONE, this.Phone);
		values.put(RecentEntry.COLUMN_NAME_CONTACT_PHONE_TYPE, this.PhoneType);
		values.put(RecentEntry.COLUMN_NAME_CONTACT_ID, this.ContactId);
		String strDate;
		 // A null Timestamp is saved as the current time.
		 if(Timestamp!=null) {
		 	strDate = dateFormat.format(this.Timestamp);
		 } else {
		 	strDate = dateFormat.format(new Date());
		 }
		 values.put(RecentEntry.COLUMN_NAME_CALL_TIME, strDate);

		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));

		this.Name = c.getString(c.getColumnIndexOrThrow(RecentEntry.COLUMN_NAME_CONTACT_NAME));
		this.Phone = c.getString(c.getColumnIndexOrThrow(RecentEntry.COLUMN_NAME_CONTACT_PHONE));
		// The phone type is read as text and parsed, so a null or non-numeric value throws
		// NumberFormatException.
		this.PhoneType = Integer.parseInt(c.getString(c.getColumnIndexOrThrow(RecentEntry.COLUMN_NAME_CONTACT_PHONE_TYPE)));
		this.ContactId = c.getString(c.getColumnIndexOrThrow(RecentEntry.COLUMN_NAME_CONTACT_ID));

		int indexOfCol = c.getColumnIndexOrThrow(RecentEntry.COLUMN_NAME_CALL_TIME);
		String sDate = c.getString(indexOfCol);	
		// Tries the dash pattern, then the slash pattern, then falls back to now; for example,
		// text in yyyy/MM/dd HH:mm:ss form fails the first pattern at the '/' and parses with the
		// second.
		Timestamp = tryParse(sDate,dateFormat);
		if(Timestamp==null) {
			Timestamp = tryParse(sDate,dateFormatOld);
		}
		if(Timestamp==null) {
		 	Timestamp = new Date();
		 } 
	}
	
	
	/**
	 * Returns null instead of throwing when the parse throws any exception, including a
	 * ParseException for text that does not fit.
	 */
	private static Date tryParse(String sDate, DateFormat format) {
		Date res = null;
		
		try {
			res = format.parse(sDate);
		} catch (Exception ex) {
			res = null;
		}
		return res;
	}
}
