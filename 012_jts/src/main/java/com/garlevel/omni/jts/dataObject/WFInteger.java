package com.garlevel.omni.jts.dataObject;

/** A small integer parameter of an external method; no value when made without one. */
public class WFInteger implements java.io.Serializable
{
	private Short value;
	public WFInteger() {}
	public WFInteger(short value) { this.value = value; }
	public Short getValue() { return value; }
	public String toString() { return String.valueOf(value); }
}
