/*
 * Reorders documents inside one folder by running the stored procedure PRTChangeDocumentOrder and
 * returns its result as XML text. The request parser gives the user database id, the folder index
 * and paired DocumentIndex and DocOrderNo values. These pairs are packed into up to five
 * comma-separated "index#order," strings for parameters 5 to 9. A status read from the first
 * result set decides whether an Error element or, from the next result set, one Document element
 * per row is written. Every caught failure becomes a numeric return code, which the finally block
 * throws as a JTSException after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOChangeDocumentOrder extends NGOServerInterface {
    /**
     * Uses the caller's connection without committing or closing it, and either returns the
     * finished XML or throws.
     */
    @Override
    public String execute(Connection con, XMLParser sysXMLParser, XMLGenerator xmlGen) throws JTSException {
        // Declared outside the try block so that the finally block can close the statement on
        // every path.
        CallableStatement cs = null;
        // Stays 0 only when the try block completes, because each catch sets a negative code that
        // the finally block turns into an exception.
        int returnCode = 0;
        String errDescription = null;
        StringBuffer outputXML = null;
        StringBuffer docTagBuf = null;
        try {

            // The nine placeholders are user id, host name, folder, document count and five list
            // slots.
            String query = "exec PRTChangeDocumentOrder ?,?,?,?,?,?,?,?,?";
            cs = con.prepareCall(query);
            // A value that is not numeric throws NumberFormatException, which is caught below as
            // -1012.
            int userDBId = Integer.parseInt(sysXMLParser.getValueOf("UserDBId"));
            int folderIndex = Integer.parseInt(sysXMLParser.getValueOf("FolderIndex"));
            // Each DocumentIndex read is followed by a DocOrderNo read, so the two lists are
            // paired by position.
            int noOfDocuments = sysXMLParser.getNoOfFields("DocumentIndex");

            cs.setInt(1, userDBId);
            cs.setString(2, DatabaseTransactionServer.hostName);
            cs.setInt(3, folderIndex);
            // Parameter 4 is the document count, parameters 5 to 9 carry "index#order," lists of at most 255 chars
            if (noOfDocuments > 0)
                cs.setInt(4, noOfDocuments);
            else
                cs.setNull(4, Types.INTEGER);

            // Points at the next unbound list slot. With no documents it stays 5, so the loop
            // below binds all five slots to NULL.
            int paramIndx = 5;
            if (noOfDocuments > 0) {
                // The first pair seeds the chunk without a length check.
                docTagBuf = new StringBuffer(255);
                docTagBuf.append(sysXMLParser.getFirstValueOf("DocumentIndex"));
                docTagBuf.append("#");
                docTagBuf.append(sysXMLParser.getFirstValueOf("DocOrderNo"));
                docTagBuf.append(",");
                StringBuffer tempBuf = null;
                // Holds the length of the chunk being filled, so only the new entry has to be
                // measured.
                int reserveLength = docTagBuf.length();
                // Example: with reserveLength 250 and the next entry "1234#7," (7 chars), 257 is
                // over 255, so the current chunk is bound and "1234#7," starts the next one with
                // reserveLength 7.
                for (int i = 1; i < noOfDocuments; i++) {
                    tempBuf = new StringBuffer();
                    tempBuf.append(sysXMLParser.getNextValueOf("DocumentIndex"));
                    tempBuf.append("#");
                    tempBuf.append(sysXMLParser.getNextValueOf("DocOrderNo"));
                    tempBuf.append(",");
                    int tempLength = tempBuf.length();
                    if (reserveLength + tempLength > 255) {
                        // At most five chunks fit in parameters 5 to 9. When the fifth chunk would
                        // overflow, the request is rejected before the procedure runs.
                        if (paramIndx == 9) {
                            throw new IllegalArgumentException("Document order list does not fit in parameters 5 to 9");
                        }

                        // The full chunk is bound before paramIndx moves on, so an entry is never
                        // split across two parameters.
                        cs.setString(paramIndx, docTagBuf.toString());
                        paramIndx++;
                        docTagBuf = new StringBuffer(255);
                        docTagBuf.append(tempBuf);
                        reserveLength = tempLength;
                    } else {
                        docTagBuf.append(tempBuf);
                        reserveLength += tempLength;
                    }
                }
                // The last chunk is always bound, even when it is the only one. The post-increment
                // leaves paramIndx at the first unused slot.
                cs.setString(paramIndx++, docTagBuf.toString());
            }
            // Binds each list slot that has no chunk to SQL NULL, so every placeholder has a value
            // before execute.
            for (; paramIndx <= 9; paramIndx++) {
                cs.setNull(paramIndx, Types.CHAR);
            }
            // The timeout is looked up per cabinet name from the server properties.
            int queryTimeOut = ServerProperty.getReference().getQueryTimeout(sysXMLParser.getValueOf("CabinetName"));
            cs.setQueryTimeout(queryTimeOut);
            cs.execute();
            // Stays 0 when the status result set has no rows, and 0 is handled as success below.
            int status = 0;
            outputXML = new StringBuffer(500);
            // The response is opened here and closed at the end of the try block, whether or not
            // any result set comes back.
            outputXML.append(xmlGen.createOutputFile("NGOChangeDocumentOrder"));
            // When there is no result set, the response holds only its opening and closing parts,
            // with no Status element.
            ResultSet rsStatus = cs.getResultSet();
            if (rsStatus != null) {
                if (rsStatus.next()) {
                    status = rsStatus.getInt(1);
                }
                outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
                // A negative status writes only the Status and the message looked up by
                // JTSDBError, with no document list.
                if (status < 0) {
                    outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
                } else {
                    // Moves to the second result set. Under JDBC's default behaviour this closes
                    // rsStatus.
                    if (cs.getMoreResults()) {
                        // This Block will Get Changed Documents Data
                        ResultSet rs = cs.getResultSet();
                        outputXML.append("<Documents>\n");
                        while (rs.next()) {
                            outputXML.append("<Document>\n");
                            outputXML.append(xmlGen.writeValueOf("DocumentIndex", rs.getString(1)));
                            outputXML.append(xmlGen.writeValueOf("DocumentVersionNo", rs.getString(2)));
                            // Each nullable column is read, checked with wasNull and trimmed only
                            // when it is not null. The XML tag follows the column position,
                            // whatever the local variable is called.
                            String DocumentName = rs.getString(4);
                            outputXML.append(xmlGen.writeValueOf("DocumentName", rs.wasNull() ? null : DocumentName
                                    .trim()));
                            outputXML.append(xmlGen.writeValueOf("OwnerIndex", rs.getString(5)));
                            String CreatedDateTime = rs.getString(6);
                            outputXML.append(xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null
                                    : CreatedDateTime.trim()));
                            String LastModifiedDateTime = rs.getString(7);
                            outputXML.append(xmlGen.writeValueOf("RevisedDateTime", rs.wasNull() ? null
                                    : LastModifiedDateTime.trim()));
                            String AccessedDateTime = rs.getString(8);
                            outputXML.append(xmlGen.writeValueOf("AccessDateTime", rs.wasNull() ? null
                                    : AccessedDateTime.trim()));
                            // DataDefIndex is wrapped in its own DataDefinition element inside
                            // each Document.
                            outputXML.append("<DataDefinition>\n");
                            outputXML.append(xmlGen.writeValueOf("DataDefIndex", rs.getString(9)));
                            outputXML.append("</DataDefinition>\n");
                            String VersionFlag = rs.getString(10);
                            outputXML.append(xmlGen.writeValueOf("VersionFlag", rs.wasNull() ? null : VersionFlag
                                    .trim()));
                            String AccessType = rs.getString(11);
                            outputXML.append(xmlGen.writeValueOf("AccessType", rs.wasNull() ? null : AccessType.trim()));
                            String TextFlag = rs.getString(12);
                            outputXML.append(xmlGen.writeValueOf("DocumentType", rs.wasNull() ? null : TextFlag.trim()));
                            outputXML.append(xmlGen.writeValueOf("CreatedByApp", rs.getString(13)));
                            // Columns 15 and 16 are trimmed without a wasNull check, and a null in
                            // either one ends in the NullPointerException handler (-1001).
                            // Example: values "7 " and " 3" give "7#3#".
                            String ISIndex = rs.getString(15).trim();
                            ISIndex = ISIndex + "#";
                            String ISTempIndex = ISIndex + rs.getString(16).trim();
                            ISIndex = ISTempIndex + "#";
                            outputXML.append(xmlGen.writeValueOf("ISIndex", ISIndex));
                            // These columns are written as returned, without trimming.
                            outputXML.append(xmlGen.writeValueOf("NoOfPages", rs.getString(17)));
                            outputXML.append(xmlGen.writeValueOf("DocumentSize", rs.getString(18)));
                            outputXML.append(xmlGen.writeValueOf("FTSDocumentIndex", rs.getString(19)));
                            String ODMADocumentIndex = rs.getString(20);
                            outputXML.append(xmlGen.writeValueOf("ODMADocumentIndex", rs.wasNull() ? null
                                    : ODMADocumentIndex.trim()));
                            String HistoryFlag = rs.getString(21);
                            outputXML.append(xmlGen.writeValueOf("EnableLog", rs.wasNull() ? null : HistoryFlag.trim()));
                            String LockFlag = rs.getString(22);
                            outputXML.append(xmlGen.writeValueOf("DocumentLock", rs.wasNull() ? null : LockFlag.trim()));
                            String LockLevel = rs.getString(24);
                            outputXML.append(xmlGen.writeValueOf("Comment", rs.wasNull() ? null : LockLevel.trim()));
                            String CheckoutByName = rs.getString(25);
                            outputXML.append(xmlGen.writeValueOf("Author", rs.wasNull() ? null : CheckoutByName.trim()));
                            String CheckoutbyIndex = rs.getString(28);
                            outputXML.append(xmlGen.writeValueOf("FTSFlag", rs.wasNull() ? null : CheckoutbyIndex
                                    .trim()));
                            String AdditionalInfo = rs.getString(29);
                            outputXML.append(xmlGen.writeValueOf("DocStatus", rs.wasNull() ? null : AdditionalInfo
                                    .trim()));
                            String CreatedByAlias = rs.getString(30);
                            outputXML.append(xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : CreatedByAlias
                                    .trim()));
                            String LastModifiedByName = rs.getString(31);
                            outputXML.append(xmlGen.writeValueOf("FinalizedFlag", rs.wasNull() ? null
                                    : LastModifiedByName.trim()));
                            String LastModifiedByAlias = rs.getString(32);
                            outputXML.append(xmlGen.writeValueOf("FinalizedDateTime", rs.wasNull() ? null
                                    : LastModifiedByAlias.trim()));
                            String AccessedByName = rs.getString(34);
                            outputXML.append(xmlGen.writeValueOf("CheckoutStatus", rs.wasNull() ? null
                                    : AccessedByName.trim()));
                            String AccessedByAlias = rs.getString(37);
                            outputXML.append(xmlGen.writeValueOf("UsefulInfo", rs.wasNull() ? null : AccessedByAlias
                                    .trim()));
                            String StorageFlag = rs.getString(39);
                            outputXML.append(xmlGen.writeValueOf("ACLMoreFlag", rs.wasNull() ? null : StorageFlag
                                    .trim()));
                            outputXML.append(xmlGen.writeValueOf("ParentFolderIndex", rs.getString(40)));
                            // The new order number comes from the procedure's row.
                            outputXML.append(xmlGen.writeValueOf("DocOrderNo", rs.getString(41)));

                            outputXML.append("</Document>\n");
                        }
                        outputXML.append("</Documents>\n");
                    }
                }
            }
            // Closing tag for the response opened before the status was read.
            outputXML.append(xmlGen.closeOutputFile("NGOChangeDocumentOrder"));
        } catch (SQLException sqlEx) {
            // Every SQLException maps to -1003. Only its description depends on the driver's error
            // code.
            DatabaseTransactionServer.errorlog.debug("", sqlEx);
            returnCode = -1003;
            // With error code 0, only SQL state 08S01 gets a description, made from JTSSQLError
            // plus the state. Any other state leaves errDescription null.
            if (sqlEx.getErrorCode() == 0) {
                if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
                    errDescription = new JTSSQLError(sqlEx.getSQLState()).getMessage() + "(SQL State : "
                            + sqlEx.getSQLState() + ")";
            } else
                errDescription = sqlEx.getMessage();
        } catch (NullPointerException nullEx) {
            // A NullPointerException gives -1001 with no description.
            DatabaseTransactionServer.errorlog.debug("", nullEx);
            returnCode = -1001;
        } catch (NumberFormatException numEx) {
            // A NumberFormatException gives -1012 with no description.
            DatabaseTransactionServer.errorlog.debug("", numEx);
            returnCode = -1012;
        } catch (Exception e) {
            // Any other exception, including the IllegalArgumentException raised when the list
            // needs more than five chunks, gives -1000 with its text.
            DatabaseTransactionServer.errorlog.debug("", e);
            returnCode = -1000;
            errDescription = e.toString();
        } catch (Error err) {
            // Errors are mapped to -1000 like exceptions but are not logged.
            returnCode = -1000;
            errDescription = err.toString();
        } finally {
            // A failure while closing is ignored, so it cannot replace the result or the exception
            // chosen below.
            try {
                if (cs != null)
                    cs.close();
            } catch (Exception e) {
            }
            // Because the finally block either throws or returns, it decides the outcome on every
            // path, and outputXML is returned only when no catch ran.
            if (returnCode != 0)
                throw new JTSException(returnCode, errDescription);
            else
                return outputXML.toString();
        }
    }// end of execute
}
