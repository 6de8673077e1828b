/*
 * A URL with a list of name-value pairs, both null until set.
 */
package com.Ixrerix.IxrerixC.Data;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PostRequestData {
	public String url;
	public ArrayList<NameValuePair> attributes;
}
