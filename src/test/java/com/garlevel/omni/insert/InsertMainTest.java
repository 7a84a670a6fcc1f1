/*
 * Runs InsertMain as its own process from a copy of 003_omni/insertservice. One test starts the
 * transaction server on free ports, points the copy's settings at it, queues one CSV file, and
 * expects the log-on failure, the untouched file and status -50199 in InsertStatus.log. The other
 * test deletes conf/conf.properties and expects a non-zero exit.
 */
package com.garlevel.omni.insert;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003's InsertMain from a copy of its working folder (003_omni/insertservice) against the
 * transaction server: the DMS cabinet's licence check refuses the log-on, so the poller ends at
 * start-up and leaves the CSV files where they are.
 */
class InsertMainTest
{
	@TempDir
	Path work;

	/**
	 * Replaces every occurrence of from, so from must appear only where the port is set.
	 */
	static void setPort(Path file, String from, int port) throws Exception
	{
		Files.writeString(file, Files.readString(file).replace(from, String.valueOf(port)));
	}

	@Test
	void licenceRefusalEndsStartupAndLeavesTheCsv() throws Exception
	{
		int port = ServerFolder.freePort();
		Path jts = work.resolve("jts");
		// The second free port is the admin port, which this test never uses.
		Process server = ServerFolder.startServer(jts, port, ServerFolder.freePort());
		try {
			ServerFolder.waitForPort(port, jts);
			Path ins = ServerFolder.copyTree(Paths.get("003_omni/insertservice"), work.resolve("ins"));
			// Both settings files of the copy name 9001; each must point at the server's actual
			// port.
			setPort(ins.resolve("conf/conf.properties"), "9001", port);
			setPort(ins.resolve("AppConfig.xml"), "9001", port);
			Files.createDirectories(ins.resolve("data/csv"));
			Files.writeString(ins.resolve("data/csv/batch1.csv"), "1234567,1234567_a.jpg,101\n");
			Process p = ServerFolder.start(ins, "", "com.garlevel.omni.InsertMain");
			// waitFor gives false if the process is still running after 60 seconds, so the test
			// fails instead of hanging.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String out = Files.readString(ins.resolve("console.txt"));
			assertTrue(out.contains("Could Not Be Started :Error in Connect Cabinet. Error: Cannot login. Licenses mismatch"), out);
			assertTrue(Files.exists(ins.resolve("data/csv/batch1.csv")));
			assertTrue(Files.readString(ins.resolve("Log/InsertStatus.log")).contains("<Status>-50199</Status>"));
		} finally {
			// Runs in finally, so the server process is killed even when an assertion fails.
			server.destroyForcibly();
		}
	}

	@Test
	void aMissingConfigurationEndsStartupWithAFailureStatus() throws Exception
	{
		Path ins = ServerFolder.copyTree(Paths.get("003_omni/insertservice"), work.resolve("ins"));
		Files.delete(ins.resolve("conf/conf.properties"));
		Process p = ServerFolder.start(ins, "", "com.garlevel.omni.InsertMain");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertNotEquals(0, p.exitValue(), Files.readString(ins.resolve("console.txt")));
	}
}
