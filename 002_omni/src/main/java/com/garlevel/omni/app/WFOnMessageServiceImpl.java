/*
 * Handles an incoming message by finding the matching workitem and moving it forward within one
 * session. It connects with the request's credentials, reads the search criteria for the
 * configured process and activity, and searches workitems using those criteria and the request. It
 * then splits the first hit for the event, locks the new workitem, writes the request's attributes
 * to it and completes it. Each step's main code is checked, and the first failure stops the chain
 * and sets errorFlag. The session is disconnected afterwards and the outcome is mapped to a status
 * code and description; on success the description carries the process instance id.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFOnMessageRequest;
import com.garlevel.omni.data.WFOnMessageResponse;
import com.garlevel.omni.data.WFSearchWorkitemsByDataResponse;
import com.garlevel.omni.data.WFSetAttributesResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.data.WFWorkitemBDO;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

import java.util.ArrayList;

public class WFOnMessageServiceImpl extends WFService  implements WFOnMessageService{
	/**
	 * These fields start as null and 0 and supply the engine name, the process used for the
	 * search, and the activity used for the criteria and the split.
	 */
	protected String processName = null;
	protected int processDefId = 0;
	protected String engineName = null;
	protected String activityName = null;
	protected int activityId = 0;
	protected int associatedActivityId = 0;

	@Override
	public WFOnMessageResponse wfOnMessageGeneric(
	WFOnMessageRequest wfOnMessageRequest) {

	WFOnMessageResponse response = new WFOnMessageResponse();
	

	response.setTxnStatus(new WFStatus());
	boolean errorFlag = false;
	WFSearchWorkitemsByDataResponse searchResponse = null;
	// mainCode holds the most recent step's main code and errorCode holds a code chosen for the
	// failure; the final status mapping reads both.
	int mainCode = 0;
	int errorCode = 0;
	// sessionId is set only after a successful connect, so the catch block disconnects only a
	// session that is still open.
	Integer sessionId = null;
	WFWorkitemBDO workitem = null;
	try {

	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] wfOnMessageGeneric() started .... ");
	WFUserBDO userBDO = new WFUserBDO();
	userBDO.setUserName(wfOnMessageRequest.getUserName());

	WFConnectResponse connectResponse = WFXMLToObjAdaptor
	.wfConnect(businessDelegate
	.makeCall(WFObjToXMLAdaptor.wfConnect(engineName,
	userBDO,
	wfOnMessageRequest.getPassword(), true, "en-US")), engineName);

	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] wfOnMessageGeneric() connectResponse >> " + connectResponse);
	if (connectResponse != null
	&& connectResponse.getTxnStatus().getMainCode().equals("0")) 
	{
	wfOnMessageRequest.setUserName(null);
	wfOnMessageRequest.setPassword(null);
	sessionId = connectResponse.getSessionId();
	

	String searchCriteriaXml = businessDelegate.makeCall(WFObjToXMLAdaptor
	.wfGetSearchCriteria(engineName,
	processDefId, activityId));
	
	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] wfOnMessageGeneric() Output>> " + searchCriteriaXml);
	// Each substring runs from the opening tag through the end of the closing tag, tags included.
	// If a tag is missing, indexOf gives -1 and substring throws, and the catch reports that as an
	// error.
	String inProcessVariablesXml = searchCriteriaXml.substring(searchCriteriaXml
	.indexOf("<InProcessVariables>"), searchCriteriaXml.indexOf
	("</InProcessVariables>") + "</InProcessVariables>".length());
	
	

	String searchVariablesXml = searchCriteriaXml.substring(searchCriteriaXml.indexOf("<SearchVariables>"),
	searchCriteriaXml.indexOf("</SearchVariables>") + "</SearchVariables>".length());
	ArrayList inProcessArr = WFXMLToObjAdaptor.wfGetSearchCriteriaArray(
	inProcessVariablesXml, engineName);
	ArrayList searchArr = WFXMLToObjAdaptor.wfGetSearchCriteriaArray(
	searchVariablesXml, engineName);

	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] ArrayList of InProcessAttributes >> "+ inProcessArr);
	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] ArrayList of searchAttributes >> "
	+ searchArr);



	
	String searchXml = null;

	searchXml =	WFObjToXMLAdaptor.wfSearchWorkitemsByDataExt(connectResponse.getSessionId(), engineName, processName,
					processDefId, 0, "", wfOnMessageRequest, inProcessArr, searchArr, 20);

	

	WFWebServiceUtility.writeOut(engineName,"[WFOnMessageServiceImpl] wfOnMessageGeneric() searchInputXml "
	+ searchXml);
	searchResponse = WFXMLToObjAdaptor.wfSearchWorkitemsByData( businessDelegate.makeCall(searchXml));
	// parseInt throws NumberFormatException when the main code is not an integer, and that ends in
	// the catch block.
	mainCode = Integer.parseInt(searchResponse.getTxnStatus().getMainCode());
	


	
	if (mainCode == 0) 
	{
		// The request is replaced by what setSearchAttribsNull returns for the two criteria lists.
		// That object later supplies the attributes written to the new workitem.
		wfOnMessageRequest = (WFOnMessageRequest) WFWebServiceUtility.setSearchAttribsNull(inProcessArr, searchArr, wfOnMessageRequest);

		WFWorkitemBDO[] workitems = searchResponse.getWorkitems();
		workitem = new WFWorkitemBDO();
		

		// Only the first hit is used, even when the search returns several workitems.
		if (workitems != null && workitems.length > 0)
		{
			workitem.setWorkitemId(workitems[0].getWorkitemId());
			workitem.setProcessInstanceID(workitems[0].getProcessInstanceID());
			// A process instance state of 3 through 6 stops the flow with errorCode 22, which is
			// reported as "Workitem is not Valid". A state of 2 or 7, for example, goes on to the
			// split.
			if (workitems[0].getProcessInstanceState() > 2
			&& workitems[0].getProcessInstanceState() <= 6) {
				errorCode = 22;
				errorFlag = true;
			}
			
			else 
			{
				WFWorkitemBDO newWorkitem = null;

				newWorkitem = WFXMLToObjAdaptor
				.wfSplitWorkitemForEvent(businessDelegate
				.makeCall(WFObjToXMLAdaptor.wfSplitWorkitemForEvent(connectResponse.getSessionId(), engineName,processDefId, activityName, activityId, workitem.getProcessInstanceID(), workitem.getWorkitemId())),engineName);

				
				if (newWorkitem != null) 
				{
				// The lock reply is parsed with wfGetWorkitem, which here yields the main code as
				// an int.
				mainCode = WFXMLToObjAdaptor.wfGetWorkitem(businessDelegate.makeCall(WFObjToXMLAdaptor.wfLockWorkitem(connectResponse.getSessionId(), engineName,
				newWorkitem.getProcessInstanceID(), 	newWorkitem.getWorkitemId())),engineName);

				

				if (mainCode == 0) 
				{
				WFSetAttributesResponse setAttributesResponse = WFXMLToObjAdaptor.wfSetAttributes(businessDelegate
				.makeCall(WFObjToXMLAdaptor.wfSetAttributesExt(connectResponse
				.getSessionId(), engineName, newWorkitem
				.getProcessInstanceID(),
				newWorkitem.getWorkitemId(),
				wfOnMessageRequest, "")), engineName);
				mainCode = Integer.parseInt(setAttributesResponse
				.getTxnStatus().getMainCode());

				
				if (mainCode == 0) 
				{
		
				// The complete-workitem reply is parsed with wfStartProcess, which returns its
				// main code as an int.
				mainCode = WFXMLToObjAdaptor
				.wfStartProcess(
				businessDelegate
				.makeCall(WFObjToXMLAdaptor
				.wfCompleteWorkitem(
				connectResponse
				.getSessionId(),
				engineName,
				newWorkitem
				.getProcessInstanceID(),
				newWorkitem
				.getWorkitemId())),
				engineName);
				
				if (mainCode != 0) 
				{
				errorFlag = true;
				
				} // end of wfStartProcess statement
				} // end of wfSetAttributes statement
				else {
				errorFlag = true;
				
				} // end of wfSetAttributes statement
				} // end of wfLockWorkitem statement
				else {
				errorFlag = true;
				
				} // end of wfLockWorkitem statement

				} // end of wfSplitWorkitemForEvent statement
				else {
				errorFlag = true;
				
				} // end of wfSplitWorkitemForEvent statement

				} // not in invalid state

				} // workitems exists
				else { // no records
				// A null or empty hit list gives errorCode 18, which is reported as "No Records
				// From search".
				errorCode = 18;
				errorFlag = true;

				} // end if no records

				} 
				else {
								errorCode = mainCode;
								errorFlag = true;

			} // end of search statement

					} else {
								// A failed connect uses the connect main code as errorCode, or 0
								// when no reply was parsed.
								errorCode = (connectResponse != null) ? Integer.parseInt(connectResponse.getTxnStatus().getMainCode()) : 0;
								errorFlag = true;

		} // end of connect statement

		// A failure without a specific errorCode falls back to the last step's mainCode.
		if (errorFlag && errorCode == 0)
			errorCode = mainCode;
		if (sessionId != null) {
						// sessionId is cleared before the disconnect so that the catch block does
						// not disconnect the same session again if this call throws.
						int openSession = sessionId;
						sessionId = null;
						// The disconnect result overwrites mainCode, while errorCode keeps the
						// step's code. For example, a search with no hits sets errorCode 18; a
						// disconnect that returns 0 leaves mainCode at 0, so the status becomes
						// "18".
						mainCode = Integer
				.parseInt(WFXMLToObjAdaptor
				.wfDisConnect(businessDelegate
				.makeCall(WFObjToXMLAdaptor.wfDisConnect(engineName,
				openSession)))
				.getTxnStatus().getMainCode());
				
		}

		} catch (Exception ex) {
		WFWebServiceUtility.writeErr(engineName, ex);
		errorFlag = true;
		// This closes only a session that was not yet passed to the normal disconnect, and a
		// failure here is only logged.
		if (sessionId != null) {
			try {
				businessDelegate.makeCall(WFObjToXMLAdaptor.wfDisConnect(engineName, sessionId));
			} catch (Exception disconnectEx) {
				WFWebServiceUtility.writeErr(engineName, disconnectEx);
			}
		}
		}

		if (errorFlag) {

		// A non-zero mainCode takes priority over errorCode, and -9999 is used when both are zero.
		if (mainCode != 0)
		response.getTxnStatus().setMainCode(String.valueOf(mainCode));
		else if (errorCode != 0)
		response.getTxnStatus().setMainCode(String.valueOf(errorCode));
		else
		response.getTxnStatus().setMainCode("-9999");

		// The description depends only on errorCode. The values 11, 18, and 6 or 22 have their own
		// texts, and any other value gets the generic text.
		if (errorCode == 11)
		response.getTxnStatus().setDescription("Invalid Session");
		else if (errorCode == 18)
		response.getTxnStatus().setDescription("No Records From search");
		else if (errorCode == 6 || errorCode == 22)
		response.getTxnStatus().setDescription("Workitem is not Valid");
		else
		response.getTxnStatus().setDescription(
		"Contact Administrator, error at server !! ");

		}

		else {
		// workitem is set only on the path that reaches the split, and its process instance id is
		// returned as the description.
		response.getTxnStatus().setMainCode("0");
		response.getTxnStatus().setDescription(
				workitem.getProcessInstanceID());
		}

		return response;
	}
}
