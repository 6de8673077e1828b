/*
 * Stores one typed setting as three text columns: key, value and a type tag. The two-argument
 * constructor picks the tag from the runtime class of the value and turns the value into text.
 * GetValue reads the tag and turns the text back into a String, Integer, Float or Boolean.
 */
package com.Ixrerix.IxrerixC.Data.DbData;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.SettingsEntry;

public class SettingRawData extends ARawData {
	/**
	 * Type tags written to the type column; the Is methods compare them ignoring case.
	 */
	static String INT_VT = "int";
	static String STRING_VT = "string";
	static String FLOAT_VT = "float";
	static String BOOL_VT = "boolean";

	protected String Key;
	protected String Value;
	protected String ValueType;

	/**
	 * Sets _ID to -1, replacing the 0 set by ARawData.
	 */
	public SettingRawData() {
		super();
		this._ID = -1;
	}

	/**
	 * Short and Byte get the int tag, so they read back as Integer. For example, the pair ("k",
	 * (short) 7) stores "7" tagged int, and ("k", true) stores "true" tagged boolean. Any other
	 * type, or null, leaves Value and ValueType null, and GetValue then returns null.
	 */
	public SettingRawData(String name, Object val) {
		this();
		this.Key = name;
		if (String.class.isInstance(val)) {
			this.Value = (String) val;
			this.ValueType = STRING_VT;
		} else if (Integer.class.isInstance(val) || Short.class.isInstance(val) || Byte.class.isInstance(val)) {
			this.Value = String.format("%d", val);
			this.ValueType = INT_VT;
		} else if (Float.class.isInstance(val)) {
			// Locale-independent so Float.parseFloat can read it back
			this.Value = Float.toString((Float) val);
			this.ValueType = FLOAT_VT;
		} else if (Boolean.class.isInstance(val)) {
			this.Value = String.format("%b", val);
			this.ValueType = BOOL_VT;
		}
	}

	public boolean IsInt() {
		return INT_VT.equalsIgnoreCase(this.ValueType);
	}

	public boolean IsFloat() {
		return FLOAT_VT.equalsIgnoreCase(this.ValueType);
	}

	public boolean IsString() {
		return STRING_VT.equalsIgnoreCase(this.ValueType);
	}

	public boolean IsBool() {
		return BOOL_VT.equalsIgnoreCase(this.ValueType);
	}

	/**
	 * The cast is unchecked, so if T differs from the stored type a ClassCastException appears
	 * where the caller uses the result.
	 */
	public <T> T GetValueGeneric() {
		return (T) GetValue();
	}

	/**
	 * With an int or float tag, text that does not parse throws NumberFormatException; with a
	 * boolean tag, only "true" in any case gives true.
	 */
	public Object GetValue() {
		if (IsString())
			return this.Value;
		else if (IsInt())
			return Integer.parseInt(this.Value);
		else if (IsFloat())
			return Float.parseFloat(this.Value);
		else if (IsBool())
			return Boolean.parseBoolean(this.Value);
		else
			return null;
	}

	public String GetKey() {
		return this.Key;
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(SettingsEntry.COLUMN_NAME_KEY, this.Key);
		values.put(SettingsEntry.COLUMN_NAME_VALUE, this.Value);
		values.put(SettingsEntry.COLUMN_NAME_TYPE, this.ValueType);

		return values;
	}

	@Override
	public void LoadFromCursor(Cursor c) {
		this._ID = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));

		this.Key = c.getString(c.getColumnIndexOrThrow(SettingsEntry.COLUMN_NAME_KEY));
		this.Value = c.getString(c.getColumnIndexOrThrow(SettingsEntry.COLUMN_NAME_VALUE));
		this.ValueType = c.getString(c.getColumnIndexOrThrow(SettingsEntry.COLUMN_NAME_TYPE));
	}

}
