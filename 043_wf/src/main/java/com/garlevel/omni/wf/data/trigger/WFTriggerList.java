/*
 * Indexes workflow triggers parsed from a Triggers/Trigger XML list so they can be looked up by ID
 * and by name. Each entry becomes a WFTrigger. Those of type U are dropped, and the rest go into
 * both tables, where a later duplicate ID or name replaces the earlier one.
 */
package com.garlevel.omni.wf.data.trigger;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;
import java.util.Hashtable;

public class WFTriggerList
	{
		/**
		 * Keyed by the ID as a decimal string, for example 7 becomes "7", and get(int) converts
		 * the same way.
		 */
		private Hashtable triggers = new Hashtable();
		private Hashtable triggersName = new Hashtable();

		private PSRegInfo regInfo = null;

		public WFTriggerList(String xml,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(xml);
			}

		public WFTriggerList(XMLParser parser,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(parser);
			}

		public void set(String xml) throws XMLParseException
			{
				XMLParser parser = new XMLParser(xml);
				set(parser);
			}

		public void set(XMLParser parser) throws XMLParseException
			{
				WFXmlList triggerList = parser.createList("Triggers","Trigger");
				WFTrigger trigger = null;

				triggerList.reInitialize();

				while(triggerList.hasMoreElements())
					{
						trigger = new WFTrigger(triggerList.getCurrentXml(),regInfo);
						if(!trigger.getType().equalsIgnoreCase("U"))
							{
								triggers.put(String.valueOf(trigger.getId()),trigger);
								triggersName.put(trigger.getName(),trigger);
							}

							triggerList.skip();
					}
			}

		public WFTriggerList(Connection con,int ProcessDefId)
			{
			}

		public void add(WFTrigger trigger)
			{
				// Registers by ID only, so the trigger is not reachable through get(String) or
				// getId.
				triggers.put(String.valueOf(trigger.getId()),trigger);
			}

		public WFTrigger get(int triggerId)
			{
				return (WFTrigger)triggers.get(String.valueOf(triggerId));
			}

		public WFTrigger get(String triggerName)
			{
				return (WFTrigger)triggersName.get(triggerName);
			}

		public int getId(String triggerName)
			{
				// Throws NullPointerException when no trigger has this name, as getName does for
				// an unknown ID.
				return ((WFTrigger)triggersName.get(triggerName)).getId();
			}

		public String getName(int triggerId)
			{
				return ((WFTrigger)triggers.get(String.valueOf(triggerId))).getName();
			}


	}
