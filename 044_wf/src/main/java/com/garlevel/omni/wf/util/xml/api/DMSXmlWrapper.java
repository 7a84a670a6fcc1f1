/*
 * Routes a DMS input XML to one of four WFCallBroker entry points and returns its response XML. If
 * the call throws, it returns a generated WFGeneral Exception document with status 4001 instead.
 * The public overloads all delegate to one private dispatcher, filling the arguments they do not
 * use with null. The branch taken depends on which of regInfo, server address and isSource are
 * non-null, tested in that order.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class DMSXmlWrapper {
	public static String execute(String strJtsIpAddress, int intPort,
			String strInputXml) {
		// With no registration info the dispatcher takes its first branch, a plain broker call to
		// the given address and port.
		return execute(null, strJtsIpAddress, intPort, null, null, null, strInputXml, null);
	}

	public static String execute(RegistrationInfo regInfo, String strInputXml) {
		return execute(regInfo, null, 0, null, null, null, strInputXml, null);
	}

	/** A DMS call on the source (isSource) or target cabinet, renewing an invalid session. */
	public static String execute(RegistrationInfo regInfo, String strInputXml, boolean isSource) {
		// A non-null isSource selects execUpdateOperation, since the address passed here is null.
		return execute(regInfo, null, 0, null, null, null, strInputXml, isSource);
	}

	/** A DMS call on the given server as the given user, renewing an invalid session. */
	public static String execute(RegistrationInfo regInfo, String strAppIp, int intPort, String strAppServerType,
			String strInputXml, String userName, String password) {
		return execute(regInfo, strAppIp, intPort, strAppServerType, userName, password, strInputXml, null);
	}

	private static String execute(RegistrationInfo regInfo, String strJtsIpAddress, int intPort,
			String strAppServerType, String userName, String password, String strInputXml, Boolean isSource) {
		String strOutputXml = "";

		try {
			// Order matters: if the seven-argument overload is given a null strAppIp, the address
			// test fails and isSource is null, so the call falls through to makeCall.
			if (regInfo == null)
				strOutputXml = WFCallBroker.execute(strJtsIpAddress, intPort, strInputXml);
			else if (strJtsIpAddress != null)
				strOutputXml = WFCallBroker.execUpdateOperationOnTarget(strJtsIpAddress, intPort,
						strAppServerType, userName, password, regInfo, strInputXml, "OmniDocs");
			else if (isSource != null)
				strOutputXml = WFCallBroker.execUpdateOperation(regInfo, strInputXml, "OmniDocs", isSource);
			else
				strOutputXml = WFCallBroker.makeCall(regInfo, strInputXml);
		} catch (Exception e) {
			// Callers always receive XML rather than an exception, so they must check for the
			// Exception element themselves.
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
