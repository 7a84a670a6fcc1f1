/*
 * Gathers the inputs of one call that puts a mail on a mailing agent's queue: the session and
 * engine, the message and its recipients, its attachments, its priority and action type, and the
 * work item it comes from. Each accessor reads or writes one field with no validation, so an unset
 * string stays null and an unset number stays 0.
 */
package com.garlevel.omni.data;

/**
 * Request to queue a mail for the mailing agent.
 */
public class WFAddToMailQueueRequest {
	/**
	 * The session and engine name the connection the call is made on, in the same way as
	 * WFAdHocRouteRequest.
	 */
	private int sessionId;
	private String engineName;
	private String mailFrom;
	private String mailTo;
	/**
	 * Each recipient field is held as one string, and no addresses are parsed or split here.
	 */
	private String mailCC;
	private String mailSubject;
	private String mailMessage;
	/**
	 * Stored exactly as given for mailMessage; nothing here checks it against the body.
	 */
	private String contentType;
	/**
	 * The three attachment strings are separate fields, and nothing here keeps them aligned with
	 * one another.
	 */
	private String attachmentISIndex;
	private String attachmentNames;
	private String attachmentExts;
	/**
	 * A plain int, with no range enforced.
	 */
	private int priority;
	private String comments;
	private String mailActionType;
	private String agentName;
	/**
	 * The four ids from here on tie the mail to a process definition, an instance, a work item and
	 * an activity; none is checked against the others.
	 */
	private int processDefId;
	private String processInstanceId;
	/**
	 * Named workitemId, so its accessors are getWorkitemId and setWorkitemId, unlike getWorkItemId
	 * in WFAdHocRouteRequest.
	 */
	private int workitemId;
	private int activityId;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailCC() {
		return mailCC;
	}

	public void setMailCC(String mailCC) {
		this.mailCC = mailCC;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAttachmentISIndex() {
		return attachmentISIndex;
	}

	public void setAttachmentISIndex(String attachmentISIndex) {
		this.attachmentISIndex = attachmentISIndex;
	}

	public String getAttachmentNames() {
		return attachmentNames;
	}

	public void setAttachmentNames(String attachmentNames) {
		this.attachmentNames = attachmentNames;
	}

	public String getAttachmentExts() {
		return attachmentExts;
	}

	public void setAttachmentExts(String attachmentExts) {
		this.attachmentExts = attachmentExts;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getMailActionType() {
		return mailActionType;
	}

	public void setMailActionType(String mailActionType) {
		this.mailActionType = mailActionType;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public int getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public int getWorkitemId() {
		return workitemId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
