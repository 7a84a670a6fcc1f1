/*
 * String constants for the SAP connector: the JCo version keys the factory compares against, the
 * broker class names it loads for them, pool sizing values, and the configuration and log file and
 * folder names used to build paths. Numeric settings are held as strings.
 */
package com.garlevel.omni.util.sapconnector;

public interface WFSAPConstant {

	static final String			SAP_JCO_V_21		= "2.1";

	static final String			SAP_JCO_V_30		= "3.0";

	static final String			POOL_NAME			= "NGPool";

	static final String			MAX_CONNECTIONS		= "10";
	
	static final String 		CONST_FILE_CONFIGURATION = "Omniflow_Configurations.xml";

	/**
	 * Loaded through Class.forName, so these must match the broker classes' real package and name;
	 * a mismatch fails only at run time.
	 */
	static final String			SAP_BROKER_CLASSNAME_V_21 = "com.garlevel.omni.util.sapconnector.WFSAPCallBrokerImplV21";

	static final String			SAP_BROKER_CLASSNAME_V_30 = "com.garlevel.omni.util.sapconnector.WFSAPCallBrokerImplV30";

	static final String			CONST_DIRECTORY_LOG		= "Omniflow_Logs";

	static final String			CONST_FILE_LOG4J		= "log4j.properties";

	static final String			CONST_DIRECTORY_CONFIG	= "WFSConfig";
	
	static final String 		SAP_JCO_POOL_CAPACITY = "10";

	static final String 		SAP_JCO_PEAK_LIMIT = "5";

}
