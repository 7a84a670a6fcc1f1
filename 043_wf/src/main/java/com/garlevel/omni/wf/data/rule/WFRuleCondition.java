/*
 * Builds a list of conditions from a Conditions/Condition XML list and evaluates them together
 * against a workitem as one boolean. The constructor turns each Condition fragment into a
 * WFCondition that shares the given PSRegInfo. execute sorts the conditions and combines their
 * results strictly left to right, with no operator precedence.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Collections;
import java.util.LinkedList;

public class WFRuleCondition
	{
		/**
		 * Holds WFCondition objects. execute sorts this list in place, so the XML order is lost
		 * after the first call.
		 */
		private LinkedList conditions = new LinkedList();
		private PSRegInfo regInfo = null;

		public WFRuleCondition(String xml,PSRegInfo regInfo) throws XMLParseException
			{
				this.regInfo = regInfo;
				XMLParser parser = new XMLParser(xml);

				WFCondition condition = null;

				WFXmlList conditionList = parser.createList("Conditions","Condition");
				conditionList.reInitialize();

				while(conditionList.hasMoreElements())
					{
						condition = new WFCondition(conditionList.getCurrentXml(),regInfo);
						conditions.add(condition);
						conditionList.skip();
					}

				parser = null;
				conditionList = null;
			}

		public boolean execute(WFWorkitem workitem)
			{
				int size = conditions.size();
				WFCondition condition = null;

				// An empty list skips the loop and returns true.
				boolean resultOld = true;
				boolean resultModified = false;
					boolean resultNew = true;

					Collections.<WFCondition>sort(conditions);
					// This starting value is never used to combine results, because the first
					// condition always takes the else branch.
					int iLogicalOperator = 2;

				for(int i=0;i < size;i++)
					{
							condition = (WFCondition)conditions.get(i);
							resultNew = condition.execute(workitem);
							// The operator between the running result and condition i is the one
							// read from condition i-1. For example, A true with operator 1, then B
							// false with operator 2, then C true gives true&&false=false, then
							// false||true=true.
							if(resultModified)
								{
									// operator 1 combines with AND, anything else with OR
									switch(iLogicalOperator)
										{
											case 1:
												resultOld = resultOld && resultNew;
												break;
											case 2:
												resultOld = resultOld || resultNew;
												break;

											default:
												resultOld = resultOld || resultNew;
												break;
										}
								} else {
									resultOld = resultNew;
									resultModified = true;
								}

							iLogicalOperator = condition.getLogicalOperator();

					}

				return resultOld;

			}

	}
