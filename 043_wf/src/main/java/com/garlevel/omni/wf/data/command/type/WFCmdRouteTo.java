/*
 * Routes a workitem to an activity named by the command's Param1. set stores Param1 and Type1 in
 * an operand. execute looks the name up among the process activities and, if that fails, treats it
 * as a workitem variable whose value is an activity name. set must run before execute, which reads
 * that operand.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdRouteTo extends WFCommand
{
	/**
	 * Stays null until set runs.
	 */
	private WFOperand activityName = null;

	public WFCmdRouteTo(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem)
	{
		PSUtility.writeOut("WFCmdRouteTo.execute(): going to execute for wi " + workitem.getProcessInstanceId() + " Activityname=" + activityName.getName(), regInfo);

		int targetActivityId = workitem.getProcess().getActivities().getActivityId(activityName.getName());

		// An id of zero or less means the name is not an activity. For example, a Param1 of
		// "NextStep" with the variable NextStep holding "Review" routes to Review's id.
		if(targetActivityId<=0)
		{
			String actName=workitem.getValueOf(activityName.getName());
			if(actName!=null)
				targetActivityId = workitem.getProcess().getActivities().getActivityId(actName);
		}

		// If neither lookup finds an activity, the target is left as it was, and the log line
		// below prints the unresolved id.
		if (targetActivityId > 0)
			workitem.setTargetActivityId(targetActivityId);

		PSUtility.writeOut("WFCmdRouteTo.execute(): SUCCESS for wi " + workitem.getProcessInstanceId() + " SET activityId= " + targetActivityId, regInfo);
	}

	public void set(String xml) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		activityName = new WFOperand();
		activityName.setName(parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		activityName.setType(parser.getStringValueOf("Type1",  0, Integer.MAX_VALUE, true, null));
	}
}
