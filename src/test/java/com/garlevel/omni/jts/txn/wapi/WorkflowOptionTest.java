package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the transaction server from a copy of 011_jts/server and sends workflow options that
 * ObjectPool.xml registers on the POSTGRES cabinet. Each needs a session: with an unknown session
 * id the option answers main code 11 (invalid session), or main code 15 / sub code 801 (database
 * error) while the cabinet has no session view yet; both in the nested Exception form.
 */
class WorkflowOptionTest
{
	@TempDir
	static Path work;
	static Process server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception
	{
		Path folder = work.resolve("server");
		port = ServerFolder.freePort();
		server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		ServerFolder.waitForPort(port, folder);
	}

	@AfterAll
	static void stopServer()
	{
		if (server != null) server.destroyForcibly();
	}

	static void assertSessionError(String reply)
	{
		Matcher m = Pattern.compile("<MainCode>(\\d+)</MainCode>\\s*<SubErrorCode>(\\d+)</SubErrorCode>").matcher(reply);
		assertTrue(m.find(), reply);
		String codes = m.group(1) + "/" + m.group(2);
		assertTrue(codes.equals("11/0") || codes.equals("15/801"), reply);
	}

	/** Pools are found by the upper-cased name, so an option in other case reaches the class, which knows it not. */
	@Test
	void anOptionItsClassDoesNotKnowAnswers105() throws Exception
	{
		String r = ServerFolder.call(port, "<X_Input><Option>wmgetstreamlist</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId></X_Input>");
		assertTrue(r.contains("<WMStream_Output>") && r.contains("<MainCode>105</MainCode>"), r);
	}

	@Test
	void optionsNeedingASessionAnswerTheirWorkflowError() throws Exception
	{
		String[] r = ServerFolder.calls(port,
				"<WMGetStreamList_Input><Option>WMGetStreamList</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId><ProcessDefinitionID>1</ProcessDefinitionID></WMGetStreamList_Input>",
				"<WFGetGroupList_Input><Option>WFGetGroupList</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId></WFGetGroupList_Input>",
				"<WFGetAttachmentContent_Input><Option>WFGetAttachmentContent</Option><EngineName>omnicab</EngineName><SessionId>-7</SessionId><AttachmentId>1</AttachmentId></WFGetAttachmentContent_Input>");
		assertTrue(r[0].contains("<WMGetStreamList_Output>"), r[0]);
		assertSessionError(r[0]);
		assertSessionError(r[1]);
		assertSessionError(r[2]);
	}
}
