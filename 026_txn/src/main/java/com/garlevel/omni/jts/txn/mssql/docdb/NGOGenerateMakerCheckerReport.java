/*
 * Builds a maker-checker report by calling the PRTGenerateMakerCheckerReport stored procedure with
 * fourteen parameters: the caller's database user id, this server's host name and twelve optional
 * filters read from the request, each empty filter bound as a typed SQL NULL. The first result set
 * holds a status; when it is not negative and the procedure returns a second result set, that set
 * is copied into a ReportData element holding one Columns list and one Rows element per row. A
 * negative status adds an Error text from JTSDBError instead of report data. Failures are mapped
 * to numeric codes and rethrown as JTSException after both statements are closed.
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOGenerateMakerCheckerReport extends NGOServerInterface
{
        /**
         * The returned string is the whole reply, every report row included, built in memory in a
         * single buffer.
         */
        public String execute(Connection con, XMLParser socketDataParser, XMLGenerator xmlGenerator) throws JTSException
        {
                StringBuffer outputBuffer = null;
                String outputXML = null;
                CallableStatement cStmt = null;
                int errCode = 0;
                String errMsg = null;
                Statement stmt = null;
                ResultSet rs = null;
                // Holds the column names as the driver reports them, so each row's values are
                // written under the same element names.
                String colNames[] = null;
                try
                {
                        stmt = con.createStatement();
                        // A missing or non-numeric UserDBId raises NumberFormatException before
                        // any procedure parameter is bound, giving code -1012.
                        int userDBId = Integer.parseInt(socketDataParser.getValueOf("UserDBId"));
                        String procName = "exec PRTGenerateMakerCheckerReport ?,?,?,?,?,?,?,?,?,?,?,?,?,?";
                        cStmt = con.prepareCall(procName);
                        cStmt.setInt(1, userDBId);
                        cStmt.setString(2, DatabaseTransactionServer.hostName);
                        String makersList = socketDataParser.getValueOf("MakersList");
                        // Each optional filter follows one rule: an empty value is sent as NULL of
                        // the parameter's SQL type, any other value is sent unchanged. If
                        // getValueOf returned null, equals would throw and the request would fail
                        // with code -1001.
                        if (makersList.equals(""))
                                cStmt.setNull(3, Types.VARCHAR);
                        else
                                cStmt.setString(3, makersList);
                        String checkersList = socketDataParser.getValueOf("CheckersList");
                        if (checkersList.equals(""))
                                cStmt.setNull(4, Types.VARCHAR);
                        else
                                cStmt.setString(4, checkersList);
                        String operationIdList = socketDataParser.getValueOf("OperationIdList");
                        if (operationIdList.equals(""))
                                cStmt.setNull(5, Types.VARCHAR);
                        else
                                cStmt.setString(5, operationIdList);
                        String makerOperation = socketDataParser.getValueOf("MakerOperation");
                        if (makerOperation.equals(""))
                                cStmt.setNull(6, Types.VARCHAR);
                        else
                                cStmt.setString(6, makerOperation);
                        String checkerOperation = socketDataParser.getValueOf("CheckerOperation");
                        if (checkerOperation.equals(""))
                                cStmt.setNull(7, Types.VARCHAR);
                        else
                                cStmt.setString(7, checkerOperation);
                        String requestDateFrom = socketDataParser.getValueOf("RequestDateFrom");
                        // The four date bounds are passed as unparsed text, and their empty case
                        // uses CHAR as the NULL type, unlike the VARCHAR lists above.
                        if (!(requestDateFrom.equals("")))
                                cStmt.setString(8, requestDateFrom);
                        else
                                cStmt.setNull(8, Types.CHAR);
                        String requestDateTo = socketDataParser.getValueOf("RequestDateTo");
                        if (!(requestDateTo.equals("")))
                                cStmt.setString(9, requestDateTo);
                        else
                                cStmt.setNull(9, Types.CHAR);
                        String actionDateFrom = socketDataParser.getValueOf("ActionDateFrom");
                        if (!(actionDateFrom.equals("")))
                                cStmt.setString(10, actionDateFrom);
                        else
                                cStmt.setNull(10, Types.CHAR);
                        String actionDateTo = socketDataParser.getValueOf("ActionDateTo");
                        if (!(actionDateTo.equals("")))
                                cStmt.setString(11, actionDateTo);
                        else
                                cStmt.setNull(11, Types.CHAR);
                        String NoOfDays = socketDataParser.getValueOf("NoOfDays");
                        // NoOfDays must fit a short: for example "30" binds 30, while "40000" or
                        // "abc" makes parseShort throw and the request fails with -1012.
                        if (NoOfDays.equalsIgnoreCase(""))
                                cStmt.setNull(12, Types.SMALLINT);
                        else
                                cStmt.setShort(12, Short.parseShort(NoOfDays));
                        String stateList = socketDataParser.getValueOf("StateList");
                        if (stateList.equals(""))
                                cStmt.setNull(13, Types.VARCHAR);
                        else
                                cStmt.setString(13, stateList);
                        String operator = socketDataParser.getValueOf("Operator");
                        if (operator.equals(""))
                                cStmt.setNull(14, Types.VARCHAR);
                        else
                                cStmt.setString(14, operator);
                        // The timeout comes from the settings of the cabinet named in the request.
                        int queryTimeout = ServerProperty.getReference().getQueryTimeout(socketDataParser.getValueOf("CabinetName"));
                        cStmt.setQueryTimeout(queryTimeout);
                        cStmt.execute();
                        rs = null;
                        rs = cStmt.getResultSet();
                        int status = 0;
                        // Status is read as text and then parsed: a NULL or non-numeric first
                        // column makes parseInt throw, giving -1012, while no result set or no row
                        // leaves status at 0.
                        if ((rs != null) && (rs.next()))
                                status = Integer.parseInt(rs.getString(1));
                        outputBuffer = new StringBuffer(500);
                        outputBuffer.append(xmlGenerator.createOutputFile("NGOGenerateMakerCheckerReport"));
                        outputBuffer.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
                        // Only a non-negative status leads on to reading report rows; a negative
                        // one yields the error text and no ReportData element.
                        if (status < 0)
                        {
                                String errMessage = JTSDBError.getMessage(status, con, userDBId);
                                outputBuffer.append(xmlGenerator.writeValueOf("Error", errMessage));
                        }
                        else
                        {
                                // getMoreResults moves past the status result set; if the next
                                // result is an update count or nothing, no ReportData element is
                                // written at all.
                                boolean moreResults = cStmt.getMoreResults();
                                if (moreResults)
                                {
                                        rs = null;
                                        rs = cStmt.getResultSet();
                                        outputBuffer.append("<ReportData>");
                                        ResultSetMetaData rsmd = rs.getMetaData();
                                        int columnIndex = 0;
                                        int colCount = 0;
                                        // The column count is read once and drives both the
                                        // Columns list and the per-row loop, so every row writes
                                        // exactly colCount values.
                                        colCount = rsmd.getColumnCount();
                                        if (rsmd != null)
                                        {
                                                outputBuffer.append("<Columns>");
                                                colNames = new String[colCount];
                                                for (columnIndex = 0; columnIndex < colCount; columnIndex++)
                                                {
                                                        colNames[columnIndex] = rsmd.getColumnName(columnIndex + 1);
                                                        // The Columns list carries upper-cased names, while
                                                        // row values are written under colNames in the case
                                                        // the driver reported, so the two may differ in
                                                        // case.
                                                        outputBuffer.append(xmlGenerator.writeValueOf("Column", rsmd.getColumnName(columnIndex + 1).toUpperCase()));
                                                }
                                                outputBuffer.append("</Columns>");
                                        }
                                        Object values = "";
                                        // Each row becomes one Rows element holding one child per
                                        // column, in column order; an empty result still writes
                                        // the Columns list.
                                        while (rs.next())
                                        {
                                                outputBuffer.append("<Rows>");
                                                for (columnIndex = 0; columnIndex < colCount; columnIndex++)
                                                {
                                                        // String.valueOf turns a SQL NULL into the text
                                                        // "null", which the next test replaces with an empty
                                                        // value; any value whose trimmed text equals "null"
                                                        // in any case is blanked the same way, and all
                                                        // others are trimmed, so " ABC " becomes "ABC" and
                                                        // NULL becomes "".
                                                        values = String.valueOf(rs.getObject(columnIndex + 1));
                                                        if (((String) values).trim().equalsIgnoreCase("null"))
                                                                values = "";
                                                        else
                                                                values = ((String) values).trim();
                                                        outputBuffer.append(xmlGenerator.writeValueOf(colNames[columnIndex],
                                                                        (String) values));
                                                }
                                                outputBuffer.append("</Rows>");
                                        }
                                        outputBuffer.append("</ReportData>");
                                }
                        }
                        // The closing tag is written on every success path, whether or not report
                        // data was found.
                        outputBuffer.append(xmlGenerator.closeOutputFile("NGOGenerateMakerCheckerReport"));
                        rs = null;
                        outputXML = null;
                }
                catch (SQLException sqlExp)
                {
                        DatabaseTransactionServer.errorlog.debug("", sqlExp);
                        errCode = -1003;
                        // With no vendor error code the message is looked up from the SQL state,
                        // with the state appended; otherwise the driver's text is kept.
                        if (sqlExp.getErrorCode() == 0)
                                errMsg = new JTSSQLError(sqlExp.getSQLState()).getMessage()
                                                + "(SQL State : " + sqlExp.getSQLState() + ")";
                        else
                                errMsg = sqlExp.getMessage();
                }
                catch (NumberFormatException numberFormatException)
                {
                        DatabaseTransactionServer.errorlog.debug("", numberFormatException);
                        errCode = -1012;
                }
                catch (NullPointerException nullPointerException)
                {
                        DatabaseTransactionServer.errorlog.debug("", nullPointerException);
                        errCode = -1001;
                }
                catch (Exception exe)
                {
                        DatabaseTransactionServer.errorlog.debug("", exe);
                        errCode = -1000;
                        errMsg = exe.toString();
                }
                catch (Error e)
                {
                        // Errors, such as running out of memory while a large report is buffered,
                        // are also turned into code -1000 with their text.
                        errCode = -1000;
                        errMsg = e.toString();
                }
                finally
                {
                        // Each statement is closed in its own try, so a failure closing one
                        // neither stops the other from closing nor hides the recorded error.
                        try
                        {
                                if (cStmt != null)
                                        cStmt.close();
                        }
                        catch (Exception exc)
                        {
                        }
                        try
                        {
                                if (stmt != null)
                                        stmt.close();
                        }
                        catch (Exception exc)
                        {
                        }
                        // The return below runs only when no step failed, because any recorded
                        // code is thrown here.
                        if (errCode != 0)
                                throw new JTSException(errCode, errMsg);
                }
                return outputBuffer.toString();
        }
}
