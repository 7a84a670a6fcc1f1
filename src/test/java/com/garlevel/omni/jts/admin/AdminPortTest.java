/*
 * Starts one transaction server process from a copy of 011_jts/server on two free ports, shared by
 * every test in the class, and talks to it the way an admin client does. Admin opens one admin
 * connection and sends the Hello frame first, then one frame per command. Each test gets its
 * connection through session(), because the server refuses a second admin while one is connected.
 * Tests that change Server.xml or ObjectPool.xml, or stop the server, write the file back or
 * restart the server before returning. This way the next test, in whatever order JUnit runs them,
 * finds the server answering.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the transaction server (NGTxnSrvr) from a copy of 011_jts/server on free ports and runs
 * admin commands on its admin port, as an admin client does.
 */
class AdminPortTest
{
	@TempDir
	static Path folder;
	static Process server;
	static int clientPort, adminPort;

	/**
	 * The client port counts as open when a connection can be made; any failure, refusal included,
	 * counts as closed.
	 */
	static boolean clientPortOpen()
	{
		try (Socket s = new Socket("127.0.0.1", clientPort)) { return true; }
		catch (Exception e) { return false; }
	}

	@BeforeAll
	static void start() throws Exception
	{
		clientPort = ServerFolder.freePort();
		adminPort = ServerFolder.freePort();
		server = ServerFolder.startServer(folder, clientPort, adminPort);
		// Returns once the server accepts on its client port, so the tests do not race its
		// start-up.
		ServerFolder.waitForPort(clientPort, folder);
	}

	@AfterAll
	static void stop()
	{
		// server stays null when startServer throws, and there is then nothing to kill.
		if (server != null) server.destroyForcibly();
	}

	/** One framed request on the client port. */
	static String clientCall(String xml) throws Exception
	{
		return ServerFolder.call(clientPort, xml);
	}

	/** One admin connection: the handshake frame first, then one frame a command. */
	static class Admin implements AutoCloseable
	{
		/**
		 * Field initialisers run before the constructor body, so the socket is connected before
		 * the read timeout below is set.
		 */
		final Socket socket = new Socket("127.0.0.1", adminPort);
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		final String hello;

		Admin() throws Exception
		{
			// A 30-second read timeout makes a silent server fail the test instead of blocking it.
			socket.setSoTimeout(30000);
			hello = call("Hello", "");
		}

		String call(String option, String body) throws Exception
		{
			// For example, call("StopServer", "") sends
			// <StopServer_Input><AdminOption>StopServer</AdminOption></StopServer_Input>; body
			// goes between the AdminOption and the closing tag.
			return ServerFolder.exchange(out, in, "<" + option + "_Input><AdminOption>" + option + "</AdminOption>" + body + "</" + option + "_Input>");
		}

		public void close() throws Exception
		{
			socket.close();
		}
	}

