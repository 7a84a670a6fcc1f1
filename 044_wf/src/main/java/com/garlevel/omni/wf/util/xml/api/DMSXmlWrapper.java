package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class DMSXmlWrapper {
	public static String execute(String strJtsIpAddress, int intPort,
			String strInputXml) {
		String strOutputXml = "";

		try {
			strOutputXml = WFCallBroker.execute(strJtsIpAddress, intPort,
					strInputXml);
		} catch (Exception e) {
			XMLGenerator xmlGen = new XMLGenerator(false);
			xmlGen.createXMLHeader(1.0F);
			xmlGen.writeBeginCall("WFGeneral");
			xmlGen.writeStartTag("Exception");
			xmlGen.writeElement("status", "4001");
			xmlGen.writeEndTag("Exception");
			xmlGen.writeEndCall("WFGeneral");
			strOutputXml = xmlGen.getXml().toString();
		}
		return strOutputXml;
	}
}
