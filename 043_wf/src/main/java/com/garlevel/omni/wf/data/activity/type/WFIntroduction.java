/*
 * Represents an introduction activity and records whether it is the default one. set first runs
 * the base class's parsing and then reads the DefaultWorkIntroduction tag into a boolean. The flag
 * starts false and stays false on any error. The execution hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFIntroduction extends WFActivity
{
	private boolean defaultIntroduction;

	public WFIntroduction(PSRegInfo regInfo)
	{
		defaultIntroduction = false;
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
		try
		{
			// The comparison ignores case, so "Y" or "y" gives true and any other text, such as
			// "N" or "Yes", gives false. Any exception thrown while reading is caught below and
			// sets false.
			setDefaultIntroduction(parser.getStringValueOf("DefaultWorkIntroduction", 0, Integer.MAX_VALUE,
					false, "N").equalsIgnoreCase("Y"));
		}
		catch (Exception exception)
		{
			setDefaultIntroduction(false);
		}
	}

	public boolean isIntroduction()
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

	public boolean isDefaultIntroduction()
	{
		return defaultIntroduction;
	}

	public void setDefaultIntroduction(boolean flag)
	{
		defaultIntroduction = flag;
	}
}
