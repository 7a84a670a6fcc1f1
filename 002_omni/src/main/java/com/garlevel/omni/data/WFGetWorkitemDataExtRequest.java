package com.garlevel.omni.data;

/**
 * Takes its common request fields from WFBaseRequest and adds only the work item identifiers.
 */
public class WFGetWorkitemDataExtRequest extends WFBaseRequest {

	/**
	 * processInstanceId is null until set, while workitemId starts at 0.
	 */
	private String processInstanceId;	
	private int workitemId=0;

	/**
	 * @return the processInstanceId
	 */
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	/**
	 * @param processInstanceId the processInstanceId to set
	 */
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/**
	 * @return the workitemId
	 */
	public int getWorkitemId() {
		return workitemId;
	}

	/**
	 * @param workitemId the workitemId to set
	 */
	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}
		
}
