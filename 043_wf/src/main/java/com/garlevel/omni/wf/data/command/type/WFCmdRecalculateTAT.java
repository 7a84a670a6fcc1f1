/*
 * Stores the expected delay of a workitem's target activity in its TurnAroundDateTime attribute;
 * set reads no XML.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdRecalculateTAT extends WFCommand
{
	public WFCmdRecalculateTAT(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	/**
	 * Sets the TurnAroundDateTime field of the workitem to the expected delay time
	 * of its target activity.
	 */
    public void execute(WFWorkitem workitem)
	{
    	// The target activity is used, not the current one. To reflect a new destination, this
    	// command should run after any command that sets the target, such as route-to or
    	// re-initiate.
    	int activityId = workitem.getTargetActivityId();
    	WFActivity wfActivity = workitem.getActivity(activityId);
        workitem.setValueOf("TurnAroundDateTime", wfActivity.getStrExpectedWIDelay(workitem));
    }

    public void set(String xml) throws XMLParseException
	{
	}

	public void set(XMLParser parser) throws XMLParseException
	{
	}
}
