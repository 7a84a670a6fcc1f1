/*
 * Stores calendars in a map whose key joins the process definition id and calendar id with "#",
 * e.g. 120#2. getCalById, isCalExists and removeCalendar all rebuild that key from the two ids.
 */
package com.garlevel.omni.util.cal;

import java.util.HashMap;

public class WFCalCollection
{
	private HashMap wfCalCollection = new HashMap();

	public WFCalCollection()
	{
	}

	public WFCalendar getCalById(int processDefId, int calId)
	{
		return (WFCalendar) wfCalCollection.get(String.valueOf(processDefId) + "#" + String.valueOf(calId));
	}
	
	public boolean isCalExists(int processDefId, int calId)
	{
		if(getCalById(processDefId, calId)==null)
			return false;
		else
			return true;
	}

	public void populateCalendar(String xmlString)
	{
	}

	public void addCalendar(String xmlString)
	{
	}

	public void addCalendar(WFCalendar wfCalendar)
	{
		// A calendar whose id pair is already stored replaces the earlier one.
		wfCalCollection.put(String.valueOf(wfCalendar.getProcessDefId()) + "#" + String.valueOf(wfCalendar.getCalId()), wfCalendar);
	}

	public void clear()
	{
		wfCalCollection.clear();
	}

	public synchronized void removeCalendar(int processDefId, int calId)
	{
		WFCalendar wfCalendar = getCalById(processDefId, calId);
		if (wfCalendar != null)
			wfCalCollection.remove(String.valueOf(processDefId) + "#" + String.valueOf(calId));
	}
}
