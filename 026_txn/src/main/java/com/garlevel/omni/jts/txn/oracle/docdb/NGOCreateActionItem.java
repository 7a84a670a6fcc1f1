/*
 * Creates an action item through the PRTCreateActionItem stored procedure, and optionally stores
 * its data text with a follow-up UPDATE. The execute method first reads all request values and
 * joins repeated Member, Field and UserGroupACL elements into delimited strings. It then binds 17
 * inputs, registers 4 integer outputs, passes a Unicode flag, and runs the call under the
 * cabinet's query timeout. The reply XML holds the status and, when the status is negative, an
 * Error element. When the status is not negative and ActionItemData is non-empty, outputs 19 to 21
 * pick the table, column and row that receive the data.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NGOCreateActionItem extends NGOServerInterface {

    public String execute(java.sql.Connection con, XMLParser objXMLParser, XMLGenerator objXMLGenerator)
            throws JTSException {
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        int userDBId = 0;
        int iMainCode = 0;
        String sError = null;

        try {

            userDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
            String sCurrentDateTime = objXMLParser.getValueOf("CurrentDateTime");
            String sCoordinatorIndex = objXMLParser.getValueOf("CoordinatorIndex");
            // Optional numeric indexes use -1 to mark an empty value, which later binds SQL NULL,
            // so an explicit "-1" in the request is also sent as NULL. Short.parseShort limits
            // these values to -32768..32767, so a value such as 40000 raises NumberFormatException
            // and code -1012.
            short coordinatorIndex = 0;
            if (sCoordinatorIndex.equals("")) {
                coordinatorIndex = -1;
            } else {
                coordinatorIndex = Short.parseShort(sCoordinatorIndex);
            }
            String sCoordinatorName = objXMLParser.getValueOf("CoordinatorName");
            String sMainFolderIndex = objXMLParser.getValueOf("MainFolderIndex");
            int mainFolderIndex = 0;
            if (sMainFolderIndex.equals("")) {
                mainFolderIndex = -1;
            } else {
                mainFolderIndex = Integer.parseInt(sMainFolderIndex);
            }
            String sMainGroupIndex = objXMLParser.getValueOf("MainGroupIndex");
            short mainGroupIndex = 0;
            if (sMainGroupIndex.equals("")) {
                mainGroupIndex = -1;
            } else {
                mainGroupIndex = Short.parseShort(sMainGroupIndex);
            }
            String sAdminGroupIndex = objXMLParser.getValueOf("AdminGroupIndex");
            short adminGroupIndex = 0;
            if (sAdminGroupIndex.equals("")) {
                adminGroupIndex = -1;
            } else {
                adminGroupIndex = Short.parseShort(sAdminGroupIndex);
            }
            String sMainGroupName = objXMLParser.getValueOf("MainGroupName");
            String actionItemName = objXMLParser.getValueOf("ActionItemName");
            String sImageVolumeIndex = objXMLParser.getValueOf("ImageVolumeIndex");
            int imageVolumeIndex = 0;
            if (sImageVolumeIndex.equals("")) {
                imageVolumeIndex = -1;
            } else {
                imageVolumeIndex = Integer.parseInt(sImageVolumeIndex);
            }
            // Members are joined with JTSConstant.Char255 after every value, including the last.
            // The parser works like a cursor: getFirstValueOf, then getNextValueOf nolength - 1
            // more times. For three Member elements the string is m1, Char255, m2, Char255, m3,
            // Char255; with none, memberStr stays empty and parameter 12 binds NULL.
            StringBuffer memberStringBuf = new StringBuffer();
            String memberStr = "";
            int nolength = objXMLParser.getNoOfFields("Member");
            if (nolength > 0) {
                memberStringBuf.append(objXMLParser.getFirstValueOf("Member"));
                memberStringBuf.append(JTSConstant.Char255);

                for (int count = 1; count < nolength; count++) {
                    memberStringBuf.append(objXMLParser.getNextValueOf("Member"));
                    memberStringBuf.append(JTSConstant.Char255);
                }
                memberStr = memberStringBuf.toString();
            }
            String acknowledgeValue = objXMLParser.getValueOf("AcknowledgeValue");
            String alarmsValue = objXMLParser.getValueOf("AlarmsValue");
            String currentStageValue = objXMLParser.getValueOf("CurrentStageValue");
            String actionItemData = objXMLParser.getValueOf("ActionItemData");



            // There are 22 placeholders: 1 to 17 are inputs, 18 to 21 integer outputs, and 22 an
            // input flag, and each index must match the procedure's parameter order.
            cstmt = con.prepareCall("{call PRTCreateActionItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);

            if (sCurrentDateTime.equals("")) {
                cstmt.setNull(3, 1);
            } else {
                cstmt.setString(3, sCurrentDateTime);
            }
            // Null types follow java.sql.Types codes: 1 CHAR, 4 INTEGER, 5 SMALLINT and 12
            // VARCHAR, each matching the setter used when a value is present.
            if (coordinatorIndex == -1) {
                cstmt.setNull(4, 5);
            } else {
                cstmt.setShort(4, coordinatorIndex);
            }
            if (sCoordinatorName.equals("")) {
                cstmt.setNull(5, 12);
            } else {
                cstmt.setString(5, sCoordinatorName);
            }
            if (mainFolderIndex == -1) {
                cstmt.setNull(6, 4);
            } else {
                cstmt.setInt(6, mainFolderIndex);
            }
            if (mainGroupIndex == -1) {
                cstmt.setNull(7, 5);
            } else {
                cstmt.setShort(7, mainGroupIndex);
            }
            if (sMainGroupName.equals("")) {
                cstmt.setNull(8, 12);
            } else {
                cstmt.setString(8, sMainGroupName);
            }

            if (actionItemName.equals("")) {
                cstmt.setNull(9, 12);
            } else {
                cstmt.setString(9, actionItemName);
            }
            if (imageVolumeIndex != -1) {
                cstmt.setInt(10, imageVolumeIndex);
            } else {
                cstmt.setNull(10, 4);
            }

            // Each counted Field adds IndexName, IndexType and IndexLength, separated by Char255
            // and ended by Char252. The three tags advance together, one step per Field. For two
            // Fields the string is n1 Char255 t1 Char255 l1 Char252 n2 Char255 t2 Char255 l2
            // Char252, and with no Field parameter 11 binds NULL.
            nolength = objXMLParser.getNoOfFields("Field"); //Field
            StringBuffer fieldBuffer = new StringBuffer();
            if (nolength > 0) {
                fieldBuffer.append(objXMLParser.getFirstValueOf("IndexName"));
                fieldBuffer.append(JTSConstant.Char255);
                fieldBuffer.append(objXMLParser.getFirstValueOf("IndexType"));
                fieldBuffer.append(JTSConstant.Char255);
                fieldBuffer.append(objXMLParser.getFirstValueOf("IndexLength"));
                fieldBuffer.append(JTSConstant.Char252);

                for (int count = 0; count < nolength - 1; count++) {
                    fieldBuffer.append(objXMLParser.getNextValueOf("IndexName"));
                    fieldBuffer.append(JTSConstant.Char255);
                    fieldBuffer.append(objXMLParser.getNextValueOf("IndexType"));
                    fieldBuffer.append(JTSConstant.Char255);
                    fieldBuffer.append(objXMLParser.getNextValueOf("IndexLength"));
                    fieldBuffer.append(JTSConstant.Char252);
                }
            }
            if (fieldBuffer.toString().equals("")) {
                cstmt.setNull(11, 12);
            } else {
                cstmt.setString(11, fieldBuffer.toString());
            }

            if (memberStr.equals("")) {
                cstmt.setNull(12, 12);
            } else {
                cstmt.setString(12, memberStr);
            }
            if (acknowledgeValue.equals("")) {
                cstmt.setNull(13, 1);
            } else {
                cstmt.setString(13, acknowledgeValue);
            }
            if (alarmsValue.equals("")) {
                cstmt.setNull(14, 1);
            } else {
                cstmt.setString(14, alarmsValue);
            }
            if (currentStageValue.equals("")) {
                cstmt.setNull(15, 1);
            } else {
                cstmt.setString(15, currentStageValue);
            }
            // UserGroupACL entries use the same layout with UserGroupType, UserGroupIndex and
            // Rights, and bind to parameter 16.
            nolength = objXMLParser.getNoOfFields("UserGroupACL"); //UserGroupACL
            StringBuffer userGroupACLBuffer = new StringBuffer();
            if (nolength > 0) {
                userGroupACLBuffer.append(objXMLParser.getFirstValueOf("UserGroupType"));
                userGroupACLBuffer.append(JTSConstant.Char255);
                userGroupACLBuffer.append(objXMLParser.getFirstValueOf("UserGroupIndex"));
                userGroupACLBuffer.append(JTSConstant.Char255);
                userGroupACLBuffer.append(objXMLParser.getFirstValueOf("Rights"));
                userGroupACLBuffer.append(JTSConstant.Char252);

                for (int count = 0; count < nolength - 1; count++) {
                    System.out.println(userGroupACLBuffer);
                    userGroupACLBuffer.append(objXMLParser.getNextValueOf("UserGroupType"));
                    userGroupACLBuffer.append(JTSConstant.Char255);
                    userGroupACLBuffer.append(objXMLParser.getNextValueOf("UserGroupIndex"));
                    userGroupACLBuffer.append(JTSConstant.Char255);
                    userGroupACLBuffer.append(objXMLParser.getNextValueOf("Rights"));
                    userGroupACLBuffer.append(JTSConstant.Char252);

                }
            }
            if (userGroupACLBuffer.toString().equals("")) {
                cstmt.setNull(16, 12);
            } else {
                cstmt.setString(16, userGroupACLBuffer.toString());
            }
            if (adminGroupIndex == -1) {
                cstmt.setNull(17, 5);
            } else {
                cstmt.setShort(17, adminGroupIndex);
            }


            cstmt.registerOutParameter(18, 4);
            cstmt.registerOutParameter(19, 4);
            cstmt.registerOutParameter(20, 4);
            cstmt.registerOutParameter(21, 4);

            // Parameter 22 passes the server-wide unicodeFlag as "Y" or "N".
            if (DatabaseTransactionServer.unicodeFlag) {
                cstmt.setString(22, "Y");
            } else {
                cstmt.setString(22, "N");
            }


            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
            cstmt.execute();
            // OUTPUT XML
            outputXML = new StringBuffer(200);
            outputXML.append(objXMLGenerator.createOutputFile("NGOCreateActionItem"));

            // The status comes from output 18, and the Error text is looked up from it through
            // JTSDBError.
            int status = cstmt.getInt(18);
            outputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
            if (status < 0) {
                outputXML.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
            }

            // The reply is closed before the data update. If the UPDATE then fails, the finally
            // block throws and this XML is discarded, even though the procedure has already run.
            outputXML.append(objXMLGenerator.closeOutputFile("NGOCreateActionItem"));

            // The UPDATE runs only when the status is non-negative and ActionItemData is
            // non-empty.
            if (!(status < 0) && !actionItemData.equals("")) {
                int foldDocIndex = cstmt.getInt(19);
                int dataDefIndex = cstmt.getInt(20);
                int fieldIndex = cstmt.getInt(21);
                // Table and column names are built from integers returned by the procedure, not
                // from request text. With dataDefIndex 7 and fieldIndex 3, the SQL targets table
                // DDT_7 and column FIELD_3 for the document row whose foldDocIndex equals output
                // 19.
                pstmt = con.prepareStatement(new StringBuffer().append("UPDATE  DDT_").append(dataDefIndex)
                        .append(" SET  FIELD_").append(fieldIndex)
                        .append(" = ? WHERE foldDocFlag = 'D'  AND foldDocIndex = ?").toString());
                // The data is bound as a character stream of actionItemData.length() characters.
                pstmt.setCharacterStream(1, new StringReader(actionItemData), actionItemData.length());
                pstmt.setInt(2, foldDocIndex);

                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
            }
        } catch (SQLException e) {
            // For SQL errors, sError takes the driver message only when the error code is
            // non-zero. With code 0 and SQL state 08S01, it becomes the JTSSQLError text followed
            // by "(SQL State : 08S01)". With code 0 and any other state, it stays null.
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1003;
            System.out.println("State");
            System.out.println(e.getSQLState());
            System.out.println("ErrorCode\t");
            System.out.println(e.getErrorCode());
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    sError = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage())
                            .append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                }
            } else {
                sError = e.getMessage();
            }
        } catch (NumberFormatException e) {
            // Unlike the SQL catch, these blocks log nothing, and the number-format and
            // null-pointer cases pass no message.
            iMainCode = -1012;
        } catch (NullPointerException e) {
            iMainCode = -1001;
        } catch (Exception e) {
            iMainCode = -1000;
            sError = e.toString();
        } catch (Error e) {
            iMainCode = -1000;
            sError = e.toString();
        } finally {
            // pstmt is set to null right after its own close, so this block closes it only when an
            // exception occurred after prepareStatement; errors from close are ignored.
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {
            }
            // Any caught failure is rethrown here as JTSException, so the return is reached only
            // on success, with outputXML built.
            if (iMainCode != 0) {
                throw new JTSException(iMainCode, sError);
            }
        }
        return outputXML.toString();
    }
}
