/*
 * Fetches a workitem's extended data for a user whose name and password come in the request. A
 * response class is picked by name from the engine, process and activity fields and is created by
 * reflection. The method then connects, calls the get-data operation with the new session, cuts
 * the Attributes section out of the reply and maps those attributes onto the generated object. A
 * session that was connected is disconnected in the finally block. Failures inside these steps are
 * reported through the response's status main code rather than thrown.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFGetWorkitemDataExtRequest;
import com.garlevel.omni.data.WFGetWorkitemDataExtResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

import java.util.ArrayList;

public class WFGetWorkitemDataExtServiceImpl extends WFService  implements WFGetWorkitemDataExtService
{

	/**
	 * These fields start as null and 0 and feed both the reflected class name and the engine name
	 * of every call.
	 */
	protected String processName = null;
	protected int processDefId = 0;
	protected String engineName = null;
	protected String activityName = null;
	protected int activityId = 0;

	@Override
	public WFGetWorkitemDataExtResponse WFGetWorkitemDataExtGeneric(WFGetWorkitemDataExtRequest request)  {
		// The names are joined with no separators. For example, engine "cab", process 5 and
		// activity 3 give "com.garlevel.omni.data.WFcab53WFGetWorkitemDataExtInitResponse".
		String className = "com.garlevel.omni.data.WF" + engineName
		+ processDefId + activityId
		+ "WFGetWorkitemDataExtInitResponse";
		Class clazz = null;
		Object generatedResponse = null;
		WFGetWorkitemDataExtResponse response = null;
		try {
		// Class.forName followed by newInstance needs a class with exactly this name and a public
		// no-argument constructor. Any failure, a missing class included, returns a -1 status at
		// once, and no connection is made.
		clazz = Class.forName(className);
		generatedResponse = clazz.newInstance();
		} catch (Exception cnfe) {
		WFWebServiceUtility.writeErr(engineName, cnfe);
		response = new WFGetWorkitemDataExtResponse();
		response.setTxnStatus(new WFStatus());
		response.getTxnStatus().setMainCode("-1");
		response.getTxnStatus().setDescription("Contact Administrator, error at server !! ");
		return response;
		}
		
		// The cast needs the generated class to be a subtype of WFGetWorkitemDataExtResponse. It
		// sits outside both try blocks, so a mismatch throws ClassCastException to the caller.
		response = (WFGetWorkitemDataExtResponse) generatedResponse;
		response.setTxnStatus(new WFStatus());
		boolean errorFlag = false;
		int mainCode = 0;
		WFConnectResponse connectResponse = null;
		try {
		WFWebServiceUtility.writeOut(engineName,
		"[WFGetWorkitemDataExtServiceImpl] WFGetWorkitemDataExtGeneric() started .... ");
		WFWebServiceUtility.writeOut(engineName,
		"[WFGetWorkitemDataExtServiceImpl] WFGetWorkitemDataExtGeneric() WFGetWorkitemDataExtRequest >> " + request);
		WFUserBDO userBDO = new WFUserBDO();
		userBDO.setUserName(request.getUserName());
		
		
		connectResponse = WFXMLToObjAdaptor
		.wfConnect(businessDelegate
		.makeCall(WFObjToXMLAdaptor.wfConnect(engineName,
		userBDO,
		request.getPassword(),
		true,"en-US")), engineName);
		WFWebServiceUtility.writeOut(engineName,
		"[WFGetWorkitemDataExtServiceImpl] WFGetWorkitemDataExtGeneric() connectResponse >> " + connectResponse);
		
		if (connectResponse != null
		&& connectResponse.getTxnStatus().getMainCode().equals("0")) 
		{
		// The credentials are cleared from the request as soon as the session exists.
		request.setUserName(null);
		request.setPassword(null);
		
		
		String outputXml =businessDelegate.makeCall(WFObjToXMLAdaptor
		.wfGetWorkitemDataExt(
		connectResponse.getSessionId(),
		engineName,request.getProcessInstanceId(), request.getWorkitemId()));
		
		// The parser fills the response that was already generated and returns it. Only a "0"
		// status leads on to the attribute mapping.
		response = WFXMLToObjAdaptor.wfGetWorkitemDataExt(response, outputXml, engineName);
		if (response != null	
		&& response.getTxnStatus().getMainCode().equals("0")) 
		{	
		// Keeps everything from the opening Attributes tag up to, but not including, the closing
		// tag, then appends the closing tag. For example, "<R><Attributes><A/></Attributes></R>"
		// gives "<Attributes><A/></Attributes>". If a tag is missing, indexOf returns -1 and
		// substring throws, and the catch turns that into errorFlag.
		outputXml=outputXml.substring(outputXml.indexOf("<Attributes>"),outputXml.indexOf("</Attributes>"));
		outputXml=outputXml+"</Attributes>";
		
		WFWebServiceUtility.writeOut(engineName,
		"[output attributes from wfgetWorkitemDataExt] " + outputXml);
		
		ArrayList attribs = WFXMLToObjAdaptor.wfFetchWorkitemAttributes(outputXml, engineName);
		
		
		WFWebServiceUtility.writeOut(engineName,
		"[output attributes from wfgetWorkitemDataExt] " + attribs);
		// setResponseBDO gets the runtime class of the generated object together with the
		// attribute list, and its result is stored back into generatedResponse.
		generatedResponse =  WFWebServiceHelperUtil.getSharedInstance().setResponseBDO(generatedResponse.getClass(), generatedResponse, attribs);
		} else {	
		errorFlag = true;
		}
		
		
		} else {	
		// A failed connect reports the connect status.
		if (connectResponse != null) response.setTxnStatus(connectResponse.getTxnStatus());
		errorFlag = true;
		}
		// The session is disconnected in the finally block below on every path.
		
		
		
		} catch (Exception ex) {
		WFWebServiceUtility.writeErr(engineName, ex);
		errorFlag = true;
		} finally {
		// connectResponse is null only when connecting produced no parsed reply, so there is no
		// session to close. A failed disconnect is logged and does not change the response.
		if (connectResponse != null) {
		try {
		mainCode = Integer.parseInt(WFXMLToObjAdaptor
		.wfDisConnect(businessDelegate
		.makeCall(WFObjToXMLAdaptor.wfDisConnect(engineName,
		connectResponse.getSessionId())))
		.getTxnStatus().getMainCode());	
		} catch (Exception dex) {
		WFWebServiceUtility.writeErr(engineName, dex);
		}
		}
		}
		// A failure that brought no error code of its own is reported as -1.
		if (errorFlag && (response.getTxnStatus().getMainCode() == null || response.getTxnStatus().getMainCode().equals("0"))) {
		response.getTxnStatus().setMainCode("-1");
		response.getTxnStatus().setDescription("Contact Administrator, error at server !! ");
		}
		
		return response;
		}
}
