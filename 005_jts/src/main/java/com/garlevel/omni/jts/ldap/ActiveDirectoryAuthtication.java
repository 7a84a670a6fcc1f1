/*
 * Authenticates a directory user by binding over LDAP through JNDI. authnticateUser gathers
 * settings from the user map, the XML content and InfoFromINI, then calls connectToServer. It
 * first tries the DC stored for the cabinet. If there is none, or it is unreachable (status 300),
 * it tries each DC from the XML list in the order listed. connectToServer builds the JNDI
 * environment, binds, and reports the outcome in a ConnectDS: a context on success, otherwise a
 * numeric status.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ActiveDirectoryAuthtication implements Authenticable{



	XMLResponse m_XMLResponse=null;
	XMLParse m_XMLParse=null;
	public ActiveDirectoryAuthtication(){
		m_XMLResponse = new XMLResponse();
		m_XMLParse = new XMLParse();
	}

	public ConnectDS connectToServer(String strDCName,String LDAPPort,String userName,String pwd,String strDomain,String strDistinguishedName,String strLogOutTime,String protocol,String security_authentication,String strDistinguishedNameForConnection){
		String providerUrl=null;
		Hashtable env = new Hashtable (11);
		DirContext ctx = null;
		// The value is used as the JNDI connect timeout in milliseconds; it is trimmed below
		// because XML values may carry spaces.
		if(strLogOutTime==null)
			strLogOutTime="15000";//Default connect timeout in milliseconds
		
		//to remove surrounding spaces if there are any in the value taken from XML
		strLogOutTime = strLogOutTime.trim();
		ConnectDS o_connect=new ConnectDS();
		
		try
		{
			InitialDirContext initialDirContext = null;

			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			// A null or empty port falls back to 389.
			if (LDAPPort == null || LDAPPort.length() == 0) {
				LDAPPort = "389";
			}
			providerUrl=protocol+"://"+strDCName + ":" + LDAPPort+"/";		

			env.put(Context.PROVIDER_URL, providerUrl);
			String strusername=strDistinguishedName.substring(0,strDistinguishedName.indexOf("@"));
			if(strusername.equalsIgnoreCase(userName))
			{
				// Returns 302 at once without contacting the server.
				if ((pwd == null || pwd.length() == 0) && "simple".equalsIgnoreCase(security_authentication))
				{
					// A simple bind without a password is an unauthenticated bind
					o_connect.setContext(null);
					o_connect.setStatus(302);/*STATUS_TYPE_PASSWORD_INCORRECT*/
					return o_connect;
				}
				env.put(Context.REFERRAL, "follow");			
				env.put(Context.SECURITY_AUTHENTICATION,security_authentication);
				// The principal is the possibly prefixed DN, while the name check above uses the
				// unprefixed one.
				env.put(Context.SECURITY_PRINCIPAL,strDistinguishedNameForConnection);
				env.put(Context.SECURITY_CREDENTIALS,pwd);
			}
			else
			{
				o_connect.setContext(null);
				o_connect.setStatus(-1102);
				o_connect.setMessage("USER_NAME_NOTCORRECT");
				return o_connect;
			}

			//Connect timeout in milliseconds
			env.put("com.sun.jndi.ldap.connect.timeout", strLogOutTime);

			// Constructing the context performs the bind, so any connection or credential failure
			// arrives as one of the exceptions below.
			initialDirContext = new InitialDirContext(env);

			ctx = initialDirContext;		
			o_connect.setContext(ctx);
		}
		catch(CommunicationException cex)
		{
			o_connect.setContext(null);
			// authnticateUser treats 300 as "unreachable, try the next DC"; every other status
			// ends its search.
			o_connect.setStatus(300);/*Active directory ping time reached (for DC connectivity failed)*/
			o_connect.setException(cex);
			o_connect.setMessage("Active directory connection failed");

		}
		catch(AuthenticationException aEx)
		{
			String strMsg=aEx.getMessage();
			// The code is the three characters starting five past "data". For example, "... data
			// 52e, v..." yields "52e". If "data" is absent, index is -1 and characters 4 to 6 of
			// the message are used instead.
			int index=strMsg.indexOf("data");
			String errortype=strMsg.substring(index + 5,index + 8).trim();

			o_connect.setContext(null);
			o_connect.setException(aEx);
			if(errortype.equalsIgnoreCase("533"))
				o_connect.setStatus(301);/*STATUS_TYPE_ACTIVE_ACC_DISABLED*/
			else if(errortype.trim().equalsIgnoreCase("52e"))
				o_connect.setStatus(302);/*STATUS_TYPE_PASSWORD_INCORRECT */
			else if(errortype.trim().equalsIgnoreCase("530"))
				o_connect.setStatus(303);/*STATUS_TYPE_ACTIVE_RESTRICED_LOGONPLACE*/
			else if(errortype.trim().equalsIgnoreCase("531"))
				o_connect.setStatus(304);/*STATUS_TYPE_ACTIVE_RESTRICED_LOGONTYPE*/
			else if(errortype.trim().equalsIgnoreCase("532"))
				o_connect.setStatus(302);/*STATUS_TYPE_PASSWORD_INCORRECT*/
			else if(errortype.trim().equalsIgnoreCase("701"))
				o_connect.setStatus(305);/*STATUS_TYPE_ACTIVE_ACCEXPIRES*/
			else if(errortype.equalsIgnoreCase("525"))
				o_connect.setStatus(307);/*STATUS_TYPE_ACTIVE_USER_NOTEXIST =307;*/
			else if(errortype.equalsIgnoreCase("773"))
				o_connect.setStatus(308);/*STATUS_TYPE_ACTIVE_RESET_PASSWD*/
			else
				o_connect.setStatus(310);/*Other Active Directory Exceptions*/


		}
		catch(NamingException nmEx)
		{
			// CommunicationException and AuthenticationException are subclasses of
			// NamingException, so they must be caught before this block. The mapping here matches
			// the one above, except that an unmatched code gives 306 instead of 310.
			String strMsg=nmEx.getMessage();
			int index=strMsg.indexOf("data");
			String errortype=strMsg.substring(index + 5,index + 8).trim();

			o_connect.setContext(null);
			o_connect.setException(nmEx);
			
			if(errortype.equalsIgnoreCase("533"))
				o_connect.setStatus(301);/*STATUS_TYPE_ACTIVE_ACC_DISABLED*/
			else if(errortype.trim().equalsIgnoreCase("52e"))
				o_connect.setStatus(302);/*STATUS_TYPE_PASSWORD_INCORRECT */
			else if(errortype.trim().equalsIgnoreCase("530"))
				o_connect.setStatus(303);/*STATUS_TYPE_ACTIVE_RESTRICED_LOGONPLACE*/
			else if(errortype.trim().equalsIgnoreCase("531"))
				o_connect.setStatus(304);/*STATUS_TYPE_ACTIVE_RESTRICED_LOGONTYPE*/
			else if(errortype.trim().equalsIgnoreCase("532"))
				o_connect.setStatus(302);/*STATUS_TYPE_PASSWORD_INCORRECT*/
			else if(errortype.trim().equalsIgnoreCase("701"))
				o_connect.setStatus(305);/*STATUS_TYPE_ACTIVE_ACCEXPIRES*/
			else if(errortype.equalsIgnoreCase("525"))
				o_connect.setStatus(307);/*STATUS_TYPE_ACTIVE_USER_NOTEXIST =307;*/
			else if(errortype.equalsIgnoreCase("773"))
				o_connect.setStatus(308);/*STATUS_TYPE_ACTIVE_RESET_PASSWD*/
			else
				o_connect.setStatus(306);/*Other Exceptions*/
		}
		catch(Exception nmEx){
			// Any other exception, including a parsing failure above, is reported as 305.
			o_connect.setContext(null);
			o_connect.setStatus(305);/*STATUS_TYPE_ACTIVE_ACCEXPIRES*/
			o_connect.setException(nmEx);
		}
		return o_connect;
	}

	/**
	 * Returns null only when userInfo yields no stored DC and the fallback path is skipped, which
	 * cannot happen. Otherwise it returns the last ConnectDS produced, or a fresh one with status
	 * 300 when no DC is listed.
	 */
	@Override
	public ConnectDS authnticateUser(Map userInfo,InfoFromINI infoFromINI) {
		ConnectDS o_connect = null;
		
		String strLogOutTime = "15000";
		String protocol = "ldap";
		String XmlContent = "";
		String strDCandPort = null;

		String cabinetName = (String)userInfo.get("CabinetName");
		String strDomainUserName = (String)userInfo.get("Username");
		String strDomainName = (String)userInfo.get("DomainName");
		String strSecretWord = (String)userInfo.get("Password");
		String strDistinguishedName = (String)userInfo.get("DistinguishedName");
		NG_LDAPDCInfo o_ldapdcinfo=null;
		int index=0;
		String tempDCandPort = null;
		String strDCName = null;
		String strLDAPPort = null;
		
		String strDistinguishedNameForConnection = strDistinguishedName;

		if (userInfo.containsKey("XmlContent"))
			XmlContent = (String)userInfo.get("XmlContent");

		if (userInfo.containsKey("prefixfordmainuser"))	{
			String prefixForDmainuser = (String)userInfo.get("prefixfordmainuser");
			strDistinguishedNameForConnection = prefixForDmainuser+strDistinguishedName;
		}

		// An XML value takes precedence and the INI property is the fallback. If both are null,
		// connectToServer applies its 15000 ms default.
		strLogOutTime = m_XMLParse.getValueFromXml(XmlContent,"LogOutTime");
		if(strLogOutTime==null)
			strLogOutTime = infoFromINI.getProperty("LogOutTime");

		protocol = m_XMLParse.getValueFromXml(XmlContent,"Protocol");
		if(protocol==null)
			protocol = infoFromINI.getProperty("Protocol");

		// A missing or empty setting means a simple bind.
		String Security_Authentication = m_XMLParse.getValueFromXml(XmlContent,"Security_Authentication");   
		if(Security_Authentication==null || Security_Authentication.equals("")){
			Security_Authentication = "simple";
		}

		// A NullPointerException is only logged; strDCandPort stays null and the XML DC list is
		// used instead.
		try {
			strDCandPort = InfoFromINI.getDCInfoList(cabinetName);
		} catch (NullPointerException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}

		if(strDCandPort!=null){
			// The stored value is split at its first colon into host and port.
			strDCName= strDCandPort.substring(0,strDCandPort.indexOf(":"));
			strLDAPPort= strDCandPort.substring(strDCandPort.indexOf(":")+1,strDCandPort.length());
			o_connect=connectToServer(strDCName,strLDAPPort,strDomainUserName,strSecretWord,strDomainName,strDistinguishedName,strLogOutTime,protocol,Security_Authentication,strDistinguishedNameForConnection);
			
		}

		// The null check comes first, so o_connect is read only after a stored DC was tried.
		if (strDCandPort==null ||o_connect.iStatus==300){
			ArrayList dcarraylist=new ArrayList();
			NG_LDAPXmlList DCListInfo=m_XMLResponse.createList(XmlContent,"DomainController","DCInfo");
			DCListInfo.reInitialize();	

			while(DCListInfo.hasMoreElements())
			{
				String tempDCName=DCListInfo.getValue("DCName");
				String tempPort=DCListInfo.getValue("LDAPPort");
				String tempPrt=DCListInfo.getValue("Priority");
				// Priority must parse as an int, or NumberFormatException leaves the method; the
				// list is not reordered by it.
				int tempPriority=Integer.parseInt(tempPrt);
				o_ldapdcinfo=new NG_LDAPDCInfo(tempDCName,tempPort,tempPriority); 
				dcarraylist.add(o_ldapdcinfo);
				
				DCListInfo.skip();
			}
			// With no listed DCs, the result of the stored-DC attempt is returned, or a new
			// status-300 result if there was none.
			if(dcarraylist.isEmpty()){
				if(o_connect==null){
					o_connect=new ConnectDS();
					o_connect.setStatus(300);
				}
				return o_connect;
			}
			o_ldapdcinfo=(NG_LDAPDCInfo)dcarraylist.get(0);
			strDCName=o_ldapdcinfo.getDCName();
			strLDAPPort=o_ldapdcinfo.getLDAPPort();
			
			int aryLstSize=dcarraylist.size();
			// Each pass tries one DC. A 300 advances to the next entry, while any other status,
			// success or a credential failure, ends the loop.
			while(index<aryLstSize)
			{			
				tempDCandPort=strDCName+":"+strLDAPPort;
				o_connect=connectToServer(strDCName,strLDAPPort,strDomainUserName,strSecretWord,strDomainName,strDistinguishedName,strLogOutTime,protocol,Security_Authentication,strDistinguishedNameForConnection);
				index++;
				if(o_connect.iStatus==300)
				{			
					// Move on to the next domain controller, if there is one
					if(index<aryLstSize)
					{
						o_ldapdcinfo=(NG_LDAPDCInfo)dcarraylist.get(index);
						strDCName=o_ldapdcinfo.getDCName();
						strLDAPPort=o_ldapdcinfo.getLDAPPort();
					}
				}
				else
				{
					index--;
					// The DC that answered is stored under the cabinet name through setDCInfoList,
					// the counterpart of the getDCInfoList read at the start.
					strDCandPort=strDCName+":"+strLDAPPort;
					InfoFromINI.setDCInfoList(cabinetName,strDCandPort);					
					return o_connect;
				} 
			}
		}
		// Reached when every listed DC returned 300, so the last attempt's result is returned.
		return o_connect;
		}

}
