package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdRollback extends WFCommand
{
	public WFCmdRollback(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem)
	{
		PSUtility.writeOut("WFCmdRollback.execute(): going to execute for wi " + workitem.getProcessInstanceId(), regInfo);

		// 0 means unresolved, so both a missing SaveStage and a name resolving to 0 fall back to
		// the initiating activity.
		int targetActivityId = 0;

		// rollback to the last save activity done by this instance.
		String activityName = workitem.getValueOf("SaveStage");
		if (activityName != null)
		{
			targetActivityId = workitem.getProcess().getActivities().getActivityId(activityName);
		}

		// if not a save activity is done by the instance, rollback to the first activity.
		if (targetActivityId == 0)
		{
			targetActivityId = workitem.getInitiatedAt();
		}

		// Only the target changes; unlike reinitiate, the workitem is not marked completed.
		workitem.setTargetActivityId(targetActivityId);
		PSUtility.writeOut("WFCmdRollback.execute(): SUCCESS for wi " + workitem.getProcessInstanceId(), regInfo);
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
