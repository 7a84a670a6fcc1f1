package com.garlevel.omni.jts.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
 * Domain log-on through AuthenticateUser.DomainUserAth, the way the connect-cabinet step calls it:
 * domain settings in the cabinet's PDBDomainUser, PDBUser and PdbLdapXml (tables of a schema of
 * this test in the omnicab database), the directory an in-memory LDAP server on loopback that
 * answers binds by user principal name and refuses a wrong password the way Active Directory does.
 */
class DirectoryLogOnTest
{
	static InMemoryDirectoryServer directory;
	static Connection con;

	@BeforeAll
	static void setUp() throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setSchema(null);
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
				if (result.getResult().getResultCode() == ResultCode.INVALID_CREDENTIALS)
					result.setResult(new BindResult(result.getMessageID(), ResultCode.INVALID_CREDENTIALS,
							"80090308: LdapErr: DSID-0C09042A, comment: AcceptSecurityContext error, data 52e, v3839", null, null, null));
			}
		});
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: cn=John Doe,dc=example,dc=com", "objectClass: user", "sAMAccountName: jdoe",
				"userPrincipalName: jdoe@example.com", "userPassword: Secret1");
		directory.add("dn: cn=Ann Smith,dc=example,dc=com", "objectClass: user", "sAMAccountName: asmith",
				"userPrincipalName: asmith@example.com", "userPassword: Secret2", "givenName: Ann", "sn: Smith", "mail: ann.smith@example.com");
		directory.add("dn: uid=kim,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: kim",
				"userPrincipalName: kim@o=sun", "userPassword: Secret3");
		directory.startListening();

		Properties hookIni = new Properties();
		try (FileInputStream in = new FileInputStream("011_jts/server/Hook.ini")) { hookIni.load(in); }
		new InfoFromINI("NGOConnectCabinet").setPropertyObject(hookIni);

		con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
		String dc = "<DCInfo><DCName>127.0.0.1</DCName><LDAPPort>" + directory.getListenPort() + "</LDAPPort><Priority>1</Priority></DCInfo>";
		try (Statement s = con.createStatement()) {
			s.execute("DROP SCHEMA IF EXISTS ldaptest CASCADE");
			s.execute("CREATE SCHEMA ldaptest");
			s.execute("SET search_path TO ldaptest");
			s.execute("CREATE TABLE PDBUser (UserIndex int, UserName varchar(64), PersonalName varchar(64), FamilyName varchar(64), MailId varchar(128))");
			s.execute("CREATE TABLE PDBDomainUser (UserName varchar(64), DomainName varchar(64), UserIndex int, DistinguishedName varchar(255))");
			s.execute("CREATE TABLE PdbLdapXml (XmlName varchar(64), DomainName varchar(64), XmlContent text)");
			s.execute("INSERT INTO PDBUser VALUES (1, 'supervisor', 'Supervisor', null, null), (2, 'jdoe', 'John', 'Doe', null),"
					+ " (3, 'kim', 'Kim', null, null), (4, 'lee', 'Lee', null, null)");
			s.execute("INSERT INTO PDBDomainUser VALUES ('jdoe', 'example.com', 2, 'jdoe@example.com'),"
					+ " ('kim', 'o=sun', 3, 'kim@o=sun'), ('lee', 'untyped.example', 4, 'lee@untyped.example')");
		}
		try (PreparedStatement p = con.prepareStatement("INSERT INTO PdbLdapXml VALUES (?, ?, ?)")) {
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
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		if (con != null) {
			try (Statement s = con.createStatement()) { s.execute("DROP SCHEMA ldaptest CASCADE"); }
			con.close();
		}
		if (directory != null) directory.shutDown(true);
	}

	static String logOn(String user, String password)
	{
		return "<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option><CabinetName>omnicab</CabinetName><UserName>" + user
				+ "</UserName><UserPassword>" + password + "</UserPassword></NGOConnectCabinet_Input>";
	}

	static ConnectDS authenticate(String user, String password)
	{
		AuthenticateUser auth = new AuthenticateUser();
		auth.ifJITEnabledAndUserNotCreated(logOn(user, password), con);
		return auth.DomainUserAth(logOn(user, password), con);
	}

	@Test
	void domainUserLogsOnAgainstTheDirectoryAndAWrongPasswordIsRefused()
	{
		ConnectDS ok = authenticate("jdoe", "Secret1");
		assertEquals(0, ok.getStatus(), ok.getMessage());
		assertNotNull(ok.getContext());
		ok.close();
		ConnectDS wrong = authenticate("jdoe", "nope");
		assertEquals(302, wrong.getStatus());
		assertNull(wrong.getContext());
	}

	@Test
	void firstLogOnProvisionsTheUserFromTheDirectory() throws Exception
	{
		ConnectDS ok = authenticate("asmith", "Secret2");
		assertEquals(0, ok.getStatus(), ok.getMessage());
		ok.close();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("SELECT u.UserIndex, u.PersonalName, u.FamilyName, u.MailId, d.DomainName, d.DistinguishedName"
						+ " FROM PDBUser u JOIN PDBDomainUser d ON d.UserIndex = u.UserIndex WHERE u.UserName = 'asmith'")) {
			assertTrue(rs.next(), "asmith was not provisioned");
			assertEquals(5, rs.getInt(1));
			assertEquals("Ann|Smith|ann.smith@example.com|example.com|asmith@example.com",
					rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
		}
	}

	@Test
	void directoryTypeOfTheDomainPicksTheAuthenticator()
	{
		ConnectDS sunOne = authenticate("kim", "Secret3");
		assertEquals(0, sunOne.getStatus(), String.valueOf(sunOne.getException()));
		assertNotNull(sunOne.getContext());
		sunOne.close();
		ConnectDS untyped = authenticate("lee", "whatever");
		assertEquals(-1, untyped.getStatus());
		assertEquals("AD_TYPE_NOT_FOUND", untyped.getMessage());
	}
}
