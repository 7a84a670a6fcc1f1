/*
 * Runs the PRTGenerateReport stored procedure with search filters read from the request XML,
 * writes the detailed report it returns to a CSV file on the server, and replies with XML that
 * names the file. The execute method binds seventeen positional parameters. Thirteen are inputs
 * taken from request tags, with absent values bound as SQL NULL, or 0 for the folder. Four are
 * outputs: status, column count, CSV header line and row query. A negative status yields an error
 * message instead of a file, and failures become numeric codes rethrown as JTSException after the
 * statements and writer are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NGOGenerateReport extends NGOServerInterface
{
	/**
	 * Returns the reply built by generator, or throws JTSException with -1003 for SQL errors,
	 * -1012 for unparsable numbers, -1001 for null pointers and -1000 for anything else. The throw
	 * happens in finally, so on failure the return statement is never reached and no partial reply
	 * escapes.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator generator)
		throws JTSException
	{
		StringBuffer outputXML					= null;
		CallableStatement cs            			= null;
		int mainCode                    			= 0;
		String subject                  			= null;
		String sFileName						= null;
		ResultSet			resultSet			= null;
		Statement			fetchstatement		= null;
		ServerProperty.getReference();
		int iColumnCount                                        = 0, iColumnType = 0, iRowCount = 0;
		String rowValue                                         = null;
        int nResponse                                           = 0;
        BufferedWriter bufIn	                                = null;
        int nBufferSize                                         = 10000;

		try
		{
            String sCabName = parser.getValueOf("CabinetName");
            // Every parameter index below must match the procedure's declared order, and every
            // input must be bound, using setNull where absent, before execute runs.
            cs = con.prepareCall("{call PRTGenerateReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // UserDBId is mandatory: an empty or non-numeric value throws NumberFormatException,
            // which ends the request with code -1012 and no subject text.
            int iUserDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            cs.setInt(1,iUserDBId);
			cs.setString(2,DatabaseTransactionServer.hostName);

			String tempString = parser.getValueOf("DateFrom");
			if(!tempString.equals(""))
			{
				cs.setString(3,tempString);
			}
			else
				cs.setNull(3,java.sql.Types.CHAR);
			tempString = parser.getValueOf("DateTo");
			if(!tempString.equals(""))
			{
				cs.setString(4,tempString);
			}
			else
				cs.setNull(4,java.sql.Types.CHAR);
			tempString=null;
			tempString = parser.getValueOf("ObjectType");	
			if(!tempString.equals(""))
			{
				cs.setString(5,tempString);
			}
			else
				cs.setNull(5,java.sql.Types.CHAR);

			tempString=null;
			tempString = parser.getValueOf("LookInFolder");	
			if(!tempString.equals(""))
			{
				// Unlike the other filters, an absent LookInFolder is sent as 0 rather than NULL.
				cs.setInt(6,Integer.parseInt(tempString));
			}
			else
				cs.setInt(6,0);

			tempString=null;
			tempString = parser.getValueOf("IncludeSubFolder");	
			if(tempString.equals(""))
			{
				cs.setNull(7,java.sql.Types.CHAR);
			}
			else
			{
				cs.setString(7,tempString);
			}

			tempString=null;
			// The GlobalIndexCriterion bounds limit where each GlobalIndexCriteria child is
			// searched for.
			int iStartIndexCriterions = parser.getStartIndex("GlobalIndexCriterion", 0, 0);
			int iEndIndexCriterions = parser.getEndIndex("GlobalIndexCriterion", 0, 0);
			int iStartIndexCriterion, iEndIndexCriterion;
			int iNumOfCriteria = parser.getNoOfFields("GlobalIndexCriteria",iStartIndexCriterions, iEndIndexCriterions);
			int iIterator = 0;

			tempString=null;
			if(iNumOfCriteria > 0)	
			{
				outputXML=new StringBuffer(255);
				// Each pass finds the next criteria block at or after iStartIndexCriterions and
				// then moves that cursor to the block's end, so successive passes read successive
				// criteria. A criterion is written as IndexType=IndexId, Char255, Operator,
				// Char255, value, Char248, JoinCondition, Char252. For type D, id 5, operator =
				// and value ab*, the text starts D=5, then =, then the converted value with *
				// replaced by the SQL wildcard %, as in ab%.
				while(iNumOfCriteria-->0)
				{
					iStartIndexCriterion = parser.getStartIndex("GlobalIndexCriteria", iStartIndexCriterions, iEndIndexCriterions);
					iEndIndexCriterion = parser.getEndIndex("GlobalIndexCriteria", iStartIndexCriterion, iEndIndexCriterions);
					outputXML.append(parser.getValueOf("IndexType", iStartIndexCriterion, iEndIndexCriterion));
					outputXML.append("=");
					outputXML.append(parser.getValueOf("IndexId", iStartIndexCriterion, iEndIndexCriterion));
					outputXML.append(JTSConstant.Char255);
					outputXML.append(parser.getValueOf("Operator", iStartIndexCriterion, iEndIndexCriterion));
					outputXML.append(JTSConstant.Char255);
					outputXML.append((parser.convertToSQLString(parser.getValueOf("IndexValue", iStartIndexCriterion, iEndIndexCriterion))).replace('*','%'));
					outputXML.append(JTSConstant.Char248);
					outputXML.append(parser.getValueOf("JoinCondition", iStartIndexCriterion, iEndIndexCriterion));
					outputXML.append(JTSConstant.Char252);
					iStartIndexCriterions = iEndIndexCriterion;
				}
				cs.setString(8,outputXML.toString());
			}
			else
				cs.setNull(8,java.sql.Types.CHAR);
			
			tempString=null;
			tempString = parser.getValueOf("DataDefIndex");
			if(tempString.equals(""))
				cs.setNull(9,java.sql.Types.INTEGER);
			else
			{
				tempString = tempString.trim();
				// The value is trimmed first, so surrounding spaces are accepted; any other
				// non-numeric text ends with -1012.
				cs.setInt(9, Integer.parseInt(tempString));
			}

			iIterator = 0;
			int iStartIndex = parser.getStartIndex("DataDefCriterion", 0, 0);
			int iEndIndex = parser.getEndIndex("DataDefCriterion", 0, 0);
			tempString=null;
			// Data-definition criteria are encoded like the global ones, but with no IndexType
			// prefix and Char255 instead of Char248 before JoinCondition. Parameter 10 is NULL
			// when the DataDefCriterion bounds are empty or the loop produces no text.
			if(iEndIndex > iStartIndex)
			{
				iNumOfCriteria = parser.getNoOfFields("DataDefCriteria", iStartIndex, iEndIndex);
				outputXML=new StringBuffer(500);
				if(iNumOfCriteria > 0)
				{
					while(iNumOfCriteria-->0)
					{
						iStartIndexCriterion = parser.getStartIndex("DataDefCriteria", iStartIndex, iEndIndex);
						iEndIndexCriterion = parser.getEndIndex("DataDefCriteria", iStartIndexCriterion, iEndIndex);
						outputXML.append(parser.getValueOf("IndexId", iStartIndexCriterion, iEndIndexCriterion));
						outputXML.append(JTSConstant.Char255);
						outputXML.append(parser.getValueOf("Operator", iStartIndexCriterion, iEndIndexCriterion));
						outputXML.append(JTSConstant.Char255);
						outputXML.append(parser.convertToSQLString(parser.getValueOf("IndexValue", iStartIndexCriterion, iEndIndexCriterion)).replace('*','%'));
						outputXML.append(JTSConstant.Char255);
						outputXML.append(parser.getValueOf("JoinCondition", iStartIndexCriterion, iEndIndexCriterion));
						outputXML.append(JTSConstant.Char252);
						iStartIndex = iEndIndexCriterion;
					}
				}

				if(outputXML.length() > 0)
				{
					cs.setString(10,outputXML.toString());
				}
				else 
					cs.setNull(10,java.sql.Types.CHAR);
			}
			else
				cs.setNull(10,java.sql.Types.CHAR);

			iIterator = 0;
			String tempTagName = "IndexId";
			iStartIndex = parser.getStartIndex("OutputFields", 0, 0);
			iEndIndex = parser.getEndIndex("OutputFields", 0, 0);
			// The output field list is every IndexId under OutputFields, each followed by Char255
			// including the last. The first value comes from getFirstValueOf, and getNextValueOf
			// is called once per remaining count, so ids 3 and 7 give 3, Char255, 7, Char255.
			if(iEndIndex > iStartIndex)
			{
				outputXML=new StringBuffer(500);
				iNumOfCriteria = parser.getNoOfFields(tempTagName, iStartIndex, iEndIndex);
				if(iNumOfCriteria > 0)
				{
					outputXML.append(parser.getFirstValueOf(tempTagName, iStartIndex));
					outputXML.append(JTSConstant.Char255);
					while(iNumOfCriteria-->1)
					{	
						outputXML.append(parser.getNextValueOf(tempTagName));
						outputXML.append(JTSConstant.Char255);
					}
				}
				if(outputXML.length() > 0)
				{
					cs.setString(11,outputXML.toString());
				}
				else
					cs.setNull(11,java.sql.Types.CHAR);
			}
			else
				cs.setNull(11,java.sql.Types.CHAR);

			tempString=null;
			tempString = parser.getValueOf("FolderPathFlag");
			if(!tempString.equals(""))
			{
				cs.setString(12,tempString);
			}
			else
				cs.setNull(12,java.sql.Types.CHAR);

			tempString=null;
			tempString = parser.getValueOf("ReportType");
			if(!tempString.equals(""))
			{
				cs.setString(13,tempString);
			}
			else
				cs.setNull(13,java.sql.Types.CHAR);

			cs.registerOutParameter(14,java.sql.Types.INTEGER);
			cs.registerOutParameter(15,java.sql.Types.INTEGER);
			cs.registerOutParameter(16,java.sql.Types.CHAR);
			cs.registerOutParameter(17,java.sql.Types.CHAR);
			cs.execute();

			// A negative status is an error code passed to JTSDBError. The column count sets how
			// many columns are read from each row of the report query.
			int iStatus = cs.getInt(14);
			iColumnCount = cs.getInt(15);

			outputXML=new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGenerateReport"));
			outputXML.append(generator.writeValueOf("Status",String.valueOf(iStatus)));
			if(iStatus >= 0)
			{
				StringBuffer fileName = new StringBuffer();
				fileName.append(System.getProperty("user.dir"));
				// Reports go into a SystemReports folder under the server's working directory,
				// which is created here if it does not exist.
				File reportDir = new File(fileName.toString(),"SystemReports");
				if (!reportDir.exists())
					reportDir.mkdir();
				String esSignature = null;
				fileName.append(File.separatorChar);
				fileName.append("SystemReports");
				fileName.append(File.separatorChar);
				GregorianCalendar gc = new GregorianCalendar();
				// Calendar months start at 0, hence the +1. No field is zero-padded, so minute 7
				// and millisecond 45 appear as 7 and 45.
				String reportDateTime = "" + gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DATE) + "-" + gc.get(Calendar.HOUR_OF_DAY) + "-" + gc.get(Calendar.MINUTE) + "-" + gc.get(Calendar.SECOND) + "-" + gc.get(Calendar.MILLISECOND);
				// The name has the form Omni_Report_<stamp>_<user id>.csv; for user 12 it ends in
				// _12.csv.
				fileName = new StringBuffer().append(fileName.toString()).append("Omni_Report_").append(reportDateTime).append("_").append(iUserDBId).append(".csv");
				bufIn = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName.toString()),DatabaseTransactionServer.charSet), nBufferSize);
				fetchstatement = con.createStatement();
				
				// This asks the driver to fetch rows ten at a time while the report query is
				// streamed to the file.
				fetchstatement.setFetchSize(10);
				// out parameter 16 holds the CSV header line, 17 the query for the rows
				String columnNameStr = cs.getString(16);
				// The header is written without a line break, and each row begins with newLine, so
				// no blank line follows the header. A null header throws NullPointerException,
				// which yields -1001.
				bufIn.write(columnNameStr, 0, columnNameStr.length());
				bufIn.flush();
				resultSet = fetchstatement.executeQuery(cs.getString(17));
				iRowCount = 0;
				StringBuffer rowValueBuffer= new StringBuffer();
				rowValue = null;
				while(resultSet.next())
				{
					bufIn.newLine();
					iRowCount++;
					// Columns 1 to count-1 are each followed by a comma, and the last column is
					// written without one, so the count must be at least 1. Non-null values are
					// trimmed, inner quotes are doubled and the value is wrapped in quotes, so a"b
					// becomes "a""b". SQL NULL writes an empty field.
					for(int iLoop = 1; iLoop < iColumnCount; iLoop++)
					{
						String cData=resultSet.getString(iLoop);
						bufIn.write(resultSet.wasNull()?"":"\""+cData.trim().replace("\"","\"\"")+"\"");
						bufIn.write(",");	
					}
					String cDataLast=resultSet.getString(iColumnCount);
					bufIn.write(resultSet.wasNull()?"":"\""+cDataLast.trim().replace("\"","\"\"")+"\"");
				}
				
				// The final newLine ends the last row, and the writer is closed and nulled so
				// finally does not close it twice.
				bufIn.newLine();
				resultSet.close();
				bufIn.flush();
				bufIn.close();
				bufIn = null;
				outputXML.append(generator.writeValueOf("ReportFileName",fileName.toString()));
				outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(iRowCount)));
				// TempSearchFoldersList is truncated only after the report query has been fully
				// read, reusing the same statement.
				fetchstatement.executeUpdate("Truncate Table TempSearchFoldersList");
			}
			else
			{
				outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId))); 
			}

			outputXML.append(generator.closeOutputFile("NGOGenerateReport"));
			mainCode=0;
			subject=null;
			if(resultSet != null)
				resultSet.close();
			if(cs != null)
				cs.close();
			if(fetchstatement != null)
				fetchstatement.close();
		}
		catch(SQLException error)
		{
			DatabaseTransactionServer.errorlog.debug("",error);
			mainCode=-1003;
			// With a vendor error code of 0 the subject is built from the SQLState through
			// JTSSQLError. Otherwise the driver's own message is used.
			if (error.getErrorCode() == 0) {
				 subject = new JTSSQLError(error.getSQLState()).getMessage()+"(SQL State : "+error.getSQLState()+")";
			}
			else
			{
				 subject = error.getMessage();
			}
		}
		catch(NumberFormatException error)
		{
			DatabaseTransactionServer.errorlog.debug("",error);
			mainCode=-1012;
		}
		catch(NullPointerException error)
		{
			DatabaseTransactionServer.errorlog.debug("",error);
			mainCode=-1001;
		}
		catch(Exception error)
		{
			DatabaseTransactionServer.errorlog.debug("",error);
			mainCode=-1000;
			subject = error.toString();
		}
		catch(Error error)
		{
			DatabaseTransactionServer.errorlog.debug("",error);
			mainCode=-1000;
			subject = error.toString();
		}
		finally
		{
			try
			{
				if(resultSet != null)
					resultSet.close();
				if(fetchstatement !=null)
					fetchstatement.close();
				if(cs != null)
					cs.close();
				if(bufIn != null){
					bufIn.close();
					bufIn = null;
				}
			}
			catch(Exception e){}	
			// Cleanup runs first, and then any nonzero code is rethrown with its subject.
			if(mainCode != 0)
			{
				throw new JTSException(mainCode,subject);
			}
		}
		return outputXML.toString();
	}
}
