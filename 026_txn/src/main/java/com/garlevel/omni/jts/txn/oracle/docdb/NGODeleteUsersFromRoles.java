/*
 * Removes role assignments by packing every Role element of the request into one delimited string
 * and passing it to the PRTDeleteUsersFromRoles stored procedure. The rows of its two cursor out
 * parameters are reported as DeletedRoles and FailedRoles. Before the call, the PDBLicense
 * maker-checker flag is read. When the flag is Y, each role's group, user and role index is also
 * looked up by name through three prepared statements, and the indexes and names are gathered into
 * comma lists. After a non-negative status, those lists, the request XML and a new sequence action
 * id are inserted into PDBMakerCheckerInfo. Failures become JTSException main codes, thrown after
 * the finally block closes the statements.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGODeleteUsersFromRoles extends NGOServerInterface {
    public String execute(Connection con, XMLParser objInputXML, XMLGenerator p)
            throws JTSException {
        StringBuffer outputXML = null;
        CallableStatement callableStatement = null;
        int mainCode = 0;
        String subCode = null;

        // Local Variables
        final String FUNCTION_NAME = "NGODeleteUsersFromRoles";
        // This holds the license query result first, and later the deleted-roles cursor from out
        // parameter 5.
        ResultSet deletedRolesList = null;
        ResultSet failedRolesList = null;
        // Shared by the three name lookups and by the connection and sequence queries. Each use
        // closes it and sets it to null once a row is read.
        ResultSet superiorGroupList = null;
        PreparedStatement pStatementTemp = null;
        PreparedStatement pStatementTemp1 = null;
        PreparedStatement pStatementTemp2 = null;
        Statement statement = null;
        int nActionId = -1;
        // Next placeholder position in the maker-checker insert. It advances from 4 to 9 as each
        // list is bound.
        int nIndex = 0;

        // Starts as N, so the name lookups and the insert are skipped unless the license row says
        // Y.
        String makerCheckerEnabledAddUser = "N";

        // groupIndexSB and groupNameSB each gain exactly one comma-terminated entry per role while
        // the flag is Y, so entry n of both refers to role n. For example, roles with group 5 and
        // then no group give "5,," and "<name of 5>,,".
        StringBuffer groupIndexSB = new StringBuffer();
        StringBuffer groupNameSB = new StringBuffer();

        String superiorGroupIndex = "";

        // superiorUserSB holds user indexes and superiorUserStr their names. Both grow one entry
        // per role, like the group lists.
        String superiorUserIndex = "";
        StringBuffer superiorUserSB = new StringBuffer();
        String superiorUserStr = "";

        // superiorRoleStr holds role indexes and superiorRoleStrName their names, again one
        // comma-terminated entry per role.
        String superiorRoleStr = "";
        String superiorRoleStrName = "";

        try {
            objInputXML.getValueOf("CabinetName");
            int userDBId = Integer.parseInt(objInputXML.getValueOf("UserDBId"));
            // The three lookups are prepared once and reused for every role, with only the
            // parameter rebound each time.
            pStatementTemp = con.prepareStatement("SELECT GroupName FROM PDBGroup WHERE GroupIndex = ?");
            pStatementTemp1 = con.prepareStatement("SELECT UserName FROM PDBUser WHERE UserIndex = ?");
            pStatementTemp2 = con.prepareStatement("SELECT RoleName FROM PDBRoles WHERE RoleIndex = ?");
            callableStatement = con.prepareCall("{call PRTDeleteUsersFromRoles(?,?,?,?,?,?)}");
            callableStatement.setInt(1, userDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
            int nRoles = objInputXML.getNoOfFields("Role");

            // A failure of the license query is logged and not rethrown, so the flag keeps its
            // prior value and the deletion still proceeds.
            try {
                statement = con.createStatement();
                deletedRolesList = statement.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
                if (deletedRolesList.next()) {
                    makerCheckerEnabledAddUser = deletedRolesList.getString(1).trim();
                    deletedRolesList.close();
                    deletedRolesList = null;
                }
            } catch (Exception exception) {
                DatabaseTransactionServer.errorlog.debug("", exception);
                if (deletedRolesList != null)
                    deletedRolesList.close();
                deletedRolesList = null;
            }
            // The statement is closed whether or not the query threw.
            if (statement != null)
                statement.close();
            // With no Role elements, parameter 3 is sent as CHAR NULL (type 1). No lookups run,
            // and the maker-checker lists stay empty.
            if (nRoles > 0) {
                // Fields of a role are separated by Char255, roles by Char252
                StringBuffer roles = new StringBuffer();
                // The first Role must be read with getFirstValueOf before the loop. The loop's
                // getNextValueOf calls then continue from it in request order.
                XMLParser rolesParser = new XMLParser(objInputXML.getFirstValueOf("Role"));

                // The raw text goes into the packed string below. Only the maker-checker lists use
                // the normalised number.
                String var_groupIndex = rolesParser.getValueOf("GroupIndex");

                if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                    if (!var_groupIndex.equalsIgnoreCase("")) {
                        // Parsing and then printing normalises the index, so "007" becomes "7".
                        // Non-numeric text throws NumberFormatException (-1012) before the
                        // procedure runs.
                        superiorGroupIndex = String.valueOf(Integer.parseInt(var_groupIndex)).toString();
                        groupIndexSB.append(new StringBuffer().append(superiorGroupIndex).append(",").toString());
                        pStatementTemp.setInt(1, Integer.parseInt(superiorGroupIndex));
                        superiorGroupList = pStatementTemp.executeQuery();
                        // An unknown group still appends a lone comma to the name list, which
                        // keeps the name list aligned with the index list.
                        if (superiorGroupList != null) {
                            if (superiorGroupList.next()) {
                                groupNameSB.append(new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString());
                                superiorGroupList.close();
                                superiorGroupList = null;
                            } else
                                groupNameSB.append(",");
                        } else
                            groupNameSB.append(",");
                    } else {
                        // An empty GroupIndex still adds an empty entry to both lists, so later
                        // roles keep their positions.
                        groupIndexSB.append(",");
                        groupNameSB.append(",");
                    }
                }

                String var_UserIndex = rolesParser.getValueOf("UserIndex");
                if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                    if (!var_UserIndex.equalsIgnoreCase("")) {
                        superiorUserIndex = String.valueOf(Integer.parseInt(var_UserIndex)).toString();
                        superiorUserSB.append(new StringBuffer().append(superiorUserIndex).append(",").toString());
                        pStatementTemp1.setInt(1, Integer.parseInt(superiorUserIndex));
                        // The user-name lookup reuses the same ResultSet variable as the group
                        // lookup.
                        superiorGroupList = pStatementTemp1.executeQuery();
                        if (superiorGroupList != null) {
                            if (superiorGroupList.next()) {
                                superiorUserStr += new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString();
                                superiorGroupList.close();
                                superiorGroupList = null;
                            } else
                                superiorUserStr += ",";
                        } else
                            superiorUserStr += ",";
                    } else {
                        superiorUserSB.append(",");
                        superiorUserStr += ",";
                    }
                }

                String var_RoleIndex = rolesParser.getValueOf("RoleIndex");
                if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                    if (!var_RoleIndex.equalsIgnoreCase("")) {
                        String superiorRoleIndex = String.valueOf(Integer.parseInt(var_RoleIndex)).toString();
                        superiorRoleStr += new StringBuffer().append(superiorRoleIndex).append(",").toString();
                        pStatementTemp2.setInt(1, Integer.parseInt(superiorRoleIndex));
                        // The role-name lookup follows the same pattern: the name if a row exists,
                        // an empty entry if not.
                        superiorGroupList = pStatementTemp2.executeQuery();
                        if (superiorGroupList != null) {
                            if (superiorGroupList.next()) {
                                superiorRoleStrName += new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString();
                                superiorGroupList.close();
                                superiorGroupList = null;
                            } else
                                superiorRoleStrName += ",";
                        } else
                            superiorRoleStrName += ",";
                    } else {
                        superiorRoleStr += ",";
                        superiorRoleStrName += ",";
                    }
                }

                // One role becomes group, user and role index. For example, 5, 12 and 3 give "5",
                // Char255, "12", Char255, "3", Char252.
                roles.append(var_groupIndex);
                roles.append(JTSConstant.Char255);
                roles.append(var_UserIndex);
                roles.append(JTSConstant.Char255);
                roles.append(var_RoleIndex);
                roles.append(JTSConstant.Char252);

                // Starts at 1 because the first Role was handled above. Each later Role repeats
                // the same three lookups and the same append.
                for (int i = 1; i < nRoles; i++) {
                    rolesParser = new XMLParser(objInputXML.getNextValueOf("Role"));
                    var_groupIndex = rolesParser.getValueOf("GroupIndex");

                    if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                        if (!var_groupIndex.equalsIgnoreCase("")) {
                            superiorGroupIndex = String.valueOf(Integer.parseInt(var_groupIndex)).toString();
                            groupIndexSB.append(new StringBuffer().append(superiorGroupIndex).append(",").toString());
                            pStatementTemp.setInt(1, Integer.parseInt(superiorGroupIndex));
                            superiorGroupList = pStatementTemp.executeQuery();
                            if (superiorGroupList != null) {
                                if (superiorGroupList.next()) {
                                    groupNameSB.append(new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString());
                                    superiorGroupList.close();
                                    superiorGroupList = null;
                                } else
                                    groupNameSB.append(",");
                            } else
                                groupNameSB.append(",");
                        } else {
                            groupIndexSB.append(",");
                            groupNameSB.append(",");
                        }
                    }

                    var_UserIndex = rolesParser.getValueOf("UserIndex");
                    if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                        if (!var_UserIndex.equalsIgnoreCase("")) {
                            superiorUserIndex = String.valueOf(Integer.parseInt(var_UserIndex)).toString();
                            superiorUserSB.append(new StringBuffer().append(superiorUserIndex).append(",").toString());
                            pStatementTemp1.setInt(1, Integer.parseInt(superiorUserIndex));
                            superiorGroupList = pStatementTemp1.executeQuery();
                            if (superiorGroupList != null) {
                                if (superiorGroupList.next()) {
                                    superiorUserStr += new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString();
                                    superiorGroupList.close();
                                    superiorGroupList = null;
                                } else
                                    superiorUserStr += ",";
                            } else
                                superiorUserStr += ",";
                        } else {
                            superiorUserSB.append(",");
                            superiorUserStr += ",";
                        }
                    }

                    var_RoleIndex = rolesParser.getValueOf("RoleIndex");
                    if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                        if (!var_RoleIndex.equalsIgnoreCase("")) {
                            String superiorRoleIndex = String.valueOf(Integer.parseInt(var_RoleIndex)).toString();
                            superiorRoleStr += new StringBuffer().append(superiorRoleIndex).append(",").toString();
                            pStatementTemp2.setInt(1, Integer.parseInt(superiorRoleIndex));
                            superiorGroupList = pStatementTemp2.executeQuery();
                            if (superiorGroupList != null) {
                                if (superiorGroupList.next()) {
                                    superiorRoleStrName += new StringBuffer().append(superiorGroupList.getString(1).trim()).append(",").toString();
                                    superiorGroupList.close();
                                    superiorGroupList = null;
                                } else
                                    superiorRoleStrName += ",";
                            } else
                                superiorRoleStrName += ",";
                        } else {
                            superiorRoleStr += ",";
                            superiorRoleStrName += ",";
                        }
                    }

                    roles.append(var_groupIndex);
                    roles.append(JTSConstant.Char255);
                    roles.append(var_UserIndex);
                    roles.append(JTSConstant.Char255);
                    roles.append(var_RoleIndex);
                    roles.append(JTSConstant.Char252);
                }
                // The whole packed string travels in parameter 3, and every role record, the last
                // one too, ends in Char252.
                callableStatement.setString(3, roles.toString());
            } else
                callableStatement.setNull(3, 1);

            // The lookups are finished before the call. pStatementTemp2 may be reassigned to the
            // insert later, and the finally block then closes that one.
            pStatementTemp.close();
            pStatementTemp1.close();
            pStatementTemp2.close();

            // Parameter 4 is the INTEGER status.
            callableStatement.registerOutParameter(4, 4);
            // Parameters 5 and 6 are registered with type code -10. They are read back after
            // execute with getObject and cast to ResultSet.
            callableStatement.registerOutParameter(5, -10);
            callableStatement.registerOutParameter(6, -10);

            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInputXML.getValueOf("CabinetName")));
            callableStatement.execute();

            int ret = callableStatement.getInt(4);

            // Appending outputXML with the output parameters
            outputXML = new StringBuffer(500);
            outputXML.append(p.createOutputFile(FUNCTION_NAME));
            outputXML.append(p.writeValueOf("Status", String.valueOf(ret)));
            // A negative status writes only the Error element. No cursor is read, and no
            // maker-checker row is written.
            if (ret < 0)
                outputXML.append(p.writeValueOf("Error", JTSDBError.getMessage(ret, con, userDBId)));
            else {
                if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                    String var_groupIndexString = "";
                    String var_groupNameString = "";
                    String var_superiorRoleStr = "";
                    String var_superiorRoleStrName = "";
                    String var_superiorUserStr = "";
                    String var_superiorUserStrName = "";
                    try {
                        statement = con.createStatement();
                        // From here on, userDBId holds the PDBConnection USERINDEX for the
                        // incoming id. If no row matches, the incoming id is kept.
                        superiorGroupList = statement.executeQuery(new StringBuffer().append("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = ").append(userDBId).toString());
                        if (superiorGroupList.next()) {
                            userDBId = superiorGroupList.getInt(1);
                            superiorGroupList.close();
                            superiorGroupList = null;
                        }
                        superiorGroupList = statement.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
                        if (superiorGroupList.next()) {
                            nActionId = superiorGroupList.getInt(1);
                            superiorGroupList.close();
                            superiorGroupList = null;
                        }
                        // Each list ends with a comma, so its last character is cut, and "5,,"
                        // becomes "5,". The name list is trimmed whenever the index list is
                        // non-empty, because both received the same number of entries.
                        if (!(groupIndexSB.toString()).equalsIgnoreCase("")) {
                            var_groupIndexString = (groupIndexSB.substring(0, groupIndexSB.length() - 1)).toString();
                            var_groupNameString = (groupNameSB.substring(0, groupNameSB.length() - 1)).toString();
                        }
                        if (!(superiorUserSB.toString()).equalsIgnoreCase("")) {
                            var_superiorUserStr = (superiorUserSB.substring(0, superiorUserSB.length() - 1)).toString();
                            var_superiorUserStrName = (superiorUserStr.substring(0, superiorUserStr.length() - 1)).toString();
                        }
                        if (!(superiorRoleStr.toString()).equalsIgnoreCase("")) {
                            var_superiorRoleStr = (superiorRoleStr.substring(0, superiorRoleStr.length() - 1)).toString();
                            var_superiorRoleStrName = (superiorRoleStrName.substring(0, superiorRoleStrName.length() - 1)).toString();
                        }
                        statement.close();
                        // The fixed 11, 'P' and sysdate are written as given. Placeholders 1 to 3
                        // take the action id, the request from its "<NGO" tag onward, and the user
                        // id.
                        pStatementTemp2 = con.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?, 11, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)");
                        pStatementTemp2.setInt(1, nActionId);
                        final String inputXML = objInputXML.toString();
                        pStatementTemp2.setString(2, inputXML.substring(inputXML.indexOf("<NGO")));
                        pStatementTemp2.setInt(3, userDBId);
                        // Parameters 4 to 9 take user indexes, user names, group indexes, group
                        // names, role indexes and role names, in that order. Any empty list is
                        // bound as VARCHAR NULL (type 12).
                        nIndex = 4;
                        if (!var_superiorUserStr.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_superiorUserStr);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);
                        if (!var_superiorUserStrName.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_superiorUserStrName);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);
                        if (!var_groupIndexString.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_groupIndexString);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);
                        if (!var_groupNameString.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_groupNameString);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);
                        if (!var_superiorRoleStr.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_superiorRoleStr);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);
                        if (!var_superiorRoleStrName.equalsIgnoreCase(""))
                            pStatementTemp2.setString(nIndex++, var_superiorRoleStrName);
                        else
                            pStatementTemp2.setNull(nIndex++, 12);

                        pStatementTemp2.executeUpdate();
                        pStatementTemp2.close();

                        // ActionId is added to the reply only after the insert succeeded.
                        outputXML.append(p.writeValueOf("ActionId", String.valueOf(nActionId)));
                    } catch (Exception exception) {
                        DatabaseTransactionServer.errorlog.debug("", exception);
                        if (superiorGroupList != null)
                            superiorGroupList.close();
                        statement.close();
                        throw exception;
                    }
                }
                // Each deleted row supplies group, user and role index in columns 1 to 3.
                deletedRolesList = (ResultSet) callableStatement.getObject(5);
                outputXML.append("<DeletedRoles>\n");
                while (deletedRolesList.next()) {
                    outputXML.append("<Role>\n");
                    outputXML.append(p.writeValueOf("GroupIndex", deletedRolesList.getString(1)));
                    outputXML.append(p.writeValueOf("UserIndex", deletedRolesList.getString(2)));
                    outputXML.append(p.writeValueOf("RoleIndex", deletedRolesList.getString(3)));
                    outputXML.append("</Role>\n");
                }
                outputXML.append("</DeletedRoles>\n");
                // Failed rows carry a fourth column, which is written out as StatusCode.
                failedRolesList = (ResultSet) callableStatement.getObject(6);
                outputXML.append("<FailedRoles>\n");
                while (failedRolesList.next()) {
                    outputXML.append("<Role>\n");
                    outputXML.append(p.writeValueOf("GroupIndex", failedRolesList.getString(1)));
                    outputXML.append(p.writeValueOf("UserIndex", failedRolesList.getString(2)));
                    outputXML.append(p.writeValueOf("RoleIndex", failedRolesList.getString(3)));
                    outputXML.append(p.writeValueOf("StatusCode", failedRolesList.getString(4)));
                    outputXML.append("</Role>\n");
                }
                outputXML.append("</FailedRoles>\n");
            }
            outputXML.append(p.closeOutputFile(FUNCTION_NAME));
            // The cursors are closed only on the path that reached the closing tag.
            if (deletedRolesList != null) {
                deletedRolesList.close();
            }
            if (failedRolesList != null) {
                failedRolesList.close();
            }
        } catch (java.sql.SQLException exc) {
            DatabaseTransactionServer.errorlog.debug("", exc);
            mainCode = -1003;
            // Error code 0 means no vendor code, so the text is built from the SQL state.
            if (exc.getErrorCode() == 0)
                subCode = new StringBuffer().append(new JTSSQLError(exc.getSQLState()).getMessage()).append("(SQL State : ").append(exc.getSQLState()).append(")").toString();
            else
                subCode = exc.getMessage();
        } catch (NumberFormatException exc) {
            DatabaseTransactionServer.errorlog.debug("", exc);
            mainCode = -1012;
        } catch (NullPointerException exc) {
            DatabaseTransactionServer.errorlog.debug("", exc);
            mainCode = -1001;
        } catch (Exception exc) {
            DatabaseTransactionServer.errorlog.debug("", exc);
            mainCode = -1000;
            subCode = exc.toString();
        } catch (Error error) {
            DatabaseTransactionServer.errorlog.debug("", error);
            mainCode = -1000;
            subCode = error.toString();
        } finally {
            // Each statement is closed in its own try, so a failing close does not skip the ones
            // after it.
            try {
                if (callableStatement != null)
                    callableStatement.close();
            } catch (Exception e) {
            }
            try {
                if (pStatementTemp != null)
                    pStatementTemp.close();
            } catch (Exception e) {
            }
            try {
                if (pStatementTemp1 != null)
                    pStatementTemp1.close();
            } catch (Exception e) {
            }
            try {
                if (pStatementTemp2 != null)
                    pStatementTemp2.close();
            } catch (Exception e) {
            }

            // The recorded code is thrown only after every close, so the reply is returned only
            // when mainCode stayed 0.
            if (mainCode != 0)
                throw new JTSException(mainCode, subCode);
        }
        return outputXML.toString();
    }
}
