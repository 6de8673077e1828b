/*
 * Two row id strings, both null until assigned.
 */
package com.Ixrerix.IxrerixC.Data;

public class IxrerixDummyData {
	public String rowID;
	public String userRowId;
}
