/*
 * Gathers contact loading results: contacts keyed by string, a phone-to-name-and-id map, a list of
 * strings and a found flag.
 */
package com.Ixrerix.IxrerixC.Data;

import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class DataLoaderData {
	public HashMap<String, ContactDetails> contacts;
	public HashMap<String, NameAndId> phoneToNameAndId;
	public ArrayList<String> oldContacts;
	public boolean foundIxrerixContact;

	/**
	 * Every container starts empty and the flag false, so a fresh instance has no null
	 * collections.
	 */
	public DataLoaderData() {
		contacts = new HashMap<String, ContactDetails>();
		phoneToNameAndId = new HashMap<String, NameAndId>();
		oldContacts = new ArrayList<String>();
		foundIxrerixContact = false;
	}

}
