/*
 * Sends XML requests to a workflow or document server through the shared NGEjbClient, either
 * directly or through an HTTP server when the RegistrationInfo is in HTTP mode, and logs each
 * request, response and elapsed time. The plain makeCall methods do the transport and logging. The
 * update and forceful methods are built on top of them: they read a status code from the response,
 * treat -50146 or 11 as an expired session, get a fresh session id, write it into the original
 * request and call again. The fresh session id is either stored back into the shared
 * RegistrationInfo or added to the returned XML for the caller.
 */
package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Date;

/**
 * All call methods are static. The only state they share is the RegistrationInfo passed in, whose
 * DMS session id the update and forceful methods may overwrite. The debug flag belongs to each
 * instance.
 */
public class WFCallBroker {

	private boolean debug = false;
	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Same transport choice as makeCall, but it addresses the service host, port and type rather
	 * than the workflow server fields. It also logs the start and end timestamps in epoch
	 * milliseconds. Any NGException propagates without extra logging.
	 */
	public static String makeCalltoService(RegistrationInfo regInfo,
			String inputXML) throws NGException {

		String outputXML = null;

		long callStartTime = System.currentTimeMillis();

		Utility.writeLog("Call started at : " + callStartTime, regInfo);
		Utility.writeLog(inputXML, regInfo);

		// Direct mode passes the cluster name. HTTP mode passes "Client" plus the HTTP server
		// address, protocol and character set.
		if (!regInfo.httpMode) {
			outputXML = NGEjbClient.getSharedInstance().makeCall(
					regInfo.serviceIP,
					String.valueOf(regInfo.servicePort),
					regInfo.serviceAppType, inputXML,
					regInfo.clusterName, "");
		} else {
			outputXML = NGEjbClient.getSharedInstance().makeCall(
					regInfo.serviceIP,
					String.valueOf(regInfo.servicePort),
					regInfo.serviceAppType, inputXML, "Client",
					regInfo.httpServerIP,
					String.valueOf(regInfo.httpServerPort),
					regInfo.httpProtocol, regInfo.characterSet);
		}
		long callEndTime = System.currentTimeMillis();
		Utility.writeLog("Call ended at : " + callEndTime, regInfo);
		Utility.writeLog(outputXML, regInfo);
		Utility.writeLog("Time taken : " + (callEndTime - callStartTime),
				regInfo);
		return outputXML;
	}

	/**
	 * Calls the workflow server configured in regInfo (wfsIP, wfsPort, appServerType) and returns
	 * the raw response XML. Before rethrowing a transport failure, it logs the failure together
	 * with the target address.
	 */
	public static String makeCall(RegistrationInfo regInfo, String inputXML)
			throws NGException {

		String outputXML = null;

		Date startTime = new Date();
		long callStartTime = System.currentTimeMillis();
		// The request is parsed only so that the timing log can name the Option being called, for
		// example "Time taken by WFGetWorkitem : 120".
		XMLParser parser = new XMLParser(inputXML);
		Utility.writeLog(inputXML, regInfo);
		
		try {
			if (!regInfo.httpMode) {
				outputXML = NGEjbClient.getSharedInstance().makeCall(
						regInfo.wfsIP,
						String.valueOf(regInfo.wfsPort),
						regInfo.appServerType, inputXML,
						regInfo.clusterName, "");
			} else {
				outputXML = NGEjbClient.getSharedInstance().makeCall(
						regInfo.wfsIP, 
						String.valueOf(regInfo.wfsPort),
						regInfo.appServerType, inputXML, "Client",
						regInfo.httpServerIP,
						String.valueOf(regInfo.httpServerPort),
						regInfo.httpProtocol, regInfo.characterSet);
			}
		} catch (NGException ex) {
			// The failure is written both to the regular log and to the service error log,
			// including the nested exception. The same NGException is then rethrown, so callers
			// still see its original error code.
			int errorCode = ex.getErrCode();
			String message = ex.getMessage();
			Utility.writeLog("NGException message : " + message
					+ " with error code : " + errorCode + " at AppServer Ip : ["
					+ regInfo.wfsIP + "] Port : [" + regInfo.wfsPort + "] Type : ["
					+ regInfo.appServerType + "]", regInfo);
			regInfo.getServiceLogger().printErr(
					"NGException message : " + message
							+ " with error code : " + errorCode
							+ " at AppServer Ip : [" + regInfo.wfsIP + "] Port : ["
							+ regInfo.wfsPort + "] Type : [" + regInfo.appServerType
							+ "]");
			regInfo.getServiceLogger().printErr(ex);
			regInfo.getServiceLogger().printErr(ex.getNestedException());
			throw ex;
		}
		long callEndTime = System.currentTimeMillis();
		Date endTime = new Date();
		Utility.writeLog(outputXML, regInfo);
		Utility.writeLog("Time taken by " + parser.getValueOf("Option")
				+ " : " + (callEndTime - callStartTime) + "\n", regInfo);

		return outputXML;
	}

