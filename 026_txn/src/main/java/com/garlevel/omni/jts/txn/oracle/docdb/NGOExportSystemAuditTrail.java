/*
 * Checks through the PRTCheckUser procedure and a PDBGroupMember lookup that the calling user may
 * export, then writes matching PDBAuditTrail rows to a timestamped CSV file under SystemReports in
 * the working directory. Optional Category, DateFrom and DateTo inputs become bind parameters,
 * while ActionId values are parsed as numbers and written into the SQL text. The reply XML carries
 * the status and, for a non-negative status, the file path and row count; a negative status gets
 * an error message instead. An exception is turned into a JTSException with a numeric status,
 * thrown after the finally block closes the statements and streams.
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
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class NGOExportSystemAuditTrail extends NGOServerInterface
{
	public NGOExportSystemAuditTrail()
	{
	}

	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException {
		StringBuffer output = null;
		StringBuffer header = new StringBuffer(500);
		CallableStatement cs = null;  
		// Stays 0 unless a catch block sets it; any non-zero value makes the finally block throw.
		int status = 0;
		String error = null;  
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ServerProperty sp = ServerProperty.getReference();
		String cd = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		// Output buffer size in bytes for the CSV stream.
		int bufLength = 100000;
		// The query selects exactly ten columns, and the row loop relies on this count.
		int columnCnt = 10;
		String dataColDelim = ",";
		String lineDelim = "\n";
		int rowCnt = 0;
		try {
			cs = con.prepareCall("{call PRTCheckUser (?,?,?,?,?)}");
			int userDBId = Integer.parseInt( ip.getValueOf("UserDBId") );
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			cs.registerOutParameter(3, java.sql.Types.INTEGER); 
			cs.registerOutParameter(4, java.sql.Types.INTEGER);
			cs.registerOutParameter(5, java.sql.Types.INTEGER);
			cs.execute();
			// Out parameter 4 is read but its value is not kept; only the user index and the main
			// code are used.
			int userIndex = cs.getInt(3);
			cs.getInt(4);
			int mainCode = cs.getInt(5);
			// A negative main code skips the whole export and is reported in the reply with a
			// database error message.
			if (mainCode >= 0){
				stmt = con.createStatement();
				rs = stmt.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + userIndex);
				// No matching row means the user is not in group 2, so the export is refused with
				// code -50078.
				if (! rs.next()) 
				{
					mainCode = -50078 ;
				}
				if (rs != null){
					rs.close();
				}
				if (mainCode >= 0){
						StringBuffer query = new StringBuffer(500);
						String cabinetName = ip.getValueOf("CabinetName");
						sp.getUserId(cabinetName);
						sp.getUserPwd(cabinetName);
						StringBuffer filePath = new StringBuffer(25);
						filePath.append(System.getProperty("user.dir"));
						File f = new File(filePath.toString(), "SystemReports");
						// Creates the SystemReports folder on first use; mkdir's result is not
						// checked, so a failure shows up only when the file is opened.
						if (!f.exists())
						{
							f.mkdir();
						}
						filePath.append(File.separatorChar);
						filePath.append("SystemReports");
						filePath.append(File.separatorChar);  
						GregorianCalendar gc = new GregorianCalendar();
						StringBuffer tempBuf = new StringBuffer();
						// Builds a dash-separated stamp of year, month, day, hour, minute and
						// second, giving a name of the form
						// SystemAuditTrail_<stamp>_<userDBId>.csv.
						tempBuf.append("");
						tempBuf.append(gc.get(GregorianCalendar.YEAR));
						tempBuf.append("-");
						tempBuf.append(gc.get(GregorianCalendar.MONTH));
						tempBuf.append("-");
						tempBuf.append(gc.get(GregorianCalendar.DATE));
						tempBuf.append("-");
						tempBuf.append(gc.get(GregorianCalendar.HOUR_OF_DAY));
						tempBuf.append("-");
						tempBuf.append(gc.get(GregorianCalendar.MINUTE));
						tempBuf.append("-");
						tempBuf.append(gc.get(GregorianCalendar.SECOND));
						String date = tempBuf.toString();
						StringBuffer name = new StringBuffer();
						name.append(filePath.toString());
						name.append("SystemAuditTrail_");
						name.append(date);
						name.append("_");
						name.append(userDBId);
						name.append(".csv");
						cd = name.toString();                 
						fos = new FileOutputStream(cd);
						bos = new BufferedOutputStream(fos, bufLength);
						query.append(" SELECT TO_CHAR(ActionId) ActionId ,");
						query.append(" TO_CHAR(ActionLogId) ActionLogId ,");
						query.append(" (SELECT ActionName FROM PDBActionLog WHERE ActionLogId = adt.ActionLogId) ActionName ,");
						query.append(" UserName,");
						query.append(" ObjectType,");
						query.append(" TO_CHAR(ObjectIndex) ObjectId ,");
						query.append(" ObjectName,");
						query.append(" (SELECT Commnt FROM PDBActionLog WHERE ActionLogId = adt.ActionLogId) Commnt ,");
						query.append(" TO_CHAR(ActionDateTime, 'YYYY-MM-DD HH24:MI:SS') ActionDateTime ,");
						query.append(" TO_CHAR(UserIndex) UserIndex ");
						query.append(" FROM PDBAuditTrail adt");
						// Always-true condition so every optional filter below can start with AND.
						query.append(" WHERE (1 = 1)");  
						List<String> params = new ArrayList<String>();
						String category = ip.getValueOf("Category");
						// Only the first character of the trimmed category is bound, so "Document"
						// filters on "D"; a category of only spaces makes charAt throw and ends
						// with status -1000.
						if (! category.equals("")){
							query.append(" AND ObjectType = ?");
							params.add(String.valueOf(category.trim().charAt(0)));
						}
						String actionDateFrom = ip.getValueOf("DateFrom");
						// Dates must match the Oracle mask YYYY-MM-DD HH24:MI:SS, otherwise the
						// SQL call fails with status -1003.
						if (! actionDateFrom.equals("")){
							query.append(" AND ActionDateTime >= TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')");
							params.add(actionDateFrom.trim());
						}
						String actionDateTo = ip.getValueOf("DateTo");
						if (! actionDateTo.equals("")){
							query.append(" AND ActionDateTime <= TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')");
							params.add(actionDateTo.trim());
						}
						int actionLogIdCount = ip.getNoOfFields("ActionId"); // Get Action Log ID Array
						// Ids go straight into the SQL text, so Long.parseLong is what keeps them
						// numeric; a bad id raises NumberFormatException and status -1012.
						if (actionLogIdCount > 0){
							query.append(" AND ActionLogId IN ");
							query.append("(");
							query.append(Long.parseLong(ip.getFirstValueOf("ActionId", 0).trim()));
							// Reads count minus one more values after the first: for a count of 3
							// the loop runs for i = 3 and 2, giving three ids in the IN list.
							for (int i = actionLogIdCount; i > 1; i--)
							{
								query.append(",");                        
								query.append(Long.parseLong(ip.getNextValueOf("ActionId").trim()));
							}
							query.append(")");
						}
						// The header has no trailing newline because each data row writes its
						// newline before itself.
						header.append("ActionId,ActionLogId,ActionName,UserName,ObjectType,ObjectId,ObjectName,Comment,");
						header.append("ActionDateTime,UserIndex");
						bos.write(header.toString().getBytes(DatabaseTransactionServer.charSet));
						bos.flush(); 
						pstmt = con.prepareStatement(query.toString());
						// Parameters were added in the same order as their placeholders, so index
						// p maps to position p + 1.
						for (int p = 0; p < params.size(); p++)
						{
							pstmt.setString(p + 1, params.get(p));
						}
						pstmt.setFetchSize(10);
						rs = pstmt.executeQuery();
						if (rs != null){
							while (rs.next())
							{
								rowCnt++;
								bos.write(lineDelim.getBytes(DatabaseTransactionServer.charSet));		
								// Columns 1 to 9 are trimmed, quoted, have inner quotes doubled
								// and are followed by a comma; a SQL NULL becomes an empty field.
								for (int i = 1; i < columnCnt; i++)
								{
										String tempStr = rs.getString(i);
										bos.write(((rs.wasNull()) ? "" : ("\"" + tempStr.trim().replace("\"", "\"\"") + "\"")).getBytes(DatabaseTransactionServer.charSet));
										bos.write(dataColDelim.getBytes(DatabaseTransactionServer.charSet));
								}
								// The tenth column is quoted without doubling quotes and has no
								// trailing comma, ending the row.
								String tempStr = rs.getString(columnCnt);
								bos.write(((rs.wasNull()) ? "" : ("\"" + tempStr.trim() + "\"")).getBytes(DatabaseTransactionServer.charSet));
							}
							bos.flush(); 
							query = null;
							
						}
				}
			}
			// The reply is built on both the success and the refused paths; only exceptions skip
			// it.
			output = new StringBuffer(100);
			output.append(op.createOutputFile("NGOExportSystemAuditTrail"));
			output.append(op.writeValueOf("Status", String.valueOf(mainCode)));
			if(mainCode < 0)
			{
				error = JTSDBError.getMessage(mainCode,con,userDBId);
				output.append(op.writeValueOf("Error", error));
			} else {
				output.append(op.writeValueOf("SystemAuditReportFileName", cd));
				output.append(op.writeValueOf("NoOfRecordsFetched", String.valueOf(rowCnt)));
			}
			output.append(op.closeOutputFile("NGOExportSystemAuditTrail"));
			error = null;
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
			if (cs != null)
			{
				cs.close();
			}
			if (fos != null)
			{
				fos.close();
			}
			if (bos != null)
			{
				bos.close();
			}
		} catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("",e);
			status = -1003;
			// Error code 0 means the driver gave no vendor code, so the message is looked up from
			// the SQL state instead.
			if(e.getErrorCode() == 0)
			{
				error = new JTSSQLError(e.getSQLState()).getMessage();
				error =error +"(SQL State : "+e.getSQLState()+")";
			} else
			{
				error = e.getMessage();
			}
		} catch(NumberFormatException nfe){
			// No error text is set here, so the exception carries only status -1012.
			DatabaseTransactionServer.errorlog.debug("",nfe);
			status = -1012;
		} catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			status = -1001;
		} catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			status = -1000;
			error = e.toString();
		} catch(Error err){
			DatabaseTransactionServer.errorlog.debug("",err);
			status = -1000;
			error = err.toString();
		} finally{
			// Closes everything again for the exception paths; on success these objects were
			// already closed, and any close failure is ignored.
			try {
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
				if (cs != null)
				{
					cs.close();
				}
				if (fos != null)
				{
					fos.close();
				}
				if (bos != null)
				{
					bos.close();
				}

			} catch(Exception e) {
			}
			// Throwing here means output is returned only when no exception occurred.
			if(status != 0) 
			{
				throw(new JTSException(status, error)); 
			}
		}
		return output.toString();
	}
}
