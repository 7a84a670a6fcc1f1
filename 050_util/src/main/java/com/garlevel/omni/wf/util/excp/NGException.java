/*
 * A checked exception that carries an int error code and an optional nested throwable. getMessage
 * turns known codes into text taken from a static ResourceBundle, which is re-decoded with a
 * static charset. Every instance shares both statics, so setErrorBundle and setCharSet apply to
 * all instances. Other codes fall back to the nested exception's message.
 */
package com.garlevel.omni.wf.util.excp;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class NGException extends java.lang.Exception
{
	private int errCode = 0;
	private Throwable nestedException ;
	/**
	 * Static and shared by all instances. It must be set before getMessage runs for any code that
	 * needs a bundle key.
	 */
	private static ResourceBundle errBundle = null;

	public NGException(Throwable nestedExcp, int errorCode)
	{
		errCode = errorCode;
		nestedException = nestedExcp;
	}
	public int getErrCode()
	{
		return errCode;
	}	
	public static void setErrorBundle(ResourceBundle rb)
	{
		errBundle = rb;
	}
	public String getMessage()
	{
			String errMessage = null;
			// Example: code -1017 reads the key JTSE_POOL_BUSY_ERR. Code -1 with a nested
			// IOException("x") gives "Nested Exception Is [x]". Code 0, the default, with no
			// nested exception reads UNKNOWN_ERROR.
			switch(errCode)
			{
				case -2005:
					errMessage = getErrorMessageFor("NGEJBCLIENT_SRVR_NOT_SUPPORTED");
					break;
				case -2004:
					errMessage = getErrorMessageFor("NGEJBCLIENT_INVALID_INPUT");
					break;
				case -2003:
					errMessage = getErrorMessageFor("NGEJBCLIENT_FATAL_ERROR");
					break;
				case -2002:
					errMessage = getErrorMessageFor("NGEJBCLIENT_SRVR_INFO_MISSING");
					break;
				case -2001:
					errMessage = getErrorMessageFor("NGEJBCLIENT_INIT_ERROR");
					break;
				case -1025:
					errMessage = getErrorMessageFor("JTSE_TRANSACTION_DOES_NOT_EXIST");
					break;
				case -1017:
					errMessage = getErrorMessageFor("JTSE_POOL_BUSY_ERR");
					break;
				case -1009:
					errMessage = getErrorMessageFor("JTSE_SRVR_NOT_FOUND");
					break;
				case -1007:
					System.out.println("Here for JTSE_SRVR_DOWN");
					errMessage = getErrorMessageFor("JTSE_SRVR_DOWN");                    
					break;
				case -1006:
					errMessage = getErrorMessageFor("JTSE_NET_DOWN");
					break;
				case -1005:
					errMessage = getErrorMessageFor("JTSE_CON_CLOSED");
					break;
				default:
					if(nestedException != null)
					{
						errMessage = "Nested Exception Is ["+ nestedException.getMessage() + "]" ;
					}
					else
					{
						errMessage = getErrorMessageFor("UNKNOWN_ERROR");
					}
					
			}
			return errMessage;
		
	}
	public Throwable getNestedException()
	{
		return nestedException;
	}
	/**
	 * The nested throwable is never passed to super as its cause, so its trace is printed here,
	 * after this exception's own trace.
	 */
	public void printStackTrace()
	{
		super.printStackTrace();
		if(nestedException != null)
		{
			System.err.println("Nested Exception is : ");
			nestedException.printStackTrace();
		}
	}
	private static String charSet = "ISO8859_1";
	public static void setCharSet(String newCharSet)
	{
		charSet = newCharSet;
	}
	private String getErrorMessageFor( String key )
	{
		String value = null;
		// A key missing from the bundle raises MissingResourceException, which propagates out of
		// getMessage. Only an unsupported encoding is caught.
		try
		{
			// bundle text is loaded as ISO8859_1; re-decode it with the configured charset
			value = new String( errBundle.getString(key).getBytes("ISO8859_1"), charSet );
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();		
		}
		// Null when charSet names an unsupported encoding, and getMessage then returns that null.
		return value;
	}
}
