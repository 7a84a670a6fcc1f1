/*
 * Builds and sends queue requests. WMGetQueueList lists queues, with an optional Filter and with
 * paging; WFGetQueueProperty reads the properties of one queue. Both assemble XML through
 * XMLGenerator and send it with WFXmlWrapper.execute. WFGetQueueProperty also wraps the send in a
 * try and builds its own exception reply if the send throws.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class WFQueue
{
	public static String WMGetQueueList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName,String strSessionId,String strProcessDefID,
										String strQueueAssociation,String strActivityID,String strStreamID,String strSortOrder,String strOrderBy,
										String strLastValue,String strLastIndex,String strNoOfRecordsToFetch,String strDataFlag,String strQueueType,String strUserId ) {
		String strOutputXml = null;
		XMLGenerator xmlDataGen = new XMLGenerator();
		xmlDataGen.writeBeginCall("WMGetQueueList");
		xmlDataGen.writeElement("Option", "WMGetQueueList");
		xmlDataGen.writeElement("EngineName", strEngineName);
		xmlDataGen.writeElement("SessionId", strSessionId);

		// Filter is written only when at least one of the checked arguments is non-null. For
		// example, with only strUserId set, a Filter is written with UserId filled in. With all
		// checked arguments null, Filter is left out and the request goes straight to BatchInfo.
		if(strProcessDefID != null || strQueueAssociation != null || strStreamID != null || strQueueType != null || strQueueType != null || strUserId != null) {
			xmlDataGen.writeStartTag("Filter");
			xmlDataGen.writeElement("UserId", strUserId);
			xmlDataGen.writeElement("ProcessDefinitionID", strProcessDefID);
			xmlDataGen.writeElement("QueueAssociation", strQueueAssociation);
			xmlDataGen.writeElement("ActivityID", strActivityID);
			xmlDataGen.writeElement("StreamID", strStreamID);
			xmlDataGen.writeElement("QueueType", strQueueType);
			xmlDataGen.writeEndTag("Filter");
		}
		xmlDataGen.writeStartTag("BatchInfo");
		xmlDataGen.writeElement("SortOrder", strSortOrder);
		xmlDataGen.writeElement("OrderBy", strOrderBy);
		xmlDataGen.writeElement("LastValue", strLastValue);
		xmlDataGen.writeElement("LastIndex", strLastIndex);
		xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
		xmlDataGen.writeEndTag("BatchInfo");
		// DataFlag is written after BatchInfo here, not next to the session fields as it is in
		// other calls.
		xmlDataGen.writeElement("DataFlag", strDataFlag);
		xmlDataGen.writeEndCall("WMGetQueueList");
		xmlDataGen.writeElement("Option", "");
		strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
		return strOutputXml;
	}

	public static String WFGetQueueProperty(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strQueueId, String strDataFlag) {
		XMLGenerator xmlDataGen = new XMLGenerator();
		xmlDataGen.writeBeginCall("WFGetQueueProperty");
		xmlDataGen.writeElement("Option", "WFGetQueueProperty");
		xmlDataGen.writeElement("EngineName", strEngineName);
		xmlDataGen.writeElement("SessionId", strSessionId);
		xmlDataGen.writeElement("QueueID", strQueueId);
		xmlDataGen.writeElement("DataFlag", strDataFlag);
		xmlDataGen.writeEndCall("WFGetQueueProperty");
		xmlDataGen.writeElement("Option","");
		String strOutputXml = null;
		// If the send throws, the reply is rebuilt as an exception XML with a fixed MainCode of
		// 8001. It keeps the call name and EngineName, so it has the same outer shape as a normal
		// reply; SessionId and QueueID are not echoed back.
		try
		{
			strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
		}
		catch (Exception e)
		{
			xmlDataGen = new XMLGenerator(false);
			xmlDataGen.writeBeginCall("WFGetQueueProperty");
			xmlDataGen.writeElement("Option", "WFGetQueueProperty");
			xmlDataGen.writeElement("EngineName", strEngineName);
			xmlDataGen.writeStartTag("Exception");
			xmlDataGen.writeElement("MainCode", "8001");
			xmlDataGen.writeEndTag("Exception");
			xmlDataGen.writeEndCall("WFGetQueueProperty");
			strOutputXml =  xmlDataGen.getXml().toString();
		}
		return strOutputXml;
	}

}
