/*
 * Reads an LDAP user or group request and stamps it with a registered domain, then records created
 * domain users in PDBDOMAINUSER. executeIn resolves the domain from the request's DomainName or,
 * when that is blank, from the one distinct domain in pdbldapxml. It rejects the request with a
 * status set on the ConnectDS when no domain or several domains are found. For an OperationType 1
 * / OperationStatus A request, it forces PasswordNeverExpire to Y. executeOut and
 * addDomainInformation insert rows using registerdDomain and distinguishedName, which executeIn
 * stores on this instance, so executeIn must run first on the same object.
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
import java.util.StringTokenizer;

public class LDAPProcessUserGroupRequest
{
	String m_strPassword = "";

	String m_strUsername = "";
	String m_strCabinetName = "";
	String m_strInputXml = "";
	String m_strConnectionID = "";
	boolean m_callAdduser;
	boolean m_Hook = false;
	XMLParse m_XMLParse = null;
	XMLResponse m_XMLResponse = null;
	String strUserIndex;
	
	/**
	 * Set by executeIn and read by both insert methods; it stays null on an instance where
	 * executeIn has not run.
	 */
	String registerdDomain = null ;
	/**
	 * Count of distinct registered domains found by the last lookup; only compared against 1.
	 */
	int rows ;
	AuthenticateUser authenticateUser = null;
	
	String m_DoSynch = "" ;
	String distinguishedName = "" ;

	public LDAPProcessUserGroupRequest() 
	{
		m_XMLParse = new XMLParse();
		m_XMLResponse = new XMLResponse();
		strUserIndex = null;
		authenticateUser = new AuthenticateUser() ;
	}
	
    /**
     * Returns the request wrapped in an XMLParser, possibly with PasswordNeverExpire rewritten, or
     * throws after setting the message and status on adduser when the domain rules fail.
     */
    public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS adduser) throws Exception
    {

    	//Check if any domain registered when the input has no domain.
    	//case 1 : If only one domain registered, use it
    	//case 2 : If more than one domain registered : throw exception
         registerdDomain = m_XMLParse.getValueFromXml(strInputXml, "DomainName");
         // No domain was supplied, so fall back to the domains registered in pdbldapxml.
         if(registerdDomain==null || registerdDomain.equals("")){
	        	Statement stmt = null;
	            ResultSet resultset = null;
	 
            try{
				stmt = conn.createStatement();
	            String cabinetName = m_XMLParse.getValueFromXml(strInputXml,
						"CabinetName");
				String strDBName = ServerProperty.getReference()
						.getDatabaseType(cabinetName);
				String strQry = "";
				// The database type is looked up per cabinet; only mssql gets the NOLOCK hint, and
				// every other type runs the plain query.
				if (strDBName.equals("mssql")) {
					strQry = "select Distinct(domainname) from pdbldapxml WITH (NOLOCK)";	
				} else {
					strQry = "select Distinct(domainname) from pdbldapxml";
	            }
	            
	            resultset = stmt.executeQuery(strQry);
	           
	            // The first row supplies the candidate domain, and the remaining rows are only
	            // counted.
	            if(resultset!=null && resultset.next()){
					rows =  1;
		            registerdDomain = resultset.getNString(1);
		            while(resultset.next()) rows++;

	            	// For example, two registered domains give rows = 2, so the request fails with
	            	// status -320 instead of guessing which domain to use.
	            	if(rows>1){
						adduser.setMessage("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
						adduser.setStatus(-320);
	            	throw new Exception("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
	            	}
	            }
						if (resultset != null)
							resultset.close();
						if(stmt!=null)
							stmt.close();
            	} catch (Throwable e) {
            		throw e;
	            } finally {
	            	try {
	            		if (resultset != null)
	            			resultset.close();
	            	} catch (Exception e) {
	            		DatabaseTransactionServer.writeErrorLog( null, null, "", e );
	            	}
	            	try {
	            		if (stmt != null)
	            			stmt.close();
	            	} catch (Exception e) {
	            		DatabaseTransactionServer.writeErrorLog( null, null, "", e );
	            	}
	            }
        }
        
        //check if domain registered.
        //case1 : no domain registered
        //case2 : if any domain registered
        if(registerdDomain == null  || registerdDomain.equals("") || registerdDomain.equalsIgnoreCase("null")){
			// Reached when the domain is null, empty, or the literal text "null", whether it came
			// from the input or from pdbldapxml; the status is -321.
			adduser.setMessage("No domain registerd");
			adduser.setStatus(-321);
    		throw new Exception("No domain registerd");
    	}
    	//Check if some hook is present => set it,
    	//else proceed
    	if( strInputXml.indexOf("<Hook>") > -1){
    		// A Hook value of No returns the input unchanged and skips the DoSynch check and the
    		// password rewrite. Any other Hook value continues normally.
    		String strHook = m_XMLParse.getValueFromXml(strInputXml,"Hook");;

    		if(strHook.equalsIgnoreCase("No")){
    			m_Hook = false;
    			return new XMLParser(strInputXml);
    		}
    	}

    	String XMLContent = authenticateUser.getXMLContentForDomain(registerdDomain, conn) ;
    	// A domain configuration without DoSynch is treated as N, meaning no synchronisation.
    	m_DoSynch = m_XMLParse.getValueFromXml(XMLContent, "DoSynch");
    	if(m_DoSynch == null)
    		m_DoSynch = "N";
    	String strOperationType = m_XMLParse.getValueFromXml(strInputXml,"OperationType");
    	String strOperationStatus = m_XMLParse.getValueFromXml(strInputXml,"OperationStatus");
    	distinguishedName = m_XMLParse.getValueFromXml(strInputXml,"DistinguishedName");
    	// Only an add (type 1, status A) is checked. When synchronisation is on, manual adds are
    	// refused with status -322.
    	if(strOperationType != null && strOperationType.equalsIgnoreCase("1") && strOperationStatus != null && strOperationStatus.equalsIgnoreCase("A")){
    		if(m_DoSynch.equalsIgnoreCase("Y")){
				adduser.setMessage("Domain user can only be added through Directory Service Synchronization");
				adduser.setStatus(-322);
    			throw new Exception("Domain user can only be added through Directory Service Synchronization");
			}
    		// A positive tag position means PasswordNeverExpire already exists and its value is
    		// overwritten. Otherwise the tag is added through AppendOutputXml, which is given
    		// PersonalName.
    		int retVal = m_XMLParse.getTagPosition (strInputXml, "PasswordNeverExpire",1);
    		if (retVal > 0){
    			strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "PasswordNeverExpire", "Y", 1);
    		}else{
    			strInputXml = m_XMLResponse.AppendOutputXml(strInputXml, "PersonalName", "PasswordNeverExpire", "Y", 1);
    		}
    	}
    	
    	return new XMLParser(strInputXml);
    }
     
    /**
     * Returns strOutputXml unchanged; its only effect is the PDBDOMAINUSER insert when the output
     * Status is 0.
     */
    public String executeOut(String strOutputXml, Connection conn) throws Exception
    {

		              
		    	String m_strUserIndex = m_XMLParse.getValueFromXml(strOutputXml, "UserIndex");
				m_strUsername = m_XMLParse.getValueFromXml(strOutputXml, "Name");
				
				String  strStatus = m_XMLParse.getValueFromXml(strOutputXml, "Status");
				if (strStatus.compareToIgnoreCase("0") == 0)
				{
					Statement stmt = null;
					ResultSet resultset = null;
					PreparedStatement updatetab = null;

					try 
					{
						StringTokenizer strTok = new StringTokenizer( conn.getMetaData().getURL(), ":" );
						String DBType = strTok.nextToken();
						DBType = strTok.nextToken();

						stmt = conn.createStatement();
						updatetab = conn.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ?, ? ,?,?)"); 
					    
						// A missing or non-numeric UserIndex makes parseInt throw, and the
						// exception propagates after the finally block closes the statements.
						int index = Integer.parseInt(m_strUserIndex);
						
						updatetab.setString(1,m_strUsername);
						updatetab.setString(2,registerdDomain);
						updatetab.setInt(3,index);
						updatetab.setString(4,distinguishedName);
		
						updatetab.executeUpdate();
						// Commits only when the caller has turned auto-commit off; with
						// auto-commit on, the insert is already committed.
						if(!conn.getAutoCommit())
						conn.commit();

						if( resultset!=null ){
							resultset.close();
							resultset=null;
						}
						if(stmt!=null){
							stmt.close();
							stmt=null;
						}
						if( updatetab!=null )
				    	{
				    		updatetab.close();
				    		updatetab=null;
				    	}
					} 
					finally{
						try{
							if( resultset!=null ){
								resultset.close();
								resultset=null;
							}
						}
						catch( Exception e ){
							DatabaseTransactionServer.writeErrorLog( null, null, "", e );
						}
						try{
							if(stmt!=null){
								stmt.close();
								stmt=null;
							}
						}
						catch( Exception e ){
							DatabaseTransactionServer.writeErrorLog( null, null, "", e );
						}
						try{
							if( updatetab!=null )
					    	{
					    		updatetab.close();
					    		updatetab=null;
					    	}
						}
						catch( Exception e ){
							DatabaseTransactionServer.writeErrorLog( null, null, "", e );
						}
						
					}
				}

				return strOutputXml;	
    }

    
    /**
     * Inserts one PDBDOMAINUSER row for the given user under registerdDomain. It returns false
     * only on SQLException, while a non-numeric userIndex throws NumberFormatException to the
     * caller. No commit is issued here.
     */
    public boolean addDomainInformation(Connection con, String userIndex, String userName , String distinguishedName){

    	PreparedStatement updatetab = null;
		try
		{
			updatetab = con.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ? , ?,?,? )"); 
			int index = Integer.parseInt(userIndex);
			String userDistingushedName = distinguishedName ; 
			// Without a distinguished name, one is built as name@domain. For example, user u1 in
			// domain dom gives u1@dom.
			if( userDistingushedName ==null || userDistingushedName.equals("")){
				userDistingushedName = userName+"@"+registerdDomain;
			}
			updatetab.setString(1,userName);
			updatetab.setString(2,registerdDomain);
			updatetab.setInt(3,index);
			updatetab.setString(4, userDistingushedName);
			
			updatetab.executeUpdate();
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog( null, null, "", e );
			return false;
		}
		finally {
			try
			{
				if(updatetab!=null)
					updatetab.close();
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog( null, null, "", e );
			}
		}
		return true;
    }
}
