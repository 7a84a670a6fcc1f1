/*
 * Copies one document into a destination folder through the stored procedure PRTCopyDocument and
 * returns the outcome as an XML reply. Request values read from the XMLParser are bound to the
 * procedure's 25 parameters, the procedure runs, and the status in out parameter 9 decides the
 * reply. A non-negative status produces a Document element built from ref cursors 12 to 20. Four
 * specific codes produce lock details from parameters 24 and 25, and any other status produces an
 * error message. Every failure is logged, the statement is closed, and a JTSException carrying a
 * numeric code is thrown.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import oracle.jdbc.OracleTypes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class NGOCopyDocument extends NGOServerInterface {

    /**
     * Returns the whole reply as one string. Every Exception and Error is caught and turned into a
     * JTSException thrown from the finally block, so a caller receives either a complete reply or
     * an exception, never a partly built buffer.
     */
    public String execute(Connection sqlConn, XMLParser objParser, XMLGenerator xmlgen) throws JTSException{
        int errValue = 0;
        String errString = null;
        int mainCode = 0;
        StringBuffer sbBuffer = null;
        CallableStatement cStmt = null;
        try{
            // There are 25 placeholders, and each one must be bound or registered as an out
            // parameter before execute. The positions used below must match the procedure's
            // parameter order exactly.
            cStmt = sqlConn.prepareCall("{call PRTCopyDocument(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // The parsed user id is kept because JTSDBError.getMessage needs it later. A
            // non-numeric value throws NumberFormatException, which is reported as -1012.
            int userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
            cStmt.setInt(1, userDBId);
            cStmt.setString(2, DatabaseTransactionServer.hostName);
            String tempStr;
            tempStr = objParser.getValueOf("CurrentDateTime");

            // An empty string is treated as absent and bound as SQL NULL. If getValueOf returned
            // null, equals would throw NullPointerException here, reported as -1001. The optional
            // inputs below follow the same pattern.
            if(tempStr.equals("")){
                cStmt.setNull(3, Types.CHAR);
            } else{
                cStmt.setString(3,tempStr);
            }

            // DocumentIndex and DestFolderIndex are not checked for emptiness, so an empty or
            // non-numeric value throws NumberFormatException and aborts the call.
            cStmt.setInt(4, Integer.parseInt(objParser.getValueOf("DocumentIndex")));
            cStmt.setInt(5, Integer.parseInt(objParser.getValueOf("DestFolderIndex")));
            // Parameter 6 is bound to the constant "Y" whatever the request contains.
            cStmt.setString(6, "Y");

            tempStr = objParser.getValueOf("ParentFolderIndex");
            if(tempStr.equals("")){
                cStmt.setNull(7, Types.INTEGER);
            }else{
                // The value is trimmed first because Integer.parseInt rejects surrounding spaces;
                // for example, " 12 " becomes 12.
                cStmt.setInt(7, Integer.parseInt(tempStr.trim()));
            }

            tempStr = objParser.getValueOf("NameLength");
            if(tempStr.equals("")){
                cStmt.setNull(8, Types.INTEGER);
            }else{
                cStmt.setInt(8, Integer.parseInt(tempStr.trim()));
            }

            // Parameter 9 carries the status and 10 and 11 carry text. Parameters 12 to 21 are
            // Oracle ref cursors that are fetched as ResultSet objects after execute.
            cStmt.registerOutParameter(9, Types.INTEGER);
            cStmt.registerOutParameter(10, Types.CHAR);
            cStmt.registerOutParameter(11, Types.CHAR);
            cStmt.registerOutParameter(12, OracleTypes.CURSOR);
            cStmt.registerOutParameter(13, OracleTypes.CURSOR);

            cStmt.registerOutParameter(14,OracleTypes.CURSOR);
            cStmt.registerOutParameter(15,OracleTypes.CURSOR);
            cStmt.registerOutParameter(16,OracleTypes.CURSOR);
            cStmt.registerOutParameter(17,OracleTypes.CURSOR);
            cStmt.registerOutParameter(18,OracleTypes.CURSOR);
            cStmt.registerOutParameter(19,OracleTypes.CURSOR);
            cStmt.registerOutParameter(20,OracleTypes.CURSOR);
            cStmt.registerOutParameter(21,OracleTypes.CURSOR);

            tempStr = objParser.getValueOf("DuplicateName");
            if(!tempStr.equals("")){
                cStmt.setString(22, tempStr);
            }else{
                cStmt.setNull(22, Types.CHAR);
            }

            tempStr = objParser.getValueOf("CopyVersions");
            if(!tempStr.equals("")){
                cStmt.setString(23, tempStr);
            }else{
                cStmt.setNull(23, Types.CHAR);
            }

            // Parameters 24 and 25 are read only in the lock branch further down.
            cStmt.registerOutParameter(24, Types.INTEGER);
            cStmt.registerOutParameter(25, Types.CHAR);

            // The timeout is looked up in the server properties by the request's CabinetName and
            // applied before execute.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName"));
            cStmt.setQueryTimeout(queryTimeout);
            cStmt.execute();

            // The status read from parameter 9 selects one of three reply shapes below.
            mainCode = cStmt.getInt(9);
            sbBuffer =  new StringBuffer(500);
            sbBuffer.append(xmlgen.createOutputFile("NGOCopyDocument"));

            sbBuffer.append(xmlgen.writeValueOf("Status",String.valueOf(mainCode)));
            if(mainCode >= 0){
                String strTmp = cStmt.getString(10);

                // wasNull reports on the most recently read value, so it must directly follow
                // getString(10). A NULL yields an empty element instead of calling trim on null.
                sbBuffer.append(xmlgen.writeValueOf("LoginUserRights", (cStmt.wasNull())? "":strTmp.trim()));
                // Only the first row of cursor 12 is used. The Document element is opened before
                // that row is checked, so it appears even when the cursor is empty, and it is
                // closed only after cursors 13 to 20 have been written.
                ResultSet rs = (ResultSet)cStmt.getObject(12);
                sbBuffer.append("<Document>");
                if(rs.next()){

                    // Columns are read by position, and unlisted positions such as 5, 11, 16 and
                    // 25 are skipped. getInt returns 0 for SQL NULL, so numeric columns without a
                    // wasNull check are written as "0".
                    sbBuffer.append(xmlgen.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
                    sbBuffer.append(xmlgen.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
                    sbBuffer.append(xmlgen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(3))));
                    // String.valueOf(float) always prints a decimal point, so a stored version of
                    // 1 is written as "1.0".
                    sbBuffer.append(xmlgen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));

                    String documentName = rs.getString(6);
                    // For text columns, a NULL passes null to writeValueOf rather than an empty
                    // string, so the output in that case depends on XMLGenerator.
                    sbBuffer.append(xmlgen.writeValueOf("DocumentName", (rs.wasNull()) ? null:documentName.trim()));

                    sbBuffer.append(xmlgen.writeValueOf("OwnerIndex", rs.getString(7)));

                    String creationDateTime = rs.getString(8);
                    sbBuffer.append(xmlgen.writeValueOf("CreationDateTime", (rs.wasNull()) ? null:creationDateTime.trim()));

                    String revisedDateTime = rs.getString(9);
                    sbBuffer.append(xmlgen.writeValueOf("RevisedDateTime", (rs.wasNull()) ? null:revisedDateTime.trim()));

                    String accessDateTime = rs.getString(10);
                    sbBuffer.append(xmlgen.writeValueOf("AccessDateTime", (rs.wasNull()) ? null:accessDateTime.trim()));

                    String versionFlag = rs.getString(12);
                    sbBuffer.append(xmlgen.writeValueOf("VersionFlag", (rs.wasNull()) ? null:versionFlag.trim()));

                    String accessType = rs.getString(13);
                    sbBuffer.append(xmlgen.writeValueOf("AccessType", (rs.wasNull()) ? null:accessType.trim()));

                    String documentType = rs.getString(14);
                    sbBuffer.append(xmlgen.writeValueOf("DocumentType", (rs.wasNull()) ? null:documentType.trim()));

                    int createdByApp = rs.getInt(15);
                    // Because getInt returns 0 for NULL, the wasNull check is what separates a
                    // real 0 from a missing value.
                    sbBuffer.append(xmlgen.writeValueOf("CreatedByApp", (rs.wasNull()) ? null:String.valueOf(createdByApp)));

                    // ISIndex is "<imageIndex>#<volumeId>"
                    int mImageIndex = rs.getInt(17);
                    String isIndex = mImageIndex + "#";
                    mImageIndex = rs.getInt(18);
                    isIndex += mImageIndex;
                    // Neither column is checked for NULL. For example, 245 and 3 give "245#3", and
                    // two NULL columns give "0#0".
                    sbBuffer.append(xmlgen.writeValueOf("ISIndex", isIndex));

                    sbBuffer.append(xmlgen.writeValueOf("NoOfPages", String.valueOf(rs.getInt(19))));

                    sbBuffer.append(xmlgen.writeValueOf("DocumentSize", String.valueOf(rs.getInt(20))));

                    sbBuffer.append(xmlgen.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(21))));

                    String odmaDocumentIndex = rs.getString(22);
                    sbBuffer.append(xmlgen.writeValueOf("ODMADocumentIndex", (rs.wasNull()) ? null:odmaDocumentIndex.trim()));

                    String enableLog = rs.getString(23);
                    sbBuffer.append(xmlgen.writeValueOf("EnableLog", (rs.wasNull()) ? null:enableLog.trim()));

                    String documentLock = rs.getString(24);
                    sbBuffer.append(xmlgen.writeValueOf("DocumentLock", (rs.wasNull()) ? null:documentLock.trim()));

                    String comment = rs.getString(26);
                    sbBuffer.append(xmlgen.writeValueOf("Comment", (rs.wasNull()) ? null:comment.trim()));

                    String author = rs.getString(27);
                    sbBuffer.append(xmlgen.writeValueOf("Author", (rs.wasNull()) ? null:author.trim()));

                    String ftsFlag = rs.getString(30);
                    sbBuffer.append(xmlgen.writeValueOf("FTSFlag", (rs.wasNull()) ? null:ftsFlag.trim()));

                    String docStatus = rs.getString(31);
                    sbBuffer.append(xmlgen.writeValueOf("DocStatus", (rs.wasNull()) ? null:docStatus.trim()));

                    String expiryDateTime = rs.getString(32);
                    sbBuffer.append(xmlgen.writeValueOf("ExpiryDateTime", (rs.wasNull()) ? null:expiryDateTime.trim()));

                    String finalizedFlag = rs.getString(33);
                    sbBuffer.append(xmlgen.writeValueOf("FinalizedFlag", (rs.wasNull()) ? null:finalizedFlag.trim()));

                    String finalizedDateTime = rs.getString(34);
                    sbBuffer.append(xmlgen.writeValueOf("FinalizedDateTime", (rs.wasNull()) ? null:finalizedDateTime.trim()));

                    String checkoutStatus = rs.getString(36);
                    sbBuffer.append(xmlgen.writeValueOf("CheckoutStatus", (rs.wasNull()) ? null:checkoutStatus.trim()));

                    String acl = rs.getString(39);
                    sbBuffer.append(xmlgen.writeValueOf("ACL", (rs.wasNull()) ? null:acl.trim()));

                    String aclMoreFlag = rs.getString(41);
                    sbBuffer.append(xmlgen.writeValueOf("ACLMoreFlag", (rs.wasNull()) ? null:aclMoreFlag.trim()));

                    String createdByAppName = rs.getString(42);
                    sbBuffer.append(xmlgen.writeValueOf("CreatedByAppName", (rs.wasNull()) ? null:createdByAppName.trim()));

                    String pullPrintFlag = rs.getString(43);
                    sbBuffer.append(xmlgen.writeValueOf("PullPrintFlag", (rs.wasNull()) ? null:pullPrintFlag.trim()));

                    String thumbNailFlag = rs.getString(45);
                    sbBuffer.append(xmlgen.writeValueOf("ThumbNailFlag", (rs.wasNull()) ? null:thumbNailFlag.trim()));
                }
                rs.close();
                // Cursor 13's values go into the same Document element. Its CreatedByApp is
                // therefore written as a second element, as text, next to the numeric one from
                // cursor 12.
                rs = (ResultSet)cStmt.getObject(13);
                if(rs.next()){
                    strTmp = rs.getString(1);
                    sbBuffer.append(xmlgen.writeValueOf("Owner", (rs.wasNull()) ? null:strTmp.trim()));

                    strTmp = rs.getString(2);
                    sbBuffer.append(xmlgen.writeValueOf("LockByUser", (rs.wasNull()) ? null:strTmp.trim()));

                    strTmp = rs.getString(4);
                    sbBuffer.append(xmlgen.writeValueOf("FinalizedBy", (rs.wasNull()) ? null:strTmp.trim()));

                    strTmp = rs.getString(5);
                    sbBuffer.append(xmlgen.writeValueOf("CheckoutBy", (rs.wasNull()) ? null:strTmp.trim()));

                    strTmp = rs.getString(7);
                    sbBuffer.append(xmlgen.writeValueOf("CreatedByApp", (rs.wasNull()) ? null:strTmp.trim()));

                    strTmp = rs.getString(8);
                    sbBuffer.append(xmlgen.writeValueOf("DataDefName", (rs.wasNull()) ? null:strTmp.trim()));
                }
                rs.close();
                // The first column of cursor 14 holds the keywords joined by '#'.
                rs = (ResultSet)cStmt.getObject(14);

                if(rs.next()){
                    strTmp = rs.getString(1);

                    strTmp = (rs.wasNull()) ? "" : strTmp.trim();
                    if(strTmp.length()!=0){
                        // StringTokenizer skips empty tokens, so "a#b##c" gives three Keyword
                        // elements. A value of just "#" passes the length check but gives an empty
                        // Keywords element.
                        StringTokenizer keywordTokens = new StringTokenizer(strTmp,"#");
                        sbBuffer.append("<Keywords>");
                        while(keywordTokens.hasMoreElements()){
                            sbBuffer.append("<KeywordProperty><Keyword>");
                            // The token is appended directly rather than through writeValueOf.
                            sbBuffer.append(keywordTokens.nextToken());
                            sbBuffer.append("</Keyword></KeywordProperty>");
                        }
                        sbBuffer.append("</Keywords>");
                    }
                }
                rs.close();

                sbBuffer.append("<GlobalIndexes>\n");
                // Cursors 15 to 20 (index < 21) each add zero or more Field elements to one shared
                // GlobalIndexes list. Each cursor is closed before the next one is fetched.
                for(int index=15; index<21; index++){
                    rs = (ResultSet)cStmt.getObject(index);
                    while(rs.next()){
                        sbBuffer.append("<Field>");
                        // In this list, NULL text columns become "" rather than null, unlike the
                        // document properties above, while the getInt columns become "0".
                        sbBuffer.append(xmlgen.writeValueOf("IndexId",String.valueOf(rs.getInt(1))));

                        strTmp = rs.getString(2);
                        strTmp = (rs.wasNull()) ? "" : strTmp.trim();
                        sbBuffer.append(xmlgen.writeValueOf("IndexName",strTmp));

                        strTmp = rs.getString(3);
                        strTmp = (rs.wasNull()) ? "" : strTmp.trim();
                        sbBuffer.append(xmlgen.writeValueOf("IndexType",strTmp));

                        sbBuffer.append(xmlgen.writeValueOf("IndexLength",String.valueOf(rs.getInt(4))));

                        strTmp = rs.getString(5);
                        strTmp = (rs.wasNull()) ? "" : strTmp.trim();
                        sbBuffer.append(xmlgen.writeValueOf("IndexFlag",strTmp));

                        strTmp = rs.getString(6);
                        strTmp = (rs.wasNull()) ? "" : strTmp.trim();
                        sbBuffer.append(xmlgen.writeValueOf("IndexValue",strTmp));

                        sbBuffer.append("</Field>");
                    }
                    rs.close();
                }
                sbBuffer.append("</GlobalIndexes>\n");

                sbBuffer.append("</Document>");
            }else if(mainCode==-50021 || mainCode==-50026 || mainCode==-50147 || mainCode==-50190){
                    sbBuffer.append(xmlgen.writeValueOf("LockByUser", String.valueOf(cStmt.getInt(24))));
                    String tmpStr = cStmt.getString(25);
                    // wasNull here refers to getString(25), the value read just before it.
                    sbBuffer.append(xmlgen.writeValueOf("LockMessage", cStmt.wasNull() ? null : tmpStr.trim()));
                    // When parameter 25 has text, that text is written as both LockMessage and
                    // Error. When it is NULL, Error falls back to the lookup from JTSDBError.
                    if(tmpStr == null){
                        sbBuffer.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(mainCode,sqlConn,userDBId)));
                    }else{
                        sbBuffer.append(xmlgen.writeValueOf("Error",tmpStr.trim()));
                    }
            }else{
                // The message is looked up using the same connection and user id as the request.
                sbBuffer.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(mainCode,sqlConn,userDBId)));
            }
            // Error statuses still return a normal reply that ends with the closing tag; only
            // caught exceptions turn into a JTSException.
            sbBuffer.append(xmlgen.closeOutputFile("NGOCopyDocument"));
        }catch(SQLException sqle){
            // Each handler logs the exception and records a code. SQLException maps to -1003 with
            // the driver's message, NumberFormatException to -1012, NullPointerException to -1001,
            // and anything else to -1000. The first two specific types leave errString null.
            DatabaseTransactionServer.errorlog.debug("",sqle);
            errValue=-1003;
            errString=sqle.getMessage();
        }catch(NumberFormatException ne){
            DatabaseTransactionServer.errorlog.debug("",ne);
            errValue=-1012;
        }catch(NullPointerException npe){
            DatabaseTransactionServer.errorlog.debug("",npe);
            errValue= -1001;
        }catch(Exception e){
            DatabaseTransactionServer.errorlog.debug("",e);
            errValue= -1000;
            errString= e.toString();
        }catch(Error err){
            // Errors such as OutOfMemoryError are caught as well and mapped to -1000 with their
            // text.
            DatabaseTransactionServer.errorlog.debug("",err);
            errValue= -1000;
            errString= err.toString();
        }finally {
            // A failure while closing is ignored, so it never replaces the code recorded above.
            try{
                if(cStmt!=null){
                    cStmt.close();
                    cStmt = null;
                }
            }catch(Exception e){
            }
            // Because every exception was caught, this throw after cleanup is the only way a
            // failure leaves the method.
            if(errValue!=0){
                 throw new JTSException(errValue,errString);
            }
        }
        // This line is reached only when errValue is 0, so the buffer has been fully built.
        return sbBuffer.toString();
    }
}
