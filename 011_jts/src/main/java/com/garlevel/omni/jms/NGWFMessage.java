/*
 * Carries one report message as public fields, filled once by the constructor, which copies each
 * of its twenty arguments into the field of the same name. The class is Serializable so it can
 * travel in a JMS object message, and every field is an int, a char or a String.
 */
package com.garlevel.omni.jms;

import java.io.Serializable;

/**
 * One workflow report message (a <Message> of the JMS message files), as JmsStarter sends it to
 * the report queue.
 */
public class NGWFMessage implements Serializable
{
	/**
	 * These fields are public and mutable, so readers access them directly and may change them
	 * after construction.
	 */
	public int actionId, userId, processDefId, activityId, queueId, totalWiCount, totalDuration, fieldId,
			workitemId, totalPrTime, delayTime, wkInDelay, flag;
	public String userName, activityName, actionDateTime, engineName, processInstance, fieldName;
	public char reportType;

	/**
	 * The argument order differs from the field declarations: userName and activityName come right
	 * after queueId. Callers must follow this parameter order, not the field list.
	 */
	public NGWFMessage(int actionId, int userId, int processDefId, int activityId, int queueId, String userName,
			String activityName, int totalWiCount, int totalDuration, String actionDateTime, String engineName,
			String processInstance, int fieldId, String fieldName, int workitemId, int totalPrTime, int delayTime,
			int wkInDelay, char reportType, int flag)
	{
		this.actionId = actionId;
		this.userId = userId;
		this.processDefId = processDefId;
		this.activityId = activityId;
		this.queueId = queueId;
		this.userName = userName;
		this.activityName = activityName;
		this.totalWiCount = totalWiCount;
		this.totalDuration = totalDuration;
		this.actionDateTime = actionDateTime;
		this.engineName = engineName;
		this.processInstance = processInstance;
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.workitemId = workitemId;
		this.totalPrTime = totalPrTime;
		this.delayTime = delayTime;
		this.wkInDelay = wkInDelay;
		this.reportType = reportType;
		this.flag = flag;
	}
}
