/*
 * Records full-text-search settings for a document or folder by calling the PRTSetFTSDataEx stored
 * procedure with values read from the request XML, and returns an XML reply carrying the
 * procedure's status. When the call succeeds, FTS data is supplied and indexing is not requested,
 * the FTS text and data coordinate are written into the procedure's two CLOB out parameters
 * through a large-object helper whose class name is configured per cabinet. All of this runs
 * inside one manual transaction. Any nonzero final status, whether from the procedure or from a
 * caught failure, ends in a JTSException instead of the reply.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Request handler whose single entry point is execute; it keeps no state between calls.
 */
public class NGOFTSSetFTSDataEx extends NGOServerInterface {

    public NGOFTSSetFTSDataEx() {
    }

    /**
     * Returns the reply XML only when the final status is 0. When this method turns auto-commit
     * off, it restores it before returning or throwing.
     */
    public String execute(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject) throws JTSException {
        String sCabinetName = null;
        String sBinClassName = null;
        String sUserDBId = null;
        int nUserDBId = 0;
        String sFTSFlag = null;
        String sFTSData = null;
        String sCurrentDateTime = null;
        String sDataCoordinate = null;
        String sDocumentIndex = null;
        int nDocumentIndex = 0;
        String sObjectIndex = null;
        int nObjectIndex = 0;
        String sFolderIndex = null;
        int nFolderIndex = 0;
        String sDoIndexing = null;
        char doIndexing = 'N';
        String sObjectType = null;
        int objectType = 1;
        CallableStatement callableStatement = null;
        int nPRCReturnCode = 0;
        String sErrorDescription = null;
        StringBuffer outputXmlString = null;
        boolean bAutoCommitOff = false;
        try {
            sCabinetName = xmlParserObject.getValueOf("CabinetName");
            sBinClassName = ServerProperty.getReference().getBinClassName(sCabinetName);
            sUserDBId = xmlParserObject.getValueOf("UserDBId");
            // UserDBId is required: a non-numeric value raises NumberFormatException, which is
            // reported as -1012.
            nUserDBId = Integer.parseInt(sUserDBId);
            sCurrentDateTime = xmlParserObject.getValueOf("CurrentDateTime");
            sDocumentIndex = xmlParserObject.getValueOf("DocumentIndex");
            // An empty DocumentIndex becomes 0, while a value such as "12x" fails with -1012;
            // ObjectIndex and FolderIndex follow the same rule.
            nDocumentIndex = sDocumentIndex.equals("") ? 0 : Integer.parseInt(sDocumentIndex);
            sObjectIndex = xmlParserObject.getValueOf("ObjectIndex");
            nObjectIndex = sObjectIndex.equals("") ? 0 : Integer.parseInt(sObjectIndex);
            sFolderIndex = xmlParserObject.getValueOf("FolderIndex");
            nFolderIndex = sFolderIndex.equals("") ? 0 : Integer.parseInt(sFolderIndex);
            sFTSFlag = xmlParserObject.getValueOf("FTSFlag");
            sDoIndexing = xmlParserObject.getValueOf("DoIndexing");
            // Only the first character counts, so "yes" gives 'y' and is treated as an indexing
            // request, while an empty value gives 'N'.
            doIndexing = sDoIndexing.equals("") ? 'N' : (sDoIndexing.charAt(0));
            sFTSData = xmlParserObject.getValueOf("FTSData", true);
            sDataCoordinate = xmlParserObject.getValueOf("DataCoordinate", true);
            sObjectType = xmlParserObject.getValueOf("ObjectType");
            // An empty ObjectType defaults to 1.
            objectType = sObjectType.equals("") ? 1 : Integer.parseInt(sObjectType);
            // The FTS data is written later in this transaction unless indexing is requested
            if (doIndexing != 'Y' && doIndexing != 'y') {
                con.setAutoCommit(false);
                bAutoCommitOff = true;
            }
            // Parameters 1 to 10 are inputs, 11 is the integer status, and 12 and 13 are CLOB
            // outputs that receive the text after the call.
            callableStatement = con.prepareCall("{call PRTSetFTSDataEx(?,?,?,?,?,?,?,?,?,?,?,?,?)}");

            callableStatement.setInt(1, nUserDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);

            if (!sCurrentDateTime.equals("")) {
                callableStatement.setString(3, sCurrentDateTime);
            } else {
                callableStatement.setNull(3, Types.CHAR);
            }
            callableStatement.setInt(4, nDocumentIndex);
            callableStatement.setInt(5, nFolderIndex);
            if (!sFTSFlag.equals("")) {
                callableStatement.setString(6, sFTSFlag);
            } else {
                callableStatement.setNull(6, Types.VARCHAR);
            }
            // Only a flag is passed here; the FTS text itself goes through the CLOB in parameter
            // 12 later and is never sent as an input.
            if (!sFTSData.equals("")) {
                callableStatement.setString(7, "Y");
            } else {
                callableStatement.setNull(7, Types.CHAR);
            }
            callableStatement.setString(8, String.valueOf(doIndexing));
            callableStatement.setInt(9, objectType);
            callableStatement.setInt(10, nObjectIndex);
            callableStatement.registerOutParameter(11, Types.INTEGER);
            callableStatement.registerOutParameter(12, Types.CLOB);
            callableStatement.registerOutParameter(13, Types.CLOB); // Data Coordinate
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
            callableStatement.execute();
            outputXmlString = new StringBuffer(500);
            outputXmlString.append(xmlGeneratorObject.createOutputFile("NGOFTSSetFTSDataEx"));
            // The status is written into the reply before the CLOB step, so a later CLOB failure
            // changes the code to -1000 and the reply is dropped in favour of the thrown
            // exception.
            nPRCReturnCode = callableStatement.getInt(11);
            outputXmlString.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(nPRCReturnCode)));
            if (nPRCReturnCode < 0) {
                sErrorDescription = JTSDBError.getMessage(nPRCReturnCode, con, nUserDBId);
                outputXmlString.append(xmlGeneratorObject.writeValueOf("Error", sErrorDescription));
            }
            // Auto-commit is always off on this path, because the no-indexing test here matches
            // the one that disabled it. The commit or rollback below therefore acts on the same
            // transaction the finally block closes.
            if (nPRCReturnCode == 0 && !sFTSData.equals("") && (doIndexing != 'Y' && doIndexing != 'y')) {
                try {
                    // The helper class name comes from the cabinet's configuration, so each
                    // cabinet can use its own large-object writer; a missing or wrong class falls
                    // into the catch below.
                    LargeObjectInterface largeObjectInterface = (LargeObjectInterface) Class.forName(sBinClassName).newInstance();
                    // Parameter 12 receives the FTS text and 13 the data coordinate. Both writes
                    // use the statement that has already executed.
                    largeObjectInterface.SetASCIIObject(callableStatement, 12, sFTSData); // setting FTS data
                    largeObjectInterface.SetASCIIObject(callableStatement, 13, sDataCoordinate); // setting data coordinate
                    con.commit();
                } catch (Exception e) {
                    DatabaseTransactionServer.errorlog.debug("", e);
                    nPRCReturnCode = -1000;
                    sErrorDescription = e.toString();
                    // The procedure's own changes are discarded as well, since they were made in
                    // the same uncommitted transaction.
                    con.rollback();
                }
            }
            outputXmlString.append(xmlGeneratorObject.closeOutputFile("NGOFTSSetFTSDataEx"));
            callableStatement.close();
            callableStatement = null;
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // A driver error maps to -1003. The description is set for a nonzero vendor code, or
            // for code 0 with SQL state 08S01, and stays null for any other code-0 state.
            nPRCReturnCode = -1003;
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    sErrorDescription = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                sErrorDescription = e.getMessage();
            }
        } catch (NumberFormatException e) {
            // Raised by any numeric field that does not parse, for example UserDBId of "abc".
            nPRCReturnCode = -1012;
        } catch (NullPointerException e) {
            nPRCReturnCode = -1001;
        } catch (Exception e) {
            nPRCReturnCode = -1000;
            sErrorDescription = e.toString();
        } catch (Error e) {
            nPRCReturnCode = -1000;
            sErrorDescription = e.toString();
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch (Exception e) {
            }
            // The transaction opened above is committed on 0, otherwise rolled back, and
            // auto-commit is restored.
            if (bAutoCommitOff) {
                try {
                    // On status 0 this is a second commit after the one in the CLOB branch, or the
                    // only commit when FTSData was empty.
                    if (nPRCReturnCode == 0) {
                        con.commit();
                    } else {
                        con.rollback();
                    }
                } catch (Exception e) {
                    DatabaseTransactionServer.errorlog.debug("", e);
                }
                try {
                    con.setAutoCommit(true);
                } catch (Exception e) {
                    DatabaseTransactionServer.errorlog.debug("", e);
                }
            }
            // The thrown exception carries the code and description, so callers never receive a
            // partial reply on failure.
            if (nPRCReturnCode != 0) {
                throw new JTSException(nPRCReturnCode, sErrorDescription);
            }
        }
        // outputXmlString is non-null here because every catch sets a nonzero code and so throws
        // above.
        return (outputXmlString.toString());
    }
}
