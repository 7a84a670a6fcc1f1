/*
 * Collects child-workitem requests for a workitem. set stores the raw Attributes XML template and
 * parses one entry per Activity. execute writes, for each activity, its name, its
 * GenerateSameParent flag and an Attributes document that createAttributeXML builds from current
 * workitem values. It then hands all entries to the workitem in one addCreateChildWIInfo call. set
 * must run before execute, because execute iterates the lists that set creates.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.CreateNewInstance;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

public class WFCmdCreateChildWorkitem extends WFCommand {
	/**
	 * Activity operands in document order; index i here matches index i of generateSameParentList.
	 */
	private ArrayList activityList;
	/**
	 * Raw Attributes XML, parsed again by createAttributeXML on each call; setAttributeString can
	 * replace it after set.
	 */
	private String attributeString;
	/**
	 * GenerateSameParent text per activity, "0" when the element is absent.
	 */
	private ArrayList generateSameParentList;

        public WFCmdCreateChildWorkitem(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}
	
	public void setAttributeString(String attributeString) {
		this.attributeString = attributeString;
	}
	public void set(String iXML) throws XMLParseException {
		XMLParser xmlParser = new XMLParser(iXML);
		set(xmlParser);
	}

	public void set(XMLParser iXMLParser) throws XMLParseException {
		setAttributeString(iXMLParser.getValueOf("Attributes"));
		activityList  = new ArrayList();

		generateSameParentList  = new ArrayList();

		String activitiesXML = iXMLParser.getValueOf("CreateChildWIActivities");
		XMLParser activitiesParser = new XMLParser(activitiesXML);
		int iActivityCount = activitiesParser.getNoOfFields("Activity");
		WFOperand activity = null;
		XMLParser activityParser = new XMLParser();
		// Counting from 1 lets the first pass call getFirstValueOf and every later pass call
		// getNextValueOf, stepping through the Activity elements in order.
		for (int iActivityCounter = 1; iActivityCounter <=iActivityCount; iActivityCounter ++) {

			if (iActivityCounter == 1) {
				activityParser.setInput(activitiesParser.getFirstValueOf("Activity"));
			}
			else {
				activityParser.setInput(activitiesParser.getNextValueOf("Activity"));
			}

			activity = new WFOperand();
			activity.setName(activityParser.getStringValueOf("ActivityName", 0, Integer.MAX_VALUE, false, null));
			activity.setType(activityParser.getStringValueOf("VariableType", 0, Integer.MAX_VALUE, false, null));
			// Missing ids default to "0"; a non-numeric id throws NumberFormatException out of
			// set.
			activity.setVariableId(Integer.parseInt(activityParser.getStringValueOf("VariableId", 0, Integer.MAX_VALUE, false, "0")));
			activity.setVarFieldId(Integer.parseInt(activityParser.getStringValueOf("VarFieldId", 0, Integer.MAX_VALUE, false, "0")));
			activityList.add(activity);

			String generateSameParent = activityParser.getStringValueOf("GenerateSameParent", 0, Integer.MAX_VALUE, false, "0");
			generateSameParentList.add(generateSameParent);
		}

		PSUtility.writeOut("WFCmdCreateChildWorkitem.set(): Activity Count " + activityList.size());
	}

	public void execute(WFWorkitem iWorkitem) {
		PSUtility.writeOut("WFCmdCreateChildWorkitem.execute(): going to execute for wi " + iWorkitem.getProcessInstanceId());
		try
		{
			XMLGenerator gen = new XMLGenerator();
			StringBuffer strCreateChildWIXML = new StringBuffer();


		// With no activities, nothing is added to the workitem.
		if(activityList.size() != 0 ) {
			WFOperand nextActivity = null;
		    Iterator it = activityList.iterator();
			int iCounter = 0;		    
			while(it.hasNext())
			{
				nextActivity = (WFOperand)it.next();
				PSUtility.writeOut("WFCmdCreateChildWorkitem.execute(): Activity Name : " + nextActivity.getStringValue(iWorkitem));
				strCreateChildWIXML.append("<Activity>");
				strCreateChildWIXML.append(gen.writeValueOf("ActivityName", nextActivity.getStringValue(iWorkitem)));
				
				// iCounter keeps this entry aligned with the flag that set stored for the same
				// activity.
				strCreateChildWIXML.append(gen.writeValueOf("GenerateSameParent", String.valueOf(generateSameParentList.get(iCounter))));
				
				// Rebuilt from the current workitem for every activity. On any failure it throws,
				// and nothing is added to the workitem.
				strCreateChildWIXML.append(createAttributeXML(iWorkitem));
				strCreateChildWIXML.append("</Activity>");
				iCounter++;
			}				
			PSUtility.writeOut("WFCmdCreateChildWorkitem.execute(): Setting XML in workitem : " + strCreateChildWIXML.toString());
			// All activities go in one call as concatenated Activity elements, so two activities
			// give <Activity>…</Activity><Activity>…</Activity>.
			iWorkitem.addCreateChildWIInfo(strCreateChildWIXML.toString());			
		}
		} catch (Exception e) {
			PSUtility.writeErr(e);
		}

	}

	/**
	 * Builds an Attributes document from the template. Each Attribute entry copies one value,
	 * either the literal Param2 or the workitem value at VariableId_2/VarFieldId_2, into the
	 * target VariableId_1/VarFieldId_1 through getModifiedAttributeDoc. The document is then
	 * turned into a string. Any error is logged and rethrown as a RuntimeException.
	 */
	private String createAttributeXML( WFWorkitem iWorkitem) 
	{
		String attributeXML = "";
		try
		{
			XMLParser xmlParser = new XMLParser(this.attributeString);
			int iAttributeCount = xmlParser.getNoOfFields("Attribute");
			Document doc = Utility.createDocumentWithRoot("Attributes");
			XMLParser attributeParser = new XMLParser();
			for (int iCounter = 1; iCounter <= iAttributeCount; iCounter ++) {

				if (iCounter == 1) {
					attributeParser.setInput(xmlParser.getFirstValueOf("Attribute"));
				} else {
					attributeParser.setInput(xmlParser.getNextValueOf("Attribute"));
				}
				attributeParser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, false, null);
				attributeParser.getStringValueOf("Type1", 0, Integer.MAX_VALUE, false, null);
				attributeParser.getStringValueOf("ExtObjId1", 0, Integer.MAX_VALUE, false, null);
				String variableId_1 = attributeParser.getStringValueOf("VariableId_1", 0, Integer.MAX_VALUE, false, null);
				String varFieldId_1 = attributeParser.getStringValueOf("VarFieldId_1", 0, Integer.MAX_VALUE, false, null);

				String param_2 = attributeParser.getStringValueOf("Param2", 0, Integer.MAX_VALUE, false, null);
				String type_2 = attributeParser.getStringValueOf("Type2", 0, Integer.MAX_VALUE, false, null);
				attributeParser.getStringValueOf("ExtObjId2", 0, Integer.MAX_VALUE, false, null);
				String variableId_2 = attributeParser.getStringValueOf("VariableId_2", 0, Integer.MAX_VALUE, false, null);
				String varFieldId_2 = attributeParser.getStringValueOf("VarFieldId_2", 0, Integer.MAX_VALUE, false, null);

				boolean bIsConstant = false;

				// "C" (any case) means Param2 is a literal. Otherwise the value is read from the
				// workitem by VariableId_2/VarFieldId_2, which must be numeric. A missing Type2
				// throws here, and the method then throws to its caller.
				if (type_2.equalsIgnoreCase("C")) {

					bIsConstant = true;
				}

				String replaceValue = null;

				if( bIsConstant ) {

					replaceValue = param_2;
				} else {

					// Example: VariableId_2 "3" and VarFieldId_2 "0" copy the workitem's value for
					// variable 3, field 0.
					replaceValue = iWorkitem.getValueOf(Integer.parseInt(variableId_2), Integer.parseInt(varFieldId_2));
				}	

				PSUtility.writeOut("[createStandardAttributeXML] : replaceValue ::::::::: " + replaceValue);

				// getModifiedAttributeDoc returns the document to use next, so each attribute is
				// applied on top of the earlier ones. Example: Type2 "C", Param2 "5", VariableId_1
				// "10" and VarFieldId_1 "0" put 5 at variable 10, field 0. A missing target id
				// makes parseInt throw.
				doc = iWorkitem.getModifiedAttributeDoc(Integer.parseInt(variableId_1), Integer.parseInt(varFieldId_1), replaceValue, doc);

			}

			attributeXML = CreateNewInstance.getStringFromXMLDocument(doc);
    		PSUtility.writeOut("Attribute XML obtained ::::::::: "  + attributeXML);
		}
		catch(Exception ex)
		{
			PSUtility.writeErr(ex);
			throw new RuntimeException(ex);
		}
		// attributeXML is assigned only after the loop succeeds, so a failure throws and never
		// yields partial XML.
		return attributeXML;
	}
}
