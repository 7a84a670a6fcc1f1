/*
 * Sends a request XML through WFCallBroker.execute and returns its reply. If that call throws, it
 * returns a WFGeneral exception XML instead, so callers always receive a string rather than an
 * exception.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class WFXmlWrapper
{
	public static String execute(String strInputXML, String jtsIP, int jtsPort) {
		String strOutputXml = "";
		try
		{
			strOutputXml = WFCallBroker.execute(jtsIP, jtsPort, strInputXML);
		}
		catch (Exception e)
		{
			// On failure, answer with a generic exception XML (status 4001)
			XMLGenerator xmlDataGen = new XMLGenerator(false);
			xmlDataGen.createXMLHeader(1.0F);
			xmlDataGen.writeBeginCall("WFGeneral");
			xmlDataGen.writeStartTag("Exception");
			xmlDataGen.writeElement("status", "4001");
			xmlDataGen.writeEndTag("Exception");
			xmlDataGen.writeEndCall("WFGeneral");
			strInputXML = xmlDataGen.getXml().toString();
			strOutputXml = xmlDataGen.getXml().toString();
		}
		return strOutputXml;
	}

}
