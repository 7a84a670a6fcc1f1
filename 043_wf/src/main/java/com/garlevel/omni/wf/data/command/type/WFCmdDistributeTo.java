/*
 * Registers distribution targets on a workitem for the one activity named by Param1. set builds
 * operand1 from Param1, and builds operands 2 and 3 only from a non-blank Param2 or Param3. When
 * neither is present, execute adds one target with null extras. When both are present, it adds one
 * target for each non-null value of the operand3 attribute and its siblings. When exactly one is
 * present, it only logs.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Iterator;

public class WFCmdDistributeTo  extends WFCommand {
	/**
	 * Target activity name; its activity id is looked up by this name at each registration.
	 */
	private WFOperand operand1 = null;
	/**
	 * Passed by name with each distributed value; null when Param2 is blank.
	 */
	private WFOperand operand2 = null;
	/**
	 * Looked up through getAttribute on the workitem; its value and its siblings' values are what
	 * get distributed.
	 */
	private WFOperand operand3 = null;

	public WFCmdDistributeTo(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}

	public void execute(WFWorkitem iWorkitem) {

		if( operand3 != null && operand2 != null ) {
			WFAttribute attribute = operand3.getAttribute(iWorkitem);
			// A missing attribute or a null value adds nothing and only logs below.
			if( attribute != null && attribute.getValue()!=null ){

				// Register the target activity for distribution with the attribute's value
				iWorkitem.addToDistributeTargetActivies(iWorkitem.getProcess().getActivities().getActivityId(operand1.getName()), operand1.getName().trim(), operand2.getName(), attribute.getValue());

				// One more target entry per sibling value
				if( attribute.getSiblings() != null )
				{
					// Example: value "A" with siblings "B" and "C" gives three targets for the
					// same activity, carrying A, B and C; a null sibling is skipped with a log
					// line.
					Iterator<WFAttribute> iter = attribute.getSiblings().iterator();
					while (iter.hasNext()) {

						WFAttribute sibAttrib = iter.next();

						if( sibAttrib!=null && sibAttrib.getValue() != null )
							iWorkitem.addToDistributeTargetActivies(iWorkitem.getProcess().getActivities().getActivityId(operand1.getName()), operand1.getName().trim(), operand2.getName(), sibAttrib.getValue());
						else
						{
							PSUtility.writeOut("[WFCmdDistributeTo] execute() ... Shouldnt come hereIII>>", regInfo);
						}
					}
				}
			}
			else
			{
				PSUtility.writeOut("[WFCmdDistributeTo] execute() ... Shouldnt come hereI>>", regInfo);
			}
		}
		else if(operand3 == null && operand2 == null )
		{
			iWorkitem.addToDistributeTargetActivies(iWorkitem.getProcess().getActivities().getActivityId(operand1.getName()), operand1.getName().trim(), null, null);
		}
		else
		{
			// Exactly one of Param2 and Param3 is set, so nothing is registered.
			PSUtility.writeOut("[WFCmdDistributeTo] execute() ... Shouldnt come here>II>", regInfo);
		}
	}

	public void set(String iXML) throws XMLParseException {
		XMLParser xmlParser = new XMLParser(iXML);
		set(xmlParser);
	}

	public void set(XMLParser iXMLParser) throws XMLParseException {
		// Operand 1 (target activity name)
		operand1 = new WFOperand();
		operand1.setName(iXMLParser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		operand1.setType(iXMLParser.getStringValueOf("Type1", 0, Integer.MAX_VALUE, true, null));

		// Operands 2 and 3 are optional
		String operand2Name = iXMLParser.getStringValueOf("Param2", 0, Integer.MAX_VALUE, false, null);
		if (operand2Name != null && !operand2Name.trim().equals("")) {
			operand2 = new WFOperand();
			operand2.setName(operand2Name);
			operand2.setType(iXMLParser.getStringValueOf("Type2", 0, Integer.MAX_VALUE, false, null));
			// Ids default to "0" when absent; a non-numeric id throws NumberFormatException out of
			// set.
			operand2.setVariableId(Integer.parseInt(iXMLParser.getStringValueOf("VariableId_2", 0, Integer.MAX_VALUE, false, "0")));
			operand2.setVarFieldId(Integer.parseInt(iXMLParser.getStringValueOf("VarFieldId_2", 0, Integer.MAX_VALUE, false, "0")));
		}

		String operand3Name = iXMLParser.getStringValueOf("Param3", 0, Integer.MAX_VALUE, false, null);
		if (operand3Name != null && !operand3Name.trim().equals("")) {
			operand3 = new WFOperand();
			operand3.setName(operand3Name);
			operand3.setType(iXMLParser.getStringValueOf("Type3", 0, Integer.MAX_VALUE, false, null));
			operand3.setVariableId(Integer.parseInt(iXMLParser.getStringValueOf("VariableId_3", 0, Integer.MAX_VALUE, false, "0")));
			operand3.setVarFieldId(Integer.parseInt(iXMLParser.getStringValueOf("VarFieldId_3", 0, Integer.MAX_VALUE, false, "0")));
		}
	}
}
