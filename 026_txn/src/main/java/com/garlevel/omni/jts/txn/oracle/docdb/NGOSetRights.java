/*
 * Reads the grantee (user or group type and index), the target object (type and index), the
 * process type and a rights string from the request. It passes them, with two optional
 * one-character flags, to the PRTProcessRights stored procedure. The procedure's integer status is
 * returned in an NGOSetRights reply, with a database error text added when the status is negative.
 * Parse and SQL failures are logged and rethrown as a JTSException carrying a numeric code.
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

/**
 * This class is used to set user rights for the given object.
 */
public class NGOSetRights extends NGOServerInterface {

    public NGOSetRights() {
    }

    /**
     * This method invokes a stored procedure to set user rights for the given object (Document type, Folder type, or Index type). For this the incoming XML string and
     * database connection object is received as a parameter. <br>
     * <b>Input XML parameters:</b><br>
     * <i>UserDBId</i><br>
     * <i>CabinetName</i><br>
     * <i>UserGroupType</i><br>
     * <i>UserGroupIndex</i><br>
     * <i>ObjectType</i><br>
     * <i>ObjectIndex</i><br>
     * <i>TypeOfProcess</i><br>
     * <i>Rights</i><br>
     * <i>MakerCheckerFlag</i><br>
     * <i>LogGeneration</i><br>
     * <b> Output Xml Structure:</b><br>
     * <i>Status</i><br>
     * @param dbCon
     * @param xmlParser
     * @param xmlGen
     * @return String
     * @exception JTSException
     **/
    public String execute(Connection dbCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
        // Starts at -1 and is overwritten only from output parameter 11, so the reply reports the
        // procedure's own status.
        int status = -1;
        StringBuffer sbXmlOut = null;
        CallableStatement proc = null;
        int jtsErrCode = 0;
        String msg = null;
        try {
            int userDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));

            // Parsed as a short, so an index outside -32768 to 32767, such as 40000, fails with
            // NumberFormatException and code -1012.
            short userGrpIndex = Short.parseShort(xmlParser.getValueOf("UserGroupIndex"));
            // Only the first character is kept. An empty value makes charAt throw
            // StringIndexOutOfBoundsException, which falls to the generic handler and gives code
            // -1000.
            char userGrpType = xmlParser.getValueOf("UserGroupType").charAt(0);
            char objType = xmlParser.getValueOf("ObjectType").charAt(0);
            int objIndex = 0;
            String strObjectIndex = xmlParser.getValueOf("ObjectIndex");
            objIndex = Integer.parseInt(xmlParser.getValueOf("ObjectIndex"));
            char typOfProcess = xmlParser.getValueOf("TypeOfProcess").charAt(0);
            // The rights string is passed unchanged to the procedure.
            String astRights = xmlParser.getValueOf("Rights");
            char makerCheckerFlag = 0;
            char logGeneration = 0;
            // The character 0 marks an absent flag: an empty MakerCheckerFlag or LogGeneration
            // leaves it at 0, and it is later sent as SQL NULL instead of a character.
            String strtemp = xmlParser.getValueOf("MakerCheckerFlag");
            if (strtemp.equals("")) {
                makerCheckerFlag = 0;
            } else {
                makerCheckerFlag = strtemp.charAt(0);
            }
            strtemp = xmlParser.getValueOf("LogGeneration");
            if (strtemp.equals("")) {
                logGeneration = 0;
            } else {
                logGeneration = strtemp.charAt(0);
            }
            proc = dbCon.prepareCall("{call PRTProcessRights(?,?,?,?,?,?,?,?,?,?,?)}");
            proc.setInt(1, userDbId);
            proc.setString(2, DatabaseTransactionServer.hostName);
            proc.setString(3, String.valueOf(userGrpType));
            proc.setShort(4, userGrpIndex);
            proc.setString(5, String.valueOf(objType));
            proc.setInt(6, objIndex);
            proc.setString(7, String.valueOf(typOfProcess));
            proc.setString(8, astRights);

            // Parameters 9 and 10 are NULL when the request left the flags empty, and the first
            // character of the flag otherwise.
            if (makerCheckerFlag == 0) {
                proc.setNull(9, Types.CHAR);
            } else {
                proc.setString(9, String.valueOf(makerCheckerFlag));
            }
            if (logGeneration != 0) {
                proc.setString(10, String.valueOf(logGeneration));
            } else {
                proc.setNull(10, Types.CHAR);
            }
            // Must be registered before execute so that getInt(11) can read the status afterwards.
            proc.registerOutParameter(11, Types.INTEGER);
            proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
            proc.execute();
            status = proc.getInt(11);
            sbXmlOut = new StringBuffer();
            sbXmlOut.append(xmlGen.createOutputFile("NGOSetRights"));
            sbXmlOut.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

            // Only a negative status adds an Error element, whose text JTSDBError looks up for
            // that code. A zero or positive status gives a reply with Status alone.
            if (status < 0) {
                sbXmlOut.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, dbCon, userDbId)));
            }
            sbXmlOut.append(xmlGen.closeOutputFile("NGOSetRights"));
        } catch (SQLException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1003;
            // With no vendor error code the description is derived from the SQL state. Otherwise
            // the driver's message is kept.
            if (ne.getErrorCode() == 0) {
                JTSSQLError jtssqlerror = new JTSSQLError(ne.getSQLState());
                msg = new StringBuffer().append(jtssqlerror.getMessage()).append("(SQL State : ")
                        .append(ne.getSQLState()).append(")").toString();
            } else {
                msg = ne.getMessage();
            }
        } catch (NumberFormatException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1012;
        } catch (NullPointerException ne) {
            DatabaseTransactionServer.errorlog.debug("", ne);
            jtsErrCode = -1001;
        } catch (Exception ge) {
            DatabaseTransactionServer.errorlog.debug("", ge);
            jtsErrCode = -1000;
            msg = ge.toString();
        } catch (Error er) {
            // Errors such as OutOfMemoryError are also turned into code -1000, so callers receive
            // a JTSException in every failure case.
            jtsErrCode = -1000;
            msg = er.toString();
        } finally {
            try {
                if (proc != null) {
                    proc.close();
                }
            } catch (Exception e) {
            }
            // Thrown only after the statement is closed. On success the method falls through and
            // returns the built reply.
            if (jtsErrCode != 0) {
                throw new JTSException(jtsErrCode, msg);
            }
        }
        return sbXmlOut.toString();
    }
}
