package com.garlevel.omni.jts.dataObject;

import java.util.Date;

/** A date parameter of an external method; a null value stands for no value. */
public class WFDate implements java.io.Serializable
{
	private Date value;
	public WFDate() {}
	public WFDate(Date value) { this.value = value; }
	public Date getValue() { return value; }
	public String toString() { return String.valueOf(value); }
}
