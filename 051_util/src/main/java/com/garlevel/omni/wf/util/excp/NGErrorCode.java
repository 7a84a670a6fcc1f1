package com.garlevel.omni.wf.util.excp;

/**
This is interface class which contains Error Codes to be used as a View Index
in NGException class. Error Code constants are of integer type.
The error message should be added to the Resource Bundle that is passed
to the application. Thisproperty file should have key value same as the error code java
string representation.This key is used to get the actual error message from the
Resource Bundle.
*/

public interface NGErrorCode {
/**
Defines JTS ERROR CODES from -1000 to -1099.
*/
	final int JTSE_CON_CLOSED = -1005;
	/**
	 * Each code needs its own case in NGException.getMessage and a bundle key spelled like the
	 * constant. An unlisted code falls to the default branch there.
	 */
	final int JTSE_NET_DOWN = -1006;
	final int JTSE_SRVR_DOWN = -1007;
	final int JTSE_SRVR_NOT_FOUND = -1009;
	final int JTSE_POOL_BUSY_ERR = -1017;
	final int JTSE_TRANSACTION_DOES_NOT_EXIST = -1025;

/**
Defines NGEJBClient ERROR CODES from -2001 to -2099.
*/
	final int NGEJBCLIENT_INIT_ERROR			= -2001;
	/**
	 * These codes take their text from the error bundle keys of the same names.
	 */
	final int NGEJBCLIENT_SRVR_INFO_MISSING		= -2002;
	final int NGEJBCLIENT_FATAL_ERROR			= -2003;
	final int NGEJBCLIENT_INVALID_INPUT			= -2004;
	final int NGEJBCLIENT_SRVR_NOT_SUPPORTED	= -2005;
}
