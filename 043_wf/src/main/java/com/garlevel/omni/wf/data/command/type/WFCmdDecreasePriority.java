/*
 * A command with no parameters that lowers a workitem's PriorityLevel attribute and stores the
 * result back as text; both set overloads ignore their input.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdDecreasePriority extends WFCommand {
	public WFCmdDecreasePriority(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}

	// Lowers the PriorityLevel value by one, not below 1 (defaults to 2 if unreadable)
	public void execute(WFWorkitem iWorkitem) {
		PSUtility.writeOut("WFCmdDecreasePriority.execute(): going to execute for wi " + iWorkitem.getProcessInstanceId(), regInfo);
		// An unreadable value keeps this 2, which the step below turns into 1, so "1" is then
		// stored.
		int iPriority = 2;
		try {

			iPriority = Integer.parseInt(iWorkitem.getValueOf("PriorityLevel"));
		} catch (Exception e) {
		}

		// Example: "4" becomes 3, while "1", "0" or "-3" are written back unchanged.
		if (iPriority > 1) {
			iPriority --;

		}
		iWorkitem.setValueOf("PriorityLevel", String.valueOf(iPriority));

		PSUtility.writeOut("WFCmdDecreasePriority.execute(): SUCCESS for wi " + iWorkitem.getProcessInstanceId() +  " Priority SET=" + iPriority, regInfo);
	} 
	public void set(String iXML) {} 
	public void set(XMLParser iXMLParser) {}

}
