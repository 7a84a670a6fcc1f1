package com.garlevel.omni.wf.mailagent;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerFolder;
import com.garlevel.omni.wf.util.app.NGJTSClient;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.email.MailClient;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mailing agent (048) started from a copy of its working folder against the transaction
 * server and the PostgreSQL cabinet, sending to GreenMail on loopback.
 */
class MailAgentTest
{
	@TempDir
	Path work;

	/** Keeps the service logs of in-process calls out of the working folder. */
	static final WFServiceLogger QUIET = new WFServiceLogger("omnicab", "test") {
		public void printOut(Object m) {}
		public void printErr(Object m) {}
		public void printErr(Object m, Throwable t) {}
	};

	static GreenMail smtp(int port)
	{
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		return mail;
	}

	/** The client the agent's load() builds: host and port joined by (char) 252, no TLS. */
	static MailClient client(int port, String auth)
	{
		return new MailClient(null, "wf", "secret", "127.0.0.1" + (char) 252 + port, auth, QUIET,
				"workflow@mail.example", false, false, true, "5000", "5000", false);
	}

	static String call(int port, String xml) throws Exception
	{
		return new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall(xml);
	}

	static String value(String xml, String tag)
	{
		int i = xml.indexOf("<" + tag + ">");
		return i < 0 ? "" : xml.substring(i + tag.length() + 2, xml.indexOf("</" + tag + ">", i));
	}

	static Connection db() throws Exception
	{
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
	}

	/** A user's mail to two recipients with document 7 of volume 1 attached. */
	static void queue(int port, String session, String subject, String more) throws Exception
	{
		assertEquals("0", value(call(port, "<WFAddToMailQueue_Input><Option>WFAddToMailQueue</Option><EngineName>omnicab</EngineName>"
				+ "<SessionId>" + session + "</SessionId><MailFrom>sender@mail.example</MailFrom><MailTo>first@mail.example;second@mail.example"
				+ "</MailTo><MailSubject>" + subject + "</MailSubject><MailMessage>Your loan is due.</MailMessage><ContentType>text/plain"
				+ "</ContentType><AttachmentISIndex>7#1</AttachmentISIndex><AttachmentNames>invoice</AttachmentNames><AttachmentExts>pdf"
				+ "</AttachmentExts><MailActionType>TRIGGER</MailActionType>" + more + "</WFAddToMailQueue_Input>"), "MainCode"));
	}

