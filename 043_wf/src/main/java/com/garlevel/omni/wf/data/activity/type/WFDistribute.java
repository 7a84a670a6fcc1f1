/*
 * Represents a distribute activity. Parsing of its XML is left entirely to the base class through
 * either set overload. isDistribute returns true, and the execution hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFDistribute extends WFActivity
{
	private int targetActivities[];

	public WFDistribute(PSRegInfo regInfo)
	{
		targetActivities = null;
		this.regInfo = regInfo;
	}

	/**
	 * Turns the activity XML into a parser and forwards it, so string and parser input are handled
	 * identically.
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

	public boolean isDistribute()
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
