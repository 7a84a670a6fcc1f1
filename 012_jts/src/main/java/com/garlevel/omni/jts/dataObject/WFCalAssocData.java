package com.garlevel.omni.jts.dataObject;

/** The calendar a process (or activity) is associated with. */
public class WFCalAssocData
{
	private final int processDefId, calId;
	public WFCalAssocData(int processDefId, int calId) { this.processDefId = processDefId; this.calId = calId; }
	public int getProcessDefId() { return processDefId; }
	public int getCalId() { return calId; }
}
