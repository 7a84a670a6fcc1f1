package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 Purpose:This class is used to get the user property of the user passed to the LDAP
 **/


public class LDAPGetUserProperty {

	XMLParse m_XMLParse	=	null;

	public LDAPGetUserProperty()
	{
		super();
		m_XMLParse = new XMLParse();
	}
	/** Checks whether the given user index is registered as a domain user;
	 * on a database error the user is treated as a domain user.
	 **/

	public boolean isDomainUser(int userIndex,Connection conn,String strInputXml) 
	{
		
		Statement stmt=null;
		ResultSet resultset = null;

		// Indices 1 and 2 are never treated as domain users and skip the database.
		if(userIndex == 1 || userIndex ==2)
		{
			return false;
		}

		try
		{
			conn.getMetaData().getURL();
			stmt=conn.createStatement();
			String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
			String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
			String strQry = "";
			if(strDBName.equals("mssql")){
				strQry = "SELECT * FROM PDBDOMAINUSER WITH (NOLOCK) WHERE USERINDEX = "+userIndex;
			}else{
				strQry = "SELECT * FROM PDBDOMAINUSER WHERE USERINDEX = "+userIndex;
			}
			resultset = stmt.executeQuery(strQry);

			// A matching row falls through to return true. Any exception is logged and also ends
			// in true.
			if (resultset != null && resultset.next()) {
				//do nothing;
			}else
			{
				// The finally block closes these again. JDBC allows a second close, and it has no
				// effect.
				if(resultset!=null)
					resultset.close();
				stmt.close();
				return false;
			}

		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		}
		finally
		{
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
		return true;
	}
}
