/*
 * Holds the outcome of one call as five strings: a main code, a sub code, an error type, a subject
 * and a description. The codes stay text, so a caller compares or parses them itself; the
 * accessors do no checks.
 */
package com.garlevel.omni.data;

/**
 * Outcome of one workflow call, as the server's reply states it.
 */
public class WFStatus {
	private String mainCode;
	private String subCode;
	private String errorType;
	private String subject;
	private String description;

	public String getMainCode() {
		return mainCode;
	}

	public void setMainCode(String mainCode) {
		this.mainCode = mainCode;
	}

	public String getSubCode() {
		return subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
