/*
 * Prepares an add-user request for a domain user before it is processed. It works out which
 * registered LDAP domain the user belongs to and returns the XML with the domain fields filled in.
 * When the domain is unknown, ambiguous or synchronised, it sets a status code on the ConnectDS
 * object and throws instead. The resolved domain is kept in registerdDomain, which
 * addDomainInformation later uses, so that method relies on executeIn having run first on the same
 * instance.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LDAPAddUser 
{

	/****
	 ** Class Variables
	 ****/

	String m_strPassword		= "";
	String m_strUsername		= "";
	String m_strCabinetName		= "";
	String m_strInputXml		= "";
	String m_strConnectionID	= "";
	boolean 					m_Hook = true;
	XMLParse 					m_XMLParse = null;
	XMLResponse 				m_XMLResponse = null;
	String registerdDomain		= null;
	int rows; 
	String                      strHook=null;
	
	String   m_DoSynch=null;
	String   m_GroupSynch=null;
	AuthenticateUser authenticateUser=null;

	String addUserWithDomainName = "false";
	
	public LDAPAddUser() 
	{
		m_XMLParse = new XMLParse();              
		m_XMLResponse = new XMLResponse();           
		AuthenticateUser authenticateUser = null;
	}

	public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS adduser ) throws Exception
	{
		String m_domainName="";
		m_strUsername = m_XMLParse.getValueFromXml(strInputXml, "Name");
		
		registerdDomain = m_XMLParse.getValueFromXml(strInputXml, "DomainName");

		addUserWithDomainName = m_XMLParse.getValueFromXml(strInputXml, "AddUserWithDomainName");
		
		// Example: "jdoe@corp" gives the domain "corp" and, unless AddUserWithDomainName is
		// "true", the name "jdoe". "@30000" splits to an empty first part and is left as it is.
		// With more than one '@', the text between the first two is taken as the domain.
		if(m_strUsername.contains("@"))
		{
			String[] userNameAndDomain = m_strUsername.split("@");
			if(userNameAndDomain.length >= 2)
			{
				if(userNameAndDomain[0].equals("")){ 
				//userName provided as @30000 no error should be thrown
					
				}
				else{
				m_domainName=userNameAndDomain[1];
				if(addUserWithDomainName == null || !addUserWithDomainName.equalsIgnoreCase("true"))
					m_strUsername=userNameAndDomain[0];
				}
			}
		}
				// A domain taken from the name must exist in pdbldapxml. The match ignores case,
				// and the stored spelling replaces the typed one; otherwise status -321 is set and
				// the request fails.
				if(m_domainName!=null && !m_domainName.equals("") && !m_domainName.equalsIgnoreCase("null")){
			strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "Name", m_strUsername, 1);

			PreparedStatement pstamt = null;
			ResultSet resultset = null;
			try
			{
					pstamt = conn.prepareStatement("select Distinct(domainname) from pdbldapxml WHERE UPPER(domainname) = ?");

				pstamt.setString(1,m_domainName.toUpperCase());			
					resultset = pstamt.executeQuery();
				if (resultset != null && resultset.next())
				{
					registerdDomain = resultset.getNString(1);
				}
				else
				{
						adduser.setMessage("Domain "+m_domainName+" is not registered.");
						adduser.setStatus(-321);
						throw new Exception("Domain "+m_domainName+" is not registered");
				}
			}
			finally
			{
				if(resultset!=null)
					resultset.close();
				if(pstamt!=null)
					pstamt.close();
			}
					}else
		{
		// With no domain in the name or in the DomainName tag, the one registered domain is used.
		// The loop only counts rows, and two or more rows give status -320.
		if(registerdDomain==null || registerdDomain.equals("")){
			Statement stmt = null;
			ResultSet resultset = null;
			try
			{
				stmt = conn.createStatement();
					String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
					String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
					String strQry = "";
					if (strDBName.equals("mssql")) {
						strQry = "select Distinct(domainname) from pdbldapxml WITH (NOLOCK)";
					} else {
						strQry = "select Distinct(domainname) from pdbldapxml";
					}
					resultset = stmt.executeQuery(strQry);
				if (resultset != null && resultset.next())
				{
					rows = 1;
					registerdDomain = resultset.getString(1);
					while (resultset.next())
					{
						rows++;
					}

					if (rows > 1)
					{
							adduser.setMessage("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
							adduser.setStatus(-320);
							throw new Exception("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
					}
				}
			}
			finally
			{
				if(resultset!=null)
					resultset.close();
				if(stmt!=null)
					stmt.close();
				}
			}
		// Also reached when pdbldapxml is empty or the DomainName tag held the text "null".
		if  (registerdDomain==null || registerdDomain.equals("") || registerdDomain.equalsIgnoreCase("null"))
		{
				adduser.setMessage("No domain registerd");
				adduser.setStatus(-321);
				throw new Exception("No domain registerd");
		}
		}
		
		// With Hook set to No, the XML is returned here with Name already rewritten but without
		// the domain tags added below.
		strHook=m_XMLParse.getValueFromXml(strInputXml, "Hook");

		if (strHook !=null && strHook.equalsIgnoreCase("No"))
		{
			m_Hook = false;
			return new XMLParser(strInputXml);
		}
		
		
		authenticateUser = new AuthenticateUser();
		String XMLContent = authenticateUser.getXMLContentForDomain(registerdDomain,conn); 
		
		if(XMLContent!=null && !XMLContent.equalsIgnoreCase(""))
		{
			m_DoSynch=m_XMLParse.getValueFromXml(XMLContent, "DoSynch");
			m_GroupSynch=m_XMLParse.getValueFromXml(XMLContent, "GroupSynch");
		}
		
		// A domain with no stored XML content, or with no DoSynch tag, counts as not synchronised.
		if (m_DoSynch==null)
		{
			m_DoSynch="N";
		}
		  
		if  (m_DoSynch.equalsIgnoreCase("Y"))
		{
			adduser.setMessage("Domain User can only be added through Directory Service Synchronization");
			adduser.setStatus(-322);
			throw new Exception("Domain User can only be added through Directory Service Synchronization");
		}
		
		// PasswordNeverExpire is forced to Y and DomainName to the resolved domain, each appended
		// with PersonalName as the reference tag when missing. DistinguishedName is added, as
		// name@domain, only when absent.
		int tagPosition=m_XMLParse.getTagPosition(strInputXml, "PasswordNeverExpire",1);

		if(tagPosition<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName" ,"PasswordNeverExpire","Y",1);
		}
		else
		{
			strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "PasswordNeverExpire", "Y", 1);
		}
		
		tagPosition=m_XMLParse.getTagPosition(strInputXml, "DomainName",1);

		if(tagPosition<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName" ,"DomainName",registerdDomain,1);
		}
		else
		{
			strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "DomainName", registerdDomain, 1);
		}
		
		tagPosition=m_XMLParse.getTagPosition(strInputXml, "DistinguishedName",1);

		if(tagPosition<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName" ,"DistinguishedName",m_strUsername+"@"+registerdDomain,1);
		}
		
		return new XMLParser(strInputXml);
	}
	
	/**
	 * Inserts one PDBDOMAINUSER row and returns true, or logs a SQLException and returns false. A
	 * non-numeric userIndex throws NumberFormatException, which reaches the caller, and a null or
	 * empty distinguishedName defaults to userName@registerdDomain.
	 */
	public boolean addDomainInformation(Connection con, String userIndex,String userName, String distinguishedName)
	{		

		PreparedStatement updatetab = null;
		try
		{
			updatetab = con.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ? , ?,?,? )");
			int index = Integer.parseInt(userIndex);
			String userDistingushedName = distinguishedName;
			if(userDistingushedName == null || userDistingushedName.equals(""))
				userDistingushedName = userName+"@"+ registerdDomain;  
			
				updatetab.setString(1, userName);
				updatetab.setString(2, registerdDomain);
				updatetab.setInt(3, index);
			updatetab.setString(4,userDistingushedName);
				updatetab.executeUpdate();
				return true;

		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		finally
		{
			try
			{
				if(updatetab !=null)
					updatetab.close();
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
		}
		return false;
	}	
}
