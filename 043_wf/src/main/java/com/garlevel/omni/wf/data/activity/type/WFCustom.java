/*
 * Represents a custom activity. Both set overloads end in the base class's parsing and add nothing
 * of their own. isCustom answers true, and the execution hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCustom extends WFActivity
{
	public WFCustom(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	/**
	 * Builds a parser over the XML text and passes it to the parser overload.
	 */
	public void set(String xmlActivity) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xmlActivity);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		super.set(parser);
	}

	public boolean isCustom()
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
