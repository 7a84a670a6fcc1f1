package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

/**
 * The Class MoveFolder.
 */
public class MoveFolder {
	
	/**
	 * Move completed.
	 *
	 * @param strEngineName the str engine name
	 * @param strSessionId the str session id
	 * @param strProcessDefId the str process def id
	 * @param strProcessInstanceId the str process instance id
	 * @param regInfo the reg info
	 * @return true, if successful
	 */
	public static boolean moveCompleted(String strEngineName,
			String strSessionId, String strProcessDefId,
			String strProcessInstanceId, RegistrationInfo regInfo) {
		// Any failure inside move(), including a non-numeric MainCode, is logged through regInfo
		// and returned as false rather than thrown.
		try{
			move(strEngineName, strSessionId, strProcessDefId,
					strProcessInstanceId, "CompletedFolderId",regInfo);
			return true;
		}catch(Exception e){
			PSUtility.writeOut("MoveFolder.moveCompleted(): Error in moving folder: " + e.getMessage(),regInfo);
			return false;
		}
	}
	
	/**
	 * Move discarded.
	 *
	 * @param strEngineName the str engine name
	 * @param strSessionId the str session id
	 * @param strProcessDefId the str process def id
	 * @param strProcessInstanceId the str process instance id
	 * @param regInfo the reg info
	 * @return true, if successful
	 */
	public static boolean moveDiscarded(String strEngineName,
			String strSessionId, String strProcessDefId,
			String strProcessInstanceId, RegistrationInfo regInfo) {
		// Same as moveCompleted, but the target folder id is read from the DiscardFolderId tag.
		try{
			move(strEngineName, strSessionId, strProcessDefId,
					strProcessInstanceId, "DiscardFolderId",regInfo);
			return true;
		}catch(Exception e){
			PSUtility.writeOut("MoveFolder.moveDiscarded(): Error in moving folder: " + e.getMessage(),regInfo);
			return false;
		}
	}
	
	/**
	 * Move.
	 *
	 * @param strEngineName the str engine name
	 * @param strSessionId the str session id
	 * @param strProcessDefId the str process def id
	 * @param strProcessInstanceId the str process instance id
	 * @param strFolderTag the tag naming the destination folder id
	 * @param regInfo the reg info
	 * @throws Exception the exception
	 */
	private static void move(String strEngineName, String strSessionId,
			String strProcessDefId, String strProcessInstanceId,
			String strFolderTag, RegistrationInfo regInfo) throws Exception {
		// A blank tag name skips the move entirely, and the public wrappers then return true.
		if (strFolderTag == null
				|| strFolderTag.trim().equalsIgnoreCase(""))
			return;
		
		int nMainCode;
		String strOutXML, strTargetFolderId, strPIFolderId;
		XMLParser xmlParser = null;
		
		StringBuffer strInputXML = CreateXML.WFGetDMSFolderDefinition(
				strEngineName, strSessionId, strProcessDefId);				
		strOutXML = WFCallBroker.makeCall(regInfo, strInputXML.toString());
		xmlParser = new XMLParser(false,strOutXML);
		// A missing or non-numeric MainCode makes parseInt throw, which the wrappers turn into
		// false.
		nMainCode = Integer.parseInt(xmlParser.getValueOf("MainCode"));
		if (nMainCode > 0)
			throw new Exception("Error in getting folder def");
		// strFolderTag is used as the tag name, so the caller picks which configured folder id
		// becomes the destination.
		strTargetFolderId = xmlParser.getValueOf(strFolderTag);
		if(strTargetFolderId == null || strTargetFolderId.trim().equals(""))
			throw new Exception("Null or Empty folder ID");
		
		strInputXML = CreateXML.WMGetProcessInstanceAttributeValue(strEngineName
						.toString(), strSessionId, strProcessInstanceId,
						"ITEMINDEX");
		strOutXML = WFCallBroker.makeCall(regInfo,strInputXML.toString());
		xmlParser = new XMLParser(false,strOutXML);
		nMainCode = Integer.parseInt(xmlParser.getValueOf("MainCode"));
		if (nMainCode > 0)
			throw new Exception("Error in getting PI Attribute");
		// The ITEMINDEX attribute value is used as the index of the folder being moved.
		strPIFolderId = xmlParser.getValueOf("Value");
		if(strPIFolderId == null || strPIFolderId.trim().equalsIgnoreCase(""))
			throw new Exception("Null or Empty process instance folder ID");
		
		strInputXML = CreateXML.NGOMoveFolder(strEngineName, strSessionId, strPIFolderId, strTargetFolderId);
		strOutXML = WFCallBroker.makeCall(regInfo,strInputXML.toString());
		xmlParser = new XMLParser(false,strOutXML);
		// This call reports its result in Status, not MainCode, and only a negative value counts
		// as failure.
		nMainCode = Integer.parseInt(xmlParser.getValueOf("Status"));
		if (nMainCode < 0)
			throw new Exception("Error in Moving folder");
	}
}
