package com.garlevel.omni.saparclink.data;

/**
 * Outcome of a wizard page's check: whether its data passed, and the message shown when not.
 */
public class NGValidationResponse {
	private boolean validated;
	private String message;

	public NGValidationResponse(boolean validated, String message) {
		this.validated = validated;
		this.message = message;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
