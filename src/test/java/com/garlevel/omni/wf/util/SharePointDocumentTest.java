package com.garlevel.omni.wf.util;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.sharepoint.SharePointStandIn;

/**
 * 045's SharePoint document calls through 046's SOAP client against the loopback stand-in, called
 * as a client process does: no Server.xml is loaded in this JVM, so SharePointTimeOut has no value
 * and 046's own default applies.
 */
class SharePointDocumentTest
{
	@TempDir
	Path work;

	@Test
	void documentAddedIsReadBackAndAnUnknownGuidFails() throws Exception
	{
		// Port 0 lets the system pick a free port; the URLs below read the chosen one back from
		// getAddress().
		HttpServer sp = SharePointStandIn.start(0, work.resolve("sp"));
		try {
			String svc = "http://127.0.0.1:" + sp.getAddress().getPort() + "/Service1.asmx";
			// The library's folder is made before the add, and the assertion below expects the
			// file inside it under its own name.
			Files.createDirectories(work.resolve("sp/Claims"));
			// The content holds a NUL, a 0xff byte and XML's '&' and '<', and the name holds a
			// space. A byte-for-byte match below therefore shows both crossed the SOAP calls
			// unaltered.
			Path doc = Files.write(work.resolve("claim form.pdf"), new byte[] { '%', 'P', 'D', 'F', 0, (byte) 0xff, '&', '<' });
			// The two empty arguments leave the name and type to the call; the returned GUID is
			// the key the read below uses.
			String guid = SPISDocumentTxn.addDocument_MT(svc, "http://sp/sites/x", "Claims", "", "", doc.toString(), "u", "p", "Workgroup");
			assertArrayEquals(Files.readAllBytes(doc), Files.readAllBytes(work.resolve("sp/Claims/claim form.pdf")));
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			// The stream passed last receives the document's bytes, and those bytes are what gets
			// compared.
			SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims", guid, work.resolve("back.pdf").toString(), "u", "p", "Workgroup", back);
			assertArrayEquals(Files.readAllBytes(doc), back.toByteArray());
			// An unknown GUID must fail with this exact message, and no output file may be left
			// behind.
			Exception e = assertThrows(Exception.class, () -> SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims",
					"no-such-guid", work.resolve("none.pdf").toString(), "u", "p", "Workgroup", null));
			assertEquals("Error in getDocument webservice", e.getMessage());
			assertFalse(Files.exists(work.resolve("none.pdf")));
		} finally {
			sp.stop(0);
		}
	}

	/**
	 * The server's WFDms option WFGetDocumentList, sent on its socket, reaches 046's
	 * SharePointOperation, which asks the server back (WFSharepoint's WFGetDocLibraryInfo) for the
	 * library and the stand-in's URL, and lists the stand-in's documents; the index it answers reads
	 * the document back.
	 */
	@Test
	void serversDocumentListReachesTheStandIn() throws Exception
	{
		HttpServer sp = SharePointStandIn.start(0, work.resolve("sp"));
		Process server = null;
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				Statement st = con.createStatement()) {
			String svc = "http://127.0.0.1:" + sp.getAddress().getPort() + "/Service1.asmx";
			// The tables are created if absent, and rows are deleted before each insert, so the
			// test can be rerun against the same shared database.
			st.execute("CREATE TABLE IF NOT EXISTS WFDMSLibrary (LibraryId INT, URL VARCHAR(255), DocumentLibrary VARCHAR(255), DomainName VARCHAR(64))");
			st.execute("CREATE TABLE IF NOT EXISTS WFSharePointInfo (ServiceUrl VARCHAR(255), ProxyEnabled VARCHAR(1), ProxyIp VARCHAR(64), "
					+ "ProxyPort INT, ProxyUser VARCHAR(64), ProxyPassword VARCHAR(64), SPWebUrl VARCHAR(255))");
			st.execute("DELETE FROM WFDMSLibrary WHERE LibraryId = 14");
			st.execute("INSERT INTO WFDMSLibrary VALUES (14, 'http://sp/sites/x', 'Claims', 'Workgroup')");
			st.execute("DELETE FROM WFProcessSharePointAssoc WHERE LibraryId = 14");
			// The row (14, 14) is what WFGetLibraryAssociation with ProcessDefId 14 finds further
			// down, answering LibraryId 14.
			st.execute("INSERT INTO WFProcessSharePointAssoc VALUES (14, 14)");
			st.execute("DELETE FROM WFSharePointInfo");
			try (java.sql.PreparedStatement ps = con.prepareStatement("INSERT INTO WFSharePointInfo VALUES (?, 'N', '', 0, '', '', '')")) {
				ps.setString(1, svc);
				ps.executeUpdate();
			}
			Files.createDirectories(work.resolve("sp/Claims"));
			Path doc = Files.write(work.resolve("policy.v2.pdf"), new byte[] { '%', 'P', 'D', 'F', 1, 2 });
			// The document is added before the server starts, so the first listing holds just this
			// one document.
			SPISDocumentTxn.addDocument_MT(svc, "http://sp/sites/x", "Claims", "", "", doc.toString(), "u", "p", "Workgroup");

			Path folder = work.resolve("server");
			int port = ServerFolder.freePort();
			server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
			String session = ServerFolder.logOn(port, folder);
			String list = "<WFGetDocumentList_Input><Option>WFGetDocumentList</Option><EngineName>omnicab</EngineName><SessionId>"
					+ session + "</SessionId><LibraryId>14</LibraryId><FolderGuid></FolderGuid><DMSUserName>u</DMSUserName>"
					+ "<DMSPassword>p</DMSPassword></WFGetDocumentList_Input>";
			// The list is sent twice. The second call comes after README is written straight into
			// the library folder, so it shows how a name without a dot is listed.
			String out = ServerFolder.call(port, list);
			Files.write(work.resolve("sp/Claims/README"), new byte[] { 1 });
			String plain = ServerFolder.call(port, list);
			String assoc = ServerFolder.call(port, "<WFGetLibraryAssociation_Input><Option>WFGetLibraryAssociation</Option><EngineName>omnicab</EngineName>"
					+ "<SessionId>" + session + "</SessionId><ProcessDefId>14</ProcessDefId></WFGetLibraryAssociation_Input>");
			// The session is closed before any assertion runs, so a failing assertion cannot leave
			// it open.
			ServerFolder.call(port, "<WMDisConnect_Input><Option>WMDisConnect</Option><SessionId>" + session
					+ "</SessionId><EngineName>omnicab</EngineName></WMDisConnect_Input>");
			assertEquals("0", value(out, "MainCode"), out);
			// From "policy.v2.pdf" only the part after the last dot is dropped, leaving
			// "policy.v2".
			assertEquals("policy.v2", value(out, "DocumentName"), out);
			assertEquals("N", value(out, "DocumentType"), out);
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims", value(out, "DocumentIndex"),
					work.resolve("back.pdf").toString(), "u", "p", "Workgroup", back);
			assertArrayEquals(Files.readAllBytes(doc), back.toByteArray());
			// a name without a dot is listed whole; a process's library is found by its process
			assertTrue(plain.contains("<DocumentName>README</DocumentName>"), plain);
			assertEquals("14", value(assoc, "LibraryId"), assoc);
		} finally {
			if (server != null) server.destroyForcibly();
			sp.stop(0);
		}
	}

	/**
	 * Returns null when the tag is absent. Because of [^<]*, an element whose content holds other
	 * tags is not matched.
	 */
	static String value(String xml, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** After a SOAP call, another host's log-on challenge gets no credentials from the SOAP client. */
	@Test
	void anotherHostsChallengeGetsNoCredentials() throws Exception
	{
		HttpServer sp = SharePointStandIn.start(0, work.resolve("sp"));
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers 200 only to a request carrying Authorization; otherwise it answers 401 with a
		// Basic challenge.
		other.createContext("/", x -> {
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"other\"");
			x.sendResponseHeaders(x.getRequestHeaders().containsKey("Authorization") ? 200 : 401, -1);
			x.close();
		});
		other.start();
		try {
			Files.createDirectories(work.resolve("sp/Claims"));
			Path doc = Files.write(work.resolve("note.txt"), new byte[] { 'n' });
			// The SOAP call sends the credentials u and p first. A 401 from the other host then
			// means its challenge was answered with no Authorization header.
			SPISDocumentTxn.addDocument_MT("http://127.0.0.1:" + sp.getAddress().getPort() + "/Service1.asmx", "http://sp/sites/x",
					"Claims", "", "", doc.toString(), "u", "p", "Workgroup");
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + other.getAddress().getPort() + "/").openConnection();
			assertEquals(401, c.getResponseCode());
		} finally {
			other.stop(0);
			sp.stop(0);
		}
	}

	/** A document given no name is named after its file, also when the file name has no extension. */
	@Test
	void aDocumentWithoutNameOrExtensionIsAddedAndReadBack() throws Exception
	{
		HttpServer sp = SharePointStandIn.start(0, work.resolve("sp"));
		try {
			String svc = "http://127.0.0.1:" + sp.getAddress().getPort() + "/Service1.asmx";
			Files.createDirectories(work.resolve("sp/Claims"));
			// The file has no extension, and the empty name arguments make the add name the
			// document after the file.
			Path doc = Files.write(work.resolve("README"), new byte[] { 'r', 'e', 'a', 'd', '\n' });
			String guid = SPISDocumentTxn.addDocument_MT(svc, "http://sp/sites/x", "Claims", "", "", doc.toString(), "u", "p", "Workgroup");
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			// The output path has no extension either, so both the add and the read go through the
			// no-dot case.
			SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims", guid, work.resolve("back").toString(), "u", "p", "Workgroup", back);
			assertArrayEquals(Files.readAllBytes(doc), back.toByteArray());
		} finally {
			sp.stop(0);
		}
	}
}
