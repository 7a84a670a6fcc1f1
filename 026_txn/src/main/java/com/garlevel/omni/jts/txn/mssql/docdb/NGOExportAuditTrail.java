/*
 * Exports rows of the cabinet audit trail to a CSV file and replies with the file name and row
 * count in XML. execute first checks the caller through the PRTCheckUser procedure and then
 * requires membership of group 2. Only after both checks pass does it build a filtered SELECT from
 * the request fields, write a header line and one quoted line per row, and wrap the outcome in
 * NGOExportAuditTrail XML. A negative status from either check skips the export and puts an error
 * message in the reply; JDBC, parse and other failures become JTSException codes once the handles
 * are closed. quoteName brackets the cabinet name used as the database qualifier.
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*****************************************************************
*<P>NAME					:	NGOExportAuditTrail </P>
*<p> PURPOSE  				:  	To Export Audit Records between the specified
									dates which are filtered according to Action, Category,
									Object Type, or Object Id, All or combination of any of
									these, to a CSV file.
*****************************************************************/
public class NGOExportAuditTrail extends NGOServerInterface
{
    /**
     * The one connection serves both the user check and the export query and is not closed here;
     * the reply XML is returned only when no exception is raised.
     */
    public String execute(java.sql.Connection connection, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException
    {
		     
        int status = 0;
		// Counts exported data rows and is reported as NoOfRecordsFetched.
		int InAuditLog_Rcds_Count=0;
		CallableStatement csExportAuditTrail=null;
        int errCode = 0;
        String errMsg = null;			
        String query = null;
	    ResultSet resultset = null;
		Statement statement=null;
		ServerProperty prop = ServerProperty.getReference();
		
		String strFile = null;	

		StringBuffer strOut = new StringBuffer(500);

		// stream object
		FileOutputStream fileOutStrm = null;
		BufferedOutputStream bufFileOutStrm = null;

		StringBuffer strBuff = null;

		// Counters
		int intCntr = 0;

		String fieldSeperator = ",";
		String quote = "\"";
		String lineSeparator = "\n";

		String cabName = null;
		String objectType=null;

        int bufferSize = 100000;
		// column value
		String colValue;
		// Must match the select list and the header: columns 1 to 17 are each followed by a comma
		// and column 18 ends the line.
		int colCount = 18;
	   
        try
        {			
			// PRTCheckUser takes the user's DB id and this server's host name. Out parameter 3
			// gives the user index used in the group check and out parameter 5 the status; a
			// negative status skips the export.
			csExportAuditTrail =
						connection.prepareCall("exec PRTCheckUser ?,?,?,?,?");
					
					// A missing or non-numeric UserDBId throws NumberFormatException, which is
					// reported as error code -1012.
					int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
					
					csExportAuditTrail.setInt(1,userDBId);		
					csExportAuditTrail.setString(2, DatabaseTransactionServer.hostName);				
					csExportAuditTrail.registerOutParameter(3, Types.INTEGER);
					csExportAuditTrail.registerOutParameter(4, Types.INTEGER);
					csExportAuditTrail.registerOutParameter(5, Types.INTEGER); 
														
					csExportAuditTrail.execute();

					int userIndex = csExportAuditTrail.getInt(3);
					csExportAuditTrail.getInt(4);
					status = csExportAuditTrail.getInt(5);	

			if(status >= 0)
				{
					  // Only members of group 2 may export the audit trail.
					statement =connection.createStatement();

					query =" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + userIndex;
					 resultset = statement.executeQuery(query);

					 // No matching row means the user is not in group 2, so the status is made
					 // negative and the reply carries an error instead of a file.
					 if(!resultset.next()) 
					 {
						 status = -50078;			
					 }

					if(resultset!= null)
					
							resultset.close();							

					if(status >= 0)
					{

						 strBuff = new StringBuffer (500);									
                         
						 // The cabinet name qualifies the audit table and the GetNameOrPath
						 // function, always wrapped by quoteName.
						 cabName = xmlParser.getValueOf("CabinetName");
				
						 prop.getUserId(cabName);        
						 prop.getUserPwd(cabName);

						 // For the file path of generated file.
						 StringBuffer sFileName = new StringBuffer(25);				
				         // Reports go to a SystemReports folder under the working directory; mkdir
				         // creates only that last level.
				         sFileName.append(System.getProperty("user.dir"));
						 
						 File file = new File(sFileName.toString(), "SystemReports");

						 if(!file.exists()) 
						 {						 
							file.mkdir();				 
						 }	  
						
					   
					   sFileName.append(File.separatorChar);	       
					   sFileName.append("SystemReports");
					   sFileName.append(File.separatorChar);

						 GregorianCalendar gregorianCalendar = new GregorianCalendar();
						 
						// Fields are joined by hyphens without zero padding, and Calendar.MONTH
						// counts from 0 for January; together with the user id this separates
						// files per user and per second.
						String sCurrentDate = ""+gregorianCalendar.get(Calendar.YEAR)+"-"+gregorianCalendar.get(Calendar.MONTH)+"-"+ gregorianCalendar.get(Calendar.DATE)
							  +"-"+gregorianCalendar.get(Calendar.HOUR_OF_DAY)+"-"+gregorianCalendar.get(Calendar.MINUTE)+"-"+gregorianCalendar.get(Calendar.SECOND);
					
						
						// The path is
						// user.dir/SystemReports/Audit_Report_<timestamp>_<userDBId>.csv, and this
						// same string is returned as AuditReportFileName.
						strFile = new StringBuffer(sFileName.toString()).append("Audit_Report").append("_").append(sCurrentDate).append("_").append(userDBId).append(".csv")
											.toString();				

								// opens the output file
						 fileOutStrm = new FileOutputStream(strFile);

								// buffers the writes to the file
						 bufFileOutStrm = new BufferedOutputStream(fileOutStrm, bufferSize);				
						
						
						// Every column is selected as text, so getString yields the CSV value
						// directly. The one-letter categories are spelled out, and GetNameOrPath
						// is called with 'A' for type columns and 'P' for path columns.
						strBuff.append(" SELECT AuditLogIndex = CONVERT(varchar(10), AuditLogIndex),");
						strBuff.append(" ActionId = CONVERT(varchar(10), ActionId),");
						strBuff.append(" ActionName = (SELECT ActionName	FROM PDBAuditAction WHERE ActionId = nadt.ActionId),");
						strBuff.append(" UserName,");
						strBuff.append(" Category = CASE Category WHEN 'C' THEN 'Cabinet' WHEN 'D' THEN 'Document' WHEN 'F' THEN 'Folder' WHEN 'A' THEN 'Action Item' END,");
						strBuff.append(" ActiveObjectType = "+quoteName(cabName)+".dbo.GetNameOrPath(ActiveObjectType, ActiveObjectId, ActionId, 'A'),");
						strBuff.append(" ActiveObjectId = CONVERT(varchar(10), ActiveObjectId),");
						strBuff.append(" ActiveObjectName = nadt.ActiveObjectName,");
						strBuff.append(" ActiveObjectPath = "+quoteName(cabName)+".dbo.GetNameOrPath(ActiveObjectType, ActiveObjectId, ActionId, 'P'),");
						strBuff.append(" SubsdiaryObjectType = "+quoteName(cabName)+".dbo.GetNameOrPath(SubsdiaryObjectType, SubsdiaryObjectId, ActionId, 'A'),");
						// A SubsdiaryObjectId of -1 becomes NULL, which the writer emits as an
						// empty field.
						strBuff.append(" SubsdiaryObjectId = CASE SubsdiaryObjectId WHEN -1 THEN NULL ELSE CONVERT(varchar(10), SubsdiaryObjectId) END, ");
						strBuff.append(" SubsdiaryObjectName = nadt.SubsdiaryObjectName,");
						strBuff.append(" SubsdiaryObjectPath = "+quoteName(cabName)+".dbo.GetNameOrPath(SubsdiaryObjectType, SubsdiaryObjectId, ActionId, 'P'),");
						strBuff.append(" Comment,");
						strBuff.append(" DateTime = CONVERT(varchar(30),DateTime),");
						strBuff.append(" UserIndex = CONVERT(varchar(10),UserIndex),");
						strBuff.append(" OldValue ,");
						strBuff.append(" NewValue ");
						strBuff.append(" FROM "+quoteName(cabName)+"..PDBNewAuditTrail_Table nadt");
						
						// The always-true condition lets each optional filter below begin with
						// AND.
						strBuff.append(" WHERE (1 = 1)");	

						String category = xmlParser.getValueOf("Category");

						// Only the first character of the trimmed value is matched, so "Document"
						// filters on 'D'. Single quotes are doubled in every literal below so the
						// value stays inside the quotes.
						if(!category.equals(""))

						strBuff.append(" AND Category = '"+String.valueOf(category.trim().charAt(0)).replace("'", "''") +"'");	

						String DateFrom = xmlParser.getValueOf("DateFrom");
						
						// Dates are passed as text for SQL Server to compare, and both bounds are
						// inclusive.
						if(!DateFrom.equals(""))

						strBuff.append(" AND DateTime >= '"+DateFrom.trim().replace("'", "''")+"'");	

						String DateTo = xmlParser.getValueOf("DateTo");

						if(!DateTo.equals(""))

						strBuff.append(" AND DateTime <= '"+DateTo.trim().replace("'", "''")+"'");	

						
						// With three ActionId fields the filter becomes IN ('a','b','c'): the
						// first value comes from getFirstValueOf, then getNextValueOf is called
						// until the count drops to 1.
						int nofields = xmlParser.getNoOfFields("ActionId"); 

						if( nofields > 0 )
						{
							strBuff.append(" AND ActionId");
							strBuff.append(" IN (");
							strBuff.append("'"+xmlParser.getFirstValueOf("ActionId",0).replace("'", "''")+"'");
						while(nofields > 1)
						{
							strBuff.append(",");
							strBuff.append("'"+xmlParser.getNextValueOf("ActionId").replace("'", "''")+"'");
							nofields--;
						}
						strBuff.append(")");
						}
						
						objectType=xmlParser.getValueOf("ObjectType");

						// ObjectType likewise matches only its first trimmed character against
						// ActiveObjectType.
						if(!objectType.equals(""))

					       strBuff.append(" AND ActiveObjectType = '"+String.valueOf(objectType.trim().charAt(0)).replace("'", "''")+"'");

						String ObjectId=xmlParser.getValueOf("ObjectId");

						// ObjectId is compared untrimmed, as a quoted literal.
						if(!ObjectId.equals(""))

						   strBuff.append(" AND ActiveObjectId = '"+ObjectId.replace("'", "''")+"'");

						
						// Header names follow the select-list order. No newline follows the header
						// because each data row begins with one, so the file has no trailing
						// newline.
						strOut.append("AuditLogIndex,ActionId,ActionName,UserName,Category,ActiveObjectType,ActiveObjectId,ActiveObjectName,");
                        strOut.append("ActiveObjectPath,SubsdiaryObjectType,SubsdiaryObjectId,SubsdiaryObjectName,SubsdiaryObjectPath,Comment,DateTime,UserIndex,OldValue,NewValue");

						// write the column names to file
						bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));         
					
						bufFileOutStrm.flush();
					
						
						resultset = statement.executeQuery(strBuff.toString());             

						if(resultset != null)
						{						
								// Add each & every row to the Buffered output Stream.
								while(resultset.next())
								{										
									// iterating one row at a time..

									InAuditLog_Rcds_Count++;

									bufFileOutStrm.write(lineSeparator.getBytes(DatabaseTransactionServer.charSet));
									
									for(intCntr = 1; intCntr < colCount ; intCntr++)
									{										

										colValue = resultset.getString(intCntr);
										
										// A NULL column becomes an empty, unquoted field.
										// Otherwise the trimmed text is quoted with inner quotes
										// doubled, so He said "hi" becomes "He said ""hi""".
										// wasNull must be read right after getString on the same
										// column.
										strOut = new StringBuffer (resultset.wasNull()?"":quote.concat(colValue.trim().replace(quote, quote + quote)).concat(quote));

										bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));
										bufFileOutStrm.write(fieldSeperator.getBytes(DatabaseTransactionServer.charSet));
									}

									// The last column is written without a following comma.
									colValue = resultset.getString(colCount);

									strOut = new StringBuffer (resultset.wasNull()?"":quote.concat(colValue.trim().replace(quote, quote + quote)).concat(quote));
									bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));
								}
								// Write the buffer to the file
								bufFileOutStrm.flush();

						}				
							
					}				
			}
		
			// Status is always written, followed by either an Error text from JTSDBError for a
			// negative status or the file name and row count.
			strBuff = new StringBuffer (200);			

			strBuff.append(xmlGenerator.createOutputFile("NGOExportAuditTrail"));
			strBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));			
			if(status < 0)
			{
				strBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status,connection,userDBId)));
			}
			else
			{
				strBuff.append(xmlGenerator.writeValueOf("AuditReportFileName", strFile));
				strBuff.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(InAuditLog_Rcds_Count)));				
			}
			strBuff.append(xmlGenerator.closeOutputFile("NGOExportAuditTrail"));

			// The same handles are closed again in finally, inside a try that ignores exceptions
			// from the close calls.
			if(resultset != null)
				resultset.close();
			if(statement != null)
				statement.close();
			if(csExportAuditTrail != null)
				csExportAuditTrail.close();

			if(fileOutStrm != null)
				fileOutStrm.close();

			if(bufFileOutStrm != null)
				bufFileOutStrm.close();
        }
        catch(SQLException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1003;
            // A zero vendor error code means the driver gave only an SQLState, so the message is
            // looked up through JTSSQLError and the state is appended.
            if(ex.getErrorCode() == 0)	
                errMsg = new StringBuffer().append(new JTSSQLError(ex.getSQLState()).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
            else
                errMsg = ex.getMessage();
        }
        catch(NumberFormatException numberformatexception)
        {
            DatabaseTransactionServer.errorlog.debug("", numberformatexception);
            // NumberFormatException and NullPointerException map to -1012 and -1001 with no
            // message; other exceptions and Errors map to -1000 with their text.
            errCode = -1012;
        }
        catch(NullPointerException nullpointerException)
        {
            DatabaseTransactionServer.errorlog.debug("", nullpointerException);
            errCode = -1001;
        }
        catch(Exception exception)
        {
            DatabaseTransactionServer.errorlog.debug("", exception);
            errCode = -1000;
            errMsg = exception.toString();
        }
		catch(java.lang.Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
		}
        finally
        {	
            try
            {
				if(resultset != null)
					resultset.close();
				if(statement != null)
					statement.close();
				if(csExportAuditTrail != null)
					csExportAuditTrail.close();

				if(fileOutStrm != null)
					fileOutStrm.close();

				if(bufFileOutStrm != null)
					bufFileOutStrm.close();
            }
            catch(Exception Ex1){} 	
            // Throwing here replaces the reply, so the return below is reached only when every
            // step succeeded.
            if(errCode != 0)		
                throw new JTSException(errCode, errMsg);
        } 	
        return strBuff.toString();
    }

    /**
     * Brackets a SQL Server identifier and doubles any closing bracket, so a]b becomes [a]]b].
     */
    private static String quoteName(String name)
    {
        return "[" + name.replace("]", "]]") + "]";
    }
}
