/*
 * Turns a numeric error code into a message text. getMessage maps most int codes of OFMCError to a
 * resource key spelled like the constant's name, reads that key from the OFMCMessages bundle, and
 * re-decodes the text with the server's character set. Codes without a case are looked up under a
 * generated key, and any lookup or decoding failure is logged and gives an empty string instead of
 * an exception.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.constt.OFMCConstants;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.OFMCUtil;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class OFMCErrorMsg
{
	/**
	 * Loaded once, for the default locale, when the class initialises; if no OFMCMessages bundle
	 * can be found, getBundle throws and the class cannot be used at all.
	 */
	static ResourceBundle localrb = PropertyResourceBundle.getBundle("OFMCMessages", Locale.getDefault());
	public static String getMessage(int code)
	{
		// Returned unchanged whenever the lookup or decoding below throws.
		String msg = "";
		String key = null;
		switch(code)
		{
			case OFMCError.OFMC_CONNECT_FAILED:
				key = "OFMC_CONNECT_FAILED";
				break;
			case OFMCError.OFMC_OPERATION_FAILED:
				key = "OFMC_OPERATION_FAILED";
				break;
			case OFMCError.OFMC_INVALID_FILTER:
				key = "OFMC_INVALID_FILTER";
				break;
			case OFMCError.OFMC_SQL:
				key = "OFMC_SQL";
				break;
			case OFMCError.OFMC_ILP:
				key = "OFMC_ILP";
				break;
			case OFMCError.OFMC_SYS:
				key = "OFMC_SYS";
				break;
		  	case OFMCError.OFMC_EXP:
				key = "OFMC_EXP";
				break;
			case OFMCError.OFMC_INV_USR:
				key = "OFMC_INV_USR";
				break;
			case OFMCError.OFMC_INV_PWD:
				key = "OFMC_INV_PWD";
				break;
				
				
			case OFMCError.OFMC_ERR_NO_USER_ASSOCIATED_WITH_GROUP:
				key = "OFMC_ERR_NO_USER_ASSOCIATED_WITH_GROUP";
				break;
				
			case OFMCError.OFMC_ERR_DOCUMENT_NOT_FOUND:
				key = "OFMC_ERR_DOCUMENT_NOT_FOUND";
							break;
			case OFMCError.OFMC_ERR_DDI_Not_Exist:
							key = "OFMC_ERR_DDI_Not_Exist";
							break;
			case OFMCError.OFMC_ERR_Name_Already_Exists:
							key = "OFMC_ERR_Name_Already_Exists";
							break;
			case OFMCError.OFMC_ERR_ProcessInstanceID_Already_Exists:
				key = "OFMC_ERR_ProcessInstanceID_Already_Exists";
				break;
			case OFMCError.OFMC_ERR_WFGetWorkitemDataExt:
				key = "OFMC_ERR_WFGetWorkitemDataExt";
				break;
			case OFMCError.OFMC_ERR_WMCompleteWorkItem:
				key = "OFMC_ERR_WMCompleteWorkItem";
				break;
			case OFMCError.OFMC_ERR_WMAssignWorkItemAttributes:
				key = "OFMC_ERR_WMAssignWorkItemAttributes";
				break;
			case OFMCError.OFMC_ERR_WMUnlockWorkItem:
				key = "OFMC_ERR_WMUnlockWorkItem";
				break;
			case OFMCError.OFMC_ERR_Error_Generating_ProcessInstanceID:
				key = "OFMC_ERR_Error_Generating_ProcessInstanceID";
				break;
			case OFMCError.OFMC_ERR_SMS_ADD_DOCUMENT:
				key = "OFMC_ERR_SMS_ADD_DOCUMENT";
				break;
			case OFMCError.OFMC_ERR_JPIS_EXCEPTION:
				key = "OFMC_ERR_JPIS_EXCEPTION";
				break;
			case OFMCError.OFMC_ERR_DATA_CLASS_PARSING:
				key = "OFMC_ERR_DATA_CLASS_PARSING";
				break;
			default:
			// Unmapped codes build a key from the number, e.g. 808 (OFMC_INVALID_CRITERIA) gives
			// Unknown808; unless the bundle holds that key, getString throws and the empty message
			// is returned.
			key = "Unknown" + String.valueOf(code);
			break;
		}
		if(key != null)
		{
			try
			{
				// The bundle text is turned back into its ISO8859_1 bytes, which are then read in
				// the server character set; characters outside ISO8859_1 become '?' in those
				// bytes.
				msg = new String(localrb.getString(key).getBytes(OFMCConstants.CONST_ENCODING_ISO8859),ServerProperty.getReference().getCharacterSet());
			}
			catch(Exception e)
			{
				// A missing key or unsupported character set ends here, so callers always get a
				// String, never an exception.
				OFMCUtil.printErr("",e);
			}
		}
		return msg;
	}
}
