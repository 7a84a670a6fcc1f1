/*
 * Checks domain log-on end to end. setUp starts an in-memory LDAP directory and writes user,
 * domain-user and directory-config rows to the cabinet. It then runs main in a child JVM, inside a
 * copied server folder, with LOG_ONS as its arguments. main performs each log-on and prints one
 * RESULT line; setUp collects these into results in argument order, so test i reads the outcome of
 * the i-th user and password pair. tearDown deletes the rows by domain and user name, including
 * the asmith rows that the log-on itself creates, and then shuts the directory down.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Domain log-on through AuthenticateUser.DomainUserAth, run in its own process from a copy of the
 * server's working folder 011_jts/server (Hook.ini, log settings) as the server process runs it.
 * The domain settings are in the cabinet's PDBDomainUser, PDBUser and PdbLdapXml (omnicab as
 * db/postgres declares it; the rows are removed after); the directory is an in-memory LDAP server on
 * loopback that answers binds by user principal name and refuses a wrong password as Active
 * Directory does.
 */
class DirectoryLogOnTest
{
	/**
	 * Both this JVM and the child connect with this URL and the omni account, so a PostgreSQL
	 * server with the omnicab schema must be listening on local port 5432.
	 */
	static final String CABINET = "jdbc:postgresql://127.0.0.1:5432/omnicab";
	/** User and password pairs; after a space in the password, the log-on's SecurityCredentials. */
	static final String[] LOG_ONS = { "jdoe", "Secret1", "jdoe", "nope", "asmith", "Secret2", "kim", "Secret3", "lee", "whatever",
			"jdoe", "nope " + java.util.Base64.getEncoder().encodeToString("NTLMSSP EXAMPLE jdoe".getBytes()) };
	/**
	 * JUnit injects one temporary folder for the whole class; both the copied server folder and
	 * the folder used by the last test are created inside it.
	 */
	@TempDir
	static Path work;
	/**
	 * The bind interceptor searches this field; it is assigned before startListening, so no bind
	 * can arrive while it is still null.
	 */
	static InMemoryDirectoryServer directory;
	/**
	 * Opened in setUp and kept open for the provisioning test's query and for tearDown, which
	 * closes it.
	 */
	static Connection con;
	/** The user index before the log-ons' first provisioned one. */
	static int lastUser;
	/** status|message|context opened, for each log-on of LOG_ONS. */
	static List<String> results = new ArrayList<>();

	/** The log-ons, in the process started in the server's working folder. */
	public static void main(String[] args) throws Exception
	{
		// The child opens its own cabinet connection, and every log-on in the loop reuses it in
		// turn.
		try (Connection cabinet = DriverManager.getConnection(CABINET, "omni", "omni")) {
			// Arguments must come in user and password pairs; an odd count throws on args[i + 1].
			for (int i = 0; i < args.length; i += 2) {
				// The limit of 2 splits only at the first space. With "nope <token>", word[0] is
				// "nope" and word[1] is the whole token; without a space, word has length 1 and no
				// SecurityCredentials element is written.
				String[] word = args[i + 1].split(" ", 2);
				String xml = "<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option><CabinetName>omnicab</CabinetName><UserName>"
						+ args[i] + "</UserName><UserPassword>" + word[0] + "</UserPassword>"
						+ (word.length > 1 ? "<SecurityCredentials>" + word[1] + "</SecurityCredentials>" : "") + "</NGOConnectCabinet_Input>";
				// A new AuthenticateUser is made for each pair, so nothing held by one log-on's
				// instance is carried into the next.
				AuthenticateUser auth = new AuthenticateUser();
				// Runs before DomainUserAth for every pair; asmith has no cabinet rows from setUp,
				// and the provisioning test expects rows for it after its log-on.
				auth.ifJITEnabledAndUserNotCreated(xml, cabinet);
				ConnectDS c = auth.DomainUserAth(xml, cabinet);
				// Prints status|message|whether a context was opened; a null message prints as
				// "null". setUp keeps only lines with this prefix, so any other output on the
				// merged stream does not change the count.
				System.out.println("RESULT " + c.getStatus() + "|" + c.getMessage() + "|" + (c.getContext() != null));
				c.close();
			}
		}
	}

