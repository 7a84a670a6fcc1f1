package com.garlevel.omni.jts.dataObject;

/** An integer parameter of an external method; no value when made without one. */
public class WFLong implements java.io.Serializable
{
	private Integer value;
	public WFLong() {}
	public WFLong(int value) { this.value = value; }
	public Integer getValue() { return value; }
	public String toString() { return String.valueOf(value); }
}