	/**
	 * Runs one request and, if the session has expired, renews it and retries exactly once. mode
	 * "OmniDocs" (matched case-insensitively) reads the session from UserDBId and the result from
	 * Status. Any other mode uses SessionId and MainCode. isSource decides where the renewed
	 * session id goes.
	 */
	public static String execUpdateOperation(RegistrationInfo regInfo,
			String inputXML, String mode, boolean isSource) throws NGException,
			AppGenericException {

		XMLParser parser = new XMLParser();
		String outputXml = "";
		int status = 0;

		try {
			parser.setInput(inputXML);
			// strOption is used only to name the operation in the error thrown when the retry also
			// fails.
			String strOption = parser.getStringValueOf("Option", 0,
					Integer.MAX_VALUE, true, "");
			String engineName, dmsSessionId;
			// engineName and the old session id are read before the call because the reconnect
			// request needs both.
			if (mode.equalsIgnoreCase("OmniDocs")) {
				engineName = parser.getStringValueOf("CabinetName", 0,
						Integer.MAX_VALUE, true, "");
				dmsSessionId = parser.getStringValueOf("UserDBId", 0,
						Integer.MAX_VALUE, true, "");
			} else {
				engineName = parser.getStringValueOf("EngineName", 0,
						Integer.MAX_VALUE, true, "");
				dmsSessionId = parser.getStringValueOf("SessionId", 0,
						Integer.MAX_VALUE, true, "");
			}

			outputXml = makeCall(regInfo, inputXML);
			parser.setInput(outputXml);

			if (mode.equalsIgnoreCase("OmniDocs")) {
				status = Integer.parseInt(parser.getStringValueOf("Status", 0,
						Integer.MAX_VALUE, true, ""));
			} else {
				status = Integer.parseInt(parser.getStringValueOf("MainCode",
						0, Integer.MAX_VALUE, true, ""));
			}

			// Invalid session: refresh the session id and retry the call once
			if (status == -50146 || status == 11) {
				String reConnectXML;
				// The source side sends false as the last WFUpdateRoutingInfo argument and the
				// target side sends true.
				if (isSource) {
					reConnectXML = CreateXML.WFUpdateRoutingInfo(engineName,
							regInfo.getSessionId(), dmsSessionId, false)
							.toString();
				} else {
					reConnectXML = CreateXML.WFUpdateRoutingInfo(engineName,
							regInfo.getSessionId(), dmsSessionId, true)
							.toString();
				}
				parser.setInput(makeCall(regInfo, reConnectXML));

				// The reconnect response is always checked through MainCode, whatever the mode.
				// Any nonzero value aborts with an AppGenericException.
				status = Integer.parseInt(parser.getStringValueOf("MainCode",
						0, Integer.MAX_VALUE, true, ""));

				if (status != 0) {
					Utility.printOut(regInfo.getServiceLogger(),
							"execUpdateOpertation (): Reconnection Failed");
					throw new AppGenericException("Error in Reconnection ");
				}

				// The renewed session id is taken from the DMSSessionId tag of the reconnect
				// response.
				dmsSessionId = parser.getStringValueOf("DMSSessionId", 0,
						Integer.MAX_VALUE, true, "");

				// The parser is reset to the original request so that the session replacement is
				// applied to it and not to the reconnect response.
				parser.setInput(inputXML);
				String retryInputXML;
				if (mode.equalsIgnoreCase("OmniDocs")) {
					retryInputXML = parser.replaceValueOf("UserDBId",
							dmsSessionId).toString();
				} else {
					retryInputXML = parser.replaceValueOf("SessionId",
							dmsSessionId).toString();
				}
				outputXml = makeCall(regInfo, retryInputXML);
				parser.setInput(outputXml);

				if (mode.equalsIgnoreCase("OmniDocs")) {
					status = Integer.parseInt(parser.getStringValueOf("Status",
							0, Integer.MAX_VALUE, true, ""));
				} else {
					status = Integer.parseInt(parser.getStringValueOf(
							"MainCode", 0, Integer.MAX_VALUE, true, ""));
				}

				// If the session is still reported as expired after reconnecting, the method gives
				// up, because it makes no further attempts.
				if (status == -50146 || status == 11) {
					Utility.printOut(regInfo.getServiceLogger(),
							"execUpdateOpertation (): Reconnection Failed");
					throw new AppGenericException("Error in : " + strOption
							+ " after Reconnecting");
				} else {
					// The source side keeps the renewed session in regInfo for later calls. The
					// target side leaves regInfo unchanged and instead adds IsSessionIdUpdated=Y
					// and UpdatedSessionId to the response, so the caller can pick the value up.
					if (isSource) {
						regInfo.setDmsSessionId(dmsSessionId);
					} else {
						parser.insertValue("IsSessionIdUpdated", "Y");
						parser.insertValue("UpdatedSessionId", dmsSessionId);
						outputXml = parser.toString();
					}
				}
			}
		} catch (XMLParseException exp) {
			// Parse errors are logged and wrapped in AppGenericException. A non-numeric status
			// makes Integer.parseInt throw NumberFormatException, which is not caught here.
			Utility.printOut(regInfo.getServiceLogger(),
					"execUpdateOpertation ():XMLParser Exception");
			Utility.printErr(regInfo.getServiceLogger(), exp);
			throw new AppGenericException("XMLParser Exception in execUpdateOperation");
		}

		return outputXml;
	}

