/*
 * Deletes a user through the PRTDeleteUser stored procedure and returns its status as XML;
 * optional request fields that are empty are sent as SQL NULL. After a non-negative status it
 * reads the IsMakerCheckerEnabled flag from PDBLicense. When that flag is Y, it stores the request
 * in PDBMakerCheckerInfo under a new MakerCheckerActionId sequence value and adds that id to the
 * reply. A failure while reading the flag is only logged. Other failures become a JTSException,
 * thrown once the callable statement is closed.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGODeleteUser extends NGOServerInterface {
    public String execute(Connection con, XMLParser objInputXML, XMLGenerator objXMLGen)
            throws JTSException {
        StringBuffer outputXML = null;
        CallableStatement callableStatement = null;
        int mainCode = 0;
        String subCode = null;

        // Local Variables
        final String FUNCTION_NAME = "NGODeleteUser";
        ResultSet resultSet = null;
        PreparedStatement pStatement = null;
        Statement statement = null;
        // Starts as N, so the maker-checker insert is skipped when PDBLicense has no row.
        String makerCheckerEnabledAddUser = "N";

        // Stays -1 if the sequence query returns no row.
        int nActionId = -1;
        String strUserString = "";
        String strUserNameString = "";

        try {
            int userDBId = Integer.parseInt(objInputXML.getValueOf("UserDBId"));
            short userIndex = Short.parseShort(objInputXML.getValueOf("UserIndex"));
            String strVal = objInputXML.getValueOf("TransferSysDocuments");
            // Only the first character of TransferSysDocuments is sent, so "Yes" sends "Y". An
            // empty value becomes char 0, which is later sent as SQL NULL.
            char transferSysDocuments = strVal.equals("") ? 0 : strVal.charAt(0);
            String strValInt = objInputXML.getValueOf("NameLength");
            // An empty NameLength becomes 0, and parameter 5 then gets an INTEGER NULL.
            int nameLength =  strValInt.equals("") ? 0 : Integer.parseInt(strValInt);
            callableStatement = con.prepareCall("{call PRTDeleteUser(?,?,?,?,?,?,?,?)}");
            callableStatement.setInt(1, userDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
            if (userIndex > 0)
                callableStatement.setShort(3, userIndex);
            else
                callableStatement.setNull(3, 5);
            // Type 1 is CHAR. This is the NULL sent when TransferSysDocuments was empty.
            if (transferSysDocuments != 0)
                callableStatement.setString(4, String.valueOf(transferSysDocuments));
            else
                callableStatement.setNull(4, 1);
            if (nameLength <= 0)
                callableStatement.setNull(5, 4);
            else
                callableStatement.setInt(5, nameLength);

            // An empty SuperiorIndex is sent as INTEGER NULL. Otherwise the value is trimmed and
            // parsed, so " 12 " sends 12 and "abc" throws NumberFormatException (-1012).
            String strVal1 = objInputXML.getValueOf("SuperiorIndex");
            if (strVal1.equals(""))
                callableStatement.setNull(6, 4);
            else
                callableStatement.setInt(6, Integer.parseInt(strVal1.trim()));
            strVal1 = objInputXML.getValueOf("SuperiorFlag");
            if (strVal1.equals(""))
                callableStatement.setNull(7, 1);
            else
                callableStatement.setString(7, strVal1.trim());

            // Out parameter 8 is the INTEGER status that is read right after execute.
            callableStatement.registerOutParameter(8, 4);

            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInputXML.getValueOf("CabinetName")));
            callableStatement.execute();

            int ret = callableStatement.getInt(8);

            // Appending outputXML with the output parameters
            outputXML = new StringBuffer(100);
            outputXML.append(objXMLGen.createOutputFile(FUNCTION_NAME));
            outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(ret)));
            if (ret < 0)
                outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(ret, con, userDBId)));
            else {
                // An exception in this license lookup is logged, not rethrown. The flag keeps
                // whatever value it held, and the delete reply is still built.
                try {
                    statement = con.createStatement();
                    resultSet = statement.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
                    if (resultSet.next()) {
                        // Only the first row counts. Trimming lets a padded "Y " match the
                        // equalsIgnoreCase test below.
                        makerCheckerEnabledAddUser = resultSet.getString(1).trim();
                        resultSet.close();
                        resultSet = null;
                    }
                    statement.close();
                } catch (Exception exception) {
                    DatabaseTransactionServer.errorlog.debug("", exception);
                    if (resultSet != null)
                        resultSet.close();
                    resultSet = null;
                    if (statement != null)
                        statement.close();
                }
                if (makerCheckerEnabledAddUser.equalsIgnoreCase("Y")) {
                    try {
                        statement = con.createStatement();
                        // From here on, userDBId holds the USERINDEX of the PDBConnection row
                        // whose RANDOMNUMBER equals the incoming id, and that value goes into
                        // insert parameter 3. If no row matches, the incoming id is kept.
                        resultSet = statement.executeQuery(new StringBuffer().append("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = ").append(userDBId).toString());
                        if (resultSet.next()) {
                            userDBId = resultSet.getInt(1);
                            resultSet.close();
                            resultSet = null;
                        }
                        resultSet = statement.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
                        if (resultSet.next()) {
                            nActionId = resultSet.getInt(1);
                            resultSet.close();
                            resultSet = null;
                        }
                        // If no PDBUser row is found, strUserNameString stays empty and parameter
                        // 5 becomes NULL.
                        resultSet = statement.executeQuery(new StringBuffer().append("SELECT UserName FROM PDBUser WHERE UserIndex = ").append(userIndex).toString());
                        if (resultSet.next()) {
                            strUserNameString = resultSet.getString(1);
                            resultSet.close();
                            resultSet = null;
                        }
                        statement.close();
                        // String.valueOf of a short is never empty, so parameter 4 takes the
                        // setString branch and not the NULL branch.
                        strUserString = String.valueOf(userIndex);

                        // Nine placeholders are bound: the action id, the request XML, the user id
                        // and six VARCHAR columns. The fixed 3, 'P' and sysdate are written as
                        // given.
                        pStatement = con.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?, 3, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)");
                        pStatement.setInt(1, nActionId);
                        final String inputXML = objInputXML.toString();
                        // Only the request from its "<NGO" tag onward is stored. If the tag is
                        // absent, indexOf gives -1, substring throws, and the call ends in an
                        // error.
                        pStatement.setString(2, inputXML.substring(inputXML.indexOf("<NGO")));
                        pStatement.setInt(3, userDBId);
                        if (!strUserString.equalsIgnoreCase(""))
                            pStatement.setString(4, strUserString);
                        else
                            pStatement.setNull(4, 12);
                        if (!strUserNameString.equalsIgnoreCase(""))
                            pStatement.setString(5, strUserNameString);
                        else
                            pStatement.setNull(5, 12);
                        // Parameters 6 to 9 are bound as VARCHAR NULL (type 12) for this request.
                        pStatement.setNull(6, 12);
                        pStatement.setNull(7, 12);
                        pStatement.setNull(8, 12);
                        pStatement.setNull(9, 12);

                        pStatement.executeUpdate();
                        pStatement.close();

                        // ActionId appears in the reply only when the maker-checker insert
                        // completed.
                        outputXML.append(objXMLGen.writeValueOf("ActionId", String.valueOf(nActionId)));
                    } catch (Exception exception) {
                        DatabaseTransactionServer.errorlog.debug("", exception);
                        if (resultSet != null)
                            resultSet.close();
                        statement.close();
                        if (pStatement != null)
                            pStatement.close();
                        throw exception;
                    }
                }
            }
            // The reply is closed only when every earlier step completed.
            outputXML.append(objXMLGen.closeOutputFile(FUNCTION_NAME));
        } catch (java.sql.SQLException exc) {
            mainCode = -1003;
            // Error code 0 means no vendor code, so the SQL state supplies the text.
            if (exc.getErrorCode() == 0)
                subCode = new StringBuffer().append(new JTSSQLError(exc.getSQLState()).getMessage()).append("(SQL State : ").append(exc.getSQLState()).append(")").toString();
            else
                subCode = exc.getMessage();
        } catch (NumberFormatException exc) {
            mainCode = -1012;
        } catch (NullPointerException exc) {
            mainCode = -1001;
        } catch (Exception exc) {
            mainCode = -1000;
            subCode = exc.toString();
        } catch (Error error) {
            mainCode = -1000;
            subCode = error.toString();
        } finally {
            // Only the callable statement is closed here. The maker-checker statements are closed
            // on their own paths above.
            try {
                if (callableStatement != null)
                    callableStatement.close();
            } catch (Exception e) {
            }
            if (mainCode != 0)
                throw new JTSException(mainCode, subCode);
        }
        return outputXML.toString();
    }
}
