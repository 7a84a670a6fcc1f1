package com.garlevel.omni.jts.excp;

/**
 * A workflow error: main and sub error codes, the type of error (TEMPORARY or FATAL), a subject
 * and a description, answered in the nested Error/Exception form.
 */
public class WFSException extends JTSException
{
	private int mainErrorCode;
	private int subErrorCode;
	private String typeOfError;
	private String errorMessage;
	private String errorDescription;

	public WFSException(int mainErrorCode, int subErrorCode, String typeOfError, String errorMessage, String errorDescription)
	{
		super(mainErrorCode, errorMessage);
		this.mainErrorCode = mainErrorCode;
		this.subErrorCode = subErrorCode;
		this.typeOfError = typeOfError;
		this.errorMessage = errorMessage;
		this.errorDescription = errorDescription;
	}

	public int getMainErrorCode() { return mainErrorCode; }
	public int getSubErrorCode() { return subErrorCode; }
	public String getTypeOfError() { return typeOfError; }
	public String getErrorMessage() { return errorMessage; }
	public String getErrorDescription() { return errorDescription; }
}
