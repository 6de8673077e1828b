/*
 * Sign-in reply fields; unset object fields are null and Carrier is zero.
 */
package com.Ixrerix.IxrerixC.Data;

public class SignInReply {
	public Boolean Success;
	public String Name, Surname, PhoneNumber;
	public byte Carrier;
	public String DateOfBirth;
}
