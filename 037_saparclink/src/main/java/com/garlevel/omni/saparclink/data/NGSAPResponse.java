/*
 * Holds the outcome of a SAP call: a success flag defaulting to false, an error string, an array
 * of transport request strings and a list of messages, each null until set. getTransportRequests
 * returns the stored array itself, not a copy.
 */
package com.garlevel.omni.saparclink.data;

import java.util.ArrayList;

/**
 * Information of SAP response
 */
public class NGSAPResponse {

	private boolean successFlag = false;
	private String errorString = null;
	private String []transportRequest = null;
	private ArrayList messages = null;
	
	public boolean isSuccessFlag() {
		return successFlag;
	}
	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}
	public String getErrorString() {
		return errorString;
	}
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	public String[] getTransportRequests() {
		return transportRequest;
	}
	public void setTransportRequest(String[] transportRequest) {
		this.transportRequest = transportRequest;
	}
	public ArrayList getMessages() {
		return messages;
	}
	public void setMessages(ArrayList messages) {
		this.messages = messages;
	}
	
	
}
