/*
 * Exception that keeps its error code, message and cause in its own fields rather than in
 * Throwable's, with getMessage and getCause overridden to return those fields. When the
 * three-argument constructor gets a null message, the text comes from getMessageForErrorCode.
 */
package com.garlevel.omni.util.sapconnector;

public class WFSAPException extends Exception{
					
	private Throwable cause = null;
	
	private int errorCode = 0;
	
	private String message = null;	
	
	/**
	 * For example, code 4004 with a null message gives "Function doesn't exist", and an unlisted
	 * code gives "Unknown Error".
	 */
	public WFSAPException(int errorcode, String message,Throwable cause)
	{
		this.errorCode = errorcode;
		this.cause = cause;
		if(message == null){
			message = getMessageForErrorCode(errorcode);
		}
		this.message = message;
	}
		
	/**
	 * Leaves errorCode at 0, the same value as SAP_CONNECT_SUCCESS.
	 */
	public WFSAPException(String message,Throwable cause)
	{		
		this.cause = cause;
		this.message = message;
	}
	
	/**
	 * Message and cause stay null, so getMessage and getCause return null here.
	 */
	public WFSAPException()
	{
		super();
	}
	
	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode(){
		return this.errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	
	public String getMessageForErrorCode(int errorCode){
		String errorMessage = "" ;
		switch (errorCode) {
		case WFSAPErrorCodes.SAP_CONNECT_SUCCESS:
			errorMessage = "Successfully Connected";
			break;
		case WFSAPErrorCodes.SAP_CONNECT_FAILED:
			errorMessage = "Connection Failed";
			break;
		case WFSAPErrorCodes.SAPFUNCTION_NOT_FOUND:
			errorMessage = "Function doesn't exist";
			break;
		case WFSAPErrorCodes.SAPFIELD_NOT_FOUND:
			errorMessage = "Field doesn't exist";
			break;
		default:
			errorMessage = "Unknown Error";
			break;
		}
		return errorMessage;	
	}
}
