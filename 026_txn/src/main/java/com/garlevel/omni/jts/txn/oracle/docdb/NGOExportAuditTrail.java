/*
 * Exports the audit trail to a CSV file on the server and reports the file name and row count in
 * an NGOExportAuditTrail XML reply. PRTCheckUser first resolves the session to a user index and a
 * status. Only a non-negative status leads to a membership check in group 2, and only a member
 * gets the report. The report query is built as text with one ? placeholder per supplied filter,
 * while the values go into a list in the same order; they are then bound and the rows streamed
 * into a buffered file. Failures become a JTSException with a code chosen by exception type.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NGOExportAuditTrail extends NGOServerInterface
{
	/** This methods performs the actual functionality of NGOExportAuditTrail
	@param con Connection object that connects to docdb
	@param xmlInput XMLParser Object
	@exception: com.garlevel.omni.jts.excp.JTSException
	@return: XML string
	*/
	public String execute(Connection con,XMLParser xmlInput,XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer xmlDataStr = null;
		CallableStatement callStmt = null;
		int mainCode = 0;
		String subCode = null;
		ResultSet rs = null;
		Statement stmt = null;
		ServerProperty srvrProp = ServerProperty.getReference();
		String auditReportFile = null;
		FileOutputStream auditReportFOS = null;
		StringBuffer headerColumns = new StringBuffer(500);
		int noOfRecords = 0;
		BufferedOutputStream BOS = null;
		int bufferSize = 100000;
		// The report query selects 18 columns; every column before lastColumnIndex is followed by
		// the delimiter, and the last is not.
		final int lastColumnIndex = 18;
		final String fileDelimiter = ",";
		final String recordTerminator = "\n";
		
		try
		{	
			callStmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");			
			
			int userDBId = Integer.parseInt(xmlInput.getValueOf("UserDBId"));
			callStmt.setInt(1, userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.registerOutParameter(3, Types.INTEGER);
			callStmt.registerOutParameter(4, Types.INTEGER);
			callStmt.registerOutParameter(5, Types.INTEGER);
			callStmt.execute();
			int userIndex = callStmt.getInt(3);
			// Parameter 4 is read, but its value is not used. Parameter 3 gives the user index for
			// the rights query, and parameter 5 gives the status.
			callStmt.getInt(4);
			int retVal = callStmt.getInt(5);

			if (retVal >= 0)
			{
				stmt = con.createStatement();

				//check whether the user has rights to perform export audit trail
				rs = stmt.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + userIndex);
				// No row means the user is not in group 2, so the status becomes -50078, no file
				// is written, and the reply carries that code's error text.
				if (rs.next() == false)
					retVal = -50078;

				// This result set is closed here because rs is reused for the report query below.
				if (rs != null) rs.close();

				if (retVal >= 0)
				{
					xmlDataStr = new StringBuffer(100);							
							
					String cabinetName = xmlInput.getValueOf("CabinetName");							
					srvrProp.getUserId(cabinetName);
					srvrProp.getUserPwd(cabinetName);							
							
					StringBuffer tmpBuff = new StringBuffer(25);
					tmpBuff.append(System.getProperty("user.dir"));
							
					//First check if a directory exists. If not, create one.
					File userFile = new File(tmpBuff.toString(), "SystemReports");
					// The directory is created under the working directory on first use; if
					// creation fails, opening the file throws FileNotFoundException, which is
					// handled as -1000.
					if(!userFile.exists())
						userFile.mkdir();
							
					tmpBuff.append(File.separatorChar);
					tmpBuff.append("SystemReports");
					tmpBuff.append(File.separatorChar);
						
					GregorianCalendar date = new GregorianCalendar();
					String tmpDate = "" + (new StringBuffer().append(date.get(Calendar.YEAR)).append("-").append(date.get(Calendar.MONTH)).append("-").append(date.get(Calendar.DAY_OF_MONTH)).append("-").append(date.get(Calendar.HOUR_OF_DAY)).append("-").append(date.get(Calendar.MINUTE)).append("-").append(date.get(Calendar.SECOND)).toString());
							
					// Example: with userDBId 17 the name is <working
					// dir>/SystemReports/Audit_Report_<clock fields joined by hyphens>_17.csv, so
					// a second export by the same user within the same second reuses the name.
					auditReportFile = new StringBuffer().append(tmpBuff.toString()).append("Audit_Report_").append(tmpDate).append("_").append(userDBId).append(".csv").toString();
							
					auditReportFOS = new FileOutputStream(auditReportFile);
					BOS = new BufferedOutputStream(auditReportFOS, bufferSize);
							
					//Get filter conditions from input xml and build 'where' clause
					String tmp = null;
					// params must stay in step with the ? placeholders appended below: each filter
					// adds its clause and its value together, so the Nth value binds the Nth
					// placeholder.
					List<String> params = new ArrayList<String>();
					tmpBuff = new StringBuffer(100);
					tmpBuff.append(" SELECT TO_CHAR(AuditLogIndex) AuditLogIndex,");
					tmpBuff.append(" TO_CHAR(ActionId) ActionId,");
					tmpBuff.append(" (SELECT ActionName FROM PDBAuditAction WHERE ActionId = nadt.ActionId) ActionName,");
					tmpBuff.append(" UserName,");	
					tmpBuff.append(" DECODE (Category, 'C', 'Cabinet', 'D', 'Document', 'F', 'Folder', 'A', 'Action Item', Category) Category,");
					tmpBuff.append(" GetNameOrPath(ActiveObjectType, ActiveObjectId, ActionId, 'A') ActiveObjectType,");
					tmpBuff.append(" TO_CHAR(ActiveObjectId) ActiveObjectId,");
					tmpBuff.append(" ActiveObjectName,");			
					tmpBuff.append(" GetNameOrPath(ActiveObjectType, ActiveObjectId, ActionId, 'P') ActiveObjectPath,");				
					tmpBuff.append(" GetNameOrPath(SubsdiaryObjectType, SubsdiaryObjectId, ActionId, 'A') SubsdiaryObjectType,");
					tmpBuff.append(" DECODE (SubsdiaryObjectId, -1, NULL, TO_CHAR(SubsdiaryObjectId)) SubsdiaryObjectId,");	
					tmpBuff.append(" SubsdiaryObjectName,");
					tmpBuff.append(" GetNameOrPath(SubsdiaryObjectType, SubsdiaryObjectId, ActionId, 'P') SubsdiaryObjectPath,");
					tmpBuff.append(" Commnt,");
					tmpBuff.append(" TO_CHAR(DateTime, 'YYYY-MM-DD HH24:MI:SS') DateTime,");
					tmpBuff.append(" TO_CHAR(UserIndex) UserIndex,");
					tmpBuff.append(" OldValue,");
					tmpBuff.append(" NewValue");	
					tmpBuff.append(" FROM PDBNewAuditTrail_Table nadt");
					// The (1 = 1) condition lets every filter start with AND, whether or not an
					// earlier filter was added.
					tmpBuff.append(" WHERE (1 = 1)");
							
					tmp = xmlInput.getValueOf("Category");
					if (tmp.equals("") == false)
					{
						tmpBuff.append(" AND Category = ?");
						// Only the first character of the trimmed Category is compared; for
						// example, " Document" binds 'D'.
						params.add(String.valueOf(tmp.trim().charAt(0)));
					}

					tmp = xmlInput.getValueOf("DateFrom");
					if (tmp.equals("") == false)
					{
						// Dates are bound as text and converted by TO_DATE, so they must match
						// YYYY-MM-DD HH24:MI:SS, or the query raises an SQLException that maps to
						// -1003.
						tmpBuff.append(" AND DateTime >= TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')");
						params.add(tmp.trim());
					}
							
					tmp = xmlInput.getValueOf("DateTo");
					if (tmp.equals("") == false)
					{
						tmpBuff.append(" AND DateTime <= TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')");
						params.add(tmp.trim());
					}

					int actCount = xmlInput.getNoOfFields("ActionId");
					if (actCount > 0)
					{
						tmpBuff.append(" AND ActionId IN ");
						tmpBuff.append("(");
						tmpBuff.append("?");
						params.add(xmlInput.getFirstValueOf("ActionId", 0));
						// Example: three ActionId fields give IN (?,?,?). The first value comes
						// from getFirstValueOf, and the loop runs twice using getNextValueOf.
						while(--actCount > 0)
						{
							tmpBuff.append(",");
							tmpBuff.append("?");
							params.add(xmlInput.getNextValueOf("ActionId"));
						}
						tmpBuff.append(")");				
					}
							
					tmp = xmlInput.getValueOf("ObjectType");
					if (tmp.equals("") == false)
					{
						tmpBuff.append(" AND ActiveObjectType = ?");
						params.add(String.valueOf(tmp.trim().charAt(0)));
					}
							
					tmp = xmlInput.getValueOf("ObjectId");
					if (tmp.equals("") == false)
					{
						tmpBuff.append(" AND ActiveObjectId = ?");
						params.add(tmp.trim());
					}

					headerColumns.append("AuditLogIndex,ActionId,ActionName,UserName,Category,ActiveObjectType,ActiveObjectId,ActiveObjectName,");
					headerColumns.append("ActiveObjectPath,SubsdiaryObjectType,SubsdiaryObjectId,SubsdiaryObjectName,SubsdiaryObjectPath,Comment,DateTime,UserIndex,");
					headerColumns.append("OldValue,NewValue");
					// The header has no trailing newline; each row writes its own leading newline,
					// so the file ends without a terminator and holds no newline if no rows match.
					BOS.write(headerColumns.toString().getBytes(DatabaseTransactionServer.charSet));
					BOS.flush();

					// The plain statement is closed, and stmt then refers to the prepared one, so
					// the cleanup code always closes the current statement.
					stmt.close();
					PreparedStatement pstmt = con.prepareStatement(tmpBuff.toString());
					stmt = pstmt;
					for (int p = 0; p < params.size(); ++p)
						pstmt.setString(p + 1, params.get(p));
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null)
					{						
						while (rs.next())
						{
							++noOfRecords;
							//each record starts on a new line after the header
							BOS.write(recordTerminator.getBytes(DatabaseTransactionServer.charSet));
							// Columns 1 to 17 are written here and the last column after the loop.
							// NULL becomes an empty field, and anything else is trimmed and
							// wrapped in double quotes, with inner quotes doubled. Fields are
							// separated by commas.
							for (int i = 1; i < lastColumnIndex; ++i)
							{
								tmp = rs.getString(i);
								BOS.write((rs.wasNull() ? "" : ("\"" + tmp.trim().replace("\"", "\"\"") + "\"")).getBytes(DatabaseTransactionServer.charSet));	
								BOS.write(fileDelimiter.getBytes(DatabaseTransactionServer.charSet));
							}

							tmp = rs.getString(lastColumnIndex);
							BOS.write((rs.wasNull() ? "" : ("\"" + tmp.trim().replace("\"", "\"\"") + "\"")).getBytes(DatabaseTransactionServer.charSet));
						}
						// The flush pushes the last buffered rows to the file before the reply
						// reports the row count.
						BOS.flush();
					}
				}
			}
			
			xmlDataStr = new StringBuffer(100);
			xmlDataStr.append(xmlGen.createOutputFile("NGOExportAuditTrail"));
			xmlDataStr.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// auditReportFile is still null when the status is negative, so the file name and
			// count are written only in the else branch.
			if(retVal < 0)
				xmlDataStr.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(retVal,con,userDBId)));
			else
			{
				xmlDataStr.append(xmlGen.writeValueOf("AuditReportFileName", auditReportFile));
				xmlDataStr.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecords)));
			}
			xmlDataStr.append(xmlGen.closeOutputFile("NGOExportAuditTrail"));
			subCode = null;
			// On success the resources are closed here. The finally block closes them again, which
			// has no effect on JDBC objects and streams already closed, and also covers the
			// exception paths.
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			if (callStmt != null) callStmt.close();
			if (auditReportFOS != null) auditReportFOS.close();
			if (BOS != null) BOS.close();
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1003;
			if (e.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
				subCode = sqlErr.getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				subCode = e.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		finally
		{
			// Each group of closes has its own try, so a failure closing a JDBC object still lets
			// the file stream close.
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (callStmt != null) callStmt.close();
			}
			catch (Exception e)
			{}

			try
			{
				if (auditReportFOS != null) auditReportFOS.close();
			}
			catch (Exception e)
			{}

			if (mainCode != 0)
				throw new JTSException (mainCode, subCode);
		}
		return xmlDataStr.toString();
	}	
}
