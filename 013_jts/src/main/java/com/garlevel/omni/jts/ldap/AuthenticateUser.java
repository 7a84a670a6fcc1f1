/*
 * Authenticates a directory (domain) user whose request arrives as XML. DomainUserAth reads the
 * user name, cabinet name and password, then userDomainInformation looks up the user's
 * distinguished name and domain in PDBDomainUser and that domain's DCINFO.XML content in
 * PdbLdapXml, recording the outcome on the shared ConnectDS. Only when that status is 1 does the
 * map, extended with the credentials and an optional prefix, go on to userAuthentication, which
 * picks an Authenticable implementation from the directory type. getXMLContentForDomain repeats
 * the controller-XML lookup for a domain name alone and returns the same wrapped text.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class AuthenticateUser {
	
	/**
	 * The parser and response helpers are made once per instance in the constructor; infoFromINI
	 * is built on the first call of userAuthentication and then reused by this instance.
	 */
	XMLParse m_XMLParse = null;
	XMLResponse m_XMLResponse = null;
	InfoFromINI infoFromINI = null;
	
	public AuthenticateUser(){
		m_XMLParse = new XMLParse();
		m_XMLResponse = new XMLResponse();
		
	}
	/* This function is used to authenticate a domain user
	 * Parameters:-
	 * strInputXml:- Input XML from client 
	 * con:- Database connection 
	* */ 
	
	public ConnectDS DomainUserAth(String strInputXml ,Connection con)
	{
		
	

        String username, cabinetName = null, secretWord = null;
        username = m_XMLParse.getValueFromXml(strInputXml, "UserName");
        cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
        secretWord = m_XMLParse.getValueFromXml(strInputXml, "UserPassword");
        
       
        ConnectDS connect_o = new ConnectDS();
       
       
        
        // The lookup both fills the map and sets the status on connect_o; status 1 means the user
        // row and the domain row were both found, and any other status (0, -1002, -1101) is
        // returned as is, with the map unused.
        Map<String,String> userInformation = userDomainInformation(username,con,connect_o);
        
        if(connect_o.getStatus() != 1)
        {
        	return connect_o;
        }
        
        // These keys are what the Authenticable implementations receive; "Password" carries the
        // value read from UserPassword.
        userInformation.put("CabinetName", cabinetName);
        userInformation.put("Password", secretWord);
        userInformation.put("Username", username);
        
        
        
        String XmlContent = userInformation.get("XmlContent");
        // XmlContent is the controller XML that userDomainInformation wrapped in a
        // DomainController root, so the prefix is read from inside that wrapper. The text "null"
        // counts as missing, so only a real, non-empty prefix is added.
        String prefixForDmainuser = m_XMLParse.getValueFromXml(XmlContent, "prefixfordmainuser");
        if(prefixForDmainuser != null && !prefixForDmainuser.equalsIgnoreCase("null") && !prefixForDmainuser.isEmpty()){
            userInformation.put("prefixfordmainuser", prefixForDmainuser);
        }
        
        // The chosen implementation may hand back a different ConnectDS, so the reference is
        // reassigned.
        connect_o = userAuthentication(userInformation,connect_o);
       

		return connect_o;
		
	}
	/* This function is used to check user details
	 * Parameters:-
	 * strUserName :- user to be search
	 * con:- Database connection 
	* Return type: Map<String,String> with the user's domain details 
	* */
	public Map<String, String> userDomainInformation(String strUserName, Connection con ,ConnectDS connect_o) {

		Statement stmt = null;
		ResultSet resultset=null;
		PreparedStatement	updatetab = null;
		String userDistinguishedname = null;
		String strDomainNmae=null;
		String XmlContent=null;
		Map<String, String> userInformation = new HashMap<>();
		// Both supervisor accounts are refused with status 0 before any query, matched
		// case-insensitively, so "SUPERVISOR2" is refused too, and the empty map is returned.
		if(strUserName != null && (strUserName.equalsIgnoreCase("supervisor") || strUserName.equalsIgnoreCase("supervisor2")))
		{
			connect_o.setMessage("NOT_A_DOMAIN_USER");
			connect_o.setStatus(0);
			return userInformation;
			
		}
		
				
		try {
			stmt = con.createStatement();
			
			// Both sides are upper-cased, so "jdoe" matches a stored "JDoe"; only the first
			// matching row is read.
			updatetab = con.prepareStatement("SELECT * FROM PDBDomainUser WHERE UPPER(USERNAME) = ?");
			
			updatetab.setString(1,strUserName.toUpperCase());
			resultset=updatetab.executeQuery();
			
			
			//<-------------- Getting Distiguished name    --------->
			if(resultset != null && resultset.next())
			{
				userDistinguishedname = sanitize_String(resultset.getString("DistinguishedName"));
				userInformation.put("DistinguishedName", userDistinguishedname);
				strDomainNmae = sanitize_String(resultset.getString("DomainName"));
				userInformation.put("DomainName", strDomainNmae);
				
				// The first result set and statement are closed before the variables are reused
				// for the domain query, because finally closes only the last objects they hold.
				resultset.close();
				updatetab.close();
				updatetab = con.prepareStatement("select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
				
				updatetab.setString(1,strDomainNmae.toUpperCase());
				resultset=updatetab.executeQuery();
				
				//<------------------ Get Attribute Information from database	-------->
				if(resultset != null && resultset.next())
				{
					XmlContent = sanitize_String(resultset.getString(1));
					// Gives the stored fragment a single DomainController root; e.g.
					// "<DirectoryType>ActiveDS</DirectoryType>" becomes
					// "<DomainController><DirectoryType>ActiveDS</DirectoryType></DomainController>".
					userInformation.put("XmlContent", "<DomainController>"+XmlContent+"</DomainController>" );
					// Status 1 is set only here, so it means both the user row and the domain row
					// exist.
					connect_o.setStatus(1);
					
					
					
				}
				else
				{
					// The user is known but the domain has no DCINFO.XML row, which is reported as
					// -1002.
					connect_o.setMessage("DOMAIN_NOT_REGISTERD");
					connect_o.setStatus(-1002);
				}
				
				
			}
			else
			{
				connect_o.setMessage("NOT_A_DOMAIN_USER");
				connect_o.setStatus(0);
			}
			
					
		} catch (SQLException q) {
			// On a SQL failure the map keeps whatever keys were set before the failure, and the
			// status -1101 stops DomainUserAth from using it.
			connect_o.setException(q);
			connect_o.setStatus(-1101);
			connect_o.setMessage(q.getMessage());
			
		}
		finally
		{
			// A close error replaces the exception and message but leaves the status unchanged, so
			// a lookup that succeeded still reports 1.
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (resultset != null) {
					resultset.close();
				}
				if (updatetab != null) {
					updatetab.close();
				}
				
			
			} catch (SQLException e) {
				connect_o.setException(e);
				connect_o.setMessage(e.getMessage());
			}
		
		}
		return userInformation;
	}
	
	/* Doubles single quotes and then collapses doubled quotes back,
	 * so the value comes back unchanged
	 * Parameters:-
	 * property	:- value read from the database 
	* Return type: String  
	* */
	private String sanitize_String(String property) {
		
		if (property != null) {
		String sanitizedValue = property.replaceAll("'", "''");
		sanitizedValue = sanitizedValue.replaceAll("''", "'");
		
		return sanitizedValue;
		}
		return null;
	}
	
	
	/* This function authenticates the user against the configured directory type
	 * Parameters:-
	 * userInformation :- Domain credentials
	* Return type: ConnectDS  
	* */
	public ConnectDS userAuthentication(Map userInformation ,ConnectDS connect_o)
	{
		String authInfo="";
		String directoryType= null;
		// A DirectoryType element in the domain XML takes priority over the DirectoryService
		// property of the INI section.
		String XmlContent = (String)userInformation.get("XmlContent");
		
		directoryType = m_XMLParse.getValueFromXml(XmlContent, "DirectoryType");
		
		if(infoFromINI == null)
		{
			infoFromINI = new InfoFromINI("NGOConnectCabinet");
		}
		
		// If neither source gives a type, equalsIgnoreCase throws on null and the catch below
		// reports AD_TYPE_NOT_FOUND with status -1.
		if(directoryType == null){
			directoryType = infoFromINI.getProperty("DirectoryService");
		}
		try {		
			
			if(directoryType.equalsIgnoreCase("ActiveDS"))
			{
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			}
			else if(directoryType.equalsIgnoreCase("AzureAD"))
			{
				Authenticable adAuth = new AzureAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			}
			else if (directoryType.equalsIgnoreCase("Default")|| directoryType.equalsIgnoreCase("SunOne")||directoryType.equalsIgnoreCase("IPlanet")|| directoryType.equalsIgnoreCase("OID"))
			{
				Authenticable adAuth = new DefaultAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
				
			}
			else
			{
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			}
		} catch (Exception e) {
			authInfo="AD_TYPE_NOT_FOUND";
				connect_o.setStatus(-1);				
				connect_o.setMessage(authInfo);
		}
		
		
		return connect_o;
		
	}
	/* This function is used to get XML content
	 * Parameters:-
	 * domainName :- Domain Name for which Attribute is needed
	* Return type: String  
	* */
	public String getXMLContentForDomain(String domainName ,Connection con) {
		// Unlike userDomainInformation, the column value is wrapped without sanitize_String, and
		// null is returned both when no row matches and after a SQL error is logged.
		PreparedStatement	updatetab = null;
		ResultSet resultset=null;
		String XmlContent=null;
		
		try {
			
			
			updatetab = con.prepareStatement("select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
			
			updatetab.setString(1,domainName.toUpperCase());
			resultset=updatetab.executeQuery();
			
			//<------------------ Get Attribute Information from database	-------->
			if(resultset != null && resultset.next())
			{
				XmlContent = resultset.getString(1);
				// Returning from inside try still runs finally, so the result set and statement
				// are closed.
				return  "<DomainController>"+XmlContent+"</DomainController>";
				
			}
			else
			{
				return null;
			}
			
					
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			
			
		}
		finally
		{
			try {
				
				if (resultset != null) {
					resultset.close();
				}
				if (updatetab != null) {
					updatetab.close();
				}
				
			
			} catch (SQLException e) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			
			}
		
		}
		return null;
		
	}

	
}
