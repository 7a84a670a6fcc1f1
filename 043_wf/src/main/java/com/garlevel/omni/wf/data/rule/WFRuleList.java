/*
 * Loads workflow rules from a Rules/Rule XML list and runs them against a workitem in three
 * separate phases: entry, stream and exit. set parses each Rule into a WFRule and files it in the
 * first group it matches, checked in the order entry, exit, stream, so each rule lands in at most
 * one group. Each execute method first checks the workitem's continue flag, sorts its group in
 * place by WFRule's natural order, and runs the rules until the workitem signals a stop.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class WFRuleList
	{

		private LinkedList entryRules = new LinkedList();
		private LinkedList exitRules= new LinkedList();
		private LinkedList streamRules = new LinkedList();
		private LinkedList allRules = new LinkedList();
		private PSRegInfo regInfo = null;

		public WFRuleList(String xml,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(xml);
			}

		public WFRuleList(XMLParser parser,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(parser);
			}

		public void set(String xml) throws XMLParseException
			{
				XMLParser parser = new XMLParser(xml);
				set(parser);
			}

		/**
		 * Appends to the existing lists, so calling set a second time adds rules instead of
		 * replacing them.
		 */
		public void set(XMLParser parser) throws XMLParseException
			{
				WFXmlList ruleList = parser.createList("Rules","Rule");
				WFRule rule = null;

				ruleList.reInitialize();

				while(ruleList.hasMoreElements())
					{
						rule = new WFRule(ruleList.getCurrentXml(),regInfo);

						// A rule that is none of the three types is kept only in allRules.
						if(rule.isEntryRule())
							entryRules.add(rule);
						else if (rule.isExitRule())
							exitRules.add(rule);
						else if (rule.isStreamRule())
							streamRules.add(rule);

							allRules.add(rule);

							ruleList.skip();
					}
			}

		public void executeEntryRules(WFWorkitem workitem)
			{
					if(!workitem.isContinueRuleProcessing()) return;

				Collections.<WFRule>sort(entryRules);

					Iterator iterator = entryRules.iterator();
					WFRule rule = null;

					while(iterator.hasNext())
						{
							rule = (WFRule)iterator.next();

						if(!rule.isEntryRule()) continue;

							// The flag is checked again before each rule, so a rule that clears it
							// stops the remaining entry rules.
							if(!workitem.isContinueRuleProcessing()) break;

							rule.execute(workitem);
						}
			}

		public void executeStreamRules(WFWorkitem workitem)
			{
				if(!workitem.isContinueRuleProcessing()) return;

				Collections.<WFRule>sort(streamRules);

					Iterator iterator = streamRules.iterator();
					WFRule rule = null;

					while(iterator.hasNext())
						{
							rule = (WFRule)iterator.next();
						if(!rule.isStreamRule()) continue;

							// Stream rules stop as soon as a stream is found. The continue flag is
							// tested only once, before the loop.
							if(workitem.isStreamFound()) break;

							rule.execute(workitem);
						}
			}

		public void executeExitRules(WFWorkitem workitem)
			{
				if(!workitem.isContinueRuleProcessing()) return;

				Collections.<WFRule>sort(exitRules);

					Iterator iterator = exitRules.iterator();
					WFRule rule = null;

					while(iterator.hasNext())
						{
							rule = (WFRule)iterator.next();

						if(!rule.isExitRule()) continue;

							// As with entry rules, a rule that clears the continue flag stops the
							// remaining exit rules.
							if(!workitem.isContinueRuleProcessing()) break;

							rule.execute(workitem);
						}
			}


	}
