package com.garlevel.omni.wf.util.constant;

/*
 * Constants used in WF
 */
public interface WFConstants {

	/*
	 * define all the data types repeated below
	 */

	public static final int		WF_INT					= 3;

	/**
	 * Data type codes are stored and compared as plain ints. Because these are compile-time
	 * constants, javac copies the values into the classes that use them, so changing a value needs
	 * every user recompiled.
	 */
	public static final int		WF_LONG					= 4;

	public static final int		WF_FLT					= 6;

	public static final int		WF_DAT					= 8;

	public static final int		WF_STR					= 10;

	public static final int		WF_VAR					= 11;

	/**
	 * 256 falls outside the 0-255 span that the other type codes use.
	 */
	public static final int		WF_SQL					= 256;

	public static final int		WF_BOOLEAN				= 12;

	public static final int		WF_SHORT_DAT			= 15;

	public static final int		WF_TIME					= 16;

	public static final int		WF_DURATION				= 17;				//duration

	/**
	 * This is a length, not a type code, even though it sits in this block.
	 */
	public static final int		WF_DEFAULT_VAR_LENGTH	= 255;

	/*
	 * Define operations - to be used in while defining value operators and conditions
	 */

	//Operator Types
	public static final int		WF_OPERATOR_AND			= 1;

	/**
	 * AND and OR reuse 1 and 2, the same values as WF_LESSTHAN and WF_LESSTHANEQUALTO, so a stored
	 * number means something only in a field known to hold an operator type.
	 */
	public static final int		WF_OPERATOR_OR			= 2;

	//Operators Used in Condition
	public static final int		WF_LESSTHAN				= 1;				//WF_LESS_THAN

	/**
	 * The comparison codes 1-10 and the arithmetic codes 11-15 form one run with no overlap, so a
	 * single field can hold either kind.
	 */
	public static final int		WF_LESSTHANEQUALTO		= 2;				//WF_LESS_THAN_OR_EQUAL_TO

	public static final int		WF_EQUALTO				= 3;				//WF_EQUALS

	public static final int		WF_NOTEQUALTO			= 4;				//WF_NOT_EQUALS

	public static final int		WF_GREATERTHAN			= 5;				//WF_GREATER_THAN

	public static final int		WF_GREATERTHANEQUALTO	= 6;				//WF_GREATER_THAN_OR_EQUAL_TO

	public static final int		WF_LIKE					= 7;				//WF_CONTAINS

	public static final int		WF_NOTLIKE				= 8;

	public static final int		WF_NULL					= 9;

	public static final int		WF_NOTNULL				= 10;

	//Arithmetic Operator Types
	public static final int		WF_PLUS					= 11;				//Arithmetic Operator : '+'

	public static final int		WF_MINUS				= 12;				//Arithmetic Operator : '-'

	public static final int		WF_MULTIPLY				= 13;				//Arithmetic Operator : '*'

	public static final int		WF_DIVIDE				= 14;				//Arithmetic Operator : '/'

	public static final int		WF_MOD					= 15;				//Arithmetic Operator : 'MOD'

	//define action types to be used in complete

	public static final int		ACTION_SET				= 1;

	public static final int		ACTION_INITIATE			= 2;

	public static final int		ACTION_WAITAT			= 3;

	public static final int		ACTION_ROUTETO			= 4;

	public static final int		ACTION_RAISE			= 5;

	public static final int		ACTION_CLEAR			= 6;

	public static final int		ACTION_MERGE			= 7;

	public static final int		ACTION_INCPRIORITY		= 8;

	public static final int		ACTION_DECPRIORITY		= 9;

	public static final int		ACTION_REINITIATE		= 10;

	/**
	 * 11 is not assigned among the action types; the next value is 12.
	 */
	public static final int		ACTION_ARCHIVE			= 12;

	public static final int		ACTION_SUBMIT			= 13;

	public static final int		ACTION_RELEASE			= 14;

	public static final int		ACTION_TRIGGER			= 15;

	public static final int		ACTION_COMMIT			= 16;

	public static final int		ACTION_ROLLBACK			= 17;

	public static final int		ACTION_ASSIGNTOUSER		= 18;

	public static final int		ACTION_SETPARENTATTRIBUTES	= 19;

	/**
	 * 25 also appears as ACT_SOAPRESPONSECONSUMER, which belongs to the workstep set, so the two
	 * sets must not be mixed in one field.
	 */
	public static final int		ACTION_RESPONSE			= 25;				//Used in EXT Custom Action -Response

	/*
	 * Define Action Types for workstep....
	 */

	public static final int		ACT_INTRODUCTION		= 1;

	/**
	 * Workstep action codes have gaps (8, 9, 12-17, 27-30 are not defined here).
	 */
	public static final int		ACT_EXT					= 2;

	public static final int		ACT_DISCARD				= 3;

