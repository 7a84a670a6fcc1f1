package com.garlevel.omni.data;

/**
 * Does not extend WFBusinessDataObject, and exceptionDefId starts at 0.
 */
public class WFExceptionBDO {
	
	private int exceptionDefId=0;
	/**
	 * Null until set. The setter stores the caller's array itself, so later changes to that array
	 * show through.
	 */
	private WFExceptionHistoryBDO[] exceptionHistories;
	
	/**
	 * @return the exceptionDefId
	 */
	public int getExceptionDefId() {
		return exceptionDefId;
	}
	/**
	 * @param exceptionDefId the exceptionDefId to set
	 */
	public void setExceptionDefId(int exceptionDefId) {
		this.exceptionDefId = exceptionDefId;
	}
	/**
	 * @return the exceptionHistories
	 */
	public WFExceptionHistoryBDO[] getExceptionHistories() {
		return exceptionHistories;
	}
	/**
	 * @param exceptionHistories the exceptionHistories to set
	 */
	public void setExceptionHistories(WFExceptionHistoryBDO[] exceptionHistories) {
		this.exceptionHistories = exceptionHistories;
	}
}
