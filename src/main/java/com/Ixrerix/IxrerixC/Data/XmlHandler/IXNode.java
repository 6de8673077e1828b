/*
 * Name and value view shared by elements and attributes, which comparers test against.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

public interface IXNode {
	String getName();
	String getValue();
}
