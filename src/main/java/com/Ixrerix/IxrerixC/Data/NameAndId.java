/*
 * A name and contact id pair, both null until assigned.
 */
package com.Ixrerix.IxrerixC.Data;

public class NameAndId {
	public String name, contactId;
}
