/*
 * Runs workflow and DMS options against one transaction server shared by the whole class, all
 * through a single wfadmin session opened in startServer and closed in stopServer. The option
 * helper wraps the given fields in an XX_Input request that carries that session; value and
 * assertCode then read single tags out of the reply. Many tests first seed or read rows straight
 * through JDBC, and most put back what they changed in a finally block, so that the nested groups
 * can run in any order against the same cabinet. Each nested class is an inner class, so its tests
 * reuse the outer static port and session.
 */
package com.garlevel.omni.jts.txn.wapi.cabinet;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workflow options on the PostgreSQL cabinet omnicab (db/postgres loaded, as .ci/run does):
 * the server is started from a copy of 011_jts/server, logs on as the data file's user wfadmin
 * and sends each option through its socket, grouped by the class that answers it.
 */
class WorkflowCabinetTest
{
	@TempDir
	static Path work;
	static Process server;
	static int port;
	/**
	 * The shared session id that option() sends; it stays null when log-on fails, and stopServer
	 * then skips the disconnect.
	 */
	static String session;

	@BeforeAll
	static void startServer() throws Exception
	{
		Path folder = work.resolve("server");
		port = ServerFolder.freePort();
		// Copied rather than started with startServer so that AppConfig.xml can be edited before
		// the process reads it.
		ServerFolder.copyServer(folder, port, ServerFolder.freePort());
		Path app = folder.resolve("AppConfig.xml");
		// Every occurrence of "9001" in AppConfig.xml is replaced with the free port chosen above,
		// so that the server listens where call() connects.
		Files.writeString(app, Files.readString(app).replace("9001", String.valueOf(port)));
		server = ServerFolder.start(folder, "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		// The returned id is the session every option() call and DMS UserDBId in this class uses.
		session = ServerFolder.logOn(port, folder);
	}

	/** Closes this test's session, so that no user stays connected to the cabinet. */
	@AfterAll
	static void stopServer() throws Exception
	{
		// The finally makes sure the server is killed even when the disconnect fails.
		try {
			if (session != null) disconnect(session);
		} finally {
			if (server != null) server.destroyForcibly();
		}
	}

	static String disconnect(String id) throws Exception
	{
		// Used both for the shared session in stopServer and for the extra sessions that single
		// tests open and close themselves.
		return call("<WMDisConnect_Input><Option>WMDisConnect</Option><SessionId>" + id + "</SessionId><EngineName>omnicab</EngineName></WMDisConnect_Input>");
	}

	/** One request and its reply on a new connection. */
	static String call(String request) throws Exception
	{
		return ServerFolder.call(port, request);
	}

	/** An option of the workflow cabinet with this test's session and the given fields. */
	static String option(String name, String fields) throws Exception
	{
		// For example, option("WFGetGroupList", "") sends
		// <WFGetGroupList_Input><Option>WFGetGroupList</Option><EngineName>omnicab</EngineName><SessionId>S</SessionId></WFGetGroupList_Input>,
		// where S is the shared session.
		return call("<" + name + "_Input><Option>" + name + "</Option><EngineName>omnicab</EngineName><SessionId>" + session
				+ "</SessionId>" + fields + "</" + name + "_Input>");
	}

	static String connect(String name, String password) throws Exception
	{
		// A user log-on (ParticipantType U) for an existing user; it always opens a new session
		// and never touches the shared one.
		return call("<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>" + name + "</Name><Password>"
				+ password + "</Password><ParticipantType>U</ParticipantType><UserExist>Y</UserExist></WMConnect_Input>");
	}

	static String value(String xml, String tag)
	{
		// Only the first matching element counts, and only one with plain text inside; when there
		// is none the result is null, which makes the assertEquals calls fail with the whole reply
		// shown.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static void assertCode(String code, String reply)
	{
		// A reply with no MainCode gives null here, so the assertion fails with the reply as its
		// message instead of throwing.
		assertEquals(code, value(reply, "MainCode"), reply);
	}

	/**
	 * Inner class, so its tests reach the outer static helpers and the shared session directly.
	 */
	@Nested
	class Session
	{
		@Test
		void logOnAndOffEndsTheSession() throws Exception
		{
			// A second session of wfadmin, separate from the shared one, so disconnecting it
			// leaves the shared session working for the other tests.
			String r = connect("wfadmin", "wfadmin");
			assertCode("0", r);
			// ID is wfadmin's user index, which is 1 in the cabinet data.
			assertEquals("1", value(r, "ID"), r);
			String other = value(r, "SessionId");
			assertCode("0", disconnect(other));
			// Once disconnected, the same id is refused with 11 (invalid session).
			assertCode("11", call("<WFGetGroupList_Input><Option>WFGetGroupList</Option><EngineName>omnicab</EngineName><SessionId>"
					+ other + "</SessionId></WFGetGroupList_Input>"));
		}

		@Test
		void aWrongPasswordOrAnUnregisteredServerIsRefused() throws Exception
		{
			assertCode("11", connect("wfadmin", "other"));
			// A utility log-on (ParticipantType C) with no password; it is refused until a
			// PSRegisterationTable row of type 'C' registers the name TESTCS.
			String utility = "<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>TESTCS</Name>"
					+ "<ParticipantType>C</ParticipantType></WMConnect_Input>";
			assertCode("11", call(utility));
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
					PreparedStatement ps = con.prepareStatement("Insert into PSRegisterationTable (PSName, Type) values ('TESTCS', 'C')")) {
				ps.executeUpdate();
				String r = call(utility);
				assertCode("0", r);
				assertCode("0", disconnect(value(r, "SessionId")));
				// Removes the registration so that the next run again starts with TESTCS unknown
				// and the first refusal still holds.
				con.createStatement().executeUpdate("Delete from PSRegisterationTable where PSName = 'TESTCS'");
			}
		}

		/** OmniService Y (the option acts as the internal routing server, checking no session) counts only with a live session. */
		@Test
		void theInternalServiceFlagNeedsALiveSession() throws Exception
		{
			String info = "<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><EngineName>omnicab</EngineName><SessionId>%s</SessionId>"
					+ "<OmniService>Y</OmniService><ProcessDefinitionId>1</ProcessDefinitionId></WFGetProcessInfo_Input>";
			// Three requests with no valid session, each still carrying OmniService Y: an unknown
			// id, the same id with a CabinetName added, and no SessionId element at all. Every one
			// of them answers 11.
			assertCode("11", call(String.format(info, "-7")));
			assertCode("11", call(String.format(info, "-7").replace("<EngineName>", "<CabinetName>omnicab</CabinetName><EngineName>")));
			assertCode("11", call(String.format(info, "").replace("<SessionId></SessionId>", "")));
			String r = call(String.format(info, session));
			assertCode("0", r);
			assertTrue(r.contains("<ProcessName>Loan</ProcessName>"), r);
		}

		@Test
		void anEmptyNameIsAMissingValue() throws Exception
		{
			// An empty Name answers 400 with sub code 101 rather than the 11 of a wrong password.
			String r = connect("", "wfadmin");
			assertCode("400", r);
			assertEquals("101", value(r, "SubErrorCode"), r);
		}
	}

	@Nested
	class MailAgent
	{
		@Test
		void aQueuedMailIsHandedToTheAgent() throws Exception
		{
			// The nanoTime suffix makes the subject and the agent name unique to this run, so the
			// filter below finds only this mail even when earlier runs left mails queued.
			String subject = "Loan " + System.nanoTime();
			assertCode("0", option("WFAddToMailQueue", "<MailFrom>wf@localhost</MailFrom><MailTo>clerk@localhost</MailTo><MailSubject>" + subject
					+ "</MailSubject><MailMessage>Please review.</MailMessage><ContentType>text/plain</ContentType><ProcessDefId>1</ProcessDefId>"
					+ "<ActivityId>2</ActivityId><AgentName>agent-" + subject + "</AgentName>"));
			// The filter asks for the mail whose mailSubject equals the unique subject, compared
			// as type 10.
			String r = option("WFGetMailQueueItem", "<AgentName>agent-" + subject + "</AgentName>"
					+ "<MailAgentFilter>Y</MailAgentFilter><FilterFieldName>mailSubject</FilterFieldName><FilterOperator>=</FilterOperator>"
					+ "<FilterFieldValue>" + subject + "</FilterFieldValue><FilterFieldType>10</FilterFieldType>");
			assertCode("0", r);
			assertEquals(subject, value(r, "MailSubject"), r);
			assertEquals("Please review.", value(r, "MailMessage"), r);
			// The TaskID taken from the fetched mail is what marks that queue item as sent.
			assertCode("0", option("WFMailQueueItemSuccess", "<TaskID>" + value(r, "TaskID") + "</TaskID><AgentName>agent-" + subject + "</AgentName>"));
		}

		@Test
		void anEmptySessionIsAMissingValue() throws Exception
		{
			// An empty SessionId element counts as a missing value (400), not as an invalid
			// session (11).
			assertCode("400", call("<WFGetMailQueueItem_Input><Option>WFGetMailQueueItem</Option><EngineName>omnicab</EngineName>"
					+ "<SessionId></SessionId></WFGetMailQueueItem_Input>"));
		}
	}

	@Nested
	class Audit
	{
		@Test
		void anAuditSettingIsReadBack() throws Exception
		{
			String info = "<UserInfo><UserId>1</UserId><AuditorUserId>1</AuditorUserId><PercentageAudit>25</PercentageAudit>"
					+ "<ActivityId>2</ActivityId><ProcessDefinitionId>1</ProcessDefinitionId></UserInfo>";
			// The delete's result is not checked, so the insert after it succeeds whether or not a
			// previous run left the same setting in place.
			option("WFSetUserWorkAudit", "<Operation>D</Operation>" + info);
			assertCode("0", option("WFSetUserWorkAudit", "<Operation>I</Operation>" + info));
			String r = option("WFGetUserWorkAudit", "<UserId>1</UserId>");
			assertCode("0", r);
			assertEquals("25", value(r, "PercentageAudit"), r);
			// The reply carries the names resolved from activity 2 and process 1, not just their
			// ids.
			assertEquals("Review", value(r, "ActivityName"), r);
			assertEquals("Loan", value(r, "ProcessName"), r);
		}

		@Test
		void anEmptyPercentageIsRefused() throws Exception
		{
			// An empty PercentageAudit answers 400 with sub code 811.
			String r = option("WFSetUserWorkAudit", "<Operation>I</Operation><UserInfo><UserId>1</UserId><AuditorUserId>1</AuditorUserId>"
					+ "<PercentageAudit></PercentageAudit><ActivityId>2</ActivityId><ProcessDefinitionId>1</ProcessDefinitionId></UserInfo>");
			assertCode("400", r);
			assertEquals("811", value(r, "SubErrorCode"), r);
		}
	}

	@Nested
	class StreamsAndGroups
	{
		@Test
		void theProcessStreamsAndTheGroupsAreListed() throws Exception
		{
			String r = option("WMGetStreamList", "<ProcessDefinitionID>1</ProcessDefinitionID>");
			assertCode("0", r);
			// All three names must appear for process 1: its Introduction stream and the two
			// queues Loan_Introduction and Loan_Review.
			assertTrue(r.contains("Introduction") && r.contains("Loan_Introduction") && r.contains("Loan_Review"), r);
			r = option("WFGetGroupList", "");
			assertCode("0", r);
			// Everyone is the first group listed in the cabinet data.
			assertEquals("Everyone", value(r, "GroupName"), r);
		}

		@Test
		void anEmptyProcessIsAMissingValue() throws Exception
		{
			assertCode("400", option("WMGetStreamList", "<ProcessDefinitionID></ProcessDefinitionID>"));
		}
	}

	@Nested
	class MultiLingual
	{
		@Test
		void aProcessNameInAnotherLocaleIsReadBack() throws Exception
		{
			String entity = "<EntityId>1</EntityId><EntityType>1</EntityType><Entities><Entity><Operation>%s</Operation><Locale>fr_FR</Locale>"
					+ "<EntityName>Pret</EntityName></Entity></Entities>";
			// Deleting first, without checking the result, lets the insert succeed on every run
			// for the fr_FR name of entity 1.
			option("WFSetMultiLingual", String.format(entity, "D"));
			assertCode("0", option("WFSetMultiLingual", String.format(entity, "I")));
			String r = option("WFGetMultiLingualDefinition", "<EntityId>1</EntityId><EntityType>1</EntityType><ProcessDefId>1</ProcessDefId>");
			assertCode("0", r);
			assertEquals("fr_FR", value(r, "Locale"), r);
			assertEquals("Pret", value(r, "EntityName"), r);
		}

		@Test
		void anEmptyEntityIsAMissingValue() throws Exception
		{
			assertCode("400", option("WFGetMultiLingualDefinition", "<EntityId></EntityId><EntityType>1</EntityType>"));
		}
	}

	@Nested
	class Log
	{
		@Test
		void aLoggedActionAndTheProcessSummaryAreAnswered() throws Exception
		{
			// Only the main codes are checked: logging action 2 on Loan-1 succeeds, and so does
			// reading process 1's log over the given range.
			assertCode("0", option("WFGenerateLog", "<ProcessInstanceID>Loan-1</ProcessInstanceID><WorkItemID>1</WorkItemID><ProcessDefId>1</ProcessDefId>"
					+ "<ActivityID>2</ActivityID><ActionID>2</ActionID>"));
			String r = option("WFGetProcessLog", "<ProcessDefinitionId>1</ProcessDefinitionId><From>2000-01-01</From><To>2100-01-01</To>");
			assertCode("0", r);
		}

		@Test
		void anEmptyProcessIsAMissingValue() throws Exception
		{
			assertCode("400", option("WFGetProcessLog", "<ProcessDefinitionId></ProcessDefinitionId>"));
		}
	}

	@Nested
	class WorkItem
	{
		@Test
		void aNewInstanceIsListedTakesAVariableAndStarts() throws Exception
		{
			// The new instance's id is read from the reply, and the item string built from it is
			// reused for WMGetWorkItem and WMStartProcess.
			String r = option("WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>");
			assertCode("0", r);
			String id = value(r, "ProcessInstanceId"), item = "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId>";
			r = option("WMGetWorkItem", item);
			assertCode("0", r);
			// A new work item takes its instance id as its name.
			assertEquals(id, value(r, "WorkitemName"), r);
			r = option("WMFetchWorkList", "<QueueId>1</QueueId><BatchInfo><NoOfRecordsToFetch>100</NoOfRecordsToFetch></BatchInfo>");
			assertCode("0", r);
			assertTrue(r.contains("<ProcessInstanceId>" + id + "</ProcessInstanceId>"), r);
			// This option spells the tags ProcessInstanceID and WorkItemID; the CustomerName value
			// lands in VAR_STR1, as the JDBC query below confirms.
			assertCode("0", option("WFSetAttributes", "<ProcessInstanceID>" + id + "</ProcessInstanceID><WorkItemID>1</WorkItemID>"
					+ "<Attributes><Attribute><Name>CustomerName</Name><Value>Ann</Value></Attribute></Attributes>"));
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
					PreparedStatement ps = con.prepareStatement("Select VAR_STR1 from WFInstrumentTable where ProcessInstanceId = ?")) {
				ps.setString(1, id);
				java.sql.ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals("Ann", rs.getString(1));
			}
			r = option("WMStartProcess", item);
			assertCode("0", r);
			// After starting, the item stands on the Introduction activity.
			assertEquals("Introduction", value(r, "ActivityName"), r);
		}

		@Test
		void anEmptyInstanceIsAMissingValue() throws Exception
		{
			assertCode("400", option("WMGetWorkItem", "<ProcessInstanceId></ProcessInstanceId><WorkItemId>1</WorkItemId>"));
		}

		@Test
		void anItemLockedFromItsQueueIsCompletedOnce() throws Exception
		{
			// Each test creates its own instance, so locking and completing here never meets items
			// that other tests use.
			String id = value(option("WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>"), "ProcessInstanceId");
			// The filter on ProcessInstanceId restricts the lock to this test's new item in queue
			// 1.
			String r = option("WFFetchWorkItemsWithLock", "<QueueId>1</QueueId><Filter><AttributeName>ProcessInstanceId</AttributeName>"
					+ "<FilterValue>" + id + "</FilterValue></Filter>");
			assertCode("0", r);
			assertEquals("Y", value(r, "LockStatus"), r);
			assertEquals("wfadmin", value(r, "LockedByUserName"), r);
			String item = "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId>";
			assertCode("0", option("WMCompleteWorkItem", item));
			// A second completion of the same item answers 6.
			assertCode("6", option("WMCompleteWorkItem", item));
		}

		@Test
		void itemsLockedTogetherAreCompletedAndAMissingOneIsNamed() throws Exception
		{
			String id = value(option("WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>"), "ProcessInstanceId");
			String missing = "<ProcessInstance><ProcessInstanceId>Loan-none</ProcessInstanceId><WorkItemId>1</WorkItemId></ProcessInstance>";
			// Two items are asked for, one of which does not exist; the call still answers 0 and
			// names the missing one under FailedProcessInstances, where the check depends on the
			// newline the server writes after that tag.
			String r = option("WFBulkLockWorkitem", "<QueueId>1</QueueId><NoOfRecordsToLock>2</NoOfRecordsToLock><BatchComplete>N</BatchComplete>"
					+ "<ProcessInstance><ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId></ProcessInstance>" + missing);
			assertCode("0", r);
			assertTrue(r.contains("<FailedProcessInstances>\n<ProcessInstanceId>Loan-none</ProcessInstanceId>"), r);
			assertCode("0", option("WMCompleteWorkItem", "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkItemId>1</WorkItemId>"));
			// When the only item asked for is missing, the reply is 18 instead.
			assertCode("18", option("WFBulkLockWorkitem", "<QueueId>1</QueueId><NoOfRecordsToLock>1</NoOfRecordsToLock>" + missing));
		}

		@Test
		void theDataOfAnItemCarryItsVariable() throws Exception
		{
			String id = value(option("WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>"), "ProcessInstanceId");
			assertCode("0", option("WFSetAttributes", "<ProcessInstanceID>" + id + "</ProcessInstanceID><WorkItemID>1</WorkItemID>"
					+ "<Attributes><Attribute><Name>CustomerName</Name><Value>Bob</Value></Attribute></Attributes>"));
			String r = option("WFGetWorkitemDataExt", "<ProcessInstanceId>" + id + "</ProcessInstanceId><WorkitemId>1</WorkitemId><DocListOption>N</DocListOption>");
			assertCode("0", r);
			// The variable comes back with its type (10) and its length (255) alongside the value
			// that was set.
			assertTrue(r.contains("<Name>CustomerName</Name><Type>10</Type><Length>255</Length><Value>Bob</Value>"), r);
		}

		@Test
		void anArchivedItemIsReadWithItsComments() throws Exception
		{
			// One statement holds both inserts, separated by a semicolon: an archived item in
			// QueueHistoryTable and a comment on it in WFCommentsTable.
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
					PreparedStatement ps = con.prepareStatement("Insert into QueueHistoryTable (ProcessInstanceId, WorkItemId, ProcessDefId, ProcessName,"
							+ " ActivityId, ActivityName, Q_QueueId, RoutingStatus) values ('Loan-archived', 1, 1, 'Loan', 1, 'Introduction', 1, 'Y');"
							+ " Insert into WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, Comments,"
							+ " CommentsType) values (1, 1, 'Loan-archived', 1, 1, 'wfadmin', 'Checked', 1)")) {
				ps.executeUpdate();
			}
			// ArchiveSearch Y makes the option read the item from the archive, where only this
			// seeded row exists.
			String r = option("WFGetWorkitemDataExt", "<ProcessInstanceId>Loan-archived</ProcessInstanceId><WorkitemId>1</WorkitemId><QueueId>1</QueueId>"
					+ "<ArchiveSearch>Y</ArchiveSearch><ArchivalCabinet>omnicab</ArchivalCabinet>");
			assertCode("0", r);
			assertEquals("Loan-archived", value(r, "ProcessInstanceId"), r);
			assertEquals("Checked", value(r, "Comment"), r);
		}

