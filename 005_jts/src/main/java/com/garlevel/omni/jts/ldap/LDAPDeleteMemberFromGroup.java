/*
 * Decides whether removing a user from a group may go ahead or must be refused because the
 * directory service owns that membership. executeIn skips all checks when Hook is No and requires
 * UserIndex. It looks the user's name up in PDBUSER and lets supervisor and supervisor2 through,
 * then looks for a PDBDOMAINUSER row. Users without such a row pass. For a domain user, the
 * domain's stored XML decides: without DoSynch true the request passes; with DoSynch true but
 * GroupSynch not true, only removal from group 1 is refused; with both true, every removal is
 * refused. Each refusal sets a message and status on the ConnectDS and throws.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 Purpose:This class is used to delete the member to the group  passed to the LDAP
 **/


public class LDAPDeleteMemberFromGroup {



	String m_strGroupIndex		=	"";
	String m_strUserIndex		=	"";
	String strCabinet			=	"";
	String strUserDBId			=	"";

	InfoFromINI oLdapINI = null;

	String m_DoSynch = null;
	String m_GroupSynch = null;
	String strHook = null;
	
	/**
	 * Set once the user has a PDBDOMAINUSER row; only then are the domain's synchronisation flags
	 * consulted.
	 */
	boolean m_DomainUser = false;
	XMLParse m_XMLParse		= null;

	String strUserName = "";
	AuthenticateUser authenticateUser = null;

	public LDAPDeleteMemberFromGroup()
	{
		super();
		m_XMLParse=new XMLParse();
		oLdapINI= new InfoFromINI("DeleteMemberfromGroup");
		new AuthenticateUser();
	}

	/** This method is used to execute the input XML  pass for delete member to the group
	 **/




	public XMLParser executeIn(String strInputXml,Connection conn,ConnectDS deleteUserConnect) throws Exception
	{
		strHook = m_XMLParse.getValueFromXml(strInputXml, "Hook");
		if(strHook!=null&&strHook.equalsIgnoreCase("No"))
			return new XMLParser(strInputXml);


		String strUserName = "";
		String domainName = "";
		m_strGroupIndex=m_XMLParse.getValueFromXml(strInputXml,"GroupIndex");
		strCabinet=m_XMLParse.getValueFromXml(strInputXml,"CabinetName");
		strUserDBId=m_XMLParse.getValueFromXml(strInputXml,"UserDBId");


		String strUserIndex		=	m_XMLParse.getValueFromXml(strInputXml,"UserIndex");
		// Only a missing tag is caught here; an empty or non-numeric value fails later in
		// Integer.parseInt.
		if(strUserIndex==null)
		{
			deleteUserConnect.setMessage("User Index not passed");
			deleteUserConnect.setStatus(-325);
			throw new Exception ("User Index not passed");
		}

		Statement stmt=null;
		ResultSet resultset = null;
		try
		{
			stmt=conn.createStatement();
			// parsed as a number so that it cannot alter the query text
			int userIndex = Integer.parseInt(strUserIndex);
			String strDBName = ServerProperty.getReference().getDatabaseType(strCabinet);
			String strQry = "";
			if(strDBName.equals("mssql")){
				strQry = "SELECT UserName FROM PDBUSER  WITH (NOLOCK) WHERE USERINDEX="+userIndex;
			}else{
				strQry = "SELECT UserName FROM PDBUSER WHERE USERINDEX="+userIndex;
			}
			resultset = stmt.executeQuery(strQry);

			// A user index with no PDBUSER row is refused with -326 rather than passed through,
			// and supervisor names, in any case, return before the domain lookup.
			if(resultset!=null&&resultset.next()){
				strUserName = resultset.getString(1);
				if (strUserName!=null)
					if(strUserName.compareToIgnoreCase("supervisor") == 0 || strUserName.compareToIgnoreCase("supervisor2") == 0){
						return new XMLParser(strInputXml);
				}
			}else{
				deleteUserConnect.setMessage("Specified user index does not exist in the cabinet.");
				deleteUserConnect.setStatus(-326);
				throw new Exception("Specified user index does not exist in the cabinet.");
			}
			// The same Statement is reused, and under JDBC, running the second query closes the
			// first ResultSet.
			if(strDBName.equals("mssql")){
				strQry = "SELECT DomainName FROM PDBDOMAINUSER  WITH (NOLOCK) WHERE USERINDEX = "+userIndex;				
			}else{
				strQry = "SELECT DomainName FROM PDBDOMAINUSER WHERE USERINDEX = "+userIndex;
			}
			resultset= stmt.executeQuery(strQry);
			if (resultset != null && resultset.next()) {
				m_DomainUser = true;
				domainName = resultset.getString(1);
			}
		}finally {
			try
			{
				if(resultset != null) {
					resultset.close();
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			}
			try
			{
				if(stmt != null) {
					stmt.close();
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			}

		}
		if (!m_DomainUser) {

			return new XMLParser(strInputXml);
		}
		authenticateUser = new AuthenticateUser();
		String XMLContent = authenticateUser.getXMLContentForDomain(domainName,conn);

		 // DoSynch and GroupSynch must hold the word true, in any case, to count as on; any other
		 // value, including Y, is treated as off.
		 m_DoSynch = m_XMLParse.getValueFromXml(XMLContent,"DoSynch");
		 m_GroupSynch = m_XMLParse.getValueFromXml(XMLContent,"GroupSynch");

		 if (m_DoSynch == null)
			  m_DoSynch = "N";
		 if (m_GroupSynch == null)
			  m_GroupSynch = "N";

		 if (m_DoSynch.equalsIgnoreCase("true")==false) {
				
				return new XMLParser(strInputXml);
			} else {
				if (m_GroupSynch.equalsIgnoreCase("true")==false) {
					// The comparison is on the text, so only the exact value "1" is refused with
					// -327 when DoSynch is on and GroupSynch is off; a value such as "01" passes.
					if (m_strGroupIndex.equalsIgnoreCase("1")) {
						deleteUserConnect.setMessage("Membership to a Everyone group can only be removed from Directory Service Domain.");
						deleteUserConnect.setStatus(-327);
						throw new Exception ("Membership to a Everyone group can only be removed from Directory Service Domain");
					}
							return new XMLParser(strInputXml);

			}
				// Reached only when both flags are true; for example, DoSynch TRUE with GroupSynch
				// true gives status -328 for any group.
				deleteUserConnect.setMessage("Member to a group can only be deleted from Directory Service Domain.");
				deleteUserConnect.setStatus(-328);
				throw new Exception ("Member to a group can only be deleted from Directory Service Domain");
		  }

	}
}
