/*
 * Transfer reply fields with a float Amount; unset object fields are null.
 */
package com.Ixrerix.IxrerixC.Data;

public class TransferReplyData {
	public Boolean Error;
	public float Amount;
	public String Reason;
}
