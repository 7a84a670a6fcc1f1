/*
 * Produces the XML reply for a folder or cabinet report by calling PRTGetFolderReport, which
 * returns its figures only through integer and char output parameters, with no cursors. The status
 * comes from parameter 15. When the status is non-negative, FTSInfoFlag chooses between
 * full-text-search document counts (parameters 6 to 8 and 16) and general counts of folders,
 * documents, keywords, users, groups and data classes (parameters 9 to 14). Failures become
 * JTSException codes as in the folder-property handler, but nothing is logged here.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetFolderReport extends NGOServerInterface {
    public String execute(Connection connection, XMLParser xmlParser, XMLGenerator xmlGen)
            throws JTSException {
        char ftsInfoFlag;
        StringBuffer outputXML = null;
        CallableStatement stmt = null;
        int errorCode = 0;
        String errorDesc = null;

        try {
            int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            String inputValue = xmlParser.getValueOf("FolderIndex");
            // An empty FolderIndex becomes the marker -2, which is sent as NULL. A caller value of
            // -2 or below is also sent as NULL, while -1 and above are passed through.
            int folderIndex = inputValue.equals("") ? -2 : Integer.parseInt(inputValue);
            inputValue = xmlParser.getValueOf("GroupIndex");
            // Short.parseShort rejects values outside -32768 to 32767 with a
            // NumberFormatException, reported as -1012. A group index of 0 or less is sent as
            // NULL.
            short groupIndex = inputValue.equals("") ? 0 : Short.parseShort(inputValue);
            inputValue = xmlParser.getValueOf("FTSInfoFlag");
            // An empty flag defaults to 'N' and only the first character is used. The branch below
            // accepts 'Y' in either case.
            ftsInfoFlag = inputValue.equals("") ? 'N' : inputValue.charAt(0);
            // Parameters 1 to 5 are inputs and parameters 6 to 16 are outputs: fifteen outputs are
            // registered as integers and the last one as a char.
            stmt = connection.prepareCall("{call PRTGetFolderReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            stmt.setInt(1, userDBId);
            stmt.setString(2, DatabaseTransactionServer.hostName);
            if (folderIndex > -2)
                stmt.setInt(3, folderIndex);
            else
                stmt.setNull(3, Types.INTEGER);
            if (groupIndex > 0)
                stmt.setShort(4, groupIndex);
            else
                stmt.setNull(4, Types.SMALLINT);
            stmt.setString(5, String.valueOf(ftsInfoFlag));
            stmt.registerOutParameter(6, Types.INTEGER);
            stmt.registerOutParameter(7, Types.INTEGER);
            stmt.registerOutParameter(8, Types.INTEGER);
            stmt.registerOutParameter(9, Types.INTEGER);
            stmt.registerOutParameter(10, Types.INTEGER);
            stmt.registerOutParameter(11, Types.INTEGER);
            stmt.registerOutParameter(12, Types.INTEGER);
            stmt.registerOutParameter(13, Types.INTEGER);
            stmt.registerOutParameter(14, Types.INTEGER);
            stmt.registerOutParameter(15, Types.INTEGER);
            stmt.registerOutParameter(16, Types.CHAR);
            stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
            stmt.execute();
            // The status sits in parameter 15, after the count outputs, not in the first output
            // slot.
            int status = stmt.getInt(15);
            outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOGetFolderReport"));
            outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            // A negative status writes only Status and the looked-up Error message, and none of
            // the counts.
            if (status < 0) {
                outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDBId)));
            } else if (ftsInfoFlag == 'Y' || ftsInfoFlag == 'y') {
                outputXML.append(xmlGen.writeValueOf("NoOfFTSedDocuments", stmt.getString(6)));

                outputXML.append(xmlGen.writeValueOf("TotalNoOfDocuments", stmt.getString(7)));

                outputXML.append(xmlGen.writeValueOf("NoOfUnftsedDocuments", stmt.getString(8)));
                outputXML.append(xmlGen.writeValueOf("FTSIndexingFlag", stmt.getString(16)));
            } else {
                outputXML.append(xmlGen.writeValueOf("NoOfFolders", stmt.getString(9)));

                outputXML.append(xmlGen.writeValueOf("NoOfDocuments", stmt.getString(10)));

                outputXML.append(xmlGen.writeValueOf("NoOfAuthorizedKeywords", stmt.getString(11)));

                outputXML.append(xmlGen.writeValueOf("NoOfUsers", stmt.getString(12)));

                outputXML.append(xmlGen.writeValueOf("NoOfGroups", stmt.getString(13)));

                outputXML.append(xmlGen.writeValueOf("NoOfDataClasses", stmt.getString(14)));
            }

            outputXML.append(xmlGen.closeOutputFile("NGOGetFolderReport"));
        } catch (SQLException sqlexception) {
            errorCode = -1003;
            // A vendor error code of 0 takes its text from the SQL state through JTSSQLError.
            // Otherwise the driver's message is used, and both cases report code -1003.
            if (sqlexception.getErrorCode() == 0) {
                errorDesc = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
            } else {
                errorDesc = sqlexception.getMessage();
            }
        } catch (NumberFormatException numberformatexception) {
            // Raised by a non-numeric UserDBId, FolderIndex or GroupIndex, or by an out-of-range
            // GroupIndex. No description is attached.
            errorCode = -1012;
        } catch (NullPointerException nullpointerexception) {
            errorCode = -1001;
        } catch (Exception exception) {
            errorCode = -1000;
            errorDesc = exception.toString();
        } catch (Error error) {
            errorCode = -1000;
            errorDesc = error.toString();
        } finally {
            try {
                // The statement is closed on every path and close failures are ignored. A non-zero
                // errorCode then throws, which replaces the return below.
                if (stmt != null)
                    stmt.close();
            } catch (Exception exception) {
            }

            if (errorCode != 0)
                throw new JTSException(errorCode, errorDesc);
        }
        // Reached only on success, when outputXML has been fully built.
        return outputXML.toString();
    }
}
