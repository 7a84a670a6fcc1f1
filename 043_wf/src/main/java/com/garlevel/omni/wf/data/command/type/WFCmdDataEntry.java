/*
 * A command that does nothing: execute leaves the workitem unchanged and both set overloads ignore
 * their input, so it takes no parameters.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdDataEntry extends WFCommand {
	public WFCmdDataEntry(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}
	public void execute(WFWorkitem iWorkitem) {}
	public void set(String iXML) {}  
	public void set(XMLParser iXMLParser) {}

}