	/**
	 * Variant of execUpdateOperation for an explicitly given server. It renews an expired session
	 * by connecting to the cabinet again with the supplied user name and password, instead of
	 * updating routing info.
	 */
	public static String execUpdateOperationOnTarget(String srvrIP,
			int srvrPort, String srvrType, String usrName, String pswd,
			RegistrationInfo regInfo, String inputXML, String mode)
			throws NGException, AppGenericException {

		XMLParser parser = new XMLParser();
		String outputXml = "";
		int status = 0;

		try {
			parser.setInput(inputXML);
			String strOption = parser.getStringValueOf("Option", 0,
					Integer.MAX_VALUE, true, "");
			String engineName;
			if (mode.equalsIgnoreCase("OmniDocs")) {
				engineName = parser.getStringValueOf("CabinetName", 0,
						Integer.MAX_VALUE, true, "");
			} else {
				engineName = parser.getStringValueOf("EngineName", 0,
						Integer.MAX_VALUE, true, "");
			}

			outputXml = makeCall(srvrIP, srvrPort, srvrType, regInfo, inputXML);
			parser.setInput(outputXml);

			if (mode.equalsIgnoreCase("OmniDocs")) {
				status = Integer.parseInt(parser.getStringValueOf("Status", 0,
						Integer.MAX_VALUE, true, ""));
			} else {
				status = Integer.parseInt(parser.getStringValueOf("MainCode",
						0, Integer.MAX_VALUE, true, ""));
			}

			if (status == -50146 || status == 11) {

				String reConnectXML = CreateXML.NGOConnectCabinet(srvrIP,
						srvrPort, engineName, usrName, pswd, "N", "U")
						.toString();
				// The reconnect is sent to the same explicit server as the original request.
				parser.setInput(makeCall(srvrIP, srvrPort, srvrType, regInfo,
						reConnectXML));

				// Here the reconnect result is read from Status, and the new session id from
				// UserDBId, in both modes.
				status = Integer.parseInt(parser.getStringValueOf("Status", 0,
						Integer.MAX_VALUE, true, ""));
				if (status != 0) {
					Utility.printOut(regInfo.getServiceLogger(),
							"execUpdateOperationOnTarget() : Reconnection Failed");
					throw new AppGenericException("Error in Reconnection ");
				}

				String dmsSessionId = parser.getStringValueOf("UserDBId", 0,
						Integer.MAX_VALUE, true, "");

				parser.setInput(inputXML);
				String tempInputXML;
				if (mode.equalsIgnoreCase("OmniDocs")) {
					tempInputXML = parser.replaceValueOf("UserDBId",
							dmsSessionId).toString();
				} else {
					tempInputXML = parser.replaceValueOf("SessionId",
							dmsSessionId).toString();
				}

				outputXml = makeCall(srvrIP, srvrPort, srvrType, regInfo,
						tempInputXML);
				parser.setInput(outputXml);

				if (mode.equalsIgnoreCase("OmniDocs")) {
					status = Integer.parseInt(parser.getStringValueOf("Status",
							0, Integer.MAX_VALUE, true, ""));
				} else {
					status = Integer.parseInt(parser.getStringValueOf(
							"MainCode", 0, Integer.MAX_VALUE, true, ""));
				}

				if (status == -50146 || status == 11) {
					Utility.printOut(regInfo.getServiceLogger(),
							"execUpdateOperationOnTarget() : Reconnection Failed");
					throw new AppGenericException("Error in : " + strOption
							+ " after Reconnecting");
				} else {
					// On success after a reconnect, the response is always marked with the new
					// session id. regInfo is never updated here.
					parser.insertValue("IsSessionIdUpdated", "Y");
					parser.insertValue("UpdatedSessionId", dmsSessionId);
					outputXml = parser.toString();
				}
			}
		} catch (XMLParseException exp) {
			Utility.printOut(regInfo.getServiceLogger(),
					"execUpdateOperationOnTarget() : XMLParser Exception");
			Utility.printErr(regInfo.getServiceLogger(), exp);
			throw new AppGenericException("XMLParser Exception in execUpdateOperationOnTarget");
		}

		return outputXml;
	}

