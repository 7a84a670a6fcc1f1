/*
 * Represents an integration activity. Both set overloads hand the XML to the inherited parsing
 * unchanged. isIntegration answers true, and the three execution hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFIntegration extends WFActivity
{

	public WFIntegration(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	/**
	 * Converts the XML text into a parser and delegates, so both overloads behave the same.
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

	public boolean isIntegration()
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
