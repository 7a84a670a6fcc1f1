/*
 * Plain mutable record of one activity's settings: public fields only, with no constructor beyond
 * the default, no methods and no validation. Every int starts at 0 and every reference at null
 * until a caller assigns it.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.dataObject.WFDuration;

/**
 * Package-private, so only code in this package can create or read it. Callers set and read the
 * fields directly rather than through accessors.
 */
class Activity {
	public int iActivityId;
	public int iBlockId;
	public int iActivityType;
	public String strActivityName;
	public String strDescription;
	public String strNeverExpireFlag;
	public WFDuration expiryDuration;
	public String strExpiryActivity;
	public int iTargetActivity;
	public String strAllowReassignment;
	public int iCollectNoOfInstances;
	public String strPrimaryActivity;
	public String strExpireOnPrimaryFlag;
	public int iTriggerId;
	public String strHoldExecutable;
	public String strHoldTillVariable;
	public int iExtObjId;
	public String strMainClientInterface;
	public String strServerInterface;
	public String strWebclientInterface;
	public int iActivityTurnAroundTime;
	public WFDuration actTATDuration;
	public String strAppExecutionFlag;
	public String strAppExecutionValue;
	public int iExpiryOperator;
	public String  tatCalFlag;
	public String  expCalFlag;
	public String  deleteOnCollectFlag;
	public int associatedActivityId;
	
	
}
