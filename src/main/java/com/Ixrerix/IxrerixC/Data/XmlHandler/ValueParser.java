/*
 * Wraps one string value and converts it to and from typed values, using US-locale number and
 * medium-style date formats that callers can replace. Setters format into the string and getters
 * parse it back, so a value must be read with a format that can parse what was written.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

import java.text.ParseException;

public class ValueParser {
	private String value;
	private java.text.NumberFormat numberFormat;
	private java.text.DecimalFormat decimalFormat;
	private java.text.DateFormat dateFormat;

    public ValueParser(String value) {
    	this.numberFormat =  java.text.NumberFormat.getNumberInstance(java.util.Locale.US);
    	this.decimalFormat =  (java.text.DecimalFormat) java.text.DecimalFormat.getInstance(java.util.Locale.US);
    	this.dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.US);

    	this.value = value;
        
        // Makes decimalFormat.parse return a BigDecimal, which getDecimal relies on for its cast.
        decimalFormat.setParseBigDecimal(true);
    }
    
    public void setNumberFormat(java.text.NumberFormat nf) {
    	this.numberFormat = nf;
    }
    
    public void setDateFormat(java.text.DateFormat df) {
    	this.dateFormat = df;
    }
    
    public boolean hasValue() {
    	return (value != null);
    }
    
    public void setValue(byte b) {
    	this.value = Byte.valueOf(b).toString();
    }
    
    public void setValue(short s) {
    	this.value = Short.valueOf(s).toString();
    }
    
    public void setValue(int i) {
    	this.value = Integer.valueOf(i).toString();
    }
    
    public void setValue(float f) {
    	// US NumberFormat adds grouping and keeps at most three fraction digits, so 1234567L
    	// becomes "1,234,567" and 1.23456 becomes "1.235". getLong can read such text back, but
    	// getInt cannot.
    	this.value = this.numberFormat.format(f);
    }
    
    public void setValue(long l) {
    	this.value = this.numberFormat.format(l);
    }
    
    public void setValue(double d) {
    	this.value = this.numberFormat.format(d);
    }
    
    public void setValue(java.util.Date dt) {
    	this.value = this.dateFormat.format(dt);
    }
    
    public void setValue(boolean b) {
    	this.value = Boolean.valueOf(b).toString();
    }
    
    public void setValue(String s) {
    	this.value = s;
    }
    
    public java.util.Date getDate() throws ParseException {
    	return this.dateFormat.parse(this.value);
    }
    
    public byte getByte() throws ParseException {
    	// parse returns a Long or a Double, and byteValue narrows it without a range check, so
    	// "300" yields 44.
    	return this.numberFormat.parse(this.value).byteValue();
    }
    
    public short getShort() throws ParseException {
    	return this.numberFormat.parse(this.value).shortValue();
    }
    
    public int getInt() throws ParseException {
    	// Unlike the other numeric getters, this uses Integer.parseInt, so grouping separators or
    	// decimals throw NumberFormatException instead of ParseException.
    	return Integer.parseInt(this.value);
    }
    
    public long getLong() throws ParseException {
    	return this.numberFormat.parse(this.value).longValue();
    }
    
    public float getFloat() throws ParseException {
    	return this.numberFormat.parse(this.value).floatValue();
    }
    
    public double getDouble() throws ParseException {
    	return this.numberFormat.parse(this.value).doubleValue();
    }

    public java.math.BigDecimal getDecimal() throws ParseException {
        return (java.math.BigDecimal)this.decimalFormat.parse(this.value);
    }
    
    public boolean getBoolean() throws ParseException {
    	// Never fails: any value other than "true" in any case, including null, gives false.
    	return Boolean.parseBoolean(this.value);
    	
    }
    
    public String getValue() { return this.value; }
    public String getString() { return this.value; }
}
