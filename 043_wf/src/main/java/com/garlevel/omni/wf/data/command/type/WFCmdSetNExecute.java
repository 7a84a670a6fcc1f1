/*
 * Runs an external method configured for a rule step and writes its result into one workitem
 * variable. set reads the rule ids, the target variable and field ids, the method index and the
 * function type from XML. execute then uses those values, together with state inherited from
 * WFCmdExecuteExtMethod, to find the method for the workitem's process and activity. An "E" method
 * is invoked through executeMethod, and the text of its ReturnValue tag is stored with setValueOf.
 * An "S" method gets the target ids through executeSystemMethod. set must run before execute,
 * because the lookup keys come only from set.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.extmethod.WFExtMethod;
import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdSetNExecute extends WFCmdExecuteExtMethod {

	String attributeName = "";
	int variableId = 0;
	int varFieldId = 0;

	public WFCmdSetNExecute(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem) {
		WFExtMethod wfExtMethod;
		PSUtility.writeOut("WFCmdSetNExecute.execute(): going to execute for wi " + workitem.getProcessInstanceId(),regInfo);
		WFProcess wfProcess = workitem.getProcess();
		int processDefId = wfProcess.getId();
		int activityId = 0;

		// Rule types X and D key the lookup on the activity the workitem is in now. Every other
		// rule type keys it on the workitem's target activity.
		if (ruleType.equalsIgnoreCase("X") || ruleType.equalsIgnoreCase("D")) {
			activityId = Integer.parseInt(workitem.getActivityId());
		} else {
			activityId = workitem.getTargetActivityId();
		}

		wfExtMethod = wfProcess.getExtMethods().getExtMethod(processDefId, activityId, ruleId, ruleOperationOrderId, extMethodIndex);

		if (wfExtMethod == null) {
			PSUtility.writeOut("wfExtMethod is null, hence no parameter mapped.... workitem >> " + workitem.getProcessInstanceId(),regInfo);
			// fall back to the method registered without process/activity/rule context
			wfExtMethod = wfProcess.getExtMethods().getExtMethod(0, 0, 0, 0,extMethodIndex);
		}

		if (wfExtMethod == null) {
			PSUtility.writeOut("wfExtMethod is null, hence no parameter mapped.... workitem >> " + workitem.getProcessInstanceId(),regInfo);
			return;
		}

		if (functionType == 'G') {
			processDefId = 0;
		}

		String apptype = wfExtMethod.getExtAppType();
		// An app type other than E or S matches neither branch, so the method was found but
		// nothing is run or written.
		if ("E".equalsIgnoreCase(apptype)) {

			String returnString = super.executeMethod(workitem);
			XMLParser xmlParser = new XMLParser(returnString);

			// A parse or write failure is only logged. The workitem goes on without the value, and
			// execute returns normally.
			try {

				String returnValue = xmlParser.getStringValueOf("ReturnValue",0, Integer.MAX_VALUE, true, "");
				PSUtility.writeOut("setting value of variable :-->" + variableId + "#" + varFieldId, regInfo);
				
					workitem.setValueOf(variableId, varFieldId, returnValue);
				
			} catch (Exception ignored) {
				PSUtility.writeOut("Some error occurred while setting return value by method in attribute..  workitem >> " + workitem.getProcessInstanceId(),regInfo);
				PSUtility.writeErr(ignored, regInfo);
			}
			PSUtility.writeOut("WFCmdSetNExecute.execute(): going to execute for wi " + workitem.getProcessInstanceId(),regInfo);

		} else if ("S".equalsIgnoreCase(apptype)) {
			super.executeSystemMethod(workitem, wfExtMethod, variableId, varFieldId);
		}

	}

	public void set(XMLParser parser) throws XMLParseException {

		// A non-numeric RuleId, OperationOrderId, VariableId_1, VarFieldId_1 or Param2 makes
		// Integer.parseInt throw NumberFormatException, which leaves set unchecked.
		ruleId = Integer.parseInt(parser.getStringValueOf("RuleId", 0,Integer.MAX_VALUE, true, null));
		ruleOperationOrderId = Integer.parseInt(parser.getStringValueOf("OperationOrderId", 0,Integer.MAX_VALUE, true, null));
		ruleType = parser.getStringValueOf("RuleType", 0,Integer.MAX_VALUE, true, null);
		attributeName = parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null);

		variableId = Integer.parseInt(parser.getStringValueOf("VariableId_1", 0, Integer.MAX_VALUE, true, null));
		varFieldId = Integer.parseInt(parser.getStringValueOf("VarFieldId_1", 0, Integer.MAX_VALUE, true, null));

		extMethodIndex = Integer.parseInt(parser.getStringValueOf("Param2", 0,Integer.MAX_VALUE, true, null));
		// Only the first character of FunctionType is kept. An empty value makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		functionType = parser.getStringValueOf("FunctionType", 0, Integer.MAX_VALUE, true, null).charAt(0);

	}

}
