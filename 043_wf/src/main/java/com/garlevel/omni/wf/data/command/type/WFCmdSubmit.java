/*
 * A command whose execute and both set overloads have empty bodies, so configuring or running it
 * leaves the workitem unchanged.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdSubmit extends WFCommand {
	
	public WFCmdSubmit(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem) {
		
		
		
	}
	
	public void set(String xml) {
		
		
		
	}
	
	public void set(XMLParser parser) {
	
	
	}
	
	
}
