/*
 * Turns an action-item request into one call of the PRTOperateActionItemExt stored procedure and
 * builds the response XML from what the procedure returns. It reads the parsed request for
 * document details, sender and receiver, CC users, attachments, data-definition fields, two
 * reminder blocks and action settings, and binds each one to a fixed parameter position, with NULL
 * for absent values. When the returned status is not negative, it writes the field metadata and
 * reminder rows to the response. It also rewrites each T-type field value in the DDT_ table,
 * either inserting the attachments' previous access data or cutting the SystemRights element out.
 * In the delete-all-references case, the cut element is parsed again to restore access types and
 * to reapply old rights through SetACL, followed by a commit. Any failure becomes a JTSException
 * with a numeric code, raised only after the cursor and statement are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;

/**
 * This Transaction implementation is to operate Action Item/Exception
 */
public class NGOOperateActionItemExt extends NGOServerInterface {

    /*
     * Request Input XML : <?xml version=\"1.0\"? > <NGOOperateActionItemExt>
     * <UserDBId>1</UserDBId> <CurrentDateTime>2000-05-29 15:08:05</CurrentDateTime>
     * <DocumentName>Action Item_2</DocumentName> <DocumentIndex>1</DocumentIndex>
     * <DocumentType>9</DocumentType> <FromUser>6</FromUser>
     * <ToUser>6</ToUser> <RightFlag></RightFlag> <CC>4</CC> <CC>5</CC>
     * <Attachments> <Attachment>
     * <ObjectType>D</ObjectType><ObjectIndex>2</ObjectIndex> </Attachment>
     * <Attachment>
     * <ObjectType>D</ObjectType><ObjectIndex>3</ObjectIndex> </Attachment>
     * </Attachments>
     * <DataDefIndex>1</DataDefIndex>
     * <DataDefinition>
     * <Field> <IndexId>110</IndexId> <Indexname>A</Indexname>
     * <IndexValue>a1</IndexValue> </Field> <Field> <IndexId>111</IndexId>
     * <Indexname>B</Indexname> <IndexValue>b1</IndexValue> </Field>
     * <Field> <IndexId>112</IndexId> <Indexname>C</Indexname>
     * <IndexValue>c1</IndexValue> </Field> </DataDefinition> </NGOOperateActionItemExt>
     * <Untouched>
     * <ReminderIndex></ReminderIndex> <UserToBeReminded></UserToBeReminded>
     * <ReminderDateTime></ReminderDateTime> <Message></Message>
     * <MailFlag></MailFlag> <FaxFlag></FaxFlag>
     * <ReminderType></ReminderType> <InformMode></InformMode>
     * </Untouched> <Completed>
     * <ReminderIndex></ReminderIndex> <UserToBeReminded></UserToBeReminded>
     * <ReminderDateTime></ReminderDateTime> <Message></Message> <MailFlag></MailFlag> <FaxFlag></FaxFlag> <ReminderType></ReminderType>
     * <InformMode></InformMode> </Completed>
     * <ActionGroupId></ActionGroupId> <ActionType></ActionType> <TrackNumber></TrackNumber> <Coordinator></Coordinator>
     * <DeleteAllReferences></DeleteAllReferences> <FolderIndex></FolderIndex>
     */

