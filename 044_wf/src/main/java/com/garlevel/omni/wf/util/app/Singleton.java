package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.iostream.NGInputStream;
import com.garlevel.omni.wf.util.iostream.NGOutputStream;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.IOException;
import java.net.Socket;

/**
 * It provides the singleton objects to applications.
 */
public class Singleton {

	private NGInputStream psInputforCS;
	private NGOutputStream psOutputforCS;
	private Socket clientSocketforCS;

	private int workItemCount = 0;
	private String lastAccessedTime;
	protected XMLParser parser = new XMLParser(false, "");
	protected XMLGenerator generator = new XMLGenerator();
	/**
	 * Static, so every Singleton instance shares one value.
	 */
	private static String psName;
	private String logName = "";
	protected RegistrationInfo regInfo = null;
	private String coreXML;
	private boolean beMonitored;
	private boolean runAsService;

	private int connectionStatusforCS = 0;

	private long callStartTime;
	private long callEndTime;
	private int counterForConnect = 0;
	private AppServerInfo appServerInfo = null;

	protected Singleton() {

	}

	protected Singleton(RegistrationInfo reginfo) {
		regInfo = reginfo;
		reference = this;
	}

	private static Singleton reference;

	/** The application's Singleton: the last one built for a RegistrationInfo. */
	public static Singleton getReference() {
		return reference;
	}

	/**
	 * Synchronized so whole XML messages are written one at a time on the shared stream. A
	 * successful write resets the failure count. After every fifth consecutive failure (5, 10,
	 * 15...) the socket is closed and reopened. The failed XML is not resent.
	 */
	public synchronized void writeCS(String xml) {

		// Logged before writing, so the message is recorded even when the write fails.
		Utility.writeLog(xml, regInfo);

		try {
			psOutputforCS.writeObject(xml);
			counterForConnect = 0;
		} catch (Exception ex) {
			regInfo.getServiceLogger()
					.printErr(
							"Some Exception occured while writing xml to CS client Socket : "
									+ ex);
			regInfo.getServiceLogger().printErr(ex);
			counterForConnect++;
			if (counterForConnect % 5 == 0) {
				regInfo.getServiceLogger().printOut(
						"Going to open client socket for cs .... ");
				try {
					// Status 0 runs cleanUp, which nulls the socket and streams before the
					// reconnect.
					setconnStatusforCS(0);
				} catch (Exception ex1) {
					regInfo.getServiceLogger().printErr(
							"Error in closing current Client Socket for CS "
									+ ex1);
					regInfo.getServiceLogger().printErr(ex1);
				}
				try {
					createClientSocketforCS();
				} catch (Exception ex1) {
					regInfo.getServiceLogger().printErr(
							"Error in recreating Client Socket for CS " + ex1);
					regInfo.getServiceLogger().printErr(ex1);
					// Reconnect failed: clean up again so a socket opened before a stream error is
					// closed and the status reads 0.
					try {
						setconnStatusforCS(0);
					} catch (Exception ex2) {
						regInfo.getServiceLogger()
								.printErr(
										"Error in recreating Client Socket for CS. Hence closing current Client Socket for CS "
												+ ex1);
						regInfo.getServiceLogger().printErr(ex1);
					}
				}
			}
			// for stopping max limit of counterForConnect
			if (counterForConnect == Integer.MAX_VALUE) {
				counterForConnect = 0;
			}
		}

	}

	/**
	 * On IOException the error is logged and an empty string is returned and logged.
	 */
	public synchronized String readCS() {
		String xml = "";
		try {
			xml = psInputforCS.readObject();
		} catch (IOException ex) {
			if ((regInfo != null) && (regInfo.getServiceLogger() != null))
				regInfo.getServiceLogger().printErr("Error in readCS" + ex);
		}

		Utility.writeLog(xml, regInfo);
		return xml;
	}

	public NGInputStream getPSInputStreamforCS() {

		return psInputforCS;
	}

	public NGOutputStream getPSOutputStreamforCS() {
		return psOutputforCS;
	}

	public XMLGenerator getXMLGenerator() {
		return generator;
	}

	public XMLParser getXMLParser() {
		return parser;
	}

	/**
	 * Sets the Service LogName.
	 *
	 * @param logName
	 *            the Service LogName.
	 */

	public void setLogName(String logName) {
		this.logName = logName;
	}

	/**
	 * Returns the Service LogName.
	 *
	 * @return String the Service LogName.
	 */
	public String getLogName() {
		return logName;
	}

	/**
	 * Sets the Core XML FileName.
	 *
	 * @param fileName
	 *            the Core XML FileName.
	 */
	protected void setcoreXML(String fileName) {
		coreXML = fileName;
	}

	/**
	 * Returns the PS name.
	 *
	 * @return String the PS name.
	 */
	public String getPSName() {
		return psName;
	}

	/**
	 * Returns the Registration Information object.
	 *
	 * @return RegistrationInformation object contextual to the Ps.
	 */
	public RegistrationInfo getRegInfo() {
		return regInfo;
	}

	/**
	 * Returns the Connection Status to CS.
	 *
	 * @return int containing the Connection Status (1 for Connected)
	 */

	public int getconnStatusforCS() {
		return connectionStatusforCS;
	}

	public void setWrkCount(int workitems) {
		workItemCount = workitems;
	}

	public int getWrkCount() {
		return workItemCount;
	}

	public void incWrkCount() {
		workItemCount++;

	}

	public void incWrkCount(int number) {
		workItemCount = workItemCount + number;
	}

	public void decWrkCount() {
		workItemCount--;

	}

	public void setPSInputStreamforCS(NGInputStream ipStream) {
		psInputforCS = ipStream;
	}