	/**
	 * Calls the given server. In HTTP mode with a non-empty clusterName, the third branch is taken
	 * instead: it sends to regInfo's wfsIP, wfsPort and appServerType with the cluster name, so
	 * the given server arguments are not used for the call itself.
	 */
	public static String makeCall(String strSrvrIp, int strSrvrPort,
			String strSrvrType, RegistrationInfo regInfo, String inputXML)
			throws NGException {

		String outputXML = null;

		Date startTime = new Date();
		long callStartTime = System.currentTimeMillis();
		XMLParser parser = new XMLParser(inputXML);

		Utility.writeLog(inputXML, regInfo);
		try {
			if (!regInfo.httpMode) {
				outputXML = NGEjbClient.getSharedInstance().makeCall(strSrvrIp,
						String.valueOf(strSrvrPort), strSrvrType, inputXML);
			} else if (regInfo.clusterName.equals("")) {
				outputXML = NGEjbClient.getSharedInstance().makeCall(strSrvrIp,
						String.valueOf(strSrvrPort), strSrvrType, inputXML,
						"Client", regInfo.httpServerIP,
						String.valueOf(regInfo.httpServerPort),
						regInfo.httpProtocol, regInfo.characterSet);
			} else {
				outputXML = NGEjbClient.getSharedInstance().makeCall(
						regInfo.wfsIP, 
						String.valueOf(regInfo.wfsPort),
						regInfo.appServerType, inputXML,
						regInfo.clusterName, "Client");
			}

		} catch (NGException ex) {
			int errorCode = ex.getErrCode();
			String message = ex.getMessage();
			Utility.writeLog("NGException message : " + message
					+ " with error code : " + errorCode + " at AppServer Ip : ["
					+ strSrvrIp + "] Port : [" + strSrvrPort + "] Type : ["
					+ strSrvrType + "]", regInfo);
			regInfo.getServiceLogger().printErr(
					"NGException message : " + message
							+ " with error code : " + errorCode
							+ " at AppServer Ip : [" + strSrvrIp + "] Port : ["
							+ strSrvrPort + "] Type : [" + strSrvrType + "]");
			regInfo.getServiceLogger().printErr(ex);
			regInfo.getServiceLogger().printErr(ex.getNestedException());
			throw ex;
		}
		long callEndTime = System.currentTimeMillis();
		Date endTime = new Date();
		Utility.writeLog(outputXML, regInfo);
		Utility.writeLog("Time taken by " + parser.getValueOf("Option")
				+ " : " + (callEndTime - callStartTime) + "\n", regInfo);

		return outputXML;
	}
	
	
	/**
	 * Entry point that starts the attempt counter at 0.
	 */
	public static String makeCallForceful(RegistrationInfo regInfo,
			String inputXML) throws NGException, NumberFormatException,
			XMLParseException, AppException {
		Utility.writeConsoleLog("Inside makeCallForceful(regInfo, inputXML) " , regInfo);
		return makeCallForceful(regInfo, inputXML, 0);
	}

