/*
 * Starts one transaction server for the class directly in the temporary folder, so its console.txt
 * and Omnidocs_Logs sit there, and kills it after all tests. call wraps an option, a cabinet and a
 * body in the request envelope and returns the reply. Tests target the dmsora and dmssql cabinets
 * and check status codes, or check that replies open and close their elements the same number of
 * times. Most requests pass UserDBId 7.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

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
		port = ServerFolder.freePort();
		// The copy goes straight into work, not a subfolder, which is why the log test reads
		// console.txt from work itself.
		server = ServerFolder.startServer(work, port, ServerFolder.freePort());
		ServerFolder.waitForPort(port, work);
	}

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	/** Sends &lt;X_Input&gt;&lt;Option&gt;option&lt;/Option&gt;&lt;CabinetName&gt;cabinet&lt;/CabinetName&gt;body&lt;/X_Input&gt; and returns the reply. */
	static String call(String option, String cabinet, String body) throws Exception
	{
		// The body is appended as given, so callers pass ready-made XML fragments, or an empty
		// string for none.
		return ServerFolder.call(port, "<" + option + "_Input><Option>" + option + "</Option><CabinetName>" + cabinet + "</CabinetName>" + body
				+ "</" + option + "_Input>");
	}

	@Test
	void anEmptyLicenceRowRefusesLoginAndNewUsers() throws Exception
	{
		for (String cabinet : new String[] { "dmsora", "dmssql" }) {
			// Both cabinets must refuse the log-on with -50199.
			String r = call("NGOConnectCabinet", cabinet, "<UserName>supervisor</UserName><UserPassword>x</UserPassword>");
			assertTrue(r.contains("<Status>-50199</Status>"), r);
		}
		// Adding a user on dmsora must be refused with -50177.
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
		// A UserDBId that is not a number must give -1012.
		r = call("NGODeleteDataDefinition", "dmsora", dd.replace(">7<", ">abc<"));
		assertTrue(r.contains("<Status>-1012</Status>"), r);
	}

	@Test
	void anAttachmentISIndexEndingInItsSeparatorIsRead() throws Exception
	{
		// The ISIndex "12#3#" ends with its # separator.
		String body = "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><ObjectType>A</ObjectType><ISIndex>12#3#</ISIndex>";
		String r = call("NGOAddAttachment", "dmsora", body);
		assertTrue(r.contains("<Status>0</Status>"), r);
		r = call("NGOAddAttachment", "dmssql", body);
		// dmssql only has to avoid -1012 here; any other status passes.
		assertFalse(r.contains("<Status>-1012</Status>"), r);
	}

	@Test
	void passwordRulesOfTheHookAndTheTransaction() throws Exception
	{
		// "tiger1cat" and "Tiger1cat" differ only in the first letter's case (1100 and 0).
		// "Tig1cat" has seven characters (-50211), and "Tigercats" has no digit (-50212).
		String[][] cases = { { "tiger1cat", "<Status>1100</Status>" }, { "Tiger1cat", "<Status>0</Status>" },
				{ "Tig1cat", "<Status>-50211</Status>" }, { "Tigercats", "<Status>-50212</Status>" } };
		for (String[] c : cases) {
			String r = call("NGOChangeUserPassword", "dmsora", "<UserDBId>7</UserDBId><Name>sampleuser</Name><Password>" + c[0]
					+ "</Password><OldPassword>old1pass</OldPassword>");
			assertTrue(r.contains(c[1]), c[0] + ": " + r);
		}
	}

	@Test
	void theLogOnHookKeepsThePasswordOutOfTheLogs() throws Exception
	{
		// Afterwards the console and hooks.log are read together; the hook's executeIn line proves
		// the hook ran, and the password must not appear in either.
		call("NGOConnectCabinet", "dmsora", "<UserName>supervisor</UserName><UserPassword>Plain7word</UserPassword>");
		String logs = Files.readString(work.resolve("console.txt")) + Files.readString(work.resolve("Omnidocs_Logs/hooks.log"));
		assertTrue(logs.contains("HOOKConnectCabinet : executeIn"), logs);
		assertFalse(logs.contains("Plain7word"), logs);
	}

	@Test
	void repliesCloseWhatTheyOpenAndTakeAbsentOptions() throws Exception
	{
		String r = call("NGOCheckinCheckout", "dmssql", "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><CheckInOutFlag>N</CheckInOutFlag>");
		assertTrue(r.contains("</NGOCheckinCheckout_Output>"), r);
		for (String cabinet : new String[] { "dmsora", "dmssql" }) {
			r = call("NGOCopyDocument", cabinet, "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><DestFolderIndex>4</DestFolderIndex>");
			// Splitting with limit -1 keeps trailing empty strings, so equal lengths mean equal
			// counts of opening and closing tags; "<Document>a</Document>" gives 2 both ways.
			assertEquals(r.split("<Document>", -1).length, r.split("</Document>", -1).length, r);
		}
		r = call("NGODeleteDocumentVersion", "dmssql", "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><VersionNo>1.0</VersionNo>");
		// Only -1000 fails here; any other status passes.
		assertFalse(r.contains("<Status>-1000</Status>"), r);
		String folders = "<UserDBId>7</UserDBId><FolderIndex>5</FolderIndex><DestFolderIndex>4</DestFolderIndex>";
		r = call("NGOMoveFolder", "dmssql", folders);
		assertTrue(r.contains("</NGOMoveFolder_Output>"), r);
		r = call("NGOCopyFolder", "dmssql", folders);
		assertEquals(r.split("<Folder>", -1).length, r.split("</Folder>", -1).length, r);
		r = call("NGOFetchAuditTrail", "dmssql", "<UserDBId>7</UserDBId>");
		assertTrue(r.contains("</NGOFetchAuditTrail_Output>"), r);
	}

	@Test
	void aReportWithAnEmptyDataDefCriterionListRuns() throws Exception
	{
		for (String option : new String[] { "NGOGenerateReport", "NGOGenerateSummaryReport" }) {
			// The criterion list holds only a newline; both report options must avoid -1001.
			String r = call(option, "dmssql", "<UserDBId>7</UserDBId><DataDefIndex>3</DataDefIndex><DataDefCriterion>\n</DataDefCriterion>");
			assertFalse(r.contains("<Status>-1001</Status>"), option + ": " + r);
		}
	}

	@Test
	void theBuildVersionReplyClosesWhenTheCabinetRowIsMissing() throws Exception
	{
		String r = call("NGOGetBuildVersion", "dmssql", "<UserDBId>7</UserDBId>");
		// The reply must carry -50110 and still end with its closing tag.
		assertTrue(r.contains("<Status>-50110</Status>") && r.contains("</NGOGetBuildVersion_Output>"), r);
	}

	@Test
	void theGroupListExtReplyClosesWithTheNameItOpens() throws Exception
	{
		String r = call("NGOGetGroupListExt", "dmssql", "<UserDBId>7</UserDBId><OrderBy>1</OrderBy><PreviousIndex>0</PreviousIndex><NoOfRecordsToFetch>10</NoOfRecordsToFetch>");
		assertTrue(r.contains("<Status>0</Status>") && r.contains("</NGOGetGroupListExt_Output>"), r);
	}

	@Test
	void documentPropertyTakesAnEmptyDataAlsoFlag() throws Exception
	{
		String r = call("NGOGetDocumentProperty", "dmssql", "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><DataAlsoFlag></DataAlsoFlag>");
		assertFalse(r.contains("<Status>-1000</Status>"), r);
	}

	@Test
	void textGlobalIndexesTakeEmptyValuesAndCloseTheReplyOnce() throws Exception
	{
		String close = "</NGOModifyGlobalIndexToDocument_Output>";
		for (String cabinet : new String[] { "dmsora", "dmssql" }) {
			for (String value : new String[] { "abc", "" }) {
				String r = call("NGOModifyGlobalIndexToDocument", cabinet, "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex>"
						+ "<Field><IndexId>3</IndexId><IndexType>T</IndexType><IndexValue>" + value + "</IndexValue></Field>");
				assertTrue(r.contains("<Status>0</Status>"), r);
				// Splitting on the closing tag with -1 gives exactly 2 parts only when it occurs
				// once.
				assertEquals(2, r.split(close, -1).length, r);
			}
		}
	}

	@Test
	void anActionItemReplyWithoutADataDefinitionStartsWithItsHeader() throws Exception
	{
		String r = call("NGOOperateActionItemExt", "dmssql", "<UserDBId>7</UserDBId><RightFlag>N</RightFlag><DeleteAllReferences>N</DeleteAllReferences>");
		// The reply must begin with the XML declaration.
		assertTrue(r.startsWith("<?xml"), r);
	}

	@Test
	void aRemoveDocReplyCarriesItsOwnName() throws Exception
	{
		String r = call("NGOISRemoveDoc", "dmssql", "<VolumeIndex>1</VolumeIndex><ClientSite>1</ClientSite><DocumentIndex>5</DocumentIndex>"
				+ "<VolBlockCreated>0</VolBlockCreated><VolBlockId>1</VolBlockId>");
		assertTrue(r.contains("<NGOISRemoveDoc_Output>") && r.contains("</NGOISRemoveDoc_Output>"), r);
	}

	@Test
	void aFolderSearchOnDocumentDataClosesItsResults() throws Exception
	{
		String r = call("NGOSearchFolderOnDocumentData", "dmssql", "<UserDBId>7</UserDBId><OrderBy>1</OrderBy>");
		assertTrue(r.contains("<Results>") && r.contains("</Results>"), r);
	}

	@Test
	void aDocumentOrderWithoutDocumentsReachesTheProcedure() throws Exception
	{
		String r = call("NGOChangeDocumentOrder", "dmsora", "<UserDBId>7</UserDBId><FolderIndex>4</FolderIndex>");
		assertTrue(r.contains("<Status>0</Status>"), r);
	}

	@Test
	void anAlarmListBeyondTheProcedureSlotsIsNotAcknowledgedInPart() throws Exception
	{
		StringBuilder alarms = new StringBuilder();
		// Builds 700 indexes, 1000 to 1699; the reply must be -1000 rather than a partial
		// acknowledgement.
		for (int i = 1000; i < 1700; i++) alarms.append("<AlarmIndex>").append(i).append("</AlarmIndex>");
		String r = call("NGOAcknowledgeAlarms", "dmssql", "<UserDBId>7</UserDBId>" + alarms);
		assertTrue(r.contains("<Status>-1000</Status>"), r);
	}

	@Test
	void aPasswordTooShortOnceTrimmedIsRefused() throws Exception
	{
		// Trimmed, " Tig1cat " is the seven-character case above and must give the same -50211.
		String r = call("NGOChangeUserPassword", "dmsora", "<UserDBId>7</UserDBId><Name>sampleuser</Name><Password> Tig1cat </Password><OldPassword>old1pass</OldPassword>");
		assertTrue(r.contains("<Status>-50211</Status>"), r);
	}

	@Test
	void referencesWithoutObjectsAreCreatedWithANullList() throws Exception
	{
		// No object is listed, and creation must still return 0.
		String r = call("NGOCreateReferences", "dmsora", "<UserDBId>7</UserDBId><DestinationFolder>4</DestinationFolder><ObjectType>D</ObjectType>");
		assertTrue(r.contains("<Status>0</Status>"), r);
	}

	@Test
	void listRepliesCloseTheirElements() throws Exception
	{
		String r = call("NGOGetGroupListExt", "dmsora", "<UserDBId>7</UserDBId>");
		assertTrue(r.contains("</NGOGetGroupListExt_Output>"), r);
		r = call("NGOGetMembersOfLists", "dmsora", "<UserDBId>7</UserDBId>");
		// Opening and closing AddressListMembers tags must occur the same number of times.
		assertEquals(r.split("<AddressListMembers>", -1).length, r.split("</AddressListMembers>", -1).length, r);
	}

	@Test
	void anAbsentCountAndAVersionEndingInItsDotAreTaken() throws Exception
	{
		String r = call("NGOGetListOfLogInUser", "dmsora", "<UserDBId>7</UserDBId>");
		assertTrue(r.contains("<Status>0</Status>"), r);
		// The request omits a count, and VersionNo "12." ends in its dot; both requests expect
		// status 0.
		r = call("NGOGetAttachment", "dmsora", "<UserDBId>7</UserDBId><DocumentIndex>5</DocumentIndex><PageNo>1</PageNo><VersionNo>12.</VersionNo>");
		assertTrue(r.contains("<Status>0</Status>"), r);
	}

	@Test
	void aRoutesListFailureCarriesItsCause() throws Exception
	{
		// A UserDBId that is not a number must give -1012 followed by an Error element.
		String r = call("NGOGetRoutesList", "dmsora", "<UserDBId>abc</UserDBId>");
		assertTrue(r.contains("<Status>-1012</Status><Error>"), r);
	}

	@Test
	void anActionItemTakesAnEmptyTextIndexValue() throws Exception
	{
		for (String option : new String[] { "NGOOperateActionItem", "NGOOperateActionItemExt" }) {
			// Both action item options must accept an empty value for a text (T) index and return
			// 0.
			String r = call(option, "dmsora", "<UserDBId>7</UserDBId><FromUser>6</FromUser><ToUser>6</ToUser><DataDefIndex>3</DataDefIndex>"
					+ "<DataDefinition><Field><IndexId>3</IndexId><IndexType>T</IndexType><IndexValue></IndexValue></Field></DataDefinition>");
			assertTrue(r.contains("<Status>0</Status>"), option + ": " + r);
		}
	}

	@Test
	void aLargeObjectThatIsNotWrittenIsNotReportedAsStored() throws Exception
	{
		// The stand-in cabinet can't take large objects, so these writes fail.
		String r = call("NGOProcessRoutes", "dmsora", "<UserDBId>7</UserDBId><ProcessType>A</ProcessType><RouteInfo>r1</RouteInfo>");
		// Both the routes request and the form registration must report -1000, not 0.
		assertTrue(r.contains("<Status>-1000</Status>"), r);
		r = call("NGORegisterForm", "dmsora", "<UserDBId>7</UserDBId><FormName>f1</FormName><FormBuffer>abc</FormBuffer>");
		assertTrue(r.contains("<Status>-1000</Status>"), r);
	}
}