		@Test
		void anItemLockedForPublishingIsCompleted() throws Exception
		{
			// Creating an instance makes sure queue 1 has an item to publish; the item the server
			// returns is the one that gets completed, whichever it is.
			option("WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>");
			String r = option("WFGetNextWorkitemforPublish", "<QueueID>1</QueueID><CSName></CSName>");
			assertCode("0", r);
			assertCode("0", option("WMCompleteWorkItem", "<ProcessInstanceId>" + value(r, "ProcessInstanceId") + "</ProcessInstanceId><WorkItemId>"
					+ value(r, "WorkItemId") + "</WorkItemId>"));
		}
	}

	@Nested
	class Messages
	{
		@Test
		void aQueuedActionIsLoggedAndLeavesTheQueue() throws Exception
		{
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
					PreparedStatement ps = con.prepareStatement("Insert into WFMessageTable (Message) values (?)")) {
				// The queued message records action 2 by wfadmin on Loan-queued; processing it
				// should produce a matching row in WFCurrentRouteLogTable.
				ps.setString(1, "<Message><ActionId>2</ActionId><UserId>1</UserId><UserName>wfadmin</UserName><ProcessDefId>1</ProcessDefId>"
						+ "<ActivityId>2</ActivityId><ActivityName>Review</ActivityName><ProcessInstance>Loan-queued</ProcessInstance><WorkitemId>1</WorkitemId>"
						+ "<ActionDateTime>2026-01-02 10:00:00</ActionDateTime></Message>");
				ps.executeUpdate();
				String agent = "<LockedBy>msgagent</LockedBy><CSName>none</CSName>";
				assertCode("0", option("WFProcessNextMessage", agent));
				java.sql.ResultSet rs = con.createStatement().executeQuery("Select ActionId, UserName from WFCurrentRouteLogTable where ProcessInstanceId = 'Loan-queued'");
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
				assertEquals("wfadmin", rs.getString(2));
				// With no message left to process, the next call answers 18.
				assertCode("18", option("WFProcessNextMessage", agent));
			}
		}
	}

	@Nested
	class Upload
	{
		@Test
		void anUploadedItemCarriesItsVariableAndFolder() throws Exception
		{
			String r = option("WFUploadWorkItem", "<ProcessDefId>1</ProcessDefId><InitiateAlso>N</InitiateAlso><Attributes><CustomerName>Carl</CustomerName></Attributes>");
			assertCode("0", r);
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
					PreparedStatement ps = con.prepareStatement("Select VAR_STR1, VAR_REC_1, QueueName from WFInstrumentTable where ProcessInstanceId = ?")) {
				ps.setString(1, value(r, "ProcessInstanceId"));
				java.sql.ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals("Carl", rs.getString(1));
				assertEquals(value(r, "FolderIndex"), rs.getString(2));
				assertEquals("Loan_Introduction", rs.getString(3));
			}
		}

		@Test
		void anUnknownProcessIsRefused() throws Exception
		{
			assertCode("502", option("WFUploadWorkItem", "<ProcessDefId>99</ProcessDefId>"));
		}
	}

	@Nested
	class Upkeep
	{
		/** WFCompileScript runs the scripts of CabUpgradePath (WFAppConfigParam.xml) and records them in WFCabVersionTable, which its first run creates. */
		@Test
		void theUpgradeScriptsRunTwiceOnTheSameFolder() throws Exception
		{
			// The scripts folder sits in the class's temporary folder, and cfg is the server
			// copy's own WFAppConfigParam.xml.
			Path scripts = Files.createDirectories(work.resolve("scripts")), cfg = work.resolve("server/WFSConfig/WFAppConfigParam.xml");
			Files.writeString(scripts.resolve("01_check.sql"), "SELECT 1~");
			// CabUpgradePath is added as the last child of WFAppConfigParam and points at the
			// folder created above.
			Files.writeString(cfg, Files.readString(cfg).replace("</WFAppConfigParam>", "<CabUpgradePath>" + scripts + "</CabUpgradePath></WFAppConfigParam>"));
			// Both runs must answer 0 and list the script as succeeded, so a second run on the
			// same folder is accepted as well.
			for (int i = 0; i < 2; i++) {
				String r = option("WFCompileScript", "<CabVersion>9.0</CabVersion>");
				assertCode("0", r);
				assertTrue(r.contains("<SuccessFileList><FileName>" + scripts.resolve("01_check.sql") + "</FileName>"), r);
			}
		}

		/** WFUpdateRoutingInfo keeps the routing server's document-server session while it is live (marked in WFSessionView). */
		@Test
		void theRoutingServersLiveSessionIsKept() throws Exception
		{
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni")) {
				// Every row of WFRoutingServerInfo gets the shared, live session; the finally sets
				// them all back to -1.
				PreparedStatement live = con.prepareStatement("Update WFRoutingServerInfo set DMSSessionId = ?");
				live.setString(1, session);
				live.executeUpdate();
				try {
					String r = option("WFUpdateRoutingInfo", "<DMSSessionId>0</DMSSessionId>");
					assertCode("0", r);
					// Although 0 was sent, the reply gives back the stored session, because that
					// session is still live.
					assertEquals(session, value(r, "DMSSessionId"), r);
				} finally {
					live.setString(1, "-1");
					live.executeUpdate();
				}
			}
		}
	}

	@Nested
	class Queue
	{
		@Test
		void theQueuesOfTheUserAreListed() throws Exception
		{
			String r = option("WMGetQueueList", "");
			assertCode("0", r);
			assertTrue(r.contains("<Name>Loan_Introduction</Name>") && r.contains("<Name>Loan_Review</Name>"), r);
		}

		@Test
		void aUserQueueAndASharedQueueAreAddedAndListed() throws Exception
		{
			assertCode("0", option("WMAddQueue", "<QueueType>U</QueueType><UserList><ID>1</ID></UserList>"));
			assertCode("0", option("WMAddQueue", "<QueueName>Loan_Audit</QueueName><QueueType>S</QueueType><Description>Audit</Description>"
					+ "<UserList><UserInfo><Id>1</Id></UserInfo></UserList>"));
			String r = option("WMGetQueueList", "");
			assertCode("0", r);
			assertTrue(r.contains("<Name>wfadmin's Queue</Name><Type>U</Type>") && r.contains("<Name>Loan_Audit</Name><Type>S</Type>"), r);
		}

		@Test
		void aQueueNameInUseIsRefused() throws Exception
		{
			String r = option("WMAddQueue", "<QueueName>Loan_Review</QueueName><QueueType>S</QueueType>");
			assertCode("400", r);
			assertEquals("812", value(r, "SubErrorCode"), r);
		}
	}

	@Nested
	class Dms
	{
		/** A DMS transaction on the cabinet: &lt;X_Input&gt; with CabinetName omnicab and the given fields. */
		String dms(String name, String fields) throws Exception
		{
			// DMS transactions name the cabinet in CabinetName rather than EngineName, and the
			// tests pass the session as UserDBId.
			return call("<" + name + "_Input><Option>" + name + "</Option><CabinetName>omnicab</CabinetName>" + fields + "</" + name + "_Input>");
		}

		@Test
		void aUserNameGivesItsIndexOnASession() throws Exception
		{
			String r = dms("NGOGetIDFromName", "<UserDBId>" + session + "</UserDBId><ObjectType>U</ObjectType><ObjectName>wfadmin</ObjectName>");
			assertEquals("0", value(r, "Status"), r);
			// wfadmin's index is 1; an unknown name answers status -50003 instead.
			assertEquals("1", value(r, "ObjectIndex"), r);
			r = dms("NGOGetIDFromName", "<UserDBId>" + session + "</UserDBId><ObjectType>U</ObjectType><ObjectName>nobody</ObjectName>");
			assertEquals("-50003", value(r, "Status"), r);
		}

		@Test
		void theLicenceRefusesTheDmsLogOnOfTheRoutingAndArchiveSessions() throws Exception
		{
			String r = dms("NGOConnectCabinet", "<UserName>wfadmin</UserName><UserPassword>wfadmin</UserPassword>");
			// The DMS log-on is refused with status -50199.
			assertEquals("-50199", value(r, "Status"), r);
			// With no DMS session available, both the routing and the archive options answer 400
			// with sub code 0.
			r = option("WFUpdateRoutingInfo", "<DMSSessionId>-1</DMSSessionId>");
			assertCode("400", r);
			assertEquals("0", value(r, "SubErrorCode"), r);
			r = option("WFCheckArchiveUserSession", "<UserName>wfadmin</UserName><Password>wfadmin</Password><DMSSessionId>0</DMSSessionId>");
			assertCode("400", r);
			assertEquals("0", value(r, "SubErrorCode"), r);
		}
	}

	/** A timestamp column of a PostgreSQL table is listed with the date type (8). */
	@Test
	void aTimestampColumnIsListedAsADate() throws Exception
	{
		String r = option("WFGetColumnListForTable", "<TableName>WFInstrumentTable</TableName>");
		assertCode("0", r);
		// PostgreSQL reports column names in lower case, so the pattern looks for entrydatetime
		// and takes the OmniFlowType that follows its ColumnType.
		Matcher m = Pattern.compile("<ColumnName>entrydatetime</ColumnName>\\s*<ColumnType>[^<]*</ColumnType>\\s*<OmniFlowType>(\\d+)</OmniFlowType>").matcher(r);
		assertTrue(m.find(), r);
		assertEquals("8", m.group(1), r);
	}

	@Test
	void anUnknownProcessHasNoBPELDefinition() throws Exception
	{
		String r = option("WFGetBPELProcessDefinition", "<ProcessDefId>999</ProcessDefId>");
		// An unknown process answers 18 with sub code 800.
		assertCode("18", r);
		assertEquals("800", value(r, "SubErrorCode"), r);
	}

	/** Associated within its own process, a calendar that is not the process's last one keeps its id. */
	@Test
	void aCalendarAssociatedInItsOwnProcessKeepsItsId() throws Exception
	{
		// Adds a local (L) calendar named Evening, with hours running from 1700 to 2200, to
		// process 1.
		assertCode("0", option("WFAddCalendar", "<ProcessDefinitionId>1</ProcessDefinitionId><CalendarType>L</CalendarType><CalendarName>Evening</CalendarName>"
				+ "<DefaultHourRange><HourRange><StartTime>1700</StartTime><EndTime>2200</EndTime></HourRange></DefaultHourRange>"));
		// Calendar 1 is associated with activity 2 in the same process (ProcessDefId and
		// AssocProcessDefId are both 1); the query below then checks that the association row
		// still holds CalId 1.
		assertCode("0", option("WFAssociateCalendar", "<ProcessDefId>1</ProcessDefId><AssocProcessDefId>1</AssocProcessDefId><CalendarId>1</CalendarId>"
				+ "<ActivityId>2</ActivityId><CalendarType>L</CalendarType><DisassociateActivityFlag>N</DisassociateActivityFlag>"));
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni")) {
			java.sql.ResultSet rs = con.createStatement().executeQuery("Select CalId from WFCalendarAssocTable where ProcessDefId = 1 and ActivityId = 2");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	/** The business-rule server connections are listed without their stored password. */
	@Test
	void aRuleServerConnectionIsListedWithoutItsPassword() throws Exception
	{
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni")) {
			// A positional insert in the table's column order, with ServerIdentifier 91, which the
			// finally deletes again.
			con.createStatement().executeUpdate("Insert into WFBRMSConnectTable values (91, 'rules', '127.0.0.1', 8080, 'http', '/brms', 'u', 'brms-secret', 'N')");
			try {
				String r = option("WFGetBRTConfiguration", "<UserDBId>" + session + "</UserDBId>");
				assertCode("0", r);
				assertTrue(r.contains("<ConfigName>rules</ConfigName>") && !r.contains("brms-secret"), r);
			} finally {
				con.createStatement().executeUpdate("Delete from WFBRMSConnectTable where ServerIdentifier = 91");
			}
		}
	}

	/** The SharePoint information given with the document libraries leaves the stored proxy password out. */
	@Test
	void theLibrariesSharePointInfoLeavesTheProxyPasswordOut() throws Exception
	{
		String info = "<ServiceUrl>http://127.0.0.1:9/sp/service</ServiceUrl><ProxyEnabled>%s</ProxyEnabled><SPWebUrl>http://127.0.0.1:9/sp</SPWebUrl>";
		// Sets the proxy on, with a user and a password; the finally sets it off again with no
		// proxy fields.
		assertCode("0", option("WFSetSharePointInfo", String.format(info, "Y") + "<ProxyUser>proxyuser</ProxyUser><ProxyPassword>proxy-secret</ProxyPassword>"));
		try {
			String r = option("WFGetDocLibraryInfo", "<SharePointInfoAlso>Y</SharePointInfoAlso>");
			assertCode("0", r);
			assertTrue(r.contains("<ProxyUser>proxyuser</ProxyUser>") && !r.contains("<ProxyPassword>"), r);
		} finally {
			option("WFSetSharePointInfo", String.format(info, "N"));
		}
	}

	/** The export cabinet information is answered without the stored source and target passwords. */
	@Test
	void theExportCabinetInfoLeavesThePasswordsOut() throws Exception
	{
		// Clearing before and after the insert keeps a single export setting in place whatever a
		// previous run left behind.
		option("WFSetExportCabinetInfo", "<Operation>D</Operation>");
		assertCode("0", option("WFSetExportCabinetInfo", "<Operation>I</Operation><SourceCabinet><DBUser>src</DBUser><DBPassword>src-secret</DBPassword>"
				+ "<KeepSourceIS>Y</KeepSourceIS></SourceCabinet><TargetCabinet><DBUser>tgt</DBUser><DBPassword>tgt-secret</DBPassword>"
				+ "<EngineName>targetcab</EngineName></TargetCabinet>"));
		try {
			String r = option("WFGetExportCabinetInfo", "");
			assertCode("0", r);
			assertTrue(r.contains("<EngineName>targetcab</EngineName>") && !r.contains("src-secret") && !r.contains("tgt-secret"), r);
		} finally {
			option("WFSetExportCabinetInfo", "<Operation>D</Operation>");
		}
	}

	@Nested
	class ListsReportsAndErrors
	{
		@Test
		void theNextPageOfGroupsByCreationDateIsListed() throws Exception
		{
			// OrderBy 3 pages by creation date, continuing after index 1 and the given value;
			// Everyone is still expected on that page.
			String r = option("WFGetGroupList", "<OrderBy>3</OrderBy><LastIndex>1</LastIndex><LastValue>2000-01-01 00:00:00</LastValue>");
			assertCode("0", r);
			assertEquals("Everyone", value(r, "GroupName"), r);
		}

		@Test
		void theProcessLogAndTheQueueLoadWithoutAnEndDateAreAnswered() throws Exception
		{
			// Neither request carries a To element, and both still answer 0.
			assertCode("0", option("WFGetProcessLog", "<ProcessDefinitionId>1</ProcessDefinitionId><From>2000-01-01</From>"));
			assertCode("0", option("WFGetQueueLoadHistory", "<QueueId>1</QueueId><From>2000-01-01</From>"));
		}

		@Test
		void aStreamOnAFullPageKeepsAllItsQueues() throws Exception
		{
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni")) {
				// A positional insert that adds queue 2 to activity 1's stream, so that the stream
				// has two queues while a page holds only one record.
				con.createStatement().executeUpdate("Insert into QueueStreamTable values (1, 1, 1, 2)");
				try {
					String r = option("WMGetStreamList", "<ProcessDefinitionID>1</ProcessDefinitionID><NoOfRecordsToFetch>1</NoOfRecordsToFetch>");
					assertCode("0", r);
					assertTrue(r.contains("<QueueName>Loan_Introduction</QueueName>") && r.contains("<QueueName>Loan_Review</QueueName>"), r);
					// Both queues come back even with NoOfRecordsToFetch 1, and the stream count
					// is 2.
					assertEquals("2", value(r, "TotalCount"), r);
				} finally {
					con.createStatement().executeUpdate("Delete from QueueStreamTable where ActivityId = 1 and QueueId = 2");
				}
			}
		}

		@Test
		void theWebServiceListNeedsASession() throws Exception
		{
			// Session -7 is refused with 11 before the process is read.
			assertCode("11", call("<WFGetWSDLList_Input><Option>WFGetWSDLList</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId>"
					+ "<ProcessDefId>1</ProcessDefId></WFGetWSDLList_Input>"));
		}

		@Test
		void anOptionItsClassDoesNotKnowIsATemporaryError() throws Exception
		{
			// Even with a valid session, the lower-case option name answers 105 and marks the
			// error as TEMPORARY.
			String r = call("<X_Input><Option>wmgetstreamlist</Option><EngineName>omnicab</EngineName><SessionId>" + session + "</SessionId></X_Input>");
			assertCode("105", r);
			assertEquals("TEMPORARY", value(r, "TypeOfError"), r);
		}
	}
}
