package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the transaction server from a copy of 011_jts/server and sends workflow options that
 * ObjectPool.xml registers on the POSTGRES cabinet. Each needs a session: with an unknown session
 * id the option answers main code 11 (invalid session), or main code 15 / sub code 801 (database
 * error) while the cabinet has no session view yet; both in the nested Exception form.
 */
class WorkflowOptionTest
{
	@TempDir
	static Path work;
	static Process server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception
	{
		Path from = Paths.get("011_jts/server"), folder = work.resolve("server");
		ServerFolder.copyTree(from, folder);
		port = freePort();
		Path xml = folder.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + freePort()));
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.garlevel.omni.jts.srvr.NGTxnSrvr")
				.directory(folder.toFile()).redirectErrorStream(true).redirectOutput(folder.resolve("console.txt").toFile()).start();
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; }
			catch (Exception e) { Thread.sleep(100); }
		}
		fail("server did not open its port: " + Files.readString(folder.resolve("console.txt")));
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	static String[] call(String... requests) throws Exception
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

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	static void assertSessionError(String reply)
	{
		Matcher m = Pattern.compile("<MainCode>(\\d+)</MainCode>\\s*<SubErrorCode>(\\d+)</SubErrorCode>").matcher(reply);
		assertTrue(m.find(), reply);
		String codes = m.group(1) + "/" + m.group(2);
		assertTrue(codes.equals("11/0") || codes.equals("15/801"), reply);
	}

	/** Pools are found by the upper-cased name, so an option in other case reaches the class, which knows it not. */
	@Test
	void anOptionItsClassDoesNotKnowAnswers105() throws Exception
	{
		String r = call("<X_Input><Option>wmgetstreamlist</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId></X_Input>")[0];
		assertTrue(r.contains("<WMStream_Output>") && r.contains("<MainCode>105</MainCode>"), r);
	}

	@Test
	void optionsNeedingASessionAnswerTheirWorkflowError() throws Exception
	{
		String[] r = call(
				"<WMGetStreamList_Input><Option>WMGetStreamList</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId><ProcessDefinitionID>1</ProcessDefinitionID></WMGetStreamList_Input>",
				"<WFGetGroupList_Input><Option>WFGetGroupList</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId></WFGetGroupList_Input>",
				"<WFGetAttachmentContent_Input><Option>WFGetAttachmentContent</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId><AttachmentId>1</AttachmentId></WFGetAttachmentContent_Input>");
		assertTrue(r[0].contains("<WMGetStreamList_Output>"), r[0]);
		assertSessionError(r[0]);
		assertSessionError(r[1]);
		assertSessionError(r[2]);
	}
}
