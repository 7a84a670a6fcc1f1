/*
 * Tests the WfXML adapter's SOAP handling. main loads a Server.xml into ServerProperty, passes a
 * SOAP request to WFXMLInterface.execute and prints the reply. run starts main as a child process
 * in a copy of the adapter folder and returns that child's console.txt. The main test starts a
 * transaction server, points the copied AppConfig.xml at its port and edits ng_wfxml.properties
 * between runs to switch the adapter's log-on user. call reaches the server directly, on a session
 * it opens and closes, for setup and cleanup. All requests are derived from LIST_FACTORIES by
 * string replacement, so they share its ASAP header.
 */
package com.garlevel.omni.wfxml.app;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.srvr.ServerFolder;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 059's WfXML adapter, hosted the way the server hosts it (its settings loaded from Server.xml),
 * from a copy of its working folder (059_wfxml/wfxml), against the transaction server.
 */
class WfXmlTest
{
	@TempDir
	Path work;

	/**
	 * The ReceiverKey's id=1 is the process id the adapter reports back as the factory.
	 */
	static final String LIST_FACTORIES = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header>"
			+ "<as:Request xmlns:as=\"http://www.oasis-open.org/asap/0.9/asap.xsd\"><as:SenderKey>http://127.0.0.1/client</as:SenderKey>"
			+ "<as:ReceiverKey>http://127.0.0.1/wfxml?id=1</as:ReceiverKey><as:ResponseRequired>Yes</as:ResponseRequired></as:Request>"
			+ "</soapenv:Header><soapenv:Body><wf:ListFactoriesRq xmlns:wf=\"http://www.wfmc.org/wfxml/2.0/\"/></soapenv:Body></soapenv:Envelope>";

	/**
	 * The newlines put whitespace around the Body's only element. The last test strips them to
	 * cover the case without whitespace.
	 */
	static final String GET_DEFINITION = LIST_FACTORIES.replace("<wf:ListFactoriesRq xmlns:wf=\"http://www.wfmc.org/wfxml/2.0/\"/>",
			"\n<wf:GetDefinitionRq xmlns:wf=\"http://www.wfmc.org/wfxml/2.0/\"><wf:Format>BPEL</wf:Format></wf:GetDefinitionRq>\n");

	static final String GET_PROPERTIES = GET_DEFINITION.replace("GetDefinitionRq", "GetPropertiesRq").replace("<wf:Format>BPEL</wf:Format>", "");
	/**
	 * Turns the Format element into ContextData holding CustomerName, the property that
	 * SetProperties writes.
	 */
	static final String SET_PROPERTIES = GET_DEFINITION.replace("GetDefinitionRq", "SetPropertiesRq")
			.replace("<wf:Format>BPEL</wf:Format>", "\n<wf:ContextData>\n<CustomerName>Ann Lee</CustomerName>\n</wf:ContextData>\n");

	/** An option on a session of its own (the adapter's log-on as wfadmin ends earlier ones). */
	static String call(int port, String option, String fields) throws Exception
	{
		// Logs on as wfadmin and keeps the SessionId for the one option call.
		String sid = value(ServerFolder.call(port, "<WMConnect_Input><Option>WMConnect</Option><EngineName>omnicab</EngineName><Name>wfadmin</Name>"
				+ "<Password>wfadmin</Password><ParticipantType>U</ParticipantType><UserExist>Y</UserExist></WMConnect_Input>"), "SessionId");
		String r = ServerFolder.call(port, "<" + option + "_Input><Option>" + option + "</Option><EngineName>omnicab</EngineName><SessionId>" + sid + "</SessionId>"
				+ fields + "</" + option + "_Input>");
		// Disconnects before the MainCode check, so the session is released even when the call
		// fails.
		ServerFolder.call(port, "<WMDisConnect_Input><Option>WMDisConnect</Option><EngineName>omnicab</EngineName><SessionId>" + sid + "</SessionId></WMDisConnect_Input>");
		assertEquals("0", value(r, "MainCode"), r);
		return r;
	}

	static String value(String xml, String tag)
	{
		// The greedy leading .* makes this return the text of the last occurrence of the tag, e.g.
		// "0" from <MainCode>0</MainCode>. If the tag is absent, the whole xml comes back
		// unchanged.
		return xml.replaceAll("(?s).*<" + tag + ">([^<]*)</" + tag + ">.*", "$1");
	}

	/** The README example: java ... WfXmlTest <Server.xml> <SOAP request> [process id [process instance id]], from the adapter's folder. */
	public static void main(String[] args) throws Exception
	{
		// The file name must be set before setReference loads the server's settings from it.
		ServerXML.XMLFileName = args[0];
		ServerProperty.getReference().setReference();
		// Version "2.0". The process id defaults to 0 and the process instance id to "" when not
		// given.
		System.out.println(WFXMLInterface.execute(args[1], "2.0", args.length > 2 ? Integer.parseInt(args[2]) : 0, args.length > 3 ? args[3] : "", 0));
	}

