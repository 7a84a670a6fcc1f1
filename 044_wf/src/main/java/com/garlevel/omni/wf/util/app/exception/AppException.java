/*
 * Checked exception that carries a numeric workflow error code and its message text, plus a static
 * lookup that turns a code into display text. getMessage reads most of its texts from the
 * "wferror" bundle through NGResourceBundle. NGResourceBundle.loadResources must therefore have
 * loaded that bundle first, or those cases return null. The constructor sets both instance fields,
 * and the getters only read them afterwards.
 */
package com.garlevel.omni.wf.util.app.exception;

import com.garlevel.omni.wf.util.app.res.NGResourceBundle;

public class AppException extends Exception {

	@SuppressWarnings("unused")
	private int errorCode;	
	private String errorMessage;
	/**
	 * Stores both values as given, with no checks. The text is not passed to the Exception
	 * superclass, so read it through getErrorMessage.
	 */
	public AppException(int errCode, String errMsg){
		errorCode = errCode;
		errorMessage = errMsg;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Maps a code to text with a fixed switch. Codes -15023 to -15001 and the listed -140xx codes
	 * fetch keys from the wferror bundle, while -14015 and -1001 return fixed English text. Any
	 * other code falls to the default, so getMessage(-14019), which has no case, returns "Internal
	 * Error.".
	 */
	public static String getMessage(int errorCode) {
		String errorMessage;
		switch (errorCode) {
		// Each bundle lookup returns null when wferror was never loaded or the charset decoding
		// fails. It throws MissingResourceException if the key is absent from a loaded file.
		case -15023 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_SUB_PROCESS_DISABLED","wferror");
		break;
		case -15022 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_NO_SUCH_METHOD_DEFINED","wferror");
		break;
		case -15021 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_APPLICATION_TYPE_NOT_SUPPORTED","wferror");
		break;
		case -15020 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_INVALID_METHOD_IMPLEMENTATION","wferror");
		break;
		case -15019 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_INVALID_METHOD_INDEX","wferror");
		break;
		case -15018 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXT_NO_APPLICATION_DEPLOYED","wferror");
		break;
		case -15017 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_CREATE_CHILD_WORKITEM","wferror");
		break;
		case -15016 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_CHANGE_DOCUMENT_PROPERTY_FAILED","wferror");
		break;
		case -15015 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_THRESHOLD_ROUTING_COUNT_EXCEEDED","wferror");
		break;
		case -15014 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_GET_PARENT_WI_INFO_FAILED","wferror");
		break;
		case -15013 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_CHANGE_WORKITEM_STATE_FAILED","wferror");
		break;
		case -15012 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_COPY_DOCUMENT_FAILED","wferror");
		break;
		case -15011 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_GET_WORKITEM_FOLDERINDEX_FAILED","wferror");
		break;
		case -15010 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_SET_ATTRIBUTE_FAILED","wferror");
		break;
		case -15009 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_LINK_CHILD_WORKITEM_FAILED","wferror");
		break;
		case -15008 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_UPLOAD_WORKITEM_FAILED_FOR_SUBPROCESS","wferror");
		break;
		case -15007 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_GET_DOCUMENT_LIST_FAILED","wferror");
		break;
		case -15006 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_GET_PROCESS_VARIABLE_FAILED","wferror");
		break;
		case -15005 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_PROCESS_MAPPING_MISSING","wferror");
		break;
		case -15004 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_PROCESS_MAPPING_FAILED","wferror");
		break;
		case -15003 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_INVALID_TARGET_ACTIVIY","wferror");
		break;
		case -15002 : errorMessage = NGResourceBundle.getInternationalizedString("SUSPEND_INVALID_DISTRIBUTE_CRITERIA","wferror");
		break;
		case -15001 : errorMessage = NGResourceBundle.getInternationalizedString("SUSPEND_INVALID_RULE_TYPE_MISMATCH","wferror");
		break;
		case -14023 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXEC_SAP_METHOD","wferror");
		break;
		case -14022 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXEC_WEBSERVICE_METHOD","wferror");
		break;
		case -14018 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_INVALID_PASSWORD","wferror");
		break;
		case -14017 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_UTIL_INCOMPATIBLE_OBJECTS","wferror");
		break;
		case -14016 : errorMessage = NGResourceBundle.getInternationalizedString("ERROR_EXEC_EXT_METHOD","wferror");
		break;
		// This text comes from no bundle lookup, so it does not depend on loadResources having
		// run.
		case -14015 : errorMessage = "Error in initialization of application cache.";
		break;
	
		case -1001 : errorMessage = "Error in parsing XML.Mandatory Parameter is not Given.";
		break;
	// Every code without a case ends here, including zero and all positive values.
	default : errorMessage = "Internal Error.";
		}
		return errorMessage;
	}
}
