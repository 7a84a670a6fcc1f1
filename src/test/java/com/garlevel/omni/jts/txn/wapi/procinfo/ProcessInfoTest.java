/*
 * Starts a server on a free port from a folder under the test's temp directory, logs on, and sends
 * WFGetProcessInfo requests to it, while a direct JDBC connection to the omnicab database changes
 * table rows to set up each case. The test checks the reply for process 1, a nonzero MainCode for
 * an id it never inserts, that the external table's user is given without its password, and that
 * an activity's expiry and turnaround are resolved through WFDurationTable. Each row change is
 * undone in a finally block, and the server process is killed at the end.
 */
package com.garlevel.omni.jts.txn.wapi.procinfo;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WFGetProcessInfo, as the process server asks it, from a server started on a copy of 011_jts/server over omnicab. */
class ProcessInfoTest
{
	@TempDir
	Path work;
	/**
	 * Set by the test before any call to info, which sends to this port.
	 */
	int port;

	@Test
	void answersTheProcessWithItsActivitiesAndDurations() throws Exception
	{
		Path folder = work.resolve("server");
		port = ServerFolder.freePort();
		Process server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		// Needs PostgreSQL listening on local port 5432; the server reads the same rows this
		// connection changes.
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				Statement st = con.createStatement()) {
			String session = ServerFolder.logOn(port, folder);
			String r = info(session, 1);
			assertEquals("0", value(r, "MainCode"), r);
			assertTrue(r.contains("<ProcessName>Loan</ProcessName>") && r.contains("<ActivityName>Introduction</ActivityName>")
					&& r.contains("<ActivityName>Exit</ActivityName>"), r);
			// No setup in this test inserts process 9602, and the reply's MainCode is expected to
			// be anything but 0.
			assertNotEquals("0", value(info(session, 9602), "MainCode"));

			// the external table's connection is given without its stored password
			try {
				st.execute("UPDATE ExtDBConfTable SET UserId = 'ext', PWD = 'ext-secret' WHERE ProcessDefId = 1");
				r = info(session, 1);
				assertTrue(r.contains("<UserId>ext</UserId>") && !r.contains("ext-secret"), r);
			} finally {
				// Runs even if the assertion fails, putting both columns back to null for later
				// requests and runs.
				st.execute("UPDATE ExtDBConfTable SET UserId = null, PWD = null WHERE ProcessDefId = 1");
			}

			// an activity whose expiry and turnaround time name durations of WFDurationTable
			try {
				st.execute("INSERT INTO ProcessDefTable (ProcessDefId, ProcessName) VALUES (9601, 'DurationCheck')");
				// Expiry '1' and turnaround 2 are duration ids: '1' picks the first
				// WFDurationTable row below (Days 2), and 2 picks the second (Hours 5).
				st.execute("INSERT INTO ActivityTable (ProcessDefId, ActivityId, ActivityName, ActivityType, Expiry, ActivityTurnAroundTime)"
						+ " VALUES (9601, 1, 'Start', 1, '1', 2)");
				st.execute("INSERT INTO WFDurationTable VALUES (9601, 1, '0', '0', '2', '0', '0', '0'), (9601, 2, '0', '0', '0', '5', '0', '0')");
				r = info(session, 9601);
				assertTrue(r.contains("<ExpiryDuration><Years>0</Years><Months>0</Months><Days>2</Days>")
						&& r.contains("<Days>0</Days><Hours>5</Hours>"), r);
			} finally {
				// One statement string holding three deletes, removing duration and activity rows
				// before the process row.
				st.execute("DELETE FROM WFDurationTable WHERE ProcessDefId = 9601; DELETE FROM ActivityTable WHERE ProcessDefId = 9601;"
						+ " DELETE FROM ProcessDefTable WHERE ProcessDefId = 9601");
			}
		} finally {
			server.destroyForcibly();
		}
	}

	/**
	 * Builds the request by string concatenation and sends it to the port field, so port must be
	 * set first.
	 */
	String info(String session, int process) throws Exception
	{
		return ServerFolder.call(port, "<WFGetProcessInfo_Input><Option>WFGetProcessInfo</Option><EngineName>omnicab</EngineName><SessionId>" + session
				+ "</SessionId><ProcessDefinitionId>" + process + "</ProcessDefinitionId></WFGetProcessInfo_Input>");
	}

	/**
	 * Returns the text of the first matching tag, "" for an element with no text, and null when
	 * none is found or the content has nested tags.
	 */
	static String value(String xml, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
