/*
 * Runs the PRTPickList stored procedure for the field identified by DataDefIndex and FieldIndex,
 * and turns its output into an NGOPickListExt XML response. Request values from srvreq fill the
 * twelve parameters in order, with wildcard rewriting for the prefix and a cap on the page size.
 * After execution, the return code in parameter 11 decides whether the counts and the cursor rows
 * from parameter 12 are written, or an error is. Each failure is mapped in the catch blocks to a
 * numeric code that the finally block raises as a JTSException; otherwise the accumulated XML
 * string is returned.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOPickListExt extends NGOServerInterface {
    public String execute(Connection connection, XMLParser srvreq, XMLGenerator srvresp)
                            throws JTSException {
        CallableStatement csmt = null;
        ResultSet rs = null;

        StringBuffer Fields = null;
        String szError = null;
        int errorno = 0;

        try {
            String query = "";
            query = "{call PRTPickList(?,?,?,?,?,?,?,?,?,?,?,?)}";
            csmt = connection.prepareCall(query);

            int UserDBId = Integer.parseInt(srvreq.getValueOf("UserDBId"));
            csmt.setInt(1, UserDBId);
            csmt.setString(2, DatabaseTransactionServer.hostName);
            csmt.setInt(3, Integer.parseInt(srvreq.getValueOf("DataDefIndex")));
            csmt.setString(4, srvreq.getValueOf("ObjectType"));
            csmt.setInt(5, Integer.parseInt(srvreq.getValueOf("FieldIndex")));
            String strTemp = srvreq.getValueOf("PrefixString");

            // The wildcards ? and * are rewritten to _ and %, so "ab*c?" is sent as "ab%c_"; an
            // empty prefix is sent as SQL NULL.
            if (!strTemp.equals(""))
                csmt.setString(6, strTemp.replace('?', '_').replace('*', '%'));
            else
                csmt.setNull(6, Types.CHAR);

            // StartFrom must fit in a short, so a value such as 40000 throws NumberFormatException
            // and ends as error -1012.
            strTemp = srvreq.getValueOf("StartFrom");
            if (!strTemp.equals(""))
                csmt.setShort(7, Short.parseShort(strTemp));
            else
                csmt.setNull(7, Types.INTEGER);

            strTemp = srvreq.getValueOf("NoOfRecordsToFetch");
            if (strTemp.equals(""))
                csmt.setInt(8, DatabaseTransactionServer.batchSize);
            else
            {
                int iRecsToFetch = Integer.parseInt(strTemp);

                // The page size is clamped to DatabaseTransactionServer.batchSize: if that were
                // 100, a request of 250 or -5 would send 100, while 0 is not below zero and passes
                // through unchanged.
                if((iRecsToFetch<0)||(iRecsToFetch>DatabaseTransactionServer.batchSize))
                    iRecsToFetch = DatabaseTransactionServer.batchSize;

                csmt.setInt(8, iRecsToFetch);
            }

            // Parameters 9 and 10 are written out as NoOfRecordsFetched and TotalNoOfRecords, 11
            // is the return code and 12 the cursor of values; none of them can be read before
            // execute.
            csmt.registerOutParameter(9, Types.SMALLINT);
            csmt.registerOutParameter(10, Types.SMALLINT);
            csmt.registerOutParameter(11, Types.INTEGER);
            csmt.registerOutParameter(12, -10); // constant value for cursor
            csmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                        srvreq.getValueOf("CabinetName")));
            csmt.execute();

            Fields = new StringBuffer(500);
            Fields.append(srvresp.createOutputFile("NGOPickListExt"));
            // With a negative return code the cursor is never read; only -50112 is turned into a
            // successful answer with zero counts.
            int nRetCode = csmt.getInt(11);

            if (nRetCode < 0) {
                  if (nRetCode ==  -50112) {// reported as an empty result
                    Fields.append(srvresp.writeValueOf("Status", "0"));

                    Fields.append(srvresp.writeValueOf("NoOfRecordsFetched", "0"));

                    Fields.append(srvresp.writeValueOf("TotalNoOfRecords", "0"));
                  } else {
                    // Any other negative code is echoed as Status, and its text is looked up
                    // through JTSDBError for this user.
                    szError = String.valueOf(nRetCode);
                    Fields.append(srvresp.writeValueOf("Status", szError));
                    // this is a JTSError
                     szError = JTSDBError.getMessage(nRetCode, connection,
                                    UserDBId);
                    Fields.append(srvresp.writeValueOf("Error", szError));
                  }
            } else {
                Fields.append(srvresp.writeValueOf("Status", "0"));
                strTemp = csmt.getString(9);
                Fields.append(srvresp.writeValueOf("NoOfRecordsFetched", strTemp));
                strTemp = csmt.getString(10);
                Fields.append(srvresp.writeValueOf("TotalNoOfRecords", strTemp));
                // Each cursor row adds one FieldValue taken from its first column, and a SQL NULL
                // is written as a null value; the cursor is closed here once it is drained.
                rs = (ResultSet) csmt.getObject(12);
                if (rs != null) {
                    Fields.append("<Fields>\n");

                    for (int i = 0; rs.next(); i++) {
                        strTemp = rs.getString(1);
                        if (rs.wasNull())
                            Fields.append(srvresp.writeValueOf("FieldValue", null));
                        else
                            Fields.append(srvresp.writeValueOf("FieldValue", strTemp));
                    }
                    Fields.append("</Fields>\n");
                    rs.close();
                    rs = null;
                }
            }
            Fields.append(srvresp.closeOutputFile("NGOPickListExt"));
            // Closing and nulling the statement here lets the finally block skip a second close.
            csmt.close();
            csmt = null;
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorno = -1003;
            // When the error code is 0, a message is built only for SQL state 08S01, and any other
            // state leaves the message null; a nonzero code passes the driver's message through.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError err = new JTSSQLError(e.getSQLState());
                    szError = err.getMessage() + "(SQL State : " + e.getSQLState() +
                                ")";
                    err = null;
                }
            } else
                szError = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorno = -1012;
            szError = e.toString();
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorno = -1001;
            szError = e.toString();
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorno = -1000;
            szError = e.toString();
        } catch (Error e) {
            errorno = -1000;
            szError = e.toString();
        } finally {
            try {
                if (csmt != null) {
                    csmt.close();
                    csmt = null;
                }
            } catch (Exception ex) {
            }
            // Because this return sits in finally, any exception still pending is discarded, so
            // callers see either the XML or a JTSException carrying the code set by the matching
            // catch block.
            if (errorno != 0)
                throw new JTSException(errorno, szError);
            else
                return (Fields.toString());
        }
    }
}
