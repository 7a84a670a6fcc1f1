/*
 * Prepares an add-user request XML for a domain user and then records which domain the user
 * belongs to. executeIn finds the domain in one of three ways: from a name@domain suffix that is
 * checked against pdbldapxml, from the DomainName tag, or from the only registered domain. When no
 * domain or several domains apply, it sets a status on the ConnectDS and throws. Unless Hook is
 * No, it refuses users of domains whose stored settings have DoSynch Y, then rewrites the
 * PasswordNeverExpire, DomainName and DistinguishedName tags. addDomainInformation then inserts
 * the PDBDOMAINUSER row, using the domain kept in registerdDomain.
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

/**
 Purpose:This class is used to add user passed to the LDAP
 **/
public class LDAPAddUser {

	String m_strPassword	=   "";
	String m_strUsername    =   "";
	String m_strCabinetName =   "";
	String m_strInputXml 	=	"";
	String m_strConnectionID = "";
	/**
	 * Cleared when the request's Hook tag is No; otherwise stays true.
	 */
	boolean m_Hook=true;
	XMLParse m_XMLParse    	= null;
	XMLResponse m_XMLResponse = null;

	//store the domain name which is used to add this user
	String registerdDomain = null;
	/**
	 * Number of distinct registered domains counted when the request names no domain; anything
	 * above 1 refuses the add.
	 */
	int rows;
	String strHook;
	/**
	 * Read from the domain's stored XML and defaulted to N when absent; the value Y blocks the
	 * add.
	 */
	String m_DoSynch = null;
	String m_GroupSynch = null;
	AuthenticateUser authenticateUser = null;

	public LDAPAddUser()
	{
		super();
		m_XMLParse		= new XMLParse();
		m_XMLResponse	=	new XMLResponse();
		authenticateUser = null;
	}

	/** This method is used to execute the input XML  pass for creating user
	 **/

