package com.garlevel.omni.jts.txn.wapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garlevel.omni.jts.srvr.ServerFolder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SAP options through the transaction server (WFSAPInvokeFunction reaches the JCo stand-in,
 * the connect-data options stop at the SAP licence check) and the SAP invoker started from its
 * working folder.
 */
class SAPIntegrationServerTest {
	@TempDir
	static Path folder;
	static int port;
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		port = ServerFolder.freePort();
		Path jts = ServerFolder.copyServer(folder.resolve("jts"), port, ServerFolder.freePort());
		Files.createDirectories(jts.resolve("sap-repository"));
		Files.writeString(jts.resolve("sap-repository/Z_ROUNDTRIP.xml"), "<Function><Import><Field Name=\"I_DOC\"/>"
				+ "</Import><Export><Field Name=\"I_DOC\"/></Export></Function>");
		server = ServerFolder.start(jts, "." + java.io.File.pathSeparator, "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		ServerFolder.waitForPort(port, jts);
	}

	@AfterAll
	static void stopServer() {
		server.destroyForcibly();
	}

	static String call(String xml) throws Exception {
		return ServerFolder.call(port, xml);
	}

	@Test
	void serverInvokesSAPFunction() throws Exception {
		String reply = call("<WFSAPInvokeFunction_Input><Option>WFSAPInvokeFunction</Option><EngineName>omnicab</EngineName>"
				+ "<SAPFunctionName>Z_ROUNDTRIP</SAPFunctionName><SAPHostName>127.0.0.1</SAPHostName>"
				+ "<SAPClient>100</SAPClient><SAPInstance>00</SAPInstance><SAPLanguage>EN</SAPLanguage>"
				+ "<SAPUserName>u</SAPUserName><SAPPassword>p</SAPPassword><Parameters><ImportParameters>"
				+ "<I_DOC>7</I_DOC></ImportParameters></Parameters></WFSAPInvokeFunction_Input>");
		assertTrue(reply.contains("<ExportParameters><I_DOC>7</I_DOC></ExportParameters>")
				&& reply.contains("<MainCode>0</MainCode>"), reply);
	}

	/** Without a SAP licence both connect-data options answer 608 before reading any data. */
	@Test
	void connectDataNeedsSAPLicence() throws Exception {
		for (String option : new String[] { "WFGetSAPConnectData", "WFSetSAPConnectData" }) {
			String reply = call("<" + option + "_Input><Option>" + option + "</Option><EngineName>omnicab</EngineName>"
					+ "<SessionId>0</SessionId><ProcessDefId>1</ProcessDefId></" + option + "_Input>");
			assertTrue(reply.contains("<MainCode>608</MainCode>"), reply);
		}
	}

	/**
	 * The invoker, registered as utility SAP1, takes the work item on the Review step (SAP function
	 * Z_LOAN_CHECK) with CustomerName, calls SAP through the server, writes the answer back and
	 * completes the item. Without a SAP licence it gets no connect data, so the server answers that
	 * no SAP host is given and the answer written back is the fault (SAPFault 1). Stopped as its
	 * service stops it, it leaves no session of its account open.
	 */
	@Test
	void invokerCompletesSAPWorkItem() throws Exception {
		String url = "jdbc:postgresql://127.0.0.1:5432/omnicab";
		java.util.Set<Integer> before = ServerFolder.sessionsOf("wfadmin");
		try (Connection con = DriverManager.getConnection(url, "omni", "omni")) {
			con.createStatement().execute("INSERT INTO PSRegisterationTable (PSName, Type) VALUES ('SAP1', 'P');"
					+ "INSERT INTO WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessDefId, ActivityId,"
					+ " ActivityName, RoutingStatus, LockStatus, Q_QueueId, QueueName, QueueType, EntryDateTime, VAR_STR1) VALUES"
					+ " ('Loan-SAP1', 1, 'Loan', 1, 2, 'Review', 'N', 'N', 2, 'Loan_Review', 'F', now(), 'Ann')");
		}
		String done = "Loan-SAP1</ProcessInstanceId><WorkItemId>1</WorkItemId></WMCompleteWorkItem_Input>";
		String text = runInvoker(folder.resolve("inv"), "(?s).*" + done + ".*</WMCompleteWorkItem_Output>.*");
		Matcher m = Pattern.compile("<SessionId>(\\d+)</SessionId></Participant>").matcher(text);
		while (m.find())
			call("<WMDisconnect_Input><Option>WMDisconnect</Option><EngineName>omnicab</EngineName><SessionId>"
					+ m.group(1) + "</SessionId></WMDisconnect_Input>");
		java.util.Set<Integer> opened = ServerFolder.sessionsOf("wfadmin");
		opened.removeAll(before);
		assertTrue(opened.isEmpty(), text);
		try (Connection con = DriverManager.getConnection(url, "omni", "omni")) {
			ResultSet rs = con.createStatement().executeQuery("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-SAP1'"
					+ " RETURNING RoutingStatus, LockStatus, VAR_INT8");
			con.createStatement().execute("DELETE FROM PSRegisterationTable WHERE PSName = 'SAP1'");
			assertTrue(text.contains("<ImportParameters><I_NAME>Ann</I_NAME></ImportParameters>") && rs.next()
					&& rs.getString(1).equals("Y") && rs.getString(2).equals("N") && rs.getInt(3) == 1, text);
		}
	}

