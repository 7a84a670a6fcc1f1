/*
 * A command type built with a PSRegInfo whose execute and both set methods have empty bodies, so
 * running it changes no workitem state.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdRelease extends WFCommand
{
	public WFCmdRelease(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem)
	{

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
