/*
 * Static entry point that calls one SAP function by name and wraps its result in a CyteRia_Output
 * XML envelope. It first switches off logger-backed output and builds connection data from the
 * arguments. It then asks CyteRiaUtil for the broker that matches the JCo version string and
 * appends that broker's XML, followed by an Exception element holding the success code. Any
 * exception instead yields an envelope with MainCode 400 and the exception message as Subject.
 */
package com.garlevel.omni.util.sapconnector;

public class CyteRia {

	public static String invokeSAPFunction(String sapClient, String userName,
			String passWord, String language, String hostName, String systemNo,
			String jCoVersion, String functionName, String inputXML,
			int sapGUIFlag) {

		// Must run before the first getSharedInstance call. With the flag false, getSharedInstance
		// skips reading the configuration file and initializing WFLogger, and printOut writes
		// nothing, so the parameter echoes below produce no output.
		CyteRiaUtil.setLog4jFlag(false);
		StringBuffer outputXML = new StringBuffer(100);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] sapClient >> " + sapClient);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] userName >> " + userName);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] passWord >> ****");
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] language >> " + language);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] hostName >> " + hostName);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] systemNo >> " + systemNo);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] jCoVersion >> " + jCoVersion);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] functionName >> " + functionName);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] inputXML >> " + inputXML);
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] sapGUIFlag >> " + sapGUIFlag);
		try {
			WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
					userName, passWord, language, hostName, systemNo, sapGUIFlag);
			outputXML = new StringBuffer(100);
			outputXML.append("<CyteRia_Output>");
			// If the broker class could not be created, the factory returns null, and the
			// resulting NullPointerException lands in the catch below as code 400.
			outputXML
					.append(CyteRiaUtil.getSharedInstance()
							.getSAPCallBroker(jCoVersion).WFSAPInvokeFunction(
									connectData, functionName, inputXML));
			outputXML.append("<Exception><MainCode>"
					+ WFSAPErrorCodes.SAP_CONNECT_SUCCESS + "</MainCode></Exception>");
			outputXML.append("</CyteRia_Output>");
		} catch (Exception ex) {
			// Rebuilt from scratch so that a partly written success envelope is discarded; a null
			// exception message is appended by StringBuffer as "null".
			outputXML = new StringBuffer(100);
			outputXML.append("<CyteRia_Output>");
			outputXML.append("<Exception><MainCode>400</MainCode>");
			outputXML.append("<Subject>");
			outputXML.append(ex.getMessage());
			outputXML.append("</Subject></Exception>");
			outputXML.append("</CyteRia_Output>");
		}
		CyteRiaUtil.getSharedInstance().printOut(
				"[CyteRia] outputXML >> " + outputXML);
		return outputXML.toString();
	}

	/**
	 * Sample call using JCo 3.0 and sapGUIFlag 0, against the host named by the sap.host system
	 * property or the loopback address when that property is unset.
	 */
	public static void main(String[] args) {
		String inputXML = "<Parameters>"
			+ "<ImportParameters>"
			+ "<ITEMS>X</ITEMS>"
			+ "<PURCHASEORDER>4500000350</PURCHASEORDER>"
			+ "<HISTORY>X</HISTORY>"
			+ "<ITEMS>X</ITEMS>"
			+ "</ImportParameters>" 
			+ "</Parameters>";
		System.out.println("[CyteRia] main.....");

		String jCOVersion = WFSAPConstant.SAP_JCO_V_30;
		String outputXML = invokeSAPFunction("100", "sapuser", "<password>", "EN",
				System.getProperty("sap.host", "127.0.0.1"), "00", jCOVersion,
				"BAPI_PO_GETDETAIL", inputXML, 0);
		System.out.println("\n\n OUTXML 2 >> " + outputXML);
	}
}