	/** The server refuses the answer for a work item past its ValidTill (400), so the invoker unlocks it, not completes it. */
	@Test
	void invokerDoesNotCompleteWorkItemWhoseAnswerIsRefused() throws Exception {
		String url = "jdbc:postgresql://127.0.0.1:5432/omnicab";
		try (Connection con = DriverManager.getConnection(url, "omni", "omni")) {
			con.createStatement().execute("INSERT INTO PSRegisterationTable (PSName, Type) VALUES ('SAP1', 'P');"
					+ "INSERT INTO WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessDefId, ActivityId, ActivityName,"
					+ " RoutingStatus, LockStatus, Q_QueueId, QueueName, QueueType, EntryDateTime, ValidTill, VAR_STR1) VALUES ('Loan-SAP2',"
					+ " 1, 'Loan', 1, 2, 'Review', 'N', 'N', 2, 'Loan_Review', 'F', now(), now() - interval '1 day', 'Ann')");
		}
		String text = runInvoker(folder.resolve("inv2"), "(?s).*</WFSetAttributes_Output>.*</(WMCompleteWorkItem|WMUnlockWorkItem)_Output>.*");
		try (Connection con = DriverManager.getConnection(url, "omni", "omni")) {
			ResultSet rs = con.createStatement().executeQuery("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-SAP2'"
					+ " RETURNING RoutingStatus, LockStatus");
			con.createStatement().execute("DELETE FROM PSRegisterationTable WHERE PSName = 'SAP1'");
			assertTrue(text.contains("<MainCode>400</MainCode>") && rs.next() && rs.getString(1).equals("N") && rs.getString(2).equals("N"), text);
		}
	}

	/**
	 * Runs the invoker from a copy of 049_sap/sapinvoker in inv, on this server, until its XML log
	 * matches until (30 s at most), then stops it as its service does; returns the log.
	 */
	private String runInvoker(Path inv, String until) throws Exception {
		ServerFolder.copyTree(Path.of("049_sap/sapinvoker"), inv);
		Path core = inv.resolve("SAPInvoker.xml"), log = inv.resolve("Log/omnicab/WF_Services_SAPInvoker_1_XML.log");
		Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
				.replaceFirst("<CSPort>\\d+", "<CSPort>1").replaceFirst("<SleepTime>\\d+", "<SleepTime>1"));
		Process invoker = ServerFolder.start(inv, "." + java.io.File.pathSeparator, ServerFolder.Stopped.class.getName(),
				"com.garlevel.omni.wf.sap.NGWFSAPInvoker", "SAPInvoker.xml");
		String text = "";
		try {
			for (int i = 0; i < 300 && !text.matches(until); i++, Thread.sleep(100))
				text = Files.exists(log) ? Files.readString(log) : "";
		} finally {
			Files.createFile(inv.resolve("stop"));
			invoker.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
			invoker.destroyForcibly().waitFor();
		}
		return text;
	}
}