    @Override
    public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator)
            throws JTSException {
        // jtsErrorCode stays 0 unless a catch block sets it, and the finally block throws only
        // when it is non-zero. dataDefIndex is read from the request and reused both in the
        // response and as the suffix of the DDT_ table name.
        int jtsErrorCode = 0, nStatus = 0, dataDefIndex = 0;
        String jtsErrorString = null;
        int i = 0;

        StringBuffer outputXMLBuff = null;
        // Collects id and value pairs for fields whose IndexType is T, each part followed by
        // Char255. For example, field 112 with value v adds "112", Char255, "v", Char255, and the
        // update step later splits this back into pairs.
        StringBuffer systemrightsXML = new StringBuffer(100);
        // Receives the SystemRights element cut from a field value when DeleteAllReferences is Y;
        // it becomes the parser's input for the restore step.
        StringBuffer systemrights = null;
        CallableStatement cs = null;
        ResultSet rs = null;

        try {


            // The 43 placeholders split into 36 inputs (1 to 25, 31 and 34 to 43) and 7 outputs
            // (26 to 30, 32 and 33). Every one is bound or registered below, in both branches of
            // each optional block, before execute runs.
            cs = con.prepareCall("{call PRTOperateActionItemExt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            String sValue = null;
            // UserDBId
            int userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
            // UserDBId is parsed without an empty check, so a missing or non-numeric value raises
            // NumberFormatException and ends as error -1012. The id is reused later to look up the
            // error text for a negative status.
            cs.setInt(1, userDBId);
            // hostname
            cs.setString(2, DatabaseTransactionServer.hostName);

            // CurrentDateTime
            sValue = objParser.getValueOf("CurrentDateTime");
            // An empty tag is sent as SQL NULL rather than an empty string; most optional inputs
            // below follow this pattern.
            if (sValue.equals(""))
                cs.setNull(3, Types.CHAR);
            else
                cs.setString(3, sValue);

            // DocumentName
            sValue = objParser.getValueOf("DocumentName");
            if (sValue.equals(""))
                cs.setNull(4, Types.CHAR);
            else
                cs.setString(4, sValue);

            // DocumentIndex
            sValue = objParser.getValueOf("DocumentIndex");
            int documentIndex = sValue.equals("") ? 0 : Integer.parseInt(sValue);
            if (sValue.equals(""))
                cs.setNull(5, Types.INTEGER);
            else
                cs.setInt(5, Integer.parseInt(sValue));

            // DocumentType
            sValue = objParser.getValueOf("DocumentType");
            if (sValue.equals(""))
                cs.setNull(6, Types.CHAR);
            else
                cs.setString(6, sValue);

            // FromUser
            sValue = objParser.getValueOf("FromUser");
            int fromuser = sValue.equals("") ? 0 : Integer.parseInt(sValue);
            // An empty FromUser and an explicit 0 both go as NULL. Any other value is cast to
            // short to match the SMALLINT parameter.
            if (fromuser == 0)
                cs.setNull(7, Types.SMALLINT);
            else
                cs.setShort(7, (short) fromuser);

            // ToUser
            sValue = objParser.getValueOf("ToUser");
            int touser = sValue.equals("") ? 0 : Integer.parseInt(sValue);
            // ToUser follows the same rule as FromUser: empty or 0 gives NULL, otherwise a short.
            if (touser == 0)
                cs.setNull(8, Types.SMALLINT);
            else
                cs.setShort(8, (short) touser);

            // RightFlag
            String rightFlag = objParser.getValueOf("RightFlag");
            // The right flag is kept because after execute it decides, together with the
            // attachment count, whether the access-type and rights cursors are read.
            if (rightFlag.equals(""))
                cs.setNull(9, Types.CHAR);
            else
                cs.setString(9, rightFlag);

            // CC
            int nNoofFields = objParser.getNoOfFields("CC");
            // Each CC value is followed by a comma, so CC 4 and 5 become "4,5,". A request with no
            // CC tags sends NULL.
            if (nNoofFields > 0) {
                StringBuffer strbuff = new StringBuffer(100);
                // getNextValueOf moves through the repeated CC tags in order, and the count taken
                // just before limits the loop to the tags present.
                while (nNoofFields-- > 0) {
                    sValue = objParser.getNextValueOf("CC");
                    strbuff.append(sValue);
                    strbuff.append(",");
                }
                cs.setString(10, strbuff.toString());
                strbuff = null;
            } else
                cs.setNull(10, Types.CHAR);

            // Attachments
            int startIndex = objParser.getStartIndex("Attachments", 0, 0);
            int endIndex = objParser.getEndIndex("Attachments", 0, 0);
            // Only Attachment tags inside the range of the Attachments element are counted.
            nNoofFields = objParser.getNoOfFields("Attachment", startIndex, endIndex);
            // Works as a flag: it is set to 1 when at least one attachment was sent, and ACL
            // cursors are read only when it is non-zero.
            int nNoofAttachment = 0;

            if (nNoofFields > 0) {

                nNoofAttachment = 1;
                StringBuffer strbuff = new StringBuffer(100);
                int tempEndIndex = 0, tempStartIndex = 0;

                while (nNoofFields-- > 0) {

                    // Each pass finds the next Attachment after the previous one's end and appends
                    // type#index followed by a comma. The two attachments in the sample request
                    // give "D#2,D#3,".
                    tempStartIndex = objParser.getStartIndex("Attachment", startIndex, endIndex);
                    tempEndIndex = objParser.getEndIndex("Attachment", tempStartIndex, endIndex);

                    sValue = objParser.getValueOf("ObjectType", tempStartIndex, tempEndIndex);
                    strbuff.append(sValue);
                    strbuff.append("#");

                    sValue = objParser.getValueOf("ObjectIndex", tempStartIndex, tempEndIndex);
                    strbuff.append(sValue);
                    strbuff.append(",");
                    // Moving the search start past the current Attachment keeps the next pass from
                    // finding the same one again.
                    startIndex = tempEndIndex;
                }

                cs.setString(11, strbuff.toString());
                strbuff = null;
            } else
                cs.setNull(11, Types.CHAR);

            // DataDefIndex
            sValue = objParser.getValueOf("DataDefIndex");
            // DataDefIndex is required; an empty value raises NumberFormatException before the
            // procedure runs.
            dataDefIndex = Integer.parseInt(sValue);
            cs.setInt(12, dataDefIndex);

            // DataDefinition\Fields
            startIndex = objParser.getStartIndex("DataDefinition", 0, 0);
            endIndex = objParser.getEndIndex("DataDefinition", 0, 0);
            // Field tags are counted only within the DataDefinition element, and parameter 13
            // receives this count even if the loop stops early.
            nNoofFields = objParser.getNoOfFields("Field", startIndex, endIndex);
            if (nNoofFields > 0) {

                cs.setInt(13, nNoofFields);
                int tempEndIndex = 0, tempStartIndex = 0;
                StringBuffer strbuff = new StringBuffer(100);

                // Builds one entry per field in the form id, Char255, value, Char252, walking the
                // Field elements in order as the attachment loop does.
                while (nNoofFields-- > 0) {
                    tempStartIndex = objParser.getStartIndex("Field", startIndex, endIndex);
                    tempEndIndex = objParser.getEndIndex("Field", tempStartIndex, endIndex);

                    String strIndexId = objParser.getValueOf("IndexId", tempStartIndex,
                            tempEndIndex);// IndexId

                    if (!strIndexId.equals("-1")) {
                        strbuff.append(strIndexId);
                        strbuff.append(JTSConstant.Char255);

                        String strIndexType = objParser.getValueOf("IndexType", tempStartIndex,
                                tempEndIndex);// IndexType
                        // A T-type field sends only a space as its value to the procedure. Its
                        // trimmed real value goes to systemrightsXML instead, and is written
                        // straight into the DDT_ table once the procedure has returned and
                        // supplied the document index.
                        if (strIndexType.equalsIgnoreCase("T")) {
                            strbuff.append(" ");
                            strbuff.append(JTSConstant.Char252);
                            systemrightsXML.append(strIndexId);
                            systemrightsXML.append(JTSConstant.Char255);
                            systemrightsXML.append(objParser.getValueOf("IndexValue",
                                    tempStartIndex, tempEndIndex).trim());
                            systemrightsXML.append(JTSConstant.Char255);
                        } else {
                            // Other fields send their trimmed value, so field 110 with a1 becomes
                            // "110", Char255, "a1", Char252.
                            strbuff.append(objParser.getValueOf("IndexValue", tempStartIndex,
                                    tempEndIndex).trim());
                            strbuff.append(JTSConstant.Char252);
                        }

                        startIndex = tempEndIndex;
                    } else {
                        strbuff.setLength(0);
                        strbuff.append('\u0016'); // SynchronizingChar
                        break;
                    }
                }

                // The field string is sent as a character stream whose length is the buffer's
                // length in chars.
                cs.setCharacterStream(14, new StringReader(strbuff.toString()), strbuff.length());
                strbuff = null;

            } else {

                // Without Field tags, both the count and the field string go as NULL.
                cs.setNull(13, Types.INTEGER);
                cs.setNull(14, Types.CHAR);
            } // end else


            // FolderIndex
            sValue = objParser.getValueOf("FolderIndex");
            if (sValue.equals(""))
                cs.setNull(15, Types.INTEGER);
            else
                cs.setInt(15, Integer.parseInt(sValue));

            // DeleteAllReferences
            String sDeleteAllReferences = objParser.getValueOf("DeleteAllReferences");
            if (sDeleteAllReferences.equals(""))
                cs.setNull(16, Types.CHAR);
            else
                cs.setString(16, sDeleteAllReferences);

            startIndex = objParser.getStartIndex("Untouched", 0, 0);
            endIndex = objParser.getEndIndex("Untouched", 0, 0);
            // The Untouched block is read only when its start lies before its end. Otherwise all
            // eight of its parameters (17 to 20, 36 to 38 and 42) are sent as NULL.
            if (startIndex < endIndex) {
                // Untouched/ReminderIndex
                sValue = objParser.getValueOf("ReminderIndex", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(17, Types.INTEGER);
                else
                    cs.setInt(17, Integer.parseInt(sValue));

                // Untouched/UserToBeReminded
                sValue = objParser.getValueOf("UserToBeReminded", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(18, Types.INTEGER);
                else
                    cs.setInt(18, Integer.parseInt(sValue));

                // Untouched/ReminderDateTime
                sValue = objParser.getValueOf("ReminderDateTime", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(19, Types.CHAR);
                else
                    cs.setString(19, sValue);

                // Untouched/Message
                sValue = objParser.getValueOf("Message", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(20, Types.CHAR);
                else
                    cs.setString(20, sValue);

                // Untouched/MailFlag
                String strMailFlag = objParser.getValueOf("MailFlag", startIndex, endIndex);
                if (strMailFlag == null)
                    cs.setNull(36, Types.CHAR);
                else
                    cs.setString(36, strMailFlag);

                // Untouched/FaxFlag
                sValue = objParser.getValueOf("FaxFlag", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(37, Types.CHAR);
                else
                    cs.setString(37, sValue);

                // Untouched/ReminderType
                sValue = objParser.getValueOf("ReminderType", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(38, Types.CHAR);
                else
                    cs.setString(38, sValue);

                // Untouched/InformMode
                sValue = objParser.getValueOf("InformMode", startIndex, endIndex);
                // InformMode for Untouched sits at position 42, apart from the block's other
                // parameters, and the Completed InformMode sits at 43.
                if (sValue.equals(""))
                    cs.setNull(42, Types.CHAR);
                else
                    cs.setString(42, sValue);
            } else {
                cs.setNull(17, Types.INTEGER);
                cs.setNull(18, Types.INTEGER);
                cs.setNull(19, Types.CHAR);
                cs.setNull(20, Types.CHAR);
                cs.setNull(36, Types.CHAR);
                cs.setNull(37, Types.CHAR);
                cs.setNull(38, Types.CHAR);
                cs.setNull(42, Types.CHAR);
            }

            startIndex = objParser.getStartIndex("Completed", 0, 0);
            endIndex = objParser.getEndIndex("Completed", 0, 0);
            // The Completed block mirrors Untouched, using positions 21 to 24, 39 to 41 and 43,
            // which are all NULL when the block is absent.
            if (startIndex < endIndex) {
                // Completed/ReminderIndex
                sValue = objParser.getValueOf("ReminderIndex", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(21, Types.INTEGER);
                else
                    cs.setInt(21, Integer.parseInt(sValue));

                // Completed/UserToBeReminded
                sValue = objParser.getValueOf("UserToBeReminded", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(22, Types.INTEGER);
                else
                    cs.setInt(22, Integer.parseInt(sValue));

                // Completed/ReminderDateTime
                sValue = objParser.getValueOf("ReminderDateTime", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(23, Types.CHAR);
                else
                    cs.setString(23, sValue);

                // Completed/Message
                sValue = objParser.getValueOf("Message", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(24, Types.CHAR);
                else
                    cs.setString(24, sValue);

                // Completed/MailFlag
                sValue = objParser.getValueOf("MailFlag", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(39, Types.CHAR);
                else
                    cs.setString(39, sValue);

                // Completed/FaxFlag
                sValue = objParser.getValueOf("FaxFlag", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(40, Types.CHAR);
                else
                    cs.setString(40, sValue);

                // Completed/ReminderType
                sValue = objParser.getValueOf("ReminderType", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(41, Types.CHAR);
                else
                    cs.setString(41, sValue);

                // Completed/InformMode
                sValue = objParser.getValueOf("InformMode", startIndex, endIndex);
                if (sValue.equals(""))
                    cs.setNull(43, Types.CHAR);
                else
                    cs.setString(43, sValue);
            } else {
                cs.setNull(21, Types.INTEGER);
                cs.setNull(22, Types.INTEGER);
                cs.setNull(23, Types.CHAR);
                cs.setNull(24, Types.CHAR);
                cs.setNull(39, Types.CHAR);
                cs.setNull(40, Types.CHAR);
                cs.setNull(41, Types.CHAR);
                cs.setNull(43, Types.CHAR);
            }

            // ActionGroupId
            sValue = objParser.getValueOf("ActionGroupId");
            // These four action settings are top-level tags, bound to positions 25, 31, 34 and 35
            // with NULL when empty.
            if (sValue.equals(""))
                cs.setNull(25, Types.INTEGER);
            else
                cs.setInt(25, Integer.parseInt(sValue));

            // ActionType
            sValue = objParser.getValueOf("ActionType");
            if (sValue.equals(""))
                cs.setNull(31, Types.CHAR);
            else
                cs.setString(31, sValue);

            // TrackNumber
            sValue = objParser.getValueOf("TrackNumber");
            if (sValue.equals(""))
                cs.setNull(34, Types.CHAR);
            else
                cs.setString(34, sValue);

            // Coordinator
            sValue = objParser.getValueOf("Coordinator");
            if (sValue.equals(""))
                cs.setNull(35, Types.CHAR);
            else
                cs.setString(35, sValue);

            // Outputs are status (26), document index (27) and five cursors. The field and
            // reminder cursors are read only for a non-negative status, and the access-type and
            // rights cursors (32, 33) only under the ACL condition further down.
            cs.registerOutParameter(26, Types.INTEGER); // Status
            cs.registerOutParameter(27, Types.INTEGER); // 	DocumentIndex
            cs.registerOutParameter(28, OracleTypes.CURSOR); // fields
            cs.registerOutParameter(29, OracleTypes.CURSOR); // untouched
            cs.registerOutParameter(30, OracleTypes.CURSOR); // completed
            cs.registerOutParameter(32, OracleTypes.CURSOR); // access types
            cs.registerOutParameter(33, OracleTypes.CURSOR); // rights

            // The timeout comes from server properties keyed by the request's CabinetName.
            cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                    objParser.getValueOf("CabinetName")));

            cs.execute();

            // combined_right is true only for a right flag of Y in any letter case.
            boolean combined_right = false;
            if (rightFlag.equalsIgnoreCase("Y"))
                combined_right = true;

            outputXMLBuff = new StringBuffer(500);
            // The status is read first because it decides between the success body and an Error
            // element.
            nStatus = cs.getInt(26);
            outputXMLBuff.append(objGenerator.createOutputFile("NGOOperateActionItemExt"));
            outputXMLBuff.append(objGenerator.writeValueOf("Status", String.valueOf(nStatus)));

            if (nStatus >= 0) {

                // The document index returned by the procedure, not the one in the request, is
                // echoed back and used in the WHERE clause of the DDT_ updates.
                int docIndex = cs.getInt(27);
                outputXMLBuff.append(objGenerator.writeValueOf("DocumentIndex",
                        String.valueOf(docIndex)));

                // Fields
                outputXMLBuff.append("<DataDefinition>\n");
                outputXMLBuff.append(objGenerator.writeValueOf("DataDefIndex",
                        String.valueOf(dataDefIndex)));
                outputXMLBuff.append("<Fields>\n");

                // Start Fields meta-data
                String sTemp = null;

                i = outputXMLBuff.length();

                rs = (ResultSet) cs.getObject(28);

                // Cursor columns 3 to 7 hold the field id, name, type, length and attribute. Each
                // wasNull check follows its getString, because wasNull refers to the most recent
                // column read.
                while (rs.next()) {
                    outputXMLBuff.append("<Field>\n");
                    // IndexId
                    outputXMLBuff.append(objGenerator.writeValueOf("IndexId",
                            String.valueOf(rs.getInt(3))));
                    // IndexName
                    sTemp = rs.getString(4);
                    outputXMLBuff.append(objGenerator.writeValueOf("Indexname",
                            rs.wasNull() ? null : sTemp.trim()));
                    // IndexType
                    sTemp = rs.getString(5);
                    outputXMLBuff.append(objGenerator.writeValueOf("IndexType",
                            rs.wasNull() ? null : sTemp.trim()));
                    // IndexLength
                    outputXMLBuff.append(objGenerator.writeValueOf("IndexLength",
                            String.valueOf(rs.getInt(6))));
                    // IndexAttribute
                    outputXMLBuff.append(objGenerator.writeValueOf("IndexAttribute",
                            String.valueOf(rs.getInt(7))));

                    outputXMLBuff.append("</Field>\n");
                } // end while

                rs.close();
                rs = null;

                outputXMLBuff.append("</Fields>\n");
                outputXMLBuff.append("</DataDefinition>\n");

                // Start Untouched meta-data
                rs = (ResultSet) cs.getObject(29);
                // Each Untouched row writes index, user, date-time and message. The user element
                // is spelled UsertoBeReminded in the response, unlike the request's
                // UserToBeReminded.
                outputXMLBuff.append("<Untouched>\n");
                while (rs.next()) {

                    outputXMLBuff.append(objGenerator.writeValueOf("ReminderIndex",
                            String.valueOf(rs.getInt(1))));

                    outputXMLBuff.append(objGenerator.writeValueOf("UsertoBeReminded",
                            String.valueOf(rs.getShort(2))));

                    sTemp = rs.getString(3);
                    outputXMLBuff.append(objGenerator.writeValueOf("ReminderDateTime",
                            rs.wasNull() ? null : sTemp.trim()));

                    sTemp = rs.getString(4);
                    outputXMLBuff.append(objGenerator.writeValueOf("Message",
                            rs.wasNull() ? null : sTemp.trim()));

                } // end while

                rs.close();
                rs = null;

                outputXMLBuff.append("</Untouched>\n");

                // Completed rows use the same four columns and element names as the Untouched
                // rows.
                outputXMLBuff.append("<Completed>\n");

                rs = (ResultSet) cs.getObject(30);
                // Start Completed meta-data
                while (rs.next()) {

                    outputXMLBuff.append(objGenerator.writeValueOf("ReminderIndex",
                            String.valueOf(rs.getInt(1))));

                    outputXMLBuff.append(objGenerator.writeValueOf("UsertoBeReminded",
                            String.valueOf(rs.getShort(2))));

                    sTemp = rs.getString(3);
                    outputXMLBuff.append(objGenerator.writeValueOf("ReminderDateTime",
                            rs.wasNull() ? null : sTemp.trim()));

                    sTemp = rs.getString(4);
                    outputXMLBuff.append(objGenerator.writeValueOf("Message",
                            rs.wasNull() ? null : sTemp.trim()));

                } // end while

                rs.close();
                rs = null;

                outputXMLBuff.append("</Completed>\n");

                // Meta-data completed

                // Mail ACL

                StringBuffer strbAclXml = new StringBuffer(500);
                // The ACL fragment stays empty unless the right flag is Y, DeleteAllReferences is
                // not Y and at least one attachment was sent. An empty fragment means no
                // SystemRights insertion later.
                if (combined_right && !sDeleteAllReferences.equalsIgnoreCase("Y")
                        && nNoofAttachment != 0) {

                    // ACL
                    rs = (ResultSet) cs.getObject(32);

                    // Each access-type row records an object's type, index and previous access
                    // type as an AccessType element.
                    while (rs.next()) {
                        strbAclXml.append("<AccessType>");
                        // ObjectType
                        sTemp = rs.getString(1);
                        strbAclXml.append(objGenerator.writeValueOf("ObjectType",
                                sTemp));

                        // ObjectIndex
                        strbAclXml.append(objGenerator.writeValueOf("ObjectIndex",
                                String.valueOf(rs.getInt(2))));

                        // OldAccessType
                        sTemp = rs.getString(3);
                        strbAclXml
                                .append(objGenerator.writeValueOf("OldAccessType", sTemp));

                        strbAclXml.append("</AccessType>");
                    } // end while
                    rs.close();
                    rs = null;

                    rs = (ResultSet) cs.getObject(33);
                    // Each rights row records type, index, user and old rights as a Right element.
                    // Null old rights are written as "D".
                    while (rs.next()) {
                        strbAclXml.append("<Right>");
                        // ObjectType
                        sTemp = rs.getString(1);
                        strbAclXml.append(objGenerator.writeValueOf("ObjectType", sTemp));

                        // Objectindex
                        strbAclXml.append(objGenerator.writeValueOf("ObjectIndex",
                                String.valueOf(rs.getInt(2))));

                        // userindex
                        strbAclXml.append(objGenerator.writeValueOf("UserIndex",
                                String.valueOf(rs.getInt(3))));

                        // OldRights
                        sTemp = rs.getString(4);
                        strbAclXml.append(objGenerator.writeValueOf("OldRights",
                                rs.wasNull() ? "D" : sTemp.trim()));
                        strbAclXml.append("</Right>");
                    } // end while

                    rs.close();
                    rs = null;

                } // end if

                // Mail Acl completed

                // Start Document field index update

                if (!systemrightsXML.equals("")) {

                    // The limit of -1 keeps the trailing empty token, so "110", Char255, "v",
                    // Char255 splits into ["110", "v", ""]. The pair loop then stops because t+1
                    // is not less than the length. An empty buffer gives [""], and the loop runs
                    // zero times.
                    String[] tokens = systemrightsXML.toString().split(
                            Pattern.quote(JTSConstant.Char255), -1);
                    StringBuffer sb = new StringBuffer(50); // For update query

                    StringBuffer sb1 = new StringBuffer(50);// For select query

                    systemrights = new StringBuffer(200);

                    sb1.append("Select Field_");

                    for (int t = 0; t + 1 < tokens.length; t += 2) {

                        String IndexName = tokens[t];
                        // field ids are numeric, so the column name cannot carry SQL
                        int fieldId = Integer.parseInt(IndexName.trim());

                        // sb is reset for each pair and becomes, for example with data definition
                        // 1, field 112 and document 7, "Update DDT_1 Set Field_112 = ? Where
                        // FoldDocFlag = 'D' and FoldDocIndex = 7".
                        sb.setLength(0);
                        sb.append("Update DDT_");
                        sb.append(dataDefIndex);
                        sb.append(" Set Field_");
                        sb.append(fieldId);

                        sb1.append(IndexName);
                        sb1.append(" From DDT_");

                        sb1.append(dataDefIndex);

                        sb.append(" = ? Where FoldDocFlag = 'D' and FoldDocIndex = ");
                        sb1.append(" Where FoldDocFlag = 'D' and FoldDocIndex = ");

                        sb.append(docIndex);
                        sb1.append(docIndex);

                        String IndexValue = tokens[t + 1];

                        // When ACL text exists, it goes right after the first case-insensitive
                        // SystemRights opening tag in the value. If there is no such tag, it is
                        // appended inside a new SystemRights element.
                        if (!strbAclXml.toString().equals("")) {
                            if (IndexValue.toUpperCase().indexOf(
                                    new String("<SYSTEMRIGHTS>").toUpperCase()) >= 0) {
                                int rightsInsertPos = IndexValue.toUpperCase().indexOf(
                                        new String("<SYSTEMRIGHTS>").toUpperCase());
                                // The insert point is the tag's position plus the tag's 14
                                // characters. For a value "<a><SystemRights></SystemRights></a>",
                                // that is 3 + 14 = 17, which lands between the two tags.
                                rightsInsertPos = rightsInsertPos
                                        + new String("<SYSTEMRIGHTS>").length();
                                StringBuffer strbXML = new StringBuffer(rightsInsertPos);
                                strbXML.append(IndexValue.substring(0, rightsInsertPos));
                                strbXML.append(strbAclXml.toString());
                                strbXML.append(IndexValue.substring(rightsInsertPos));
                                IndexValue = strbXML.toString();
                                strbXML = null;
                            } else {
                                StringBuffer strbXML = new StringBuffer(100);
                                strbXML.append(IndexValue);
                                strbXML.append("<SystemRights>\n");
                                strbXML.append(strbAclXml.toString());
                                strbXML.append("\n</SystemRights>");
                                IndexValue = strbXML.toString();
                                strbXML = null;
                            }
                        }

                        // With DeleteAllReferences Y, the first SystemRights element is cut out of
                        // the value and kept in systemrights. When the opening tag is absent,
                        // substring throws and the catch leaves both unchanged. Each field that
                        // has the element overwrites systemrights, so the restore step sees the
                        // last one cut.
                        if (sDeleteAllReferences.equalsIgnoreCase("Y")) {
                            try {

                                int indexstart = IndexValue.toUpperCase().indexOf(
                                        new String("<SYSTEMRIGHTS>").toUpperCase());
                                int indexend = IndexValue.toUpperCase().indexOf(
                                        new String("</SYSTEMRIGHTS>").toUpperCase())
                                        + new String("</SYSTEMRIGHTS>").length();
                                systemrights = new StringBuffer(IndexValue.substring(indexstart, indexend));
                                StringBuffer strbXML = new StringBuffer(
                                        IndexValue.substring(0, indexstart));
                                strbXML.append(IndexValue.substring(indexend));
                                IndexValue = strbXML.toString();
                                strbXML = null;

                            } catch (Exception e) {
                                // do nothing
                            }
                        }

                        // Each field gets its own prepared statement, with the value bound as a
                        // character stream and the statement closed in finally even if the update
                        // fails.
                        PreparedStatement ps = con.prepareStatement(sb.toString());
                        try {
                            StringReader sValue1 = new StringReader(IndexValue);
                            ps.setCharacterStream(1, sValue1, IndexValue.length());
                            ps.execute();
                        } finally {
                            ps.close();
                        }
                        ps = null;
                    } // end while
                } // end if

                // End Document index update

                if (sDeleteAllReferences.equalsIgnoreCase("Y")) {

                    // Delete all system reference START
                    objParser.setInputXML(systemrights.toString());

                    // After setInputXML, the parser reads the cut SystemRights fragment, so
                    // request values can no longer be fetched from objParser.
                    int nNoofAccess = objParser.getNoOfFields("AccessType");
                    int tempendIndex = 0, tempstartIndex = 0;

                    while (nNoofAccess-- > 0) {

                        // Walks the AccessType elements in order. ObjectType R restores the access
                        // type in Pdbdocument by document index, and any other type restores it in
                        // Pdbfolder by folder index.
                        tempstartIndex = objParser.getStartIndex("AccessType", tempendIndex, 0);
                        tempendIndex = objParser.getEndIndex("AccessType", tempstartIndex, 0);
                        PreparedStatement ps;
                        if (objParser.getValueOf("ObjectType", tempstartIndex, tempendIndex)
                                .equalsIgnoreCase("R")) {

                            ps = con.prepareStatement("Update Pdbdocument Set Accesstype = ? Where Documentindex = ? ");
                        } else {

                            ps = con.prepareStatement("Update Pdbfolder Set Accesstype = ? Where Folderindex = ? ");

                        }

                        try {
                            ps.setString(1, objParser.getValueOf("OldAccessType", tempstartIndex,
                                    tempendIndex));

                            ps.setString(2, objParser.getValueOf("ObjectIndex", tempstartIndex,
                                    tempendIndex));
                            ps.execute();
                        } finally {
                            ps.close();
                        }
                        ps = null;

                    }

                    int nNoofRights = objParser.getNoOfFields("Right");
                    tempendIndex = tempstartIndex = 0;

                    if (nNoofRights > 0) {

                        // Rights are grouped per object key type#index. Each user appends "U",
                        // Char255, the user index, Char255, the old rights and Char252, so two
                        // Right elements for D#2 with users 4 and 5 give one entry with two
                        // segments.
                        Hashtable<String, String> hashtable = new Hashtable<String, String>(nNoofRights);

                        String RightsKeyValue = "", AddModRet = "";
                        while (nNoofRights-- > 0) {

                            tempstartIndex = objParser.getStartIndex("Right", tempendIndex, 0);
                            tempendIndex = objParser.getEndIndex("Right", tempstartIndex, 0);

                            RightsKeyValue = new StringBuffer()
                                    .append(objParser.getValueOf("ObjectType", tempstartIndex,
                                            tempendIndex)).append("#")
                                    .append(objParser.getValueOf("ObjectIndex", tempstartIndex,
                                            tempendIndex)).toString();

                            String sTempstring = hashtable.get(RightsKeyValue);

                            // A second Right for the same object extends the existing string
                            // instead of replacing it.
                            if (sTempstring != null) {

                                AddModRet = new StringBuffer().append(sTempstring).append("U")
                                        .append(JTSConstant.Char255).append(
                                                objParser.getValueOf("UserIndex", tempstartIndex,
                                                        tempendIndex))
                                        .append(JTSConstant.Char255)
                                        .append(
                                                objParser.getValueOf("OldRights", tempstartIndex,
                                                        tempendIndex)).append(JTSConstant.Char252)
                                        .toString();

                            } else {
                                AddModRet = new StringBuffer().append("U").append(JTSConstant.Char255)
                                        .append(
                                                objParser.getValueOf("UserIndex", tempstartIndex,
                                                        tempendIndex))
                                        .append(JTSConstant.Char255)
                                        .append(
                                                objParser.getValueOf("OldRights", tempstartIndex,
                                                        tempendIndex)).append(JTSConstant.Char252)
                                        .toString();

                            }
                            hashtable.put(RightsKeyValue, AddModRet);

                        } // end while
                        // The procedure statement is closed before it is replaced, so the finally
                        // block closes the SetACL statement instead.
                        if (cs != null) {
                            cs.close();
                            cs = null;
                        }
                        // SetACL runs once per object key, with fixed values 1, 0, "N" and "D",
                        // the key's type and index, the grouped rights string, and a fixed timeout
                        // of 180 seconds.
                        cs = con.prepareCall("{call SetACL(?,?,?,?,?,?,?,?)}");

                        for (Enumeration<String> e = hashtable.keys(); e.hasMoreElements();) {

                            String key = e.nextElement();
                            // The key is split on #. The second token must parse as an integer, or
                            // the whole request ends with error -1012.
                            StringTokenizer st2 = new StringTokenizer(key, "#");
                            cs.setInt(1, 1);
                            cs.setInt(2, 0);
                            cs.setString(3, st2.nextToken());
                            cs.setInt(4, Integer.parseInt(st2.nextToken()));
                            String sValue1 = hashtable.get(key);
                            StringReader sReaderValue = new StringReader(sValue1);
                            cs.setCharacterStream(5, sReaderValue, sValue1.length());
                            cs.setString(6, "N");
                            cs.setString(7, "D");
                            cs.registerOutParameter(8, Types.INTEGER);
                            cs.setQueryTimeout(180);
                            cs.execute();
                        }
                        // This commit is reached only after the rights are reapplied; no other
                        // path in this method commits.
                        con.commit();

                    }
                    // Delete all system reference completed
                }

            } // end if Status >=0
            else {
                // For a negative status, the error text is looked up from the status code with the
                // connection and the user's database id.
                String sError = (JTSDBError.getMessage(nStatus, con, userDBId));
                outputXMLBuff.append(objGenerator.writeValueOf("Error", sError));
            }

            // The closing element is written on both the success and error branches.
            outputXMLBuff.append(objGenerator.closeOutputFile("NGOOperateActionItemExt"));

        } catch (SQLException ex) {
            // Exceptions map to codes: SQL -1003 with its message, bad numbers -1012, null
            // pointers -1001, and any other Exception or Error -1000 with its text. Only the SQL,
            // general and Error cases carry text.
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1003; // SQL error
            jtsErrorString = ex.getMessage();
        } catch (NumberFormatException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1012; // invalid number
        } catch (NullPointerException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1001; // null pointer
        } catch (Exception ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1000; // general error
            jtsErrorString = ex.toString();
        } catch (Error ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1000; // general error
            jtsErrorString = ex.toString();
        } finally {
            // Cleanup ignores close failures so that the original error code, if any, is the one
            // thrown.
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                if (cs != null)
                    cs.close();

            } catch (Exception e) {
                // do nothing
            }

            // Throwing here, after cleanup, means the return below is reached only when no error
            // code was set.
            if (jtsErrorCode != 0) {
                throw new JTSException(jtsErrorCode, jtsErrorString);

            }
        }
        // Holds the full response from the opening element through the closing one.
        return outputXMLBuff.toString();

    } // end execute

}
