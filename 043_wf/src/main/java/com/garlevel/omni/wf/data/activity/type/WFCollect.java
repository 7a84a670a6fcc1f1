/*
 * Represents a collect activity built from XML. Either set overload runs the base class's parsing
 * and then reads four collect settings from the same parser. The constructor gives every field a
 * starting value, so a count that fails to parse still ends as a usable number. isCollect answers
 * true, and the execute and enter/exit hooks have empty bodies.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCollect extends WFActivity
{
	/**
	 * Fixed instance count read from CollectNoOfInstances; it falls back to 0 whenever reading or
	 * parsing that tag throws.
	 */
	private int noOfInstance;

	private String dynamicNoOfInstance;

	private String primaryActivity;

	private String deleteOnCollectFlag;

	public WFCollect(PSRegInfo regInfo)
	{
		noOfInstance = 0;
		dynamicNoOfInstance = "";
		primaryActivity = "";
		// The constructor starts the flag at "Y", the same text that set passes as the last
		// argument when it reads DeleteOnCollectFlag.
		deleteOnCollectFlag = "Y";
		this.regInfo = regInfo;
	}

	/**
	 * Wraps the raw XML text in a parser and delegates to the other overload, so both entry points
	 * share one parse path.
	 */
	public void set(String xmlActivity) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xmlActivity);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		// The base class parses first, on the same parser, before the collect-specific tags are
		// read.
		super.set(parser);
		try
		{
			// Integer.parseInt throws on text such as "abc" or an empty string, and the catch
			// below also covers parser errors. In either case the count becomes 0, while "3" gives
			// 3.
			setNoOfInstance(Integer.parseInt(parser.getStringValueOf("CollectNoOfInstances", 0,
					Integer.MAX_VALUE, false, "0")));
		}
		catch (Exception exception)
		{
			setNoOfInstance(0);
		}
		setDynamicNoOfInstance(parser.getStringValueOf("HoldTillVariable", 0, Integer.MAX_VALUE, false, ""));
		setPrimaryActivity(parser.getStringValueOf("PrimaryActivity", 0, Integer.MAX_VALUE, false, ""));
		setDeleteOnCollectFlag(parser.getStringValueOf("DeleteOnCollectFlag", 0, Integer.MAX_VALUE, false, "Y"));
	}

	public boolean isCollect()
	{
		return true;
	}

	public void execute(WFWorkitem wfWorkitem)
	{
	}

	public int getNoOfInstance()
	{
		return noOfInstance;
	}

	public void setNoOfInstance(int count)
	{
		noOfInstance = count;
	}

	public String getDynamicNoOfInstance()
	{
		return dynamicNoOfInstance;
	}

	public void setDynamicNoOfInstance(String variable)
	{
		dynamicNoOfInstance = variable;
	}

	public String getPrimaryActivity()
	{
		return primaryActivity;
	}

	public void setPrimaryActivity(String activity)
	{
		primaryActivity = activity;
	}

	public String getDeleteOnCollectFlag()
	{
		return deleteOnCollectFlag;
	}

	public void setDeleteOnCollectFlag(String flag)
	{
		deleteOnCollectFlag = flag;
	}

	protected void executeOnEnter(WFWorkitem wfWorkitem)
	{
	}

	protected void executeOnExit(WFWorkitem wfWorkitem)
	{
	}
}
