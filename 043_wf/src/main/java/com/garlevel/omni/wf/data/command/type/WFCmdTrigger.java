/*
 * Runs a named trigger from the workitem's process against that workitem. set reads the name from
 * the Param1 tag. execute looks the name up in the process's trigger map and delegates to that
 * trigger's execute method.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.trigger.WFTrigger;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdTrigger extends WFCommand {

	private String triggerName;

	public WFCmdTrigger(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem) {
		PSUtility
				.writeOut("WFCmdTrigger.execute(): going to execute for wi "
						+ workitem.getProcessInstanceId(),regInfo);
		// A null or blank name skips the lookup entirely. A name with no matching trigger is only
		// logged. In both cases execute still logs SUCCESS.
		if (triggerName != null && !triggerName.trim().equals("")) {
			WFTrigger trig = workitem.getProcess().getTriggers().get(
					triggerName);
			if (trig != null)
				trig.execute(workitem);
			else
				PSUtility
						.writeOut("WFCmdTrigger.execute(): NULL TRigger entry for triggerName "
								+ triggerName
								+ " for wi "
								+ workitem.getProcessInstanceId(),regInfo);

		}
		PSUtility.writeOut("WFCmdTrigger.execute(): SUCCESS for wi "
				+ workitem.getProcessInstanceId(),regInfo);
		return;

	}

	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException {

		triggerName = parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null);
		return;
	}
}
