/*
 * Runs the PRTGetCabinetReport stored procedure for a user database id and turns its result sets
 * into an NGOGetCabinetReport XML reply. The first result set carries a status. A negative status
 * adds an Error element resolved through JTSDBError. Otherwise the second result set is read as
 * either full-text-search counts or general cabinet counts, depending on the FTSInfoFlag input.
 * Any exception is mapped to a negative application error code and rethrown as a JTSException from
 * the finally block, after the statement is closed.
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

/**
 * This server class, gets the various demographic information
 * of the Cabinet like count of documents, folders etc. from the database
 */

public class NGOGetCabinetReport extends NGOServerInterface
{
    @SuppressWarnings("resource")
	public String execute( Connection con, XMLParser inputParser, XMLGenerator xmlGen ) throws JTSException
    {
        // Stays 0 on success; any catch block that sets it non-zero makes the finally block throw
        // instead of letting the method return.
        int vapplicationError=0;
		int status=0;
		int userDBId=0;
		// The default 'N' selects the general-counts branch below.
		char FTSInfoFlag='N';
		String str="";
        StringBuffer outputXML = null;
        CallableStatement statement = null;
        String errMsg= null;
		
        try
        {
            // get values from input tags
            userDBId=Integer.parseInt(inputParser.getValueOf("UserDBId"));
            str=inputParser.getValueOf("FTSInfoFlag");
            // An empty FTSInfoFlag falls back to 'N', and only the first character of a longer
            // value is used, so "Yes" behaves as 'Y'.
            FTSInfoFlag = str.equals("")?'N':str.charAt(0);
            
            // call stored procedure to get Cabinet report information
            statement = con.prepareCall("exec PRTGetCabinetReport ?,?,?");
            statement.setInt (1, userDBId);
            statement.setString (2, DatabaseTransactionServer.hostName);
            statement.setString(3,String.valueOf(FTSInfoFlag));
            // The query timeout is looked up per cabinet name from the server properties.
            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
            statement.execute();
			
			//get all the result values
			ResultSet record=statement.getResultSet();
			// If several rows come back, the loop leaves the first column of the last row as the
			// status; with no rows the status stays 0.
			if(record!=null)
			while (record.next())
				status=record.getInt(1);
			
			
            // making output string
            outputXML = new StringBuffer(500);
			outputXML.append (xmlGen.createOutputFile("NGOGetCabinetReport"));
            outputXML.append (xmlGen.writeValueOf ("Status", String.valueOf(status)));
			// A negative status means the procedure reported a failure, and the message for that
			// code is fetched with the same connection and user database.
			if(status < 0)
			{
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
				
			}
			else
			{
				// The second result set is read only when the status is non-negative and the
				// driver reports a further result set.
				if(statement.getMoreResults())
				{
					record=statement.getResultSet();
					// Lowercase 'y' is accepted too; any other character, including 'N', selects
					// the twelve general counts.
					if(FTSInfoFlag =='Y' || FTSInfoFlag =='y')
					{
						while (record.next())
						{
							str=record.getString(1);
							// wasNull refers to the column just read, so a SQL NULL writes a null
							// value instead of trimming a null string.
							outputXML.append (xmlGen.writeValueOf ("NoOfFTSedDocuments", record.wasNull()?null:str.trim()));
							str=record.getString(2);
							outputXML.append (xmlGen.writeValueOf ("TotalNoOfDocuments", record.wasNull()?null:str.trim()));
							str=record.getString(3);
							outputXML.append (xmlGen.writeValueOf ("NoOfUnftsedDocuments", record.wasNull()?null:str.trim()));
							str=record.getString(4);
							outputXML.append (xmlGen.writeValueOf ("FTSIndexingFlag", record.wasNull()?null:str.trim()));
						}
					}
					else
					{
						// Columns 1 to 12 map in order to the elements below; each row appends a
						// full set, so several rows would repeat the tags.
						while (record.next())
						{
							str=record.getString(1);
							outputXML.append (xmlGen.writeValueOf ("NoOfFolders", record.wasNull()?null:str.trim()));
							str=record.getString(2);
							outputXML.append (xmlGen.writeValueOf ("NoOfDocuments", record.wasNull()?null:str.trim()));
							str=record.getString(3);
							outputXML.append (xmlGen.writeValueOf ("NoOfDataDefinitions", record.wasNull()?null:str.trim()));
							str=record.getString(4);
							outputXML.append (xmlGen.writeValueOf ("NoOfAuthorizedKeywords", record.wasNull()?null:str.trim()));
							str=record.getString(5);
							outputXML.append (xmlGen.writeValueOf ("NoOfUnauthorizedKeywords", record.wasNull()?null:str.trim()));
							str=record.getString(6);
							outputXML.append (xmlGen.writeValueOf ("NoOfGlobalIndexes", record.wasNull()?null:str.trim()));
							str=record.getString(7);
							outputXML.append (xmlGen.writeValueOf ("NoOfDataTypeIndexes", record.wasNull()?null:str.trim()));
							str=record.getString(8);
							outputXML.append (xmlGen.writeValueOf ("NoOfUsers", record.wasNull()?null:str.trim()));
							str=record.getString(9);
							outputXML.append (xmlGen.writeValueOf ("NoOfGroups", record.wasNull()?null:str.trim()));
							str=record.getString(10);
							outputXML.append (xmlGen.writeValueOf ("DataSize", record.wasNull()?null:str.trim()));
							str= record.getString(11);
							outputXML.append (xmlGen.writeValueOf ("NoOfFolderReferences", record.wasNull()?null:str.trim()));
							str=record.getString(12);
							outputXML.append (xmlGen.writeValueOf ("NoOfDocumentReferences", record.wasNull()?null:str.trim()));
						}
						
					}
				}
			}
			// When the status was negative, this is still the first result set.
			if(record!=null)
				record.close();
			record=null;
            outputXML.append (xmlGen.closeOutputFile("NGOGetCabinetReport"));
        }
        catch (SQLException sqlEx)
        {
            // SQL failures map to -1003. A vendor error code of 0 means the driver supplied only a
            // SQLState, so the message is looked up from that state and the state is appended.
            DatabaseTransactionServer.errorlog.debug("",sqlEx);
            // get SQL error messages
            vapplicationError = -1003;
            if(sqlEx.getErrorCode()==0)
                errMsg = (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " +  sqlEx.getSQLState() + ")";
            else
                errMsg = sqlEx.getMessage();
        }
        catch (NumberFormatException numEx)
        {
            DatabaseTransactionServer.errorlog.debug("",numEx);			
            // A non-numeric UserDBId gives -1012, with errMsg left null.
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
			// Errors such as running out of memory are also turned into -1000 with their text, but
			// are not logged here.
			vapplicationError = -1000;
			errMsg = e.toString();
        }
		finally
		{
			// Close failures are ignored so that the caller sees the original error code.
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
			if( vapplicationError != 0)
			{
				// Because this throws from finally, the return below is reached only when
				// outputXML has been fully built.
				throw new JTSException(vapplicationError, errMsg);
			}
		}
		return outputXML.toString();    
    }
}
