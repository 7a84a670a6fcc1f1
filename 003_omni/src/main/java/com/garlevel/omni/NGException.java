package com.garlevel.omni;

/**
 * The numeric code is stored as the superclass message, while getMessage is overridden to return
 * errorMsg.
 */
public class NGException extends Exception {
	private String errorMsg;
	
	//Constructor with no parameters, constructs an empty Exception object.
	public NGException() {
	  super(String.valueOf(0));
	  errorMsg = new String("default");
	}
	
	//Constructor with int, constructs an Exception object with NGError info.
	public NGException(int errorCode) {
		super(String.valueOf(errorCode));
		errorMsg = NGError.getMessage(errorCode);
	}
	
	//Constructor with int and String, constructs an Exception object with the error code and the given message.
	public NGException(int errorCode, String errMsg) {
		super(String.valueOf(errorCode));
		errorMsg = errMsg;
	}
	
	//Constructor with only String, constructs an Exception object with only simple additional message.
	public NGException(String errMsg) {
	  super(String.valueOf(0));
	  errorMsg = errMsg;
	}
	
	//returns error code.
	public int getErrorCode() {
	  int ecode = 0;
		try{
			// Reads the superclass message because getMessage returns the text instead of the
			// code. Text that does not parse yields 0.
			ecode = Integer.parseInt(super.getMessage().trim());
		}catch(NumberFormatException e) {}
	  return ecode;
	}

	//returns error message.
	@Override
	public String getMessage() {
	  return errorMsg;
	}

}
