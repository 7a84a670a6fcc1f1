package com.garlevel.omni.wf.ws;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerFolder;
import com.garlevel.omni.wf.util.app.NGJTSClient;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;
import com.garlevel.omni.wf.ws.type.AsynchronousInvoker;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web-service invoker started from its working folder and WFInvokeWebService through the transaction server,
 * against a calculator service this test hosts on loopback from Calculator.wsdl.
 */
class WebServiceInvokerTest {
	@TempDir
	static Path work;
	static Process server;
	static HttpServer service;
	static int port;

	/** SQL on the workflow cabinet. */
	static ResultSet sql(String... statements) throws Exception {
		// Opens a new connection for each call.
		java.sql.Statement s = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni").createStatement();
		// Every statement but the last runs with execute, and the last must return rows. That is
		// why callers end with "SELECT 1", e.g. sql(insert, "SELECT 1") runs the insert and then
		// queries 1.
		for (int i = 0; i < statements.length - 1; i++) s.execute(statements[i]);
		return s.executeQuery(statements[statements.length - 1]);
	}

	/** GET answers the WSDL with the endpoint given in the query (else this service); POST adds a and b. */
	@BeforeAll
	static void startServerAndService() throws Exception {
		// Read relative to this class's package. Its ENDPOINT marker is replaced for each GET.
		String wsdl = new String(WebServiceInvokerTest.class.getResourceAsStream("Calculator.wsdl").readAllBytes(),
				StandardCharsets.UTF_8);
		// Port 0 gives a free ephemeral port, which invoke and runInvoker read back from
		// getAddress.
		service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/calc", x -> {
			String reply;
			if (x.getRequestMethod().equals("GET")) {
				String q = x.getRequestURI().getQuery();
				reply = wsdl.replace("ENDPOINT", q.startsWith("endpoint=") ? q.substring(9)
						: "http://127.0.0.1:" + service.getAddress().getPort() + "/calc");
			} else {
				String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// Only digits match. For <a>2</a><b>3</b> the reply sum is 5. If either number is
				// missing, the reply is a Fault.
				Matcher a = Pattern.compile("<a>(\\d+)</a>").matcher(body), b = Pattern.compile("<b>(\\d+)</b>").matcher(body);
				reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
						+ (a.find() && b.find() ? "<m:AddResponse xmlns:m=\"urn:calc\"><sum>"
								+ (Integer.parseInt(a.group(1)) + Integer.parseInt(b.group(1))) + "</sum></m:AddResponse>"
								: "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>a and b are needed</faultstring></soapenv:Fault>")
						+ "</soapenv:Body></soapenv:Envelope>";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// Fault replies go out as HTTP 500 and sums as 200. The length is the byte count, not
			// the character count.
			x.sendResponseHeaders(reply.contains("Fault>") ? 500 : 200, bytes.length);
			// Closing the body stream completes the exchange.
			try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
		});
		service.start();
		// The second freePort result is handed to startServer alongside the client port.
		port = ServerFolder.freePort();
		Path folder = work.resolve("jts");
		server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		// Blocks until the server accepts on the port, so the first test does not race its
		// start-up.
		ServerFolder.waitForPort(port, folder);
	}

	@AfterAll
	static void stop() {
		// Both are null-checked because @BeforeAll may have failed partway.
		if (server != null) server.destroyForcibly();
		if (service != null) service.stop(0);
	}

	/** The request as the invoker's WebServiceRegInfo writes it for a synchronous call of Add. */
	static String invoke(String wsdlQuery, String inParams) throws Exception {
		// Builds a synchronous ("S") call of Add with a 10-second timeout, whose OutParams map sum
		// to Total and Fault to Fault. A new client is used for each call.
		return new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<?xml version=\"1.0\"?><WFInvokeWebService_Input>"
				+ "<Option>WFInvokeWebService</Option><WSInfo><debug>false</debug><ProcessInstanceId>Loan-1</ProcessInstanceId>"
				+ "<WorkitemId>1</WorkitemId><ProcessDefId>1</ProcessDefId><ActivityId>2</ActivityId><ExtMethodIndex>1</ExtMethodIndex>"
				+ "<ServiceName>Calculator</ServiceName><MethodName>Add</MethodName><WSDLLocation>http://127.0.0.1:"
				+ service.getAddress().getPort() + "/calc?" + wsdlQuery + "</WSDLLocation><BasicAuthUser></BasicAuthUser>"
				+ "<BasicAuthPassword></BasicAuthPassword><InvocationType>S</InvocationType><MappingFileFlag>N</MappingFileFlag>"
				+ "<AppServerInfo><EngineName>omnicab</EngineName><AppServerName>JTS</AppServerName><JNDIServerName>127.0.0.1"
				+ "</JNDIServerName><JNDIServerPort>" + port + "</JNDIServerPort></AppServerInfo><ProxySettings><ProxyEnabled>false"
				+ "</ProxyEnabled></ProxySettings><TimeOutInterval>10</TimeOutInterval><InParams>" + inParams + "</InParams>"
				+ "<OutParams><sum><Total  isMapped=\"true\">Total</Total></sum><Fault><Fault  isMapped=\"true\">Fault</Fault></Fault>"
				+ "</OutParams></WSInfo></WFInvokeWebService_Input>");
	}

	@Test
	void soapFaultGivesFaultOneWithItsText() throws Exception {
		// Only a is sent, so the service answers a SOAP fault, and the reply must show Fault 1
		// together with the fault string.
		String reply = invoke("wsdl", "<a>2</a>");
		assertTrue(reply.contains("<Fault>1</Fault>") && reply.contains("a and b are needed"), reply);
	}

	/**
	 * The invoker, started from its command, takes a work item of its queue (Loan's Review step calls Add of the
	 * service at wsdlQuery with Amount 2 and Term 3) and runs it to its end; answers its XML log. Stopped, it is
	 * then stopped as its service stops it (ServerFolder.Stopped), else killed.
	 */
	static String runInvoker(String pid, String wsdlQuery, boolean stopped) throws Exception {
		// Registers the process server WS1 only if it is absent, so repeated runs do not duplicate
		// it. Points every web-service row at this service and queues the work item at Loan's
		// Review step with VAR_INT1 2 and VAR_INT2 3. "SELECT 1" satisfies sql's closing query.
		sql("INSERT INTO PSRegisterationTable (PSName, Type) SELECT 'WS1', 'P' WHERE NOT EXISTS (SELECT 1 FROM PSRegisterationTable WHERE PSName = 'WS1')",
				"UPDATE WFWebserviceInfoTable SET WSDLURL = 'http://127.0.0.1:" + service.getAddress().getPort() + "/calc?" + wsdlQuery + "'",
				"INSERT INTO WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessDefId, ActivityId, ActivityName, RoutingStatus,"
						+ " LockStatus, Q_QueueId, QueueName, QueueType, EntryDateTime, VAR_INT1, VAR_INT2) VALUES ('" + pid + "', 1, 'Loan', 1, 2, 'Review',"
						+ " 'N', 'N', 2, 'Loan_Review', 'F', now(), 2, 3)", "SELECT 1");
		Path folder = work.resolve(pid);
		// Each run gets its own copy of the invoker folder, named after the process instance, so
		// logs of different runs do not mix.
		ServerFolder.copyTree(Paths.get("058_ws/wsinvoker"), folder);
		Path core = folder.resolve("WSInvoker.xml");
		// Points the invoker's WFSPort at this test's server.
		Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port)
				.replaceFirst("<CSPort>\\d+", "<CSPort>1"));
		String cp = "." + java.io.File.pathSeparator, main = "com.garlevel.omni.wf.ws.NGWFWebServiceInvoker";
		// When stopped, ServerFolder.Stopped is the entry class and receives the invoker's class
		// name and its config file.
		Process ws = stopped ? ServerFolder.start(folder, cp, ServerFolder.Stopped.class.getName(), main, "WSInvoker.xml")
				: ServerFolder.start(folder, cp, main, "WSInvoker.xml");
		String text = "";
		try {
			// Done when it has completed or unlocked this work item (others of the queue may come first).
			String done = "(?s).*<ProcessInstanceId>" + pid + "</ProcessInstanceId><WorkItemId>1</WorkItemId></(WMCompleteWorkItem|WMUnlockWorkItem)_Input>.*</\\1_Output>.*";
			// 600 polls of 100 ms give about a minute. If the pattern never matches, the collected
			// text is returned anyway and the caller's assertion fails with it.
			for (int i = 0; i < 600 && !text.matches(done); i++) {
				Thread.sleep(100);
				// The text is rebuilt from every *_XML.log under the folder on each poll. The walk
				// stream is closed by the try.
				try (Stream<Path> files = Files.walk(folder)) {
					StringBuilder b = new StringBuilder();
					for (Path p : (Iterable<Path>) files::iterator)
						if (p.toString().endsWith("_XML.log")) b.append(Files.readString(p));
					text = b.toString();
				}
			}
		} finally {
			// The stop file asks a Stopped-wrapped invoker to end by itself, and the code waits up
			// to a minute for it. destroyForcibly follows in every case.
			if (stopped) {
				Files.createFile(folder.resolve("stop"));
				ws.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
			}
			ws.destroyForcibly().waitFor();
			// Killed, it logs off neither of its sessions: log them off (stopped, it has, and these answer an error).
			Matcher m = Pattern.compile("<SessionId>(\\d+)</SessionId></Participant>").matcher(text);
			while (m.find())
				new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<?xml version=\"1.0\"?><WMDisconnect_Input><Option>WMDisconnect"
						+ "</Option><EngineName>omnicab</EngineName><SessionId>" + m.group(1) + "</SessionId></WMDisconnect_Input>");
		}
		return text;
	}

	@Test
	void invokerWritesTheAnswerBackAndCompletesTheWorkItem() throws Exception {
		// Runs the invoker against the calculator's own endpoint.
		String text = runInvoker("Loan-WS9", "wsdl", false);
		// DELETE ... RETURNING reads the item and removes it in one statement, so no row stays
		// behind.
		ResultSet rs = sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-WS9' RETURNING VAR_INT3, RoutingStatus, StateName");
		// VAR_INT1 2 plus VAR_INT2 3 gives 5 in VAR_INT3. The item must also be routed (Y) and
		// COMPLETED.
		assertTrue(rs.next() && rs.getInt(1) == 5 && rs.getString(2).equals("Y") && rs.getString(3).equals("COMPLETED"), text);
	}

	@Test
	void serviceThatIsDownWritesFaultTwo() throws Exception {
		// A free port with nothing listening, given as the WSDL's endpoint, so the SOAP call
		// cannot connect.
		int closed = ServerFolder.freePort();
		String text = runInvoker("Loan-WS8", "endpoint=http://127.0.0.1:" + closed + "/calc", false);
		ResultSet rs = sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-WS8' RETURNING VAR_INT4, VAR_INT3");
		// The test expects 2 in VAR_INT4 and expects no sum in VAR_INT3.
		assertTrue(rs.next() && rs.getInt(1) == 2 && rs.getObject(2) == null, text);
	}

	/** Stopped, the invoker closes its account's session and opens no other. */
	@Test
	void stoppedInvokerLeavesNoSessionOfItsAccountOpen() throws Exception {
		// Sessions of wfadmin taken before the run. Removing them from the later set leaves only
		// sessions the run opened.
		java.util.Set<Integer> before = ServerFolder.sessionsOf("wfadmin");
		String text = runInvoker("Loan-WS7", "wsdl", true);
		sql("DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-WS7'", "SELECT 1");
		java.util.Set<Integer> opened = ServerFolder.sessionsOf("wfadmin");
		opened.removeAll(before);
		assertTrue(opened.isEmpty(), text);
	}

	/** WFWSDL2Java turns the WSDL of the process's web service into its classes in the server's folder. */
	@Test
	void wsdl2JavaGeneratesTheServiceClasses() throws Exception {
		// The server fetches the WSDL from this service. The generated sources are expected under
		// jts/WFSConfig/WSTemp/calc.
		sql("UPDATE WFWebserviceInfoTable SET WSDLURL = 'http://127.0.0.1:" + service.getAddress().getPort() + "/calc?wsdl'", "SELECT 1");
		String reply = new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<?xml version=\"1.0\"?><WFWSDL2Java_Input><Option>WFWSDL2Java"
				+ "</Option><EngineName>omnicab</EngineName><ProcessDefId>1</ProcessDefId></WFWSDL2Java_Input>");
		assertTrue(reply.contains("<MainCode>0</MainCode>") && Files.exists(work.resolve("jts/WFSConfig/WSTemp/calc/CalculatorPort.java")), reply);
	}

	/** An asynchronous answer for a work item not yet at its consumer activity is kept, mapped to its attributes. */
	@Test
	void asynchronousAnswerIsKeptUntilTheWorkItemArrives() throws Exception {
		// The earlier delete lets reruns start clean. The row saves the original request, whose
		// OutParams map sum to Total, and has a NULL Response.
		sql("DELETE FROM WFWSAsyncResponseTable WHERE CorrelationId1 = 'ws9'",
				"INSERT INTO WFWSAsyncResponseTable VALUES (1, 2, 'Loan-WS8', 1, 'ws9', '<WFInvokeWebService_Input><WSInfo><ProcessInstanceId>Loan-WS8"
						+ "</ProcessInstanceId><WorkitemId>1</WorkitemId><OutParams><sum><Total isMapped=\"true\">Total</Total></sum></OutParams></WSInfo>"
						+ "</WFInvokeWebService_Input>', NULL)", "SELECT 1");
		String reply = new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<?xml version=\"1.0\"?><WFProcessWebServiceResponse_Input>"
				+ "<Option>WFProcessWebServiceResponse</Option><EngineName>omnicab</EngineName><CorrelationId>ws9</CorrelationId><SOAPResponse>"
				+ "<m:AddResponse xmlns:m=\"urn:calc\"><sum>5</sum></m:AddResponse></SOAPResponse></WFProcessWebServiceResponse_Input>");
		ResultSet rs = sql("DELETE FROM WFWSAsyncResponseTable WHERE CorrelationId1 = 'ws9' RETURNING Response");
		// Pending means the answer was stored, not applied. Its mapped form, <Total>5</Total>,
		// must be in the Response column.
		assertTrue(reply.contains("<ResponseStatus>Pending</ResponseStatus>") && rs.next() && rs.getString(1).contains("<Total>5</Total>"), reply);
	}

	/**
	 * An asynchronous answer for a work item already waiting at its consumer activity is set on it at once (the
	 * server's own WFSetAttributes, OmniService Y without a session, runs in process) and the item goes back to routing.
	 */
	@Test
	void asynchronousAnswerForAWaitingWorkItemIsSetAtOnce() throws Exception {
		// Setting AssociatedActivityId to 2, the item's own activity, makes the queued Loan-WS10
		// count as waiting at its consumer activity. The finally block resets it to 0 and removes
		// both rows, even if the assertion fails.
		sql("UPDATE ActivityTable SET AssociatedActivityId = 2 WHERE ProcessDefId = 1 AND ActivityId = 2",
				"DELETE FROM WFWSAsyncResponseTable WHERE CorrelationId1 = 'ws10'",
				"INSERT INTO WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessDefId, ActivityId, ActivityName, RoutingStatus,"
						+ " LockStatus, Q_QueueId, QueueName, QueueType, EntryDateTime) VALUES ('Loan-WS10', 1, 'Loan', 1, 2, 'Review', 'R', 'N', 2,"
						+ " 'Loan_Review', 'F', now())",
				"INSERT INTO WFWSAsyncResponseTable VALUES (1, 2, 'Loan-WS10', 1, 'ws10', '<WFInvokeWebService_Input><WSInfo><EngineName>omnicab"
						+ "</EngineName><ProcessDefId>1</ProcessDefId><ActivityId>2</ActivityId><ProcessInstanceId>Loan-WS10</ProcessInstanceId>"
						+ "<WorkitemId>1</WorkitemId><OutParams><sum><Total isMapped=\"true\">Total</Total></sum></OutParams></WSInfo>"
						+ "</WFInvokeWebService_Input>', NULL)", "SELECT 1");
		try {
			String reply = new NGJTSClient("127.0.0.1", String.valueOf(port)).makeCall("<?xml version=\"1.0\"?><WFProcessWebServiceResponse_Input>"
					+ "<Option>WFProcessWebServiceResponse</Option><EngineName>omnicab</EngineName><CorrelationId>ws10</CorrelationId><SOAPResponse>"
					+ "<m:AddResponse xmlns:m=\"urn:calc\"><sum>5</sum></m:AddResponse></SOAPResponse></WFProcessWebServiceResponse_Input>");
			ResultSet rs = sql("SELECT RoutingStatus, LockedByName FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-WS10'");
			// Processed, together with RoutingStatus Y and a lock by System, shows the answer was
			// applied and the item sent on.
			assertTrue(reply.contains("<ResponseStatus>Processed</ResponseStatus>") && rs.next() && rs.getString(1).equals("Y")
					&& "System".equals(rs.getString(2)), reply);
		} finally {
			sql("UPDATE ActivityTable SET AssociatedActivityId = 0 WHERE ProcessDefId = 1 AND ActivityId = 2",
					"DELETE FROM WFWSAsyncResponseTable WHERE CorrelationId1 = 'ws10'",
					"DELETE FROM WFInstrumentTable WHERE ProcessInstanceId = 'Loan-WS10'", "SELECT 1");
		}
	}

	/** Type A from the invoker's working folder: its registration and AsynchronousInvoker, in a process. */
	public static void main(String[] args) throws Exception {
		// args[0] is the invoker's registration XML file and args[1] is the request passed to
		// AsynchronousInvoker.invoke.
		WebServiceRegInfo regInfo = new WebServiceRegInfo();
		regInfo.set(new XMLParser(Files.readString(Paths.get(args[0]))));
		new AsynchronousInvoker(regInfo).invoke(args[1]);
	}

	@Test
	void asynchronousCallPutsTheRequestOnTheQueue() throws Exception {
		int jms = ServerFolder.freePort();
		// An in-memory broker with no persistence or security, listening on a free TCP port.
		EmbeddedActiveMQ broker = new EmbeddedActiveMQ().setConfiguration(new ConfigurationImpl()
				.setPersistenceEnabled(false).setSecurityEnabled(false).addAcceptorConfiguration("tcp", "tcp://127.0.0.1:" + jms));
		broker.start();
		try {
			Path folder = work.resolve("async");
			ServerFolder.copyTree(Paths.get("058_ws/wsinvoker"), folder);
			Path props = folder.resolve("jndi.properties");
			// The copied jndi.properties names port 61616. Replacing it points the child's JMS
			// lookup at this broker.
			Files.writeString(props, Files.readString(props).replace(":61616", ":" + jms));
			Path core = folder.resolve("WSInvoker.xml");
			Files.writeString(core, Files.readString(core).replaceFirst("<WFSPort>\\d+", "<WFSPort>" + port));
			// The child runs this class's main from the copied folder, which puts "." on its
			// classpath.
			Process p = ServerFolder.start(folder, "." + java.io.File.pathSeparator, WebServiceInvokerTest.class.getName(), "WSInvoker.xml",
					"<WFInvokeWebService_Input><InvocationType>A</InvocationType></WFInvokeWebService_Input>");
			// A nonzero exit fails the test with the child's console.txt as the message.
			assertEquals(0, p.waitFor(), Files.readString(folder.resolve("console.txt")));
			try (Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + jms).createConnection()) {
				c.start();
				Session session = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
				// receive waits up to 10 seconds and returns null if nothing arrives. The
				// assertion then reports "null".
				TextMessage m = (TextMessage) session.createConsumer(session.createQueue("WFWSReqQueue")).receive(10000);
				assertTrue(m != null && m.getText().contains("<InvocationType>A</InvocationType>"), String.valueOf(m));
			}
		} finally {
			broker.stop();
		}
	}

	/** A caller outside the client's package releases its connection: once closed, the client makes no call on it. */
	@Test
	void clientIsReleasedByItsCaller() throws Exception {
		NGJTSClient client = new NGJTSClient("127.0.0.1", String.valueOf(port));
		// Once closed, makeCall must throw IOException instead of opening a new connection.
		client.close();
		assertThrows(java.io.IOException.class, () -> client.makeCall("<?xml version=\"1.0\"?><WMConnect_Input></WMConnect_Input>"));
	}

	static com.garlevel.omni.wf.ws.util.WFParseOutXML parseOut() {
		WebServiceRegInfo regInfo = new WebServiceRegInfo();
		// A logger whose print methods do nothing, so the mapping tests need no log setup.
		regInfo.setServiceLogger(new com.garlevel.omni.wf.util.log.WFServiceLogger("omnicab", "test") {
			public void printOut(Object m) {}
			public void printErr(Object m) {}
			public void printErr(Throwable m) {}
		});
		return new com.garlevel.omni.wf.ws.util.WFParseOutXML(regInfo);
	}

	/** The mapped answer of a service with a mapping file: two fields of one parent both reach the work item. */
	@Test
	void mappedAnswerKeepsEveryFieldOfAParent() {
		// The ?Order.Id? and ?Order.Name? placeholders in the template pick the values at the same
		// places in the answer. Here 7 and Ann both land under one Order.
		String xml = parseOut().generateSetAttributeXML("<R><A>?Order.Id?</A><B>?Order.Name?</B></R>", "<R><A>7</A><B>Ann</B></R>");
		assertEquals("<Attributes><Order><Id>7</Id><Name>Ann</Name></Order></Attributes>", xml);
	}

	/** An array element that comes alone (one Order) keeps its own index, so its two Items stay in that Order. */
	@Test
	void mappedAnswerKeepsTheItemsOfALoneArrayElementTogether() {
		// A single Order marked IsArray, holding two Item entries. Both Ids (7 and 8) must stay
		// inside that one Order, before its No.
		String xml = parseOut().generateSetAttributeXML("<R><Order IsArray=\"true\"><No>?Orders[].No?</No><Item IsArray=\"true\"><Id>"
				+ "?Orders[].Items[].Id?</Id></Item></Order></R>", "<R><Order><No>1</No><Item><Id>7</Id></Item><Item><Id>8</Id></Item></Order></R>");
		assertEquals("<Attributes><Orders><Items><Id>7</Id></Items><Items><Id>8</Id></Items><No>1</No></Orders></Attributes>", xml);
	}
}
