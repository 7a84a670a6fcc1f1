/*
 * Runs EncryptDataServlet behind SECFilter in an embedded Jetty on a free loopback port, with
 * RestStandIn mounted as the REST service the servlet calls through its RestURL parameter. Before
 * start, the test writes a JSON schema for the omniapp module under a temporary folder and names
 * that folder in SEC_Config_Location. One test posts a body that keeps the schema and expects the
 * encrypted reply; the other adds a field and expects status 541.
 */
package com.garlevel.filters;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.ibps.security.xss.SECFilter;
import com.garlevel.omni.jts.ws.client.EncryptDataServlet;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs 034's EncryptDataServlet behind 001's request validator (through the request-security
 * filter) in an embedded Jetty; the REST service the servlet calls is a loopback stand-in.
 */
class RequestValidatorTest
{
	@TempDir
	static Path secConfig;
	static Server jetty;
	static int port;

	/** Loopback stand-in for the REST encryption service: answers the Base64 of the plain text. */
	public static class RestStandIn extends HttpServlet
	{
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
		{
			String plain = new JSONObject(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("NGOEncryptBDO").getString("plantext");
			resp.getWriter().print(new JSONObject().put("encrypted", Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8))));
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		// The last folder name matches the ModuleName init parameter set on the filter below.
		Path module = Files.createDirectories(secConfig.resolve("seconfig").resolve("omniapp"));
		// The schema admits only an object with a string text of at most 20 characters and no
		// other property, so {"text":"hello"} passes and an extra field breaks it.
		Files.writeString(module.resolve("EncryptData.schema"), "{\"type\":\"object\",\"required\":[\"text\"],"
				+ "\"properties\":{\"text\":{\"type\":\"string\",\"maxLength\":20}},\"additionalProperties\":false}");
		System.setProperty("SEC_Config_Location", secConfig.toString());
		// Port 0 lets the system pick a free port; its number is read back after start.
		jetty = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(RestStandIn.class, "/rest/encryptDataJSON");
		ServletHolder servlet = context.addServlet(EncryptDataServlet.class, "/EncryptData");
		// Mapped to /EncryptData for REQUEST dispatch only, so the servlet's own HTTP call to
		// /rest/encryptDataJSON passes through no filter.
		FilterHolder filter = context.addFilter(SECFilter.class, "/EncryptData", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("ModuleName", "omniapp");
		filter.setInitParameter("WhiteListingMode", "C");
		filter.setInitParameter("CustomValidator", RequestValidatorImpl.class.getName());
		jetty.setHandler(context);
		jetty.start();
		port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		// The URL needs the port, known only after start; Jetty initialises a servlet with no init
		// order on its first request, so a parameter set now is still seen.
		servlet.setInitParameter("RestURL", "http://127.0.0.1:" + port + "/rest/encryptDataJSON");
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
	}

	/**
	 * Sends the body and returns without reading; the caller reads the response code or stream.
	 */
	static HttpURLConnection post(String json) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/EncryptData").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		return c;
	}

	@Test
	void requestKeepingItsSchemaReachesTheServletAndItsRestService() throws Exception
	{
		HttpURLConnection c = post("{\"text\":\"hello\"}");
		assertEquals(200, c.getResponseCode());
		// "aGVsbG8=" is what RestStandIn returns for "hello", so a match shows the request went
		// through the filter, the servlet and its REST call.
		assertEquals("aGVsbG8=", new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("encrypted"));
	}

	@Test
	void requestBreakingItsSchemaIsRefused() throws Exception
	{
		assertEquals(541, post("{\"text\":\"hello\",\"extra\":1}").getResponseCode());
	}
}