	/**
	 * Everything the tests read is produced here, once for the class, before any test runs.
	 */
	@BeforeAll
	static void setUp() throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// A null schema turns off schema checking, so entries can use objectClass user and
		// attributes such as sAMAccountName and userPrincipalName.
		config.setSchema(null);
		// Port 0 lets the system pick a free loopback port; getListenPort reads the chosen one
		// after listening starts.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException
			{
				String name = request.getRequest().getBindDN();
				if (name.contains("@")) {
					SearchResultEntry entry = directory.searchForEntry("dc=example,dc=com", SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", name));
					request.setRequest(new SimpleBindRequest(entry == null ? "cn=nobody" : entry.getDN(), request.getRequest().getPassword().getValue()));
				}
			}

			@Override
			public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult result)
			{
				// Only INVALID_CREDENTIALS results are replaced, keeping the message ID and adding
				// this fixed diagnostic message; every other result passes through unchanged.
				if (result.getResult().getResultCode() == ResultCode.INVALID_CREDENTIALS)
					result.setResult(new BindResult(result.getMessageID(), ResultCode.INVALID_CREDENTIALS,
							"80090308: LdapErr: DSID-0C09042A, comment: AcceptSecurityContext error, data 52e, v3839", null, null, null));
			}
		});
		directory = new InMemoryDirectoryServer(config);
		// The base entry is added first so the user entries below it have a parent.
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: cn=John Doe,dc=example,dc=com", "objectClass: user", "sAMAccountName: jdoe",
				"userPrincipalName: jdoe@example.com", "userPassword: Secret1");
		// asmith exists only in the directory; its givenName, sn and mail are the values the
		// provisioning test expects to find in PDBUser.
		directory.add("dn: cn=Ann Smith,dc=example,dc=com", "objectClass: user", "sAMAccountName: asmith",
				"userPrincipalName: asmith@example.com", "userPassword: Secret2", "givenName: Ann", "sn: Smith", "mail: ann.smith@example.com");
		// kim is a uid-named entry whose principal lies in the o=sun domain; lee has no entry at
		// all.
		directory.add("dn: uid=kim,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: kim",
				"userPrincipalName: kim@o=sun", "userPassword: Secret3");
		directory.startListening();

		con = DriverManager.getConnection(CABINET, "omni", "omni");
		// Loopback address and the directory's actual port, priority 1; all three domains'
		// DCINFO.XML rows share this fragment.
		String dc = "<DCInfo><DCName>127.0.0.1</DCName><LDAPPort>" + directory.getListenPort() + "</LDAPPort><Priority>1</Priority></DCInfo>";
		// RETURNING UserIndex makes the insert yield the generated index, which is why
		// executeQuery is used rather than executeUpdate.
		try (PreparedStatement user = con.prepareStatement("INSERT INTO PDBUser (UserName, PersonalName, FamilyName) VALUES (?, ?, ?) RETURNING UserIndex");
				PreparedStatement domainUser = con.prepareStatement("INSERT INTO PDBDomainUser (UserName, DomainName, UserIndex, DistinguishedName) VALUES (?, ?, ?, ?)")) {
			// Columns are user name, personal name, family name (null for kim and lee), domain,
			// and the principal stored as the distinguished name.
			String[][] rows = { { "jdoe", "John", "Doe", "example.com", "jdoe@example.com" }, { "kim", "Kim", null, "o=sun", "kim@o=sun" },
					{ "lee", "Lee", null, "untyped.example", "lee@untyped.example" } };
			for (String[] row : rows) {
				user.setString(1, row[0]);
				user.setString(2, row[1]);
				user.setString(3, row[2]);
				try (ResultSet rs = user.executeQuery()) {
					rs.next();
					// After the loop this holds lee's index; the provisioning test expects asmith
					// to get lastUser + 1.
					lastUser = rs.getInt(1);
				}
				domainUser.setString(1, row[0]);
				domainUser.setString(2, row[3]);
				domainUser.setInt(3, lastUser);
				domainUser.setString(4, row[4]);
				domainUser.executeUpdate();
			}
		}
		// Each domain gets one DCINFO.XML row, and only example.com gets CONFIG.XML with
		// JITEnabled Y. The untyped.example row has no DirectoryType, which is the case the test
		// expects to fail with -1.
		try (PreparedStatement p = con.prepareStatement("INSERT INTO PdbLdapXml (XmlName, DomainName, XmlContent) VALUES (?, ?, ?)")) {
			String[][] rows = {
					{ "DCINFO.XML", "example.com", dc + "<DirectoryType>ActiveDS</DirectoryType>" },
					{ "CONFIG.XML", "example.com", "<JITEnabled>Y</JITEnabled>" },
					{ "DCINFO.XML", "o=sun", dc + "<DirectoryType>SunOne</DirectoryType>" },
					{ "DCINFO.XML", "untyped.example", dc } };
			for (String[] row : rows) {
				p.setString(1, row[0]);
				p.setString(2, row[1]);
				p.setString(3, row[2]);
				p.executeUpdate();
			}
		}

		// The child runs in a copy of the folder, so it finds its Hook.ini and log settings and
		// writes nothing into the source tree; the relative source path depends on the test's
		// working directory.
		Path folder = work.resolve("server");
		Path from = Paths.get("011_jts/server");
		ServerFolder.copyTree(from, folder);
		// The child uses the same java binary and class path as this JVM and starts this class's
		// main; LOG_ONS supplies its arguments.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), DirectoryLogOnTest.class.getName()));
		command.addAll(List.of(LOG_ONS));
		Process run = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
		// Reading the merged stream before waiting keeps a full pipe from stalling the child;
		// readAllBytes returns only when the child closes its output.
		String out = new String(run.getInputStream().readAllBytes());
		assertTrue(run.waitFor(60, TimeUnit.SECONDS));
		for (String line : out.split("\\R"))
			if (line.startsWith("RESULT ")) results.add(line.substring(7));
		// Expects one RESULT per pair, 12 / 2 = 6; on a mismatch the failure message carries the
		// child's whole output.
		assertEquals(LOG_ONS.length / 2, results.size(), out);
	}

	/**
	 * Deletes the setUp rows and the asmith rows the log-on created; the order is PdbLdapXml, then
	 * PDBDomainUser, then PDBUser.
	 */
	@AfterAll
	static void tearDown() throws Exception
	{
		if (con != null) {
			String[] users = { "jdoe", "kim", "lee", "asmith" };
			try (PreparedStatement xml = con.prepareStatement("DELETE FROM PdbLdapXml WHERE DomainName = ANY (?)");
					PreparedStatement domainUser = con.prepareStatement("DELETE FROM PDBDomainUser WHERE UserName = ANY (?)");
					PreparedStatement user = con.prepareStatement("DELETE FROM PDBUser WHERE UserName = ANY (?)")) {
				// A varchar array with = ANY (?) removes every listed name in a single statement.
				xml.setArray(1, con.createArrayOf("varchar", new String[] { "example.com", "o=sun", "untyped.example" }));
				xml.executeUpdate();
				domainUser.setArray(1, con.createArrayOf("varchar", users));
				domainUser.executeUpdate();
				user.setArray(1, con.createArrayOf("varchar", users));
				user.executeUpdate();
			}
			con.close();
		}
		// The argument true also closes any client connections still open.
		if (directory != null) directory.shutDown(true);
	}

	@Test
	void domainUserLogsOnAgainstTheDirectoryAndAWrongPasswordIsRefused()
	{
		// jdoe with Secret1 gets status 0 and a context; the same user with "nope" gets 302 and
		// none.
		assertEquals("0|null|true", results.get(0));
		assertEquals("302|null|false", results.get(1));
	}

	@Test
	void firstLogOnProvisionsTheUserFromTheDirectory() throws Exception
	{
		// Result 2 is asmith, who has no rows from setUp; the join then requires both a PDBUser
		// row and a PDBDomainUser row for it.
		assertEquals("0|null|true", results.get(2));
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("SELECT u.UserIndex, u.PersonalName, u.FamilyName, u.MailId, d.DomainName, d.DistinguishedName"
						+ " FROM PDBUser u JOIN PDBDomainUser d ON d.UserIndex = u.UserIndex WHERE u.UserName = 'asmith'")) {
			assertTrue(rs.next(), "asmith was not provisioned");
			assertEquals(lastUser + 1, rs.getInt(1));
			assertEquals("Ann|Smith|ann.smith@example.com|example.com|asmith@example.com",
					rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
		}
	}

	/** A token that only starts with NTLM and names the domain proves nothing: the wrong password is refused. */
	@Test
	void anNtlmTokenNamingTheDomainDoesNotLogOnWithAWrongPassword()
	{
		// Result 5 is jdoe with "nope" plus a Base64 token of "NTLMSSP EXAMPLE jdoe"; the token
		// does not change the refusal.
		assertEquals("302|null|false", results.get(5));
	}

	@Test
	void directoryTypeOfTheDomainPicksTheAuthenticator()
	{
		// kim's domain is typed SunOne and logs on with status 0; lee's domain row has no
		// DirectoryType and returns -1 with AD_TYPE_NOT_FOUND.
		assertEquals("0|null|true", results.get(3));
		assertEquals("-1|AD_TYPE_NOT_FOUND|false", results.get(4));
	}

	/**
	 * The log-on reads its ini folder from Omni_Configurations.xml beside LdapConfigLocator's classes (here a folder of
	 * its own, as beside an installed jar). A Location with an empty Path gets the working folder written in; the other
	 * Locations stay in the file.
	 */
	@Test
	void anEmptyLocationPathIsWrittenInAndTheOtherLocationsStay() throws Exception
	{
		// Only LdapConfigLocator.class is copied into a fresh folder placed first on the child's
		// class path. The class therefore loads from there and reads the Omni_Configurations.xml
		// written beside it.
		Path classes = work.resolve("located");
		Path locator = Paths.get("com", "garlevel", "omni", "jts", "ldap", "LdapConfigLocator.class");
		Files.createDirectories(classes.resolve(locator).getParent());
		// Resolves the class file against the location the loaded class came from, keeping the
		// package folders.
		Files.copy(Paths.get(LdapConfigLocator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(locator), classes.resolve(locator));
		Path folder = ServerFolder.copyTree(Paths.get("011_jts/server"), work.resolve("located-server"));
		// Omni_Config_Location points at the copied server folder, and Hook_Location is left with
		// an empty Path.
		Path config = Files.writeString(classes.resolve("Omni_Configurations.xml"), "<?xml version=\"1.0\"?>\n<PathInfo>\n"
				+ "\t<Location>\n\t\t<Name>Omni_Config_Location</Name>\n\t\t<Path>" + folder + "</Path>\n\t</Location>\n"
				+ "\t<Location>\n\t\t<Name>Hook_Location</Name>\n\t\t<Path></Path>\n\t</Location>\n</PathInfo>\n");
		// The class path string ends in the path separator, so start's concatenation puts the new
		// folder before this test's class path. The arguments are one pair, jdoe and Secret1, and
		// the output goes to console.txt in the folder.
		Process run = ServerFolder.start(folder, classes + java.io.File.pathSeparator, DirectoryLogOnTest.class.getName(), "jdoe", "Secret1");
		assertTrue(run.waitFor(60, TimeUnit.SECONDS));
		String console = Files.readString(folder.resolve("console.txt"));
		assertTrue(console.contains("RESULT 0|null|true"), console);
		String xml = Files.readString(config);
		// (?s) lets .* span lines, and Pattern.quote keeps path characters from acting as regex.
		// Omni_Config_Location must keep the path as written, while Hook_Location must now hold
		// the folder's real path, with links resolved.
		assertTrue(xml.matches("(?s).*<Name>Omni_Config_Location</Name>\\s*<Path>" + java.util.regex.Pattern.quote(folder.toString()) + "</Path>"
				+ ".*<Name>Hook_Location</Name>\\s*<Path>" + java.util.regex.Pattern.quote(folder.toRealPath().toString()) + "</Path>.*"), xml);
	}
}
