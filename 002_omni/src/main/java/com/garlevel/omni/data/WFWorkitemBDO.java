/*
 * Holds one workitem's details as a plain mutable bean layered on the process-instance bean it
 * extends. It covers routing (queue, stream, activity, previous stage), people (assigned, locked
 * by, referred to and by, last processed by), timing, lock and flag values, user preferences and a
 * nested business-data object. Every getter returns the field as stored and every setter
 * overwrites it, with no validation, copying or cross-field checks, so no call order is required.
 * The constructor sets nothing, so reference fields read null and int fields read 0 until
 * assigned.
 */
package com.garlevel.omni.data;

import java.util.Date;

///This is the data bean for sending Workitem details to/from the server
public class WFWorkitemBDO extends WFProcessInstanceBDO
{
	private Date currentDateTime;	///< Current Date and Time of the processing server
	private WFUserBDO lastProcessedBy;
	private WFActivityBDO activity;
	private Date entryDateTime;
	/**
	 * Reads 0 until assigned, so a workitem whose parent id was never set looks the same as one
	 * whose parent id is 0.
	 */
	private int parentWorkitemId;
	private int priorityLevel;
	private Date validTill;
	private WFQueueBDO wfQueue;
	private WFStreamBDO wfStream;
	private WFUserBDO wfAssignedToUser;
	/**
	 * The numeric state and stateName are independent fields; setting one leaves the other
	 * unchanged, so callers must keep them in step.
	 */
	private int workitemState;
	private String stateName;
	/**
	 * Kept as a Date rather than a count, so it carries a point in time, not a length of time.
	 */
	private Date expectedWorkitemDelay;
	private WFActivityBDO previousStage;
	/**
	 * lockedBy, lockedTime and lockStatus are set separately and nothing here keeps them
	 * consistent; for example, clearing lockedBy leaves lockedTime as it was.
	 */
	private WFUserBDO lockedBy;
	private Date lockedTime;
	/**
	 * A plain int with no unit fixed by this class; it reads 0 until set.
	 */
	private int turnAroundTime;
	private int folderId;
	private String assignmentType;
	private String collectFlag;
	private String lockStatus;
	private String notifyStatus;
	/**
	 * These two flags are separate from the same-named fields on WFWorkitemDataBDO, so setting one
	 * here does not update the nested workitemData.
	 */
	private String CheckListCompleteFlag;
	private String InstrumentStatus;
	private WFUserBDO referTo;
	private WFUserBDO referBy;
	private WFPreferenceBDO preferences[];	///< Preferences of the users
	private WFWorkitemDataBDO workitemData;	///< Business data of the workitem

	public WFWorkitemBDO()
	{
	}

	public WFUserBDO getLastProcessedBy()
	{
		return lastProcessedBy;
	}

	public void setLastProcessedBy(WFUserBDO lastProcessedBy)
	{
		this.lastProcessedBy = lastProcessedBy;
	}

	public WFActivityBDO getActivity()
	{
		return activity;
	}

	public void setActivity(WFActivityBDO activity)
	{
		this.activity = activity;
	}

	public Date getEntryDateTime()
	{
		return entryDateTime;
	}

	public void setEntryDateTime(Date entryDateTime)
	{
		this.entryDateTime = entryDateTime;
	}

	public int getParentWorkitemId()
	{
		return parentWorkitemId;
	}

	public void setParentWorkitemId(int parentWorkitemId)
	{
		this.parentWorkitemId = parentWorkitemId;
	}

	public String getAssignmentType()
	{
		return assignmentType;
	}

	public void setAssignmentType(String assignmentType)
	{
		this.assignmentType = assignmentType;
	}

	public String getCollectFlag()
	{
		return collectFlag;
	}

	public void setCollectFlag(String collectFlag)
	{
		this.collectFlag = collectFlag;
	}

	public int getPriorityLevel()
	{
		return priorityLevel;
	}

	public void setPriorityLevel(int priorityLevel)
	{
		this.priorityLevel = priorityLevel;
	}

	public Date getValidTill()
	{
		return validTill;
	}

	public void setValidTill(Date validTill)
	{
		this.validTill = validTill;
	}

