/*
 * Holds six public fields, set directly, with only the default constructor.
 */
package com.garlevel.omni.jts.txn.wapi;

class trigger {
	public int iTriggerId;

	public String strTriggerName;

	public String strTriggerType;

	public String strTriggerTypeName;

	public String strDescription;

	public String strAssociatedTAId;

}
