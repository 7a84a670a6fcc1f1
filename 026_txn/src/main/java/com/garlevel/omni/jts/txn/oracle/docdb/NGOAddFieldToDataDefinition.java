/*
 * Sends a batch of field descriptions for one data definition to the stored procedure
 * PRTAddFieldListToDDI and turns what it returns into an XML reply. execute reads the request
 * through the session parser and packs every Field element into one delimited string. It binds
 * that string with the user's database id, the server host name and the definition index, then
 * runs the call with the cabinet's query timeout. The status out parameter decides whether error
 * text is written and whether the two result cursors are read. Failures become numeric error codes
 * and are rethrown as JTSException once the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddFieldToDataDefinition extends NGOServerInterface {
    public NGOAddFieldToDataDefinition() {
    }

    /**
     * Returns the complete reply document as a string. A non-numeric UserDBId or DataDefIndex
     * throws NumberFormatException, which is reported as error code -1012.
     */
    public String execute(Connection sqlObject, XMLParser sessionParser, XMLGenerator outputFileHandler) throws JTSException {
        java.sql.CallableStatement objCallableStatement = null;
        int errorCode = 0;
        String error = null;
        StringBuffer XMLOutput = null;
        Object outputDataXML = null;
        try {
            objCallableStatement = sqlObject.prepareCall("{call PRTAddFieldListToDDI(?,?,?,?,?,?,?,?)}");
            int userDBId = Integer.parseInt(sessionParser.getValueOf("UserDBId"));
            // Set the input parameter
            objCallableStatement.setInt(1, userDBId);
            objCallableStatement.setString(2, DatabaseTransactionServer.hostName);
            String temp = sessionParser.getValueOf("DataDefIndex");
            // An empty DataDefIndex binds SQL NULL instead of being parsed. A null value would
            // throw NullPointerException here, which is reported as -1001.
            if (temp.equals("")) {
                objCallableStatement.setNull(3, Types.INTEGER);
            } else {
                objCallableStatement.setInt(3, Integer.parseInt(temp));
            }
            // A count of zero binds NULL to both the count parameter and the packed field string.
            int fieldScope = sessionParser.getNoOfFields("Field");
            if (fieldScope > 0) {
                objCallableStatement.setInt(4, fieldScope);
            } else {
                objCallableStatement.setNull(4, Types.INTEGER);
            }
            if (fieldScope > 0) {
                // Field values are separated by Char255, fields by commas
                XMLOutput = new StringBuffer(255);
                int fieldStartIndex = 0;
                int fieldEndIndex = 0;
                // Each search starts at the end index of the previous Field, so the elements are
                // read in document order. With two fields the string is
                // "id1¦name1¦...¦size1,id2¦...¦size2," where ¦ stands for Char255.
                for (int i = 0; i < fieldScope; i++) {
                    fieldStartIndex = sessionParser.getStartIndex("Field", fieldEndIndex, 0);
                    fieldEndIndex = sessionParser.getEndIndex("Field", fieldStartIndex, 0);
                    // The procedure receives the eight values in this fixed order: IndexId,
                    // IndexName, IndexType, IndexLength, IndexFlag, IndexAttribute,
                    // UsefulInfoFlag, UsefulInfoSize.
                    XMLOutput.append(sessionParser.getValueOf("IndexId", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("IndexName", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("IndexType", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("IndexLength", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("IndexFlag", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("IndexAttribute", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("UsefulInfoFlag", fieldStartIndex, fieldEndIndex));
                    XMLOutput.append(JTSConstant.Char255);
                    XMLOutput.append(sessionParser.getValueOf("UsefulInfoSize", fieldStartIndex, fieldEndIndex));
                    // A comma follows every field, including the last one.
                    XMLOutput.append(",");
                }
                objCallableStatement.setString(5, XMLOutput.toString());
            } else {
                objCallableStatement.setNull(5, Types.VARCHAR);
            }
            // Parameter 6 carries the status, 7 a cursor over the definition row and 8 a cursor
            // over its field rows. The two cursors use the Oracle driver's CURSOR type.
            objCallableStatement.registerOutParameter(6, Types.INTEGER);
            objCallableStatement.registerOutParameter(7, oracle.jdbc.OracleTypes.CURSOR);
            objCallableStatement.registerOutParameter(8, oracle.jdbc.OracleTypes.CURSOR);
            // The timeout is looked up for the cabinet named in the request.
            objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sessionParser.getValueOf("CabinetName")));
            objCallableStatement.execute();
            // fetch XMLOutput from output variables
            XMLOutput = new StringBuffer(500);
            XMLOutput.append(outputFileHandler.createOutputFile("NGOAddFieldToDataDefinition"));
            int status = objCallableStatement.getInt(6);
            XMLOutput.append(outputFileHandler.writeValueOf("Status", String.valueOf(status)));
            // Any nonzero status adds an Error element whose text is looked up from the status
            // code.
            if (status != 0)
                XMLOutput.append(outputFileHandler.writeValueOf("Error", JTSDBError.getMessage(status, sqlObject, userDBId)));
            // A positive status still reads both cursors, so the reply holds both an error and
            // data. A negative status yields only Status and Error.
            if (status >= 0) {
                ResultSet rsDataDef = (ResultSet) objCallableStatement.getObject(7);
                XMLOutput.append("<DataDefinition>\n");
                // At most one definition row is read. An empty cursor leaves an empty
                // DataDefinition element that still contains the Fields list.
                if (rsDataDef.next()) {
                    XMLOutput.append(outputFileHandler.writeValueOf("DataDefIndex", rsDataDef.getString(1)));
                    temp = rsDataDef.getString(2);
                    // wasNull is checked before trim so that a NULL column is written as null
                    // instead of throwing. Columns 1 and 5 are written without trimming.
                    XMLOutput.append(outputFileHandler.writeValueOf("DataDefName", rsDataDef.wasNull() ? null : temp.trim()));
                    temp = rsDataDef.getString(3);
                    XMLOutput.append(outputFileHandler.writeValueOf("Comment", rsDataDef.wasNull() ? null : temp.trim()));
                    temp = rsDataDef.getString(4);
                    XMLOutput.append(outputFileHandler.writeValueOf("Type", rsDataDef.wasNull() ? null : temp.trim()));
                    XMLOutput.append(outputFileHandler.writeValueOf("GroupId", rsDataDef.getString(5)));
                    temp = rsDataDef.getString(6);
                    XMLOutput.append(outputFileHandler.writeValueOf("Extra", rsDataDef.wasNull() ? null : temp.trim()));
                }
                rsDataDef.close();
                // The same variable is reused for the field cursor after the first cursor has been
                // closed.
                rsDataDef = (java.sql.ResultSet) objCallableStatement.getObject(8);
                XMLOutput.append("<Fields>\n");
                while (rsDataDef.next()) {
                    XMLOutput.append("<Field>\n");
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexId", rsDataDef.getString(1)));
                    temp = rsDataDef.getString(2);
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexName", rsDataDef.wasNull() ? null : temp.trim()));
                    temp = rsDataDef.getString(3);
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexType", rsDataDef.wasNull() ? null : temp.trim()));
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexLength", rsDataDef.getString(4)));
                    temp = rsDataDef.getString(5);
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexFlag", rsDataDef.wasNull() ? null : temp.trim()));
                    temp = rsDataDef.getString(6);
                    XMLOutput.append(outputFileHandler.writeValueOf("UsefulInfoFlag", rsDataDef.wasNull() ? null : temp.trim()));
                    XMLOutput.append(outputFileHandler.writeValueOf("UsefulInfoSize", rsDataDef.getString(7)));
                    // IndexAttribute comes last in the reply, whereas in the input string it comes
                    // before UsefulInfoFlag.
                    XMLOutput.append(outputFileHandler.writeValueOf("IndexAttribute", rsDataDef.getString(8)));
                    XMLOutput.append("</Field>\n");
                }
                rsDataDef.close();
                XMLOutput.append("</Fields>\n");
                XMLOutput.append("</DataDefinition>\n");
            }
            XMLOutput.append(outputFileHandler.closeOutputFile("NGOAddFieldToDataDefinition"));
        } // try
        catch (SQLException sqlObjectException) {
            // Every SQLException maps to -1003. A nonzero vendor code supplies the exception
            // message. With a zero code, only SQL state 08S01 gets a message; any other state
            // leaves error null.
            DatabaseTransactionServer.errorlog.debug("", sqlObjectException);
            errorCode = -1003;
            if (sqlObjectException.getErrorCode() == 0) {
                if (sqlObjectException.getSQLState().equalsIgnoreCase("08S01"))
                    error = (new JTSSQLError(sqlObjectException.getSQLState())).getMessage() + "(SQL State : " + sqlObjectException.getSQLState() + ")";
            } else
                error = sqlObjectException.getMessage();
        } // catch
        catch (NumberFormatException nfe) {
            errorCode = -1012;
        } // catch
        catch (NullPointerException npe) {
            errorCode = -1001;
        } // catch
        catch (Exception err) {
            errorCode = -1000;
            error = err.toString();
        } // catch
        catch (Error err) {
            errorCode = -1000;
            error = err.toString();
        } // catch
        finally {
            // Errors raised while closing are swallowed so they cannot replace the error code
            // already recorded.
            try {
                if (objCallableStatement != null) {
                    objCallableStatement.close();
                    objCallableStatement = null;
                }
            } catch (Exception err) {
            }
            // The exception is thrown from finally, after the statement has been closed, so a
            // failed call never reaches the return.
            if (errorCode != 0)
                throw new JTSException(errorCode, error);
        } // finally
        // This is reached only when errorCode is still 0, so the buffer holds the full reply.
        return XMLOutput.toString();
    } // execute() method
} // NGOAddFieldToDataDefinition