	public WFStreamBDO getWfStream()
	{
		return wfStream;
	}

	public void setWfStream(WFStreamBDO wfStream)
	{
		this.wfStream = wfStream;
	}

	public WFQueueBDO getWfQueue()
	{
		return wfQueue;
	}

	public void setWfQueue(WFQueueBDO wfQueue)
	{
		this.wfQueue = wfQueue;
	}

	public WFUserBDO getWfAssignedToUser()
	{
		return wfAssignedToUser;
	}

	public void setWfAssignedToUser(WFUserBDO assignedToUser)
	{
		this.wfAssignedToUser = assignedToUser;
	}

	public int getWorkitemState()
	{
		return workitemState;
	}

	public void setWorkitemState(int workitemState)
	{
		this.workitemState = workitemState;
	}

	public String getStateName()
	{
		return stateName;
	}

	public void setStateName(String stateName)
	{
		this.stateName = stateName;
	}

	public Date getExpectedWorkitemDelay()
	{
		return expectedWorkitemDelay;
	}

	public void setExpectedWorkitemDelay(Date expectedWorkitemDelay)
	{
		this.expectedWorkitemDelay = expectedWorkitemDelay;
	}

	public WFActivityBDO getPreviousStage()
	{
		return previousStage;
	}

	public void setPreviousStage(WFActivityBDO previousStage)
	{
		this.previousStage = previousStage;
	}

	public String getLockStatus()
	{
		return lockStatus;
	}

	public void setLockStatus(String lockStatus)
	{
		this.lockStatus = lockStatus;
	}

	public WFUserBDO getLockedBy()
	{
		return lockedBy;
	}

	public void setLockedBy(WFUserBDO lockedBy)
	{
		this.lockedBy = lockedBy;
	}

	public Date getLockedTime()
	{
		return lockedTime;
	}

	/**
	 * The Date is stored by reference, so later changes made through the caller's handle also
	 * change this bean's lock time.
	 */
	public void setLockedTime(Date lockedTime)
	{
		this.lockedTime = lockedTime;
	}

	public String getNotifyStatus()
	{
		return notifyStatus;
	}

	public void setNotifyStatus(String notifyStatus)
	{
		this.notifyStatus = notifyStatus;
	}

	public WFWorkitemDataBDO getWorkitemData()
	{
		return workitemData;
	}

	/**
	 * Replaces the whole nested data object; null is accepted, and getWorkitemData then returns
	 * null.
	 */
	public void setWorkitemData(WFWorkitemDataBDO workitemData)
	{
		this.workitemData = workitemData;
	}

	public int getTurnAroundTime()
	{
		return turnAroundTime;
	}
	
	public void setTurnAroundTime(int iTurnAroundTime)
	{
		this.turnAroundTime = iTurnAroundTime;
	}

	public int getFolderId()
	{
		return folderId;
	}
	
	public void setFolderId(int iFolderId)
	{
		this.folderId = iFolderId;
	}
	
	public String getCheckListCompleteFlag()
	{
		return CheckListCompleteFlag;
	}
	
	public void setCheckListCompleteFlag(String flag)
	{
		this.CheckListCompleteFlag = flag;
	}
	
	public String getInstrumentStatus()
	{
		return InstrumentStatus;
	}

	public void setInstrumentStatus(String status)
	{
		this.InstrumentStatus = status;
	}

	public WFUserBDO getReferTo()
	{
		return referTo;
	}
	
	public void setReferTo(WFUserBDO referTo)
	{
		this.referTo = referTo;
	}

	public WFUserBDO getReferBy()
	{
		return referBy;
	}
	
	public void setReferBy(WFUserBDO referBy)
	{
		this.referBy = referBy;
	}

	public Date getCurrentDateTime()
	{
		return currentDateTime;
	}

	public void setCurrentDateTime(Date currentDateTime)
	{
		this.currentDateTime = currentDateTime;
	}

	/**
	 * Returns the stored array itself, so writes into its elements alter this bean; a null array
	 * stays null.
	 */
	public WFPreferenceBDO[] getPreferences()
	{
		return preferences;
	}

	public void setPreferences(WFPreferenceBDO[] preferences)
	{
		this.preferences = preferences;
	}
}
