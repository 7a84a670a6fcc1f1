/*
 * Holds one work queue: its numeric id, its name and its type as a string. The accessors only
 * store and return these values.
 */
package com.garlevel.omni.data;

/**
 * A work queue.
 */
public class WFQueueBDO {
	/**
	 * Named queueID, so its accessors are getQueueID and setQueueID.
	 */
	private int queueID;
	private String queueName;
	private String queueType;

	public int getQueueID() {
		return queueID;
	}

	public void setQueueID(int queueID) {
		this.queueID = queueID;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueType() {
		return queueType;
	}

	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}
}
