/*
 * Pairs a contact id with a name row id, both set by the constructor.
 */
package com.Ixrerix.IxrerixC.Data;

public class IxrerixDummySearchData {
	public IxrerixDummySearchData(String cid, String nid) {
		contactId = cid;
		nameRowId = nid;
	}

	public String contactId, nameRowId;
}
