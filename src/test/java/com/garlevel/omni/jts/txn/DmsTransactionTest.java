package com.garlevel.omni.jts.txn;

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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the transaction server from a copy of 011_jts/server and sends DMS requests to its two
 * stand-in cabinets, dmsora (ORACLE) and dmssql (MSSQL).
 */
class DmsTransactionTest
{
	@TempDir
	static Path work;
	static Process server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception
	{
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			Path from = Paths.get("011_jts/server");
			ServerFolder.copyTree(from, work);
			Path xml = work.resolve("Server.xml");
			Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
					.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + b.getLocalPort()));
		}
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "com.garlevel.omni.jts.srvr.NGTxnSrvr").directory(work.toFile())
				.redirectErrorStream(true).redirectOutput(work.resolve("console.txt").toFile()).start();
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; }
			catch (Exception e) { Thread.sleep(100); }
		}
		fail("server did not open its port: " + Files.readString(work.resolve("console.txt")));
	}

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	/** Sends &lt;X_Input&gt;&lt;Option&gt;option&lt;/Option&gt;&lt;CabinetName&gt;cabinet&lt;/CabinetName&gt;body&lt;/X_Input&gt; and returns the reply. */
	static String call(String option, String cabinet, String body) throws Exception
	{
		byte[] b = ("<" + option + "_Input><Option>" + option + "</Option><CabinetName>" + cabinet + "</CabinetName>" + body
				+ "</" + option + "_Input>").getBytes(StandardCharsets.UTF_8);
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] r = new byte[in.readInt()];
			in.readFully(r);
			return new String(r, StandardCharsets.UTF_8);
		}
	}

	@Test
	void anEmptyLicenceRowRefusesLoginAndNewUsers() throws Exception
	{
		for (String cabinet : new String[] { "dmsora", "dmssql" }) {
			String r = call("NGOConnectCabinet", cabinet, "<UserName>supervisor</UserName><UserPassword>x</UserPassword>");
			assertTrue(r.contains("<Status>-50199</Status>"), r);
		}
		String r = call("NGOAddUser", "dmsora", "<UserDBId>7</UserDBId><UserName>u</UserName><UserPassword>Tiger1cat</UserPassword>");
		assertTrue(r.contains("<Status>-50177</Status>"), r);
	}

	@Test
	void eachFamilyAnswersFromItsProcedure() throws Exception
	{
		String dd = "<UserDBId>7</UserDBId><DataDefIndex>3</DataDefIndex><DeleteFlag>1</DeleteFlag>";
		// Oracle: the status out-parameter; MSSQL: the first row, which the stand-in never gives.
		String r = call("NGODeleteDataDefinition", "dmsora", dd);
		assertTrue(r.contains("<Status>0</Status>"), r);
		r = call("NGODeleteDataDefinition", "dmssql", dd);
		assertTrue(r.contains("<Status>-1</Status><Error>"), r);
		r = call("NGOISGetVolumesList", "dmsora", "");
		assertTrue(r.contains("<Status>0</Status><NoOfVolumes>0</NoOfVolumes>"), r);
		r = call("NGOISGetVolumesList", "dmssql", "");
		assertTrue(r.contains("<NoOfVolumes>0</NoOfVolumes>"), r);
		r = call("NGODeleteDataDefinition", "dmsora", dd.replace(">7<", ">abc<"));
		assertTrue(r.contains("<Status>-1012</Status>"), r);
	}

	@Test
	void passwordRulesOfTheHookAndTheTransaction() throws Exception
	{
		String[][] cases = { { "tiger1cat", "<Status>1100</Status>" }, { "Tiger1cat", "<Status>0</Status>" },
				{ "Tig1cat", "<Status>-50211</Status>" }, { "Tigercats", "<Status>-50212</Status>" } };
		for (String[] c : cases) {
			String r = call("NGOChangeUserPassword", "dmsora", "<UserDBId>7</UserDBId><Name>sampleuser</Name><Password>" + c[0]
					+ "</Password><OldPassword>old1pass</OldPassword>");
			assertTrue(r.contains(c[1]), c[0] + ": " + r);
		}
	}
}
