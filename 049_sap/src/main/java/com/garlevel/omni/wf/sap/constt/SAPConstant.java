/*
 * Constants shared by the SAP classes: a debug switch, a request queue name, integer field-type
 * codes (TYPE_COMPLEX marks structured fields) and short category codes for parameter mappings.
 */
package com.garlevel.omni.wf.sap.constt;

public interface SAPConstant {
	boolean debug = false;
	String JMS_REQ_QUEUE 	= "WFWSReqQueue";
	public final int TYPE_INT = 3;
	public final int TYPE_LONG = 4;
	public final int TYPE_FLOAT = 6;
	public final int TYPE_DATE = 8;
	public final int TYPE_STRING = 10;
	public final int TYPE_COMPLEX = 11;
	public final int TYPE_BOOLEAN = 12;

	public final String TYPE_DBTABLE = "DBT";
	public final String TYPE_DBCOLUMN = "DBC";
	public final String TYPE_WF_ATTRIBUTE = "Q";
	public final String TYPE_CONSTANT = "C";
	 
}
