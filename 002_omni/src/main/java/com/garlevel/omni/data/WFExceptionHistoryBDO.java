package com.garlevel.omni.data;

/**
 * All fields start non-null, with ints at 0 and Strings empty, so unset entries read as 0 or ""
 * rather than null.
 */
public class WFExceptionHistoryBDO {
	
	private int actionIndex=0;
	private int excpSeqId=0;
	private String activityName="";
	private String userName="";
	/**
	 * actionDateTime is a plain String, and no date format is enforced.
	 */
	private String actionDateTime="";
	/**
	 * These two field names start with a capital letter, yet the accessors are still
	 * getExceptionName and getExceptionComments.
	 */
	private String ExceptionName="";
	private String ExceptionComments="";
	
	/**
	 * @return the actionIndex
	 */
	public int getActionIndex() {
		return actionIndex;
	}
	/**
	 * @param actionIndex the actionIndex to set
	 */
	public void setActionIndex(int actionIndex) {
		this.actionIndex = actionIndex;
	}
	/**
	 * @return the excpSeqId
	 */
	public int getExcpSeqId() {
		return excpSeqId;
	}
	/**
	 * @param excpSeqId the excpSeqId to set
	 */
	public void setExcpSeqId(int excpSeqId) {
		this.excpSeqId = excpSeqId;
	}
	/**
	 * @return the activityName
	 */
	public String getActivityName() {
		return activityName;
	}
	/**
	 * @param activityName the activityName to set
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the actionDateTime
	 */
	public String getActionDateTime() {
		return actionDateTime;
	}
	/**
	 * @param actionDateTime the actionDateTime to set
	 */
	public void setActionDateTime(String actionDateTime) {
		this.actionDateTime = actionDateTime;
	}
	/**
	 * @return the ExceptionName
	 */
	public String getExceptionName() {
		return ExceptionName;
	}
	/**
	 * @param ExceptionName the ExceptionName to set
	 */
	public void setExceptionName(String ExceptionName) {
		this.ExceptionName = ExceptionName;
	}
	/**
	 * @return the ExceptionComments
	 */
	public String getExceptionComments() {
		return ExceptionComments;
	}
	/**
	 * @param ExceptionComments the ExceptionComments to set
	 */
	public void setExceptionComments(String ExceptionComments) {
		this.ExceptionComments = ExceptionComments;
	}

}
