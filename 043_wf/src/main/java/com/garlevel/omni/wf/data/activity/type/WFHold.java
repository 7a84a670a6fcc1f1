/*
 * Represents a hold activity. Its set overloads rely fully on the base class to parse the XML.
 * isHold answers true, and the execute and enter/exit hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFHold extends WFActivity
{

	public WFHold(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	/**
	 * Parses the XML string by wrapping it in a parser and calling the overload below.
	 */
	public void set(String xml) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		super.set(parser);
	}

	public boolean isHold()
	{
		return true;
	}

	public void execute(WFWorkitem wfWorkitem)
	{
	}

	protected void executeOnEnter(WFWorkitem wfWorkitem)
	{
	}

	protected void executeOnExit(WFWorkitem wfWorkitem)
	{
	}
}
