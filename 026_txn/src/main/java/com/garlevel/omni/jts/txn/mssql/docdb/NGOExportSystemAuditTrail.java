/*
 * Exports the cabinet's system audit trail (PDBAuditTrail) to a CSV file and replies with the file
 * name and row count in XML. execute validates the caller through PRTCheckUser, then requires
 * membership of group 2. It then builds a SELECT filtered by category, date range and action log
 * ids, writes a header and one quoted line per row, and returns NGOExportSystemAuditTrail XML. A
 * negative status skips the export and returns an error message instead; exceptions become
 * JTSException codes after the handles are closed. quoteName brackets the cabinet name used as the
 * database qualifier.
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
*<P>NAME					:	NGOExportSystemAuditTrail </P>
*<p> PURPOSE  				:  	To Export System Audit Records between the specified
									dates which are filtered according to Action Id, 
									Category, All or combination of any of
									these, to a CSV file.
*****************************************************************/
public class NGOExportSystemAuditTrail extends NGOServerInterface
{
    public String execute(java.sql.Connection connection, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException
    {
		     
        int status = 0;
		// Counts exported rows and is reported as NoOfRecordsFetched.
		int InSystAuditLog_Rcds_Count=0;
		CallableStatement csExportSystemAuditTrail=null;
        int errCode = 0;
        String errMsg = null;			
        String query = null;
	    ResultSet resultset = null;
		Statement statement=null;
		ServerProperty prop = ServerProperty.getReference();
		
		String strFile = null;	

		StringBuffer strOut = new StringBuffer();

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
		// Must equal the number of selected columns: columns 1 to 9 get a trailing comma and
		// column 10 ends the line.
		int colCount = 10;
	   
        try
        {			
			// Out parameter 3 gives the user index for the group check and out parameter 5 the
			// status; a negative status leads straight to the error reply.
			csExportSystemAuditTrail =
						connection.prepareCall("exec PRTCheckUser ?,?,?,?,?");
					
					// A missing or non-numeric UserDBId raises NumberFormatException and error
					// code -1012.
					int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
					
					csExportSystemAuditTrail.setInt(1,userDBId);		
					csExportSystemAuditTrail.setString(2, DatabaseTransactionServer.hostName);				
					csExportSystemAuditTrail.registerOutParameter(3, Types.INTEGER);
					csExportSystemAuditTrail.registerOutParameter(4, Types.INTEGER);
					csExportSystemAuditTrail.registerOutParameter(5, Types.INTEGER); 
														
					csExportSystemAuditTrail.execute();

					int userIndex = csExportSystemAuditTrail.getInt(3);
					csExportSystemAuditTrail.getInt(4);
					status = csExportSystemAuditTrail.getInt(5);	

			if(status >= 0)
				{
					  // Only members of group 2 may export the audit trail.
					statement =connection.createStatement();

					query =" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + userIndex;
					 resultset = statement.executeQuery(query);

					 // No row means the user is outside group 2, so a negative status replaces the
					 // export with an error reply.
					 if(!resultset.next()) 
					 {
						 status = -50078;			
					 }

					if(resultset!= null)
					
							resultset.close();							

					if(status >= 0)
					{

						 strBuff = new StringBuffer (500);									
                         
						 cabName = xmlParser.getValueOf("CabinetName");
				
						 prop.getUserId(cabName);        
						 prop.getUserPwd(cabName);

						 // For the file path of generated file.
						 StringBuffer sFileName = new StringBuffer(25);				
				         // The file goes to SystemReports under the working directory; mkdir
				         // creates only that last folder.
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
						 
						// The timestamp is year-month-day-hour-minute-second joined by hyphens
						// with no zero padding, and Calendar.MONTH starts at 0.
						String sCurrentDate = ""+gregorianCalendar.get(Calendar.YEAR)+"-"+gregorianCalendar.get(Calendar.MONTH)+"-"+ gregorianCalendar.get(Calendar.DATE)
							  +"-"+gregorianCalendar.get(Calendar.HOUR_OF_DAY)+"-"+gregorianCalendar.get(Calendar.MINUTE)+"-"+gregorianCalendar.get(Calendar.SECOND);
					
						
								strFile = new StringBuffer(sFileName.toString()).append("SystemAuditTrail").append("_").append(sCurrentDate).append("_").append(userDBId).append(".csv")
											.toString();				

								// opens the output file
						 fileOutStrm = new FileOutputStream(strFile);

								// buffers the writes to the file
						 bufFileOutStrm = new BufferedOutputStream(fileOutStrm, bufferSize);				
						
						
						// All columns come back as text. ActionName and Comment are looked up in
						// PDBActionLog by the row's ActionLogId.
						strBuff.append(" SELECT ActionId = CONVERT(varchar(10), ActionId),");
				   		strBuff.append(" ActionLogId = CONVERT(varchar(10), ActionLogId),");						
						strBuff.append(" ActionName = (SELECT ActionName FROM PDBActionLog WHERE ActionLogId = adt.ActionLogId),");
						strBuff.append(" UserName = UserName,");						
						strBuff.append(" ObjectType = ObjectType,");
						strBuff.append(" ObjectIndex = CONVERT(varchar(10), ObjectIndex),");
						strBuff.append(" ObjectName = ObjectName,");
						strBuff.append(" Comment = (SELECT Comment FROM PDBActionLog WHERE ActionLogId = adt.ActionLogId),");						
						strBuff.append(" ActionDateTime = CONVERT(varchar(30),ActionDateTime),");
						strBuff.append(" UserIndex = CONVERT(varchar(10),UserIndex)");
						strBuff.append(" FROM "+quoteName(cabName)+"..PDBAuditTrail adt ");
						// The always-true condition lets each optional filter start with AND.
						strBuff.append(" WHERE (1 = 1)");	

						// The Category request field filters the ObjectType column on its first
						// trimmed character, so "Folder" matches 'F'; single quotes are doubled in
						// this and the later literals.
						objectType = xmlParser.getValueOf("Category");

						if(!objectType.equals(""))

						strBuff.append(" AND ObjectType = '"+String.valueOf(objectType.trim().charAt(0)).replace("'", "''") +"'");	

						String DateFrom = xmlParser.getValueOf("DateFrom");
						
						// Both date bounds are inclusive text literals compared by SQL Server.
						if(!DateFrom.equals(""))

						strBuff.append(" AND ActionDateTime >= '"+DateFrom.trim().replace("'", "''")+"'");	

						String DateTo = xmlParser.getValueOf("DateTo");

						if(!DateTo.equals(""))

						strBuff.append(" AND ActionDateTime <= '"+DateTo.trim().replace("'", "''")+"'");	

						
						// The request's ActionId values filter ActionLogId; for two fields the
						// result is IN ('a','b'), the first from getFirstValueOf and the rest from
						// getNextValueOf.
						int nofields = xmlParser.getNoOfFields("ActionId"); 

						if( nofields > 0 )
						{
							strBuff.append(" AND ActionLogId");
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

					   // The header order matches the select list, and its ObjectId heading labels
					   // the ObjectIndex column. Rows start with a newline, so none follows the
					   // header.
					   strOut.append("ActionId,ActionLogId,ActionName,UserName,ObjectType,ObjectId,ObjectName,Comment,");
                       strOut.append("ActionDateTime,UserIndex");

						// write the column names to file
						bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));         
					
						bufFileOutStrm.flush();
					
						// Asks the driver to fetch 10 rows per round trip while the rows are
						// streamed to the file.
						statement.setFetchSize(10);
						resultset = statement.executeQuery(strBuff.toString());             

								// Add each & every row to the Buffered output Stream.
								while(resultset.next())
								{										
									// iterating one row at a time..

									InSystAuditLog_Rcds_Count++;

									bufFileOutStrm.write(lineSeparator.getBytes(DatabaseTransactionServer.charSet));
									
									for(intCntr = 1; intCntr < colCount ; intCntr++)
									{										

										colValue = resultset.getString(intCntr);
										
										// NULL becomes an empty unquoted field; other values are
										// trimmed and quoted with inner quotes doubled, so a"b
										// becomes "a""b".
										strOut = new StringBuffer (resultset.wasNull()?"":quote.concat(colValue.trim().replace(quote, quote + quote)).concat(quote));

										bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));
										bufFileOutStrm.write(fieldSeperator.getBytes(DatabaseTransactionServer.charSet));
									}

									// The last column is trimmed and quoted with no comma after
									// it.
									colValue = resultset.getString(colCount);

									strOut = new StringBuffer (resultset.wasNull()?"":quote.concat(colValue.trim()).concat(quote));
									bufFileOutStrm.write(strOut.toString().getBytes(DatabaseTransactionServer.charSet));
								}
								// Write the buffer to the file
								bufFileOutStrm.flush();
							
					}				
			}
		
