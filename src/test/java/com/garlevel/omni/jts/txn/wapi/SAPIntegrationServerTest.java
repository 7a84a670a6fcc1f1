package com.garlevel.omni.jts.txn.wapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WFSAPInvokeFunction through the transaction server reaches the JCo stand-in and comes back. */
class SAPIntegrationServerTest {

	@Test
	void serverInvokesSAPFunction(@TempDir Path folder) throws Exception {
		Path from = Path.of("011_jts/server");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = folder.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		int port;
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			Path xml = folder.resolve("Server.xml");
			Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
					.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + b.getLocalPort()));
		}
		Files.createDirectories(folder.resolve("sap-repository"));
		Files.writeString(folder.resolve("sap-repository/Z_ROUNDTRIP.xml"), "<Function><Import><Field Name=\"I_DOC\"/>"
				+ "</Import><Export><Field Name=\"I_DOC\"/></Export></Function>");
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.garlevel.omni.jts.srvr.NGTxnSrvr").directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
		try {
			String reply = null;
			for (int i = 0; i < 300 && reply == null; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					byte[] b = ("<WFSAPInvokeFunction_Input><Option>WFSAPInvokeFunction</Option><EngineName>omnicab</EngineName>"
							+ "<SAPFunctionName>Z_ROUNDTRIP</SAPFunctionName><SAPHostName>127.0.0.1</SAPHostName>"
							+ "<SAPClient>100</SAPClient><SAPInstance>00</SAPInstance><SAPLanguage>EN</SAPLanguage>"
							+ "<SAPUserName>u</SAPUserName><SAPPassword>p</SAPPassword><Parameters><ImportParameters>"
							+ "<I_DOC>7</I_DOC></ImportParameters></Parameters></WFSAPInvokeFunction_Input>")
							.getBytes(StandardCharsets.UTF_8);
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeInt(b.length);
					out.write(b);
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] r = new byte[in.readInt()];
					in.readFully(r);
					reply = new String(r, StandardCharsets.UTF_8);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			assertTrue(reply != null && reply.contains("<ExportParameters><I_DOC>7</I_DOC></ExportParameters>")
					&& reply.contains("<MainCode>0</MainCode>"), reply + Files.readString(folder.resolve("console.txt")));
		} finally {
			server.destroyForcibly();
		}
	}
}
