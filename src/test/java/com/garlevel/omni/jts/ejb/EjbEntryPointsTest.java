package com.garlevel.omni.jts.ejb;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploys the session beans in EjbHost, in its own process, from a working folder made of the
 * server's (011_jts/server) and the client's (007_jts/client) shipped files, and calls them the
 * way their users do.
 */
class EjbEntryPointsTest
{
	@TempDir
	Path work;

	static void copy(Path from, Path to) throws Exception
	{
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING); // the client's settings over the server's
			}
		}
	}

	/** Runs EjbHost with the given mode and requests and returns its REPLY lines. */
	List<String> host(String... args) throws Exception
	{
		copy(Paths.get("011_jts/server"), work);
		copy(Paths.get("007_jts/client"), work);
		List<String> main = new ArrayList<>(List.of(EjbHost.class.getName()));
		main.addAll(List.of(args));
		Process p = ServerFolder.start(work, "", main.toArray(new String[0]));
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		List<String> replies = new ArrayList<>();
		for (String line : Files.readAllLines(work.resolve("console.txt")))
			if (line.startsWith("REPLY ")) replies.add(line);
		return replies;
	}

	@Test
	void transactionFreeBeanAnswersThroughItsLocalHome() throws Exception
	{
		List<String> replies = host("local", "2", "1");
		assertEquals(2, replies.size());
		assertTrue(replies.get(0).matches(".*<Status>0</Status><ServerDateTime>\\d{4}-\\d\\d-\\d\\d \\d+:\\d\\d:\\d\\d</ServerDateTime>.*"), replies.get(0));
		assertTrue(replies.get(1).contains("<CabinetName>omnicab</CabinetName>"), replies.get(1));
	}

	/** NGODeleteFile (the transaction-free bean, reached through the client bean) deletes a report of SystemReports and no other file. */
	@Test
	void deleteFileDeletesAReportButNoFileOutsideSystemReports() throws Exception
	{
		Path report = Files.writeString(Files.createDirectories(work.resolve("SystemReports")).resolve("Omni_Report_1.csv"), "x");
		Path other = Files.writeString(work.resolve("other.txt"), "x");
		String delete = "<NGODeleteFile_Input><Option>NGODeleteFile</Option><AbsoluteFileName>%s</AbsoluteFileName></NGODeleteFile_Input>";
		List<String> replies = host("client", String.format(delete, other.toAbsolutePath()), String.format(delete, report.toAbsolutePath()));
		assertTrue(Files.exists(other) && replies.get(0).contains("<Status>-1036</Status>"), replies.get(0));
		assertTrue(!Files.exists(report) && replies.get(1).contains("<Status>0</Status>"), replies.get(1));
	}

	static final String DMS = "<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option><CabinetName>dmsora</CabinetName>"
			+ "<UserName>supervisor</UserName><UserPassword>x</UserPassword></NGOConnectCabinet_Input>";

	/** As over the socket (DmsTransactionTest): the stand-in cabinet's empty licence row refuses the log-in. */
	@Test
	void ejbApiReachesTheDmsTransactionThroughTheClientBean() throws Exception
	{
		List<String> replies = host("client", DMS,
				"<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option><CabinetName>nocabinet</CabinetName></NGOConnectCabinet_Input>");
		assertTrue(replies.get(0).contains("<Status>-50199</Status>"), replies.get(0));
		assertTrue(replies.get(1).contains("<Status>-1011</Status><Error>Cabinet : nocabinet Not Found</Error>"), replies.get(1));
	}

	/** NGEjbClient with the EJB server type of 007_jts/client/AppConfig.xml, its category in transaction.xml. */
	@Test
	void ejbClientOfAnEjbServerTypeReachesDmsAndWorkflowTransactions() throws Exception
	{
		List<String> replies = host("ejbclient", DMS, "<WMGetStreamList_Input><Option>WMGetStreamList</Option><CabinetName>omnicab</CabinetName><EngineName>omnicab</EngineName>"
				+ "<SessionId>-7</SessionId><ProcessDefinitionID>1</ProcessDefinitionID></WMGetStreamList_Input>");
		assertTrue(replies.get(0).contains("<Status>-50199</Status>"), replies.get(0));
		assertTrue(replies.get(1).matches(".*<WMGetStreamList_Output><Option>WMGetStreamList</Option><Status>(11|15)</Status>.*"), replies.get(1));
	}

	/** As over the socket: a workflow option with OmniService Y and no live session is refused (11), not run as the server. */
	@Test
	void clientBeanRefusesTheInternalServiceFlagWithoutALiveSession() throws Exception
	{
		List<String> replies = host("client", "<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><CabinetName>omnicab</CabinetName>"
				+ "<EngineName>omnicab</EngineName><SessionId>-7</SessionId><OmniService>Y</OmniService><ProcessDefinitionId>1</ProcessDefinitionId>"
				+ "</WFGetProcessInfo_Input>");
		String r = replies.get(0);
		assertTrue(r.contains("<Status>11</Status>") && !r.contains("<ProcessName>"), r.substring(0, Math.min(r.length(), 300)));
	}

	/** An option transaction.xml does not list goes to the WFCustom category: the custom handler (028) and bean (006). */
	@Test
	void ejbClientReachesTheCustomWorkflowBean() throws Exception
	{
		assumeTrue(getClass().getResource("/com/garlevel/omni/jts/txn/WFCustomClientServiceHandlerBean.class") != null, "028's handler is not built yet");
		List<String> replies = host("ejbclient", "<APSelect_Input><Option>APSelect</Option><EngineName>omnicab</EngineName><Query>SELECT 1+1</Query></APSelect_Input>",
				"<APSelect_Input><Option>APSelect</Option><EngineName>nocabinet</EngineName><Query>SELECT 1</Query></APSelect_Input>");
		assertTrue(replies.get(0).contains("<MainCode>9</MainCode> </Exception> <Output>com.garlevel.omni.jts.excp.JTSException: No value specified for SessionId</Output>"), replies.get(0));
		assertTrue(replies.get(1).contains("<Status>-1011</Status>"), replies.get(1));
	}

	/** Without the client's settings file (ngdbini/NGOClientData.xml) the client call fails and names the file. */
	@Test
	void clientWithoutItsSettingsFileFailsNamingIt() throws Exception
	{
		copy(Paths.get("011_jts/server"), work);
		Process p = ServerFolder.start(work, "", EjbHost.class.getName(), "client",
				"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option></NGOGetServerDateTime_Input>");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String console = Files.readString(work.resolve("console.txt"));
		assertTrue(!console.contains("REPLY ") && console.contains("NGOClientData.xml"), console);
	}

	@Test
	void adminClientReachesTheAdminService() throws Exception
	{
		List<String> replies = host("admin", "<GetCabinetProperty_Input><AdminOption>GetCabinetProperty</AdminOption><CabinetName>dmssql</CabinetName></GetCabinetProperty_Input>",
				"<X_Input><AdminOption>NoSuchCommand</AdminOption></X_Input>");
		assertTrue(replies.get(0).contains("<Status>0</Status> <CabinetInfo><CabinetName>dmssql</CabinetName>"), replies.get(0));
		assertTrue(replies.get(1).contains("<Status>-1028</Status>"), replies.get(1));
	}
}