	@Test
	void adminCommandsRunOnTheRunningServer() throws Exception
	{
		try (Admin admin = session()) {
			// The first admin gets status 0.
			assertTrue(admin.hello.contains("<Status>0</Status>"), admin.hello);
			try (Admin second = new Admin()) {
				// A second connection opened while the first is still open gets -1032 in its Hello
				// reply.
				assertTrue(second.hello.contains("<Status>-1032</Status>"), second.hello);
			}
			String r = admin.call("GetServerProperty", "");
			assertTrue(r.contains("<Status>0</Status>") && r.contains("<ServerPort>" + clientPort + "</ServerPort>"), r);
			r = admin.call("GetCabinetProperty", "<CabinetName>omnicab</CabinetName>");
			assertTrue(r.contains("<Status>0</Status>") && r.contains("<DatabaseType>POSTGRES</DatabaseType>"), r);
			r = admin.call("GetCabinetProperty", "<CabinetName>nocabinet</CabinetName>");
			// An unknown cabinet name answers -1019.
			assertTrue(r.contains("<Status>-1019</Status>"), r);

			r = admin.call("AssociateCategory", "<CategoryName>AdminTest</CategoryName><Category><CategoryName>AdminTest</CategoryName>"
					+ "<LimitOnTransactions>5</LimitOnTransactions><MinObjects>1</MinObjects><ExpiryTime>60000</ExpiryTime></Category>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			// The new category is written to ObjectPool.xml, not only held in memory.
			assertTrue(Files.readString(folder.resolve("ObjectPool.xml")).contains("<CategoryName>AdminTest</CategoryName>"));
			r = admin.call("AssociateCategory", "<CategoryName>AdminTest</CategoryName><Category></Category>");
			// A Category element with no content is refused with -1022.
			assertTrue(r.contains("<Status>-1022</Status>"), r);

			r = admin.call("EnableDisableTrace", "<CabinetName>omnicab</CabinetName><EnableDisableFlag>Y</EnableDisableFlag>");
			// Only checks that an answer with a status came back, whatever its value.
			assertTrue(r.contains("<Status>"), r);
			r = admin.call("NoSuchCommand", "");
			assertTrue(r.contains("<Status>-1028</Status>"), r);

			// a workflow session on the cabinet: StopServer refuses until it is forced
			String logon = clientCall("<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Participant>"
					+ "<Name>wfadmin</Name><Password>wfadmin</Password><ParticipantType>U</ParticipantType></Participant></WMConnect_Input>");
			// (?s) lets .* span line breaks; if the reply holds no SessionId, replaceAll matches
			// nothing and returns the whole reply.
			String session = logon.replaceAll("(?s).*<SessionId>(-?\\d+)</SessionId>.*", "$1");
			r = admin.call("StopServer", "");
			// With the workflow session open, a plain StopServer is refused with -1032.
			assertTrue(r.contains("<Status>-1032</Status>"), r);
			r = admin.call("StopServer", "<StopForceFully>Y</StopForceFully>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			// A forced stop closes the client port while the admin connection stays usable.
			assertFalse(clientPortOpen());
			r = admin.call("StartServer", "");
			assertTrue(r.contains("<Status>0</Status>") && clientPortOpen(), r);
			r = admin.call("StartServer", "");
			// Starting a server that is already running answers -1016.
			assertTrue(r.contains("<Status>-1016</Status>"), r);
			// Ends the session opened before the restart.
			clientCall("<WMDisConnect_Input><Option>WMDisConnect</Option><EngineName>omnicab</EngineName><SessionId>" + session + "</SessionId></WMDisConnect_Input>");
		}
	}

	/** The admin session; the session of another test may still hold the port for a moment. */
	static Admin session() throws Exception
	{
		Admin first = new Admin();
		// Up to 50 retries with a 100 ms pause each, about five seconds, while an earlier test's
		// admin connection is still released.
		for (int i = 0; i < 50 && !first.hello.contains("<Status>0</Status>"); i++) {
			first.close();
			Thread.sleep(100);
			first = new Admin();
		}
		// After the last retry the connection is returned whatever its Hello status, and the
		// caller's assertions then fail.
		return first;
	}

	@Test
	void aSecondAdminIsToldAnotherAdminIsConnected() throws Exception
	{
		// Resources close in reverse order, so the second connection closes before the first.
		try (Admin admin = session(); Admin second = new Admin()) {
			assertTrue(second.hello.contains("<Status>-1032</Status>") && second.hello.contains("Another admin client is connected."), second.hello);
		}
	}

	@Test
	void aCdKeyThatDoesNotReadIsRefused() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("UpgradeLicense", "<CabinetName>omnicab</CabinetName><CDKey>NGOD1XXAXXBXXCXX-1-ABCDE</CDKey>");
			// Any four-digit status starting with -10 is accepted.
			assertTrue(r.matches("(?s).*<Status>-10\\d\\d</Status>.*"), r);
			r = admin.call("CreateCabinet", "<CabinetName>admintest</CabinetName><CabinetType>R</CabinetType><DataBaseType>postgres</DataBaseType>"
					+ "<IP>127.0.0.1</IP><Port>5432</Port><UserName>omni</UserName><UserPassword>omni</UserPassword><CDKey>0A0B0C</CDKey>");
			assertTrue(r.contains("<Status>-1031</Status>"), r);
		}
	}

