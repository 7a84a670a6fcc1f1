package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

public class WFGeneral {
	public static String WMConnect(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strParticipantName,
			String strParticipantPassword, String strScope,
			String strParticipantType, String strUserExist) {
		XMLGenerator xmlGen = new XMLGenerator();

		// Credentials go inside a nested Participant element, written after EngineName at the
		// call's top level.
		xmlGen.writeBeginCall("WMConnect");
		xmlGen.writeElement("Option", "WMConnect");
		xmlGen.writeElement("EngineName", strEngineName);

		xmlGen.writeStartTag("Participant");
		xmlGen.writeElement("Name", strParticipantName);
		xmlGen.writeElement("Password", strParticipantPassword);
		xmlGen.writeElement("Scope", strScope);
		xmlGen.writeElement("UserExist", strUserExist);
		xmlGen.writeElement("ParticipantType", strParticipantType);
		xmlGen.writeEndTag("Participant");

		xmlGen.writeEndCall("WMConnect");

		// WFXmlWrapper.execute takes the XML first and the address and port after it, the reverse
		// of the DMS wrapper's first overload.
		String strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);

		return strOutputXml;
	}

	public static String WMDisConnect(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strSessionId) {
		XMLGenerator xmlGen = new XMLGenerator();
		xmlGen.writeBeginCall("WMDisConnect");
		xmlGen.writeElement("Option", "WMDisConnect");
		xmlGen.writeElement("EngineName", strEngineName);
		// This call spells the element SessionID while the other calls write SessionId; XML tag
		// names are case-sensitive, so each spelling goes out exactly as written.
		xmlGen.writeElement("SessionID", strSessionId);
		xmlGen.writeEndCall("WMDisConnect");
		String strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);

		return strOutputXml;
	}

	public static String WFGetIdForName(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strSessionId,
			String strProcessDefId, String strObjectType, String strObjectName) {
		XMLGenerator xmlGen = new XMLGenerator();
		// The call name sent is WFGetIdforName with a lowercase f, not the Java method's spelling;
		// Option repeats it.
		xmlGen.writeBeginCall("WFGetIdforName");
		xmlGen.writeElement("Option", "WFGetIdforName");
		xmlGen.writeElement("EngineName", strEngineName);
		xmlGen.writeElement("SessionId", strSessionId);
		xmlGen.writeElement("ProcessDefID", strProcessDefId);
		xmlGen.writeElement("ObjectType", strObjectType);
		xmlGen.writeElement("ObjectName", strObjectName);
		xmlGen.writeEndCall("WFGetIdforName");

		String strOutputXml = null;
		strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);
		return strOutputXml;
	}

	public static String WFGetTemplateFile(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strSessionId,
			String strFileName, String nProcessDefId) {
		XMLGenerator xmlGen = new XMLGenerator();
		// Despite the method name, the request sent is WFGetResponseFile, with the file name
		// carried in TemplateFileName.
		xmlGen.writeBeginCall("WFGetResponseFile");
		xmlGen.writeElement("Option", "WFGetResponseFile");
		xmlGen.writeElement("EngineName", strEngineName);
		xmlGen.writeElement("SessionId", strSessionId);
		xmlGen.writeElement("TemplateFileName", strFileName);
		// The process definition id is taken and sent as a String here, unlike the numeric-looking
		// names suggest.
		xmlGen.writeElement("ProcessDefId", nProcessDefId);
		xmlGen.writeEndCall("WFGetResponseFile");

		String strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);
		return strOutputXml;
	}

	public static String WFSetPreferences(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strSessionId,
			String strOperationFlag, String strObjectId, String strObjectName,
			String strObjectType, String strNotifyByEmail, String strObjectData) {
		XMLGenerator xmlGen = new XMLGenerator();

		xmlGen.writeBeginCall("WFSetPreferences");
		xmlGen.writeElement("Option", "WFSetPreferences");
		xmlGen.writeElement("EngineName", strEngineName);
		xmlGen.writeElement("SessionId", strSessionId);
		xmlGen.writeElement("OperationFlag", strOperationFlag);
		// Object fields are nested inside ObjectInfo for a set, whereas WFGetPreferences writes
		// the same fields flat under the call element.
		xmlGen.writeStartTag("ObjectInfo");
		xmlGen.writeElement("ObjectID", strObjectId);
		xmlGen.writeElement("ObjectName", strObjectName);
		xmlGen.writeElement("ObjectType", strObjectType);
		xmlGen.writeElement("NotifyByEmail", strNotifyByEmail);
		// The caller's object data is written as the Data element's value; OperationFlag, written
		// above, selects what the server does with it.
		xmlGen.writeElement("Data", strObjectData);
		xmlGen.writeEndTag("ObjectInfo");
		xmlGen.writeEndCall("WFSetPreferences");
		String strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);
		return strOutputXml;
	}

	public static String WFGetPreferences(String strJtsIPAddress, int nJtsPort,
			int nDebug, String strEngineName, String strSessionId,
			String strObjectId, String strObjectName, String strObjectType) {
		XMLGenerator xmlGen = new XMLGenerator();

		xmlGen.writeBeginCall("WFGetPreferences");
		xmlGen.writeElement("Option", "WFGetPreferences");
		xmlGen.writeElement("EngineName", strEngineName);
		xmlGen.writeElement("SessionId", strSessionId);
		// The identifying fields sit directly under the call here, with ObjectID spelled in
		// capitals as in the set request.
		xmlGen.writeElement("ObjectID", strObjectId);
		xmlGen.writeElement("ObjectName", strObjectName);
		xmlGen.writeElement("ObjectType", strObjectType);
		xmlGen.writeEndCall("WFGetPreferences");
		String strOutputXml = WFXmlWrapper.execute(xmlGen.getXml().toString(),
				strJtsIPAddress, nJtsPort);
		return strOutputXml;
	}
}
