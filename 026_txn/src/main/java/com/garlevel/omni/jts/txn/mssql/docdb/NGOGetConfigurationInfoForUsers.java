/*
 * Validates the user through PRTCheckUser. When that succeeds, it reads licence and
 * user-configuration settings with two plain queries and writes them into an
 * NGOGetConfigurationInfoForUsers XML reply. The procedure's fifth output parameter is the status:
 * non-negative leads to the settings queries, negative to an Error element. The callable
 * statement, a plain statement and the current result set are held in locals declared before the
 * try, so the finally block can close whatever is still open before rethrowing a non-zero error
 * code as a JTSException.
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
import java.sql.Statement;

/**
 * This server utility class sends information regarding password sensitivity,
 * FTL check and some user related configuration information from the user database.
 */

public class NGOGetConfigurationInfoForUsers extends NGOServerInterface
{
    @SuppressWarnings("resource")
	public String execute( Connection con, XMLParser inputParser, XMLGenerator xmlGen ) throws JTSException
    {
        int vapplicationError=0;
		int UserDBId=0;
		int status=0;
		String str="";
        StringBuffer outputXML = null;
        CallableStatement statement = null;
        String errMsg= null;
		// Declared outside the try so finally can close it; it is reassigned by each query, so
		// only the latest result set is tracked.
		ResultSet record=null;
		Statement stmt = null;
        try
        {
            // get values from input tags
			UserDBId= Integer.parseInt(inputParser.getValueOf("UserDBId"));
            
            // call stored procedure to validate the user
            statement = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
            statement.setInt (1, UserDBId);
            statement.setString (2, DatabaseTransactionServer.hostName);
            // Three INTEGER output parameters are registered; only the fifth is used, as the
            // status.
            statement.registerOutParameter( 3, java.sql.Types.INTEGER );
            statement.registerOutParameter( 4, java.sql.Types.INTEGER );
            statement.registerOutParameter( 5, java.sql.Types.INTEGER );
            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
            statement.execute();
			// This first result set is replaced by the PDBLicense query below when the status is
			// non-negative.
			record=statement.getResultSet();
            
            // reading out values from output parameters
            statement.getInt( 3 );
            // Output parameters are read only after execute has run.
            status = statement.getInt( 5 );
            // making output string
            outputXML = new StringBuffer(500);
			outputXML.append (xmlGen.createOutputFile("NGOGetConfigurationInfoForUsers"));
			// On success the Status element follows the settings; on failure it comes first and is
			// followed by Error.
			if (status >= 0) 
			{
				stmt = con.createStatement ();
				record = stmt.executeQuery ("SELECT PwdSensitivity,FTLCHECK FROM PDBLicense");
				// Only the first PDBLicense row is used; if the table is empty, Sensitivity and
				// FTLCheck are simply omitted.
				if(record!= null && record.next ())
				{
					str=record.getString(1);
					outputXML.append (xmlGen.writeValueOf ("Sensitivity", record.wasNull()?null:str.trim()));					
					outputXML.append ("\n");
					str=record.getString(2);
					outputXML.append (xmlGen.writeValueOf ("FTLCheck", record.wasNull()?null:str.trim()));
					outputXML.append ("\n");
				}
				// Running a second query on the same Statement closes the previous result set, as
				// JDBC requires, so record now refers only to this one.
				record = stmt.executeQuery ("SELECT PasswordLen, PasswordHistoryCount, LoggedinAttemptCount, MinSpecialCharCount, PasswordExpiryWarnTime,PasswordDisable,PasswordDisableTime,DisableIdleUser,LoginPeriod FROM PDBUserConfig");
				if(record!= null && record.next ())
				{
					// Numeric columns read as 0 when SQL NULL, so a missing value is written as
					// "0".
					outputXML.append (xmlGen.writeValueOf ("PasswordLength", String.valueOf (record.getShort(1))));	
					outputXML.append ("\n");
						outputXML.append (xmlGen.writeValueOf ("PasswordHistoryCount", String.valueOf (record.getShort(2))));
					
					outputXML.append ("\n");
					outputXML.append (xmlGen.writeValueOf ("LoggedinAttemptCount", String.valueOf (record.getShort(3))));
					outputXML.append ("\n");
					outputXML.append (xmlGen.writeValueOf ("SpecialCharacterCount", String.valueOf (record.getShort(4))));
					outputXML.append ("\n");
					outputXML.append (xmlGen.writeValueOf ("ExpiryWarnTime", String.valueOf (record.getInt(5))));
                    outputXML.append ("\n");
                    outputXML.append ("\n");
                    // For string columns, String.valueOf turns a SQL NULL into the text "null".
                    outputXML.append (xmlGen.writeValueOf ("PasswordDisableFlag", String.valueOf (record.getString(6))));
                    outputXML.append ("\n");
                    outputXML.append ("\n");
                    outputXML.append (xmlGen.writeValueOf ("PasswordDisableTime", String.valueOf (record.getInt(7))));
                    outputXML.append ("\n");
                    outputXML.append ("\n");
                    outputXML.append (xmlGen.writeValueOf ("DisableIdleUser", String.valueOf (record.getString(8))));
                    outputXML.append ("\n");
                    outputXML.append ("\n");
                    outputXML.append (xmlGen.writeValueOf ("LoginPeriod", String.valueOf (record.getInt(9))));
                    outputXML.append ("\n");
				}
                outputXML.append (xmlGen.writeValueOf ("Status", String.valueOf (status)));
                 
                outputXML.append ("\n");
				// They are nulled after closing so the finally block does not close them again.
				record.close(); record=null;
				stmt.close(); stmt=null;
                
            }
			else
			{
                outputXML.append (xmlGen.writeValueOf ("Status", String.valueOf (status)));
                
				// The message is resolved from the status code against the same connection and
				// user database.
				outputXML.append (xmlGen.writeValueOf ("Error",JTSDBError.getMessage (status, con,UserDBId)));
			}
		
			
			outputXML.append (xmlGen.closeOutputFile("NGOGetConfigurationInfoForUsers"));
                                    
        }
        catch (SQLException sqlEx)
        {
            DatabaseTransactionServer.errorlog.debug("",sqlEx);
            // get SQL error messages
            vapplicationError = -1003;
            // Same mapping as elsewhere: -1003, with a SQLState-based message when the vendor code
            // is 0.
            if(sqlEx.getErrorCode()==0)
                errMsg = (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " +  sqlEx.getSQLState() + ")";
            else
                errMsg = sqlEx.getMessage();
                        
        }
        catch ( NullPointerException npEx )
        {
            // No NumberFormatException catch exists here, so a non-numeric UserDBId falls into the
            // generic Exception catch as -1000 with the exception text.
            DatabaseTransactionServer.errorlog.debug("",npEx);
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
            // Errors are logged and then reported as -1000 with their text.
            DatabaseTransactionServer.errorlog.debug("",e);
			vapplicationError = -1000;
			errMsg = e.toString();
        }
		finally
		{
			// All three closes share one try, and failures are ignored so the stored error code is
			// what the caller sees.
			try
			{
				// close the prepared callable statement
				if ( statement != null )
				{
					statement.close(); statement=null;
				}
				if ( record != null )
				{
					record.close(); record=null;
				}
				if ( stmt != null)
				{
					stmt.close(); stmt=null;
				}
			}
			catch( Exception ne )
			{
			}
			
			if( vapplicationError != 0)
			{
				throw new JTSException(vapplicationError, errMsg);
			}
			
		}
		// Reached only when no error code was set.
		return outputXML.toString();    
    }
}
