package com.garlevel.omni.excp;

/**
 * Failure of a workflow web-service call: an error code and its message.
 */
public class WFException extends Exception
{
	private final int errorCode;

	public WFException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
