package com.garlevel.omni.jts.excp;

public class JTSException extends Exception
{

	private String errorMsg;

	public JTSException()
	{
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
	

	// The error code is carried as the superclass message
	public int getErrorCode()
	{
		int errcode=0;
		
		try
		{
			// super is required, because this class's getMessage returns errorMsg instead. Text
			// that does not parse yields 0.
			errcode = Integer.parseInt(super.getMessage().trim());
		}
		catch(NumberFormatException e)	{ }
		return errcode;
	}

	public String getMessage()
	{
		return errorMsg;
	}
	
	

}