	public void setPSOutputStreamforCS(NGOutputStream opStream) {
		psOutputforCS = opStream;
	}

	/**
	 * Creates a client socket to the CS address and port held in the
	 * registration information.
	 *
	 * @exception IOException
	 *                if an I/O error occurs when creating the socket.
	 */

	public void createClientSocketforCS() throws IOException {

		regInfo.getServiceLogger().printOut(
				"regInfo.csIP : " + regInfo.csIP + "--StartTime--"
						+ System.currentTimeMillis());
		// Order matters: socket, then streams, then status 1. Because the socket is already set,
		// setconnStatusforCS(1) does not open a second one.
		clientSocketforCS = new Socket(regInfo.csIP, regInfo.csPort);
		createPSStreamforCS();
		setconnStatusforCS(1);
		regInfo.getServiceLogger().printOut(
				"regInfo.csPort : " + regInfo.csPort + "--EndTime--"
						+ System.currentTimeMillis());

	}

	/**
	 * Creates the Service Streams to communicate with the CS.
	 * 
	 *
	 * @exception IOException
	 *                if an I/O Error occurs while creating the streams
	 */

	public void createPSStreamforCS() throws IOException {

		psInputforCS = new NGInputStream(clientSocketforCS.getInputStream(),
				regInfo.characterSet);
		psOutputforCS = new NGOutputStream(clientSocketforCS.getOutputStream(),
				regInfo.characterSet);
	}

	/**
	 * Sets the Client Socket connection status
	 *
	 * @param stat
	 *            1 to connect, any other value to clean up the connection.
	 *
	 * @exception IOException
	 *                indicates some error in creating streams
	 */

	public void setconnStatusforCS(int stat) throws IOException {
		// The status is stored before acting on it. A value of 1 connects only when no socket
		// exists, so an existing one is reused. Any other value closes everything.
		connectionStatusforCS = stat;

		if ((connectionStatusforCS == 1)) {
			if (clientSocketforCS == null)
				createClientSocketforCS();
		} else
			cleanUp();
	}

	public AppServerInfo getAppServerInfo() {
		return appServerInfo;
	}

	public static void initCallBrokerData(String appServerIP,
			int appServerPort, String appServerType, RegistrationInfo regInfo) {
		AppServerInfo appServerInfo = null;
		if (appServerInfo == null) {
			try {
				appServerInfo = NGEjbClient.getSharedInstance()
						.getAppServerInfo(appServerType);
			} catch (NGException ex) {
				// On NGException appServerInfo stays null and is stored as null below.
				if ((regInfo != null) && (regInfo.getServiceLogger() != null))
					regInfo.getServiceLogger().printErr(
							"Error in Init Call broker data" + ex);
			}
		}
		if (regInfo == null)
			regInfo = new RegistrationInfo();
		regInfo.wfsIP = appServerIP;
		regInfo.wfsPort = appServerPort;
		regInfo.appServerInfo = appServerInfo;
	}

	public void cleanUp() {

		// Each close has its own try, so one failure does not leave the others open. References
		// are nulled even when close fails, so the next connect starts fresh.
		if (clientSocketforCS != null) {
			try {
				clientSocketforCS.close();
			} catch (Exception ex) {
				regInfo.getServiceLogger().printErr(ex);
				regInfo.getServiceLogger()
						.printErr(
								"CleanUp : Some error while closing the client Socket for CS : "
										+ ex);
			}
			clientSocketforCS = null;
		}
		if (psInputforCS != null) {

			try {
				psInputforCS.close();
			} catch (Exception ex) {
				regInfo.getServiceLogger().printErr(ex);
				regInfo.getServiceLogger().printErr(
						"CleanUp : Some Error in closing input Stream for CS : "
								+ ex);
			}
			psInputforCS = null;
		}
		if (psOutputforCS != null) {
			try {
				psOutputforCS.close();
			} catch (Exception ex) {
				regInfo.getServiceLogger().printErr(ex);
				regInfo.getServiceLogger().printErr(
						"CleanUp : Some Error in closing output Stream for CS : "
								+ ex);
			}
			psOutputforCS = null;
		}

	}

	/**
	 * This method helps the application to get the logsize of the service.
	 *
	 * @return long size of the log size in bytes.
	 */
	public static long getLogSize() {
		// 1 × 1024 × 1024 = 1,048,576 bytes.
		return 1 * (1024 * 1024);
	}

	/**
	 * This method helps the application to get the number of logfiles.
	 *
	 * @return int numberoflogfiles
	 */

	public static int getLogCount() {
		return 3;
	}

	/**
	 * Returns the core XML FileName.
	 *
	 * @return String the core XML FileName.
	 */
	public String getCoreXML() {
		return coreXML;
	}

	/**
	 * Returns the Session Number
	 * 
	 * @return String the Session Number.
	 */
	public String getSessionId() {
		// Needs regInfo; the no-argument constructor leaves it null.
		return regInfo.getSessionId();
	}

	/**
	 * Sets the Session Id
	 * 
	 * @param sessionId
	 *            the Session Id of the cab.
	 */
	public void setSessionId(String sessionId) {
		regInfo.setSessionId(sessionId);
	}

	public String getDmsSessionId() {
		return regInfo.getDmsSessionId();
	}

	public void setDmsSessionId(String dmsSession) {
		regInfo.setDmsSessionId(dmsSession);
	}

	public boolean getInternalServiceFlag() {
		return regInfo.getInternalServiceFlag();
	}

	public void setInternalServiceFlag(boolean internalServiceFlag) {
		regInfo.setInternalServiceFlag(internalServiceFlag);
	}
}
