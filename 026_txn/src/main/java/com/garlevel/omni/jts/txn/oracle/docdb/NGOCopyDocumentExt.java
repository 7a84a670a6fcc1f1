/*
 * Copies a batch of documents into one destination folder through the stored procedure
 * PRTCopyDocumentExt and returns the outcome as an XML reply. The repeated
 * DocumentIndex/ParentFolderIndex pairs in the request are packed into a single delimited string
 * and bound with the other inputs to 14 parameters. After execute, the status in parameter 8
 * decides the reply. Exactly zero lists the copied documents from cursor 9 and the failed ones
 * from cursor 10. Four specific codes report lock details from parameters 13 and 14, and any other
 * status reports an error message. Failures are mapped to JTSException codes after the statement
 * is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOCopyDocumentExt extends NGOServerInterface {

    /**
     * Returns the full reply string, or throws a JTSException from the finally block when any
     * Exception or Error was caught.
     */
    public String execute(Connection sqlConn, XMLParser objParser, XMLGenerator xmlgen) throws JTSException{
        int errValue= 0;
        String errString=null;
        StringBuffer sbBuffer=null;
        CallableStatement cStmt = null;
        int mainCode = 0;
        ResultSet rs;
        try{
            // There are 14 placeholders, each bound or registered before execute, in the
            // procedure's parameter order.
            cStmt = sqlConn.prepareCall("{call PRTCopyDocumentExt(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // The user id is kept for the JTSDBError lookup later. A non-numeric value is reported
            // as -1012.
            int userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
            cStmt.setInt(1, userDBId);
            cStmt.setString(2, DatabaseTransactionServer.hostName);

            String tempStr;
            tempStr = objParser.getValueOf("CurrentDateTime");

            // An empty request value is bound as SQL NULL; the optional inputs below work the same
            // way.
            if(tempStr.equals("")){
                cStmt.setNull(3, Types.CHAR);
            } else{
                cStmt.setString(3,tempStr);
            }

            // DestFolderIndex has no empty check, so it must be numeric or the call aborts with
            // -1012.
            cStmt.setInt(4, Integer.parseInt(objParser.getValueOf("DestFolderIndex")));
            tempStr = objParser.getValueOf("DataAlsoFlag");
            if(tempStr.equals("")){
                cStmt.setNull(5, Types.CHAR);
            }else{
                cStmt.setString(5, tempStr);
            }
            tempStr = objParser.getValueOf("NameLength");
            if(tempStr.equals("")){
                cStmt.setNull(6, Types.INTEGER);
            }else{
                // The value is trimmed first so that surrounding spaces do not make parseInt fail.
                cStmt.setInt(6, Integer.parseInt(tempStr.trim()));
            }

            // Pack documents as "<DocumentIndex>Char255<ParentFolderIndex>Char252" pairs
            int fieldCount = objParser.getNoOfFields("Document");
            // This buffer is only scratch for the packed list and is replaced at the reply stage.
            // For example, documents 10 in folder 3 and 11 in folder 4 give "10", Char255, "3",
            // Char252, "11", Char255, "4", Char252. The walk needs getFirstValueOf before the
            // getNextValueOf calls.
            sbBuffer = new StringBuffer(25);
            if(fieldCount > 0){
                sbBuffer.append(objParser.getFirstValueOf("DocumentIndex"));
                sbBuffer.append(JTSConstant.Char255);
                sbBuffer.append(objParser.getFirstValueOf("ParentFolderIndex"));
                sbBuffer.append(JTSConstant.Char252);
                // The loop starts at 1 because the first pair was already read above, so
                // fieldCount pairs are appended in total.
                for(int index = 1; index < fieldCount; index++){
                    sbBuffer.append(objParser.getNextValueOf("DocumentIndex"));
                    sbBuffer.append(JTSConstant.Char255);
                    sbBuffer.append(objParser.getNextValueOf("ParentFolderIndex"));
                    sbBuffer.append(JTSConstant.Char252);
                }
            }
            // The buffer is empty only when there are no Document fields. Pairs with empty values
            // still add separators and are sent as a string.
            if(sbBuffer.length() == 0){
                cStmt.setNull(7, Types.CHAR);
            }else{
                cStmt.setString(7, sbBuffer.toString());
            }

            // Parameter 8 is the status, cursor 9 lists the copied documents, and cursor 10 lists
            // the documents that failed.
            cStmt.registerOutParameter(8,Types.INTEGER);
            cStmt.registerOutParameter(9, OracleTypes.CURSOR);
            cStmt.registerOutParameter(10,OracleTypes.CURSOR);

            tempStr = objParser.getValueOf("DuplicateName");
            if(!tempStr.equals("")){
                cStmt.setString(11, tempStr);
            }else{
                cStmt.setNull(11, Types.CHAR);
            }
            tempStr = objParser.getValueOf("CopyVersions");
            if(!tempStr.equals("")){
                cStmt.setString(12, tempStr);
            }else{
                cStmt.setNull(12, Types.CHAR);
            }

            // Parameters 13 and 14 are read only in the lock branch.
            cStmt.registerOutParameter(13, Types.INTEGER);
            cStmt.registerOutParameter(14, Types.CHAR);
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName"));
            cStmt.setQueryTimeout(queryTimeout);
            cStmt.execute();
            // The status from parameter 8 selects the reply shape below.
            mainCode = cStmt.getInt(8);

            sbBuffer =  new StringBuffer(500);
            sbBuffer.append(xmlgen.createOutputFile("NGOCopyDocumentExt"));

            sbBuffer.append(xmlgen.writeValueOf("Status",String.valueOf(mainCode)));
            // Only a status of exactly zero produces the lists. Any other value, positive ones
            // included, falls to the branches below, and the inner check is always true here.
            if(mainCode == 0){
                if(mainCode >=0){
                    sbBuffer.append("<Documents>");
                    // Each row of cursor 9 becomes one Document element, so no rows give an empty
                    // Documents element.
                    rs = (ResultSet)cStmt.getObject(9);
                    while(rs.next()){

                        sbBuffer.append("<Document>");

                        // Columns are read by the same positions as the single-document copy.
                        // getInt columns without a wasNull check write "0" for NULL.
                        sbBuffer.append(xmlgen.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
                        sbBuffer.append(xmlgen.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
                        sbBuffer.append(xmlgen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(3))));
                        sbBuffer.append(xmlgen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));

                        String documentName = rs.getString(6);
                        // wasNull must directly follow the getString it checks. A NULL text column
                        // passes null to writeValueOf.
                        sbBuffer.append(xmlgen.writeValueOf("DocumentName", (rs.wasNull()) ? null:documentName.trim()));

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
                        // The wasNull check separates a real 0 from a NULL, since getInt returns 0
                        // for both.
                        sbBuffer.append(xmlgen.writeValueOf("CreatedByApp", (rs.wasNull()) ? null:String.valueOf(createdByApp)));

                        // ISIndex is "<imageIndex>#<volumeId>"
                        int mImageIndex = rs.getInt(17);
                        String isIndex = mImageIndex + "#";
                        mImageIndex = rs.getInt(18);
                        isIndex += mImageIndex;
                        // For example, 245 and 3 give "245#3", and NULL columns give "0#0".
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

                        sbBuffer.append("</Document>\n");
                    }
                    rs.close();
                    sbBuffer.append("</Documents>");
                    // Each row of cursor 10 gives a document index and its own status. That status
                    // is written inside FailedDocument and is separate from the top-level Status.
                    rs = (ResultSet)cStmt.getObject(10);
                    sbBuffer.append("<FailedDocuments>");
                    while(rs.next()){
                        sbBuffer.append("<FailedDocument>");
                        sbBuffer.append(xmlgen.writeValueOf("DocumentIndex",String.valueOf(rs.getInt(1))));
                        rs.getInt(2);
                        sbBuffer.append(xmlgen.writeValueOf("Status",String.valueOf(rs.getInt(2))));
                        sbBuffer.append("</FailedDocument>\n");
                    }
                    rs.close();
                    sbBuffer.append("</FailedDocuments>\n");
                }
            }else if(mainCode==-50021 || mainCode==-50026 || mainCode==-50147 || mainCode==-50190){
                    // For these four codes, parameter 13 gives LockByUser and parameter 14 gives
                    // the lock text.
                    sbBuffer.append(xmlgen.writeValueOf("LockByUser", String.valueOf(cStmt.getInt(13))));
                    String tmpStr = cStmt.getString(14);
                    // wasNull here refers to getString(14), read just before it.
                    sbBuffer.append(xmlgen.writeValueOf("LockMessage", cStmt.wasNull() ? null : tmpStr.trim()));
                    // When there is lock text, it is used as the Error message as well. Otherwise
                    // the message comes from JTSDBError.
                    if(tmpStr == null){
                        sbBuffer.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(mainCode,sqlConn,userDBId)));
                    }else{
                        sbBuffer.append(xmlgen.writeValueOf("Error",tmpStr.trim()));
                    }
            }else{
                // Every other non-zero status gets the message looked up for its code.
                sbBuffer.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(mainCode,sqlConn,userDBId)));
            }
            // Error statuses still return a normal reply ending with the closing tag.
            sbBuffer.append(xmlgen.closeOutputFile("NGOCopyDocumentExt"));
        }catch(SQLException sqle){
            // SQLException maps to -1003 with the driver's message, NumberFormatException to
            // -1012, NullPointerException to -1001, and any other Exception or Error to -1000.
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
            DatabaseTransactionServer.errorlog.debug("",err);
            errValue= -1000;
            errString= err.toString();
        }finally {
            // Closing errors are ignored so they cannot replace the recorded code.
            try{
                if(cStmt!=null){
                    cStmt.close();
                    cStmt = null;
                }
            }catch(Exception e){
            }
            // The exception is thrown only after the statement has been closed.
            if(errValue!=0){
                 throw new JTSException(errValue,errString);
            }
        }
        // This line is reached only without a recorded error, when the buffer holds the finished
        // reply.
        return sbBuffer.toString();
    }
}
