/*
 * Generic activity that only keeps regInfo and lets WFActivity parse its XML; execute,
 * executeOnEnter and executeOnExit do nothing. The default activity table maps QUERY and the JMS,
 * SOAP and several other types to this class.
 */
package com.garlevel.omni.wf.data.activity;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFActivityImpl extends WFActivity
{
	public WFActivityImpl(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void set(String xml) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		super.set(parser);
	}

	public void execute(WFWorkitem workitem)
	{

	}

	protected void executeOnEnter(WFWorkitem workitem)
	{
	}

	protected void executeOnExit(WFWorkitem workitem)
	{
	}
}
