package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
* Program Name	: NGOIsAdmin.java <BR>
* Description  	: This transaction is used to check whether the user has administrator rights or not. <BR>
* Input Parameters <BR>
* =================  <BR>
* 		CabinetName :   Name of the cabinet in which the transaction has to be performed. <BR>
*		UserDBId : User Entry Index from UserDBTable . <BR> 
* Output Parameters  <BR>
*=================  <BR>
* 		Status 	: status code returned from the PRTISAdmin function. <BR>
*		IsAdmin	: 1 --> user is administrator. <BR>
*				: 0 --> user is not administrator. <BR>
*		Error 	: Error Message description. <BR>
*/


public class NGOIsAdmin extends NGOServerInterface
{
	public NGOIsAdmin()
    {
	}
    
	/**
	 * Calls PRTIsAdmin for UserDBId and returns the NGOIsAdmin output XML. Every failure becomes a
	 * JTSException carrying a main code, never partial output.
	 */
	public String execute( Connection con, XMLParser xmlParser, XMLGenerator xmlGen ) throws JTSException
    {
		StringBuffer OutputXML = null;
		CallableStatement cs = null;
		int mainCode = 0;
		String subject = null;
		/* 	Input XML Parsing   */
		try{
			int userdbid = Integer.parseInt( xmlParser.getValueOf( "UserDBId" ) );
			
			cs = con.prepareCall("{call PRTIsAdmin(?,?,?,?)}");
			cs.setInt(1,userdbid);
			cs.setString(2,DatabaseTransactionServer.hostName);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.registerOutParameter(4, Types.CHAR);
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cs.execute();

			String name = new String();
			int returnColumn = 0, errorCode = 0;
			OutputXML = new StringBuffer( 500 ); 
			OutputXML.append(xmlGen.createOutputFile("NGOIsAdmin"));		

			int status = cs.getInt(3);
			OutputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
			String isAdminStr = cs.getString(4);
			// A NULL fourth out parameter leaves ch as '\0', and that character is written as
			// IsAdmin.
			char ch = '\0';
			if (!cs.wasNull())
				ch = isAdminStr.charAt(0);
			// A negative status writes Error in place of IsAdmin. Status is written in both cases.
			if(status < 0)
			{
				String msg = JTSDBError.getMessage(status,con,userdbid);
				OutputXML.append(xmlGen.writeValueOf("Error",msg));
    		}
			else
			{
				OutputXML.append(xmlGen.writeValueOf("IsAdmin",String.valueOf(ch)));
			}
			OutputXML.append(xmlGen.closeOutputFile("NGOIsAdmin"));
			cs.close();
			cs = null;
		}
		catch ( SQLException e )
		{
			DatabaseTransactionServer.errorlog.debug("", e );
			mainCode = -1003;
			// An error code of 0 carries no vendor code, so the message is built from the SQL
			// state.
			if (e.getErrorCode() == 0)
			{
				JTSSQLError jtsError = new JTSSQLError(e.getSQLState());
				subject = jtsError.getMessage()+ "(SQL State : "+e.getSQLState()+")";
			}
			else
			{
				subject = e.getMessage();
			}
		}
       	catch ( NumberFormatException e )
       	{
        	// A non-numeric UserDBId ends here, with no subject text.
        	mainCode = -1012;
		}
		catch ( NullPointerException e )
		{
        	mainCode = -1001;
		}
       	catch( Exception e )
       	{
			mainCode = -1000;
			subject = e.toString ();
       	}
       	catch( Error e )
       	{
			mainCode = -1000;
			subject = e.toString ();
       	}
	    finally
		{
			// Close failures are ignored so the caller sees the stored main code, not a close
			// error.
			try
			{
					if (cs != null)
					{
						cs.close();
						cs = null;
					}
			}
			catch( Exception e )
			{				
			}
			if ( mainCode != 0 ) 
					throw new JTSException( mainCode, subject );
		}
		return OutputXML.toString();
	}
}
