package com.garlevel.omni.jts.dataObject;

/** A decimal parameter of an external method; no value when made without one. */
public class WFFloat implements java.io.Serializable
{
	private Float value;
	public WFFloat() {}
	public WFFloat(float value) { this.value = value; }
	public Float getValue() { return value; }
	public String toString() { return String.valueOf(value); }
}
