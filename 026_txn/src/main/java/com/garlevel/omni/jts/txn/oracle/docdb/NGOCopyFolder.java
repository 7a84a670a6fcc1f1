/*
 * Copies a folder through the PRTCopyFolder stored procedure and returns the result as an XML
 * reply string. The single execute method reads request values from the parser and binds them as
 * inputs. It registers output slots, runs the call under the cabinet's query timeout, and reads
 * the status from output parameter 8. A negative status yields an Error element, with extra lock
 * details for four listed codes. Otherwise three cursors from the procedure are read to describe
 * the folder inside a Folder element. Any caught exception or error becomes a JTSException whose
 * code depends on its type, and the statement is closed on every path.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class NGOCopyFolder extends NGOServerInterface {

    /**
     * The try block fills the locals below, and the finally block reads them to decide between
     * throwing and returning, so they are declared outside the try.
     */
    public String execute(java.sql.Connection con, XMLParser objXMLParser, XMLGenerator objXMLGenerator)
            throws JTSException {

        // iMainCode stays 0 on success; each catch block sets a negative code, and the finally
        // block throws whenever it is non-zero.
        int iMainCode = 0;
        String sError = null;
        StringBuffer outputXML = null;
        int iRetCode = 0;
        CallableStatement cstmt = null;
        int userDBId = 0;
        // sResultSet is reused for every optional input and for every string read back from output
        // slots and cursors, so its value only holds until the next read.
        String sResultSet = null;

        try {
            // The call has 23 placeholders, and every index below must match the procedure's
            // parameter order; inputs and outputs are interleaved, so inputs 20 and 23 sit after
            // output slots 8 to 19.
            cstmt = con.prepareCall("{call PRTCopyFolder(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

            // UserDBId is parsed before any binding, so a missing or non-numeric value raises
            // NumberFormatException and code -1012; the same userDBId is later passed to
            // JTSDBError.getMessage to build error text.
            userDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));

            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);

            sResultSet = objXMLParser.getValueOf("CurrentDateTime");

            // An empty CurrentDateTime is bound as SQL NULL of type CHAR (java.sql.Types code 1),
            // not as an empty string.
            if (sResultSet.equals("")) {
                cstmt.setNull(3, 1);
            } else {
                cstmt.setString(3, sResultSet);
            }

            // FolderIndex and DestFolderIndex are required: they are parsed with no empty check
            // and no trim, so an empty or space-padded value raises NumberFormatException.
            cstmt.setInt(4, Integer.parseInt(objXMLParser.getValueOf("FolderIndex")));
            cstmt.setInt(5, Integer.parseInt(objXMLParser.getValueOf("DestFolderIndex")));

            sResultSet = objXMLParser.getValueOf("ParentFolderIndex");

            // Optional numeric values are trimmed before parsing, so " 12 " binds as 12, while an
            // empty string binds NULL instead.
            if (sResultSet.equals("")) {
                cstmt.setNull(6, 1);
            } else {
                cstmt.setInt(6, Integer.parseInt(sResultSet.trim()));
            }

            sResultSet = objXMLParser.getValueOf("NameLength");

            if (sResultSet.equals("")) {
                cstmt.setNull(7, 4);
            } else {
                cstmt.setInt(7, Integer.parseInt(sResultSet.trim()));
            }

            // Output 8 is the INTEGER status and 9 a CHAR value; slots 10 to 19 use Oracle's
            // cursor type code -10, so getObject on them returns a ResultSet, which the success
            // branch casts for slots 10, 11 and 12.
            cstmt.registerOutParameter(8, 4);
            cstmt.registerOutParameter(9, 1);
            cstmt.registerOutParameter(10, -10);
            cstmt.registerOutParameter(11, -10);
            cstmt.registerOutParameter(12, -10);
            cstmt.registerOutParameter(13, -10);
            cstmt.registerOutParameter(14, -10);
            cstmt.registerOutParameter(15, -10);
            cstmt.registerOutParameter(16, -10);
            cstmt.registerOutParameter(17, -10);
            cstmt.registerOutParameter(18, -10);
            cstmt.registerOutParameter(19, -10);

            sResultSet = objXMLParser.getValueOf("DuplicateName");

            if (sResultSet.equals("")) {
                cstmt.setNull(20, 1);
            } else {
                cstmt.setString(20, sResultSet);
            }

            // Outputs 21 and 22 supply the LockByUser and LockMessage values written only in the
            // lock-error branch.
            cstmt.registerOutParameter(21, 4);
            cstmt.registerOutParameter(22, 1);

            sResultSet = objXMLParser.getValueOf("DataAlsoFlag");

            if (sResultSet.equals("")) {
                cstmt.setNull(23, 1);
            } else {
                cstmt.setString(23, sResultSet);
            }
            /*
			Set the query timeout with respect to the cabinet
			*/
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));

            // The output slots can only be read after this call, so every getInt, getString and
            // getObject below depends on it.
            cstmt.execute();

            // OUTPUT XML

            int status = cstmt.getInt(8);

            // The reply is built in a fixed order: header from createOutputFile, then Status, then
            // either the error details or the Folder element, then the closing part from
            // closeOutputFile.
            outputXML = new StringBuffer(500);

            outputXML.append(objXMLGenerator.createOutputFile("NGOCopyFolder"));
            outputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));

            // A negative status is the failure path; zero or any positive value goes on to read
            // the cursors.
            if (status < 0) {
                switch (status) {
                    // lock errors report the locking user and the lock message
                    case -50021:
                    case -50026:
                    case -50147:
                    case -50190:

                        iRetCode = cstmt.getInt(21);
                        outputXML.append(objXMLGenerator.writeValueOf("LockByUser", String.valueOf(iRetCode)));

                        // The lock message is read once and used twice: as LockMessage, empty when
                        // the slot was NULL, and as the Error text. When the message is NULL,
                        // Error falls back to JTSDBError's text for the status. For example, a
                        // message of "  msg " produces both LockMessage and Error as "msg".
                        sResultSet = cstmt.getString(22);
                        if (cstmt.wasNull()) {
                            outputXML.append(objXMLGenerator.writeValueOf("LockMessage", null));
                        } else {
                            outputXML.append(objXMLGenerator.writeValueOf("LockMessage", sResultSet.trim()));
                        }

                        if (sResultSet == null) {
                            outputXML.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
                        } else {
                            outputXML.append(objXMLGenerator.writeValueOf("Error", sResultSet.trim()));
                        }

                        break;

                    // Any other negative status carries no lock data, and the Error text comes
                    // from JTSDBError using the status, connection and userDBId.
                    default:
                        outputXML.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));

                }

            } // end main if

            else {
                // The folder cursor is read by column position, so the order and meaning of each
                // element depend on the procedure's select list; positions 13, 19 and 23 are not
                // read here.
                java.sql.ResultSet foldRS = (java.sql.ResultSet) cstmt.getObject(10);

                outputXML.append("<Folder>\n");

                // Only the first row is read; with no row, the Folder element is still written but
                // holds no folder fields.
                if (foldRS.next() == true) {

                    iRetCode = foldRS.getInt(1);
                    outputXML.append(objXMLGenerator.writeValueOf("FolderIndex", String.valueOf(iRetCode)));

                    iRetCode = foldRS.getInt(2);
                    outputXML.append(objXMLGenerator.writeValueOf("ParentFolderIndex", String.valueOf(iRetCode)));

                    // String columns follow one pattern: getString, then wasNull to write an empty
                    // element for SQL NULL, otherwise the trimmed value. Integer columns are
                    // written directly, so a NULL integer appears as 0, because getInt returns 0
                    // for NULL.
                    sResultSet = foldRS.getString(3);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderName", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderName", sResultSet.trim()));
                    }

                    iRetCode = foldRS.getInt(4);
                    outputXML.append(objXMLGenerator.writeValueOf("OwnerIndex", String.valueOf(iRetCode)));

                    sResultSet = foldRS.getString(5);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("CreationDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("CreationDateTime", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(6);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("RevisedDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("RevisedDateTime", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(7);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("AccessDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("AccessDateTime", sResultSet.trim()));
                    }

                    iRetCode = foldRS.getInt(8);
                    outputXML.append(objXMLGenerator.writeValueOf("DataDefIndex", String.valueOf(iRetCode)));

                    sResultSet = foldRS.getString(9);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("AccessType", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("AccessType", sResultSet.trim()));
                    }

                    iRetCode = foldRS.getInt(10);
                    outputXML.append(objXMLGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(iRetCode)));

                    sResultSet = foldRS.getString(11);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderType", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderType", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(12);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderLock", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FolderLock", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(14);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("Location", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("Location", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(15);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("DeletedDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("DeletedDateTime", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(16);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("VersionFlag", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("VersionFlag", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(17);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("ExpiryDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("ExpiryDateTime", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(18);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("Comment", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("Comment", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(20);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("ACL", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("ACL", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(21);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedFlag", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedFlag", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(22);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedDateTime", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedDateTime", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(24);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("ACLMoreFlag", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("ACLMoreFlag", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(25);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("EnableFTSFlag", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("EnableFTSFlag", sResultSet.trim()));
                    }

                    sResultSet = foldRS.getString(26);

                    if (foldRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("LockMessage", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("LockMessage", sResultSet.trim()));
                    }

                }	// end if
                // Each cursor is closed once its row is read, before the next cursor is fetched
                // from the statement.
                foldRS.close();

                // The second cursor supplies the strings for Owner, LockByUser and FinalizedBy;
                // here LockByUser comes from a string column, unlike the integer written in the
                // lock-error branch.
                java.sql.ResultSet userRS = (java.sql.ResultSet) cstmt.getObject(11);

                if (userRS.next() == true) {

                    sResultSet = userRS.getString(1);

                    if (userRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("Owner", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("Owner", sResultSet.trim()));
                    }

                    sResultSet = userRS.getString(2);

                    if (userRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("LockByUser", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("LockByUser", sResultSet.trim()));
                    }

                    sResultSet = userRS.getString(3);

                    if (userRS.wasNull()) {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedBy", null));
                    } else {
                        outputXML.append(objXMLGenerator.writeValueOf("FinalizedBy", sResultSet.trim()));
                    }

                }	// end if
                userRS.close();

                // The third cursor holds three integer counts, appended inside the same Folder
                // element, which is closed only after all three cursors are handled.
                java.sql.ResultSet countRS = (java.sql.ResultSet) cstmt.getObject(12);

                if (countRS.next() == true) {

					iRetCode = countRS.getInt(1);
					outputXML.append(objXMLGenerator.writeValueOf("NoOfSubFolders", String.valueOf(iRetCode)));

					iRetCode = countRS.getInt(2);
					outputXML.append(objXMLGenerator.writeValueOf("NoOfDocuments", String.valueOf(iRetCode)));

					iRetCode = countRS.getInt(3);
					outputXML.append(objXMLGenerator.writeValueOf("NoOfReferencedDocuments", String.valueOf(iRetCode)));

				}	// end if
				countRS.close();
                outputXML.append("</Folder>\n");

            } // end else

            outputXML.append(objXMLGenerator.closeOutputFile("NGOCopyFolder"));

        } catch (SQLException e) {
            // SQL failures map to -1003 with the driver's message; the number-format and
            // null-pointer cases below set no message, so JTSException receives a null sError.
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1003;
            sError = e.getMessage();

        } catch (NumberFormatException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1012;

        } catch (NullPointerException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1001;

        } catch (Exception e) {
            // The specific catches must come before this general Exception catch, because
            // NumberFormatException and NullPointerException are subclasses of it. Error is caught
            // as well, so even a failure such as OutOfMemoryError becomes JTSException code -1000.
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1000;
            sError = e.toString();
        } catch (Error e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            iMainCode = -1000;
            sError = e.toString();
        } finally {
            // Errors from close are swallowed so they cannot replace the JTSException thrown just
            // after, or turn a successful call into a failure.
            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception e) {
            }
            // Because the finally block throws after any caught failure, the return below is
            // reached only when iMainCode is 0, which also means outputXML was built.
            if (iMainCode != 0) {
                throw new JTSException(iMainCode, sError);
            }
        }
        return outputXML.toString();
    }
}