	@Test
	void definitionFactoriesAndPropertiesOfTheCabinetAndARefusedLogOnAsSoap() throws Exception
	{
		int port = ServerFolder.freePort();
		Path jts = work.resolve("jts");
		Process server = ServerFolder.startServer(jts, port, ServerFolder.freePort());
		try {
			ServerFolder.waitForPort(port, jts);
			Path wfx = ServerFolder.copyTree(Paths.get("059_wfxml/wfxml"), work.resolve("wfxml"));
			// Replaces the adapter's configured server port, 9001, with this server's port.
			Files.writeString(wfx.resolve("AppConfig.xml"), Files.readString(wfx.resolve("AppConfig.xml")).replace("9001", String.valueOf(port)));
			// Process id 1 is Loan, so the definition must come back as Loan's BPEL.
			String out = run(wfx, jts, GET_DEFINITION, "1");
			assertTrue(out.contains("<xp:bpel xmlns:xp=\"http://wfmc.org/bpel/1.1\"><process name=\"Loan\""), out);
			out = run(wfx, jts, LIST_FACTORIES, "0");
			assertTrue(out.contains("<as:Response xmlns:as = \"http://www.oasis-open.org/asap/0.9/asap.xsd\">")
					&& out.contains("</as:Response>\n</soapenv:Header>"), out);
			// The adapter logs on as wfadmin; WMGetProcessList names process 1 as the factory id=1.
			assertTrue(out.contains("<wf:Factory>http://127.0.0.1/wfxml?id=1</wf:Factory>") && !out.contains("Status="), out);
			// An unknown user: the log-on fails, the process list answers "invalid session" (11) in the SOAP reply.
			Path props = wfx.resolve("wfsconfig/ng_wfxml.properties");
			// Switches the log-on user to an unknown one. Only the first "=wfadmin" entry form is
			// rewritten, and it is restored below.
			Files.writeString(props, Files.readString(props).replace("=wfadmin", "=nouser"));
			out = run(wfx, jts, LIST_FACTORIES, "0");
			assertTrue(out.contains("<wf:Factory>http://127.0.0.1/wfxml?Status=11</wf:Factory>"), out);
			// A work item the server creates (terminated after); SetProperties writes CustomerName, GetProperties reads it back.
			Files.writeString(props, Files.readString(props).replace("=nouser", "=wfadmin"));
			// The new instance's id is read from the create reply and passed as the fourth
			// argument of main.
			String id = value(call(port, "WMCreateProcessInstance", "<ProcessDefinitionId>1</ProcessDefinitionId>"), "ProcessInstanceId");
			out = run(wfx, jts, SET_PROPERTIES, "1", id);
			assertTrue(out.contains("<wf:SetPropertiesRs") && out.contains(">Ann Lee</xsd:element>"), out);
			out = run(wfx, jts, GET_PROPERTIES, "1", id);
			assertTrue(out.contains("<wf:GetPropertiesRs") && out.contains("<xsd:element  name = \"CustomerName\" >Ann Lee</xsd:element>"), out);
			// Terminates the instance so it does not stay in the cabinet.
			call(port, "WMTerminateProcessInstance", "<ProcessInstanceId>" + id + "</ProcessInstanceId>");
		} finally {
			// Kills the server even when an assertion failed.
			server.destroyForcibly();
		}
	}

	static String run(Path wfx, Path jts, String request, String... ids) throws Exception
	{
		// Builds the child's argument list, e.g. ids {"1", id} gives class name, Server.xml,
		// request, "1", id.
		String[] a = new String[ids.length + 3];
		a[0] = WfXmlTest.class.getName();
		a[1] = jts.resolve("Server.xml").toString();
		a[2] = request;
		System.arraycopy(ids, 0, a, 3, ids.length);
		Process p = ServerFolder.start(wfx, "", a);
		// waitFor returns false after 60 seconds, which fails the test instead of hanging it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return Files.readString(wfx.resolve("console.txt"));
	}

	/** GetDefinitionRq with no whitespace in the Body, its one child there, gets the process's BPEL. */
	@Test
	void definitionOfARequestWithoutWhitespaceInItsBody() throws Exception
	{
		// Calls the converter directly with a canned server output whose BPELDefinition is
		// escaped. The reply must carry it unescaped inside xp:bpel and close the envelope.
		String reply = com.garlevel.omni.wfxml.util.WFXMLConvertToSOAPUtil.getDefinitionSOAP(GET_DEFINITION.replace("\n", ""),
				"<WFGetBPELProcessDefinition_Output><MainCode>0</MainCode><BPELDefinition>&lt;process name=\"Loan\"/&gt;</BPELDefinition>"
				+ "</WFGetBPELProcessDefinition_Output>", 1, "omnicab");
		assertTrue(reply.contains("<process name=\"Loan\"/></xp:bpel>") && reply.endsWith("</soapenv:Envelope>"), reply);
	}
}
