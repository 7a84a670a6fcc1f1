/*
 * Collects the activities of one process from XML whose Activities element holds Activity entries.
 * Each entry is built through WFActivityFactory.create and indexed both by its id as a string and
 * by its name. Entries for which the factory returns null are skipped with no further notice, and
 * the ids of introduction activities are also recorded in document order. The Connection
 * constructor only creates the empty tables and loads nothing.
 */
package com.garlevel.omni.wf.data.activity;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

public class WFActivityList
{
	private Hashtable activities = null;
	private Hashtable activitiesName = null;
	private PSRegInfo regInfo = null;
	private ArrayList introductionIds = null;
	private int defaultIntroductionId = 0;

	public WFActivityList(String xml, PSRegInfo regInfo)
	{
		activities = new Hashtable();
		activitiesName = new Hashtable();
		this.regInfo = regInfo;
		set(xml);
	}

	public WFActivityList(XMLParser parser, PSRegInfo regInfo)
	{
		activities = new Hashtable();
		activitiesName = new Hashtable();
		this.regInfo = regInfo;
		set(parser);
	}

	public void set(String xml)
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser)
	{
		// The list is created lazily, so a second call to set appends to it; a repeated id or name
		// then replaces the earlier activity in the maps, while introductionIds keeps both
		// entries.
		if(introductionIds == null)
			introductionIds = new ArrayList();

		WFActivity activity = null;
		WFXmlList activityList = parser.createList("Activities", "Activity");
		activityList.reInitialize();
		while(activityList.hasMoreElements())
		{
			activity = WFActivityFactory.create(activityList.getCurrentXml(), regInfo);
			if (activity == null)
			{
				activityList.skip();
				continue;
			}
			if (activity.isIntroduction())
			{
				introductionIds.add(new Integer(activity.getActivityId()));
            }
			// The key is String.valueOf of the id, the same form that get(int) builds, so id 7 is
			// stored and found under "7".
			activities.put(String.valueOf(activity.getActivityId()), activity);
			activitiesName.put(activity.getActivityName(), activity);
			activityList.skip();
		}
	}

	public WFActivityList(Connection con, int ProcessDefId, PSRegInfo regInfo)
	{
		activities = new Hashtable();
		activitiesName = new Hashtable();
		this.regInfo = regInfo;
	}

	public WFActivity get(String activityName)
	{
		return (WFActivity) activitiesName.get(activityName);
	}

	public WFActivity get(int activityId)
	{
		String activityKey = String.valueOf(activityId);
		return (WFActivity) activities.get(activityKey);
	}

	public int getActivityId(String activityName)
	{
		if (activitiesName.get(activityName) == null)
			return -1;
		return ((WFActivity) activitiesName.get(activityName)).getActivityId();
	}
	
	/**
	 * The live list is returned, not a copy, and it is null for a list made by the Connection
	 * constructor, which never calls set.
	 */
	public ArrayList getIntroductionActivityIds()
	{
		return introductionIds;
	}	

	public void setDefaultIntroductionId(int newDefaultIntroductionId)
	{
		defaultIntroductionId = newDefaultIntroductionId;
	}
	
	public int getDefaultIntroductionId()
	{
		return defaultIntroductionId;
	}
}