	@Test
	void aTrialThatDoesNotReadKeepsStartServerFromOpeningThePort() throws Exception
	{
		try (Admin admin = session()) {
			Path xml = folder.resolve("Server.xml");
			String text = Files.readString(xml);
			Files.writeString(xml, text.replace("</CabinetList>", "</CabinetList><Trial>0A0B</Trial>"));
			String r = admin.call("StopServer", "<StopForceFully>Y</StopForceFully>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			r = admin.call("StartServer", "");
			// The failed start must leave the client port closed.
			assertTrue(r.contains("<Status>-1001</Status>") && r.contains("trial period of the server is over") && !clientPortOpen(), r);
			Files.writeString(xml, text);
			r = admin.call("StartServer", "");
			// With the original Server.xml back, StartServer must succeed again, leaving the
			// server running for other tests.
			assertTrue(r.contains("<Status>0</Status>") && clientPortOpen(), r);
		}
	}

	@Test
	void categoryCommandsChangeWhatTheServerLoads() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("ChangeCategoryProperty", "<CategoryName>ProcessServer</CategoryName><Category><CategoryName>ProcessServer</CategoryName>"
					+ "<LimitOnTransactions>7</LimitOnTransactions><MinObjects>1</MinObjects><ExpiryTime>60000</ExpiryTime></Category>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			String pool = Files.readString(folder.resolve("ObjectPool.xml"));
			int at = pool.indexOf("<CategoryName>ProcessServer</CategoryName>");
			// Takes the text from the category's name up to the first </Category> after it, that
			// is, this category's block.
			String category = pool.substring(at, pool.indexOf("</Category>", at));
			// indexOf equal to lastIndexOf means the category appears once: it was changed in
			// place, not added, and it keeps its transactions.
			assertTrue(at == pool.lastIndexOf("<CategoryName>ProcessServer</CategoryName>") && category.contains("<LimitOnTransactions>7</LimitOnTransactions>")
					&& category.contains("<Name>WMGetNextWorkItem</Name>"), pool);
			// The transaction's Path, as ObjectPool.xml writes it: database types and class names,
			// separated by #.
			String path = "MSSQL#com.garlevel.omni.jts.txn.mssql.docdb.NGOAddAnnotation#ORACLE#com.garlevel.omni.jts.txn.oracle.docdb.NGOAddAnnotation";
			r = admin.call("MoveTransactions", "<Category><CategoryName>DocDB</CategoryName><Transaction><Name>NGOAddAnnotation</Name><Path>" + path
					+ "</Path></Transaction></Category><TargetCategoryName>ImageServer</TargetCategoryName>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			pool = Files.readString(folder.resolve("ObjectPool.xml"));
			int image = pool.indexOf("<CategoryName>ImageServer</CategoryName>");
			// NGOAddAnnotation must appear once in the file, between the ImageServer name and that
			// block's </Category>.
			assertTrue(pool.indexOf("<Name>NGOAddAnnotation</Name>") == pool.lastIndexOf("<Name>NGOAddAnnotation</Name>")
					&& pool.indexOf("<Name>NGOAddAnnotation</Name>") > image && pool.indexOf("<Name>NGOAddAnnotation</Name>") < pool.indexOf("</Category>", image), pool);
			// Restarted so the server loads the changed ObjectPool.xml.
			admin.call("StopServer", "<StopForceFully>Y</StopForceFully>");
			r = admin.call("StartServer", "");
			assertTrue(r.contains("<Status>0</Status>"), r);
			r = clientCall("<WMGetNextWorkItem_Input><Option>WMGetNextWorkItem</Option><EngineName>omnicab</EngineName><SessionId>0</SessionId></WMGetNextWorkItem_Input>");
			// WMGetNextWorkItem must still be found after its category changed.
			assertFalse(r.contains("API Not Found"), r);
			r = clientCall("<NGOAddAnnotation_Input><Option>NGOAddAnnotation</Option><CabinetName>dmsora</CabinetName></NGOAddAnnotation_Input>");
			// Checks only that NGOAddAnnotation, moved to ImageServer, does not answer -1010.
			assertFalse(r.contains("<Status>-1010</Status>"), r);
		}
	}

	@Test
	void moveTransactionsTakesTheTransactionFromItsSourceCategory() throws Exception
	{
		try (Admin admin = session()) {
			Path file = folder.resolve("ObjectPool.xml");
			// Saved and written back in finally, so the AdminMove category and the move do not
			// reach other tests.
			String saved = Files.readString(file);
			String transaction = "<Transaction><Name>NGOAddFolder</Name><Path>MSSQL#com.garlevel.omni.jts.txn.mssql.docdb.NGOAddFolder</Path></Transaction>";
			try {
				String r = admin.call("AssociateCategory", "<CategoryName>AdminMove</CategoryName><Category><CategoryName>AdminMove</CategoryName>"
						+ "<LimitOnTransactions>5</LimitOnTransactions><MinObjects>1</MinObjects><ExpiryTime>60000</ExpiryTime>" + transaction + "</Category>");
				assertTrue(r.contains("<Status>0</Status>"), r);
				r = admin.call("MoveTransactions", "<Category><CategoryName>AdminMove</CategoryName>" + transaction + "</Category><TargetCategoryName>SAP</TargetCategoryName>");
				assertTrue(r.contains("<Status>0</Status>"), r);
				String pool = Files.readString(file);
				int docdb = pool.indexOf("<CategoryName>DocDB</CategoryName>"), move = pool.indexOf("<CategoryName>AdminMove</CategoryName>");
				// Checks that NGOAddFolder is in DocDB's block and no longer in AdminMove's.
				assertTrue(pool.substring(docdb, pool.indexOf("</Category>", docdb)).contains("<Name>NGOAddFolder</Name>")
						&& !pool.substring(move, pool.indexOf("</Category>", move)).contains("<Name>NGOAddFolder</Name>"), pool);
			} finally {
				Files.writeString(file, saved);
			}
		}
	}

	@Test
	void changeServerPropertyKeepsTheSettingsItLeavesAlone() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("ChangeServerProperty", "<BatchSize>400</BatchSize>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			String xml = Files.readString(folder.resolve("Server.xml"));
			// SAPJCoVersion is not in the request; finding it still in Server.xml shows the other
			// settings were kept.
			assertTrue(xml.contains("<BatchSize>400</BatchSize>") && xml.contains("<SAPJCoVersion>3.0</SAPJCoVersion>"), xml);
		}
	}

