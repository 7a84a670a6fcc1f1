/*
 * Returns the action log settings from PDBActionLog as an NGOGetSystemLogPreferences output XML,
 * but only for a session whose user belongs to group 2. PRTCheckUser first resolves the session
 * into a user index and a status through output parameters. A negative status is reported with its
 * Error and nothing else is read. For a valid session, a membership query on PDBGroupMember
 * decides whether the action logs are listed; the list can be limited to the requested ActionId
 * values, which are passed as bind parameters. Failures become a main code that is rethrown as
 * JTSException once the result set and statements are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class NGOGetSystemLogPreferences extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
        StringBuffer sOutputXML = null;
        CallableStatement cstmt = null;
        String sErrDesc = null;
        int nMainCode = 0;
        int nUserDBId = 0;
        ResultSet rtemp = null;
        Statement st = null;
        try {
            cstmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
            nUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
            cstmt.setInt(1, nUserDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            // Out parameters 3 to 5 receive the user index, group index and status; they must be
            // registered before execute and read after it.
            cstmt.registerOutParameter(3, Types.INTEGER);
            cstmt.registerOutParameter(4, Types.INTEGER);
            cstmt.registerOutParameter(5, Types.INTEGER);

            cstmt.execute();
            int nUserIndex = cstmt.getInt(3);
            int nGroupIndex = cstmt.getInt(4);
            int nStatusUser = cstmt.getInt(5);
            int nStatus = 0;
            if (nStatusUser >= 0) {
                // Check whether the user is a member of group 2
                st = con.createStatement();
                // nUserIndex is an int returned by the procedure, so the concatenation adds only
                // digits to the SQL.
                rtemp = st.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = " + nUserIndex);
                // A membership row keeps the PRTCheckUser status. With no row the status becomes
                // -50078, which the next lines report as an error and which skips the listing.
                nStatus = (rtemp.next()) ? nStatusUser : -50078;
                if (rtemp != null) {
                    rtemp.close();
                }
                sOutputXML = new StringBuffer(100);
                sOutputXML.append(sXMLGen.createOutputFile("NGOGetSystemLogPreferences"));
                sOutputXML.append(sXMLGen.writeValueOf("Status", String.valueOf(nStatus)));
                if (nStatus < 0) {
                    sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, nUserDBId)));
                }

                if (nStatus >= 0) {
                    StringBuffer sQuery = new StringBuffer(100);
                    List<String> actionIds = new ArrayList<String>();
                    sQuery.append(" SELECT ActionLogId, Category, ActionName, EnableLog, Comment FROM PDBActionLog");
                    // Without ActionId fields no WHERE clause is added, and every row of
                    // PDBActionLog is returned.
                    int nNoOfFields = sXMLParser.getNoOfFields("ActionId");

                    if (nNoOfFields > 0) {
                        sQuery.append(" WHERE ActionLogId IN ");
                        sQuery.append("(");
                        sQuery.append("?");
                        actionIds.add(sXMLParser.getFirstValueOf("ActionId", 0));
                        // One placeholder is added per field and actionIds keeps the values in the
                        // same order, so three ActionId fields give "IN (?,?,?)" bound as
                        // parameters 1 to 3.
                        while (nNoOfFields > 1) {
                            sQuery.append(",");
                            sQuery.append("?");
                            actionIds.add(sXMLParser.getNextValueOf("ActionId"));
                            nNoOfFields--;
                        }
                        sQuery.append(")");
                    }

                    int nNoOfRecords = 0;
                    // Requested action ids are passed as bind parameters
                    st.close();
                    PreparedStatement pstmt = con.prepareStatement(sQuery.toString());
                    st = pstmt;
                    for (int nParam = 0; nParam < actionIds.size(); nParam++) {
                        // JDBC parameters are numbered from 1, hence nParam + 1.
                        pstmt.setString(nParam + 1, actionIds.get(nParam));
                    }
                    rtemp = pstmt.executeQuery();

                    // ActionLogs is written even when no row matches, which gives an empty element
                    // and counts of 0.
                    if (rtemp != null) {
                        sOutputXML.append("<ActionLogs>\n");
                        while (rtemp.next()) {
                            nNoOfRecords++;
                            sOutputXML.append("<ActionLog>\n");
                            sOutputXML.append(sXMLGen.writeValueOf("ActionId", rtemp.getString(1)));
                            sOutputXML.append(sXMLGen.writeValueOf("Category", rtemp.getString(2)));
                            sOutputXML.append(sXMLGen.writeValueOf("ActionName", rtemp.getString(3)));
                            sOutputXML.append(sXMLGen.writeValueOf("EnableLog", rtemp.getString(4)));
                            String sComment = rtemp.getString(5);
                            // Only Comment is checked for NULL before trim; the other columns are
                            // written exactly as returned.
                            sOutputXML.append(sXMLGen.writeValueOf("Comment", rtemp.wasNull() ? null : sComment.trim()));
                            sOutputXML.append("</ActionLog>\n");

                        }
                        sOutputXML.append("</ActionLogs>\n");
                    }

                    // No paging is done, so the fetched and total counts both hold the number of
                    // rows read.
                    sOutputXML.append(sXMLGen.writeValueOf("NoOfRecordsFetched", String.valueOf(nNoOfRecords)));
                    sOutputXML.append(sXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(nNoOfRecords)));
                }
            } else {
                // A failed session check skips the membership test and reports the PRTCheckUser
                // status with its Error text.
                sOutputXML = new StringBuffer(100);
                sOutputXML.append(sXMLGen.createOutputFile("NGOGetSystemLogPreferences"));
                sOutputXML.append(sXMLGen.writeValueOf("Status", String.valueOf(nStatusUser)));
                sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(nStatusUser, con, nUserDBId)));
            }
            // Closing the Output XML
            sOutputXML.append(sXMLGen.closeOutputFile("NGOGetSystemLogPreferences"));
            sErrDesc = null;
            // These objects are closed again in finally; under JDBC, closing an already closed
            // ResultSet or Statement has no effect.
            if (rtemp != null) {
                rtemp.close();
            }
            if (st != null) {
                st.close();
            }
            if (cstmt != null) {
                cstmt.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1003;
            // A vendor error code of 0 means the driver gave none, so the description comes from
            // the SQL state, which is appended.
            if (e.getErrorCode() == 0) {
                sErrDesc = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
            } else {
                sErrDesc = e.getMessage();
            }
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1000;
            sErrDesc = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            nMainCode = -1000;
            sErrDesc = e.toString();
        } finally {
            try {
                if (rtemp != null) {
                    rtemp.close();
                }
                if (st != null) {
                    st.close();
                }
                if (cstmt != null) {
                    cstmt.close();
                }
            } catch (Exception e) {
            }
            // On any caught exception the method throws here instead of returning partial XML.
            if (nMainCode != 0) {
                throw new JTSException(nMainCode, sErrDesc);
            }
        }
        return sOutputXML.toString();
    }

}