	/** The status the agent's report left in the mail history, waiting up to the given seconds. */
	static String status(String subject, int seconds) throws Exception
	{
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement("SELECT MailStatus FROM WFMailQueueHistoryTable WHERE MailSubject = ?")) {
			ps.setString(1, subject);
			for (int i = 0; i < seconds * 10; i++, Thread.sleep(100))
				try (ResultSet rs = ps.executeQuery()) { if (rs.next()) return rs.getString(1); }
		}
		return "";
	}

	/**
	 * The agent as registered utility MA1 (MaxTrials 1) logs on, takes a mail that a user queued
	 * with WFAddToMailQueue, fetches its attachment from the image server's volume, delivers it to
	 * both recipients and marks it sent; one whose zip of attachments can't be written is marked
	 * failed with the zip's error. With the SMTP server gone the next mail can't be sent:
	 * after the agent's wait before reporting, its one trial is spent and it is marked failed. No
	 * report is logged as a failure.
	 */
	@Test
	void agentSendsQueuedMailAndFailsItWithoutTheServer() throws Exception
	{
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement("INSERT INTO PSRegisterationTable (PSName, Type) VALUES (?, 'P')")) {
			ps.setString(1, "MA1");
			ps.executeUpdate();
		}
		int port = ServerFolder.freePort();
		Path jts = work.resolve("jts");
		Process server = ServerFolder.startServer(jts, port, ServerFolder.freePort());
		Process agent = null;
		GreenMail mail = smtp(ServerFolder.freePort());
		try {
			ServerFolder.waitForPort(port, jts);
			Path folder = work.resolve("agent");
			ServerFolder.copyTree(Paths.get("048_mailagent/mailagent"), folder);
			Files.write(Files.createDirectories(folder.resolve("ISVolumes/omnicab/1")).resolve("7"), "%PDF-1.4 invoice".getBytes());
			Path core = folder.resolve("MailAgent.xml");
			Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
					.replaceFirst("<CSPort>\\d+", "<CSPort>1").replaceFirst("<SleepTime>\\d+", "<SleepTime>1")
					.replaceFirst("<MaxTrials>\\d+", "<MaxTrials>1").replaceFirst("<PortNo>\\d+", "<PortNo>" + mail.getSmtp().getPort()));
			agent = ServerFolder.start(folder, "." + java.io.File.pathSeparator, "com.garlevel.omni.wf.mailagent.NGWFMailingAgent", "MailAgent.xml");
			Path log = folder.resolve("Log/omnicab/WF_Services_MailingAgent_1_XML.log");
			for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains("</WMConnect_Output>")); i++)
				Thread.sleep(100);
			String text = Files.exists(log) ? Files.readString(log) : Files.readString(folder.resolve("console.txt"));
			assertEquals("0", value(text.substring(text.indexOf("<WMConnect_Output>")), "MainCode"), text);

			String user = value(call(port, "<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>wfadmin</Name>"
					+ "<Password>wfadmin</Password><ParticipantType>U</ParticipantType><UserExist>Y</UserExist></WMConnect_Input>"), "SessionId");
			String subject = "Reminder " + System.nanoTime();
			queue(port, user, subject, "");
			assertEquals("S", status(subject, 30), Files.readString(log));
			MimeMessage[] got = Stream.of(mail.getReceivedMessages()).filter(m -> {
				try { return subject.equals(m.getSubject()); } catch (Exception e) { return false; }
			}).toArray(MimeMessage[]::new);
			assertEquals(2, got.length);
			assertEquals("first@mail.example, second@mail.example", got[0].getHeader("To", ","));
			Multipart parts = (Multipart) got[0].getContent();
			assertEquals("Your loan is due.", parts.getBodyPart(0).getContent());
			assertEquals("invoice.pdf", parts.getBodyPart(1).getFileName());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			parts.getBodyPart(1).getInputStream().transferTo(data);
			assertEquals("%PDF-1.4 invoice", data.toString());
			// a zip that can't be written fails the mail with its own error, not as a broken connection
			queue(port, user, subject + " zipped", "<ZipFlag>Y</ZipFlag><ZipName>Invoices 01/2026</ZipName>");
			assertEquals("F", status(subject + " zipped", 60), Files.readString(log));
			try (Connection con = db(); PreparedStatement ps = con.prepareStatement("SELECT statusComments FROM WFMailQueueHistoryTable WHERE MailSubject = ?")) {
				ps.setString(1, subject + " zipped");
				try (ResultSet rs = ps.executeQuery()) { assertTrue(rs.next() && rs.getString(1).contains("IOException"), Files.readString(log)); }
			}

			mail.stop();
			queue(port, user, subject + " again", "");
			call(port, "<WMDisConnect_Input><Option>WMDisConnect</Option><SessionId>" + user + "</SessionId><EngineName>omnicab</EngineName></WMDisConnect_Input>");
			assertEquals("F", status(subject + " again", 240), Files.readString(log));
			// every report went through (status 0), so none is logged as a reporting failure
			String errors = Files.readString(folder.resolve("Log/omnicab/WF_Services_MailingAgent_1_Error.log"));
			assertFalse(errors.contains("-14014"), errors);
		} finally {
			if (agent != null) agent.destroyForcibly();
			server.destroyForcibly();
			mail.stop();
			// a registered utility left with a session keeps the server's StopServer refusing
			try (Connection con = db(); PreparedStatement ps = con.prepareStatement("DELETE FROM PSRegisterationTable WHERE PSName = ?")) {
				ps.setString(1, "MA1");
				ps.executeUpdate();
			}
		}
	}

	/**
	 * load() retries a server that can't be reached (any exception) but gives it up at once on bad
	 * credentials, which only works while connect() lets AuthenticationFailedException through.
	 */
	@Test
	void unreachableServerAndBadCredentialsFailApart() throws Exception
	{
		assertThrows(AppGenericException.class, () -> client(ServerFolder.freePort(), "false").connect());
		GreenMail mail = smtp(ServerFolder.freePort());
		try {
			mail.setUser("wf", "right");
			assertThrows(javax.mail.AuthenticationFailedException.class, () -> client(mail.getSmtp().getPort(), "true").connect());
		} finally {
			mail.stop();
		}
	}

	/**
	 * A call-broker client built while the transaction server is down fails its call with an
	 * IOException, on which NGEjbClient reconnects, instead of a NullPointerException.
	 */
	@Test
	void clientBuiltWithoutTheServerFailsItsCallWithIOException()
	{
		assertThrows(java.io.IOException.class, () -> call(ServerFolder.freePort(), "<WMConnect_Input><Option>WMConnect</Option></WMConnect_Input>"));
	}

	/** In HTTP mode the broker posts to the servlet, with the server type Sun One, and returns its reply as sent. */
	@Test
	void servletCallReturnsTheReplyXml() throws Exception
	{
		String reply = "<WMConnect_Output><Option>WMConnect</Option><MainCode>0</MainCode></WMConnect_Output>";
		String[] query = new String[1];
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/externalapp/servlet/ExternalServlet", x -> {
			query[0] = java.net.URLDecoder.decode(x.getRequestURI().getRawQuery(), "UTF-8");
			x.getRequestBody().readAllBytes();
			byte[] body = reply.getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			assertEquals(reply, com.garlevel.omni.wf.util.app.NGEjbClient.getSharedInstance().makeCall("127.0.0.1", "9001", "Sun One",
					"<WMConnect_Input><Option>WMConnect</Option></WMConnect_Input>", "Client", "127.0.0.1",
					String.valueOf(http.getAddress().getPort()), "http", "UTF-8"));
			assertTrue(query[0].contains("AppServerType=Sun One"), query[0]);
		} finally {
			http.stop(0);
		}
	}
}
