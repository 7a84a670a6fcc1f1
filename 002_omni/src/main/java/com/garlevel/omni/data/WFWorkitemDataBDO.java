/*
 * Carries a workitem's business data for the workitem bean: save stage, hold status, status text,
 * child workitem and process-instance ids, checklist and instrument flags, and arrays of
 * attributes, documents, to-do, exception and comment entries. Each accessor only reads or
 * replaces one field, with no checks or copying, and the empty constructor leaves arrays and
 * objects null and ints 0.
 */
package com.garlevel.omni.data;

///This bean holds the workitem related data extracted from the original bean
public class WFWorkitemDataBDO extends WFBusinessDataObject
{
	private WFActivityBDO saveStage;
	private int holdStatus;
	private String status;
	/**
	 * childWorkitemId is an int while childProcessInstanceId is a String; they read 0 and null
	 * until assigned, and neither setter checks the other.
	 */
	private int childWorkitemId;
	private String childProcessInstanceId;
	private WFAttributeBDO[] attributes;
	private String checkListCompleteFlag;
	private String instrumentStatus;
	private WFDocumentBDO[] documents;
	/**
	 * The capitalised array fields are assigned in their setters without this, which works because
	 * the parameter names differ in case.
	 */
	private WFToDoBDO[] ToDoListStats;
	private WFExceptionBDO[] ExceptionStats;
	private WFCommentBDO[] CommentData;

	public WFWorkitemDataBDO()
	{
	}
	
	public String getInstrumentStatus()
	{
		return instrumentStatus;
	}

	public void setInstrumentStatus(String iStatus)
	{
		this.instrumentStatus = iStatus;
	}

	public String getCheckListCompleteFlag()
	{
		return checkListCompleteFlag;
	}
	
	public void setCheckListCompleteFlag(String chkFlag)
	{
		this.checkListCompleteFlag = chkFlag;
	}
	
	public WFActivityBDO getSaveStage()
	{
		return saveStage;
	}

	public void setSaveStage(WFActivityBDO saveStage)
	{
		this.saveStage = saveStage;
	}

	public int getHoldStatus()
	{
		return holdStatus;
	}

	public void setHoldStatus(int holdStatus)
	{
		this.holdStatus = holdStatus;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public int getChildWorkitemId()
	{
		return childWorkitemId;
	}

	public void setChildWorkitemId(int childWorkitemId)
	{
		this.childWorkitemId = childWorkitemId;
	}

	public String getChildProcessInstanceId()
	{
		return childProcessInstanceId;
	}

	public void setChildProcessInstanceId(String childProcessInstanceId)
	{
		this.childProcessInstanceId = childProcessInstanceId;
	}

	public WFAttributeBDO[] getAttributes()
	{
		return attributes;
	}

	public void setAttributes(WFAttributeBDO[] attributes)
	{
		// Stores the caller's array as given; both an empty array and null are kept, so readers
		// must handle either.
		this.attributes = attributes;
	}

	public WFToDoBDO[] getToDoListStats()
	{
		return ToDoListStats;
	}

	public void setToDoListStats(WFToDoBDO[] toDoListStats)
	{
		ToDoListStats = toDoListStats;
	}

	public WFExceptionBDO[] getExceptionStats()
	{
		return ExceptionStats;
	}

	public void setExceptionStats(WFExceptionBDO[] exceptionStats)
	{
		ExceptionStats = exceptionStats;
	}

	public WFDocumentBDO[] getDocuments()
	{
		return documents;
	}

	public void setDocuments(WFDocumentBDO[] documents)
	{
		this.documents = documents;
	}

	public WFCommentBDO[] getCommentData()
	{
		return CommentData;
	}

	public void setCommentData(WFCommentBDO[] commentData)
	{
		CommentData = commentData;
	}
}
