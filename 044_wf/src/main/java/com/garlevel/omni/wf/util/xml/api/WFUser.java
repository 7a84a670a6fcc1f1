/*
 * Builds and sends user-list and group-list requests through XMLGenerator and
 * WFXmlWrapper.execute, and each request ends with a BatchInfo paging block. WMGetUserList adds
 * Filter and DateRange blocks only when their arguments are set. WFGetGroupList sends a queue key
 * plus paging and nothing else. No state is shared between calls.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class WFUser
{
	/** Get User List
	 */
	public static String WMGetUserList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strProcessDefID, String strActivityIndex, String strQueueIndex, String strDataFlag, String strDateFrom, String strDateTo, String strUserStatus, String strSortOrder, String strOrderBy, String strLastValue, String strLastIndex, String strNoOfRecordsToFetch, String strGroupIndex )
	{
		XMLGenerator xmlDataGen = new XMLGenerator();
		xmlDataGen.writeBeginCall("WMGetUserList");
		xmlDataGen.writeElement("Option", "WMGetUserList");
		xmlDataGen.writeElement("EngineName", strEngineName);
		xmlDataGen.writeElement("SessionId", strSessionId);
		xmlDataGen.writeElement("DataFlag", strDataFlag);
		// Filter is written only when the process, activity, queue, status, group or a date bound is
		// non-null. A group index on its own also causes it, so that it is sent.
		if(strProcessDefID != null || strActivityIndex != null || strQueueIndex != null || strUserStatus != null || strDateFrom != null || strDateTo != null || strGroupIndex != null) {
			xmlDataGen.writeStartTag("Filter");
			// Parameter names and tags differ: strActivityIndex goes out as ActivityID,
			// strQueueIndex as QueueID and strGroupIndex as GroupID. All five are written once
			// Filter is open, even the ones that are null.
			xmlDataGen.writeElement("ProcessDefinitionID", strProcessDefID);
			xmlDataGen.writeElement("ActivityID", strActivityIndex);
			xmlDataGen.writeElement("QueueID", strQueueIndex);
			xmlDataGen.writeElement("UserStatus", strUserStatus);
			xmlDataGen.writeElement("GroupID", strGroupIndex);

			// DateRange is written only when at least one bound is set. For example, with
			// strDateFrom set and strDateTo null, the block is written and To is passed null. With
			// only strGroupIndex set, Filter is written but DateRange is not.
			if(strDateFrom != null || strDateTo != null) {
				xmlDataGen.writeStartTag("DateRange");
				xmlDataGen.writeElement("From", strDateFrom);
				xmlDataGen.writeElement("To", strDateTo);
				xmlDataGen.writeEndTag("DateRange");
			}
			xmlDataGen.writeEndTag("Filter");
		}
		// BatchInfo is written every time, after and outside any Filter.
		xmlDataGen.writeStartTag("BatchInfo");
		xmlDataGen.writeElement("SortOrder", strSortOrder);
		xmlDataGen.writeElement("OrderBy", strOrderBy);
		xmlDataGen.writeElement("LastValue", strLastValue);
		xmlDataGen.writeElement("LastIndex", strLastIndex);
		xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
		xmlDataGen.writeEndTag("BatchInfo");
		xmlDataGen.writeEndCall("WMGetUserList");
		String strOutputXml = null;
		strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
		return strOutputXml;
	}
	/**  Get Group List
	 */
	public static String WFGetGroupList(String strJtsIp, int nJtsPort, int nDebug, String strEngineName, String strSessionId, String strSortOrder, String strOrderBy, String strLastValue, String strLastIndex, String strNoOfRecordsToFetch, String strQueueIndex)
	{
		XMLGenerator xmlDataGen = new XMLGenerator();
		xmlDataGen.writeBeginCall("WFGetGroupList");
		xmlDataGen.writeElement("Option", "WFGetGroupList");
		xmlDataGen.writeElement("EngineName", strEngineName);
		xmlDataGen.writeElement("SessionId", strSessionId);
		// strQueueIndex is written at the top level as QueueID, with no Filter wrapper, ahead of
		// the paging block.
		xmlDataGen.writeElement("QueueID", strQueueIndex);
		xmlDataGen.writeStartTag("BatchInfo");
		xmlDataGen.writeElement("SortOrder", strSortOrder);
		xmlDataGen.writeElement("OrderBy", strOrderBy);
		xmlDataGen.writeElement("LastValue", strLastValue);
		xmlDataGen.writeElement("LastIndex", strLastIndex);
		xmlDataGen.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
		xmlDataGen.writeEndTag("BatchInfo");
		xmlDataGen.writeEndCall("WFGetGroupList");

		String strOutputXml = null;
		strOutputXml = WFXmlWrapper.execute(xmlDataGen.getXml().toString(), strJtsIp, nJtsPort);
		return strOutputXml;
	}
}
