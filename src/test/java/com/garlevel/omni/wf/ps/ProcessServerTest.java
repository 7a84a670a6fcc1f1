package com.garlevel.omni.wf.ps;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerFolder;
import com.garlevel.omni.util.cal.WFCalConstant;
import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.util.cal.WFCalendar;
import com.garlevel.omni.wf.util.app.NGJTSClient;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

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
	static final String DB = "jdbc:postgresql://127.0.0.1:5432/omnicab";

	static int sql(String statement, Object... values) throws Exception
	{
		try (Connection con = DriverManager.getConnection(DB, "omni", "omni"); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			if (!statement.startsWith("SELECT")) return ps.executeUpdate();
			try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt(1) : -1; }
		}
	}

	/** The process server PS1 of process 1 is registered for the whole class, as an administrator registers it. */
	@BeforeAll
	static void startServer() throws Exception
	{
		port = ServerFolder.freePort();
		Path folder = work.resolve("jts");
		sql("INSERT INTO PSRegisterationTable (PSName, Type, ProcessDefId) VALUES ('PS1', 'P', 1)");
		server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		ServerFolder.waitForPort(port, folder);
	}

	/** A registered utility left with a session keeps the server's StopServer refusing. */
	@AfterAll
	static void stopServer() throws Exception
	{
		try {
			sql("DELETE FROM PSRegisterationTable WHERE PSName = 'PS1'");
		} finally {
			if (server != null) server.destroyForcibly();
		}
	}

	static String call(String option, String session, String fields) throws Exception
	{
		return new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<" + option + "_Input><Option>" + option
				+ "</Option><EngineName>omnicab</EngineName><SessionId>" + session + "</SessionId>" + fields + "</" + option + "_Input>");
	}

	static String value(String xml, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String connect(String name, String type) throws Exception
	{
		String r = call("WMConnect", "", "<Name>" + name + "</Name><Password>" + name + "</Password><ParticipantType>" + type
				+ "</ParticipantType><UserExist>Y</UserExist>");
		assertEquals("0", value(r, "MainCode"), r);
		return value(r, "SessionId");
	}

	/** A new work item of process 1, started by the user: it waits at Introduction for the process server. */
	static String startedWorkItem(String user) throws Exception
	{
		String id = value(call("WMCreateProcessInstance", user, "<ProcessDefinitionId>1</ProcessDefinitionId>"), "ProcessInstanceId");
		String r = call("WMStartProcess", user, "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId>");
		assertEquals("0", value(r, "MainCode"), r);
		return id;
	}

	@Test
	void jtsClientCallReturnsTheServersReply() throws Exception
	{
		String reply = new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall(
				"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><CabinetName></CabinetName></NGOGetServerDateTime_Input>");
		assertTrue(reply.contains("<Status>0</Status>") && reply.contains("<ServerDateTime>"), reply);
	}

	/**
	 * The process server PS1, started from its working folder, logs on, loads process 1, takes the
	 * work item a user started, routes it by the exit rule of Introduction to Review, routes it by
	 * Review's exit rule to Exit once the user completed it there (state COMPLETED), parks it there
	 * when it takes it once more (Exit has no rule: target 0, RoutingStatus R) and, when stopped,
	 * closes its session with WMDisConnect.
	 */
	@Test
	void processServerRoutesAStartedWorkItemAndDisconnectsWhenStopped() throws Exception
	{
		String user = connect("wfadmin", "U"), text = "", id = null;
		Path folder = work.resolve("ps");
		try {
			id = startedWorkItem(user);
			ServerFolder.copyTree(Paths.get("043_wf/processserver"), folder);
			Path core = folder.resolve("PS.xml");
			Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
					.replaceFirst("<CSPort>\\d+", "<CSPort>1"));
			Path log = folder.resolve("Log/omnicab/WF_Services_ProcessServer_1_XML.log");
			Process ps = ServerFolder.start(folder, "." + java.io.File.pathSeparator, "com.garlevel.omni.wf.ps.NGWFProcessServer", "PS.xml");
			String routed = "SELECT COUNT(*) FROM WFInstrumentTable WHERE ProcessInstanceId = ? AND ActivityId = 2 AND RoutingStatus = 'N'";
			for (int i = 0; i < 300 && sql(routed, id) == 0; i++)
				Thread.sleep(100);
			String r = call("WFFetchWorkItemsWithLock", user, "<QueueId>2</QueueId><Filter><AttributeName>ProcessInstanceId</AttributeName>"
					+ "<FilterValue>" + id + "</FilterValue></Filter>");
			assertEquals("Y", value(r, "LockStatus"), r);
			r = call("WMCompleteWorkItem", user, "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId>");
			assertEquals("0", value(r, "MainCode"), r);
			String done = "SELECT COUNT(*) FROM WFInstrumentTable WHERE ProcessInstanceId = ? AND ActivityName = 'Exit' AND ActivityId = 3 AND RoutingStatus = 'R'";
			for (int i = 0; i < 300 && sql(done, id) == 0; i++)
				Thread.sleep(100);
			ps.destroy();
			assertTrue(ps.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
			text = Files.exists(log) ? Files.readString(log) : Files.readString(folder.resolve("console.txt"));
			assertTrue(text.contains("<Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>PS1</Name>"), text);
			String session = text.replaceFirst("(?s).*<WMConnect_Output>.*?<SessionId>(\\d+)</SessionId>.*", "$1");
			assertTrue(text.contains("<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><EngineName>omnicab</EngineName><SessionId>"
					+ session + "</SessionId><ProcessDefinitionId>1</ProcessDefinitionId>"), text);
			assertTrue(text.contains("<ProcessInstanceId>" + id + "</ProcessInstanceId><ProcessName>Loan</ProcessName><ProcessDefId>1</ProcessDefId><ActivityId>2</ActivityId>"), text);
			Matcher created = Pattern.compile("(?s)<WMCreateWorkItem_Output>.*?<MainCode>(\\d+)</MainCode>").matcher(text);
			String codes = "";
			while (created.find())
				codes += created.group(1) + " ";
			assertEquals("0 0 0 ", codes, text);
			assertEquals(1, sql(done, id), text);
			assertTrue(text.matches("(?s).*<WMDisConnect_Output>\\s*<Option>WMDisConnect</Option>\\s*<Exception>\\s*<MainCode>0</MainCode>.*"), text);
			assertEquals(0, sql("SELECT COUNT(*) FROM WFSessionView WHERE SessionId = ?", Integer.parseInt(session)), text);
		} finally {
			// the work items it routed (this test's and any other one started) leave the queues
			Matcher m = Pattern.compile("<WMCreateWorkItem_Input>.*?<ProcessInstanceId>([^<]*)</ProcessInstanceId>").matcher(text);
			while (m.find())
				sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = ?", m.group(1));
			sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = ?", id);
			call("WMDisConnect", user, "");
		}
	}

	/**
	 * WMGetNextWorkItem: a work item the process server took and did not route (it stopped before
	 * creating the next one) is handed to it again rather than left locked in its name.
	 */
	@Test
	void aWorkItemTakenAndNotRoutedIsHandedAgainToItsProcessServer() throws Exception
	{
		String user = connect("wfadmin", "U"), ps = connect("PS1", "P"), id = null, mine = null;
		try {
			mine = startedWorkItem(user);
			String next = "<ProcessDefID>1</ProcessDefID><CSName>CS1</CSName>";
			String r = call("WMGetNextWorkItem", ps, next);
			id = value(r, "ProcessInstanceId");
			assertEquals("0", value(r, "MainCode"), r);
			r = call("WMGetNextWorkItem", ps, next);
			assertEquals(id, value(r, "ProcessInstanceId"), r);
		} finally {
			sql("UPDATE WFInstrumentTable SET LockStatus = 'N', LockedByName = NULL WHERE ProcessInstanceId = ?", id);
			sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = ?", mine);
			call("WMDisConnect", ps, "");
			call("WMDisConnect", user, "");
		}
	}

	static Date at(int day, int hour, int minute)
	{
		return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTime();
	}

	/**
	 * WFNextDate on process 1's calendar Office (the sample data: 09-13 and 14-18, weekends off,
	 * Monday 2024-03-11 a holiday), loaded from the cabinet into the server's calendars.
	 */
	@Test
	void nextDateThroughTheServerCountsOnlyWorkingTime() throws Exception
	{
		String user = connect("wfadmin", "U");
		try {
			String r = call("WFNextDate", user, "<ProcessDefinitionId>1</ProcessDefinitionId><ActivityId>0</ActivityId>"
					+ "<SourceDate>2024-03-08 17:00:00</SourceDate><Operand>2</Operand><Type>H</Type>");
			// Friday 17:00 plus 2 hours: 1 hour on Friday, then Tuesday (Monday is a holiday).
			assertEquals("2024-03-12 10:00:00", value(r, "TargetDate"), r);
		} finally {
			call("WMDisConnect", user, "");
		}
	}

	/** The same calendar in the arithmetic's own terms: elapsed working time and working days. */
	@Test
	void workingTimeBetweenTwoDatesSkipsBreaksWeekendsAndHolidays()
	{
		WFCalendar cal = new WFCalendar(7, 1, "Office", 0, new Date(), "");
		cal.addHourRange(0, 1, 900, 1300);
		cal.addHourRange(0, 2, 1400, 1800);
		cal.addRule(1, "Saturday", null, 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.DOW_SATURDAY, null);
		cal.addRule(2, "Sunday", null, 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.DOW_SUNDAY, null);
		cal.addRule(3, "Holiday", at(11, 0, 0), 0, WFCalConstant.NON_WORKING_DAY, WFCalConstant.NA_DOW, null);
		WFCalUtil util = WFCalUtil.getSharedInstance();
		util.getCalCollection().addCalendar(cal);
		// Friday 2024-03-08 12:30 to 14:30 holds one working hour: the lunch break does not count.
		assertEquals(3600, util.subtractDate(at(8, 12, 30), at(8, 14, 30), 7, 1));
		assertEquals(7200, util.subtractDate(at(8, 17, 0), at(12, 10, 0), 7, 1));
		// Working days after Friday 8th up to Friday 15th: Tuesday to Friday.
		assertEquals(4, util.getWorkingDayCount(at(8, 10, 0), at(15, 10, 0), 1, 7));
		assertNull(util.getNextDateTime(at(8, 10, 0), 0, 1, 0, 0, 7, 99));
	}

	/**
	 * ACTIVITY.XML of the working folder names a class that is not there for the EXIT type, or
	 * doesn't list the EXIT type: the process server leaves Loan's Exit out, loads the rest of the
	 * process and routes a started work item from Introduction to Review.
	 */
	@ParameterizedTest
	@CsvSource({"type.WFExit<, type.WFNoSuchExit<", "<id>2</id>, <id>99</id>"})
	void anActivityWhoseClassIsMissingIsLeftOutAndTheRestOfTheProcessRoutes(String entry, String changed) throws Exception
	{
		String user = connect("wfadmin", "U"), id = null;
		Path folder = work.resolve("ps-missing-class-" + changed.length());
		Process ps = null;
		try {
			id = startedWorkItem(user);
			ServerFolder.copyTree(Paths.get("043_wf/processserver"), folder);
			Path core = folder.resolve("PS.xml"), activities = folder.resolve("ACTIVITY.XML");
			Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
					.replaceFirst("<CSPort>\\d+", "<CSPort>1"));
			Files.writeString(activities, Files.readString(activities).replace(entry, changed));
			ps = ServerFolder.start(folder, "." + java.io.File.pathSeparator, "com.garlevel.omni.wf.ps.NGWFProcessServer", "PS.xml");
			String routed = "SELECT COUNT(*) FROM WFInstrumentTable WHERE ProcessInstanceId = ? AND ActivityId = 2 AND RoutingStatus = 'N'";
			for (int i = 0; i < 300 && sql(routed, id) == 0; i++)
				Thread.sleep(100);
			assertEquals(1, sql(routed, id));
		} finally {
			if (ps != null) {
				ps.destroy();
				ps.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
			}
			sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = ?", id);
			call("WMDisConnect", user, "");
		}
	}

	/** Registration info of a process server that logs to the console, not to Log/ in the working folder. */
	static PSRegInfo consoleRegInfo()
	{
		return new PSRegInfo() {
			public com.garlevel.omni.wf.util.log.WFServiceLogger getServiceLogger() { return null; }
		};
	}

	/** A calendar rule without an occurrence: its calendar and the calendars after it are still loaded. */
	@Test
	void calendarsAreLoadedPastARuleWithoutAnOccurrence()
	{
		com.garlevel.omni.wf.data.process.WFProcess process = new com.garlevel.omni.wf.data.process.WFProcess((Connection) null, 1, consoleRegInfo());
		process.populateProcessCalAssocMap("<CalendarData><Calendar><CalendarId>901</CalendarId><CalendarName>Branch</CalendarName>"
				+ "<CalendarType>G</CalendarType><CalRuleDefinition><CalRule><CalRuleId>1</CalRuleId><CalRuleName>Closing</CalRuleName>"
				+ "<Occurrence></Occurrence><WorkingMode>N</WorkingMode><DayOfWeek>7</DayOfWeek></CalRule></CalRuleDefinition></Calendar>"
				+ "<Calendar><CalendarId>902</CalendarId><CalendarName>Head office</CalendarName><CalendarType>G</CalendarType></Calendar></CalendarData>");
		WFCalUtil util = WFCalUtil.getSharedInstance();
		try {
			assertTrue(util.getCalCollection().isCalExists(0, 901));
			assertTrue(util.getCalCollection().isCalExists(0, 902));
		} finally {
			util.getCalCollection().removeCalendar(0, 901);
			util.getCalCollection().removeCalendar(0, 902);
		}
	}

	/** An escalation scheduled at 11:30 falls before a ValidTill of 12:15 and is sent; one at 12:30 is not. */
	@Test
	void escalationsAreCutOffAtAValidTillInTheNoonHour()
	{
		com.garlevel.omni.wf.data.workitem.WFWorkitem workitem = new com.garlevel.omni.wf.data.workitem.WFWorkitem(null, consoleRegInfo());
		String early = "<Escalate><ScheduleTime>2024-03-08 11:30:00</ScheduleTime></Escalate>";
		String late = "<Escalate><ScheduleTime>2024-03-08 12:30:00</ScheduleTime></Escalate>";
		workitem.addEscalationData(early);
		workitem.addEscalationData(late);
		assertEquals("<EscalationData>" + early + "</EscalationData>", workitem.getEscalationData("2024-03-08 12:15:00"));
	}

	/** A template the process server reads keeps its line breaks. */
	@Test
	void aTemplateReadByTheProcessServerKeepsItsLineBreaks() throws Exception
	{
		Path template = work.resolve("template.htm");
		Files.writeString(template, "<html><title>Delay</title>\n<p>Dear\nuser</p></html>\n");
		assertEquals("<html><title>Delay</title>\n<p>Dear\nuser</p></html>\n", consoleRegInfo().readFile(template.toAbsolutePath().toString()));
	}

	/** The process server's utility reads a file as its registration info does. */
	@Test
	void aFileIsReadThroughPSUtility() throws Exception
	{
		Path file = Files.writeString(work.resolve("utility.htm"), "<p>Dear\nuser</p>\n");
		assertEquals("<p>Dear\nuser</p>\n", new com.garlevel.omni.wf.util.PSUtility(consoleRegInfo()).readFile(file.toAbsolutePath().toString()));
	}

	/** A rule's LIKE pattern holding a parenthesis matches it as text. */
	@Test
	void likePatternMatchesParenthesesAsText()
	{
		assertTrue(com.garlevel.omni.wf.util.misc.WFPatternMatch.compareLikeObject("Loan (home)", "Loan (%", 7));
	}

	/** A set command adding days with the day count first: the date is the second operand. */
	@Test
	void daysPlusDateAddsTheDays() throws Exception
	{
		assertEquals("2024-04-15 10:0:0", com.garlevel.omni.wf.util.misc.Utility.evaluateExpression(8, 11, "5", 3, "2024-04-10 10:00:00", 8));
	}

	/** Repeated values are read in order with getFirstValueOf and getNextValueOf, until none is left. */
	@Test
	void repeatedValuesAreReadInOrderUntilNoneIsLeft()
	{
		com.garlevel.omni.wf.util.xml.XMLParser p = new com.garlevel.omni.wf.util.xml.XMLParser(
				"<Queues><Name>Loan_Review</Name><Name>Loan_Intro</Name></Queues>");
		java.util.List<String> names = new java.util.ArrayList<>();
		for (String v = p.getFirstValueOf("Name"); !v.isEmpty() && names.size() < 5; v = p.getNextValueOf("Name"))
			names.add(v);
		assertEquals(java.util.List.of("Loan_Review", "Loan_Intro"), names);
	}

	/** A UTF-8 file is read whole, also where a character spans two of the parser's 512-byte reads. */
	@Test
	void aUtf8FileIsParsedWithItsCharactersIntact() throws Exception
	{
		String name = "Zo\u00eb Bront\u00eb-M\u00fcller, ".repeat(40);
		Path file = Files.write(work.resolve("customers.xml"), ("<Customers><Name>" + name + "</Name></Customers>").getBytes("UTF-8"));
		assertEquals(name, new com.garlevel.omni.wf.util.xml.XMLParser(true, file.toString()).getValueOf("Name"));
	}

	/** A file that is not there fails the parser instead of its path being parsed as the XML. */
	@Test
	void aParserOfAMissingFileFails()
	{
		assertThrows(java.io.UncheckedIOException.class, () -> new com.garlevel.omni.wf.util.xml.XMLParser(true, work.resolve("none.xml").toString()));
	}

	/** An activity table that cannot be read fails with the error of the read. */
	@Test
	void anActivityTableThatCannotBeReadFailsWithTheReadsError()
	{
		PSRegInfo regInfo = new PSRegInfo() {
			int asked;
			public com.garlevel.omni.wf.util.log.WFServiceLogger getServiceLogger() { return null; }
			// internal for the table's first check only, so that no default file is written here; the error goes to the console
			public boolean getInternalServiceFlag() { return asked++ == 0; }
			public String readFile(String fileName) throws java.io.IOException { throw new java.io.FileNotFoundException(fileName); }
		};
		assertThrows(java.io.UncheckedIOException.class, () -> com.garlevel.omni.wf.data.activity.WFActivityXML.getReference(regInfo));
	}
}
