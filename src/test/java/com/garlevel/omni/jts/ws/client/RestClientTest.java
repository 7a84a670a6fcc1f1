/*
 * Runs RestClient.executeAPIRest in a child JVM through this class's main, with the temp folder as
 * its working directory, and reads the REPLY line it prints. The first test serves a loopback
 * HttpServer at the executeAPI path and writes RESTConfiguration.ini under AddInsConfig in the
 * temp folder, copied with 8080 replaced by the server's port. It checks the Encrypt header and
 * body the server received, and the reply printed with its entities unescaped. The second test
 * writes no configuration and expects a message naming the cabinet.
 */
package com.garlevel.omni.jts.ws.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 034's RestClient from a copy of its working folder (034_ws/restclient) against a loopback
 * stand-in for the REST server, which is not in this code base.
 */
class RestClientTest
{
	@TempDir
	Path work;

	/** The README example: java ... RestClientTest <cabinet> <request xml> */
	public static void main(String[] args)
	{
		// args[0] is the cabinet and args[1] the request XML; the reply is printed after "REPLY "
		// so the tests can find it in the child's output.
		System.out.println("REPLY " + RestClient.executeAPIRest(args[0], args[1], false, "xml"));
	}

	@Test
	void executeApiWrapsTheRequestAndUnescapesTheReply() throws Exception
	{
		// Holds the Encrypt header value, a space, then the request body, exactly as the expected
		// string in the assertion below.
		StringBuilder seen = new StringBuilder();
		// Port 0 binds an ephemeral port, read back with getAddress when the ini is written.
		HttpServer rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rest.createContext("/OmniDocsRestWS/rest/services/executeAPI", x -> {
			seen.append(x.getRequestHeaders().getFirst("Encrypt")).append(' ')
					.append(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The status is entity-escaped here; the assertion expects the client to print it as
			// <Status>0</Status>.
			byte[] b = "<NGOExecuteAPIResponseBDO><outputData>&lt;Status&gt;0&lt;/Status&gt;</outputData></NGOExecuteAPIResponseBDO>".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		rest.start();
		try {
			Path ini = work.resolve("AddInsConfig/RESTConfiguration.ini");
			Files.createDirectories(ini.getParent());
			Files.writeString(ini, Files.readString(Paths.get("034_ws/restclient/AddInsConfig/RESTConfiguration.ini"))
					.replace("8080", String.valueOf(rest.getAddress().getPort())));
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), RestClientTest.class.getName(), "omnicab",
					"<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option></NGOGetServerDateTime_Input>")
					.directory(work.toFile()).redirectErrorStream(true).start();
			// Reads until the child closes its output, which merges stderr, before waiting on its
			// exit.
			String out = new String(p.getInputStream().readAllBytes());
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertTrue(out.contains("REPLY <NGOExecuteAPIResponseBDO><outputData><Status>0</Status></outputData>"), out);
			// The request is expected inside CDATA under inputXML with locale en_US, and the
			// header as "false" from the false passed in main.
			assertEquals("false <NGOExecuteAPIBDO><inputXML><![CDATA[<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option>"
					+ "</NGOGetServerDateTime_Input>]]></inputXML><locale>en_US</locale></NGOExecuteAPIBDO>", seen.toString());
		} finally {
			// Zero delay, since the child has already exited or timed out.
			rest.stop(0);
		}
	}

	@Test
	void missingConfigurationGivesAMessage() throws Exception
	{
		// Nothing is written under the temp folder here, so the child finds no AddInsConfig there.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), RestClientTest.class.getName(), "omnicab", "<NGOGetServerDateTime_Input/>")
				.directory(work.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(out.contains("REPLY No REST configuration for cabinet omnicab"), out);
	}
}
