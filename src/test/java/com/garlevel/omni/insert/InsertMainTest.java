package com.garlevel.omni.insert;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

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

	static Process start(Path folder, String main) throws Exception
	{
		return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), main).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
	}

	static void setPort(Path file, String from, int port) throws Exception
	{
		Files.writeString(file, Files.readString(file).replace(from, String.valueOf(port)));
	}

	@Test
	void licenceRefusalEndsStartupAndLeavesTheCsv() throws Exception
	{
		int port, admin;
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			admin = b.getLocalPort();
		}
		Path jts = copy("011_jts/server", work.resolve("jts"));
		Files.writeString(jts.resolve("Server.xml"), Files.readString(jts.resolve("Server.xml"))
				.replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port).replaceFirst("<AdminPort>\\d+", "<AdminPort>" + admin));
		Process server = start(jts, "com.garlevel.omni.jts.srvr.NGTxnSrvr");
		try {
			for (int i = 0; i < 300; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) { break; }
				catch (Exception e) { Thread.sleep(100); }
			}
			Path ins = copy("003_omni/insertservice", work.resolve("ins"));
			setPort(ins.resolve("conf/conf.properties"), "9001", port);
			setPort(ins.resolve("AppConfig.xml"), "9001", port);
			Files.createDirectories(ins.resolve("data/csv"));
			Files.writeString(ins.resolve("data/csv/batch1.csv"), "1234567,1234567_a.jpg,101\n");
			Process p = start(ins, "com.garlevel.omni.InsertMain");
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String out = Files.readString(ins.resolve("console.txt"));
			assertTrue(out.contains("Could Not Be Started :Error in Connect Cabinet. Error: Cannot login. Licenses mismatch"), out);
			assertTrue(Files.exists(ins.resolve("data/csv/batch1.csv")));
			assertTrue(Files.readString(ins.resolve("Log/InsertStatus.log")).contains("<Status>-50199</Status>"));
		} finally {
			server.destroyForcibly();
		}
	}
}
