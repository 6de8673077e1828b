/*
 * Payment reply fields; unset Boolean and String fields are null, and Amount is zero.
 */
package com.Ixrerix.IxrerixC.Data;

public class PinPaymentReply {
	public Boolean Error;
	public int Amount;
	public String Reason;
}
