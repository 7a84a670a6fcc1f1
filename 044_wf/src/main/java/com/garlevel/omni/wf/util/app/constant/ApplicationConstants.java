/*
 * Central numeric codes and string keys shared across the workflow utilities. They are declared on
 * an interface, so every field is implicitly public, static and final and can be used by any class
 * that references or implements it. Most negative values name failures, positive values name
 * process-status messages, and 0, 1 and 2 report an application outcome.
 */
package com.garlevel.omni.wf.util.app.constant;

public interface ApplicationConstants {
	/**
	 * Values are not kept in numeric order, so search the whole interface before reusing a number;
	 * for example -14024 is declared after -14025.
	 */
	final int ERROR_IN_PARSE_MANDATORY_PARAM = -1001;
	final int ERROR_IN_WFS_CONNECTION = -14001;
	final int ERROR_IN_REGISTERPROCESSDEFINITION = -14002;
	final int ERROR_IN_WMConnect = -14003;
	final int ERROR_IN_WMGetNextWorkItem = -14004;
	final int ERROR_IN_WFSSESSION = -14005;
	final int ERROR_IN_WMACTIVITYPROP = -14006;
	final int ERROR_NO_WORKITEM_AVAILABLE = -14007;
	final int ERROR_UNKNOWNFROMWFS = -14008;
	final int ERROR_IN_WMCreateWorkitem = -14009;
	final int ERROR_IN_WMGetActivityList = -14010;
	/**
	 * This code and PS_STARTED differ only by sign, since both have magnitude 14011.
	 */
	final int ERROR_NoActivityFound = -14011;
	final int ERROR_CONNECTING_TO_MAILUTILITY  = -14012;
	final int ERROR_STARTING_UTILITY= -14013;
	final int ERROR_MAILREPORTING_FAIL = -14014;
	final int ERROR_REINITIALIZE_FAILED = -14015;
	/**
	 * Positive status codes run from 14011 to 14019, and 14013 and 14014 are not assigned anywhere
	 * in this interface.
	 */
	final int PS_STARTED = 14011;
	final int PS_GotWorkItem = 14012;
	final int PS_Expiry = 14015;
	final int PS_Load = 14016;
	final int STATUS_PROCESSING_WI			= 14017;
	final int STATUS_MSG_EXEC_EXT_METHOD	= 14018;
	final int ERROR_EXEC_EXT_METHOD			= -14016;
	final int ERROR_UTIL_INCOMPATIBLE_OBJECTS = -14017;
	final int ERROR_INVALID_PASSWORD = -14018;
    final int ERROR_INVALID_DMSSESSION = -14019;
    final int ERROR_IN_WFGetSubscribeActivityProperties = -14020;
    final int GENERAL_ERROR_IN_SUBSCRIBE = -14021;
    final int ERROR_EXEC_WEBSERVICE_METHOD = -14022;
    final int ERROR_EXEC_SAP_METHOD = -14023;
    final int	ERROR_SMTP_CONNECT=-14025;
    /**
     * The -15001 to -15023 block covers suspend, sub-process and external-method failures;
     * STOPPED_APPLICATION sits far outside it at -25033.
     */
    final int SUSPEND_INVALID_RULE_TYPE_MISMATCH = -15001;
    final int SUSPEND_INVALID_DISTRIBUTE_CRITERIA = -15002;
    final int STOPPED_APPLICATION =-25033;
    final int ERROR_IN_WMEXPORTPURGECRITERIA = -14024;
    final int EXPORT_PROCESSMETADATA = 14019;
    final int ERROR_SMS_GETDOCUMENT_FAIL = -14026;
    final int ERROR_TARGET_CABINET_NOT_ASSOCIATED = -14027;
    final int ERROR_SMS_ADDDOCUMENT_FAIL = -14028;
	/**
	 * Mail and MAPI failures use their own short range, -1502 to -1517, apart from the -14xxx
	 * block.
	 */
	final int ERR_MAIL_FAIL = -1502;
	final int ERR_MAPI_CONNECT = -1507;
	final int ERR_FAIL_INITIALIZE_MAPI = -1508;
	final int ERR_FAIL_MAPI = -1509;
	final int ERR_CONNECTION_BROKEN =-1514;
	final int ERR_MESSGAE_SUBMISSION_RATE_EXCEEDED =-1515;
	final int ERR_CONNECTION_FAILED=-1516;
	final int ERR_UNKOWN=-1517;
    
    /**
     * These three string keys are the only non-int constants in the interface.
     */
    final String PROPERTY_WFERROR = "wferror";
	final String PROPERTY_WFGENERAL = "wfgeneral";
	final String PROPERTY_NGUTILITYCONFIG="ngutilityconfig";
	
	/**
	 * Outcome values 0 to 2 fall outside every other numeric range defined here.
	 */
	final int APP_SUCCESS = 0;
	final int APP_ERR = 1;
	final int APP_WAIT = 2;
	
	final int ERROR_INVALID_TARGET_ACTIVIY = -15003;
	final int ERROR_PROCESS_MAPPING_FAILED = -15004;
	final int ERROR_PROCESS_MAPPING_MISSING = -15005;
	final int ERROR_GET_PROCESS_VARIABLE_FAILED = -15006;
	final int ERROR_GET_DOCUMENT_LIST_FAILED 	= -15007;
	final int ERROR_UPLOAD_WORKITEM_FAILED_FOR_SUBPROCESS	= -15008;
	final int ERROR_LINK_CHILD_WORKITEM_FAILED = -15009;
	final int	ERROR_SET_ATTRIBUTE_FAILED	= -15010;
	final int	ERROR_GET_WORKITEM_FOLDERINDEX_FAILED	= -15011;
	final int	ERROR_COPY_DOCUMENT_FAILED	= -15012;
	final int	ERROR_CHANGE_WORKITEM_STATE_FAILED	= -15013;
	final int	ERROR_GET_PARENT_WI_INFO_FAILED	= -15014;
	final int	ERROR_THRESHOLD_ROUTING_COUNT_EXCEEDED	= -15015;
	final int	ERROR_CHANGE_DOCUMENT_PROPERTY_FAILED	= -15016;
	final int	ERROR_CREATE_CHILD_WORKITEM			= -15017;
	final int 	ERROR_EXT_NO_APPLICATION_DEPLOYED = -15018;
	final int 	ERROR_EXT_INVALID_METHOD_INDEX  = -15019;
	final int 	ERROR_EXT_INVALID_METHOD_IMPLEMENTATION	= -15020;
	final int	ERROR_EXT_APPLICATION_TYPE_NOT_SUPPORTED = -15021;
	final int	ERROR_EXT_NO_SUCH_METHOD_DEFINED = -15022;
	final int	ERROR_EXT_SUB_PROCESS_DISABLED	= -15023;
}
