/*
 * Holds shared string constants: WFXML version labels, a property name and its keys, configuration
 * location names, request operation names and two parallel sets of six process state names.
 */
package com.garlevel.omni.wfxml.constt;

public interface WFXMLConstants {

    /**
     * WFXMLFactory compares the requested version to 2.0 ignoring case; both outcomes construct
     * the same handler, so 1.2 gets the same handler type as 2.0.
     */
    public static final String CONST_WFXML_VERSION_1_2 = "1.2";
    public static final String CONST_WFXML_VERSION_2_0 = "2.0";
    

    public static final String propertyFileName = "ng_wfxml";

    public static final String PROPNAME_DATASOURCE 	= "DATASOURCE";
    /**
     * PROPNAME_PASSWOARD is spelled this way in code, but its value is PASSWORD, so refer to it by
     * the field name as written.
     */
    public static final String PROPNAME_USERNAME 	= "USERNAME";
    public static final String PROPNAME_PASSWOARD 	= "PASSWORD";


    public static final String CONST_OF_CONFIG_LOCATION		= "Omniflow_Config_Location";
    public static final String CONST_DIRECTORY_CONFIG  	    = "wfsconfig";
    public static final String CONST_FILE_CONFIGURATION	    = "Omniflow_Configurations.xml";

    //Operation related constants
    public static final String CONST_OPERATION_CreateInstanceRq		= "CreateInstanceRq";
    public static final String CONST_OPERATION_ChangeStateRq		= "ChangeStateRq";
    /**
     * Its value is Completed, without the Rq suffix the other operation names carry, and it is the
     * same text as CONST_OF_STATE_6_Completed.
     */
    public static final String CONST_OPERATION_CompletedRq			= "Completed";
    public static final String CONST_OPERATION_GetDefinitionRq		= "GetDefinitionRq";
    public static final String CONST_OPERATION_GetPropertiesRq		= "GetPropertiesRq";
    public static final String CONST_OPERATION_ListFactoriesRq		= "ListFactoriesRq";
    public static final String CONST_OPERATION_SetPropertiesRq		= "SetPropertiesRq";




    /**
     * Dotted state strings; each CONST_STATE_n lines up by number with a CONST_OF_STATE_n below,
     * for example 3 is open.notrunning.suspended and Suspended.
     */
    public static final String CONST_STATE_1_NotStarted			= "open.notrunning";
    public static final String CONST_STATE_2_Running			= "open.running";
    public static final String CONST_STATE_3_Suspended			= "open.notrunning.suspended";
    public static final String CONST_STATE_4_Terminated		    = "closed.abnormalCompleted.terminated";
    public static final String CONST_STATE_5_Aborted			= "closed.abnormalCompleted.aborted";
    public static final String CONST_STATE_6_Completed		    = "closed.completed";


    public static final String CONST_OF_STATE_1_NotStarted		= "NotStarted";
    public static final String CONST_OF_STATE_2_Running			= "Running";
    public static final String CONST_OF_STATE_3_Suspended		= "Suspended";
    public static final String CONST_OF_STATE_4_Terminated		= "Terminated";
    public static final String CONST_OF_STATE_5_Aborted			= "Aborted";
    public static final String CONST_OF_STATE_6_Completed		= "Completed";

}
