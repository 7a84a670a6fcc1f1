package com.garlevel.omni.jts.txn.wapi.procinfo;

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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WFGetProcessInfo, as the process server asks it, from a server started on a copy of 011_jts/server over omnicab. */
class ProcessInfoTest
{
	@TempDir
	Path work;
	int port;

	@Test
	void answersTheProcessWithItsActivitiesAndDurations() throws Exception
	{
		Path from = Paths.get("011_jts/server"), folder = work.resolve("server");
		ServerFolder.copyTree(from, folder);
		port = freePort();
		Path xml = folder.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + freePort()));
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.garlevel.omni.jts.srvr.NGTxnSrvr")
				.directory(folder.toFile()).redirectErrorStream(true).redirectOutput(folder.resolve("console.txt").toFile()).start();
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				Statement st = con.createStatement()) {
			String session = null;
			for (int i = 0; i < 300 && session == null; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					session = value(call("<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>wfadmin</Name>"
							+ "<Password>wfadmin</Password><ParticipantType>U</ParticipantType><UserExist>Y</UserExist></WMConnect_Input>"), "SessionId");
				} catch (java.io.IOException e) { Thread.sleep(100); }
			}
			assertNotNull(session, Files.readString(folder.resolve("console.txt")));
			String r = info(session, 1);
			assertEquals("0", value(r, "MainCode"), r);
			assertTrue(r.contains("<ProcessName>Loan</ProcessName>") && r.contains("<ActivityName>Introduction</ActivityName>")
					&& r.contains("<ActivityName>Exit</ActivityName>"), r);
			assertNotEquals("0", value(info(session, 9602), "MainCode"));

			// an activity whose expiry and turnaround time name durations of WFDurationTable
			try {
				st.execute("INSERT INTO ProcessDefTable (ProcessDefId, ProcessName) VALUES (9601, 'DurationCheck')");
				st.execute("INSERT INTO ActivityTable (ProcessDefId, ActivityId, ActivityName, ActivityType, Expiry, ActivityTurnAroundTime)"
						+ " VALUES (9601, 1, 'Start', 1, '1', 2)");
				st.execute("INSERT INTO WFDurationTable VALUES (9601, 1, '0', '0', '2', '0', '0', '0'), (9601, 2, '0', '0', '0', '5', '0', '0')");
				r = info(session, 9601);
				assertTrue(r.contains("<ExpiryDuration><Years>0</Years><Months>0</Months><Days>2</Days>")
						&& r.contains("<Days>0</Days><Hours>5</Hours>"), r);
			} finally {
				st.execute("DELETE FROM WFDurationTable WHERE ProcessDefId = 9601; DELETE FROM ActivityTable WHERE ProcessDefId = 9601;"
						+ " DELETE FROM ProcessDefTable WHERE ProcessDefId = 9601");
			}
		} finally {
			server.destroyForcibly();
		}
	}

	String info(String session, int process) throws Exception
	{
		return call("<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><EngineName>omnicab</EngineName><SessionId>" + session
				+ "</SessionId><ProcessDefinitionId>" + process + "</ProcessDefinitionId></WFGetProcessInfo_Input>");
	}

	String call(String request) throws Exception
	{
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(30000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] b = request.getBytes(StandardCharsets.UTF_8);
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return new String(reply, StandardCharsets.UTF_8);
		}
	}

	static String value(String xml, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}
}
