/*
 * Builds request XML strings for workflow and folder calls, one static method per request. Every
 * method creates its own XMLGenerator, writes a 1.0 header, opens a call element, writes an Option
 * element repeating that call name, adds the parameters as child elements and closes the call,
 * then returns getXml() as a string. Numeric ids are written with String.valueOf, so 42 becomes
 * "42" and -1 becomes "-1". Most methods also pass the finished XML to WFXMLInterface.WriteToLog,
 * whose body is empty, so that text goes nowhere. The class keeps no state between calls, so the
 * methods can be called in any order.
 */
package com.garlevel.omni.wfxml.util;

import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wfxml.app.WFXMLInterface;

public class WFObjToXMLAdaptor {
		
	/**
	 * Builds a WMConnect login request with participant type U; Name, Password and Locale are
	 * written exactly as passed.
	 */
	public static String wfConnect(String engineName, String userName, String password, boolean bForceFulLogin, String locale) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMConnect");
		xmlGenerator.writeElement("Option", "WMConnect");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("Name", userName);
		xmlGenerator.writeElement("Password", password);
		xmlGenerator.writeElement("ParticipantType", "U");

		// The flag is inverted into UserExist: a forced login (true) writes N and a normal login
		// (false) writes Y.
		if(bForceFulLogin){
			xmlGenerator.writeElement("UserExist", "N");
		}else{
			xmlGenerator.writeElement("UserExist", "Y");
		}

