/*
 * Starts one transaction server for the class on two free ports and waits for the client port
 * before any test runs; stopServer kills the process afterwards. Most tests send framed XML
 * requests through ServerFolder and check the status and error text of the replies. Two tests
 * start their own server from a separately copied and edited folder, and one calls a hook class
 * directly in this JVM.
 */
package com.garlevel.omni.jts.srvr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the transaction server (NGTxnSrvr.main) in its own process from a copy of its shipped
 * working folder 011_jts/server, on free ports, and talks to it over the framed socket protocol.
 */
class TransactionServerTest
{
	@TempDir
	static Path work;
	static Process server;
	/**
	 * Ports come from freePort and are written into the copied Server.xml by startServer.
	 */
	static int clientPort, adminPort;

	@BeforeAll
	static void startServer() throws Exception
	{
		clientPort = ServerFolder.freePort();
		adminPort = ServerFolder.freePort();
		Path folder = work.resolve("server");
		server = ServerFolder.startServer(folder, clientPort, adminPort);
		// Polls the client port every 100 ms, up to 300 tries, and fails with the server's console
		// output if it never opens.
		ServerFolder.waitForPort(clientPort, folder);
	}

	@AfterAll
	static void stopServer()
	{
		// The process is killed, not asked to stop.
		if (server != null) server.destroyForcibly();
	}

	@Test
	void transactionFreeCallsAnswerWithoutACabinet() throws Exception
	{
		// Both requests go over one connection and are answered in order; neither names a cabinet.
		String[] r = ServerFolder.calls(clientPort,
				"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><CabinetName></CabinetName></NGOGetServerDateTime_Input>",
				"<NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>");
		assertTrue(r[0].contains("<Status>0</Status>") && r[0].contains("<ServerDateTime>"), r[0]);
		assertTrue(r[1].contains("<Status>0</Status>") && r[1].contains("<CabinetName>omnicab</CabinetName>")
				&& r[1].contains("<DatabaseType>POSTGRES</DatabaseType>"), r[1]);
	}

	@Test
	void unknownOptionCabinetAndEngineAnswerTheirErrorStatus() throws Exception
	{
		// An unknown NGO option expects -1010, an unknown cabinet -1011, an unknown WM option on
		// an engine MainCode 103, and an empty Option -1010 again.
		String[] r = ServerFolder.calls(clientPort,
				"<X_Input><Option>NGONoSuchCall</Option><CabinetName>omnicab</CabinetName></X_Input>",
				"<X_Input><Option>NGOGetDocumentList</Option><CabinetName>nocabinet</CabinetName></X_Input>",
				"<X_Input><Option>WMNoSuchCall</Option><EngineName>omnicab</EngineName></X_Input>",
				"<X_Input><Option></Option></X_Input>");
		assertTrue(r[0].contains("<Status>-1010</Status><Error>Transaction not found.</Error>"), r[0]);
		assertTrue(r[1].contains("<Status>-1011</Status><Error>Cabinet not found.</Error>"), r[1]);
		assertTrue(r[2].contains("<MainCode>103</MainCode>") && r[2].contains("API Not Found."), r[2]);
		assertTrue(r[3].contains("<Status>-1010</Status>"), r[3]);
	}

	@Test
	void adminPortAnswersItsHandshake() throws Exception
	{
		// The handshake reply must name the admin port and report the client port chosen in setUp.
		String reply = ServerFolder.call(adminPort, "<Admin_Input><AdminOption>Hello</AdminOption></Admin_Input>");
		assertTrue(reply.contains("<Port>Admin</Port><ClientPort>" + clientPort + "</ClientPort>")
				&& reply.contains("<Status>0</Status>"), reply);
	}

	/** APGetUtilityUserSession (WFCustomBean) hands out a configured utility user's session: not to a caller without a live session of its own. */
	@Test
	void utilityUserSessionIsRefusedToACallerWithoutASession() throws Exception
	{
		// %s is filled first with nothing and then with SessionId -7. The first reply must give
		// MainCode 9 and name the missing SessionId, the second MainCode 11, and neither may
		// contain a SessionId element.
		String ask = "<APGetUtilityUserSession_Input><Option>APGetUtilityUserSession</Option><EngineName>omnicab</EngineName>%s"
				+ "<UserName>wfadmin</UserName></APGetUtilityUserSession_Input>";
		String[] r = ServerFolder.calls(clientPort, String.format(ask, ""), String.format(ask, "<SessionId>-7</SessionId>"));
		assertTrue(r[0].contains("<MainCode>9</MainCode>") && r[0].contains("No value specified for SessionId") && !r[0].contains("<SessionId>"), r[0]);
		assertTrue(r[1].contains("<MainCode>11</MainCode>") && !r[1].contains("<SessionId>"), r[1]);
	}

	/** The ValidateUserForSession hook adds the user's host to the reply only when its lookup finds one. */
	@Test
	void theHostHookAddsNoHostWhenItsLookupFindsNone()
	{
		// The reply carries no host element, and executeOut must return it character for
		// character.
		String reply = "<NGOValidateUserForSession_Output><Option>NGOValidateUserForSession</Option><Status>0</Status><UserName>wfadmin</UserName></NGOValidateUserForSession_Output>";
		assertEquals(reply, new com.garlevel.omni.jts.hook.HOOKValidateUserForSession().executeOut(reply));
	}

	@Test
	void aRequestCutShortByItsClientIsNotRun() throws Exception
	{
		byte[] b = "<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option></NGOGetServerDateTime_Input>".getBytes(StandardCharsets.UTF_8);
		try (Socket s = new Socket("127.0.0.1", clientPort)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// The frame announces 10 bytes more than it sends, and shutdownOutput then ends the
			// stream. The server never receives a full request; read returns -1 when it closes
			// without writing.
			out.writeInt(b.length + 10);
			out.write(b);
			s.shutdownOutput();
			assertEquals(-1, s.getInputStream().read(), "the server should close without a reply");
		}
	}

	@Test
	void loggersWithASpaceAfterTheCommaStillGetTheirLogFiles() throws Exception
	{
		int port = ServerFolder.freePort();
		Path folder = ServerFolder.copyServer(work.resolve("spaced"), port, ServerFolder.freePort());
		Path props = folder.resolve("ngdbini").resolve("log4j.properties");
		// Adds a space after the comma that follows DEBUG in every logger line of the copied
		// properties.
		Files.writeString(props, Files.readString(props).replace("=DEBUG,", "=DEBUG, "));
		Process p = ServerFolder.start(folder, "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		try {
			ServerFolder.waitForPort(port, folder);
			// error.log in Omnidocs_Logs must exist once the port is open; the failure message
			// shows the console output.
			assertTrue(Files.exists(folder.resolve("Omnidocs_Logs").resolve("error.log")), Files.readString(folder.resolve("console.txt")));
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	void aTrialWhoseHoursCannotBeReadDoesNotStart() throws Exception
	{
		// Ports 1 and 1 are placeholders, since the server is expected to exit before serving; the
		// Trial element is inserted after CabinetList.
		Path folder = ServerFolder.copyServer(work.resolve("trial"), 1, 1);
		Path xml = folder.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replace("</CabinetList>", "</CabinetList><Trial>0A0B</Trial>"));
		Process p = ServerFolder.start(folder, "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		// The process must end on its own within 60 seconds; the test never kills it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the server should end by itself");
		String console = Files.readString(folder.resolve("console.txt"));
		assertTrue(console.contains("trial period of the server is over"), console);
		assertFalse(console.contains("Transaction Server started."), console);
	}
}
