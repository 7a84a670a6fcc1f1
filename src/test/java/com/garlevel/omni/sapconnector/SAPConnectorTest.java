package com.garlevel.omni.sapconnector;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerFolder;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.saparclink.config.NGProcessingPanel;
import com.garlevel.omni.saparclink.data.NGServiceInfo;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SAP connector service (038) and the ArchiveLink wizard's processing page (037), each run as
 * its own process from a copy of its shipped working folder.
 */
class SAPConnectorTest
{
	@TempDir
	Path work;

	static Process start(Path folder, String main) throws Exception
	{
		return ServerFolder.start(folder, "." + File.pathSeparator, "-Djava.awt.headless=true", main);
	}

	static void replace(Path file, String from, String to) throws Exception
	{
		Files.writeString(file, Files.readString(file).replaceFirst(from, to));
	}

	/** The enabled ArchiveLink service polls the DMS cabinet through the server; the disabled one stays down. */
	@Test
	void serviceStartsEnabledAgentThatPollsTheServer() throws Exception
	{
		int port = ServerFolder.freePort();
		Path jts = ServerFolder.copyServer(work.resolve("jts"), port, ServerFolder.freePort());
		Process server = start(jts, "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		Path svc = ServerFolder.copyTree(Paths.get("038_sapconnector/service"), work.resolve("svc"));
		replace(svc.resolve("SAPConfig.xml"), "<PORTNO>\\d+", "<PORTNO>" + port);
		Path log = svc.resolve("logs/SAPConnector.log");
		Process service = null;
		try {
			ServerFolder.waitForPort(port, jts);
			service = start(svc, "com.garlevel.omni.sapconnector.service.Init");
			for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains("Exiting for Mapping")); i++)
				Thread.sleep(100);
		} finally {
			if (service != null) service.destroyForcibly();
			server.destroyForcibly();
		}
		String text = Files.exists(log) ? Files.readString(log) : Files.readString(svc.resolve("console.txt"));
		assertTrue(text.contains("Init-->startThread():INVOICELINK"), text);
		assertFalse(text.contains("INVOICEUPDATE"), text);
		// The cabinet's licence check refuses the logon; the agent still asks for its data class.
		assertTrue(text.contains("<Status>-50199</Status>") && text.contains("<Option>NGOGetDataDefProperty</Option>"), text);
		// The client library finds its settings (appServercredentials.xml among them) in the working folder.
		String console = Files.readString(svc.resolve("console.txt"));
		assertFalse(console.contains("[NGEjbClient] <init> Exception in initialization"), console);
	}

	/** The processing page backs SAPConfig.xml up and rewrites it; the UpdateData service is added once. */
	@Test
	void processingPageRewritesConfigWithBackup() throws Exception
	{
		Path wiz = ServerFolder.copyTree(Paths.get("037_saparclink/wizard"), work.resolve("wiz"));
		String original = Files.readString(wiz.resolve("SAPConfig.xml"));
		Process p = start(wiz, SAPConnectorTest.class.getName());
		assertEquals(0, p.waitFor(), Files.readString(wiz.resolve("console.txt")));
		String config = Files.readString(wiz.resolve("SAPConfig.xml"));
		assertEquals(2, config.split("<ServiceMode>ArchiveLink</ServiceMode>", -1).length - 1, config);
		assertEquals(1, config.split("<BPMAPPING>UpdateData</BPMAPPING>", -1).length - 1, config);
		assertTrue(config.contains("<DCID>42</DCID>") && config.contains("<AR_OBJECT>ZINV</AR_OBJECT>"), config);
		// The connector reads the password the wizard wrote.
		String pwd = config.substring(config.indexOf("<SAPPASSWORD>") + 13, config.indexOf("</SAPPASSWORD>"));
		assertEquals("secret", CreateXML.decode(pwd));
		try (Stream<Path> backups = Files.list(wiz).filter(f -> f.getFileName().toString().startsWith("SAPConfig_"))) {
			assertTrue(backups.map(f -> { try { return Files.readString(f); } catch (Exception e) { return ""; } })
					.anyMatch(original::equals));
		}
	}

	/** Child of processingPageRewritesConfigWithBackup: two passes of the processing page's last step. */
	public static void main(String[] args) throws Exception
	{
		NGArcLinkSingleton s = NGArcLinkSingleton.getSharedInstance();
		s.getNGSAPInfo().setPassword("secret");
		s.getNGDMSInfo().setPassword("system");
		s.getNGArcLinkData().setContentRepository("Z1");
		NGServiceInfo service = new NGServiceInfo();
		service.setDataClassId("7");
		service.setDataClassName("Invoices");
		service.setZAR_OBJECT("ZINV");
		s.getNGArcLinkData().getServiceInfo().put("ZINV", service);
		Method step = NGProcessingPanel.class.getDeclaredMethod("createArchiveLinkService", String.class);
		step.setAccessible(true);
		NGProcessingPanel panel = new NGProcessingPanel();
		boolean first = (Boolean) step.invoke(panel, "42");
		Thread.sleep(5);
		boolean second = (Boolean) step.invoke(panel, "43");
		System.exit(first && second ? 0 : 1);
	}

	/** The wizard's SAP configuration call carries a mapping description with an ampersand. */
	@Test
	void sapConfigurationTakesAmpersandInDescription() throws Exception
	{
		Path wiz = ServerFolder.copyTree(Paths.get("037_saparclink/wizard"), work.resolve("wiz"));
		Process p = ServerFolder.start(wiz, "." + File.pathSeparator, "-Djava.awt.headless=true",
				WizardChild.class.getName(), "sap");
		assertEquals(0, p.waitFor(), Files.readString(wiz.resolve("console.txt")));
	}

	/** The wizard's repository request keeps a cabinet name with a space and a site name with an ampersand. */
	@Test
	void contentRepositoryRequestKeepsNamesWhole() throws Exception
	{
		Path wiz = ServerFolder.copyTree(Paths.get("037_saparclink/wizard"), work.resolve("wiz"));
		Process p = ServerFolder.start(wiz, "." + File.pathSeparator, "-Djava.awt.headless=true",
				WizardChild.class.getName(), "http");
		assertEquals(0, p.waitFor(), Files.readString(wiz.resolve("console.txt")));
	}

	/** Child of the two cases above: "sap" runs the SAP configuration call, "http" the repository request. */
	static class WizardChild
	{
		public static void main(String[] args) throws Exception
		{
			NGArcLinkSingleton s = NGArcLinkSingleton.getSharedInstance();
			com.garlevel.omni.saparclink.data.NGDMSInfo dms = s.getNGDMSInfo();
			dms.setAppServerIP("127.0.0.1");
			if (args[0].equals("sap")) {
				com.garlevel.omni.saparclink.data.NGArcLinkMapping m = new com.garlevel.omni.saparclink.data.NGArcLinkMapping();
				m.setZSAP_OBJECT("BKPF");
				m.setZAR_OBJECT("ZINV");
				m.setOBJECTTEXT("Invoices & credit notes");
				m.setZDOC_TYPE("PDF");
				java.util.ArrayList list = new java.util.ArrayList();
				list.add(m);
				boolean ok = s.getNGSAPHelper().configureSAPArchiveLink(dms, new com.garlevel.omni.saparclink.data.NGSAPInfo(
						"127.0.0.1", "00", "100", "sapuser", "secret", "EN", "2.1", 1), "Z1", list).isSuccessFlag();
				System.exit(ok ? 0 : 1);
			}
			String[] query = new String[1];
			com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
					new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", x -> { query[0] = x.getRequestURI().getRawQuery(); x.sendResponseHeaders(200, -1); x.close(); });
			http.start();
			dms.setHttpPort(String.valueOf(http.getAddress().getPort()));
			dms.setCabinetName("omni cab");
			dms.setSiteName("Main & Branch");
			dms.setVolumeName("vol1");
			dms.setServerUserName("repuser");
			dms.setServerPassword("secret");
			s.getNGArcLinkData().setContentRepository("Z1");
			Method create = NGProcessingPanel.class.getDeclaredMethod("createContentRepository");
			create.setAccessible(true);
			boolean ok = (Boolean) create.invoke(null);
			http.stop(0);
			System.err.println("query: " + query[0]);
			System.exit(ok && query[0] != null && query[0].contains("&cab=omni+cab&")
					&& query[0].contains("&siteName=Main+%26+Branch&") ? 0 : 1);
		}
	}

	/** A failed ArchiveLink call returns its pooled SAP client, so the sixth failure still leaves the pool usable. */
	@Test
	void failedArchiveLinkCallsReleaseTheirClients() throws Exception
	{
		Path svc = ServerFolder.copyTree(Paths.get("038_sapconnector/service"), work.resolve("svc"));
		Files.createDirectories(svc.resolve("sap-repository"));
		Files.writeString(svc.resolve("sap-repository/ARCHIV_CONNECTION_INSERT.xml"),
				"<Function><Import><Field Name=\"OBJECT_ID\" Type=\"NUM\"/></Import></Function>");
		Process p = ServerFolder.start(svc, "." + File.pathSeparator, ConnectorChild.class.getName(), "pool");
		assertEquals(0, p.waitFor(), Files.readString(svc.resolve("console.txt")));
	}

	/** A configuration longer than one read block keeps a value whose space falls on the block edge. */
	@Test
	void longConfigurationKeepsSpaceAtBlockEdge() throws Exception
	{
		Path svc = ServerFolder.copyTree(Paths.get("038_sapconnector/service"), work.resolve("svc"));
		String config = Files.readString(svc.resolve("SAPConfig.xml")).replaceFirst("NGSAPDefault", "Purchase Invoices");
		int space = config.indexOf("Purchase Invoices") + 8;
		Files.writeString(svc.resolve("SAPConfig.xml"), config.replaceFirst("\n", "\n".repeat(1024 - space)));
		Process p = ServerFolder.start(svc, "." + File.pathSeparator, ConnectorChild.class.getName(), "config");
		assertEquals(0, p.waitFor(), Files.readString(svc.resolve("console.txt")));
	}

	/** Child of the two cases above: "pool" makes six failing ArchiveLink calls and a good one, "config" reads the file. */
	static class ConnectorChild
	{
		public static void main(String[] args) throws Exception
		{
			if (args[0].equals("config")) {
				String name = com.garlevel.omni.sapconnector.service.Init.getServiceInfo().getNGSAPServiceByName("InvoiceLink").getDMSDataClass();
				System.err.println("data class: " + name);
				System.exit(name.equals("Purchase Invoices") ? 0 : 1);
			}
			System.setProperty("jco.repository", "sap-repository");
			com.garlevel.omni.sapconnector.service.NGOConnectSAP sap = new com.garlevel.omni.sapconnector.service.NGOConnectSAP();
			sap.setNGOConnectSAP("127.0.0.1", "00", "800", "sapuser", "secret", "EN");
			boolean failed = false;
			for (int i = 0; i < 6; i++)
				failed |= sap.createArchiveLinkExec("Z1", "DOC" + i, "", "ZINVOICE", "", "INV-" + i, "BKPF", "PDF", 0);
			System.exit(!failed && sap.createArchiveLinkExec("Z1", "DOC9", "", "ZINVOICE", "", "4711", "BKPF", "PDF", 0) ? 0 : 1);
		}
	}
}
