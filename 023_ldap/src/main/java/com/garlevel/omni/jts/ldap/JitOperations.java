/*
 * Creates the local user records for a directory user on the first sign-in. performJITOperations
 * first refuses with status -320 when the caller flagged a domain-count error. It then gathers
 * personal name, family name and mail, either by an LDAP search over the open directory context of
 * connect_o or from the SAML attributes. Finally it inserts a PDBUser row and a PDBDomainUser row
 * that share one new UserIndex.
 */
package com.garlevel.omni.jts.ldap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Just-in-time provisioning of a directory user on the first log-on: creates the cabinet user
 * (PDBUser) and its link to the domain (PDBDomainUser). Personal name, family name and mail come
 * from the user's directory entry, searched on the domain controller that accepted the log-on,
 * or, for a SAML log-on, from the request's SAMLAttributes.
 */
public class JitOperations
{
	Map<String, String> userInformation;
	Map<String, String> jitInformation;
	String strInputXml;
	/**
	 * connect_o is both read, for its directory context, and written, with status and message on
	 * the domain error.
	 */
	ConnectDS connect_o;
	Connection con;
	String protocol;
	XMLParse m_XMLParse = new XMLParse();
	/**
	 * One lock is shared by the whole class, so within this JVM no two provisionings read the same
	 * MAX(UserIndex) before inserting.
	 */
	private static final Object USER_INDEX_LOCK = new Object();

	public JitOperations(Map<String, String> userInformation, Map<String, String> jitInformation, String strInputXml, ConnectDS connect_o, Connection con, String protocol)
	{
		this.userInformation = userInformation;
		this.jitInformation = jitInformation;
		this.strInputXml = strInputXml;
		this.connect_o = connect_o;
		this.con = con;
		this.protocol = protocol;
	}

	public String performJITOperations(String username, InfoFromINI infoFromINI, boolean connectADAndFetchProperty) throws Exception
	{
		String domainError = jitInformation.get("ERROR_DOMAIN_COUNT");
		if (domainError != null) {
			connect_o.setStatus(-320);
			connect_o.setMessage(domainError);
			return domainError;
		}
		String domainName = userInformation.get("DomainName");
		// Without a givenName, the user name itself serves as the personal name; family name and
		// mail stay null.
		String personalName = username, familyName = null, mailId = null;
		if (connectADAndFetchProperty) {
			if (protocol == null)
				protocol = infoFromINI.getProperty("Protocol");
			// The DNS domain becomes the search base: corp.example.com gives
			// DC=corp,DC=example,DC=com.
			String base = "DC=" + domainName.replace(".", ",DC=");
			String url = protocol + "://" + InfoFromINI.getDCInfoList(userInformation.get("CabinetName")) + "/" + base;
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The filter matches either sAMAccountName or uid. The user name is passed as a filter
			// argument, so JNDI escapes its special characters instead of reading them as filter
			// syntax. Only the first match is used.
			NamingEnumeration<SearchResult> found = connect_o.getContext().search(url, "(|(sAMAccountName={0})(uid={0}))", new Object[] { username }, controls);
			if (found.hasMore()) {
				Attributes attributes = found.next().getAttributes();
				personalName = value(attributes.get("givenName"), personalName);
				familyName = value(attributes.get("sn"), null);
				mailId = value(attributes.get("mail"), null);
			}
			found.close();
		} else {
			String saml = userInformation.get("SAMLAttributes");
			String given = m_XMLParse.getValueFromXml(saml, "givenName");
			if (given != null)
				personalName = given;
			familyName = m_XMLParse.getValueFromXml(saml, "sn");
			mailId = m_XMLParse.getValueFromXml(saml, "mail");
		}

		synchronized (USER_INDEX_LOCK) {
		// The index starts at 1 for an empty table, since MAX over no rows yields SQL NULL and
		// getInt reads that as 0.
		int userIndex = 1;
		try (PreparedStatement max = con.prepareStatement("SELECT MAX(UserIndex) FROM PDBUser"); ResultSet rs = max.executeQuery()) {
			if (rs.next())
				userIndex = rs.getInt(1) + 1;
		}
		try (PreparedStatement user = con.prepareStatement("INSERT INTO PDBUser(UserIndex, UserName, PersonalName, FamilyName, MailId) VALUES (?, ?, ?, ?, ?)");
				PreparedStatement domainUser = con.prepareStatement("INSERT INTO PDBDomainUser(UserName, DomainName, UserIndex, DistinguishedName) VALUES (?, ?, ?, ?)")) {
			user.setInt(1, userIndex);
			user.setString(2, username);
			user.setString(3, personalName);
			user.setString(4, familyName);
			user.setString(5, mailId);
			user.executeUpdate();
			domainUser.setString(1, username);
			domainUser.setString(2, domainName);
			domainUser.setInt(3, userIndex);
			domainUser.setString(4, userInformation.get("DistinguishedName"));
			domainUser.executeUpdate();
		}
		}
		return "SUCCESS";
	}

	private static String value(Attribute attribute, String otherwise) throws Exception
	{
		return attribute == null ? otherwise : String.valueOf(attribute.get());
	}
}
