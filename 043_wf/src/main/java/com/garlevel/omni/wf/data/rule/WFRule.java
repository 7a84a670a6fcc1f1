/*
 * Represents one rule read from XML: its id, order number and type, plus a condition and an action
 * list built from that same XML. execute runs the actions only when the condition evaluates true
 * for the workitem. Rules sort by ruleOrderNo.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFRule implements Comparable{
	private int ruleId;
	private String ruleType;
	private int ruleOrderNo;
	private WFRuleCondition ruleCondition;
	private WFRuleActions ruleActions;
	private PSRegInfo regInfo=null;
	 
	public WFRule(String xml, PSRegInfo regInfo) throws XMLParseException {
		this.regInfo=regInfo;
		set(xml);
	}

	public WFRule(XMLParser parser, PSRegInfo regInfo) throws XMLParseException{
		this.regInfo=regInfo;
		set(parser);		
	}
	
	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);		
	}
	
	/**
	 * RuleId and RuleOrderId go through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException. The whole rule XML is handed to both WFRuleCondition and
	 * WFRuleActions, and WFRuleActions reads the Operation entries under Operations from it.
	 */
	public void set(XMLParser parser) throws XMLParseException{			
			ruleId = Integer.parseInt(parser.getFirstValueOf("RuleId"));			
		    ruleOrderNo = Integer.parseInt(parser.getFirstValueOf("RuleOrderId"));
		    ruleType=parser.getFirstValueOf("RuleType");
			ruleCondition = new WFRuleCondition(parser.toString(),regInfo);
			ruleActions = new WFRuleActions(parser.toString(),regInfo);			
	}

	public void execute(WFWorkitem workitem){
		if(ruleCondition.execute(workitem)){
			ruleActions.execute(workitem);			
		}
	}
	
	public boolean isStreamRule() {
		return ruleType.equalsIgnoreCase("S");
	}

	public boolean isEntryRule() {
		return ruleType.equalsIgnoreCase("E");
	}

	/**
	 * Both X and D count as exit rules, and all these type checks ignore case.
	 */
	public boolean isExitRule() {
		return ruleType.equalsIgnoreCase("X")
		|| ruleType.equalsIgnoreCase("D");
	}

	public WFRuleActions getRuleActions() {
		return ruleActions;
	}

	public WFRuleCondition getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleActions(WFRuleActions ruleActions) {
		this.ruleActions = ruleActions;
	}

	public void setRuleCondition(WFRuleCondition condition) {
		this.ruleCondition = condition;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public void setRuleOrderNo(int ruleOrderNo) {
		this.ruleOrderNo = ruleOrderNo;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public int getRuleId() {
		return ruleId;
	}

	public int getRuleOrderNo() {
		return ruleOrderNo;
	}

	public String getRuleType() {
		return ruleType;
	}

	/**
	 * Ascending by ruleOrderNo; for example, 3 against 1 gives 1. A non-WFRule argument compares
	 * as 0.
	 */
	public int compareTo(Object object)
	{
		if(!(object instanceof WFRule))
		{
			return 0;
		}
		if(this.getRuleOrderNo()==((WFRule)object).getRuleOrderNo())
			return 0;
		else if(this.getRuleOrderNo()>((WFRule)object).getRuleOrderNo())
			return 1;
		else
			return -1;	
	}
	
}
