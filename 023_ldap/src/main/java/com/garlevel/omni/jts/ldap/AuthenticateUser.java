/*
 * Authenticates a domain user for a cabinet log-on. It reads the user name, password, hook and
 * credentials from the request XML, then looks up the user's domain and that domain's controller
 * XML in the database. The password is checked by a directory-specific Authenticable, and
 * JitOperations is run for users missing from PDBUser in a JIT-enabled domain.
 * ifJITEnabledAndUserNotCreated must run before DomainUserAth for the JIT path, since it fills
 * jitInformation and isUserExistInSystem, which DomainUserAth reads. Each outcome is carried back
 * as a ConnectDS status code.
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

import java.util.Base64;

public class AuthenticateUser {

	XMLParse m_XMLParse = null;
	XMLResponse m_XMLResponse = null;
	/**
	 * Created on first need by whichever method reaches it first, then reused for the life of this
	 * object.
	 */
	InfoFromINI infoFromINI = null;
	/**
	 * Per-domain CONFIG.XML settings (JITEnabled, CreateUserWithoutGroup, JIT_DOMAIN, optional
	 * SessionId and ERROR_DOMAIN_COUNT); stays null until ifJITEnabledAndUserNotCreated runs, and
	 * is null when no CONFIG.XML row matched.
	 */
	Map<String, String> jitInformation = null;
	/**
	 * Starts true, so DomainUserAth takes the plain PDBDomainUser path unless
	 * ifJITEnabledAndUserNotCreated has found the user absent.
	 */
	boolean isUserExistInSystem = true;
	public boolean isJITEnabled = false;
	/**
	 * Set to false when SAML attributes are supplied or the hook is "No"; DomainUserAth then skips
	 * the directory bind and tells JitOperations not to query the directory.
	 */
	boolean connectADAndFetchProperty = true;
	String cabinetName = null;

	public AuthenticateUser() {
		m_XMLParse = new XMLParse();
		m_XMLResponse = new XMLResponse();
	}

	/**
	 * Returns true only when the domain's JITEnabled value is "Y" (any case) and the user has no
	 * PDBUser row; a missing config row or an existing user leaves the result false.
	 */
	public boolean ifJITEnabledAndUserNotCreated(String strInputXml, Connection con) {
		String username = m_XMLParse.getValueFromXml(strInputXml, "UserName");
		jitInformation = getXMLConfigContentForDomain(username, con);
		String isJitEnabled = "N";
		if (jitInformation != null) {
			isJitEnabled = jitInformation.get("JITEnabled");
			if (isJitEnabled != null && isJitEnabled.equalsIgnoreCase("Y")) {
				isUserExistInSystem = checkIfUserExist(username, con); // check user existence
				if (!isUserExistInSystem) {
					isJITEnabled = true;		
				}
			}
		}
		return isJITEnabled;
	}
	/**
	 * USER AUTHENTICATION
	 */
	
	public ConnectDS DomainUserAth(String strInputXml, Connection con) {
		// The UserName, CabinetName, UserPassword, Hook, SecurityCredentials and ProductName
		// elements are read up front; an absent or empty ProductName falls back to "Omnidocs".
		String username = m_XMLParse.getValueFromXml(strInputXml, "UserName");
		cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
		String secretWord = m_XMLParse.getValueFromXml(strInputXml, "UserPassword");
		String strHook = m_XMLParse.getValueFromXml(strInputXml, "Hook");
		String strCredential = m_XMLParse.getValueFromXml(strInputXml, "SecurityCredentials");
		String productName = m_XMLParse.getValueFromXml(strInputXml, "ProductName");
		if (productName == null || productName.equals(""))
			productName = "Omnidocs";
		String strDomain = "";
		ConnectDS connect_o = new ConnectDS();
		Map<String, String> userInformation = null;
		String isJitEnabled="N";
		// A user absent from PDBUser in a JIT domain has no PDBDomainUser row yet, so the domain
		// is taken from CONFIG.XML and the distinguished name is built from the user name instead
		// of being read from the table.
		if (!isUserExistInSystem) {
			String jit_domain="";
			userInformation = new HashMap<String, String>();	
			if (jitInformation != null) {
				isJitEnabled = jitInformation.get("JITEnabled");
				if (isJitEnabled == null)
					isJitEnabled = "N";
			}
			
			if (isJitEnabled.equalsIgnoreCase("Y")) {		// check if JIT_enabled to proceed further,if yes will call JIT
				if(jitInformation.containsKey("JIT_DOMAIN")) {
					jit_domain = jitInformation.get("JIT_DOMAIN");
					userInformation = domainInformation(username,jit_domain, con,connect_o);
					String userDistinguishedname = username;
					if(!userDistinguishedname.contains("@")) {	
						userDistinguishedname = username+"@"+jit_domain;
					}
						userInformation.put("DomainName", jit_domain);
						userInformation.put("DistinguishedName", userDistinguishedname);
						
						String samlAttributesString = m_XMLParse.getValueFromXml(strInputXml, "SAMLAttributes");
						// Non-empty SAML attributes stand in for directory data, so the later
						// directory bind is skipped and JitOperations gets them through the map.
						if(samlAttributesString!=null && !samlAttributesString.equalsIgnoreCase("")) {
							userInformation.put("SAMLAttributes", samlAttributesString);
							connectADAndFetchProperty=false;
						}
					
				}
			}else {
				userInformation = userDomainInformation(username, con,connect_o);
			}
		} else {
			userInformation = userDomainInformation(username, con,connect_o);
		}
		// A blank password ends the request with status 302 unless Hook is "No"; this check comes
		// before the lookup status is examined.
		if (!(strHook != null && strHook.equalsIgnoreCase("No")) && (secretWord == null || secretWord.equalsIgnoreCase(""))) {
			connect_o.setStatus(302);
			System.out.println("Password is blank here");
			return connect_o;
		} else {
			// Any status other than 1 from the lookup (0 not a domain user, -1002 domain not
			// registered, -1101 SQL error) is returned unchanged.
			if (connect_o.getStatus() != 1) {
				return connect_o;
			}
			if (infoFromINI == null) {
				infoFromINI = new InfoFromINI("NGOConnectCabinet");
			}
	
			if (strCredential != null && !strCredential.trim().equals("")) {
				// Domain precedence is the DomainControllerName_<cabinet> INI entry, then an INI
				// entry named after the cabinet, then the DomainName found for the user.
				strDomain = infoFromINI.getProperty("DomainControllerName_" + cabinetName);
	 			if (strDomain == null || strDomain.equals(""))
					strDomain = infoFromINI.getProperty(cabinetName);
				if (strDomain == null || strDomain.equals(""))
					strDomain = userInformation.get("DomainName");
				
				// The credential must be longer than five characters after trimming. It is
				// MIME-Base64 decoded, and a failed decode lands in the catch with status 101.
				if (strDomain != null && strCredential != null && strCredential.trim().length() > 5) {
					try {
						strCredential = strCredential.trim();
						strCredential = new String(Base64.getMimeDecoder().decode(strCredential));
						if (strCredential.startsWith("NTLM")) {
							// For example "sales.local" is cut to "sales". An NTLM credential must
							// then contain that short name, case-insensitively, after its first
							// character, or status 101 is returned.
							if (strDomain.indexOf(".") > 0)
								strDomain = strDomain.substring(0, strDomain.indexOf("."));
							if (strCredential.toLowerCase().indexOf(strDomain.toLowerCase()) > 0) {
								// The NTLM exchange is not verified against a domain controller here, so the
								// token is no log-on: the password is authenticated against the directory below.
							} else {
								connect_o.setStatus(101);
								connect_o.setMessage("Invalid Request");
								return connect_o;
							}
						}
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
						connect_o.setStatus(101);
						connect_o.setMessage("Invalid Request");
						return connect_o;
					}
				}
			}
			if (username != null && username.contains("@")) {
				String[] userNameAndDomain = username.split("@");
				if (userNameAndDomain.length >= 2 && !userNameAndDomain[0].equals("")) {
					username = userNameAndDomain[0];
				}
			}
			userInformation.put("CabinetName", cabinetName);
			userInformation.put("ProductName", productName);
			userInformation.put("Password", secretWord);
			userInformation.put("Username", username);
	
			String XmlContent = userInformation.get("XmlContent");
			// The prefix is stored only when it is non-empty and not the literal text "null".
			String prefixForDmainuser = m_XMLParse.getValueFromXml(XmlContent, "prefixfordmainuser");
	
			if (prefixForDmainuser != null && !prefixForDmainuser.equalsIgnoreCase("null") && !prefixForDmainuser.equals("")) {
				userInformation.put("prefixfordmainuser", prefixForDmainuser);
			}
	
			/**
			 * DirectoryType Active Directory ==ActiveDS
			 * DirectoryType SunOne== default
			 * DirectoryType open ==default
			 * 
			 **/
			if(connectADAndFetchProperty) {
				// A hook of "No" skips the password bind entirely and marks the directory as not
				// consulted for the JIT step.
				if ((strHook != null && strHook.equalsIgnoreCase("No"))) {
					connectADAndFetchProperty = false;
				}else {
					connect_o = userAuthentication(userInformation, connect_o);
				}
			}
			// JIT provisioning runs after a directory bind that produced a context, or when the
			// directory was not consulted, and only for a user absent from PDBUser in a
			// JIT-enabled domain.
			if ((connect_o.getContext() != null || !connectADAndFetchProperty) && !isUserExistInSystem && isJitEnabled.equalsIgnoreCase("Y")) {
				String protocol = "ldap";
				try {
					if (userInformation.containsKey("XmlContent")) {
						XmlContent = userInformation.get("XmlContent");
						// Protocol stays "ldap" unless the controller XML is present; if it is
						// present, its Protocol element is used even when that element is empty.
						protocol = m_XMLParse.getValueFromXml(XmlContent, "Protocol");
					}

					if (infoFromINI == null) {
						infoFromINI = new InfoFromINI("NGOConnectCabinet");
					}
					
					JitOperations jitOperations = new JitOperations(userInformation, jitInformation, strInputXml, connect_o, con,protocol);
					String returnedString = jitOperations.performJITOperations(username, infoFromINI,connectADAndFetchProperty);
					// A maker-checker outcome replaces the status with -340. Exceptions from JIT
					// provisioning are logged and the status from authentication is kept.
					if(returnedString != null && returnedString.equalsIgnoreCase("MAKER_CHECKER_REQUEST_SENT_SUCCESSFUL")) {
						connect_o.setStatus(-340);
						connect_o.setMessage("MAKER_CHECKER_REQUEST_SENT_SUCCESSFUL_FORUSER_ADDITION");
					}
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
				}
			}
		}
		return connect_o;
	}

	/*
	 * 
	 * This method will return the user information from database 
	 * parameter:-User name and connect
	 * return:-Map containing DistinguishedName,DomainName and XmlContent
	 * 
	 * */
	public Map<String, String> userDomainInformation(String strUserName, Connection con,ConnectDS connect_o) {
		Statement stmt = null;
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		Map<String, String> userInformation = new HashMap<String, String>();
		// The names "supervisor" and "supervisor2" are never treated as domain users and return
		// status 0 with an empty map before any query.
		if(strUserName!=null && (strUserName.equalsIgnoreCase("supervisor") || strUserName.equalsIgnoreCase("supervisor2"))) {
			connect_o.setMessage("NOT_A_DOMAIN_USER");
			connect_o.setStatus(0);
			return userInformation;
		}
		try {
			stmt = con.createStatement();
			// The user row is matched case-insensitively by upper-casing both sides. The domain it
			// names is then used to fetch that domain's DCINFO.XML, which is wrapped in a
			// DomainController root so its elements can be read as one document.
			pstmt = con.prepareStatement("SELECT * FROM PDBDomainUser WHERE UPPER(USERNAME) = ?");
			pstmt.setString(1, strUserName.toUpperCase());
			resultset = pstmt.executeQuery();
			if (resultset != null && resultset.next()) {
				String userDistinguishedname = sanitize_String(resultset.getString("DistinguishedName"));
				userInformation.put("DistinguishedName", userDistinguishedname);
				String strDomainName = sanitize_String(resultset.getString("DomainName"));
				userInformation.put("DomainName", strDomainName);
				
				// The first result set and statement are closed before the variables are reused,
				// since the finally block only closes the last objects assigned.
				resultset.close();
				pstmt.close();
				pstmt = con.prepareStatement("select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
				pstmt.setString(1, strDomainName.toUpperCase());
				resultset = pstmt.executeQuery();
				if (resultset != null && resultset.next()) {
					String XmlContent = sanitize_String(resultset.getString(1));
					userInformation.put("XmlContent", "<DomainController>"+XmlContent+"</DomainController>");
					connect_o.setStatus(1);
				} else {
					connect_o.setMessage("DOMAIN_NOT_REGISTERD");
					connect_o.setStatus(-1002);
				}

			} else {
				connect_o.setMessage("NOT_A_DOMAIN_USER");
				connect_o.setStatus(0);
			}
		} catch (SQLException q) {
			// -1101 marks an SQL failure; the exception and its message are kept on the ConnectDS
			// for the caller.
			connect_o.setException(q);
			connect_o.setStatus(-1101); 																	//SQL ERROR
			connect_o.setMessage(q.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (resultset != null)
					resultset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				connect_o.setException(e);
				connect_o.setMessage(e.getMessage());
			}
		}
		return userInformation;
	}

	/* Doubles single quotes and then collapses doubled quotes back to single ones.
	 * 
	 * */
	private String sanitize_String(String property) {
		if(property!=null) {
			// For example "a'b" becomes "a''b" and then "a'b" again; null stays null.
			String sanitizedValue= property.replaceAll("'", "''");
			sanitizedValue = sanitizedValue.replaceAll("''", "'");
			return sanitizedValue;
		}
		return null;
	}

	/*
	 * Authenticates the user against the AD/Azure AD/Sun One/other directory server.
	 * The directory type comes from the domain controller XML, or from the info.ini file if missing.
	 * parameter: Map contain domainName,Distinguishedname and domaincontroler.xml information
	 * 			  and ConnectDS
	 * Output:- ConnectDS with the authentication result
	 * 
	 * */
	public ConnectDS userAuthentication(Map userInformation, ConnectDS connect_o) {
	
		String authInfo = "";
		String directoryType = null;
		String XmlContent = (String) userInformation.get("XmlContent");
		// DirectoryType in the controller XML wins over the DirectoryService INI entry. If both
		// are null, the equalsIgnoreCase call throws, and that exception is caught as status -1
		// with "AD_TYPE_NOT_FOUND".
		directoryType = m_XMLParse.getValueFromXml(XmlContent, "DirectoryType");
		if (infoFromINI == null) {
			infoFromINI = new InfoFromINI("NGOConnectCabinet");
		}
	
		if (directoryType == null)
			directoryType = infoFromINI.getProperty("DirectoryService");
		try {
			if (directoryType.equalsIgnoreCase("ActiveDS")) {
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} else if (directoryType.equalsIgnoreCase("AzureAD")) {
				Authenticable adAuth = new AzureAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			}else if (directoryType.equalsIgnoreCase("Default") || directoryType.equalsIgnoreCase("SunOne") || directoryType.equalsIgnoreCase("IPlanet") || directoryType.equalsIgnoreCase("OID")) {
				Authenticable adAuth = new DefaultAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} else {
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} 
		} catch (Exception e) {
			authInfo = "AD_TYPE_NOT_FOUND";
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			e.printStackTrace();
			connect_o.setStatus(-1);
			connect_o.setMessage(authInfo);
		}
		return connect_o;
	}
	/**
	 * Returns the domain's DCINFO.XML wrapped in a DomainController root, or null when no row
	 * matches or an SQL error is logged.
	 */
	public String getXMLContentForDomain(String domainName, Connection con) {
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(
					"select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
			pstmt.setString(1, domainName.toUpperCase()); // Parameterized Query
			resultset = pstmt.executeQuery();
			if (resultset != null && resultset.next()) {
				String XmlContent = resultset.getString(1);
				return "<DomainController>"+XmlContent+"</DomainController>";
			} else {
				return null;
			}
	
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			}
		}
		return null;
	}

	public Map<String, String> getXMLConfigContentForDomain(String username, Connection con) {
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		Map<String, String> jitInformation = new HashMap<String, String>();
		String domainName =null;
		String isJitEnabled = "N";
		String sessionid = null;
		if(username!=null && username.contains("@")) {
			domainName = username.substring(username.indexOf("@") + 1);
		}
		
		try {
			if(domainName==null || domainName.equals("")) {
				pstmt = con.prepareStatement(
						"select XmlContent,DomainName from PdbLdapXml WHERE  UPPER(XmlName)='CONFIG.XML'");
			}else {
				pstmt = con.prepareStatement(
						"select XmlContent,DomainName from PdbLdapXml WHERE  UPPER(XmlName)='CONFIG.XML' AND UPPER(DomainName) = ?");
				pstmt.setString(1, domainName.toUpperCase()); 						// Parameterized Query
			}
			resultset = pstmt.executeQuery();
			if (resultset != null && resultset.next()) {
				String XmlContent = resultset.getString(1);
				domainName = resultset.getString(2);
				isJitEnabled = m_XMLParse.getValueFromXml(XmlContent, "JITEnabled");
				sessionid = m_XMLParse.getValueFromXml(XmlContent, "SessionId");
				jitInformation.put("JITEnabled", isJitEnabled);
				jitInformation.put("CreateUserWithoutGroup", m_XMLParse.getValueFromXml(XmlContent, "CreateUserWithoutGroup"));
				// The domain name is taken from the row rather than from the user name, so it is
				// filled even when the query was unfiltered.
				jitInformation.put("JIT_DOMAIN", domainName);
				if (sessionid != null)
					jitInformation.put("SessionId", sessionid);
				
				int rows = 1;
				// The remaining rows are only counted; with more than one match, the first row's
				// settings are still returned along with an ERROR_DOMAIN_COUNT flag.
				while (resultset.next()) {
					rows++;
				}
				if(rows>1) {
					jitInformation.put("ERROR_DOMAIN_COUNT", "MORE_THAN_ONE_DOMAIN_REGISTERED_PROVIDE_USER_WITH_DOMAIN");
				}
				return jitInformation;
			} else {
				return null;
			}
	
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			}
		}
		return null;
	}

	public boolean checkIfUserExist(String userName, Connection con) {
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		try {
			if (userName.indexOf("@")>-1) {
				userName = userName.substring(0, userName.indexOf("@"));
			}
			pstmt = con.prepareStatement("SELECT * FROM PDBUser WHERE UPPER(USERNAME) = ?");
			pstmt.setString(1, userName.toUpperCase()); // Parameterized Query
			resultset = pstmt.executeQuery();
			if (resultset != null && resultset.next()) {
				return true; // user exist
			}
			return false;
		}catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			}
		}
		return false;
	}
	/**
	 * Resolves only the controller XML for an already known domain, for users who have no
	 * PDBDomainUser row. The status codes are the same as userDomainInformation, and the
	 * supervisor names are refused in the same way.
	 */
	public Map<String, String> domainInformation(String strUserName, String strDomainName, Connection con,ConnectDS connect_o) {
		Statement stmt = null;
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		Map<String, String> userInformation = new HashMap<String, String>();
		if(strUserName!=null && (strUserName.equalsIgnoreCase("supervisor") || strUserName.equalsIgnoreCase("supervisor2"))) {
			connect_o.setMessage("NOT_A_DOMAIN_USER");
			connect_o.setStatus(0);
			return userInformation;
		}
		try {
			stmt = con.createStatement();
			
			pstmt = con.prepareStatement("select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
			pstmt.setString(1, strDomainName.toUpperCase());
			resultset = pstmt.executeQuery();
			if (resultset != null && resultset.next()) {
				String XmlContent = sanitize_String(resultset.getString(1));
				userInformation.put("XmlContent", "<DomainController>"+XmlContent+"</DomainController>");
				connect_o.setStatus(1);
			} else {
				connect_o.setMessage("DOMAIN_NOT_REGISTERD");
				connect_o.setStatus(-1002);
			}
		} catch (SQLException q) {
			connect_o.setException(q);
			connect_o.setStatus(-1101); 																	//SQL ERROR
			connect_o.setMessage(q.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (resultset != null)
					resultset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				connect_o.setException(e);
				connect_o.setMessage(e.getMessage());
			}
		}
		return userInformation;
	}
}
