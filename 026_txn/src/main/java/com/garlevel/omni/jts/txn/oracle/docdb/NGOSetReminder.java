/*
 * Packs every Reminder element of the request into one delimited string and passes it, with the
 * caller's database id, the host name and a rights flag, to the PRTAddReminder stored procedure.
 * The procedure's integer status and returned cursor are then turned into the NGOSetReminder
 * reply, which lists a ReminderIndex and ReminderDateTime pair for each cursor row. Any failure is
 * mapped to a JTSException with a numeric code after the statement is closed, so the reply string
 * is returned only on success.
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

import oracle.jdbc.OracleTypes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class is used to set reminder for a document by dbid.
 */
public class NGOSetReminder extends NGOServerInterface {

    public NGOSetReminder() {
    }

    /**
     * This method invokes stored procedure to set a reminder for a document. For this the incoming XML string and database connection object is received as a parameter. <br>
     * <b>Input XML parameters:</b><br>
     * <i>UserDBId</i><br>
     * <i>CabinetName</i><br>
     * <i>RightsFlag</i><br>
     * <i>Reminder</i><br>
     * <i>UserIndex</i><br>
     * <i>DocumentIndex</i><br>
     * <i>ReminderDateTime</i><br>
     * <i>InformMode</i><br>
     * <i>Comment</i><br>
     * <i>ReminderType</i><br>
     * <i>SetByUser</i><br>
     * <i>MailFlag</i><br>
     * <i>FaxFlag</i><br>
     * <b>Output Xml Structure:</b><br>
     * <i>ReminderIndex</i><br>
     * <i>ReminderDateTime</i><br>
     * <i>Status</i><br>
     * @param dbCon
     * @param xmlParser
     * @param xmlgen
     * @return String
     * @exception JTSException
     */
    public String execute(Connection dbCon, XMLParser xmlParser, XMLGenerator xmlgen) throws JTSException {
        // Stays 0 unless a catch block runs. The finally block throws a JTSException only when it
        // is non-zero, which is how errors leave this method.
        int jtsErrCode = 0;
        String errorDesc = null;
        StringBuffer sbuffInput = null;
        CallableStatement proc = null;
        StringBuffer sbXMLOut = null;
        try {
            String stCabName = null;
            int iStatus = -1;
            // A non-numeric UserDBId makes parseInt throw NumberFormatException, which is reported
            // as code -1012 with no description.
            int iuserdbid = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            int iNoReminders = xmlParser.getNoOfFields("Reminder");
            sbuffInput = new StringBuffer(200);
            int i = 0;
            int iNoField = 0;
            // Each pass appends one record. It holds UserIndex, DocumentIndex, ReminderDateTime,
            // InformMode, Comment, ReminderType, SetByUser, MailFlag and FaxFlag, joined by
            // JTSConstant.Char255 and ended by Char252, so two reminders give two such records
            // back to back in one string. The field order must match the order PRTAddReminder
            // reads them in.
            for (int iCount = 0; iCount < iNoReminders; iCount++) {
                iNoField = 0;

                // The search starts at i, and i is set to the end of the previous Reminder at the
                // bottom of the loop, so each pass reads the next Reminder block rather than the
                // first one again.
                i = xmlParser.getStartIndex("Reminder", i, iNoField++);
                int j = xmlParser.getEndIndex("Reminder", i, 0);
                // Each lookup is bounded by i and j, so its value comes only from the current
                // Reminder block.
                sbuffInput.append(xmlParser.getValueOf("UserIndex", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("DocumentIndex", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("ReminderDateTime", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("InformMode", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("Comment", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("ReminderType", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("SetByUser", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("MailFlag", i, j));
                sbuffInput.append(JTSConstant.Char255);
                sbuffInput.append(xmlParser.getValueOf("FaxFlag", i, j));
                sbuffInput.append(JTSConstant.Char252);
                i = j;
            }

            String strRightsFlag = xmlParser.getValueOf("RightsFlag");
            char cRightsFlag;
            // An empty RightsFlag defaults to 'Y'. Otherwise only its first character is sent, so
            // "No" becomes 'N'.
            if (strRightsFlag.equals("")) {
                cRightsFlag = 'Y';
            } else {
                cRightsFlag = strRightsFlag.charAt(0);
            }

            proc = dbCon.prepareCall("{call PRTAddReminder(?,?,?,?,?,?)}");
            proc.setInt(1, iuserdbid);
            proc.setString(2, DatabaseTransactionServer.hostName);
            // With no Reminder elements the buffer stays empty, and the procedure gets SQL NULL
            // instead of an empty string.
            if (sbuffInput.length() == 0) {
                proc.setNull(3, Types.CHAR);
            } else {
                proc.setString(3, sbuffInput.toString());
            }
            // Output 4 is the status and output 5 an Oracle REF CURSOR with the created reminders.
            // Both must be registered before execute so they can be read afterwards.
            proc.registerOutParameter(4, Types.INTEGER);
            proc.registerOutParameter(5, OracleTypes.CURSOR);
            proc.setString(6, String.valueOf(cRightsFlag));
            // The timeout is looked up per cabinet name from the server properties.
            proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
            proc.execute();
            iStatus = proc.getInt(4);
            sbXMLOut = new StringBuffer(500);
            sbXMLOut.append(xmlgen.createOutputFile("NGOSetReminder"));
            sbXMLOut.append(xmlgen.writeValueOf("Status", String.valueOf(iStatus)));
            // A non-negative status means the cursor is read: column 1 gives the reminder index
            // and column 2 its date-time, each written as one Reminder element inside Reminders. A
            // negative status instead gets the text JTSDBError returns for that code, and the
            // cursor is not opened.
            if (iStatus >= 0) {
                ResultSet rsReminderInfo = null;

                rsReminderInfo = (ResultSet) proc.getObject(5);
                sbXMLOut.append("<Reminders>\n");
                while (rsReminderInfo.next()) {
                    sbXMLOut.append("<Reminder>\n");
                    sbXMLOut.append(xmlgen.writeValueOf("ReminderIndex", rsReminderInfo.getString(1)));
                    sbXMLOut.append(xmlgen.writeValueOf("ReminderDateTime", rsReminderInfo.getString(2)));
                    sbXMLOut.append("</Reminder>\n");
                }
                sbXMLOut.append("</Reminders>\n");
                rsReminderInfo.close();
            } else {
                sbXMLOut.append(xmlgen.writeValueOf("Error", JTSDBError.getMessage(iStatus, dbCon, iuserdbid)));
            }
            sbXMLOut.append(xmlgen.closeOutputFile("NGOSetReminder"));
        } catch (SQLException ne) {
            jtsErrCode = -1003;
            // An error code of 0 means the driver gave no vendor code, so the description is built
            // from the SQL state through JTSSQLError, as in "<text>(SQL State : 42000)". Otherwise
            // the driver's message is used as is. Every SQL failure carries code -1003.
            if (ne.getErrorCode() == 0) {
                JTSSQLError jtssqlerror = new JTSSQLError(ne.getSQLState());
                errorDesc = new StringBuffer().append(jtssqlerror.getMessage()).append("(SQL State : ")
                        .append(ne.getSQLState()).append(")").toString();
            } else {
                errorDesc = ne.getMessage();
            }
        } catch (NumberFormatException ne) {
            jtsErrCode = -1012;
        } catch (NullPointerException ne) {
            jtsErrCode = -1001;
        } catch (Exception ne) {
            jtsErrCode = -1000;
            errorDesc = ne.toString();
        } catch (Error err) {
            jtsErrCode = -1000;
            errorDesc = err.toString();
        } finally {
            try {
                // A failure while closing is ignored, so it cannot replace the error code already
                // set.
                if (proc != null) {
                    proc.close();
                }
            } catch (Exception e) {
            }
            if (jtsErrCode != 0) {
                throw new JTSException(jtsErrCode, errorDesc);
            }
        }
        return sbXMLOut.toString();
    }
}
