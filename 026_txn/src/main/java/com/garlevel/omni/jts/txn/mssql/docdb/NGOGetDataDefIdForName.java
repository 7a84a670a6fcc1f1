/*
 * Looks up a data definition's index by name through PRTGetDataDefIdForName and returns it in an
 * NGOGetDataDefIdForName XML reply, together with the status from the same row. A negative status
 * adds an Error element in place of the index. Exceptions are mapped to JTSException codes after
 * the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetDataDefIdForName extends NGOServerInterface
{
    
    
    public String execute( Connection con, XMLParser inputParser, XMLGenerator xmlGen ) throws JTSException
    {
        int vapplicationError=0;
		int userDBId=0;
		int status=0;
		String dataDefinitionIndex=null;
        StringBuffer outputXML = null;
        CallableStatement statement = null;
        String errMsg= null;
		
        try
        {
            // get values from input tags
			String dataDefName=null;
			
            // A non-numeric or missing id is reported as -1012 by the catch below.
            userDBId=Integer.parseInt(inputParser.getValueOf("UserDBId"));
			dataDefName=inputParser.getValueOf("DataDefName");
			
            
            // call stored procedure to get data defination information
            statement = con.prepareCall("exec PRTGetDataDefIdForName ?,?,?");
            statement.setInt (1,userDBId);
			
            statement.setString (2, DatabaseTransactionServer.hostName);
			// A single space is appended before the name is passed, so "Invoice" is sent as
			// "Invoice ".
			dataDefName=dataDefName+' ';
  		    statement.setString (3,dataDefName);
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
			statement.execute(); 
              
            // reading out values from result set
			ResultSet record=statement.getResultSet();
			// Each row overwrites both status and index, so the last row wins; with no rows the
			// status stays 0 and the index stays null.
			if(record!=null)
			while (record.next())
			{
				status=record.getInt(1);
				dataDefinitionIndex=record.getString(2);
			}
            // making output string
            outputXML = new StringBuffer(50);
			outputXML.append (xmlGen.createOutputFile("NGOGetDataDefIdForName"));
            outputXML.append (xmlGen.writeValueOf ("Status",String.valueOf (status)));
			if(status<0)
			{
				outputXML.append (xmlGen.writeValueOf ("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			else
			{
				// wasNull reflects the last column read in the loop, which is the index column of
				// the final row.
				outputXML.append (xmlGen.writeValueOf ("DataDefIndex",record.wasNull()?null:dataDefinitionIndex.trim()));
			}
			// The result set is closed here before the closing tag; on the exception paths only
			// the statement is closed, in finally.
			record.close(); record=null;
			outputXML.append (xmlGen.closeOutputFile("NGOGetDataDefIdForName"));
                        
        }
        catch (SQLException sqlEx)
        {
            DatabaseTransactionServer.errorlog.debug("",sqlEx);
            // get SQL error messages
            vapplicationError = -1003;
            // Vendor code 0 means only a SQLState was supplied, so the message is built from the
            // state lookup.
            if(sqlEx.getErrorCode()==0)
                errMsg = (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " +  sqlEx.getSQLState() + ")";
            else
                errMsg = sqlEx.getMessage();
        }
        catch (NumberFormatException numEx)
        {
            DatabaseTransactionServer.errorlog.debug("",numEx);
            // Non-numeric UserDBId gives -1012, with errMsg left null.
            vapplicationError = -1012;
		}
        catch ( NullPointerException npEx )
        {
            DatabaseTransactionServer.errorlog.debug("",npEx);
            // Any NullPointerException gives -1001, with errMsg left null.
            vapplicationError = -1001;
        }
        catch( Exception ne )
        {
            DatabaseTransactionServer.errorlog.debug("",ne);
            vapplicationError = -1000;
			errMsg = ne.toString();
        }
        catch( Error e )
        {
			vapplicationError = -1000;
			errMsg = e.toString();
        }
		finally
		{
			try
			{
				// close the prepared callable statement
				if ( statement != null )
				{
					statement.close();
					statement=null;
				}
			}
			catch( Exception ne )
			{
			}
			
			// Thrown from finally, so the return below runs only on success.
			if( vapplicationError != 0)
			{
				throw new JTSException(vapplicationError, errMsg);
			}
			
		}
		return outputXML.toString();            
    }
}
