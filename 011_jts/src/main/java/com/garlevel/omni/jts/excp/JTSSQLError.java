/*
 * Turns an SQL or system error code string into a message key and then into localized text from
 * the shared system-messages bundle. getKey first tests four SQLSTATE-style strings, then parses
 * the code as an integer for the JTSError and literal cases. getMessage falls back to the raw code
 * when the bundle lacks the key.
 */
package com.garlevel.omni.jts.excp;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JTSSQLError
{
	private String errCode ;
	private static ResourceBundle messages = 
		ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSSystemMessages", Locale.getDefault());

	public JTSSQLError()
	{
		// With an empty code, getKey returns an empty key.
		errCode = new String();
	}

	public JTSSQLError(String errCodeStr)
	{
		// Trimmed once here so the string comparisons below ignore surrounding spaces.
		errCode = errCodeStr.trim();
	}
	
	public String getMessage()
	{
		try
		{
			return messages.getString(getKey());
		}
		catch (MissingResourceException e)
		{
			return errCode;
		}
	}

	public String getKey()
	{
		String strKey=new String();

		if (errCode.equals(""))
			strKey = "";
		else if (errCode.equalsIgnoreCase("08S01"))
					strKey = "SysErrRefCon";
		else if (errCode.equalsIgnoreCase("22003"))
					strKey = "SysErrNumRangeExceded";
		else if (errCode.equalsIgnoreCase("S1T00"))
					strKey = "SysErrTimeout";
		else if (errCode.equalsIgnoreCase("S1000"))
					strKey = "SysErrTranLogFull";
		else
		{
			// Anything other than the four SQLSTATE strings is read as an integer.
			// Non-integers and unlisted integers leave the key empty.
			int code;
			try
			{
				code = Integer.parseInt(errCode.trim());
			}
			catch (NumberFormatException e)
			{
				code = 0;
			}
			// Example: "-1041" parses to -1041 and selects SysErrDataSourceNotFound.
			switch(code)
			{
				case JTSError.JTSE_CON_CLOSED :
						strKey = "SysErrConClosed";
						break;
				case JTSError.JTSE_TXN_NOT_FOUND :
						strKey = "SysErrTxnNotFound";
						break;
				case JTSError.JTSE_CAB_NOT_FOUND :
						strKey = "SysErrCabNotFound";
						break;
				case JTSError.JTSE_ILLEGAL_PARAM :
						strKey = "SysErrInvalidParam";
						break;
				case JTSError.JTSE_NO_SUCH_JDBCDRVR :
						strKey = "SysErrDriverNotFound";
						break;
				case JTSError.JTSE_POOL_BUSY_ERR :
						strKey = "SysErrBusyPool";
						break;
				case -1039 :
						strKey = "SysErrNoCabinet";
						break;
				case -1040 :
						strKey = "SysErrNoNamingContext";
						break;
				case -1041 :
						strKey = "SysErrDataSourceNotFound";
						break;
				case -1042 :
						strKey = "SysErrLookupFailed";
						break;
				case -1043 :
						strKey = "SysErrWrongObjectType";
						break;
				case -1044 :
						strKey = "SysErrNoSuchObject";
						break;
			}
		}
		return strKey;
	}

}
