/*
 * A command type whose set(String) parses XML and passes the parser to set(XMLParser); that method
 * and execute have empty bodies, so the workitem is left unchanged.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdRaise extends WFCommand
{
	private WFOperand exceptionName;

	public WFCmdRaise(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;

	}

	public void execute(WFWorkitem workitem)
	{

	}

	public void set(String xml) throws XMLParseException
	{
		// Malformed XML surfaces here as the declared XMLParseException.
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
	}
}
