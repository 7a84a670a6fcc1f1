package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The work-item, process, queue, calendar, routing, SharePoint and custom-bean transactions joined
 * to the server: started from a copy of 011_jts/server, each answers a request of one of its
 * registered options without a valid session with the invalid-session error (15/801 while the
 * cabinet has no session view); the custom bean answers it with its own 11 and no SubErrorCode.
 */
class WorkitemTransactionsTest
{
	@TempDir
	Path work;

	@Test
	void eachNewClassAnswersItsOptionWithoutASession() throws Exception
	{
		Path folder = work.resolve("server");
		int port = ServerFolder.freePort();
		Process server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		try {
			ServerFolder.waitForPort(port, folder);
			try (Socket c = new Socket("127.0.0.1", port)) {
				c.setSoTimeout(20000);
				DataOutputStream out = new DataOutputStream(c.getOutputStream());
				DataInputStream in = new DataInputStream(c.getInputStream());
				String[][] calls = {
						{ "WMGetWorkItem", "<ProcessInstanceId>P-1</ProcessInstanceId><WorkItemId>1</WorkItemId>" },
						{ "WFSetAttributes", "<ProcessInstanceId>P-1</ProcessInstanceId><WorkItemId>1</WorkItemId><Attributes></Attributes>" },
						{ "WMStartProcess", "<ProcessInstanceId>P-1</ProcessInstanceId>" },
						{ "WMCreateWorkItem", "<ProcessInstanceID>P-1</ProcessInstanceID><WorkItemID>1</WorkItemID><ActivityID>2</ActivityID>" },
						{ "WMGetQueueList", "" },
						{ "WFGetCalendarList", "" },
						{ "WFGetSharePointInfo", "" },
						{ "APSelect", "" } };
				for (String[] call : calls) {
					String reply = ServerFolder.exchange(out, in, "<" + call[0] + "_Input><Option>" + call[0] + "</Option><EngineName>omnicab</EngineName>"
							+ "<SessionId>-7</SessionId>" + call[1] + "</" + call[0] + "_Input>");
					assertTrue(reply.contains("<" + call[0] + "_Output>"), reply);
					if (call[0].equals("APSelect"))
						assertTrue(reply.contains("<MainCode>11</MainCode>") && reply.contains("Invalid Session."), reply);
					else
						assertTrue(reply.matches("(?s).*<MainCode>(11</MainCode><SubErrorCode>0|15</MainCode><SubErrorCode>801)</SubErrorCode>.*"), reply);
				}
			}
		} finally {
			server.destroyForcibly();
		}
	}
}