			// The reply always has Status, then either an Error text for a negative status or the
			// file name and row count.
			strBuff = new StringBuffer (200);			

			strBuff.append(xmlGenerator.createOutputFile("NGOExportSystemAuditTrail"));
			strBuff.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));			
			if(status < 0)
			{
				strBuff.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status,connection,userDBId)));
			}
			else
			{
				strBuff.append(xmlGenerator.writeValueOf("SystemAuditReportFileName", strFile));
				strBuff.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(InSystAuditLog_Rcds_Count)));				
			}
			strBuff.append(xmlGenerator.closeOutputFile("NGOExportSystemAuditTrail"));

			// These handles are closed again in finally, where close errors are ignored.
			if(resultset != null)
				resultset.close();
			if(statement != null)
				statement.close();
			if(csExportSystemAuditTrail != null)
				csExportSystemAuditTrail.close();

			if(fileOutStrm != null)
				fileOutStrm.close();

			if(bufFileOutStrm != null)
				bufFileOutStrm.close();
        }
        catch(SQLException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1003;
            // With a zero vendor code only the SQLState is known, so JTSSQLError supplies the text
            // and the state is appended.
            if(ex.getErrorCode() == 0)	
                errMsg = new StringBuffer().append(new JTSSQLError(ex.getSQLState()).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
            else
                errMsg = ex.getMessage();
        }
        catch(NumberFormatException numberformatexception)
        {
            DatabaseTransactionServer.errorlog.debug("", numberformatexception);
            // NumberFormatException and NullPointerException map to -1012 and -1001 without a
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
				if(csExportSystemAuditTrail != null)
					csExportSystemAuditTrail.close();

				if(fileOutStrm != null)
					fileOutStrm.close();

				if(bufFileOutStrm != null)
					bufFileOutStrm.close();
            }
            catch(Exception Ex1){} 	
            // An error code set by any catch replaces the reply with a JTSException.
            if(errCode != 0)		
                throw new JTSException(errCode, errMsg);
        } 	
        return strBuff.toString();
    }

    /**
     * Wraps the name in brackets and doubles each closing bracket, so a]b becomes [a]]b].
     */
    private static String quoteName(String name)
    {
        return "[" + name.replace("]", "]]") + "]";
    }
}
