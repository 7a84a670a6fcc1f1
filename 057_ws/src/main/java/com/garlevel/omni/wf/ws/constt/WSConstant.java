package com.garlevel.omni.wf.ws.constt;

/**
 * Shared constants for the web service layer. FieldType values parsed from XML are compared
 * against the type codes by exact value, so the gaps between the codes mean nothing, but
 * renumbering a code breaks every stored value that uses it.
 */
public interface WSConstant 
{

	/**
	 * Debugging flag
	 */
	public static final boolean debug = false;
	
	/**
	 * Name of the JMS request queue
	 */
	public static final String JMS_REQ_QUEUE = "WFWSReqQueue";
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as integer (int)
	 */
	public static final int TYPE_INT = 3;
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as long (long)
	 */
	public static final int TYPE_LONG = 4;
	
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as float (float)
	 */
	public static final int TYPE_FLOAT = 6;
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as date
	 */
	public static final int TYPE_DATE = 8;
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as Char / String
	 */
	public static final int TYPE_STRING = 10;
	
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as complex Object
	 */
	public static final int TYPE_COMPLEX = 11;
	
	/**
	 * Represents the integer constatnt for defining the parameter / field type, as boolean type
	 */
	public static final int TYPE_BOOLEAN = 12;
	
	//Mapping Type Constants
	
	/**
	 * Identifies the mapinng category, as database table
	 */
	public static final String TYPE_DBTABLE = "DBT";
	
	/**
	 * Identifies the mapinng category, as database column
	 */
	public static final String TYPE_DBCOLUMN = "DBC";
	
	/**
	 * Identifies the mapinng category, as workflow attribute
	 */
	public static final String TYPE_WF_ATTRIBUTE = "Q";
	
	/**
	 * Identifies the mapinng category, as Constant Value
	 */
	public static final String TYPE_CONSTANT = "C" ;
	
}
