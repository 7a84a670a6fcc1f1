/*
 * Writes the result of a synchronous web service call back onto the current workitem. invoke
 * delegates to SynchronousInvoker, which makes the call and then passes the parsed response to
 * postInvoke. postInvoke builds a WFSetAttributes request and sends it through WFCallBroker. When
 * MainCode is "0", the Response is written either through the activity's output mapping or as it
 * stands. Otherwise the mapped fault fields are filled. The workitem field must be set through
 * setWorkitem before invoke, because postInvoke reads its process, activity and instance ids.
 */
package com.garlevel.omni.wf.ws.type;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.ws.WFParamBuilder;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;

/**
 * The Class <code>SyncWithServerInvoker.java</code> gets called when web service is of type SyncWithServer.
 */
public class SyncWithServerInvoker extends SynchronousInvoker {
	
	public SyncWithServerInvoker(RegistrationInfo regInfo) {
		super(regInfo);
	}
	
	/**
     * This method calls the web service and expects a response from it. It then sets the workitem
     * attributes based on response parameters           
     * 
     * @param  inputXML Input xml for the web service        
     * 
     * @exception AppException
     */
	@Override
	public void invoke(String inputXML) throws AppException {		
		// postInvoke below runs inside this call, so its AppException reaches the caller as -14022
		// from SynchronousInvoker.
		super.invoke(inputXML);
	}
	
	/**
     * This method sets the workitem attributes based on response parameters
     * 
     * @param  parser Parsed output xml containing MainCode, Fault <optional>, FaultDesc <optional>, Response.    
     * 
     * @exception AppException
     */
	@Override
	protected void postInvoke(XMLParser parser) throws AppException {		
		// The success branch leaves this true. The fault branch resets it and sets it again only
		// if a fault or fault-description field is mapped.
		boolean bFaultMappingExists = true;
		
		String mainCode = parser.getValueOf("MainCode");
		
		XMLGenerator gen = new XMLGenerator();
		gen.createXMLHeader((float)1.0);
		
		gen.writeBeginCall("WFSetAttributes");
		gen.writeElement("Option", "WFSetAttributes");
		gen.writeElement("SessionId", regInfo.getSessionId());
		gen.writeElement("UserDefVarFlag", "Y");
		
		if(regInfo.getInternalServiceFlag()) {
			gen.writeElement("OmniService", "Y");
		}
		
		// A null MainCode, or any value other than "0", is treated as a fault.
		if(mainCode != null && mainCode.equalsIgnoreCase("0")) {
			try{
				if(((WebServiceRegInfo)regInfo).getWebServiceActivity(workitem.getProcessdefId(), workitem.getActivityId()).getMappingFileFlag().equalsIgnoreCase("Y")) {
					String responseXML = parser.getValueOf("Response");
					String setAttribInfo = "";
					// Text before the first "<Attributes>" is kept as a prefix. For example, if
					// the tag starts at index 120, the first 120 characters are prepended to the
					// mapped XML. If the tag is absent (-1), the prefix stays empty.
					int inx = responseXML.indexOf("<Attributes>");
					if (inx != -1)
						setAttribInfo = responseXML.substring(0, inx);

					String setAttributeString = ((WebServiceRegInfo)regInfo).getResponseString(responseXML);					
				    WFParamBuilder objParamBuilder = new WFParamBuilder(regInfo);		    
				    String setAttributeXML = objParamBuilder.createSetAttributeXML(((WebServiceRegInfo)regInfo).getWebServiceActivity(workitem.getProcessdefId(), workitem.getActivityId()).getOutputMappingXML(), setAttributeString);				   				    
				    setAttributeXML = setAttribInfo + setAttributeXML;
				    gen.writeXML(setAttributeXML);
				} else {
					gen.writeXML(parser.getValueOf("Response"));
				}
			} catch(Exception exp) {
				WSInterface.writeErr("[SyncWithServerInvoker] postInvoke() Check Check Check !!!!!!...Exception has come " + exp, regInfo);
			}
		} else {
			bFaultMappingExists = false;
			
			try{				
				// Unlike the success branch, where these ids come from the Response, the fault
				// branch writes the workitem's ids itself.
				gen.writeElement("EngineName", regInfo.cabName);
				gen.writeElement("ProcessDefId", String.valueOf(workitem.getProcessdefId()));
				gen.writeElement("ActivityId", String.valueOf(workitem.getActivityId()));			
				gen.writeElement("ProcessInstanceId", workitem.getProcessInstanceId());
				gen.writeElement("WorkitemId", String.valueOf(workitem.getWorkItemId()));					
				gen.writeStartTag("Attributes");
				
				String faultParamName = ((WebServiceRegInfo)regInfo).getWebServiceActivity(workitem.getProcessdefId(), workitem.getActivityId()).getFaultParamMapping().getMappedFieldName();
				if(faultParamName != null){
					bFaultMappingExists = true;
					String faultParamValue = parser.getValueOf("Fault");
	               
	                WSInterface.writeOut("faultParamValue : " + faultParamValue, regInfo);
	                // An empty Fault value is written as "1", so a mapped fault field is always
	                // set to something.
	                gen.writeElement(faultParamName, faultParamValue.equals("") ? "1" : faultParamValue);
				}
				
				String faultDescParamName = ((WebServiceRegInfo)regInfo).getWebServiceActivity(workitem.getProcessdefId(), workitem.getActivityId()).getFaultDescParamMapping().getMappedFieldName();
				if(faultDescParamName != null){
					bFaultMappingExists = true;
					String faultDescParamValue = parser.getValueOf("FaultDesc");
		            WSInterface.writeOut("faultDescParamValue : " + faultDescParamValue, regInfo);		            
		            // An empty FaultDesc is replaced by a fixed default message.
		            gen.writeElement(faultDescParamName, faultDescParamValue.equals("") ? "Some Fault Occured." : faultDescParamValue);
				}							
			} catch(Exception ex) {
				WSInterface.writeErr("[SyncWithServerInvoker] postInvoke() Check Check Check !!!!!! mapped field not found for fault variable ... " + ex, regInfo);	
			}finally{
				// The Attributes element is closed even if a mapping lookup threw, so the
				// generated request stays well formed.
				gen.writeEndTag("Attributes");
			}
		}
		
		gen.writeEndCall("WFSetAttributes");
		
		String status = null;
		
		if(bFaultMappingExists) {
		try {
			// The parser is reused to read the WFSetAttributes reply, which replaces the original
			// response.
			String outputXML = WFCallBroker.makeCall(regInfo, gen.getXml().toString());
			parser.setInput(outputXML);
			// Status defaults to "0". Only when Status is "0" is MainCode checked. A non-zero
			// value in either causes the failure.
			status = parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, false, "0");
			
			if (status.equalsIgnoreCase("0"))
				status = parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, false, "0");
			
			if (!status.equalsIgnoreCase("0")){
				throw new AppException(-14022, " SetAttributeFailed");
			}
		} catch (Exception ex) {
			WSInterface.writeErr("", ex, regInfo);
			throw new AppException(-14022, " SetAttributeFailed");
		}
	} else {
			// With no mapped fault field, no attributes request is sent and the fault is reported
			// to the caller.
			throw new AppException(-14022, " Fault Variable Mapping not provided.");
		}				
	}	
}
