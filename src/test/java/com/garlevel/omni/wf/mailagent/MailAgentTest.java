package com.garlevel.omni.wf.mailagent;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.wf.util.app.NGJTSClient;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.email.EMail;
import com.garlevel.omni.wf.util.email.MailClient;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.xml.api.WFDms;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mailing agent (048) started from a copy of its working folder against the transaction
 * server, and its SMTP path (044 MailClient, as Mailer drives it) against GreenMail on loopback.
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

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	static GreenMail smtp(int port)
	{
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		return mail;
	}

	/** The client the agent's load() builds: host and port joined by (char) 252, no auth, no TLS. */
	static MailClient client(int port, String auth)
	{
		return new MailClient(null, "wf", "secret", "127.0.0.1" + (char) 252 + port, auth, QUIET,
				"workflow@mail.example", false, false, true, "5000", "5000", false);
	}

	static Path copy(String from, Path to) throws Exception
	{
		Path src = Paths.get(from);
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
		return to;
	}

	static Process start(Path folder, String cp, String... main) throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[main.length + 3];
		cmd[0] = java; cmd[1] = "-cp"; cmd[2] = cp + System.getProperty("java.class.path");
		System.arraycopy(main, 0, cmd, 3, main.length);
		return new ProcessBuilder(cmd).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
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

	/** Mails left queued by earlier runs go out too; this picks this run's mail. */
	static MimeMessage[] sent(GreenMail mail, String subject)
	{
		return Stream.of(mail.getReceivedMessages()).filter(m -> {
			try { return subject.equals(m.getSubject()); } catch (Exception e) { return false; }
		}).toArray(MimeMessage[]::new);
	}

	/**
	 * The agent as registered utility MA1 logs on, takes a mail that a user queued with
	 * WFAddToMailQueue, delivers it to both recipients and marks it sent.
	 */
	@Test
	void agentSendsAQueuedMail() throws Exception
	{
		try {
			Class.forName("com.garlevel.omni.wf.mailagent.NGWFMailingAgent");
		} catch (ClassNotFoundException e) {
			Assumptions.abort("the mailing agent is not in this build");
		}
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
			 PreparedStatement ps = con.prepareStatement("INSERT INTO PSRegisterationTable (PSName, Type) SELECT ?, 'P'"
					+ " WHERE NOT EXISTS (SELECT 1 FROM PSRegisterationTable WHERE PSName = ?)")) {
			ps.setString(1, "MA1");
			ps.setString(2, "MA1");
			ps.executeUpdate();
			// the routing server's document-server session (WFGetRoutingInfo) and the DMS kind (WFGetUnderlyingdDMS)
			con.createStatement().execute("CREATE TABLE IF NOT EXISTS WFRoutingServerInfo (DMSUserIndex INT, DMSUserName VARCHAR(64),"
					+ " DMSUserPassword VARCHAR(255), DMSSessionId VARCHAR(20));"
					+ " CREATE TABLE IF NOT EXISTS WFUnderlyingDMS (DMSType INT, DMSName VARCHAR(64));"
					+ " INSERT INTO WFRoutingServerInfo (DMSSessionId) SELECT '-1' WHERE NOT EXISTS (SELECT 1 FROM WFRoutingServerInfo)");
		}
		int port = freePort(), admin = freePort();
		Path jts = copy("011_jts/server", work.resolve("jts"));
		Path xml = jts.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + admin));
		Process server = start(jts, "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		Process agent = null;
		GreenMail mail = smtp(freePort());
		try {
			for (int i = 0; i < 300; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) { break; }
				catch (Exception e) { Thread.sleep(100); }
			}
			Path folder = copy("048_mailagent/mailagent", work.resolve("agent"));
			Path core = folder.resolve("MailAgent.xml");
			Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
					.replaceFirst("<CSPort>\\d+", "<CSPort>1").replaceFirst("<SleepTime>\\d+", "<SleepTime>1")
					.replaceFirst("<PortNo>\\d+", "<PortNo>" + mail.getSmtp().getPort()));
			agent = start(folder, "." + java.io.File.pathSeparator, "com.garlevel.omni.wf.mailagent.NGWFMailingAgent", "MailAgent.xml");
			Path log = folder.resolve("Log/omnicab/WF_Services_MailingAgent_1_XML.log");
			for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains("</WMConnect_Output>")); i++)
				Thread.sleep(100);
			String text = Files.exists(log) ? Files.readString(log) : Files.readString(folder.resolve("console.txt"));
			assertTrue(text.contains("<Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>MA1</Name>"), text);
			assertEquals("0", value(text.substring(text.indexOf("<WMConnect_Output>")), "MainCode"), text);

			String user = value(call(port, "<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>wfadmin</Name>"
					+ "<Password>wfadmin</Password><ParticipantType>U</ParticipantType><UserExist>Y</UserExist></WMConnect_Input>"), "SessionId");
			String subject = "Reminder " + System.nanoTime();
			assertEquals("0", value(call(port, "<WFAddToMailQueue_Input><Option>WFAddToMailQueue</Option><EngineName>omnicab</EngineName><SessionId>"
					+ user + "</SessionId><MailFrom>sender@mail.example</MailFrom><MailTo>first@mail.example;second@mail.example</MailTo>"
					+ "<MailSubject>" + subject + "</MailSubject><MailMessage>Your loan is due.</MailMessage><ContentType>text/plain</ContentType>"
					+ "<MailActionType>TRIGGER</MailActionType></WFAddToMailQueue_Input>"), "MainCode"));
			call(port, "<WMDisConnect_Input><Option>WMDisConnect</Option><SessionId>" + user + "</SessionId><EngineName>omnicab</EngineName></WMDisConnect_Input>");
			for (int i = 0; i < 300 && agent.isAlive() && sent(mail, subject).length < 2; i++)
				Thread.sleep(100);
			text = Files.readString(log);
			assertTrue(text.contains("<Option>WFGetMailQueueItem</Option>"),
					"the agent stopped before its queue loop: " + text.substring(text.lastIndexOf("<Option>")));
			// the routing info is a workflow session's to read
			assertEquals("11", value(call(port, "<WFGetRoutingInfo_Input><Option>WFGetRoutingInfo</Option><EngineName>omnicab</EngineName>"
					+ "<SessionId>0</SessionId></WFGetRoutingInfo_Input>"), "MainCode"));
			MimeMessage[] got = sent(mail, subject);
			assertEquals(2, got.length, text);
			assertEquals("first@mail.example, second@mail.example", got[0].getHeader("To", ","));
			String status = "";
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				 PreparedStatement ps = con.prepareStatement("SELECT MailStatus FROM WFMailQueueHistoryTable WHERE MailSubject = ?")) {
				ps.setString(1, subject);
				for (int i = 0; i < 100 && status.isEmpty(); i++, Thread.sleep(100))
					try (ResultSet rs = ps.executeQuery()) { if (rs.next()) status = rs.getString(1); }
			}
			assertEquals("S", status, Files.readString(log));
		} finally {
			if (agent != null) agent.destroyForcibly();
			server.destroyForcibly();
			mail.stop();
			// a registered utility left with a session keeps the server's StopServer refusing
			try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				 PreparedStatement ps = con.prepareStatement("DELETE FROM PSRegisterationTable WHERE PSName = ?")) {
				ps.setString(1, "MA1");
				ps.executeUpdate();
			}
		}
	}

	/**
	 * What Mailer hands the client for a queued item: two To addresses split from "a;b", a body
	 * and the document fetched from the image server's volume into the task workspace.
	 */
	@Test
	void queuedMailReachesTheSmtpServerWithItsAttachment() throws Exception
	{
		Path volume = Files.createDirectories(work.resolve("ISVolumes/omnicab/1"));
		Files.write(volume.resolve("7"), "%PDF-1.4 invoice".getBytes());
		Path file = Files.createDirectories(work.resolve("MailingAgentWorkspace/12/7010")).resolve("invoice.pdf");
		String old = System.setProperty("ispack.volumes", work.resolve("ISVolumes").toString());
		try {
			RegistrationInfo reg = new RegistrationInfo();
			reg.wfsIP = "127.0.0.1";
			WFDms.getDocument(reg, "", (short) 0, "omnicab", "", "1", "7", "0", "pdf", null, null, file.toString());
		} finally {
			if (old == null) System.clearProperty("ispack.volumes"); else System.setProperty("ispack.volumes", old);
		}
		GreenMail mail = smtp(freePort());
		try {
			MailClient client = client(mail.getSmtp().getPort(), "false");
			client.connect();
			client.setUserEMail("sender@mail.example");
			EMail m = client.newMail();
			m.setTo("first@mail.example");
			m.setTo("second@mail.example");
			m.setSubject("Invoice 12");
			m.setTextContent("Please find the invoice attached.");
			m.setAttachment(file.toString());
			client.send(m);

			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			assertEquals("Invoice 12", got[0].getSubject());
			assertEquals("sender@mail.example", got[0].getFrom()[0].toString());
			Multipart parts = (Multipart) got[0].getContent();
			assertEquals("Please find the invoice attached.", parts.getBodyPart(0).getContent());
			assertEquals("invoice.pdf", parts.getBodyPart(1).getFileName());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			parts.getBodyPart(1).getInputStream().transferTo(data);
			assertEquals("%PDF-1.4 invoice", data.toString());
		} finally {
			mail.stop();
		}
	}

	/**
	 * load() retries a server that can't be reached (any exception) but gives it up at once on bad
	 * credentials, which only works while connect() lets AuthenticationFailedException through.
	 */
	@Test
	void unreachableServerAndBadCredentialsFailApart() throws Exception
	{
		assertThrows(AppGenericException.class, () -> client(freePort(), "false").connect());
		GreenMail mail = smtp(freePort());
		try {
			mail.setUser("wf", "right");
			assertThrows(javax.mail.AuthenticationFailedException.class, () -> client(mail.getSmtp().getPort(), "true").connect());
		} finally {
			mail.stop();
		}
	}
}
