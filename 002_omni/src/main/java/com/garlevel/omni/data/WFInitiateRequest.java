package com.garlevel.omni.data;

/**
 * Carries processDefId with processName, and initiateFromActivityId with initiateFromActivityName.
 * Nothing here checks that either pair agrees.
 */
public class WFInitiateRequest {
	
	private String engineName;
	private int sessionId;
	/**
	 * When never set, the int fields default to 0 and the String fields to null.
	 */
	private int processDefId;
	private String processName;	
	private int initiateFromActivityId;
	private String initiateFromActivityName;
	
	/**
	 * documentList and attributes hold the caller's arrays, not copies, and are null until set.
	 * Null and an empty array stay distinct.
	 */
	private WFDocumentBDO[] documentList;
	private WFAttributeBDO[] attributes;
	
	/**
	 * @return the initiateFromActivityId
	 */
	public int getInitiateFromActivityId() {
		return initiateFromActivityId;
	}
	/**
	 * @param initiateFromActivityId the initiateFromActivityId to set
	 */
	public void setInitiateFromActivityId(int initiateFromActivityId) {
		this.initiateFromActivityId = initiateFromActivityId;
	}
	/**
	 * @return the initiateFromActivityName
	 */
	public String getInitiateFromActivityName() {
		return initiateFromActivityName;
	}
	/**
	 * @param initiateFromActivityName the initiateFromActivityName to set
	 */
	public void setInitiateFromActivityName(String initiateFromActivityName) {
		this.initiateFromActivityName = initiateFromActivityName;
	}
	/**
	 * @return the attributes
	 */
	public WFAttributeBDO[] getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(WFAttributeBDO[] attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return the documentList
	 */
	public WFDocumentBDO[] getDocumentList() {
		return documentList;
	}
	/**
	 * @param documentList the documentList to set
	 */
	public void setDocumentList(WFDocumentBDO[] documentList) {
		this.documentList = documentList;
	}
	/**
	 * @return the engineName
	 */
	public String getEngineName() {
		return engineName;
	}
	/**
	 * @param engineName the engineName to set
	 */
	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}
	/**
	 * @return the processDefId
	 */
	public int getProcessDefId() {
		return processDefId;
	}
	/**
	 * @param processDefId the processDefId to set
	 */
	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}
	/**
	 * @return the processName
	 */
	public String getProcessName() {
		return processName;
	}
	/**
	 * @param processName the processName to set
	 */
	public void setProcessName(String processName) {
		this.processName = processName; 
	}
	/**
	 * @return the sessionId
	 */
	public int getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
		
}