	@Test
	void getCabinetPropertyShowsTheCabinetsOwnPassword() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("ChangeCabinetProperty", "<CabinetName>dmsora</CabinetName><CabinetInfo><UserName>omni</UserName><UserPassword>dmsorapw</UserPassword>"
					+ "<CabinetType>B</CabinetType><DatabaseType>oracle</DatabaseType><IP>127.0.0.1</IP><Port>1521</Port><Service>dmsora</Service></CabinetInfo>");
			assertTrue(r.contains("<Status>0</Status>"), r);
			r = admin.call("GetCabinetProperty", "<CabinetName>dmsora</CabinetName>");
			// The password set just before for dmsora is the one GetCabinetProperty returns.
			assertTrue(r.contains("<UserPassword>dmsorapw</UserPassword>"), r);
		}
	}

	@Test
	void upgradeCabinetOnOmnicabReachesItsScripts() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("UpgradeCabinet", "<CabinetName>omnicab</CabinetName>");
			// The path is built with Paths.get, so the expected text uses the platform's
			// separator.
			assertTrue(r.contains("<Status>-1001</Status>") && r.contains(Paths.get("postgres", "docdb").toString()), r);
		}
	}

	@Test
	void aServerTypeWithoutADriverEntryAnswersAndFreesTheSession() throws Exception
	{
		try (Admin admin = session()) {
			String r = admin.call("CreateCabinet", "<CabinetName>admintest</CabinetName><CabinetType>R</CabinetType><DataBaseType>db2</DataBaseType><CDKey>0A0B0C</CDKey>");
			// Checks only that CreateCabinet with database type db2 answers -1031.
			assertTrue(r.contains("<Status>-1031</Status>"), r);
			r = admin.call("UpgradeCabinet", "<CabinetName>dmsora</CabinetName>");
			// Any -10 status is accepted, and the admin connection must still answer afterwards.
			assertTrue(r.matches("(?s).*<Status>-10\\d\\d</Status>.*"), r);
		}
	}
}