		xmlGenerator.writeElement("Locale", locale);
		xmlGenerator.writeEndCall("WMConnect");
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds the WMDisConnect request naming the engine and the session; the int session id is
	 * turned into text, for example 1050 into "1050".
	 */
	public static String wfDisConnect(String engineName, int sessionID) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMDisConnect");
		xmlGenerator.writeElement("Option", "WMDisConnect");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionID));
		xmlGenerator.writeEndCall("WMDisConnect");
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds a WMChangeWorkItemState request that identifies one work item by process instance id
	 * plus work item id. workItemState is written as given, with no check against any list of
	 * states.
	 */
	public static String wfChangeWorkItemState(int sessionID,
            String engineName,
            String processInstanceID,
            int workitemID,
            String workItemState) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMChangeWorkItemState");
		xmlGenerator.writeElement("Option", "WMChangeWorkItemState");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionID));
		xmlGenerator.writeElement("ProcessInstanceId", processInstanceID);
		xmlGenerator.writeElement("WorkItemId", String.valueOf(workitemID));
		xmlGenerator.writeElement("WorkItemState", workItemState);
		xmlGenerator.writeEndCall("WMChangeWorkItemState");

		WFXMLInterface.WriteToLog("The change WorkItem input is: " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}

	/**
	 * Builds a WMGetProcessList request with fixed options: DataFlag N, StateFlag B,
	 * LatestVersionFlag N, and empty Queuename, From and To elements. Only the engine name and
	 * session id change from call to call.
	 */
	public static String wfGetProcessList(int sessionID,
            String engineName) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMGetProcessList");
		xmlGenerator.writeElement("Option", "WMGetProcessList");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionID));
		xmlGenerator.writeElement("DataFlag", "N");
		xmlGenerator.writeElement("Queuename", "");
		xmlGenerator.writeElement("StateFlag", "B");
		xmlGenerator.writeElement("From", "");
		xmlGenerator.writeElement("To", "");
		xmlGenerator.writeElement("LatestVersionFlag", "N");
		xmlGenerator.writeEndCall("WMGetProcessList");

		WFXMLInterface.WriteToLog("The change WorkItem input is: " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds a WMCreateProcessInstance request for process definition processDefID, with
	 * ActivityId taken from the caller. Unlike the builders above, it declares no checked
	 * exception.
	 */
	public static String wfCreateProcessInstance(int sessionID, String engineName, int processDefID, int ActivityId){
		
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMCreateProcessInstance");
		xmlGenerator.writeElement("Option", "WMCreateProcessInstance");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionID));
		xmlGenerator.writeElement("ProcessDefinitionId", String.valueOf(processDefID));
		xmlGenerator.writeElement("ActivityId", String.valueOf(ActivityId));
		xmlGenerator.writeEndCall("WMCreateProcessInstance");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfCreateProcessInstance() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds an NGOAddFolder request, which uses other element names than the workflow calls: the
	 * engine name goes into CabinetName and the session id into UserDBId. The new folder goes
	 * under parentFolderID, and DuplicateName is fixed at N.
	 */
	public static String ngoAddFolder(int sessionID, String engineName, String folderName, int parentFolderID){
		
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("NGOAddFolder");
		xmlGenerator.writeElement("Option", "NGOAddFolder");
		xmlGenerator.writeElement("CabinetName", engineName);
		xmlGenerator.writeElement("UserDBId", String.valueOf(sessionID));
		xmlGenerator.writeElement("FolderName", folderName);
		xmlGenerator.writeElement("ParentFolderIndex", String.valueOf(parentFolderID));
		xmlGenerator.writeElement("DuplicateName", "N");
		xmlGenerator.writeEndCall("NGOAddFolder");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] ngoCreateFolder() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}

	/**
	 * Builds a WFGetDMSFolderDefinition request for one process definition, with OmniService
	 * always set to Y.
	 */
	public static String wfGetDMSFolderDefinition(int sessionId, String engineName, int processDefId){
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WFGetDMSFolderDefinition");
		xmlGenerator.writeElement("Option", "WFGetDMSFolderDefinition");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessDefinitionId", String.valueOf(processDefId));
		xmlGenerator.writeElement("OmniService", "Y");
		xmlGenerator.writeEndCall("WFGetDMSFolderDefinition");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfGetDMSFolderDefinition() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds a WFSetAttributes request for one work item whose Attributes part holds at most one
	 * item index of type F; OmniService and UserDefVarFlag are both fixed at Y.
	 */
	public static String wfSetAttributesExt(int sessionId, 
			String engineName, 
			String processInstanceId, 
			int workitemId,
			int itemIndex)
	{
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.createXMLHeader(1.0f);

		// The attribute text is built by hand before the call element is opened. For itemIndex 7
		// it is an ItemIndex element holding 7 followed by an ItemType element holding F. For any
		// negative itemIndex it stays empty, so Attributes gets an empty string.
		StringBuffer attribStrBuff = new StringBuffer(500);
		if(itemIndex >= 0){
			attribStrBuff.append("<ItemIndex>");
			attribStrBuff.append(itemIndex);
			attribStrBuff.append("</ItemIndex>");
			attribStrBuff.append("<ItemType>F</ItemType>");
		}

		xmlGenerator.writeBeginCall("WFSetAttributes");
		xmlGenerator.writeElement("Option", "WFSetAttributes");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessInstanceId", processInstanceId);
		// This builder writes the element as WorkitemId, while the other work item requests write
		// WorkItemId.
		xmlGenerator.writeElement("WorkitemId", String.valueOf(workitemId));
		xmlGenerator.writeElement("Attributes", attribStrBuff.toString());
		xmlGenerator.writeElement("OmniService", "Y");
		xmlGenerator.writeElement("UserDefVarFlag", "Y");
		xmlGenerator.writeEndCall("WFSetAttributes");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfsetAttributesExt() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();

	}

	/**
	 * Builds a WMAssignWorkItemAttributes request. Unlike the other builders, engineName comes
	 * before sessionId in the parameter list, and the caller supplies both userDefVarFlag and the
	 * Attributes content as attributesXML.
	 */
	public static String wfSetWIAttributes(String engineName, int sessionId,
            int workitemId, String processInstanceId, String userDefVarFlag, String attributesXML) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();

		try {
            xmlGenerator.createXMLHeader(1.0f);
            xmlGenerator.writeBeginCall("WMAssignWorkItemAttributes");
            xmlGenerator.writeElement("Option", "WMAssignWorkItemAttributes");
            xmlGenerator.writeElement("EngineName", engineName);
            xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
            xmlGenerator.writeElement("ProcessInstanceId", processInstanceId);
            xmlGenerator.writeElement("WorkItemId", String.valueOf(workitemId));
            xmlGenerator.writeElement("UserDefVarFlag", userDefVarFlag);
            xmlGenerator.writeElement("Attributes", attributesXML);
            xmlGenerator.writeEndCall("WMAssignWorkItemAttributes");
        } catch (Exception ex) {
			ex.printStackTrace();
		}
		
		WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfSetAttributes() STARTED !!! " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds a WMStartProcess request for an existing process instance; OmniService comes from the
	 * caller here instead of being fixed at Y.
	 */
	public static String wfStartProcess(int sessionId, String engineName, String processInstanceId, String omniService){
		
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMStartProcess");
		xmlGenerator.writeElement("Option", "WMStartProcess");
		xmlGenerator.writeElement("EngineName",engineName);
		xmlGenerator.writeElement("SessionId",String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessInstanceId",processInstanceId);
		xmlGenerator.writeElement("OmniService",omniService);
		xmlGenerator.writeEndCall("WMStartProcess");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfStartProcess() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * The request built is WMGetWorkItem, for one work item identified by process instance id and
	 * work item id.
	 */
	public static String wfLockWorkitem(int sessionId, String engineName, String processInstanceId, int workitemId){
		
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMGetWorkItem");
		xmlGenerator.writeElement("Option", "WMGetWorkItem");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessInstanceId", processInstanceId);
		xmlGenerator.writeElement("WorkItemId", String.valueOf(workitemId));
		xmlGenerator.writeEndCall("WMGetWorkItem");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfGetWorkItem() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
		
	}
	
/**
 * Builds a WMUnlockWorkItem request, taking the same four values in the same order as
 * wfLockWorkitem.
 */
public static String wfUnLockWorkitem(int sessionId, String engineName, String processInstanceId, int workitemId){
		
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMUnlockWorkItem");
		xmlGenerator.writeElement("Option", "WMUnlockWorkItem");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessInstanceId", processInstanceId);
		xmlGenerator.writeElement("WorkItemId", String.valueOf(workitemId));
		xmlGenerator.writeEndCall("WMUnlockWorkItem");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor] wfUnlockWorkItem() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
		
	}
	
	/**
	 * Builds a WMFetchWorkItemAttributes request for one work item, with UserDefVarFlag fixed at
	 * Y.
	 */
	public static String wfFetchAttributes(int sessionId,
            String engineName, String processInstanceId,
            int workitemId) throws Exception 
	{
		XMLGenerator xmlGenerator = new XMLGenerator();

		xmlGenerator.createXMLHeader(1.0f);
		xmlGenerator.writeBeginCall("WMFetchWorkItemAttributes");
		xmlGenerator.writeElement("Option", "WMFetchWorkItemAttributes");
		xmlGenerator.writeElement("EngineName", engineName);
		xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
		xmlGenerator.writeElement("ProcessInstanceId", processInstanceId);
		xmlGenerator.writeElement("WorkItemId", String.valueOf(workitemId));
		xmlGenerator.writeElement("UserDefVarFlag", "Y");
		xmlGenerator.writeEndCall("WMFetchWorkItemAttributes");

		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] wfFetchWorkitemAttributes() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	}
	
	/**
	 * Builds a WFGetBPELProcessDefinition request; the element here is ProcessDefId, not
	 * ProcessDefinitionId as in wfCreateProcessInstance and wfGetDMSFolderDefinition.
	 */
	public static String wfGetBPELProcessDefinition(int sessionId,
			   String engineName, int ProcessDefId) throws Exception 
	   {
		   XMLGenerator xmlGenerator = new XMLGenerator();
			
			xmlGenerator.createXMLHeader(1.0f);
			xmlGenerator.writeBeginCall("WFGetBPELProcessDefinition");

			xmlGenerator.writeElement("Option", "WFGetBPELProcessDefinition");
			xmlGenerator.writeElement("EngineName", engineName);
			xmlGenerator.writeElement("SessionId", String.valueOf(sessionId));
			xmlGenerator.writeElement("ProcessDefId", String.valueOf(ProcessDefId));
			xmlGenerator.writeEndCall("WFGetBPELProcessDefinition");
		WFXMLInterface.WriteToLog("[WFObjToXMLAdaptor of WFXml] WFGetBPELProcessDefinition() Input XML >> " + xmlGenerator.getXml().toString());
		return xmlGenerator.getXml().toString();
	   }
			
	
	
	   }
