/*
 * Maps an integer admin result code to a message key and then to localized text from the shared
 * system-messages bundle for the default locale. The code is fixed at construction. getMessage
 * calls getKey and looks up its result, so every code, including ones with no case, yields some
 * key.
 */
package com.garlevel.omni.jts.excp;

import java.util.Locale;
import java.util.ResourceBundle;

public class JTSAdminError
{	
	
	
	/**
	 * Loaded once at class initialization; if the bundle cannot be found, getBundle throws and the
	 * class fails to initialize.
	 */
	private static ResourceBundle messages = 
		ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSSystemMessages", Locale.getDefault());

	private int errCode;

	public JTSAdminError(int errCode)
	{
		this.errCode=errCode;
	}

	/**
	 * Leaves errCode at 0, so getKey returns AdminSuccess.
	 */
	public JTSAdminError()
	{

	}
	
	public String getMessage()
	{
		// No MissingResourceException is caught here, so a key absent from the bundle propagates
		// to the caller.
		return messages.getString(getKey());
		
	}
	
	public String getKey()
	{
		String strKey=new String();
	
		// The JTSError case labels must be compile-time constants distinct from each other and
		// from 0, 1, 2 and -1047, or the switch does not compile.
		switch(errCode)
		{
			case 0 : 
						strKey="AdminSuccess";
						break;
			case 1 : 
						strKey="StrOne";
						break;
			case 2 : 
						strKey="StrTwo";
						break;
			case JTSError.JTSE_SRVR_DOWN: 
						strKey="AdminErrServerStopped";
						break;
			case JTSError.JTSE_SRVR_ALREADY_STARTED: 
						strKey="AdminErrServerRunning";
						break;
			case JTSError.JTSE_CABINET_WITH_SAME_NAME_EXIST: 
						strKey="AdminErrCabAssociated";
						break;
			case JTSError.JTSE_CABINET_DOES_NOT_EXIST: 
						strKey="AdminErrCabNotExist";
						break;
			case JTSError.JTSE_INCORRECT_PASSWORD: 
						strKey="AdminErrInvalidPasswd";
						break;
			case JTSError.JTSE_CONNECTION_TEST_FAILED: 
						strKey="AdminErrConTestFailed";
						break;
			case JTSError.JTSE_CATEGORY_WITH_SAME_NAME_EXIST: 
						strKey="AdminErrCatExist";
						break;
			case JTSError.JTSE_CATEGORY_DOES_NOT_EXIST: 
						strKey="AdminErrCatNotExist";
						break;
			case JTSError.JTSE_TRANSACTION_WITH_SAME_NAME_EXIST: 
						strKey="AdminErrTranExist";
						break;
			case JTSError.JTSE_TRANSACTION_DOES_NOT_EXIST: 
						strKey="AdminErrTranNotExist";
						break;
			case JTSError.JTSE_CREATE_DSN_FAILED: 
						strKey="AdminErrDSNFailed";
						break;
			case JTSError.JTSE_NOT_ALL_PROCEDURES_COMPILED: 
						strKey="AdminErrProcNotCompiled";
						break;
			case JTSError.JTSE_ADMIN_SERVICE_NOT_SUPPORTED: 
						strKey="AdminErrNotAService";
						break;
			case JTSError.JTSE_SYS_ERR: 
						strKey="AdminErrSystemError";
						break;
			case JTSError.JTSE_CLIENTS_ARE_CONNECTED: 
						strKey="AdminErrAnotherClient";
						break;
			case JTSError.JTSE_ERROR_IN_ASSOCIATE_CABINET: 
						strKey="AdminErrCabAssociate";
						break;
			case JTSError.JTSE_ADMIN_CLIENT_BUSY: 
						strKey="AdminErrClientBusy";
						break;
			case JTSError.JTSE_CABCREATION_FAILED: 
						strKey="AdminErrCabCreationFailed";
						break;
			case JTSError.JTSE_DELETE_FILE_FAILED: 
						strKey="AdminErrDelFileFiled";
						break;
			case JTSError.JTSE_INVALID_CD_KEY: 
						strKey="AdminErrInvalidCDKey";
						break;
			case -1047: 
						strKey="AdminErrCDKeyExpired";
						break;
			// Any code without a case falls here, so the returned key is never empty.
			default : 
						strKey="AdminErrUnknownError";
						break;
		}
		
			return strKey;
	}
}
