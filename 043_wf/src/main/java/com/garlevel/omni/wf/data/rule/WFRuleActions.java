/*
 * Builds the list of actions for a rule from the Operation entries in its XML and runs them
 * against a workitem. While parsing, any set command on CalendarName with operation type E gets an
 * extra generated action appended right after it. That generated action is built from fixed XML
 * carrying the same OperationOrderId. execute sorts the list and runs the actions in order until
 * the workitem says rule processing should stop.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.command.type.WFCmdSet;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Collections;
import java.util.LinkedList;

public class WFRuleActions {
	
	/**
	 * Raw list of WFAction objects, sorted in place each time execute runs.
	 */
	public LinkedList actions;
	
	public WFRuleActions(String xml, PSRegInfo regInfo) throws NumberFormatException, XMLParseException {
		actions= new LinkedList();
		XMLParser parser = new XMLParser(xml);
		WFAction action = null;
		WFXmlList conditionList = parser.createList("Operations", "Operation");
		conditionList.reInitialize();
		while(conditionList.hasMoreElements()) {
			action = new WFAction(conditionList.getCurrentXml(),regInfo);				
			int operationOrderId = action.getOperationOrderId();
			actions.add(action);
			
			// if CalendarName is being set in current action then add a new action of RECALCULATE_TAT
			WFCommand cmd = action.getCommand(); 
			// The generated action shares its source's OperationOrderId and is added right after
			// it. Collections.sort is stable, so if the two compare as equal, the generated action
			// still runs right after its source.
			if (cmd instanceof WFCmdSet) {	
				WFCmdSet cmdSet = (WFCmdSet) cmd;
				if (cmdSet.getOperand().getName().equalsIgnoreCase("CalendarName")  && 
						action.getOperationType().equalsIgnoreCase("E")) {
					WFAction action1 = new WFAction(getXmlForRecalculatingTAT(operationOrderId),regInfo);
					actions.add(action1);
				}				
			}
			// skip moves the list cursor to the next Operation entry, which the loop condition
			// then checks.
			conditionList.skip();
		}		
		parser = null;
		conditionList = null;
	}
		
	/**
	 * The continue flag is checked before each action, so an action that clears it stops every
	 * later action from running. Actions that have already run are not undone.
	 */
	public void execute(WFWorkitem workitem){

		WFAction action = null;
		int size = (actions != null ? actions.size() : 0);
		Collections.sort(actions);
		for (int i = 0; i < size; i++) {
			action = (WFAction)actions.get(i);
			if (!workitem.isContinueRuleProcessing()) break;
			action.execute(workitem);
		}
	}
	
	/**
	 * Produces a single Operation element with empty parameters, zero ids, CommentFlag N and the
	 * given OperationOrderId.
	 */
	private static String getXmlForRecalculatingTAT(int operationOrderId) {
		StringBuffer strBuff = new StringBuffer();
		XMLGenerator gen = new XMLGenerator();
		strBuff.append("<Operation>");
		strBuff.append(gen.writeValueOf("RuleType", "E"));
		strBuff.append(gen.writeValueOf("RuleId", "-1"));
		strBuff.append(gen.writeValueOf("OperationType", "-1"));
		strBuff.append(gen.writeValueOf("Param1", ""));
		strBuff.append(gen.writeValueOf("Type1", ""));
		strBuff.append(gen.writeValueOf("VariableId_1", "0"));
		strBuff.append(gen.writeValueOf("VarFieldId_1", "0"));
		strBuff.append(gen.writeValueOf("ExtObjId1", "0"));
		strBuff.append(gen.writeValueOf("Param2", ""));
		strBuff.append(gen.writeValueOf("Type2", ""));
		strBuff.append(gen.writeValueOf("ExtObjId2", "0"));
		strBuff.append(gen.writeValueOf("VariableId_2", "0"));
		strBuff.append(gen.writeValueOf("VarFieldId_2", "0"));
		strBuff.append(gen.writeValueOf("Param3", ""));
		strBuff.append(gen.writeValueOf("Type3", ""));
		strBuff.append(gen.writeValueOf("ExtObjId3", "0"));
		strBuff.append(gen.writeValueOf("VariableId_3", "0"));
		strBuff.append(gen.writeValueOf("VarFieldId_3", "0"));
		strBuff.append(gen.writeValueOf("Operator", "0"));

		strBuff.append(gen.writeValueOf("OperationOrderId", String.valueOf(operationOrderId)));
		strBuff.append(gen.writeValueOf("CommentFlag", "N"));
		strBuff.append(gen.writeValueOf("RuleCalFlag", ""));
		strBuff.append(gen.writeValueOf("FunctionType", "L"));
		strBuff.append("</Operation>");
		return strBuff.toString();
	}
}
