/*
 * Sends a folder's document index and order-number pairs to the stored procedure
 * PRTChangeDocumentOrder and turns its reply into an XML response. execute reads the user id,
 * folder index and repeated DocumentIndex/DocOrderNo values from the request parser and packs the
 * pairs into one delimited string. It then runs the call with a timeout chosen per cabinet and
 * writes a Status element, followed by either an Error element or a Documents list read from the
 * returned cursor. Caught exceptions become numeric codes, which are rethrown as JTSException only
 * after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOChangeDocumentOrder extends NGOServerInterface
{

    public NGOChangeDocumentOrder()
    {
    }

    /**
     * Builds the whole response in one StringBuffer, which is returned only when no error code was
     * set.
     */
    public String execute(Connection connection, XMLParser xmlparser, XMLGenerator xmlgenerator)
        throws JTSException
    {
        CallableStatement callablestatement = null;
        int errorCode = 0;
        String errorMessage = null;
        StringBuffer stringbuffer = null;
        ResultSet resultset = null;
        try
        {
            callablestatement = connection
                    .prepareCall("{call PRTChangeDocumentOrder(?,?,?,?,?,?,?)}");
            // Kept in a local because the same user id is passed again to JTSDBError when the
            // procedure reports a negative status.
            int userDbId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
            callablestatement.setInt(1, userDbId);
            callablestatement.setString(2, DatabaseTransactionServer.hostName);
            callablestatement.setInt(3, Integer.parseInt(xmlparser.getValueOf("FolderIndex")));
            // The number of DocumentIndex fields sets parameter 4 and also sets how many
            // index/order pairs the loop below reads.
            int documentCount = xmlparser.getNoOfFields("DocumentIndex");
            // With no DocumentIndex fields the count is sent as SQL NULL of java.sql.Types.INTEGER
            // (4) rather than as zero.
            if(documentCount > 0)
                callablestatement.setInt(4, documentCount);
            else
                callablestatement.setNull(4, 4);
            {
                // Pairs are passed as "DocumentIndex#DocOrderNo," entries
                stringbuffer = new StringBuffer(255);
                // The parser is read as a cursor, so getFirstValueOf must come before any
                // getNextValueOf for each tag. For documents 10 and 11 with orders 1 and 2, the
                // string becomes "10#1,11#2,", with a trailing comma after each pair.
                if(documentCount > 0)
                {
                    stringbuffer.append(xmlparser.getFirstValueOf("DocumentIndex"));
                    stringbuffer.append("#");
                    stringbuffer.append(xmlparser.getFirstValueOf("DocOrderNo"));
                    stringbuffer.append(",");
                }
                // Starts at 1 because the first pair was already read above, so a count of 1 skips
                // this loop.
                for(int index = 1; index < documentCount; index++)
                {
                    stringbuffer.append(xmlparser.getNextValueOf("DocumentIndex"));
                    stringbuffer.append("#");
                    stringbuffer.append(xmlparser.getNextValueOf("DocOrderNo"));
                    stringbuffer.append(",");
                }

                // An empty buffer only happens when the count is zero, and then parameter 5 is
                // bound as NULL of java.sql.Types.LONGVARCHAR (-1).
                if(stringbuffer.length() == 0)
                    callablestatement.setNull(5, -1);
                else
                    callablestatement.setString(5, stringbuffer.toString());
                // Both output parameters must be registered before execute. Parameter 6 is the
                // integer status and parameter 7 is read back below as a ResultSet.
                callablestatement.registerOutParameter(6, 4);
                callablestatement.registerOutParameter(7, -10);
                // The timeout is looked up by the request's CabinetName, so different cabinets can
                // have different limits.
                callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                        xmlparser.getValueOf("CabinetName")));
                callablestatement.execute();
                // The buffer is replaced here because the pair string has already been bound to
                // parameter 5 and is no longer needed.
                stringbuffer = new StringBuffer(500);
                stringbuffer.append(xmlgenerator.createOutputFile("NGOChangeDocumentOrder"));
                int status = callablestatement.getInt(6);
                stringbuffer.append(xmlgenerator.writeValueOf("Status", String.valueOf(status)));
                // A negative status gives an Error element built from the status code, the
                // connection and the user id, and in that case no Documents element is written.
                if(status < 0)
                {
                    stringbuffer.append(xmlgenerator.writeValueOf("Error", JTSDBError.getMessage(status, connection,
                            userDbId)));
                } else
                {
                    stringbuffer.append("<Documents>\n");
                    // The cursor comes from output parameter 7. Columns 3, 14, 23, 26, 27, 33, 35,
                    // 36 and 38 are never read, so they do not appear in the output.
                    resultset = (ResultSet)callablestatement.getObject(7);
                    while(resultset.next()) 
                    {
                        stringbuffer.append("<Document>\n");
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentIndex", resultset
                                .getString(1)));
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentVersionNo", resultset
                                .getString(2)));
                        // wasNull reports on the most recent get call, so each getString must come
                        // directly before its wasNull check. A NULL column is written as null, and
                        // any other value is trimmed first.
                        String documentName = resultset.getString(4);
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentName", resultset.wasNull() ? null
                                : documentName.trim()));
                        stringbuffer.append(xmlgenerator.writeValueOf("OwnerIndex", resultset.getString(5)));
                        String creationDateTime = resultset.getString(6);
                        stringbuffer.append(xmlgenerator.writeValueOf("CreationDateTime", resultset.wasNull() ? null : creationDateTime.trim()));
                        String revisedDateTime = resultset.getString(7);
                        stringbuffer.append(xmlgenerator.writeValueOf("RevisedDateTime", resultset.wasNull() ? null : revisedDateTime.trim()));
                        String accessDateTime = resultset.getString(8);
                        stringbuffer.append(xmlgenerator.writeValueOf("AccessDateTime", resultset.wasNull() ? null : accessDateTime.trim()));
                        stringbuffer.append("<DataDefinition>\n");
                        stringbuffer.append(xmlgenerator.writeValueOf("DataDefIndex", resultset.getString(9)));
                        stringbuffer.append("</DataDefinition>\n");
                        String versionFlag = resultset.getString(10);
                        stringbuffer.append(xmlgenerator.writeValueOf("VersionFlag", resultset.wasNull() ? null : versionFlag.trim()));
                        String accessType = resultset.getString(11);
                        stringbuffer.append(xmlgenerator.writeValueOf("AccessType", resultset.wasNull() ? null : accessType.trim()));
                        String documentType = resultset.getString(12);
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentType", resultset.wasNull() ? null : documentType.trim()));
                        stringbuffer.append(xmlgenerator.writeValueOf("CreatedByApp", resultset.getString(13)));
                        // Columns 15 and 16 are joined into one ISIndex value with a trailing
                        // separator; for example "5" and "2" give "5#2#".
                        String isIndex = resultset.getString(15).trim();
                        isIndex += "#";
                        isIndex += resultset.getString(16).trim();
                        isIndex += "#";
                        stringbuffer.append(xmlgenerator.writeValueOf("ISIndex", isIndex));
                        stringbuffer.append(xmlgenerator.writeValueOf("NoOfPages", resultset.getString(17)));
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentSize", resultset.getString(18)));
                        stringbuffer.append(xmlgenerator.writeValueOf("FTSDocumentIndex", resultset.getString(19)));
                        String odmaDocumentIndex = resultset.getString(20);
                        stringbuffer.append(xmlgenerator.writeValueOf("ODMADocumentIndex", resultset.wasNull() ? null : odmaDocumentIndex.trim()));
                        String enableLog = resultset.getString(21);
                        stringbuffer.append(xmlgenerator.writeValueOf("EnableLog", resultset.wasNull() ? null : enableLog.trim()));
                        String documentLock = resultset.getString(22);
                        stringbuffer.append(xmlgenerator.writeValueOf("DocumentLock", resultset.wasNull() ? null : documentLock.trim()));
                        String comment = resultset.getString(24);
                        stringbuffer.append(xmlgenerator.writeValueOf("Comment", resultset.wasNull() ? null : comment.trim()));
                        String author = resultset.getString(25);
                        stringbuffer.append(xmlgenerator.writeValueOf("Author", resultset.wasNull() ? null : author.trim()));
                        // Column 28 is written under the tag name Author, the same tag used for
                        // column 25 just above.
                        String column28 = resultset.getString(28);
                        stringbuffer.append(xmlgenerator.writeValueOf("Author", resultset.wasNull() ? null : column28.trim()));
                        String docStatus = resultset.getString(29);
                        stringbuffer.append(xmlgenerator.writeValueOf("DocStatus", resultset.wasNull() ? null : docStatus.trim()));
                        String expiryDateTime = resultset.getString(30);
                        stringbuffer.append(xmlgenerator.writeValueOf("ExpiryDateTime", resultset.wasNull() ? null : expiryDateTime.trim()));
                        String finalizedFlag = resultset.getString(31);
                        stringbuffer.append(xmlgenerator.writeValueOf("FinalizedFlag", resultset.wasNull() ? null : finalizedFlag.trim()));
                        String finalizedDateTime = resultset.getString(32);
                        stringbuffer.append(xmlgenerator.writeValueOf("FinalizedDateTime", resultset.wasNull() ? null : finalizedDateTime.trim()));
                        String checkoutStatus = resultset.getString(34);
                        stringbuffer.append(xmlgenerator.writeValueOf("CheckoutStatus", resultset.wasNull() ? null : checkoutStatus.trim()));
                        String usefulInfo = resultset.getString(37);
                        stringbuffer.append(xmlgenerator.writeValueOf("UsefulInfo", resultset.wasNull() ? null : usefulInfo.trim()));
                        String aclMoreFlag = resultset.getString(39);
                        stringbuffer.append(xmlgenerator.writeValueOf("ACLMoreFlag", resultset.wasNull() ? null : aclMoreFlag.trim()));
                        stringbuffer.append(xmlgenerator.writeValueOf("ParentFolderIndex", resultset.getString(40)));
                        stringbuffer.append(xmlgenerator.writeValueOf("DocOrderNo", resultset.getString(41)));
                        stringbuffer.append("</Document>\n");
                    }
                    // The cursor is closed once all rows are read and before the Documents element
                    // is closed. The callable statement itself is closed in the finally block.
                    resultset.close();
                    stringbuffer.append("</Documents>\n");
                }
            }
            // Reached in both status branches, so the output wrapper is always closed when the
            // call succeeds.
            stringbuffer.append(xmlgenerator.closeOutputFile("NGOChangeDocumentOrder"));
        }
        catch(SQLException sqlexception)
        {
            // The full exception is logged at debug level before it is reduced to a code and
            // message.
            DatabaseTransactionServer.errorlog.debug("", sqlexception);
            errorCode = -1003;
            // When the vendor error code is 0, only SQLState 08S01 produces a message, taken from
            // JTSSQLError with the state appended. For every other SQLState the message stays
            // null.
            if(sqlexception.getErrorCode() == 0)
            {
                if(sqlexception.getSQLState().equalsIgnoreCase("08S01"))
                    errorMessage = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
            } else
            {
                errorMessage = sqlexception.getMessage();
            }
        }
        catch(NumberFormatException _ex)
        {
            // Covers failed integer parsing of the UserDBId or FolderIndex request values.
            errorCode = -1012;
        }
        catch(NullPointerException _ex)
        {
            // Any NullPointerException thrown inside the try block is reported under this code
            // without a message.
            errorCode = -1001;
        }
        catch(Exception exception)
        {
            errorCode = -1000;
            errorMessage = exception.toString();
        }
        catch(Error error)
        {
            errorCode = -1000;
            errorMessage = error.toString();
        }
        finally
        {
            try
            {
                // Closing happens before the error check below, so the statement is released even
                // when a JTSException is about to be thrown.
                if(callablestatement != null)
                {
                    callablestatement.close();
                    callablestatement = null;
                }
            }
            catch(Exception _ex) { }
            // The exception is thrown from the finally block, so the return below runs only when
            // errorCode is still 0.
            if(errorCode != 0)
                throw new JTSException(errorCode, errorMessage);
        }
        // Returns the complete XML text: the output header, the Status element, then either the
        // Error element or the Documents list, and finally the closing tag.
        return stringbuffer.toString();
    }
}
