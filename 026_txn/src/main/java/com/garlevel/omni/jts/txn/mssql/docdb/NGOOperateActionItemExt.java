/*
 * Runs one action-item operation on a document through the PRTOperateActionItemExt stored
 * procedure and turns its result sets into an XML reply. execute first reads every request value
 * from the XMLParser and binds it by position. It then reads the procedure's result sets in a
 * fixed order: status and new document index, data definition fields, Untouched and Completed
 * reminders, and, when rights apply, an access list and a rights list. After that it writes
 * text-type field values into the data-definition table with the collected rights merged in. When
 * DeleteAllReferences is Y it also restores old access types and calls SetACL once per object.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Declares no fields of its own. All state lives in locals of execute, so each call builds its own
 * statements and buffers.
 */
public class NGOOperateActionItemExt extends NGOServerInterface {

    public NGOOperateActionItemExt() {
    }

    /**
     * Returns the reply XML built in odata, or throws a JTSException whose code comes from the
     * catch blocks. The finally block closes any statement still open before throwing, so a caller
     * never receives a partial reply.
     */
    public String execute(Connection dbconnection, XMLParser xmlparser, XMLGenerator xmlgenerator)
            throws JTSException {
        // Both statements are held as Object and cast at each use. Each is reset to null right
        // after an explicit close, so the finally block closes only one that an exception left
        // open.
        Object callStmt = null;
        Object psToCopyTextData = null;
        int newDocIndex = 0;
        StringBuffer odata = null;
        int dbError = 0;
        String errMsg = null;
        int userDBId = 0;
        try {
            String cabName = xmlparser.getValueOf("CabinetName");
            StringBuffer textFieldVals = null;
            // Parameters are bound purely by index, 1 through 65. Every index in that range gets
            // either a value or a NULL below, so adding or moving a procedure parameter means
            // renumbering these calls.
            callStmt = dbconnection.prepareCall("exec PRTOperateActionItemExt ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
            // A missing or non-numeric UserDBId throws NumberFormatException here, which the catch
            // maps to -1012.
            userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
            ((CallableStatement) (callStmt)).setInt(1, userDBId);
            ((CallableStatement) (callStmt)).setString(2, DatabaseTransactionServer.hostName.trim());
            // The date is trimmed but passed as a string. Its format is not checked here.
            String dateTime = xmlparser.getValueOf("CurrentDateTime");
            // An empty tag value is sent as NULL.
            if (dateTime.equals(""))
                ((CallableStatement) (callStmt)).setNull(3, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(3, dateTime.trim());
            String docName = xmlparser.getValueOf("DocumentName");
            if (docName.equals(""))
                ((CallableStatement) (callStmt)).setNull(4, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(4, docName);
            // An empty DocumentIndex becomes 0. Zero and negative values are both sent as NULL, so
            // only a positive index reaches the procedure.
            String docIndex = xmlparser.getValueOf("DocumentIndex");
            int totalDocIndex = 0;
            totalDocIndex = docIndex.equals("") ? 0 : Integer.parseInt(docIndex);
            if (totalDocIndex > 0)
                ((CallableStatement) (callStmt)).setInt(5, totalDocIndex);
            else
                ((CallableStatement) (callStmt)).setNull(5, Types.INTEGER);
            String docType = xmlparser.getValueOf("DocumentType");
            if (!docType.equals(""))
                ((CallableStatement) (callStmt)).setString(6, docType.trim());
            else
                ((CallableStatement) (callStmt)).setNull(6, Types.CHAR);
            // Non-zero user indexes are narrowed to short. A value outside the short range wraps
            // on the cast rather than failing. Zero or an empty tag is sent as NULL.
            String userIndexFrom = xmlparser.getValueOf("FromUser");
            int userindex = 0;
            userindex = userIndexFrom.equals("") ? 0 : Integer.parseInt(userIndexFrom);
            if (userindex != 0)
                ((CallableStatement) (callStmt)).setShort(7, (short) userindex);
            else
                ((CallableStatement) (callStmt)).setNull(7, Types.SMALLINT);
            String userIndexTo = xmlparser.getValueOf("ToUser");
            userindex = 0;
            userindex = userIndexTo.equals("") ? 0 : Integer.parseInt(userIndexTo);
            if (userindex != 0)
                ((CallableStatement) (callStmt)).setShort(8, (short) userindex);
            else
                ((CallableStatement) (callStmt)).setNull(8, Types.SMALLINT);
            // RightFlag must be non-empty: charAt(0) below throws on an empty string, and the
            // generic catch maps that to -1000.
            String flag = xmlparser.getValueOf("RightFlag");
            if (!flag.equals(""))
                ((CallableStatement) (callStmt)).setString(9, flag.trim());
            else
                ((CallableStatement) (callStmt)).setNull(9, Types.CHAR);
            // Only the first character is kept. Together with the attachment list, it later
            // decides whether the rights result sets are read.
            char rightFlag = flag.charAt(0);
            // Every Cc value is followed by a comma, including the last. For example, Cc values 3
            // and 9 give "3,9,". With no Cc elements, parameter 10 is NULL.
            int cc_count = xmlparser.getNoOfFields("Cc");
            StringBuffer cc = null;
            if (cc_count > 0) {
                cc = new StringBuffer(500);
                cc.append(xmlparser.getFirstValueOf("Cc"));
                cc.append(",");
                for (int ccNo = 1; ccNo < cc_count; ccNo++) {
                    cc.append(xmlparser.getNextValueOf("Cc"));
                    cc.append(",");
                }

                ((CallableStatement) (callStmt)).setString(10, cc.toString());
            } else {
                ((CallableStatement) (callStmt)).setNull(10, Types.CHAR);
            }
            int init = 0;
            int end = 0;
            // Each Attachment becomes "type#index,", read only between that element's start and
            // end. For example, two attachments give "R#101,F#7,". end carries over to the next
            // search, so each pass finds the following Attachment element.
            int attachmentCount = xmlparser.getNoOfFields("Attachment");
            StringBuffer attachment = null;
            String type = null;
            String index = null;
            if (attachmentCount != 0) {
                attachment = new StringBuffer(500);
                for (int i = 0; i < attachmentCount; i++) {
                    init = xmlparser.getStartIndex("Attachment", end, 0);
                    end = xmlparser.getEndIndex("Attachment", init, 0);
                    type = xmlparser.getValueOf("ObjectType", init, end);
                    index = xmlparser.getValueOf("ObjectIndex", init, end);
                    attachment.append(type);
                    attachment.append("#");
                    attachment.append(index);
                    attachment.append(",");
                }

                ((CallableStatement) (callStmt)).setString(11, attachment.toString());
            } else {
                ((CallableStatement) (callStmt)).setNull(11, Types.CHAR);
            }
            // DataDefIndex is always bound as an int, with 0 when empty. A value of 0 also turns
            // off the text-field write-back after the call.
            String datadefIndex = xmlparser.getValueOf("DataDefIndex");
            int dataDefID = 0;
            dataDefID = datadefIndex.equals("") ? 0 : Integer.parseInt(datadefIndex);
            ((CallableStatement) (callStmt)).setInt(12, dataDefID);
            // fields collects every field as id, Char255, value, Char252. A text-type field puts a
            // single space in place of its value. The real text goes only into textFieldVals and
            // is written directly to the table afterwards.
            StringBuffer fields = new StringBuffer(500);
            textFieldVals = new StringBuffer(500);
            int indexId = 0;
            String indexType = "";
            String indexValue = "";
            int noOfFields = xmlparser.getNoOfFields("Field");
            String tempField = null;
            int fieldStart = 0;
            int fieldEnd = 0;
            ((CallableStatement) (callStmt)).setInt(13, noOfFields);
            // field values are passed in chunks of 255 characters from parameter 14 onwards
            int paramPosition = 14;
            if (noOfFields > 0) {
                for (int fieldNum = 0; fieldNum < noOfFields; fieldNum++) {
                    fieldStart = xmlparser.getStartIndex("Field", fieldEnd, 0);
                    fieldEnd = xmlparser.getEndIndex("Field", fieldStart, 0);
                    // Each of IndexId, IndexType and IndexValue is read inside the current Field
                    // element. A non-numeric IndexId throws NumberFormatException, and an empty
                    // IndexType makes charAt throw.
                    indexId = Integer.parseInt(xmlparser.getValueOf("IndexId", fieldStart, fieldEnd));
                    indexType = xmlparser.getValueOf("IndexType", fieldStart, fieldEnd);
                    char dataType = indexType.charAt(0);
                    indexValue = xmlparser.getValueOf("IndexValue", fieldStart, fieldEnd);
                    indexValue = indexValue.trim();
                    // Type T or t marks a text field, matched in either case. Any other type sends
                    // its trimmed value inline.
                    if (dataType == 'T' || dataType == 't') {
                        fields.append(indexId);
                        fields.append(JTSConstant.Char255);
                        fields.append(" ");
                        fields.append(JTSConstant.Char252);
                        textFieldVals.append(indexId);
                        textFieldVals.append(JTSConstant.Char255);
                        textFieldVals.append(indexValue);
                        textFieldVals.append(JTSConstant.Char252);
                    } else {
                        fields.append(indexId);
                        fields.append(JTSConstant.Char255);
                        fields.append(indexValue);
                        fields.append(JTSConstant.Char252);
                    }
                    // When the buffer reaches 255 characters, exactly 255 are bound to the next
                    // chunk parameter and the remainder is carried into a fresh buffer. For
                    // example, a 300-character buffer sends 255 characters and keeps 45. A field
                    // can therefore be split across two parameters.
                    tempField = fields.toString();
                    if (tempField.length() >= 255)
                        try {
                            ((CallableStatement) (callStmt)).setString(paramPosition, tempField.substring(0, 255));
                            paramPosition++;
                            fields = new StringBuffer(255);
                            fields.append(tempField.substring(255));
                        } catch (StringIndexOutOfBoundsException exp) {
                            fields = new StringBuffer(255);
                        }
                }

            }
            // Chunk slots are parameters 14 through 43, thirty in all. Any unsent remainder goes
            // into the next free slot, and every slot after it is bound to NULL so that each index
            // up to 43 is set.
            if (paramPosition < 44) {
                if (fields != null && fields.length() > 0) {
                    ((CallableStatement) (callStmt)).setString(paramPosition, fields.toString());
                    paramPosition++;
                }
                while (paramPosition < 44) {
                    ((CallableStatement) (callStmt)).setNull(paramPosition, Types.CHAR);
                    paramPosition++;
                }
            }
            // The folder index defaults to -2 when empty. Anything below -1 is sent as NULL, while
            // -1 itself and higher values are passed as given. For example, "" gives NULL and "-1"
            // gives -1.
            String folderIndex = xmlparser.getValueOf("FolderIndex");
            int totalFolderIndex = -2;
            totalFolderIndex = folderIndex.equals("") ? -2 : Integer.parseInt(folderIndex);
            if (totalFolderIndex < -1)
                ((CallableStatement) (callStmt)).setNull(44, Types.INTEGER);
            else
                ((CallableStatement) (callStmt)).setInt(44, totalFolderIndex);
            // DeleteAllReferences must be present: an empty tag becomes null, and charAt below
            // then throws NullPointerException, which maps to -1001.
            String deleteAllRef = xmlparser.getValueOf("DeleteAllReferences");
            deleteAllRef = deleteAllRef.equals("") ? null : deleteAllRef.trim();
            ((CallableStatement) (callStmt)).setString(45, deleteAllRef);
            // The flag controls three later steps: skipping the rights result sets, cutting the
            // SystemRights block out of text fields, and restoring access and ACLs.
            char deleteAllReferences = deleteAllRef.charAt(0);
            int init1 = 0;
            int end1 = 0;
            // The first reminder group is read only between the bounds of the Untouched element.
            // It fills parameters 46 to 49, 58 to 60 and 64.
            init1 = xmlparser.getStartIndex("Untouched", 0, 0);
            end1 = xmlparser.getEndIndex("Untouched", init1, 0);
            String total = null;
            int total1 = -1;
            total = xmlparser.getValueOf("ReminderIndex", init1, end1);
            // ReminderIndex of -1 or below, or an empty tag, is sent as NULL, so 0 is a valid
            // index. For UserToBeReminded just below, 0 or below means NULL.
            total1 = total.equals("") ? -1 : Integer.parseInt(total);
            if (total1 <= -1)
                ((CallableStatement) (callStmt)).setNull(46, Types.INTEGER);
            else
                ((CallableStatement) (callStmt)).setInt(46, total1);
            total = "";
            total1 = 0;
            total = xmlparser.getValueOf("UserToBeReminded", init1, end1);
            total1 = total.equals("") ? 0 : Integer.parseInt(total);
            if (total1 <= 0)
                ((CallableStatement) (callStmt)).setNull(47, Types.SMALLINT);
            else
                ((CallableStatement) (callStmt)).setShort(47, (short) total1);
            String reminderDate = xmlparser.getValueOf("ReminderDateTime", init1, end1);
            if (reminderDate.equals(""))
                ((CallableStatement) (callStmt)).setNull(48, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(48, reminderDate);
            String message = xmlparser.getValueOf("Message", init1, end1);
            if (message.equals(""))
                ((CallableStatement) (callStmt)).setNull(49, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(49, message);
            String mailFlag = xmlparser.getValueOf("MailFlag", init1, end1);
            if (mailFlag.equals(""))
                ((CallableStatement) (callStmt)).setNull(58, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(58, mailFlag);
            String faxFlag = xmlparser.getValueOf("FaxFlag", init1, end1);
            if (faxFlag.equals(""))
                ((CallableStatement) (callStmt)).setNull(59, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(59, faxFlag);
            String reminderType = xmlparser.getValueOf("ReminderType", init1, end1);
            if (reminderType.equals(""))
                ((CallableStatement) (callStmt)).setNull(60, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(60, reminderType);
            String informMode = xmlparser.getValueOf("InformMode", init1, end1);
            if (informMode.equals(""))
                ((CallableStatement) (callStmt)).setNull(64, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(64, informMode);
            // The same tags are read again, now inside the Completed element, into parameters 50
            // to 53, 61 to 63 and 65. The parameter numbers interleave with the Untouched group,
            // so the two blocks are not laid out alike.
            init1 = 0;
            end1 = 0;
            init1 = xmlparser.getStartIndex("Completed", 0, 0);
            end1 = xmlparser.getEndIndex("Completed", init1, 0);
            total = "";
            total1 = -1;
            total = xmlparser.getValueOf("ReminderIndex", init1, end1);
            total1 = total.equals("") ? -1 : Integer.parseInt(total);
            if (total1 <= -1)
                ((CallableStatement) (callStmt)).setNull(50, Types.INTEGER);
            else
                ((CallableStatement) (callStmt)).setInt(50, total1);
            total = "";
            total1 = 0;
            total = xmlparser.getValueOf("UserToBeReminded", init1, end1);
            total1 = total.equals("") ? 0 : Integer.parseInt(total);
            if (total1 <= 0)
                ((CallableStatement) (callStmt)).setNull(51, Types.SMALLINT);
            else
                ((CallableStatement) (callStmt)).setShort(51, (short) total1);
            reminderDate = xmlparser.getValueOf("ReminderDateTime", init1, end1);
            if (reminderDate.equals(""))
                ((CallableStatement) (callStmt)).setNull(52, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(52, reminderDate);
            message = xmlparser.getValueOf("Message", init1, end1);
            if (message.equals(""))
                ((CallableStatement) (callStmt)).setNull(53, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(53, message);
            mailFlag = xmlparser.getValueOf("MailFlag", init1, end1);
            if (mailFlag.equals(""))
                ((CallableStatement) (callStmt)).setNull(61, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(61, mailFlag);
            faxFlag = xmlparser.getValueOf("FaxFlag", init1, end1);
            if (faxFlag.equals(""))
                ((CallableStatement) (callStmt)).setNull(62, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(62, faxFlag);
            reminderType = xmlparser.getValueOf("ReminderType", init1, end1);
            if (reminderType.equals(""))
                ((CallableStatement) (callStmt)).setNull(63, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(63, reminderType);
            informMode = xmlparser.getValueOf("InformMode", init1, end1);
            if (informMode.equals(""))
                ((CallableStatement) (callStmt)).setNull(65, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(65, informMode);
            // ActionGroupId -1 or an empty tag means NULL, while 0 and above are passed. A value
            // outside the short range throws NumberFormatException, mapped to -1012.
            String actionGroup = xmlparser.getValueOf("ActionGroupId");
            short actionGroupId = -1;
            actionGroupId = actionGroup.equals("") ? -1 : Short.parseShort(actionGroup);
            if (actionGroupId > -1)
                ((CallableStatement) (callStmt)).setShort(54, actionGroupId);
            else
                ((CallableStatement) (callStmt)).setNull(54, Types.SMALLINT);
            String actionType = xmlparser.getValueOf("ActionType");
            actionType = actionType.equals("") ? null : actionType.trim();
            if (actionType != null && !actionType.equals(""))
                ((CallableStatement) (callStmt)).setString(55, actionType);
            else
                ((CallableStatement) (callStmt)).setNull(55, Types.CHAR);
            String trackNumber = xmlparser.getValueOf("TrackNumber");
            if (trackNumber.equals(""))
                ((CallableStatement) (callStmt)).setNull(56, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(56, trackNumber);
            String coordinator = xmlparser.getValueOf("Coordinator");
            if (coordinator.equals(""))
                ((CallableStatement) (callStmt)).setNull(57, Types.CHAR);
            else
                ((CallableStatement) (callStmt)).setString(57, coordinator);
            ((CallableStatement) (callStmt)).setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
            ((CallableStatement) (callStmt)).execute();
            // Rights result sets are expected only when RightFlag is Y or y and at least one
            // attachment was sent. This flag must match the procedure's output, or later
            // getMoreResults calls would read the wrong set.
            boolean attachments = false;
            if ((rightFlag == 'Y' || rightFlag == 'y') && attachment != null && attachment.length() > 0)
                attachments = true;
            int retCode = 0;
            StringBuffer systemRights = new StringBuffer(500);
            odata = new StringBuffer(500);
            odata.append(xmlgenerator.createOutputFile("NGOOperateActionItemExt"));
            // The first result set holds the status in column 1 and the new document index in
            // column 2. With no row, retCode stays 0 and no Status element is written.
            ResultSet rs = ((CallableStatement) (callStmt)).getResultSet();
            if (rs != null && rs.next()) {
                retCode = rs.getInt(1);
                odata.append(xmlgenerator.writeValueOf("Status", String.valueOf(retCode)));
            }
            // A negative status adds an Error element with text from JTSDBError for this user's
            // database. No further result sets are read, and the text write-back is skipped.
            if (retCode < 0)
                odata.append(xmlgenerator.writeValueOf("Error",
                    JTSDBError.getMessage(retCode, dbconnection, userDBId)));
            String sourceDefName = null;
            String comment = null;
            int dataDefIndexPos = 0;
            if (retCode >= 0) {
                // A NULL document index becomes 0. The write-back and restore steps below use this
                // new index, not the DocumentIndex sent in the request.
                String strDocIndex = rs.getString(2);
                newDocIndex = rs.wasNull() ? 0 : Integer.parseInt(strDocIndex);
                odata.append(xmlgenerator.writeValueOf("DocumentIndex", String.valueOf(newDocIndex)));
                // The second result set lists the data definition's fields, one Field element per
                // row. Its position is saved so that DataDefIndex, DataDefName and Comment can be
                // inserted ahead of Fields after the loop.
                if (((CallableStatement) (callStmt)).getMoreResults()) {
                    rs = ((CallableStatement) (callStmt)).getResultSet();
                    odata.append("<DataDefinition>\n");
                    dataDefIndexPos = odata.length();
                    odata.append("<Fields>\n");
                    while (rs.next()) {
                        total = rs.getString(1);
                        // Every row repeats the definition name and comment. Each row overwrites
                        // them, so the values inserted later come from the last row.
                        sourceDefName = rs.wasNull() ? "" : total.trim();
                        total = rs.getString(2);
                        comment = rs.wasNull() ? "" : total.trim();
                        odata.append("<Field>\n");
                        odata.append(xmlgenerator.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
                        total = rs.getString(4);
                        odata.append(xmlgenerator.writeValueOf("IndexName", rs.wasNull() ? "" : total.trim()));
                        total = rs.getString(5);
                        odata.append(xmlgenerator.writeValueOf("IndexType", rs.wasNull() ? null : total.trim()));
                        odata.append(xmlgenerator.writeValueOf("IndexLength", String.valueOf(rs.getInt(6))));
                        odata.append(xmlgenerator.writeValueOf("IndexAttribute", String.valueOf(rs.getInt(7))));
                        odata.append("</Field>\n");
                    }
                    odata.append("</Fields>\n");
                    odata.append("</DataDefinition>\n");
                }
            }
            // The three elements are built even when no definition set was read, but they are
            // inserted only when a position was recorded, so a reply without DataDefinition gets
            // none of them.
            StringBuffer temp_value = new StringBuffer(500);
            temp_value.append(xmlgenerator.writeValueOf("DataDefIndex", String.valueOf(dataDefID)));
            temp_value.append(xmlgenerator.writeValueOf("DataDefName", sourceDefName));
            temp_value.append(xmlgenerator.writeValueOf("Comment", comment));
            if (dataDefIndexPos > 0)
                odata.insert(dataDefIndexPos, temp_value.toString());
            // The third and fourth result sets, when present, list the Untouched and then the
            // Completed reminders. Each getMoreResults moves to the next set, so these reads must
            // stay in this order.
            if (retCode >= 0 && ((CallableStatement) (callStmt)).getMoreResults()) {
                rs = ((CallableStatement) (callStmt)).getResultSet();
                odata.append("<Untouched>\n");
                while (rs.next()) {
                    odata.append(xmlgenerator.writeValueOf("ReminderIndex", String.valueOf(rs.getInt(1))));
                    // The output tag is spelled UsertoBeReminded, unlike the UserToBeReminded
                    // request tag. Clients read it under that exact name.
                    odata.append(xmlgenerator.writeValueOf("UsertoBeReminded", String.valueOf(rs.getShort(2))));
                    total = rs.getString(3);
                    odata.append(xmlgenerator.writeValueOf("ReminderDateTime",
                        rs.wasNull() ? null : total.trim()));
                    total = rs.getString(4);
                    odata.append(xmlgenerator.writeValueOf("Message", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(5);
                    odata.append(xmlgenerator.writeValueOf("ReminderType", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(6);
                    odata.append(xmlgenerator.writeValueOf("MailFlag", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(7);
                    odata.append(xmlgenerator.writeValueOf("FaxFlag", rs.wasNull() ? null : total.trim()));
                }
                odata.append("</Untouched>\n");
            }
            if (retCode >= 0 && ((CallableStatement) (callStmt)).getMoreResults()) {
                rs = ((CallableStatement) (callStmt)).getResultSet();
                odata.append("<Completed>\n");
                while (rs.next()) {
                    odata.append(xmlgenerator.writeValueOf("ReminderIndex", String.valueOf(rs.getInt(1))));
                    odata.append(xmlgenerator.writeValueOf("UsertoBeReminded", String.valueOf(rs.getShort(2))));
                    total = rs.getString(3);
                    odata.append(xmlgenerator.writeValueOf("ReminderDateTime",
                        rs.wasNull() ? null : total.trim()));
                    total = rs.getString(4);
                    odata.append(xmlgenerator.writeValueOf("Message", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(5);
                    odata.append(xmlgenerator.writeValueOf("ReminderType", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(6);
                    odata.append(xmlgenerator.writeValueOf("MailFlag", rs.wasNull() ? null : total.trim()));
                    total = rs.getString(7);
                    odata.append(xmlgenerator.writeValueOf("FaxFlag", rs.wasNull() ? null : total.trim()));
                }
                odata.append("</Completed>\n");
            }
            // The access and rights sets are read only when attachments carry rights and
            // references are not all being deleted. Their XML is gathered in systemRights, which
            // is used only when text fields are written back.
            if (retCode >= 0 && attachments && deleteAllReferences != 'Y' && deleteAllReferences != 'y') {
                if (((CallableStatement) (callStmt)).getMoreResults()) {
                    rs = ((CallableStatement) (callStmt)).getResultSet();
                    while (rs.next()) {
                        systemRights.append("<Access>\n");
                        // Columns 1 and 3 are trimmed without a null check, so a NULL there throws
                        // NullPointerException and maps to -1001.
                        systemRights.append(xmlgenerator.writeValueOf("ObjectType", rs.getString(1).trim()));
                        systemRights.append(xmlgenerator.writeValueOf("ObjectIndex", String.valueOf(rs.getInt(2))));
                        systemRights.append(xmlgenerator.writeValueOf("OldAccessType", rs.getString(3).trim()));
                        systemRights.append("</Access>\n");
                    }
                }
                if (((CallableStatement) (callStmt)).getMoreResults()) {
                    rs = ((CallableStatement) (callStmt)).getResultSet();
                    while (rs.next()) {
                        systemRights.append("<Right>\n");
                        systemRights.append(xmlgenerator.writeValueOf("ObjectType", rs.getString(1).trim()));
                        systemRights.append(xmlgenerator.writeValueOf("ObjectIndex", String.valueOf(rs.getInt(2))));
                        systemRights.append(xmlgenerator.writeValueOf("UserIndex", String.valueOf(rs.getInt(3))));
                        // A NULL OldRights column is written as D.
                        total = rs.getString(4);
                        systemRights.append(xmlgenerator
                            .writeValueOf("OldRights", rs.wasNull() ? "D" : total.trim()));
                        systemRights.append("</Right>\n");
                    }
                }
            }
            ((CallableStatement) (callStmt)).close();
            callStmt = null;
            String initialSystemRights = "";
            int tempValueLen = 0;
            if (textFieldVals != null)
                tempValueLen = textFieldVals.length();
            // The write-back runs only when the status is exactly 0, a data definition is set and
            // at least one text field value exists. Each text field's entry ends with Char252.
            StringTokenizer textEntries = new StringTokenizer(textFieldVals.toString(), JTSConstant.Char252);
            while (tempValueLen > 0 && retCode == 0 && dataDefID != 0 && textEntries.hasMoreTokens()) {
                // Each entry updates column FIELD_<id> of table DDT_<definition index>. For
                // example, definition 7 and field 3 give UPDATE DDT_7 SET FIELD_3 for the row
                // whose foldDocFlag is D and whose foldDocIndex is the new document index.
                String tableName = "DDT_" + dataDefID;
                String fieldNo = null;
                String tempString = "";
                tempString = "";
                StringTokenizer strToken = new StringTokenizer(textEntries.nextToken(), JTSConstant.Char255);
                if (strToken.hasMoreTokens()) {
                    fieldNo = "FIELD_" + strToken.nextToken();
                }
                if (strToken.hasMoreTokens()) {
                    tempString = strToken.nextToken();
                    // When rights were collected, they are spliced in after an existing
                    // SystemRights opening tag, found case-insensitively. If the text has no such
                    // tag, a new SystemRights element holding them is appended to the text.
                    if (!systemRights.toString().equals("")) {
                        if (tempString.toUpperCase().indexOf("<SYSTEMRIGHTS>") >= 0) {
                            int temp = tempString.toUpperCase().indexOf("<SYSTEMRIGHTS>")
                                + (new String("<SYSTEMRIGHTS>")).length();
                            tempString = tempString.substring(0, temp) + systemRights.toString() + tempString
                                .substring(temp);
                        } else {
                            tempString = tempString + "<SystemRights>\n" + systemRights.toString() +
                                "\n</SystemRights>";
                        }
                    }
                    // With DeleteAllReferences set, the whole SystemRights block is cut out of the
                    // stored text and kept for the restore step. If the opening tag is absent,
                    // substring throws and the empty catch leaves the text unchanged. A later text
                    // field overwrites the saved block only when its own cut succeeds.
                    if (deleteAllReferences == 'Y' || deleteAllReferences == 'y') {
                        try {
                            int starting = tempString.toUpperCase().indexOf("<SYSTEMRIGHTS>");
                            int ending = tempString.toUpperCase().indexOf("</SYSTEMRIGHTS>") + (new String(
                                "</SYSTEMRIGHTS>")).length();
                            initialSystemRights = tempString.substring(starting, ending);
                            tempString = tempString.substring(0, starting) + tempString.substring(ending);
                        } catch (Exception e) {
                        }
                    }
                }
                // The table and column names are built from the numeric definition index and the
                // IndexId token, and only the two values are bound. A new statement is prepared
                // and closed for each text field.
                psToCopyTextData = dbconnection.prepareStatement("UPDATE " + tableName + " SET " + fieldNo +
                    " = ? WHERE foldDocFlag = 'D'  AND foldDocIndex = ?");
                // An empty text value is stored as a NULL CLOB. Otherwise it is streamed with its
                // character length.
                if (!tempString.equals(""))
                    ((PreparedStatement) (psToCopyTextData)).setCharacterStream(1, new StringReader(tempString),
                        tempString.length());
                else
                    ((PreparedStatement) (psToCopyTextData)).setNull(1, Types.CLOB);
                ((PreparedStatement) (psToCopyTextData)).setInt(2, newDocIndex);
                ((PreparedStatement) (psToCopyTextData)).executeUpdate();
                ((PreparedStatement) (psToCopyTextData)).close();
                psToCopyTextData = null;
            }
            int access_count = 0;
            int accessEnd = 0;
            // The parser is switched to the saved SystemRights block, so no request value can be
            // read after this point. Each Access entry restores ACCESSTYPE in PDBDOCUMENT when
            // ObjectType is R, and in PDBFOLDER for any other type.
            if (retCode >= 0 && (deleteAllReferences == 'Y' || deleteAllReferences == 'y')) {
                xmlparser.setInputXML(initialSystemRights);
                access_count = xmlparser.getNoOfFields("Access");
                for (int accessNo = 0; accessNo < access_count; accessNo++) {
                    int accessStart = xmlparser.getStartIndex("Access", accessEnd, 0);
                    accessEnd = xmlparser.getEndIndex("Access", accessStart, 0);
                    if (xmlparser.getValueOf("ObjectType", accessStart, accessEnd).equalsIgnoreCase("R"))
                        psToCopyTextData = dbconnection.prepareStatement(
                            "UPDATE PDBDOCUMENT SET ACCESSTYPE = ? WHERE DOCUMENTINDEX = ? ");
                    else
                        psToCopyTextData = dbconnection.prepareStatement(
                            "UPDATE PDBFOLDER SET ACCESSTYPE = ? WHERE FOLDERINDEX = ? ");
                    ((PreparedStatement) (psToCopyTextData)).setString(1,
                        xmlparser.getValueOf("OldAccessType", accessStart, accessEnd));
                    ((PreparedStatement) (psToCopyTextData)).setString(2,
                        xmlparser.getValueOf("ObjectIndex", accessStart, accessEnd));
                    ((PreparedStatement) (psToCopyTextData)).executeUpdate();
                    ((PreparedStatement) (psToCopyTextData)).close();
                    psToCopyTextData = null;
                }

                // Each loop pass already closes and clears its statement, so this check only
                // matters if the loop leaves one assigned.
                if (psToCopyTextData != null) {
                    ((PreparedStatement) (psToCopyTextData)).close();
                    psToCopyTextData = null;
                }
                int rights_count = 0;
                rights_count = xmlparser.getNoOfFields("Right");
                int rightStart = 0;
                int rightEnd = 0;
                if (rights_count > 0) {
                    String key = "";
                    // Rights are grouped by ObjectType#ObjectIndex, with one U, user index,
                    // old-rights triple per user, separated by Char255 and ended by Char252. For
                    // example, two Right entries for F#12, users 5 and 6, become one map entry
                    // holding both triples in parser order.
                    Hashtable hms = new Hashtable();
                    key = "";
                    String rightsStr = "";
                    for (int rightNo = 0; rightNo < rights_count; rightNo++) {
                        rightStart = xmlparser.getStartIndex("Right", rightEnd, 0);
                        rightEnd = xmlparser.getEndIndex("Right", rightStart, 0);
                        String objectType = xmlparser.getValueOf("ObjectType", rightStart, rightEnd);
                        String objectIndex = xmlparser.getValueOf("ObjectIndex", rightStart, rightEnd);
                        key = objectType + "#" + objectIndex;
                        rightsStr = (String) hms.get(key);
                        if (rightsStr != null)
                            rightsStr = rightsStr + "U" + JTSConstant.Char255 + xmlparser.getValueOf("UserIndex",
                                rightStart, rightEnd) + JTSConstant.Char255 + xmlparser.getValueOf("OldRights",
                                    rightStart, rightEnd) + JTSConstant.Char252;
                        else
                            rightsStr = "U" + JTSConstant.Char255 + xmlparser.getValueOf("UserIndex", rightStart,
                                rightEnd) + JTSConstant.Char255 + xmlparser.getValueOf("OldRights", rightStart,
                                    rightEnd) + JTSConstant.Char252;
                        hms.put(key, rightsStr);
                    }

                    // SetACL runs once per object key, with object type and index split back out
                    // of the key. Parameter 8 is registered as an output of java.sql.Types code 4,
                    // INTEGER, and is not read afterwards. Hashtable iteration order decides the
                    // order of the calls.
                    callStmt = dbconnection.prepareCall("exec SetACL ?,?,?,?,?,?,?,?");
                    Iterator it = hms.entrySet().iterator();
                    StringTokenizer strToken = null;
                    Map.Entry entry = null;
                    while (it.hasNext()) {
                        entry = (Map.Entry) it.next();
                        strToken = new StringTokenizer((String) entry.getKey(), "#");
                        ((CallableStatement) (callStmt)).setInt(1, 1);
                        ((CallableStatement) (callStmt)).setInt(2, 0);
                        ((CallableStatement) (callStmt)).setString(3, strToken.nextToken());
                        ((CallableStatement) (callStmt)).setInt(4, Integer.parseInt(strToken.nextToken()));
                        ((CallableStatement) (callStmt)).setString(5, (String) entry.getValue());
                        ((CallableStatement) (callStmt)).setString(6, "N");
                        ((CallableStatement) (callStmt)).setString(7, "D");
                        ((CallableStatement) (callStmt)).registerOutParameter(8, 4);
                        ((CallableStatement) (callStmt)).setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
                        ((CallableStatement) (callStmt)).execute();
                    }
                    ((CallableStatement) (callStmt)).close();
                    callStmt = null;
                }
            }
            // The reply is closed only on the success path. Any exception skips this, and the
            // finally block throws instead of returning.
            odata.append(xmlgenerator.closeOutputFile("NGOOperateActionItemExt"));
        } catch (SQLException e) {
            // Every failure is logged first. A SQLException maps to -1003, and when its vendor
            // error code is 0 the message is built from the SQLState through JTSSQLError;
            // otherwise the driver's message is used.
            DatabaseTransactionServer.errorlog.debug("", e);
            dbError = -1003;
            if (e.getErrorCode() == 0)
                errMsg = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() +
                    ")";
            else
                errMsg = e.getMessage();
        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // Number parsing and null failures carry only a code, -1012 or -1001, with no message
            // text.
            dbError = -1012;
        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            dbError = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            dbError = -1000;
            errMsg = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            dbError = -1000;
            errMsg = e.toString();
        } finally {
            // Close errors are ignored so they cannot hide the original failure code raised just
            // below.
            try {
                if (callStmt != null)
                    ((CallableStatement) (callStmt)).close();
                if (psToCopyTextData != null)
                    ((PreparedStatement) (psToCopyTextData)).close();
            } catch (Exception e) {
            }
            // A non-zero dbError always ends the call with a JTSException. The return below is
            // reached only after the success path has finished odata.
            if (dbError != 0)
                throw new JTSException(dbError, errMsg);
        }
        return odata.toString();
    }
}
