/*
 * Fetches audit trail records by reading request values from the parser, passing them to the
 * PRTFetchAuditTrail stored procedure and building the XML reply with the generator. The
 * procedure's results are read in order: a status set, then the audit rows, then a total count.
 * The later sets are read only when the last status row is non-negative. Any caught exception
 * becomes a return code, which the finally block throws as a JTSException after closing the
 * statement, so the XML is returned only on success.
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
import java.sql.Types;

public class NGOFetchAuditTrail extends NGOServerInterface
{	
	 
	/**
	 * Blank optional request values become SQL NULL parameters. For example, an empty ObjectIndex
	 * gives -1, which is then sent as NULL.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException	
	{		
		String sPacket = null;		
		StringBuffer outputXML = null;				
		CallableStatement cs = null; 		
		int returnCode = 0;		
		String errorMsg = null;
		try 
		{			
					
			int userDbId = 0;
			// UserDBId is required: an empty or non-numeric value throws NumberFormatException,
			// reported as return code -1012 with no message.
			userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));			
			
			String temp = "";						
			char category = '\0';
			temp = parser.getValueOf("Category");
			// Only the first character is kept, so a Category of "XY" is sent as "X". The value
			// '\0' marks an absent Category.
			category = temp.equals("") ? '\0' : temp.charAt(0);	
									
			int fromObjectIndex = -1;
			temp = parser.getValueOf("ObjectIndex");
			fromObjectIndex = temp.equals("") ? -1 : Integer.parseInt(temp);
			
			char objectType = '\0';
			temp = parser.getValueOf("ObjectType");
			objectType = temp.equals("") ? '\0' : temp.charAt(0);

			String dateFrom = parser.getValueOf("DateFrom");		
			String dateTo = parser.getValueOf("DateTo");		
			short userIndex = 0;
			temp = parser.getValueOf("UserIndex");
			userIndex = temp.equals("") ? 0 : Short.parseShort(temp);						
			
			int auditLogIndex=0;
			temp = parser.getValueOf("AuditLogIndex");
			auditLogIndex = temp.equals("") ? 0 : Integer.parseInt(temp);						
																		
			int recordsToFetch = 0;			
			temp = parser.getValueOf("NoOfRecordsToFetch");
			recordsToFetch = temp.equals("") ? 0 : Integer.parseInt(temp);														
			
			// Limit to the server batch size; zero means a full batch
			recordsToFetch=recordsToFetch < DatabaseTransactionServer.batchSize ?recordsToFetch :  DatabaseTransactionServer.batchSize;
			// With a batch size of 100, a request of 250 becomes 100, 40 stays 40, and an absent
			// or zero count becomes 100.
			recordsToFetch=(recordsToFetch==0)?DatabaseTransactionServer.batchSize:recordsToFetch;
			char sortOrder = 'A';
			temp = parser.getValueOf("SortOrder");			
			sortOrder = temp.equals("") ? 'A'  : temp.charAt(0);			
						
			// The eleven placeholders are bound by position below, so the order of the setter
			// calls must match the procedure's parameter list.
			cs = con.prepareCall("exec PRTFetchAuditTrail ?,?,?,?,?,?,?,?,?,?,?");					
		
			cs.setInt(1,userDbId); 
			// The server's host name is always passed as the second argument.
			cs.setString(2,DatabaseTransactionServer.hostName);			
			
			if(category != '\0')
				cs.setString(3,String.valueOf(category));
			else
				cs.setNull(3,Types.CHAR);

			if ( fromObjectIndex < 0 )
                    cs.setNull(4, Types.INTEGER);
            else
                    cs.setInt(4, fromObjectIndex);
						
			if(objectType != '\0')
				cs.setString(5,String.valueOf(objectType));
			else
				cs.setNull(5,Types.CHAR);
			
			// Zero or negative user indexes are sent as NULL, and so is the 0 default used for a
			// blank value.
			if ( userIndex <= 0 )
                    cs.setNull(6, Types.SMALLINT);
            else
                    cs.setShort(6, userIndex);
						
			if(dateFrom.equals(""))
                    cs.setNull(7,Types.CHAR);                    
			else
                    cs.setString(7,dateFrom);

			if(dateTo.equals(""))
                    cs.setNull(8,Types.CHAR);                    
            else
                    cs.setString(8,dateTo);                    						

			// Unlike the other filters, AuditLogIndex is never sent as NULL; a blank value is
			// passed as 0.
			cs.setInt(9, auditLogIndex);	
			cs.setInt(10,recordsToFetch);					
			cs.setString(11,String.valueOf(sortOrder));											
			                                    
			// The query timeout is looked up per cabinet, using the CabinetName request value.
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"))); 						
					
                    
			cs.execute();
			sPacket = new String();
			ResultSet rsAuditTrail = null;
			long recordCount = 0;
			// Because status starts at -1, the audit and count sections are skipped when the
			// procedure returns no status rows.
			int status = -1;
			outputXML = new StringBuffer(500);
			
			outputXML.append(generator.createOutputFile("NGOFetchAuditTrail"));
			rsAuditTrail = cs.getResultSet();
			
			if ( rsAuditTrail != null) 						
			{
                // A Status element is written for every row. The status variable ends up holding
                // the last row's value, which alone decides whether the later result sets are
                // read.
                while(rsAuditTrail.next() ) 
				{
					status = rsAuditTrail.getInt(1);	
					outputXML.append(generator.writeValueOf("Status",String.valueOf(status)));
					
					if(status < 0){
						outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));						
					}                        
                }								
			}   
			
			// Audit rows and counts are written only when status is non-negative.
			if(status >= 0)
            {
				if(cs.getMoreResults())
				{		
					rsAuditTrail = cs.getResultSet();		
					
					outputXML.append("  <AuditLogs>\n");				
					while (rsAuditTrail.next()) 
					{											
						// The post-decrement caps output at recordsToFetch rows. With 3, rows one
						// to three pass, and the fourth sees 0 and stops the loop even if the
						// procedure returned more.
						if((recordsToFetch--)<=0)
						break;
						
						outputXML.append("  <AuditLog>\n");
						outputXML.append(generator.writeValueOf("AuditLogId",rsAuditTrail.getString(1)));															
						outputXML.append(generator.writeValueOf("ActionId",rsAuditTrail.getString(2)));
						String sCategory = rsAuditTrail.getString(3);
						// wasNull must be checked right after getString on the same column. That
						// way a SQL NULL becomes a null value instead of failing on trim.
						outputXML.append(generator.writeValueOf("Category",rsAuditTrail.wasNull() ? null : sCategory.trim()));						
						outputXML.append(generator.writeValueOf("ActiveObjectId",rsAuditTrail.getString(4)));						
						String sObjectType = rsAuditTrail.getString(5);
						outputXML.append(generator.writeValueOf("ActiveObjectType",rsAuditTrail.wasNull() ? null : sObjectType.trim()));
						outputXML.append(generator.writeValueOf("ActiveObjectName",rsAuditTrail.getString(6)));
						outputXML.append(generator.writeValueOf("SubsdiaryObjectId",rsAuditTrail.getString(7)));
						String sSubObjectType = rsAuditTrail.getString(8);
						outputXML.append(generator.writeValueOf("SubsdiaryObjectType",rsAuditTrail.wasNull() ? null : sSubObjectType.trim()));
						String sSubDsObjectName = rsAuditTrail.getString(9);
						outputXML.append(generator.writeValueOf("SubsdiaryObjectName",rsAuditTrail.wasNull() ? null : sSubDsObjectName.trim()));
						String sComment = rsAuditTrail.getString(10);
						outputXML.append(generator.writeValueOf("Comment",rsAuditTrail.wasNull() ? null : sComment.trim()));
						String sActionDateTime = rsAuditTrail.getString(11);
						outputXML.append(generator.writeValueOf("ActionDateTime",rsAuditTrail.wasNull() ? null : sActionDateTime.trim()));
						outputXML.append(generator.writeValueOf("UserIndex",rsAuditTrail.getString(12)));
						outputXML.append(generator.writeValueOf("UserName",rsAuditTrail.getString(13)));
						String sOldValue = rsAuditTrail.getString(14);
						outputXML.append(generator.writeValueOf("OldValue",rsAuditTrail.wasNull() ? null : sOldValue.trim()));						
						String sNewValue = rsAuditTrail.getString(15);
						outputXML.append(generator.writeValueOf("NewValue",rsAuditTrail.wasNull() ? null : sNewValue.trim()));
						outputXML.append("  </AuditLog>\n"); 
						// recordCount counts only the rows actually written, and it feeds
						// NoOfRecordsFetched below.
						recordCount++;
					}
					outputXML.append("</AuditLogs>\n");
				}									
				outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(recordCount) + ""));
				if(cs.getMoreResults()) //Resultset For Total NoofRecords
				{					
					rsAuditTrail = cs.getResultSet();
					if(rsAuditTrail.next())
					{
						outputXML.append(generator.writeValueOf("TotalNoOfRecords",rsAuditTrail.getString(1)));
					}
				}
			}
			outputXML.append(generator.closeOutputFile("NGOFetchAuditTrail"));	
			
		} 
		catch (SQLException sqlEx) 
		{
			DatabaseTransactionServer.errorlog.debug("",sqlEx);
			returnCode =  -1003;
			// Error code 0 with SQL state 08S01 gets the JTSSQLError message plus the state. Any
			// other state with error code 0 leaves errorMsg null, while non-zero codes use the
			// driver message.
			if (sqlEx.getErrorCode() == 0) 
			{
				String sqlState = sqlEx.getSQLState();
				if (sqlState.equalsIgnoreCase("08S01")) 
				{					
					errorMsg = new JTSSQLError(sqlEx.getSQLState()).getMessage() 
								+ "(SQL State : "+ sqlEx.getSQLState() + ")";
				} 
            } 
			else 
			{ 
					errorMsg = sqlEx.getMessage();
			}
		}catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			returnCode = -1012;
			errorMsg = null;	
		}catch (NullPointerException nep)
		{
			DatabaseTransactionServer.errorlog.debug("",nep);
			returnCode = -1001;
			errorMsg = nep.toString();
		}catch (java.lang.Exception excp)
		{		
			DatabaseTransactionServer.errorlog.debug("",excp);
			returnCode = -1000;
				errorMsg = excp.toString();	
		} catch (java.lang.Error errr) 
		{			
			// Errors map to -1000 like other exceptions but, unlike them, are not logged.
			returnCode = -1000;
			errorMsg = errr.toString();	
		}
		finally
		{		
			try 
			{
				// If failure came before prepareCall, cs is null, and the resulting
				// NullPointerException is swallowed by the empty catch.
				cs.close();
			} 
			catch (Exception ignored) 
			{
			}	
			// Throwing from finally discards the return below, so any caught failure reaches the
			// caller as a JTSException carrying the mapped code.
			if ( returnCode != 0 )			
				throw new JTSException(returnCode,errorMsg);
		}
		return(outputXML.toString());
	}
}
