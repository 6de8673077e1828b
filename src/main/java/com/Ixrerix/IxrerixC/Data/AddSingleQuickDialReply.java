/*
 * Reply fields for adding one quick dial entry; unset Boolean and String fields are null.
 */
package com.Ixrerix.IxrerixC.Data;

public class AddSingleQuickDialReply {
	public Boolean Error;
	public String Description;
	public String PhoneRemoved;
	public Boolean AnyPhoneRemoved;
	public byte Code;
}
