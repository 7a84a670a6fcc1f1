/*
 * Records audit-trail entries by calling the PRTGenerateAuditTrail stored procedure with the
 * caller's database user id, this server's host name and all Action elements of the request packed
 * into one delimited string. Each Action contributes eleven trimmed fields separated by
 * JTSConstant.Char255 and closed by JTSConstant.Char252; with no Action elements the third
 * parameter is sent as SQL NULL. The first column of the procedure's first result row becomes the
 * Status of the XML reply, and a negative status adds an Error text looked up through JTSDBError.
 * Any failure is mapped to a numeric code and rethrown as JTSException from the finally block
 * after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOGenerateAuditTrail extends NGOServerInterface
{
        /**
         * Returns the reply XML on success; the Connection is used but not closed here, only the
         * CallableStatement created from it.
         */
        public String execute(Connection con, XMLParser socketDataParser, XMLGenerator xmlGenerator) throws JTSException
        {
                StringBuffer inputXML = null;
                CallableStatement cStmt = null;
                // Stays 0 on success; each catch block sets a negative code, which the finally
                // block turns into a JTSException.
                int errCode = 0;
                String errMsg = null;
                try
                {
                        String procName = "exec PRTGenerateAuditTrail ?,?,?";
                        cStmt = con.prepareCall(procName);
                        // A missing or non-numeric UserDBId raises NumberFormatException, reported
                        // as code -1012 with no message text.
                        int userDBId = Integer.parseInt(socketDataParser.getValueOf("UserDBId"));
                        cStmt.setInt(1, userDBId);
                        cStmt.setString(2, DatabaseTransactionServer.hostName);
                        // The loop below visits exactly this many Action elements, so this count
                        // and the index walk must agree.
                        int noOfActions = socketDataParser.getNoOfFields("Action");
                        inputXML = new StringBuffer(500);
                        // With no Action elements the buffer stays empty and parameter 3 is bound
                        // as a typed LONGVARCHAR NULL rather than as an empty string.
                        if (noOfActions > 0)
                        {
                                int startIndex = 0;
                                int endIndex = 0;
                                for (int i = 0; i < noOfActions; i++)
                                {
                                        // Each search starts at the previous element's end index,
                                        // so pass i reads the i-th Action; endIndex starts at 0,
                                        // so the first search begins at the start of the request.
                                        startIndex = socketDataParser.getStartIndex("Action", endIndex, 0);
                                        endIndex = socketDataParser.getEndIndex("Action", startIndex, 0);
                                        // Only the position of a field in the packed string tells
                                        // the fields apart, so reordering, adding or removing a
                                        // field changes what every later position means; two
                                        // actions give eleven fields, then Char252, then eleven
                                        // more, then Char252.
                                        inputXML.append(socketDataParser.getValueOf("ActionId", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("Category", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("ActiveObjectId", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("ActiveObjectType", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("SubsdiaryObjectId", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("SubsdiaryObjectType", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("Comment", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("CurrentDateTime", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("OldValue", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("NewValue", startIndex, endIndex).trim());
                                        inputXML.append(JTSConstant.Char255);
                                        inputXML.append(socketDataParser.getValueOf("UserIndex", startIndex, endIndex).trim());
                                        // Char252 closes each action's record after its eleventh
                                        // field, whereas Char255 only separates fields inside one
                                        // action.
                                        inputXML.append(JTSConstant.Char252);
                                }
                                cStmt.setString(3, inputXML.toString());
                        }
                        else
                                cStmt.setNull(3, Types.LONGVARCHAR);
                        // The timeout comes from the settings of the cabinet named in the request,
                        // so different cabinets may allow different waits.
                        int queryTimeout = ServerProperty.getReference().getQueryTimeout(socketDataParser.getValueOf("CabinetName"));
                        cStmt.setQueryTimeout(queryTimeout);
                        cStmt.execute();
                        ResultSet rs = null;
                        int startIndex = 0;
                        int endIndex = 0;
                        rs = cStmt.getResultSet();
                        int status = 0;
                        // If the procedure returns no result set or no rows, status stays 0 and
                        // the reply reports success.
                        if ((rs != null) && (rs.next()))
                                status = rs.getInt(1);

                        // The buffer that held the packed actions is replaced here; from now on it
                        // holds the reply XML returned at the end.
                        inputXML = new StringBuffer();
                        inputXML.append(xmlGenerator.createOutputFile("NGOGenerateAuditTrail"));
                        inputXML.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
                        // A negative status is a database-level failure reported inside the XML
                        // reply, next to the Status, rather than thrown.
                        if (status < 0)
                        {
                                String errMessage = JTSDBError.getMessage(status, con, userDBId);
                                inputXML.append(xmlGenerator.writeValueOf("Error", errMessage));
                        }
                        inputXML.append(xmlGenerator.closeOutputFile("NGOGenerateAuditTrail"));
                }
                catch (SQLException sqlExp)
                {
                        DatabaseTransactionServer.errorlog.debug("", sqlExp);
                        errCode = -1003;

                        // An error code of 0 means the driver gave no vendor code, so the text
                        // comes from JTSSQLError by SQL state with the state appended; otherwise
                        // the driver's own message is used.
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
                        DatabaseTransactionServer.errorlog.debug("", e);
                        errCode = -1000;
                        errMsg = e.toString();
                }
                finally
                {
                        // Closing errors are swallowed so they cannot replace the error code
                        // recorded above.
                        try
                        {
                                if (cStmt != null)
                                        cStmt.close();
                        }
                        catch (Exception exc)
                        {
                        }
                        // Because a recorded code is thrown here, the return below is reached only
                        // when every step succeeded.
                        if (errCode != 0)
                                throw new JTSException(errCode, errMsg);
                }
                return inputXML.toString();
        }
}
