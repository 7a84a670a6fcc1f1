/*
 * Runs a web-service invocation described by a WSInfo request and turns the outcome into an XML
 * reply. invokeMethod reads the request's settings and out parameters through
 * WFWebServiceUtilAxis2, serializes each element child of InParams as the call body, passes both
 * to WFWebServiceUtil.call, and maps the answer onto workitem attributes. The settings map is
 * filled first because the catch block reads InvocationType from it to decide whether the fault
 * also goes to the response queue.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.WFSErrorMsg;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.axis.AxisFault;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * WFInvokeWebService in its WSInfo form: calls the operation with the InParams and answers the
 * attributes to set (Response). When the call fails it answers MainCode 2 with Fault (2 when the
 * service (its WSDL or its endpoint) could not be reached, else 1) and FaultDesc; an asynchronous call also sends that to
 * the response queue.
 */
public class WFWebServiceUtilFactory {
	public static String invokeMethod(XMLParser parser) {
		XMLGenerator gen = new XMLGenerator();
		WFWebServiceUtilAxis2 axis = WFWebServiceUtilAxis2.getSharedInstance();
		String xml = parser.toString();
		HashMap propMap = new HashMap();
		try {
			propMap = axis.preparePropMap(xml);
			WFWebServiceUtil.getSharedInstance().setDebug("true".equalsIgnoreCase((String) propMap.get("debug")));
			String engineXML = gen.writeValueOf("EngineName", (String) propMap.get("EngineName"));
			LinkedHashMap outParams = axis.prepareOutParams(xml, engineXML);
			StringBuilder in = new StringBuilder();
			Element inParams = WFWebServiceUtil.find(WFWebServiceUtilAxis2.parse(xml), "InParams");
			if (inParams != null)
				for (Node c = inParams.getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element)
						in.append(XMLUtils.ElementToString((Element) c));
			Element answer = WFWebServiceUtil.getSharedInstance().call(propMap, in.toString());
			String attributes = axis.deserializeWSResponse(propMap, outParams, XMLUtils.ElementToString(answer), engineXML);
			return "<Exception><MainCode>0</MainCode></Exception>" + gen.writeValueOf("Response", attributes);
		} catch (Exception ex) {
			WFSUtil.printErr("[WFWebServiceUtilFactory] invokeMethod", ex);
			// A connection failure can arrive wrapped. For an AxisFault its cause is checked, and
			// for anything else the exception itself, so an AxisFault caused by ConnectException
			// gives Fault 2 and any other failure gives Fault 1.
			boolean connectFailed = (ex instanceof AxisFault ? ex.getCause() : ex) instanceof ConnectException;
			String desc = ex instanceof AxisFault ? "[FaultCode] :: " + ((AxisFault) ex).getFaultCode()
					+ ", [FaultString] :: " + ((AxisFault) ex).getFaultString() : String.valueOf(ex);
			String fault = gen.writeValueOf("Fault", connectFailed ? "2" : "1") + gen.writeValueOf("FaultDesc", desc);
			// propMap is still the empty map when preparePropMap itself failed, so in that case no
			// queue message is attempted.
			if ("A".equalsIgnoreCase((String) propMap.get("InvocationType"))) {
				try {
					WFWebServiceUtil.getSharedInstance().sendToResQueue(propMap, WFWebServiceUtil.getSharedInstance().header(propMap) + fault);
				} catch (Exception e) {
					// A failure to reach the queue is only logged, so the caller still gets the
					// fault reply below.
					WFSUtil.printErr("[WFWebServiceUtilFactory] fault not sent to the response queue", e);
				}
			}
			// The reply carries MainCode 2, and the Fault and FaultDesc elements are appended
			// after the Exception block.
			return "<Exception>" + gen.writeValueOf("MainCode", "2") + gen.writeValueOf("Subject", WFSErrorMsg.getMessage(2))
					+ gen.writeValueOf("Description", desc) + "</Exception>" + fault;
		}
	}
}
