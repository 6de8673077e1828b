package com.Ixrerix.IxrerixC.Data.XmlHandler;

/**
 * An attribute of an XElement: its name, and its text value with the typed reads of ValueParser.
 */
public class XAttribute extends ValueParser implements IXNode {

	private String name;

	public XAttribute(String name, String value) {
		super(value);
		this.name = name;
	}

	public String getName() { return this.name; }
}
