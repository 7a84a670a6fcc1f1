/*
 * Writes into an attribute of the workitem's parent, either by copying a value or by storing the
 * result of a two-operand expression. set builds three WFOperand objects, the operator, the rule
 * type and the calendar flag from XML. execute then takes the copy path through setAttributes when
 * operator is 0, and the evaluation path through evaluateParent and evaluateAndSet otherwise. Both
 * paths recurse over complex and array attributes, pairing children and sibling elements in order.
 * Evaluation failures suspend the workitem instead of propagating, and a calendar id and pid are
 * passed along only when the rule's calendar flag is 'Y'.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ArrayList;
import java.util.Iterator;

public class WFCmdSetParentData extends WFCommand {

	private WFOperand operand1;

	private WFOperand operand2;

	private WFOperand operand3;

	/**
	 * Operator code read from XML. 0, the default, selects the plain copy path in execute.
	 */
	private int operator;
	
	private String ruleType;
	
	/**
	 * First character of RuleCalFlag, or 0 when the tag is absent or empty. Only 'Y' enables
	 * calendar-aware evaluation.
	 */
	private char ruleCalFlag=0;

	public WFCmdSetParentData(PSRegInfo regInfo) {
		this.regInfo=regInfo;
	}
	
	public void execute(WFWorkitem workitem) {
		PSUtility.writeOut("WFCmdSetParentData.execute(): going to execute for wi " + workitem.getProcessInstanceId(),regInfo);
		String result = "";
		if (operator != 0) {
			/* evaluating expression */
			try {
				Object[] calId_pid=new Object[2];
				// Rule types X and D resolve the calendar from the workitem's current activity.
				// All other rule types resolve it from the target activity.
				if(ruleType != null && !ruleType.equals("") && (ruleType.equalsIgnoreCase("X") || ruleType.equalsIgnoreCase("D"))){
					calId_pid=workitem.getProcess().getCalPid(workitem.getActivityId(),workitem);
				}else{
					calId_pid=workitem.getProcess().getCalPid(String.valueOf(workitem.getTargetActivityId()),workitem);	
				}
				
				// getCalPid's array holds the calendar id as a String at index 0 and the pid as an
				// Integer at index 1. When the array is missing or incomplete, or the flag is not
				// 'Y', -1 and -1 are passed instead, and the evaluation methods treat that pair as
				// "no calendar".
				if(calId_pid!=null && calId_pid[0]!=null && calId_pid[1]!=null && ruleCalFlag!=0 && ruleCalFlag=='Y'){
					int calId=Integer.parseInt((String)calId_pid[0]);
					int pid=(Integer) calId_pid[1];
				evaluateParent(operand1, operand2, operand3, operator,pid,calId, workitem);
				}
				else{
					evaluateParent(operand1, operand2, operand3, operator,-1,-1, workitem);
				}
			}
			// Suspending workitem on exceptions thrown here and logging them
			catch (AppException ex) {
				PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo);
				PSUtility.writeOut(ex.getErrorMessage() + "; "
								+ AppException.getMessage(ex.getErrorCode())
								+ " workitem >> "
								+ workitem.getProcessInstanceId(),regInfo);
				// The workitem is marked suspended with cause -15001, so the exception does not
				// end the command.
				workitem.setSuspensionFlag("Y");
				workitem.setSuspensionCause(-15001);
			} catch (Exception ex) {
				PSUtility.writeErr(ex,regInfo);
				PSUtility.writeOut("Suspending workitem...." + workitem.getProcessInstanceId(),regInfo);
				workitem.setSuspensionFlag("Y");
				workitem.setSuspensionCause(-15001);
			}
		} else {
			// A non-constant source is read from the workitem itself and copied into operand1's
			// parent attribute, recursing through complex and array shapes.
			if (!operand2.isConstant()) {
				setAttributes(operand1.getParentAttribute(workitem),
						operand2.getAttribute(workitem), workitem);
			} else if(operand1.getParentAttribute(workitem)!=null){
				// The write is skipped only when both the current value and the new value are
				// null, so a null constant still clears a non-null value. The same guard appears
				// before every setValue below.
				if(!(operand1.getParentAttribute(workitem).getValue()==null && operand2.getStringValue(workitem)==null)){	
				operand1.getParentAttribute(workitem).setValue(operand2.getStringValue(workitem));
				}	
		    } else {
		    	PSUtility.writeOut("WFCmdSet.execute() .. parentAttribute of operand1 is not found " + operand1.getName(),regInfo);
		    }

		}
		PSUtility.writeOut("WFCmdSetParentData.execute(): SUCCESS for wi " + workitem.getProcessInstanceId() + "  Seting value of " + operand1.getName() + " = " + result,regInfo);
	}


	/**
	 * Evaluates operand2 operator operand3 into operand1's parent attribute, where pid and calId
	 * of -1 mean no calendar. Every operand, constants included, must resolve to a parent
	 * attribute. If one does not, the method returns without writing anything.
	 */
	public void evaluateParent(WFOperand operand1, WFOperand operand2,
			WFOperand operand3, int operator,int pid,int calId,WFWorkitem workitem) throws AppException {

		String value2 = null;
		String value3 = null;

		if (operand1.getParentAttribute(workitem) == null
				|| operand2.getParentAttribute(workitem) == null
				|| operand3.getParentAttribute(workitem) == null) {
			// TODO throw some exception
			return;
		} else if (operand2.isConstant() || operand3.isConstant()) {
			// When at least one side is constant, the expression is evaluated once as scalars. A
			// constant supplies its string value, the other side supplies its parent attribute's
			// value, and the result type comes from operand1's parent attribute.
			if (operand2.isConstant()) {
				value2 = operand2.getStringValue(workitem);
			} else {
				value2 = operand2.getParentAttribute(workitem).getValue();
			}
			if (operand3.isConstant()) {
				value3 = operand3.getStringValue(workitem);
			} else {
				value3 = operand3.getParentAttribute(workitem).getValue();
			} 
			String result=null;
			// Only the pair -1, -1 selects the overload without calendar data. Any other pair is
			// forwarded as pid and calId.
			if(pid==-1 && calId==-1){
			 result = Utility.evaluateExpression(operand1
					.getParentAttribute(workitem).getWFType(), operator,
					value2, operand2.getWFType(workitem), value3, operand3
							.getWFType(workitem));
			}
			else{
				 result = Utility.evaluateExpression(operand1
							.getParentAttribute(workitem).getWFType(), operator,
							value2, operand2.getWFType(workitem), value3, operand3
									.getWFType(workitem),pid,calId);
			}
			if(!(operand1.getParentAttribute(workitem).getValue()==null && result==null)){	
			operand1.getParentAttribute(workitem).setValue(result);
			}	
		} else {
			
			// With no constants, the three parent attributes go to evaluateAndSet, which handles
			// complex and array shapes.
			evaluateAndSet(operand1.getParentAttribute(workitem),
					operand2.getParentAttribute(workitem),
					operand3.getParentAttribute(workitem),
					operator,pid,calId);
		}
	}

	/**
	 * Copies attr2 into attr1 according to attr1's shape. A null on either side only logs.
	 * Children are walked pairwise and the walk stops at the shorter list, so extra destination
	 * children keep their old values.
	 */
	public void setAttributes(WFAttribute attr1, WFAttribute attr2,WFWorkitem workitem) {
		if (attr1 != null && attr2 != null) {
			// TODO need to compare WFTypes, and perform operation
			if ((!attr1.isComplex()) && (!attr1.isArray())) {

				if(!(attr1.getValue()==null && attr2.getValue()==null)){
					attr1.setValue(attr2.getValue());
				}

			} else if (attr1.isComplex()) {

				if (!attr1.isArray()) {
					Iterator iter1 = attr1.getChildInfo().iterator();
					Iterator iter2 = attr2.getChildInfo().iterator();

					while (iter1.hasNext() && iter2.hasNext()) {
						String key1 = (String) iter1.next();
						String key2 = (String) iter2.next();
						// Child keys have the form variableId#varFieldId, so "12#3" gives variable
						// 12 and field 3. A key without '#' makes indexOf return -1, and
						// substring(0, -1) then throws.
						int variableId_1 = Integer.parseInt(key1.substring(0,key1.indexOf("#")));
						int varFieldId_1 = Integer.parseInt(key1.substring(key1.indexOf("#") + 1));
						int variableId_2 = Integer.parseInt(key2.substring(0,key2.indexOf("#")));
						int varFieldId_2 = Integer.parseInt(key2.substring(key2.indexOf("#") + 1));

						// The destination child is resolved as a parent attribute, and the source
						// child as an attribute of the workitem itself.
						setAttributes(workitem.getParentAttribute(variableId_1,varFieldId_1),
									  workitem.getAttribute(variableId_2,varFieldId_2),
									  workitem);
					}

				} else if (attr1.isArray()) {
					// Complex arrays copy the head element's children pairwise, then take attr2's
					// sibling list for the remaining elements.
					Iterator iter1 = attr1.getChildMap().values().iterator();
					Iterator iter2 = attr2.getChildMap().values().iterator();

					while (iter1.hasNext() && iter2.hasNext()) {
						setAttributes((WFAttribute) iter1.next(),
								(WFAttribute) iter2.next(), workitem);
					}

					ArrayList attr2Siblings = attr2.getSiblings();
					// attr1's old siblings are cleared first, so when attr2 has none, attr1 ends
					// with none as well.
					attr1.clearSiblings();
					if(attr2Siblings != null)
					{
						attr1.setSiblings(attr2Siblings);
					}
				}
			} else if ((!attr1.isComplex()) && attr1.isArray()) {
				// A scalar array copies its head value the same way, then replaces its siblings.
				if(!(attr1.getValue()==null && attr2.getValue()==null)){	
				   attr1.setValue(attr2.getValue());
				}
				ArrayList attr2Siblings = attr2.getSiblings();
				attr1.clearSiblings();
				if(attr2Siblings != null)
				{
					attr1.setSiblings(attr2Siblings);
				}
			}

		} else {
			// Throw some exception
			PSUtility.writeOut("WFCmdSet.setAttributes().. check attributes passed in are null",regInfo);
		}
	}

	/**
	 * Applies the operator element by element when the three attributes share one shape: all
	 * scalar, all complex, or all scalar arrays. Mixed shapes fall through every branch and write
	 * nothing. The evaluateExpression calls read the operator field, and the operator argument is
	 * only passed on to the recursive calls.
	 */
	public void evaluateAndSet(WFAttribute attrib1, WFAttribute attrib2,
			WFAttribute attrib3, int operator, int pId, int calId) throws AppException {
		if (attrib1 != null && attrib2 != null && attrib3 != null) {
			String result = null;
			if (!attrib1.isArray() && !attrib2.isArray()
					&& !attrib3.isArray() && !attrib1.isComplex()
					&& !attrib2.isComplex() && !attrib3.isComplex()) {
				if(pId==-1 && calId==-1){
				result = Utility.evaluateExpression(attrib1.getWFType(),
						this.operator, attrib2.getValue(), attrib2.getWFType(),
						attrib3.getValue(), attrib3.getWFType());
				}
				else{
					result = Utility.evaluateExpression(attrib1.getWFType(),
							this.operator, attrib2.getValue(), attrib2.getWFType(),
							attrib3.getValue(), attrib3.getWFType(),pId,calId);	
				}
				if(!(attrib1.getValue()==null && result==null)){
				attrib1.setValue(result);
				}
			} else if (attrib1.isComplex() && attrib2.isComplex()
					&& attrib3.isComplex()) {
				if(!attrib1.isArray() && !attrib2.isArray()
						&& !attrib3.isArray() ){
				// Complex non-array attributes recurse over their child maps in iteration order
				// and stop at the shortest map.
				Iterator iter1 = attrib1.getChildMap().values().iterator();
				Iterator iter2 = attrib2.getChildMap().values().iterator();
				Iterator iter3 = attrib3.getChildMap().values().iterator();

				while (iter1.hasNext() && iter2.hasNext() && iter3.hasNext()) {
					evaluateAndSet((WFAttribute) iter1.next(),
							(WFAttribute) iter2.next(),
							(WFAttribute) iter3.next(), operator,pId,calId);
				}
				}else if (attrib1.isArray() && attrib2.isArray()
						&& attrib3.isArray() ){
					Iterator iter1 = attrib1.getChildMap().values().iterator();
					Iterator iter2 = attrib2.getChildMap().values().iterator();
					Iterator iter3 = attrib3.getChildMap().values().iterator();

					while (iter1.hasNext() && iter2.hasNext() && iter3.hasNext()) {
						evaluateAndSet((WFAttribute) iter1.next(),
								(WFAttribute) iter2.next(),
								(WFAttribute) iter3.next(), operator,pId,calId);
					}
				ArrayList atList2 = attrib2.getSiblings();
				ArrayList atList3 = attrib3.getSiblings();
				// The two source sibling lists must be the same size. With sizes 3 and 3, attrib1
				// takes attrib2's siblings and element i is recomputed from entry i of atList2 and
				// atList3, three times. Sizes 3 and 2 log and return, and so does a missing list.
				if (atList2 != null && atList3 != null
						&& atList2.size() == atList3.size()) {
					attrib1.clearSiblings();
					attrib1.setSiblings(atList2);
					ArrayList atList1 = attrib1.getSiblings();
					for (int i = 0; i < atList2.size(); i++) {
						// call evaluateAndSet for each of the array
						// elements
						evaluateAndSet((WFAttribute) atList1.get(i),
								(WFAttribute) atList2.get(i),
								(WFAttribute) atList3.get(i), operator,pId,calId);
					}
				} else if (!(atList2 == null || atList3 == null)) {
					// TODO throw some exception, size of the sibling list is
					// not same for both of them
					PSUtility.writeOut("WFCmdSet.evaluateAndSet() .. size of siblingslist is not same for attrib2 and attrib3",regInfo);
					return;
				} else {
					// TODO throw some exception, one of the attrib has no
					// sibling

					PSUtility.writeOut("WFCmdSet.evaluateAndSet() .. no siblings !!!!!!",regInfo);
					return;
				}
				}
			} else if (attrib1.isArray() && attrib2.isArray()
					&& attrib3.isArray() && !attrib1.isComplex()
					&& !attrib2.isComplex() && !attrib3.isComplex()) {

				// Scalar arrays evaluate the head value first, then each sibling pair. Unlike the
				// complex branch, unequal or missing sibling lists are skipped without a log line.
				if(pId==-1 && calId==-1){
				result = Utility.evaluateExpression(attrib1.getWFType(),
						this.operator, attrib2.getValue(), attrib2.getWFType(),
						attrib3.getValue(), attrib3.getWFType());
				}
				else{
					result = Utility.evaluateExpression(attrib1.getWFType(),
							this.operator, attrib2.getValue(), attrib2.getWFType(),
							attrib3.getValue(), attrib3.getWFType(),pId,calId);	
				}
				if(!(attrib1.getValue()==null && result==null)){
				attrib1.setValue(result);
				}
				ArrayList atList2 = attrib2.getSiblings();
				ArrayList atList3 = attrib3.getSiblings();
				if (atList2 != null && atList3 != null
						&& atList2.size() == atList3.size()) {
					attrib1.clearSiblings();
					attrib1.setSiblings(atList2);
					ArrayList atList1 = attrib1.getSiblings();

					for (int i = 0; i < atList2.size(); i++) {
						if(pId==-1 && calId==-1){
						result = Utility.evaluateExpression(((WFAttribute)
								atList1.get(i)).getWFType(), this.operator,
								((WFAttribute) atList2.get(i)).getValue(),
								((WFAttribute) atList2.get(i)).getWFType(),
								((WFAttribute) atList3.get(i)).getValue(),
								((WFAttribute) atList3.get(i)).getWFType());
						}
						else{
							result = Utility.evaluateExpression(((WFAttribute)
									atList1.get(i)).getWFType(), this.operator,
									((WFAttribute) atList2.get(i)).getValue(),
									((WFAttribute) atList2.get(i)).getWFType(),
									((WFAttribute) atList3.get(i)).getValue(),
									((WFAttribute) atList3.get(i)).getWFType(),pId,calId);	
						}
						if(!(((WFAttribute)atList1.get(i)).getValue()==null && result==null)){	
						((WFAttribute) atList1.get(i)).setValue(result);
						}
					}
				}
			}
		} else {
			PSUtility.writeOut("WFCmdSet.evaluateAndSet()... Attributes passed in are null",regInfo);

		}

	}


	/**
	 * Parses the XML string and delegates to set(XMLParser).
	 */
	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException {
		
		String ruleCalFlagValue=null;
		
		operand1 = new WFOperand();
		/* Param1 is being set to operand1 */
		operand1.setName(parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		operand1.setType(parser.getStringValueOf("Type1", 0, Integer.MAX_VALUE, true, null));
		// The VariableId and VarFieldId tags are read as optional and default to "0".
		operand1.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_1", 0, Integer.MAX_VALUE, false, "0")));
		operand1.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_1", 0, Integer.MAX_VALUE, false, "0")));

		operand2 = new WFOperand();
		/* Param2 is being set to operand2 */
		operand2.setName(parser.getStringValueOf("Param2", 0, Integer.MAX_VALUE, true, null));
		operand2.setType(parser.getStringValueOf("Type2", 0, Integer.MAX_VALUE, true, null));
		operand2.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_2", 0, Integer.MAX_VALUE, false, "0")));
		operand2.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_2", 0, Integer.MAX_VALUE, false, "0")));

		operand3 =new WFOperand();
		/*Param3 is being set to operand3*/
		operand3.setName(parser.getStringValueOf("Param3", 0, Integer.MAX_VALUE, false, null));
		operand3.setType(parser.getStringValueOf("Type3", 0, Integer.MAX_VALUE, false, null));
		operand3.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableId_3", 0, Integer.MAX_VALUE, false, "0")));
		operand3.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldId_3", 0, Integer.MAX_VALUE, false, "0")));
		
		// A missing Operator falls back to "0", which is the copy path.
		operator = Integer.parseInt(parser.getStringValueOf("Operator", 0, Integer.MAX_VALUE, true, "0"));

		ruleType=parser.getStringValueOf("RuleType", 0, Integer.MAX_VALUE, false, null);
		
		PSUtility.writeOut("WFCmdSet.Set(): op1:" + operand1.getName() + " op2: " + operand2.getName() + " op3: " + operand3.getName() + " operator: " + operator,regInfo);
		
		ruleCalFlagValue=parser.getStringValueOf("RuleCalFlag", 0, Integer.MAX_VALUE, false, null);
		if(ruleCalFlagValue!=null && ruleCalFlagValue.length() > 0)
		{
			ruleCalFlag=ruleCalFlagValue.charAt(0);
		}

	}
}
