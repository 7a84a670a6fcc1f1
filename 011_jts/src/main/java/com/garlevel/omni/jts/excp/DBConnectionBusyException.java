package com.garlevel.omni.jts.excp;

/**
 * The no-argument form gives an empty message, not null.
 */
public class DBConnectionBusyException extends Exception
{	
	/**
	 * Constructor with no arguments. It initializes the message with an
	 * empty string.
	 */
	public DBConnectionBusyException()
	{
		super("");
	}

	/**
	 * Constructor with a custom message as argument.
	 * 
	 * @param desc
	 *            Error description. It is used as the exception message.
	 */
	public DBConnectionBusyException(String desc)
	{
		super(desc);
	}	

	/**
	 * Returns the error description.
	 */
	public String getMessage()
	{
		return super.getMessage();
	}	
}
