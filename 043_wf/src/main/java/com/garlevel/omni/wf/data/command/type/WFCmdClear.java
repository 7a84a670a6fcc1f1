/*
 * A command that does nothing: execute leaves the workitem untouched, and set(String) only builds
 * an XMLParser and passes it to a set(XMLParser) that reads nothing, so excepName stays null.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdClear extends WFCommand {
	private WFOperand excepName = null;

	public WFCmdClear(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}

	public void execute(WFWorkitem iWorkitem) {}

	public void set(String iXML) throws XMLParseException {
		XMLParser xmlParser = new XMLParser(iXML);
		set(xmlParser);
	}

	public void set(XMLParser iXMLParser) throws XMLParseException {}
}
