/*
 * Keeps three ids taken from a contact provider batch result: a name row id, a phone row id and a
 * raw contact id.
 */
package com.Ixrerix.IxrerixC.Data;

import android.content.ContentProviderResult;

public class IxrerixDummyRowData {
	private String nameRowId, phoneRowId, rawContactId;

	public IxrerixDummyRowData(String nameId, String phoneId, String rawContactId) {
		this.nameRowId = nameId;
		this.phoneRowId = phoneId;
		this.rawContactId = rawContactId;
	}

	public String getNameRowId() {
		return nameRowId;
	}

	public String getPhoneRowId() {
		return phoneRowId;
	}

	public String getRawContactId() {
		return rawContactId;
	}

	/**
	 * Expects at least three results in a fixed order: raw contact, then name, then phone; fewer
	 * results throw ArrayIndexOutOfBoundsException.
	 */
	public static IxrerixDummyRowData CreateFromResults(ContentProviderResult[] res) {
		String nameid, phoneid, rawcontactid;

		nameid = getIdFromResult(res[1]);
		phoneid = getIdFromResult(res[2]);
		rawcontactid = getIdFromResult(res[0]);

		return new IxrerixDummyRowData(nameid, phoneid, rawcontactid);
	}

	/**
	 * Takes the text after the last '/' of the result URI, so a URI ending in /42 gives "42"; with
	 * no '/', the whole string is returned.
	 */
	private static String getIdFromResult(ContentProviderResult res) {

		String lookupKeyUri = res.uri.toString();
		int idx = lookupKeyUri.lastIndexOf("/") + 1;

		String id = lookupKeyUri.substring(idx, lookupKeyUri.length());

		return id;
	}
}
