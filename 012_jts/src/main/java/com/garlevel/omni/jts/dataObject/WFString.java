package com.garlevel.omni.jts.dataObject;

/** A text parameter of an external method; a null value stands for no value. */
public class WFString implements java.io.Serializable
{
	private String value;
	public WFString() {}
	public WFString(String value) { this.value = value; }
	public String getValue() { return value; }
	public String toString() { return value; }
}
