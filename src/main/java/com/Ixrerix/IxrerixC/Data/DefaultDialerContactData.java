/*
 * Holds a phone-to-name map and a last loaded id, which start empty and at -1.
 */
package com.Ixrerix.IxrerixC.Data;

import java.util.HashMap;

public class DefaultDialerContactData {
	public HashMap<String, String> phoneToNames;
	public int lastIdLoaded;

	public DefaultDialerContactData(){
		phoneToNames = new HashMap<String, String>();
		lastIdLoaded = -1;
	}
}
