/*
 * Immutable holder pairing a target activity's id and name with the attribute name and value to
 * set when a work item is distributed there.
 */
package com.garlevel.omni.wf.data.workitem;

/** One target activity a work item is distributed to, with the attribute set for it. */
public class DistributeInfo {
	private final int distributeActivityId;
	private final String distributeActivityName;
	private final String attributeName;
	private final String attributeValue;

	/**
	 * Stores the four values exactly as given, without validation. Null names or values pass
	 * through unchanged.
	 */
	public DistributeInfo(int distributeActivityId, String distributeActivityName, String attributeName, String attributeValue) {
		this.distributeActivityId = distributeActivityId;
		this.distributeActivityName = distributeActivityName;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}

	public int getDistributeActivityId() {
		return distributeActivityId;
	}

	public String getDistributeActivityName() {
		return distributeActivityName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}
}
