/*
 * Checked exception that keeps the error code as the Throwable message and the human-readable text
 * in its own field. It also carries optional category, generator and recovery details, which
 * default to empty.
 */
package com.garlevel.omni.jts.excp;

public class JTSException extends Exception
{

	private String errorMsg;
	private String category = "";
	private String generator = "";
	private String recoveryInfo = "";

	public JTSException()
	{
		// The code is stored as text, here "0", and getErrorCode parses it back.
		super(String.valueOf(0));
		this.errorMsg= new String("default");
	}
	public JTSException(int errorCode)
	{
		super(String.valueOf(errorCode));
		this.errorMsg= new String("default");
	}

	public JTSException(int errorCode,String errorMsg)
	{
		super(String.valueOf(errorCode));
		this.errorMsg= errorMsg;
	}

	/**
	 * The EJB clients' form: category ("1" to "4"), message, error code, the component that raised
	 * it and recovery information.
	 */
	public JTSException(String category, String errorMsg, String exceptionCode, String generator, String recoveryInfo)
	{
		super(exceptionCode);
		this.category = category;
		this.errorMsg = errorMsg;
		this.generator = generator;
		this.recoveryInfo = recoveryInfo;
	}

	public String getCategory() { return category; }
	public String getExceptionCode() { return super.getMessage(); }
	public String getGenerator() { return generator; }
	public String getRecoveryinfo() { return recoveryInfo; }

	// The error code is carried as the superclass message
	public int getErrorCode()
	{
		int errcode=0;
		
		try
		{
			// A non-numeric code, such as one built from "ABC", yields 0.
			errcode = Integer.parseInt(super.getMessage().trim());
		}
		catch(NumberFormatException e)	{ }
		return errcode;
	}

	/**
	 * Returns the text, not the code; getExceptionCode gives the code string.
	 */
	public String getMessage()
	{
		return errorMsg;
	}
	
	

}
