package com.garlevel.omni.wf.sharepoint14;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import com.garlevel.omni.wf.util.SPISDocumentTxn;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.sharepoint.SharePointStandIn;

/**
 * 045's SharePoint document calls through 046's SOAP client against the loopback stand-in, with
 * the server's settings (SharePointTimeOut) loaded from a copy of 011_jts/server/Server.xml as the
 * transaction server loads them.
 */
class SharePointDocumentTest
{
	@TempDir
	Path work;

	@Test
	void documentAddedIsReadBackAndAnUnknownGuidFails() throws Exception
	{
		String xml = ServerXML.XMLFileName;
		ServerXML.XMLFileName = Files.copy(Paths.get("011_jts/server/Server.xml"), work.resolve("Server.xml")).toString();
		try {
			ServerProperty.getReference().setReference();
		} finally {
			ServerXML.XMLFileName = xml;
		}
		HttpServer sp = SharePointStandIn.start(0, work.resolve("sp"));
		try {
			String svc = "http://127.0.0.1:" + sp.getAddress().getPort() + "/Service1.asmx";
			Files.createDirectories(work.resolve("sp/Claims"));
			Path doc = Files.write(work.resolve("claim form.pdf"), new byte[] { '%', 'P', 'D', 'F', 0, (byte) 0xff, '&', '<' });
			String guid = SPISDocumentTxn.addDocument_MT(svc, "http://sp/sites/x", "Claims", "", "", doc.toString(), "u", "p", "Workgroup");
			assertArrayEquals(Files.readAllBytes(doc), Files.readAllBytes(work.resolve("sp/Claims/claim form.pdf")));
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims", guid, work.resolve("back.pdf").toString(), "u", "p", "Workgroup", back);
			assertArrayEquals(Files.readAllBytes(doc), back.toByteArray());
			Exception e = assertThrows(Exception.class, () -> SPISDocumentTxn.getDocument_MT(svc, "http://sp/sites/x", "Claims",
					"no-such-guid", work.resolve("none.pdf").toString(), "u", "p", "Workgroup", null));
			assertEquals("Error in getDocument webservice", e.getMessage());
			assertFalse(Files.exists(work.resolve("none.pdf")));
		} finally {
			sp.stop(0);
		}
	}
}
