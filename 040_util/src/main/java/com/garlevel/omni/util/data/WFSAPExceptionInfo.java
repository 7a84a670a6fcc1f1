package com.garlevel.omni.util.data;

/**
 * One ABAP exception a function declares: its key and its message text.
 */
public class WFSAPExceptionInfo {

	private String exception = "";

	private String message = "";

	public WFSAPExceptionInfo(String exception, String message) {
		this.exception = exception;
		this.message = message;
	}

	public String getException() {
		return exception;
	}

	public String toString() {
		return exception + " : " + message;
	}
}
