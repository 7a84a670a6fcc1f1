/*
 * Runs an external method for a workitem: set parses the rule and method settings into inherited
 * fields, and execute hands the workitem to the inherited executeMethod between two log lines.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdCall extends WFCmdExecuteExtMethod {
	public WFCmdCall(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}

	public void execute(WFWorkitem iWorkitem) {
		PSUtility.writeOut("WFCmdCall.execute(): going to execute for wi " + iWorkitem.getProcessInstanceId(), regInfo);
		
		executeMethod(iWorkitem);
		
		PSUtility.writeOut("WFCmdCall.execute(): SUCCESS for wi " + iWorkitem.getProcessInstanceId(), regInfo);
	}

	/**
	 * RuleId, OperationOrderId and Param1 must be integers, or parseInt throws
	 * NumberFormatException; FunctionType keeps only its first character, so "XY" gives 'X' and an
	 * empty value throws.
	 */
	public void set(XMLParser iXMLParser) throws XMLParseException {
		ruleId = Integer.parseInt(iXMLParser.getStringValueOf("RuleId", 0, Integer.MAX_VALUE, true, null));
		ruleOperationOrderId = Integer.parseInt(iXMLParser.getStringValueOf("OperationOrderId", 0, Integer.MAX_VALUE, true, null));
		ruleType = iXMLParser.getStringValueOf("RuleType", 0, Integer.MAX_VALUE, true, null);
		extMethodIndex = Integer.parseInt(iXMLParser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		functionType = iXMLParser.getStringValueOf("FunctionType", 0, Integer.MAX_VALUE, true, null).charAt(0);
	}

}
