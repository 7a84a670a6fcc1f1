/*
 * Pages through a cabinet's data definitions with PRTGetDataDefinitionList and builds an
 * NGOGetDataDefList XML reply holding each definition, its fields and the fetch counts. The
 * procedure's result sets are read in order: status, one row per data definition, the counts, then
 * field rows keyed by data definition index. Fields arrive after all definitions, so the code
 * records in a Hashtable the buffer offset inside each definition's empty Fields element. It later
 * inserts each field's XML at that offset, shifted by the length already inserted. Failures become
 * JTSException codes after the statement is closed.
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
import java.util.Hashtable;

/**
 * This server utility class returns the list of data definition of a cabinet.
 */

public class NGOGetDataDefList extends NGOServerInterface
{
    @SuppressWarnings("resource")
	public String execute( Connection con, XMLParser inputParser, XMLGenerator xmlGen ) throws JTSException
    {
        int vapplicationError=0;
		int userDBId=0;
		int status=0;
        StringBuffer outputXML = null;
        CallableStatement statement = null;
        String errMsg= null;
        try
        {
			StringBuffer outputXML1 = null;
			
			String dataDefName=null;
			char flag='\0';
			String inputString=null;
			int startPos=0;
			short noOfRecordsToFetch=0;
			short recordsToFetch=0;
            // get values from input tags
            userDBId=Integer.parseInt(inputParser.getValueOf("UserDBId"));
			inputString=inputParser.getValueOf("Flag");
			// An empty Flag becomes '\0', which is later sent as SQL NULL.
			flag = inputString.equals("")?'\0':inputString.charAt(0);
            startPos=Integer.parseInt(inputParser.getValueOf("StartPos"));
			noOfRecordsToFetch=Short.parseShort(inputParser.getValueOf("NoOfRecordsToFetch"));
			
			// The fetch count is capped at the server batch size; for example, a request for 500
			// with a batch size of 100 sends 100.
			recordsToFetch=noOfRecordsToFetch < (short) DatabaseTransactionServer.batchSize ? noOfRecordsToFetch : (short) DatabaseTransactionServer.batchSize;
			
            // call stored procedure to get data defination information
            statement = con.prepareCall("exec PRTGetDataDefinitionList ?,?,?,?,?,?");
            statement.setInt (1, userDBId);
            statement.setString (2, DatabaseTransactionServer.hostName);
            statement.setString (3, "* ");
            // Each optional parameter is sent as SQL NULL when not supplied: a flag of '\0', a
            // start position of 0 or less, or a count of 0 or less.
            if(flag != '\0')
            	statement.setString (4, String.valueOf(flag)+' ');
            else
                statement.setNull (4,java.sql.Types.CHAR);
            if(startPos>0)
            	statement.setInt (5, startPos);
            else
                statement.setNull (5,java.sql.Types.INTEGER);
            if(recordsToFetch>0)
                statement.setShort (6, recordsToFetch);
                else
                statement.setNull (6, java.sql.Types.SMALLINT );
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
			statement.execute();
			int dataDefIndex=0;
			int tempMax=0,tempTotal=0;
			//get all the result values
			Hashtable dataDefRef = new Hashtable();
			ResultSet record=statement.getResultSet();
			// The status is the first column of the last row; with no rows it stays 0.
			if(record!=null)
			while (record.next())
				status=record.getInt(1);
			// Status -50112 is reset to 0, so that code produces an ordinary reply instead of an
			// Error element.
			if (status == -50112)
			{
				status =0;
			}	
			
			// making output string
			
            outputXML = new StringBuffer(500);
			outputXML.append (xmlGen.createOutputFile("NGOGetDataDefList"));
     	    outputXML.append (xmlGen.writeValueOf ("Status", String.valueOf(status)));
            
			if(status<0)
			{
                
			    outputXML.append (xmlGen.writeValueOf ("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			else
			{
				
				// Each getMoreResults call advances to the next result set, so the reads below
				// must follow the procedure's order: definitions, counts, fields.
				if(statement.getMoreResults())
				{
					
					ResultSet record1=statement.getResultSet();
					outputXML.append("<DataDefinitions>\n");
					while(record1.next())
				   {
					outputXML.append("<DataDefinition>\n");
					dataDefIndex=record1.getInt(1);
					outputXML.append(xmlGen.writeValueOf("DataDefIndex",record1.wasNull()?null:String.valueOf(dataDefIndex)));
					dataDefName=record1.getString(2);
					outputXML.append(xmlGen.writeValueOf("DataDefName",record1.wasNull()?null:dataDefName.trim()));
					dataDefName=record1.getString(3);
					outputXML.append(xmlGen.writeValueOf("Comment",record1.wasNull()?null:dataDefName.trim()));
					// Columns 4 and 6 of the definition rows are not written to the reply.
					dataDefName=record1.getString(5);
					outputXML.append(xmlGen.writeValueOf("EnableLogFlag",record1.wasNull()?null:dataDefName.trim()));
					dataDefName=record1.getString(7);
					outputXML.append(xmlGen.writeValueOf("Type",record1.wasNull()?null:dataDefName.trim()));
					dataDefName=record1.getString(8);
					outputXML.append(xmlGen.writeValueOf("GroupId",record1.wasNull()?null:dataDefName.trim()));
					dataDefName=record1.getString(9);
					outputXML.append(xmlGen.writeValueOf("Extra",record1.wasNull()?null:dataDefName.trim()));
					dataDefName=record1.getString(10);
					outputXML.append(xmlGen.writeValueOf("LoginUserRights",record1.wasNull()?null:dataDefName.trim()));
					outputXML.append("<Fields>\n");
					// remember where the fields of this data definition are to be inserted
					tempMax=outputXML.length();
					dataDefRef.put(new Integer(dataDefIndex), new Integer(tempMax));
					outputXML.append("</Fields>\n");
					outputXML.append("</DataDefinition>\n");
					
					}
					outputXML.append("</DataDefinitions>\n");
				}
				// The counts are written after the closing DataDefinitions tag, not inside it.
				if (statement.getMoreResults())  
				{
					ResultSet record2=statement.getResultSet();
					while (record2.next()) 
					{
                        
						dataDefName=record2.getString(1);
						outputXML.append(xmlGen.writeValueOf("NoOfRecordsFetched",record2.wasNull()?null:dataDefName.trim()));
						dataDefName=record2.getString(2);
						outputXML.append(xmlGen.writeValueOf("TotalNoOfRecords",record2.wasNull()?null:dataDefName.trim()));
                	}
				}
                // Holds one field's XML at a time and is replaced after each insertion.
                outputXML1 = new StringBuffer(255);
				if(statement.getMoreResults())
				{
					ResultSet record3=statement.getResultSet();
                    
					while (record3.next())
					{
						dataDefIndex=record3.getInt(1);
						outputXML1.append("<Field>\n");
						dataDefName=record3.getString(2);
						outputXML1.append(xmlGen.writeValueOf("UsefulInfoFlag",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(3);
						outputXML1.append(xmlGen.writeValueOf("UsefulInfoSize",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(4);
						outputXML1.append(xmlGen.writeValueOf("IndexAttribute",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(5);
						outputXML1.append(xmlGen.writeValueOf("IndexId",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(6);
						outputXML1.append(xmlGen.writeValueOf("IndexName",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(7);
						outputXML1.append(xmlGen.writeValueOf("IndexType",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(8);
						outputXML1.append(xmlGen.writeValueOf("IndexLength",record3.wasNull()?null:dataDefName.trim()));
						dataDefName=record3.getString(9);
						outputXML1.append(xmlGen.writeValueOf("IndexFlag",record3.wasNull()?null:dataDefName.trim()));
						outputXML1.append("</Field>\n");
						// A field row with an index of 0 or less is not inserted; its XML stays in
						// outputXML1 and goes in with the next field that has a positive index.
						if(dataDefIndex >0)
						{
							// insert into the data definition's fields, shifted by what was inserted before
							tempMax=((Integer)dataDefRef.get(new Integer(dataDefIndex))).intValue();
						
							// Offsets were recorded before any insertion, so each is shifted by
							// the total inserted so far. With offsets 100 and 300, a 40-character
							// field for the first goes in at 100 and tempTotal becomes 40, so a
							// field for the second goes in at 340. This holds only if fields
							// arrive in the order of their definitions' offsets.
							outputXML.insert(tempMax+tempTotal, (Object) outputXML1);
							tempTotal=tempTotal+outputXML1.length();
							outputXML1=new StringBuffer(255);
						
						}
						
					}
				}
			}
			// The closing tag is appended after all insertions, so the recorded offsets stay
			// within the body.
			outputXML.append (xmlGen.closeOutputFile("NGOGetDataDefList"));
            
        }
        catch (SQLException sqlEx)
        {     
            DatabaseTransactionServer.errorlog.debug("",sqlEx);
            // get SQL error messages
            vapplicationError = -1003;
            // SQL failures map to -1003, with a SQLState-based message when the vendor code is 0.
            if(sqlEx.getErrorCode()==0)
                errMsg = (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " +  sqlEx.getSQLState() + ")";
            else
                errMsg = sqlEx.getMessage();
        }
        catch (NumberFormatException numEx)
        {
            DatabaseTransactionServer.errorlog.debug("",numEx);
            // A non-numeric UserDBId, StartPos or NoOfRecordsToFetch, or a count outside the short
            // range, gives -1012.
            vapplicationError = -1012;
		}
        catch ( NullPointerException npEx )
        {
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
            DatabaseTransactionServer.errorlog.debug("",e);
			vapplicationError = -1000;
			errMsg = e.toString();
        }
		finally
		{
			// Close failures are ignored so that the caller sees the stored error code.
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
			
			// Thrown from finally, so the return below runs only when no error code was set.
			if( vapplicationError != 0)
				throw new JTSException(vapplicationError, errMsg);
		}
		return outputXML.toString();
		
    }
}