	/**
	 * Before each attempt, SessionId in the request is set to regInfo's current DMS session id. If
	 * the response has MainCode 11, the method asks whether the user session itself is still
	 * valid. If it is, it gets a new DMS session and calls itself again with the count raised by
	 * one. A non-numeric MainCode makes parseInt throw NumberFormatException.
	 */
	public static String makeCallForceful(RegistrationInfo regInfo,
			String inputXML, int iAttemptCount) throws NGException,
			NumberFormatException, XMLParseException, AppException {
		Utility.writeConsoleLog("Inside makeCallForceful(regInfo, inputXML, int) " , regInfo);
		Utility.writeConsoleLog("iAttemptCount : "+iAttemptCount, regInfo);
		boolean bReconnectFlag = false;
		int iCounter = 0;
		String outputXML = "";
		StringBuffer strBuff = new StringBuffer();
		// Counts 0 to 5 each make a call, so there are at most six attempts. A call with count 6
		// returns "" at once, and that "" becomes the result of the whole chain.
		if (iAttemptCount <= 5) {
			XMLParser parserInputXML = new XMLParser(inputXML);
			parserInputXML.replaceValueOf("SessionId", regInfo.getDmsSessionId(), true);
			inputXML = parserInputXML.toString();
			outputXML = makeCall(regInfo, inputXML);
			XMLParser parser = new XMLParser(outputXML);
			int iStatus = Integer.parseInt(parser.getStringValueOf(
					"MainCode", 0, Integer.MAX_VALUE, true, null));
			Utility.writeConsoleLog("makeCall Status : "+iStatus, regInfo);
			// Any other MainCode, including failures, is returned to the caller unchanged.
			if(iStatus == 11){
						strBuff = CreateXML.WFIsSessionValid(regInfo
								.getEngineName(), regInfo.getSessionId(), regInfo.csName);
						String sessionValidXML = makeCall(regInfo, strBuff.toString());
						parser.setInput(sessionValidXML);
						
						iStatus = Integer.parseInt(parser.getStringValueOf(
								"MainCode", 0, Integer.MAX_VALUE, true, null));
						Utility.writeConsoleLog("Utility Session Status : "+iStatus, regInfo);
						// A valid user session means only the DMS session has expired, so it is
						// renewed. If getNewUserSession returns "", the failed response from this
						// attempt is returned.
						if (iStatus == 0) {
							String strDMSSession = Utility.getNewUserSession(regInfo);
							Utility.writeConsoleLog("New DMSSession Id : "+strDMSSession, regInfo);
							if (!strDMSSession.equals("")) {
								regInfo.setDmsSessionId(strDMSSession);
								Utility.writeConsoleLog("Utility DMS Status set to regInfo.getDmsSessionId() : "+regInfo.getDmsSessionId(), regInfo);
								iAttemptCount++;
								// The next level replaces SessionId again, this time with the
								// session id just stored in regInfo.
								outputXML = makeCallForceful(regInfo, inputXML, iAttemptCount);
							}
						} else if (iStatus == 11) {
							throw new AppException(-14005, "Invalid Session");
						}
			}
		}
		return outputXML;
	}

