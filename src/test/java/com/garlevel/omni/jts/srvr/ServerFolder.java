package com.garlevel.omni.jts.srvr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Copies a working folder (such as 011_jts/server) for a test to start a program in, starts the
 * program there and sends framed requests to the transaction server's socket.
 */
public class ServerFolder
{
	public static Path copyTree(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
		return to;
	}

	public static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	/** Copies the transaction server's working folder 011_jts/server and sets its client and admin ports in Server.xml. */
	public static Path copyServer(Path to, int port, int adminPort) throws IOException
	{
		copyTree(Paths.get("011_jts/server"), to);
		Path xml = to.resolve("Server.xml");
		Files.writeString(xml, Files.readString(xml).replaceFirst("<ServerPort>\\d+", "<ServerPort>" + port)
				.replaceFirst("<AdminPort>\\d+", "<AdminPort>" + adminPort));
		return to;
	}

	/** Starts the transaction server (NGTxnSrvr) in a copy of 011_jts/server made in the folder with these ports, not waiting for it. */
	public static Process startServer(Path folder, int port, int adminPort) throws IOException
	{
		return start(copyServer(folder, port, adminPort), "", "com.garlevel.omni.jts.srvr.NGTxnSrvr");
	}

	/** Runs java with the class path cp followed by this test's, in the folder, its output in console.txt. */
	public static Process start(Path folder, String cp, String... main) throws IOException
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[main.length + 3];
		cmd[0] = java; cmd[1] = "-cp"; cmd[2] = cp + System.getProperty("java.class.path");
		System.arraycopy(main, 0, cmd, 3, main.length);
		return new ProcessBuilder(cmd).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
	}

	/** The sessions (PDBConnection RandomNumber) of the user open now in the cabinet omnicab. */
	public static java.util.Set<Integer> sessionsOf(String user) throws Exception
	{
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				java.sql.PreparedStatement ps = con.prepareStatement("SELECT c.RandomNumber FROM PDBConnection c JOIN PDBUser u ON u.UserIndex = c.UserIndex WHERE u.UserName = ?"))
		{
			ps.setString(1, user);
			java.util.Set<Integer> open = new java.util.HashSet<>();
			try (java.sql.ResultSet rs = ps.executeQuery()) { while (rs.next()) open.add(rs.getInt(1)); }
			return open;
		}
	}

	/**
	 * Runs the main of the class args[0] with the other args, and once the file stop appears in
	 * the working folder calls that class's static shutdown, as the program's service stops it.
	 */
	public static class Stopped
	{
		public static void main(String[] args) throws Exception
		{
			Class<?> program = Class.forName(args[0]);
			String[] rest = java.util.Arrays.copyOfRange(args, 1, args.length);
			new Thread(() -> {
				try { program.getMethod("main", String[].class).invoke(null, (Object) rest); } catch (Exception e) { e.printStackTrace(); }
			}).start();
			while (!Files.exists(Paths.get("stop"))) Thread.sleep(100);
			program.getMethod("shutdown").invoke(null);
			System.exit(0);
		}
	}

	/** Waits until the port of a program started in the folder opens; fails with its console output if it does not. */
	public static void waitForPort(int port, Path folder) throws Exception
	{
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; }
			catch (Exception e) { Thread.sleep(100); }
		}
		fail("server did not open its port: " + Files.readString(folder.resolve("console.txt")));
	}

	/** One framed request (its length, then its bytes) on an open connection and the framed reply. */
	public static String exchange(DataOutputStream out, DataInputStream in, String request) throws IOException
	{
		byte[] b = request.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
		byte[] r = new byte[in.readInt()];
		in.readFully(r);
		return new String(r, StandardCharsets.UTF_8);
	}

	/** Sends each request as one frame on one new connection and returns the replies. */
	public static String[] calls(int port, String... requests) throws IOException
	{
		String[] replies = new String[requests.length];
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int i = 0; i < requests.length; i++)
				replies[i] = exchange(out, in, requests[i]);
		}
		return replies;
	}

	/** One framed request and its reply on a new connection. */
	public static String call(int port, String request) throws IOException
	{
		return calls(port, request)[0];
	}

	/**
	 * Logs on to the workflow cabinet omnicab as wfadmin on the server started in the folder, trying
	 * again while its port is not open yet, and returns the session id.
	 */
	public static String logOn(int port, Path folder) throws Exception
	{
		String session = null;
		for (int i = 0; i < 300 && session == null; i++) {
			try {
				Matcher m = Pattern.compile("<SessionId>([^<]*)</SessionId>").matcher(call(port, "<WMConnect_Input><Option>WMConnect</Option>"
						+ "<EngineName>omnicab</EngineName><Name>wfadmin</Name><Password>wfadmin</Password><ParticipantType>U</ParticipantType>"
						+ "<UserExist>Y</UserExist></WMConnect_Input>"));
				session = m.find() ? m.group(1) : null;
			} catch (IOException e) { Thread.sleep(100); }
		}
		assertNotNull(session, Files.readString(folder.resolve("console.txt")));
		return session;
	}
}