	public XMLParser executeIn(String strInputXml,Connection conn,ConnectDS adduser) throws  Exception
	{
		// Filled only from an @ suffix in Name; left empty, the domain comes from the DomainName
		// tag or from the registry.
		String m_domainName = "";

		this.m_strUsername = m_XMLParse.getValueFromXml(strInputXml, "Name");
		this.registerdDomain = m_XMLParse.getValueFromXml(strInputXml, "DomainName");
		//get the actual user name and domain name
		if(m_strUsername.contains("@")){
			// For Name "user1@dom1" this gives user1 and dom1, and "a@b@c" gives a and b with c
			// dropped. "@dom1" has an empty first part, so it is left as is. "user1@" also stays,
			// because split drops trailing empty strings.
			String[] tempUserNameAndDomain = m_strUsername.split("@");
			if(tempUserNameAndDomain.length >= 2 && !tempUserNameAndDomain[0].equals("")){
				m_domainName = tempUserNameAndDomain[1];
				m_strUsername = tempUserNameAndDomain[0];
			}
		}

		// The literal text null counts as no domain, the same as an empty value.
		if(m_domainName != null && !m_domainName.equals("") && !m_domainName.equalsIgnoreCase("null")){
			// Name is rewritten to the bare user name so that later steps and the returned XML no
			// longer carry the suffix.
			strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "Name", m_strUsername,1);
			PreparedStatement pstamt = null;
			ResultSet resultset = null;

			try{
				// Both sides are upper-cased, so the match ignores case, and the stored spelling
				// of the domain replaces the one the caller typed.
				pstamt = conn.prepareStatement("select Distinct(domainname) from pdbldapxml WHERE UPPER(domainname) = ?");
				pstamt.setString(1, m_domainName.toUpperCase());
				resultset = pstamt.executeQuery();
				if (resultset != null && resultset.next()) {
					registerdDomain = resultset.getNString(1);
				}else{
					// Status -321 on the ConnectDS, together with the thrown exception, is how the
					// caller learns the domain is unknown.
					adduser.setMessage("Domain "+m_domainName+" is not registered.");
					adduser.setStatus(-321);
					throw new Exception("Domain "+m_domainName+" is not registered");
				}
			}finally{
				if(resultset!=null) {
					resultset.close();
				}
				if(pstamt!=null) {
					pstamt.close();
				}
			}
		}else{
			// Without an @ suffix, a non-empty DomainName tag is used as given; only a missing or
			// empty tag sends the lookup to the registry.
			if(registerdDomain == null || registerdDomain.equals("")){
				Statement stmt=null;
				ResultSet resultset=null;
				try {
				stmt=conn.createStatement();
				String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
				String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
				String strQry = "";
				// On SQL Server the read uses NOLOCK so that it does not wait on locks held by
				// other transactions.
				if(strDBName.equals("mssql")){					
					strQry = "select Distinct(domainname) from pdbldapxml WITH (NOLOCK)";					
				}else{					
					strQry = "select Distinct(domainname) from pdbldapxml";					
				}
				
				resultset = stmt.executeQuery(strQry);

				// The first domain is kept and the remaining rows are only counted. Two or more
				// domains are refused with -320, because the request gives no way to choose
				// between them.
				if(resultset!=null&&resultset.next()){
					rows = 1;
					registerdDomain = resultset.getString(1);
					while(resultset.next()){
						rows++;
					}
					if(rows > 1){
						adduser.setMessage("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
						adduser.setStatus(-320);
						throw new Exception("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
					}
				}
				}finally {
				if(resultset!=null)
				resultset.close();
				if(stmt!=null)
				stmt.close();
				}
				}
			// An empty pdbldapxml table leaves registerdDomain unset, and that case is reported
			// here as -321.
			if(registerdDomain == null || registerdDomain.equals("") || registerdDomain.equalsIgnoreCase("null")){
				adduser.setMessage("No domain registerd");
				adduser.setStatus(-321);
				throw new Exception("No domain registerd");
			}
		}

		
		// Hook No returns after the domain is resolved and Name is stripped, but before the
		// synchronisation check and the tag rewrites.
		strHook = m_XMLParse.getValueFromXml(strInputXml, "Hook");
		if(strHook!=null&&strHook.equalsIgnoreCase("No"))
		{
			m_Hook = false;
			return new XMLParser(strInputXml);
		}
		
		authenticateUser = new AuthenticateUser();
		// The domain's stored XML supplies DoSynch and GroupSynch; when that XML is null or empty,
		// both stay unset.
		String XMLContent = authenticateUser.getXMLContentForDomain(registerdDomain,conn);
		if (XMLContent != null &&  (!(XMLContent.equalsIgnoreCase("")))){
			 m_DoSynch = m_XMLParse.getValueFromXml(XMLContent,"DoSynch");
			 m_GroupSynch = m_XMLParse.getValueFromXml(XMLContent,"GroupSynch");
		}
		
		if (m_DoSynch == null)
		m_DoSynch = "N";
		// Only Y, in any case, blocks the add with -322; GroupSynch is read but not consulted in
		// this method.
		if (m_DoSynch.equalsIgnoreCase("Y")) {
			adduser.setMessage("Domain User can only be added through Directory Service Synchronization");
			adduser.setStatus(-322);
			throw new Exception (
			"Domain User can only be added through Directory Service Synchronization");
		}
		
		
		// A negative position is taken to mean the tag is absent, and the tag is then appended
		// after PersonalName; otherwise its value is replaced. Either way the request leaves with
		// PasswordNeverExpire Y.
		int retVal=m_XMLParse.getTagPosition(strInputXml,"PasswordNeverExpire",1);
		if(retVal<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName",
					"PasswordNeverExpire","Y",1);
		}
		else
		{
			strInputXml=m_XMLResponse.changeValueInXml(strInputXml,"PasswordNeverExpire","Y",1);
		}
		
		
		// DomainName is overwritten even when the caller sent another value: Name user1@dom1 with
		// DomainName dom2 ends as dom1, in its stored spelling.
		retVal=m_XMLParse.getTagPosition(strInputXml,"DomainName",1);
		if(retVal<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName",
					"DomainName", registerdDomain,1);
		}
		else
		{
			strInputXml=m_XMLResponse.changeValueInXml(strInputXml,"DomainName", registerdDomain,1);
		}
		
		
		// Unlike the other two tags, an existing DistinguishedName is kept; only a missing one is
		// set to user@domain.
		retVal=m_XMLParse.getTagPosition(strInputXml,"DistinguishedName",1);
		if(retVal<0)
		{
			strInputXml=m_XMLResponse.AppendOutputXml(strInputXml,"PersonalName",
					"DistinguishedName", (this.m_strUsername + "@" + registerdDomain),1);
		}
		return new XMLParser(strInputXml);
	}
	/*
	 * inserts records into the tables PDBDOMAINUSER which maintains the record
	 * of the user and the domain he belongs to
	 * 
	 */
	public boolean addDomainInformation(Connection con,String userIndex,String userName,String distinguishedName)
	{
		// Relies on registerdDomain set by executeIn on the same instance, so executeIn must run
		// first. A non-numeric userIndex throws NumberFormatException, while SQL errors are
		// logged and give false.
		PreparedStatement updatetab = null;

		try {
			updatetab = con
					.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ? , ?,?,? )");
			int index = Integer.parseInt(userIndex);
			String userDistingushedName = distinguishedName;
			// A null or empty distinguishedName falls back to the same user@domain form that
			// executeIn writes, so user1 with domain dom1 gives user1@dom1.
			if(userDistingushedName == null || userDistingushedName.equals(""))
				userDistingushedName = userName + "@" + this.registerdDomain;
			updatetab.setString(1, userName);
			updatetab.setString(2, this.registerdDomain);
			updatetab.setInt(3, index);
			updatetab.setString(4, userDistingushedName);
			updatetab.executeUpdate();
			return true;
		} catch (SQLException e) {
			// Insert failures are only logged, and the caller sees false.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} finally {
			// A failure while closing is caught and logged here, so it cannot replace a true that
			// has already been returned.
			try {
				if(updatetab!=null)
					updatetab.close();
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
		}
		return false;
	}
}
