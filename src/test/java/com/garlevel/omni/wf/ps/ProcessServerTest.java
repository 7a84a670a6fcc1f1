package com.garlevel.omni.wf.ps;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.util.cal.WFCalConstant;
import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.util.cal.WFCalendar;
import com.garlevel.omni.wf.util.app.NGJTSClient;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client library and the process server against the transaction server, each started as its
 * own process from a copy of its shipped working folder (011_jts/server, 043_wf/processserver).
 */
class ProcessServerTest
{
	@TempDir
	static Path work;
	static Process server;
	static int port;

	static Path copy(String from, Path to) throws Exception
	{
		Path src = Paths.get(from);
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
		return to;
	}

	static Process start(Path folder, String cp, String... main) throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[main.length + 3];
		cmd[0] = java; cmd[1] = "-cp"; cmd[2] = cp + System.getProperty("java.class.path");
		System.arraycopy(main, 0, cmd, 3, main.length);
		return new ProcessBuilder(cmd).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
	}

	@BeforeAll
	static void startServer() throws Exception
	{
		int admin;
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			admin = b.getLocalPort();
		}
		Path folder = copy("011_jts/server", work.resolve("jts"));
		Path xml = folder.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + admin));
		server = start(folder, "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; }
			catch (Exception e) { Thread.sleep(100); }
		}
		fail("server did not open its port: " + Files.readString(folder.resolve("console.txt")));
	}

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	@Test
	void jtsClientCallReturnsTheServersReply() throws Exception
	{
		String reply = new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall(
				"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><CabinetName></CabinetName></NGOGetServerDateTime_Input>");
		assertTrue(reply.contains("<Status>0</Status>") && reply.contains("<ServerDateTime>"), reply);
	}

	/**
	 * The process server, registered as PS1 on process 1, logs on, asks for its process and, when
	 * stopped, closes its session with WMDisConnect.
	 */
	@Test
	void processServerLogsOnLoadsItsProcessAndDisconnectsWhenStopped() throws Exception
	{
		try {
			Class.forName("com.garlevel.omni.wf.ps.NGWFProcessServer");
		} catch (ClassNotFoundException e) {
			Assumptions.abort("the process server is not in this build");
		}
		String db = "jdbc:postgresql://127.0.0.1:5432/omnicab";
		try (Connection con = DriverManager.getConnection(db, "omni", "omni");
			 PreparedStatement ps = con.prepareStatement("INSERT INTO PSRegisterationTable (PSName, Type, ProcessDefId)"
					+ " SELECT ?, 'P', 1 WHERE NOT EXISTS (SELECT 1 FROM PSRegisterationTable WHERE PSName = ?)")) {
			ps.setString(1, "PS1");
			ps.setString(2, "PS1");
			ps.executeUpdate();
		}
		Path folder = copy("043_wf/processserver", work.resolve("ps"));
		Path core = folder.resolve("PS.xml");
		Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
				.replaceFirst("<CSPort>\\d+", "<CSPort>1"));
		Path log = folder.resolve("Log/omnicab/WF_Services_ProcessServer_1_XML.log");
		String session = "";
		try {
			Process ps = start(folder, "." + java.io.File.pathSeparator, "com.garlevel.omni.wf.ps.NGWFProcessServer", "PS.xml");
			for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains("</WFGetProcessInfo_Output>")); i++)
				Thread.sleep(100);
			ps.destroy();
			assertTrue(ps.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
			String text = Files.exists(log) ? Files.readString(log) : Files.readString(folder.resolve("console.txt"));
			assertTrue(text.contains("<Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>PS1</Name>"), text);
			session = text.replaceFirst("(?s).*<WMConnect_Output>.*?<SessionId>(\\d+)</SessionId>.*", "$1");
			assertTrue(text.contains("<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><EngineName>omnicab</EngineName><SessionId>"
					+ session + "</SessionId><ProcessDefinitionId>1</ProcessDefinitionId>"), text);
			assertTrue(text.matches("(?s).*<WMDisConnect_Output>\\s*<Option>WMDisConnect</Option>\\s*<Exception>\\s*<MainCode>0</MainCode>.*"), text);
			try (Connection con = DriverManager.getConnection(db, "omni", "omni");
				 PreparedStatement ps2 = con.prepareStatement("SELECT COUNT(*) FROM WFSessionView WHERE SessionId = ?")) {
				ps2.setInt(1, Integer.parseInt(session));
				try (ResultSet rs = ps2.executeQuery()) { rs.next(); assertEquals(0, rs.getInt(1), text); }
			}
		} finally {
			// a registered utility left with a session keeps the server's StopServer refusing
			try (Connection con = DriverManager.getConnection(db, "omni", "omni");
				 PreparedStatement ps = con.prepareStatement("DELETE FROM PSRegisterationTable WHERE PSName = ?")) {
				ps.setString(1, "PS1");
				ps.executeUpdate();
			}
		}
	}

	static Date at(int day, int hour, int minute)
	{
		return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTime();
	}

	/** Working hours 09-13 and 14-18; weekends off; Monday 2024-03-11 a holiday. */
	@Test
	void workingTimeSkipsBreaksWeekendsAndHolidays()
	{
		WFCalendar cal = new WFCalendar(7, 1, "Office", 0, new Date(), "");
		cal.addHourRange(0, 1, 900, 1300);
		cal.addHourRange(0, 2, 1400, 1800);
		cal.addRule(1, "Saturday", null, 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.DOW_SATURDAY, null);
		cal.addRule(2, "Sunday", null, 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.DOW_SUNDAY, null);
		cal.addRule(3, "Holiday", at(11, 0, 0), 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.NA_DOW, null);
		WFCalUtil util = WFCalUtil.getSharedInstance();
		util.getCalCollection().addCalendar(cal);
		// Friday 2024-03-08: 12:30 plus 1 hour works 30 minutes, skips the lunch break.
		assertEquals(at(8, 14, 30), util.getNextDateTime(at(8, 12, 30), 0, 1, 0, 0, 7, 1));
		// Friday 17:00 plus 2 hours: 1 hour on Friday, then Tuesday (Monday is a holiday).
		assertEquals(at(12, 10, 0), util.getNextDateTime(at(8, 17, 0), 0, 2, 0, 0, 7, 1));
		assertEquals(7200, util.subtractDate(at(8, 17, 0), at(12, 10, 0), 7, 1));
		// Working days after Friday 8th up to Friday 15th: Tuesday to Friday.
		assertEquals(4, util.getWorkingDayCount(at(8, 10, 0), at(15, 10, 0), 1, 7));
		assertNull(util.getNextDateTime(at(8, 10, 0), 0, 1, 0, 0, 7, 99));
	}
}
