/*
 * Checks a change-user-property request before it is processed and blocks, for users recorded in
 * PDBDOMAINUSER, changes that must be made in the directory service. Requests marked Hook=No,
 * requests with no user name, and requests for users not in that table pass through unchanged as
 * an XMLParser. For a domain user it may first update the EligibleForInactivation flag. It then
 * rejects password or expiry changes by setting a status on ConnectDS and throwing.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LDAPChangeUserProperty 
{

	/****
	 ** Class Variables
	 ****/

	XMLParse 					m_XMLParse = null;
	String                      strHook=null;
	
	public LDAPChangeUserProperty() 
	{
		m_XMLParse = new XMLParse();              
	}

	public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS connectds ) throws Exception
	{
		strHook=m_XMLParse.getValueFromXml(strInputXml, "Hook");

		if (strHook !=null && strHook.equalsIgnoreCase("No"))
		{
			return new XMLParser(strInputXml);
		}
		String strsecretWordExpiryTime = "";
		String strsecretWord = m_XMLParse.getValueFromXml(strInputXml, "Password");
		String strUserIndex = m_XMLParse.getValueFromXml(strInputXml, "UserIndex");
		strsecretWordExpiryTime = m_XMLParse.getValueFromXml(strInputXml,"PasswordExpiryTime");
		String strsecretWordNeverExpire = m_XMLParse.getValueFromXml(strInputXml,"PasswordNeverExpire");
		String strUsername = m_XMLParse.getValueFromXml(strInputXml, "Name");
	    // Name is tried first; an empty Name falls back to UserName, and a null from that ends the
	    // check.
	    if (strUsername==null || strUsername.compareToIgnoreCase("") == 0)
			strUsername = m_XMLParse.getValueFromXml(strInputXml, "UserName");	        
	    if(strUsername==null)
        {
       			return new XMLParser(strInputXml);
        }
		
		PreparedStatement stmt = null;
		ResultSet resultset = null;
		try
		{
				String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
				String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
				String strQry = "";
				// The value is upper-cased in both branches, but the MS SQL query compares
				// USERNAME as stored while the other query upper-cases the column.
				if (strDBName.equals("mssql")) {
					strQry = "SELECT * FROM PDBDOMAINUSER WITH (NOLOCK) WHERE USERNAME = ?";
				} else {
					strQry = "SELECT * FROM PDBDOMAINUSER WHERE UPPER(USERNAME) = ?";
				}
				stmt = conn.prepareStatement(strQry);
	        stmt.setString(1,strUsername.toUpperCase());			
	        resultset = stmt.executeQuery();
	        
	        if(resultset!=null && resultset.next())
			{
	        	String eligibleStatusForDomainUser = m_XMLParse.getValueFromXml(strInputXml, "EligibleForInactivation");
	        	if(eligibleStatusForDomainUser != null && !eligibleStatusForDomainUser.equalsIgnoreCase("")){
                    strQry = "UPDATE PDBDOMAINUSER SET ELIGIBLEFORINACTIVATION=? " +"WHERE UPPER(USERNAME) = ?";
					// The lookup statement is closed before the variable is reused, so the finally
					// block only has to close the update statement.
					stmt.close();
					stmt = conn.prepareStatement(strQry);
                    stmt.setString(1, eligibleStatusForDomainUser.toUpperCase());
	        		stmt.setString(2, strUsername.toUpperCase());	
	        		stmt.executeUpdate();
	        	}
			}
			else
			{
                 return new XMLParser(strInputXml); 

			}
		}
		catch(Exception ex)
		{
		       // Database errors are logged and rethrown, so the request fails rather than passing
		       // through.
		       DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		       throw ex;
		}
		finally
		{
			try
			{
				 if (resultset != null)
					 resultset.close();
                 if (stmt != null)
                     stmt.close();
			}
		    catch (Exception ex)
		    {
		     	DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		    }				
	    }
		
		
		// The names supervisor and supervisor2, in any letter case, skip these rules.
		if(strUsername.compareToIgnoreCase("supervisor")!=0 && strUsername.compareToIgnoreCase("supervisor2")!=0) 
		{
			if(strsecretWord!=null && !strsecretWord.equalsIgnoreCase(String.valueOf('\u0012')) && Integer.parseInt(strUserIndex)!=1)
			{
					connectds.setMessage("Changes to a domain user password can only be done in Directory Service Domain");
					connectds.setStatus(-323);
			        throw new Exception("Changes to a domain user password can only be done in Directory Service Domain");
			}
			// Setting PasswordNeverExpire to N, or sending any non-blank PasswordExpiryTime, is
			// rejected with -324.
			if (strsecretWordNeverExpire !=null && strsecretWordNeverExpire.equalsIgnoreCase("N"))
			{
				connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
				connectds.setStatus(-324);
				throw new Exception("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
			}
			else if (strsecretWordExpiryTime !=null && !strsecretWordExpiryTime.trim().equalsIgnoreCase(""))
			{
				connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");	
				connectds.setStatus(-324);
				throw new Exception("Changes to the Domain User Password Expiry time can only be done through Directory Service Domain");
			}
			else
			{
			return new XMLParser(strInputXml);
			}
		}
		else 
		{
			return new XMLParser(strInputXml);		
		}
	}
}
