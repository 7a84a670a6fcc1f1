/*
 * Raises a workitem's PriorityLevel attribute by one, capped at 4, and logs the workitem id before
 * and the new level after.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdIncreasePriority extends WFCommand
{
	public WFCmdIncreasePriority(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem)
	{
		PSUtility.writeOut("WFCmdIncreasePriority.execute(): going to execute for wi " + workitem.getProcessInstanceId(), regInfo);
		
		// This default is used when PriorityLevel is missing or not an integer, because the parse
		// failure is swallowed; the stored result is then 3.
		int iPriority = 2;
		try 
		{
			iPriority = Integer.parseInt(workitem.getValueOf("PriorityLevel"));
		}
		catch(Exception ex1) 
		{
		}
		// Values of 4 or more are left as they are: "3" becomes 4, and "6" stays 6.
		if (iPriority < 4) 
			iPriority++;
		
		workitem.setValueOf("PriorityLevel", String.valueOf(iPriority));
		PSUtility.writeOut("WFCmdIncreasePriority.execute(): SUCCESS wi " + workitem.getProcessInstanceId() + " Priority SET=" + iPriority, regInfo);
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
