/*
 * Pairs a contact's details with one of its phones; the constructor stores both references as
 * given.
 */
package com.Ixrerix.IxrerixC.Data;

import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;

public class KeyboardCallData {
	public ContactDetails cd;
	public ContactPhone cp;
	
	public KeyboardCallData(ContactDetails cd, ContactPhone cp){
		this.cd = cd;
		this.cp = cp;
	}
}
