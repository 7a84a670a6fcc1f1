package com.garlevel.omni.jts.srvr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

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
	static int clientPort, adminPort;

	/** Copies the shipped working folder and sets free ports; edit may change Server.xml further. */
	static Path workingFolder(Path to, java.util.function.UnaryOperator<String> edit) throws Exception
	{
		Path from = Paths.get("011_jts/server");
		ServerFolder.copyTree(from, to);
		Path xml = to.resolve("Server.xml");
		String text = Files.readString(xml)
				.replaceFirst("<ServerPort>\\d+", "<ServerPort>" + clientPort)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + adminPort);
		Files.writeString(xml, edit.apply(text));
		return to;
	}

	static Process start(Path folder) throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.garlevel.omni.jts.srvr.NGTxnSrvr").directory(folder.toFile())
				.redirectErrorStream(true).redirectOutput(folder.resolve("console.txt").toFile()).start();
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	@BeforeAll
	static void startServer() throws Exception
	{
		clientPort = freePort();
		adminPort = freePort();
		Path folder = workingFolder(work.resolve("server"), s -> s);
		server = start(folder);
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", clientPort)) { return; }
			catch (Exception e) { Thread.sleep(100); }
		}
		fail("server did not open its port: " + Files.readString(folder.resolve("console.txt")));
	}

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	/** Sends each request as one frame on one connection and returns the replies. */
	static String[] call(int port, String... requests) throws Exception
	{
		String[] replies = new String[requests.length];
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int i = 0; i < requests.length; i++) {
				byte[] b = requests[i].getBytes(StandardCharsets.UTF_8);
				out.writeInt(b.length);
				out.write(b);
				out.flush();
				byte[] r = new byte[in.readInt()];
				in.readFully(r);
				replies[i] = new String(r, StandardCharsets.UTF_8);
			}
		}
		return replies;
	}

	@Test
	void transactionFreeCallsAnswerWithoutACabinet() throws Exception
	{
		String[] r = call(clientPort,
				"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><CabinetName></CabinetName></NGOGetServerDateTime_Input>",
				"<NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>");
		assertTrue(r[0].contains("<Status>0</Status>") && r[0].contains("<ServerDateTime>"), r[0]);
		assertTrue(r[1].contains("<Status>0</Status>") && r[1].contains("<CabinetName>omnicab</CabinetName>")
				&& r[1].contains("<DatabaseType>POSTGRES</DatabaseType>"), r[1]);
	}

	@Test
	void unknownOptionCabinetAndEngineAnswerTheirErrorStatus() throws Exception
	{
		String[] r = call(clientPort,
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
		byte[] hello = "<Admin_Input><AdminOption>Hello</AdminOption></Admin_Input>".getBytes(StandardCharsets.UTF_8);
		try (Socket first = new Socket("127.0.0.1", adminPort)) {
			DataOutputStream out = new DataOutputStream(first.getOutputStream());
			DataInputStream in = new DataInputStream(first.getInputStream());
			out.writeInt(hello.length);
			out.write(hello);
			out.flush();
			byte[] r = new byte[in.readInt()];
			in.readFully(r);
			String reply = new String(r, StandardCharsets.UTF_8);
			assertTrue(reply.contains("<Port>Admin</Port><ClientPort>" + clientPort + "</ClientPort>")
					&& reply.contains("<Status>0</Status>"), reply);
		}
	}

	@Test
	void aTrialWhoseHoursCannotBeReadDoesNotStart() throws Exception
	{
		Path folder = workingFolder(work.resolve("trial"), s -> s.replace("</CabinetList>", "</CabinetList><Trial>0A0B</Trial>")
				.replaceFirst("<ServerPort>\\d+", "<ServerPort>" + 1)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + 1));
		Process p = start(folder);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the server should end by itself");
		String console = Files.readString(folder.resolve("console.txt"));
		assertTrue(console.contains("trial period of the server is over"), console);
		assertFalse(console.contains("Transaction Server started."), console);
	}
}