	public static final int		ACT_HOLD				= 4;

	public static final int		ACT_DISTRIBUTE			= 5;

	public static final int		ACT_COLLECT				= 6;

	public static final int		ACT_RULE				= 7;

	public static final int		ACT_CUSTOM				= 10;

	public static final int		ACT_QUERY				= 11;

	public static final int		ACT_SUBPROC				= 18;

	// Integration Action types
	public static final int		ACT_JMSPUBLISHER		= 19;

	public static final int		ACT_EXPORT				= 20;

	public static final int		ACT_JMSSUBSCRIBER		= 21;

	public static final int		ACT_WEBSERVICEINVOKER	= 22;

	public static final int		ACT_JMSRESPONSECONSUMER	= 23;

	public static final int		ACT_SOAPREQUESTCONSUMER	= 24;

	public static final int		ACT_SOAPRESPONSECONSUMER= 25;

	public static final int		ACT_SOAPREPLY			= 26;

	public static final int		ACT_BUSINESSRULEEXECUTOR= 31;

	/*
	 * Define Process status here
	 */

	public static final int		WF_NOTSTARTED			= 1;

	public static final int		WF_RUNNING				= 2;

	public static final int		WF_SUSPENDED			= 3;

	public static final int		WF_TERMINATED			= 4;

	public static final int		WF_ABORTED				= 5;

	public static final int		WF_COMPLETED			= 6;

	/*
	 * Define attribute types for application programmers
	 */
	public static final String	WF_ATTR_CONSTANT			= "C";			//Constant (accept an inline value)

	/**
	 * Attribute kinds are single-letter strings and are compared by string value.
	 */
	public static final String	WF_ATTR_QUEUE_VAR			= "Q";			//Retrieve the value of a Queue variable in the same process.

	public static final String	WF_ATTR_INSTR_VAR			= "I";			//Retrieve the value of an instrument variable in the same process.

	public static final String	WF_ATTR_VAR					= "V";

	public static final String	WF_ATTR_DYNAMIC_CONSTANT	= "F";

	/*
	 * format of output for WF HTML display
	 */
	public static final String	WF_HTML_STARTROW_TAG	= "<TR>";

	public static final String	WF_HTML_ENDROW_TAG		= "</TR>";

	public static final String	WF_HTML_STARTCOL_TAG	= "<TD>";

	public static final String	WF_HTML_ENDCOL_TAG		= "</TD>";

	public static final String	WF_TEMPLATE_ARRAY_SYMBOL= "[]";

	/*
	  Return codes
	*/
	public static final int		WM_SUCCESS				= 0;

	public static final int		WM_INVALID_SESSION_HANDLE=11;

	public static final int		WM_NO_MORE_DATA			= 18;

	public static final String	WF_SERVICES_DIRECTORY_LOG = "WFService_Logs";

	/*To read context parameter from configuration file and set in wfappcontext.xml file*/
	
	public static final String  CONST_FILE_CONFIGURATION="Omniflow_Configurations.xml";
	
	public static final String  CONST_WFSERVICE_MODULE = "WF_Services";
	
	public static final String  CONST_BROKER_APP_SERVER_IP="jndiServerName";
	
	public static final String  CONST_BROKER_APP_SERVER_PORT="jndiServerPort";
	
	public static final String  CONST_BROKER_APP_SERVER_TYPE="appServerType";
	
	public static final String  CONST_DIRECTORY_CONFIG="wfsconfig";
	
	public static final String  CONST_FILE_WFAPPCONTEXT="wfappcontext.xml";
	
	public static final String  CONST_CLUSTERNAME="ClusterName";
	
	public static final String  CONST_FILE_WFAPPCONFIGPARAM="WFAppConfigParam.xml";
	
	public static final String CONST_FONT_CONFIG = "FontConfig";
	
	//sub process task types
	public static final int		TASK_NORMAL				= 1;
	/**
	 * Task kinds are ints, but the sub-process modes below are one-letter strings.
	 */
	public static final int		TASK_PROCESS			= 2;
	public static final String	TASK_SUB_ASYNCHRONOUS	= "A";
	public static final String	TASK_SUB_SYNCHRONOUS	= "S";
	public static final String	TASK_SUB_USER_DEF_SYNCHRONOUS	= "U";
	/**
	 * These codes are negative so they cannot be mistaken for WM_SUCCESS (0) or the positive WM_
	 * codes.
	 */
	public static final int CONST_SOURCE_FOLDER_NOT_FOUND_IN_MAILBOX = -19;
	public static final int CONST_SOURCE_FOLDER_IS_HAVING_MULTIPLE_COLONS = -20;
	/**
	 * "ISO8859_1" is Java's name for Latin-1. It maps every byte to exactly one char, so decoding
	 * and re-encoding gives back the same bytes.
	 */
	public static final String CHAR_SET = "ISO8859_1";
	
}