	/**
	 * Entry point for the UserDBId/Status form of the forceful call. It starts the attempt counter
	 * at 0.
	 */
	public static String makeCallForceful(RegistrationInfo regInfo,
			String inputXML, String mode) throws NGException, Exception {
		Utility.writeConsoleLog("Inside makeCallForceful(regInfo, inputXML,mode) " , regInfo);
		return makeCallForceful(regInfo, inputXML, 0, mode);
	}

	/**
	 * Same retry loop as the MainCode version, but it writes the session into UserDBId, reads the
	 * result from Status and triggers on -50146. The session validity check is still read from
	 * MainCode. mode is only passed on to the recursive call.
	 */
	public static String makeCallForceful(RegistrationInfo regInfo,
			String inputXML, int iAttemptCount, String mode) throws NGException,
			Exception {
		Utility.writeConsoleLog("Inside makeCallForceful(regInfo, inputXML, int) " , regInfo);
		Utility.writeConsoleLog("iAttemptCount : "+iAttemptCount, regInfo);
		boolean bReconnectFlag = false;
		int iCounter = 0;
		String outputXML = "";
		StringBuffer strBuff = new StringBuffer();
		// As in the MainCode version, this allows up to six attempts, and a count of 6 returns "".
		if (iAttemptCount <= 5) {
			XMLParser parserInputXML = new XMLParser(inputXML);
			parserInputXML.replaceValueOf("UserDBId", regInfo.getDmsSessionId(), true);
			inputXML = parserInputXML.toString();
			outputXML = makeCall(regInfo, inputXML);
			XMLParser parser = new XMLParser(outputXML);
			int iStatus = Integer.parseInt(parser.getStringValueOf(
					"Status", 0, Integer.MAX_VALUE, true, null));
			Utility.writeConsoleLog("makeCall Status : "+iStatus, regInfo);
			if (iStatus == -50146) {
				strBuff = CreateXML.WFIsSessionValid(regInfo.getEngineName(), regInfo
						.getSessionId(), regInfo.csName);
				String sessionValidXML = makeCall(regInfo, strBuff.toString());
				parser.setInput(sessionValidXML);
				
				iStatus = Integer.parseInt(parser.getStringValueOf(
						"MainCode", 0, Integer.MAX_VALUE, true, null));
				Utility.writeConsoleLog("Utility Session Status : "+iStatus, regInfo);
				if (iStatus == 0) {
					String strDMSSession = Utility.getNewUserSession(regInfo);
					Utility.writeConsoleLog("New DMSSession Id : "+strDMSSession, regInfo);
					if (!strDMSSession.equals("")) {
						regInfo.setDmsSessionId(strDMSSession);
						Utility.writeConsoleLog("Utility DMS Status set to regInfo.getDmsSessionId() : "+regInfo.getDmsSessionId(), regInfo);
						iAttemptCount++;
						outputXML = makeCallForceful(regInfo, inputXML, iAttemptCount, mode);
					}
				} else if (iStatus == 11) {
					throw new AppException(-14005, "Invalid Session");
				}
			}
		}
		return outputXML;
	}
	

	/** The older ip/port calls: a plain socket call to the transaction server at ip:port. */
	public static String execute(String strSrvrIp, int strSrvrPort, String inputXML)
			throws NGException {
		// The server type is fixed to "JTS". Nothing is logged, and any NGException reaches the
		// caller unchanged.
		return NGEjbClient.getSharedInstance().makeCall(strSrvrIp,
				String.valueOf(strSrvrPort), "JTS", inputXML);
	}
}
