package com.garlevel.omni.data;

/**
 * No field has an explicit initializer.
 */
public class WFFetchActivityListRequest {
	
	/**
	 * engineName, activityType, filter and batchInfo are null until set, and the int fields are 0.
	 */
	private String engineName;
	private int sessionId;
	private int processDefId;
	private int processName;
	private String activityType;
	/**
	 * filter and batchInfo are stored by reference, so later changes to those objects show in this
	 * request.
	 */
	private WFFilter filter;
	private WFBatchInfo batchInfo;
	
	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}
	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	/**
	 * @return the batchInfo
	 */
	public WFBatchInfo getBatchInfo() {
		return batchInfo;
	}
	/**
	 * @param batchInfo the batchInfo to set
	 */
	public void setBatchInfo(WFBatchInfo batchInfo) {
		this.batchInfo = batchInfo;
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
	 * @return the filter
	 */
	public WFFilter getFilter() {
		return filter;
	}
	/**
	 * @param filter the filter to set
	 */
	public void setFilter(WFFilter filter) {
		this.filter = filter;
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
	public int getProcessName() {
		return processName;
	}
	/**
	 * @param processName the processName to set
	 */
	public void setProcessName(int processName) {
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
