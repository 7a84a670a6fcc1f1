/*
 * Sends a workitem back to the activity it was initiated at: it sets that activity as the
 * workitem's target, marks the workitem completed, and writes log lines before and after.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdReInitiate extends WFCommand
{
	public WFCmdReInitiate(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem)
	{
		PSUtility.writeOut("WFCmdReinitiate.execute(): going to execute for wi " + workitem.getProcessInstanceId(), regInfo);

		int targetActivityId = workitem.getInitiatedAt();

		workitem.setTargetActivityId(targetActivityId);
		PSUtility.writeOut("WFCmdReinitiate.execute(): SUCCESS for wi " + workitem.getProcessInstanceId(), regInfo);
		// The completed flag is set after the target, so both are recorded on the workitem when
		// execute returns.
		workitem.setMarkCompleted(true);
	}

	public void set(String xml)
	{
		// no attributes to set.
	}

	public void set(XMLParser parser)
	{
		// no attributes to set.
	}
}
