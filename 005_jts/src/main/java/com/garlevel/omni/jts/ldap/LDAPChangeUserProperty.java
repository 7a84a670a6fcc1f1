/*
 * Guards a change-user-property request against changes that, for domain users, only the directory
 * service may make. executeIn returns the request unchanged in three cases: Hook is No, no user
 * name is found in Name or UserName, or the user has no PDBDOMAINUSER row. For a domain user other
 * than supervisor and supervisor2, it throws after setting a message and status on the ConnectDS.
 * That happens when the request carries a password, sets PasswordNeverExpire to N, or gives a
 * non-blank PasswordExpiryTime.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Purpose:This class is used to change the user property passed to the LDAP
 **/

public class LDAPChangeUserProperty {
	XMLParse m_XMLParse = null;
	String strHook = null;

	public LDAPChangeUserProperty() {
		super();
		m_XMLParse = new XMLParse();
	}

	/**
	 * This method is used to execute the input XML pass for changing user
	 * property
	 **/
	public XMLParser executeIn(String strInputXml, Connection conn,ConnectDS connectds) throws Exception {
		strHook = m_XMLParse.getValueFromXml(strInputXml, "Hook");
		if (strHook != null && strHook.equalsIgnoreCase("No")) {
			return new XMLParser(strInputXml);
		}

		String strsecretWordExpiryTime = "";
		String strsecretWord = m_XMLParse.getValueFromXml(strInputXml, "Password");
		String strUserIndex = m_XMLParse.getValueFromXml(strInputXml, "UserIndex");
		strsecretWordExpiryTime = m_XMLParse.getValueFromXml(strInputXml,"PasswordExpiryTime");
		String strsecretWordNeverExpire = m_XMLParse.getValueFromXml(strInputXml,"PasswordNeverExpire");
		String strUsername = m_XMLParse.getValueFromXml(strInputXml, "Name");
		// An empty Name falls back to UserName. Only a null result ends the check, so an empty
		// UserName still goes on to the lookup.
		if (strUsername == null || strUsername.compareToIgnoreCase("") == 0) {
			strUsername = m_XMLParse.getValueFromXml(strInputXml, "UserName");
		}
		if (strUsername == null) {
			return new XMLParser(strInputXml);
		}

		PreparedStatement stmt = null;
		ResultSet resultset = null;
		try {

			String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
			String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
			String strQry = "";
			String strParam = strUsername;
			
			// SQL Server compares the name as given, while other databases upper-case both the
			// column and the parameter so that case is ignored.
			if(strDBName.equals("mssql")){
				strQry = "SELECT * FROM PDBDOMAINUSER WITH (NOLOCK) WHERE USERNAME = ?";
			}else{
				strQry = "SELECT * FROM PDBDOMAINUSER WHERE UPPER(USERNAME) = ?";
				strParam = strUsername.toUpperCase();
			}
			stmt = conn.prepareStatement(strQry);
			stmt.setString(1, strParam);
			resultset = stmt.executeQuery();
			// Any matching row is enough to treat the user as a domain user; its columns are not
			// read.
			if (resultset != null && resultset.next()) {
				//do nothing;
			}else
			{
				if(resultset != null) {
					resultset.close();
				}
				if(stmt != null) {
					stmt.close();
				}
				return new XMLParser(strInputXml);
			}
		}finally {
			try
			{
				if(resultset != null) {
					resultset.close();
				}
				if(stmt != null) {
					stmt.close();
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			}
		}
		// The comparison ignores case, so SUPERVISOR and Supervisor2 are exempt as well.
		if (!(strUsername.compareToIgnoreCase("supervisor") == 0 || strUsername.compareToIgnoreCase("supervisor2") == 0)) {
			// A password equal to the single character U+0012 is not treated as a change, and user
			// index 1 is exempt. When a password is present, UserIndex must parse as an integer,
			// or a NumberFormatException escapes.
			if (strsecretWord != null	&& !strsecretWord.equalsIgnoreCase(String.valueOf('\u0012')) && Integer.parseInt(strUserIndex) != 1) {
				connectds.setMessage("Changes to a domain user password can only be done in Directory Service Domain");
				connectds.setStatus(-323);
				throw new Exception("Changes to a domain user password can only be done in Directory Service Domain");
			}
			// Only an explicit N is refused with -324; Y or a missing tag passes.
			if (strsecretWordNeverExpire != null && strsecretWordNeverExpire.equalsIgnoreCase("N")) 
			{
				connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
				connectds.setStatus(-324);
				throw new Exception("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
			}
			// An expiry time that is blank after trimming is allowed; any other value is refused
			// with the same -324 as the line above.
			if (strsecretWordExpiryTime != null && !strsecretWordExpiryTime.trim().equalsIgnoreCase("")) 
			{
				connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
				connectds.setStatus(-324);
				throw new Exception("Changes to the Domain User Password Expiry time can only be done through Directory Service Domain");
			}
		}
		return new XMLParser(strInputXml);
	}
}
