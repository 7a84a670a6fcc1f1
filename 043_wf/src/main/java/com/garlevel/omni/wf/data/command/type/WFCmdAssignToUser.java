/*
 * Works out a user name and stores it in the workitem's AssignedUser attribute. set reads Param1
 * and Param2 into two operands, and execute then takes one of two paths. With Param1 "ROLE" it
 * asks the engine, through WFGetUserforRole and a broker call, for the user holding a role
 * relative to a user or group. Otherwise it copies a workitem attribute or the literal Param1. set
 * must run before execute, because execute reads the operands that set builds.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.StringTokenizer;

public class WFCmdAssignToUser extends WFCommand {
	/**
	 * Param1: "ROLE" in any case selects the role lookup; any other text names a workitem
	 * attribute or, failing that, a user.
	 */
	private WFOperand operand1 = null;
        
        /**
         * Param2, read only in ROLE mode: either "object.role" or a bare role name.
         */
        private WFOperand operand2 = null;

        public WFCmdAssignToUser(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}

	public void execute(WFWorkitem iWorkitem) {
            String roleUser = "";
		PSUtility.writeOut("WFCmdAssignToUser.execute(): going to execute for wi " + iWorkitem.getProcessInstanceId(), regInfo);
                String attribute=null;
                String assignedUser = "";
                String param1=null;
                String param2=null;
                String roleName = null;
		try {
                    param1 = operand1.getName().trim();
                    if (param1.equalsIgnoreCase("ROLE")) {
                        //api call to find the role
                        param2 = operand2.getName().trim();
                        // Stays 'U' unless the first token of Param2 gives a null or empty
                        // attribute value, which switches it to 'G' and uses the token itself as
                        // the group name.
                        char objectType = 'U';
                        StringTokenizer strToTokenize=  new StringTokenizer(param2,".");
                        // StringTokenizer skips empty tokens, so "Initiator..Manager" still splits
                        // in two, while "a.b.c" gives three and falls to the else branch with the
                        // whole string as the role name. Example: "Initiator.Manager", with
                        // Initiator holding "u1", asks for role Manager relative to user u1.
                        if (strToTokenize.countTokens()==2) {
                            String attributeOrGroupName = strToTokenize.nextToken();
                            roleName = strToTokenize.nextToken().trim();
                            attribute = iWorkitem.getValueOf(attributeOrGroupName);
                            if (attribute==null || attribute.equals("")) {
                                attribute = attributeOrGroupName; // if attribute not found then it is a group
                                objectType = 'G';
                            }
                        }
                        else {
                            roleName = param2;
                            // With no object in Param2 the role is resolved against ProcessedBy,
                            // or against AssignedUser when ProcessedBy is null; an empty
                            // ProcessedBy is kept, not replaced.
                            attribute = iWorkitem.getValueOf("ProcessedBy");
                            if(attribute==null){
                                attribute = iWorkitem.getValueOf("AssignedUser");
                            }
                        }
                        roleUser = WFGetUserforRole(iWorkitem.getProcess().getEngineName(), regInfo.getDMSSessionId(iWorkitem.getProcess().getEngineName()), attribute,objectType,roleName ,1);
                        if(!roleUser.equals(""))
                            assignedUser = roleUser;
                        else
                            assignedUser = "";
                    }
                    else{
                        // Example: Param1 "Approver" with Approver holding "u2" assigns u2; if the
                        // workitem returns null for that name, the text "Approver" itself becomes
                        // the user.
                        attribute = iWorkitem.getValueOf(param1);
                        if (attribute==null) // if attribute not found then it is a user
                            attribute = param1;
                        assignedUser=attribute;
                    }
                } catch (Exception e) {
			// Any exception in either branch is logged and leaves assignedUser as "", so the write
			// below then clears AssignedUser.
			PSUtility.writeErr(e, regInfo);
		}
		iWorkitem.setValueOf("AssignedUser", assignedUser);
		PSUtility.writeOut("WFCmdAssignToUser.execute(): SUCCESS wi " + iWorkitem.getProcessInstanceId(), regInfo);
	}

	public void set(String iXML) throws XMLParseException {
		XMLParser xmlParser = new XMLParser(iXML);
		set(xmlParser);
	}

	public void set(XMLParser iXMLParser) throws XMLParseException {
		operand1 = new WFOperand();
		operand1.setName(iXMLParser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		operand1.setType(iXMLParser.getStringValueOf("Type1", 0, Integer.MAX_VALUE, true, null));
                operand2 = new WFOperand();
		operand2.setName(iXMLParser.getStringValueOf("Param2", 0, Integer.MAX_VALUE, false, null));
		operand2.setType(iXMLParser.getStringValueOf("Type2", 0, Integer.MAX_VALUE, false, null));
	}
        private String WFGetUserforRole(String strEngineName, String strSessionId, String objectName, char objectType, String roleName, int debugFlag) throws Exception{
		String userNameToReturn = "";
		String parseXml = null;
		int maincode = -1;
		XMLParser parser =null;

		// The object and role names are trimmed here, and the object type char is sent as a
		// one-character string.
		parseXml = WFCallBroker.makeCall(regInfo,CreateXML.WFGetUsersForRole(strEngineName, strSessionId, objectName.trim(), objectType+"", roleName.trim()).toString());
		parser = new XMLParser(parseXml);
		maincode = -1;
		try {
			// A missing or non-numeric Maincode leaves -1, so only an explicit 0 yields the
			// Username value; every other result returns "".
			maincode = Integer.parseInt(parser.getValueOf("Maincode"));
		}
		catch (Exception e1) { }

		if ( maincode == 0) {
			userNameToReturn = parser.getValueOf("Username");
		}

		return userNameToReturn;
	}      
}
