/*
 * Moves a document into a destination folder by calling the PRTMoveDocument stored procedure, then
 * renders the result as an XML response. The execute method reads request values from the
 * XMLParser and maps each one to a positional IN parameter, with empty values sent as SQL NULL. It
 * registers the OUT parameters and cursors, runs the call with a cabinet-specific timeout, and
 * reads the status OUT parameter to decide between writing the moved document's details or an
 * error. Any failure while parsing, calling or reading results becomes a JTSException carrying a
 * numeric status, thrown from the finally block after the statement is closed.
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Handles one move request per execute call; its only field is a static constant, so an instance
 * keeps nothing between calls.
 */
public class NGOMoveDocument extends NGOServerInterface
{
    // Oracle REF CURSOR type code
    private static final int CURSOR = -10;

    public NGOMoveDocument()
    {
    }

    /**
     * Delegates to the four-argument form with a transaction flag of 'Y', so it returns and throws
     * exactly what that method does.
     */
    public String execute(Connection _ngoRefToConRdr, XMLParser _ngoXMLParserObj, XMLGenerator _ngoXMLResObj) throws com.garlevel.omni.jts.excp.JTSException
    {
        return this.execute(_ngoRefToConRdr, _ngoXMLParserObj, _ngoXMLResObj, 'Y');
    }

    /**
     * Returns the XML response text whenever the procedure ran, whether its status was success or
     * a negative error; throws JTSException only when a failure is caught on the Java side. The
     * connection serves both the call and, for negative statuses, the error-text lookup through
     * JTSDBError.
     */
    public String execute(Connection _ngoRefToConRdr, XMLParser _ngoXMLParserObj, XMLGenerator _ngoXMLResObj, char transactionFlag) throws com.garlevel.omni.jts.excp.JTSException
    {
        // Stays 0 unless a catch block sets it; a non-zero value is what makes the finally block
        // throw instead of letting the response be returned.
        int status = 0;
        int cabinetType = 0;
        String sErrorMessage = null;
        char lockFlag = 0;
        Object objChkInOutRec = null;
        StringBuffer strRespBuff = null;
        // Declared outside the try so the finally block can close it on every path.
        CallableStatement call = null;
        try
        {
            String sCabinetName = _ngoXMLParserObj.getValueOf("CabinetName");
            // Required numeric inputs: Integer.parseInt throws NumberFormatException for a
            // non-numeric or null value, which ends in status -1012.
            int nUserDbId = Integer.parseInt(_ngoXMLParserObj.getValueOf("UserDBId"));
            String sCurrDateTime = _ngoXMLParserObj.getValueOf("CurrentDateTime");
            int nDocumentIndex = Integer.parseInt(_ngoXMLParserObj.getValueOf("DocumentIndex"));
            int nDestFolderIndex = Integer.parseInt(_ngoXMLParserObj.getValueOf("DestFolderIndex"));
            String sTemp = _ngoXMLParserObj.getValueOf("ParentFolderIndex");
            // -2 marks an absent value and is sent as NULL at parameter 6; any number above -2,
            // including -1, is passed through. For example, "" becomes -2 and then NULL, while
            // "-1" is sent as -1.
            int nParentFolderIndex = (sTemp.equals("")) ? -2 : Integer.parseInt(sTemp);
            sTemp = _ngoXMLParserObj.getValueOf("NameLength");
            // 0 marks an absent length; parameter 7 gets NULL for any value of 0 or below, so "-5"
            // and "" behave the same.
            int nNameLength = (sTemp.equals("")) ? 0 : Integer.parseInt(sTemp);
            sTemp = _ngoXMLParserObj.getValueOf("DeleteReferenceAlsoFlag");
            // Only the first character is kept, so "Yes" is sent as "Y"; the NUL char marks an
            // empty value and is later sent as SQL NULL. The two flags below follow the same
            // pattern.
            char cDeleteReferenceFlag = (sTemp.equals("")) ? (char) 0 : sTemp.charAt(0);
            sTemp = _ngoXMLParserObj.getValueOf("DuplicateName");
            char cDuplicateName = (sTemp.equals("")) ? (char) 0 : sTemp.charAt(0);
            sTemp = _ngoXMLParserObj.getValueOf("RightsFlag");
            char cCheckingRights = (sTemp.equals("")) ? (char) 0 : sTemp.charAt(0);
            // Thirty-one positional placeholders; every index set or registered below must line up
            // with the procedure's parameter order, so inserting or reordering one shifts every
            // later index.
            call = _ngoRefToConRdr.prepareCall("{call PRTMoveDocument(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            call.setInt(1, nUserDbId);
            // Sends the host name held in a static field of DatabaseTransactionServer.
            call.setString(2, DatabaseTransactionServer.hostName);
            if (!sCurrDateTime.equals(""))
            {
                call.setString(3, sCurrDateTime);
            }
            else
            {
                call.setNull(3, Types.CHAR);
            }
            call.setInt(4, nDocumentIndex);
            call.setInt(5, nDestFolderIndex);
            if (nParentFolderIndex > -2)
            {
                call.setInt(6, nParentFolderIndex);
            }
            else
            {
                call.setNull(6, Types.INTEGER);
            }
            if (nNameLength <= 0)
            {
                call.setNull(7, Types.INTEGER);
            }
            else
            {
                call.setInt(7, nNameLength);
            }
            if (cDeleteReferenceFlag != 0)
            {
                call.setString(8, String.valueOf(cDeleteReferenceFlag));
            }
            else
            {
                call.setNull(8, Types.CHAR);
            }

            // Parameter 9 carries the procedure status that picks the response branch after
            // execute.
            call.registerOutParameter(9, Types.INTEGER);
            call.registerOutParameter(10, Types.CHAR);

            // Cursor OUT parameters read below: 11 holds the document row, 12 the user names, 13
            // the keywords and 14 through 19 the global index fields.
            call.registerOutParameter(11, CURSOR);
            call.registerOutParameter(12, CURSOR);
            call.registerOutParameter(13, CURSOR);
            call.registerOutParameter(14, CURSOR);
            call.registerOutParameter(15, CURSOR);
            call.registerOutParameter(16, CURSOR);
            call.registerOutParameter(17, CURSOR);
            call.registerOutParameter(18, CURSOR);
            call.registerOutParameter(19, CURSOR);
            call.registerOutParameter(20, CURSOR);

            if (cDuplicateName != 0)
            {
                call.setString(21, String.valueOf(cDuplicateName));
            }
            else
            {
                call.setNull(21, Types.CHAR);
            }
            if (cCheckingRights != 0)
            {
                call.setString(22, String.valueOf(cCheckingRights));
            }
            else
            {
                call.setNull(22, Types.CHAR);
            }
            // Parameters 23 and 24 are read only in the error branch, for the lock statuses.
            call.registerOutParameter(23, Types.INTEGER);
            call.registerOutParameter(24, Types.CHAR);

            sTemp = _ngoXMLParserObj.getValueOf("DocumentName");
            if (sTemp.equals(""))
            {
                call.setNull(25, Types.CHAR);
            }
            else
            {
                // The name is trimmed before sending, so surrounding spaces never reach the
                // procedure.
                call.setString(25, sTemp.trim());
            }
            sTemp = _ngoXMLParserObj.getValueOf("ISIndex");
            if (!sTemp.equals(""))
            {
                // ISIndex is "imageIndex#subImageIndex[#...]"
                int colonIndex = sTemp.indexOf('#');
                // Example: "12#3#" sends 12 at parameter 26, leaves "3#" and sends 3 at parameter
                // 27; "12#3" also sends 3 because the rest is parsed whole when no second '#'
                // exists. A value with no '#' at all makes substring(0, -1) throw, which the
                // generic catch turns into status -1000, and a non-numeric part gives -1012.
                call.setInt(26, Integer.parseInt(sTemp.substring(0, colonIndex)));
                sTemp = sTemp.substring(colonIndex + 1);
                int subISIndex = sTemp.indexOf('#');
                if (subISIndex != -1)
                {
                    // subISIndex is reused: first it holds the position of the second '#', then
                    // the parsed sub index.
                    subISIndex = Integer.parseInt(sTemp.substring(0, subISIndex));
                }
                else
                {
                    subISIndex = Integer.parseInt(sTemp);
                }
                call.setInt(27, subISIndex);
            }
            else
            {
                // Both image parameters are NULL together when ISIndex is empty.
                call.setNull(26, Types.INTEGER);
                call.setNull(27, Types.INTEGER);
            }

            call.registerOutParameter(28, Types.INTEGER); //Delete ImageIndex
            call.registerOutParameter(29, Types.INTEGER); //Delete SubImageIndex
            call.registerOutParameter(30, Types.INTEGER); //UserRights
            sTemp = _ngoXMLParserObj.getValueOf("TransactionRequired");
            if (sTemp.equals(""))
            {
                call.setNull(31, Types.CHAR);
            }
            else
            {
                // Passed as the whole string, unlike the single-character flags above.
                call.setString(31, sTemp);
            }

            // The timeout is looked up per cabinet from the shared ServerProperty instance and
            // must be set before execute to apply to this call.
            call.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));// Set the query timeout
            call.execute();
            // A non-negative value means success and fills the Document element; a negative one
            // selects the error branch.
            int nStatus = call.getInt(9);
            strRespBuff = new StringBuffer(500);
            // Both branches start the response with the root element and Status; the root is
            // closed after the branch.
            strRespBuff.append(_ngoXMLResObj.createOutputFile("NGOMoveDocument"));
            strRespBuff.append(_ngoXMLResObj.writeValueOf("Status", String.valueOf(nStatus)));
            if (nStatus >= 0) 
            {
                strRespBuff.append(_ngoXMLResObj.writeValueOf("LoginUserRights", call.getString(30)));
                // Only the first row of this cursor is used, and columns are taken by position, so
                // a change in the procedure's select list changes what each element holds. If the
                // cursor is empty, the Document element is still written, without document fields.
                ResultSet rs = (ResultSet) call.getObject(11);
                String sColValue; // For string is null checking
                int nColValue; // For integer is null checking
                strRespBuff.append("<Document>");
                if (rs.next())
                {
                    // getInt returns 0 for SQL NULL, so integer fields like this one are written
                    // as "0" rather than null.
                    nColValue = rs.getInt(1); //Parent Folder Index
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("ParentFolderIndex", String.valueOf(nColValue)));
                    nColValue = rs.getInt(2);
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocOrderNo", String.valueOf(nColValue)));
                    nColValue = rs.getInt(3);
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentIndex", String.valueOf(nColValue)));
                    nColValue = rs.getInt(4);
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentVersionNo", String.valueOf(nColValue)));
                    sColValue = rs.getString(6); //Document Name
                    // wasNull has to follow the getString for the same column; placing another
                    // read between them would test the wrong column. A NULL column reaches
                    // writeValueOf as null instead of being trimmed.
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentName", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(8); //Creation DateTime
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("CreationDateTime", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(9); //Revised DateTime
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("RevisedDateTime", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(10); //Access DateTime
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("AccessDateTime", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(12); //Version Flag
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("VersionFlag", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(14); //Document Type
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentType", (rs.wasNull()) ? null : sColValue.trim()));
                    nColValue = rs.getInt(17); // image index
                    // ISIndex is built as image index, '#', sub index, so 12 and 3 give "12#3"; if
                    // either column is NULL the element gets null. sColValue holds the partial
                    // result so a NULL in column 17 still yields null after column 18 is read.
                    sColValue = (rs.wasNull()) ? null : nColValue + "#";
                    nColValue = rs.getInt(18); // SUB ImageIndex
                    sTemp = (sColValue == null || rs.wasNull()) ? null : sColValue + nColValue;
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("ISIndex", sTemp));
                    nColValue = rs.getInt(19); // NoOfPages
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("NoOfPages", String.valueOf(nColValue)));
                    nColValue = rs.getInt(20); // DocumentSize
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentSize", String.valueOf(nColValue)));
                    sColValue = rs.getString(23); //Enable Log
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("EnableLog", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(24); //Document Lock Flag
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocumentLock", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(26); //Comment
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("Comment", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(27); //Author
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("Author", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(30); //FTS Flag
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("FTSFlag", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(31); //Document Status
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DocStatus", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(32); //Expiration DateTime
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("ExpiryDateTime", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(33); //Finalized Flag
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("FinalizedFlag", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(34); //Finalized DateTime
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("FinalizedDateTime", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(36); //Checked Out Status
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("CheckoutStatus", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(39); //ACL
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("ACL", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(42); //Created By AppName
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("CreatedByAppName", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(43); //Pull Print Flag
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("PullPrintFlag", (rs.wasNull()) ? null : sColValue.trim()));
                }
                rs.close();
                // Second cursor, first row only: owner, lock holder, finalizer and checkout user
                // names.
                rs = (ResultSet) call.getObject(12);
                if (rs.next())
                {
                    sColValue = rs.getString(1); // Owner
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("Owner", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(2); // LockByUser
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("LockByUser", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(4); // Finalize By
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("FinalizedBy", (rs.wasNull()) ? null : sColValue.trim()));
                    sColValue = rs.getString(5); // CheckOut By
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("CheckOutBy", (rs.wasNull()) ? null : sColValue.trim()));
                }
                rs.close();

                rs = (ResultSet) call.getObject(13);
                strRespBuff.append("<Keywords>");
                // Each keyword row becomes its own Keyword element; a cursor with no rows leaves
                // Keywords empty.
                while (rs.next())
                {
                    sTemp = rs.getString(1);//Keyword
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("Keyword", (rs.wasNull()) ? null : sTemp.trim()));
                }
                rs.close();
                strRespBuff.append("</Keywords>");

                strRespBuff.append("<GlobalIndexes>");
                strRespBuff.append("<Fields>\n");
                // Cursors 14 through 19 share one column layout, so all their rows are written as
                // Field elements under a single Fields element, in cursor order.
                for (int i = 0; i < 6; i++)
                {
                    rs = (ResultSet) call.getObject(14 + i);
                    while (rs.next())
                    {
                        strRespBuff.append("<Field>\n");
                        nColValue = rs.getInt(1);//IndexId
                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexId", String.valueOf(nColValue)));
                        sColValue = rs.getString(2);//IndexName
                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexName", rs.wasNull() ? null : sColValue.trim()));
                        sColValue = rs.getString(3);//IndexType
                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexType", rs.wasNull() ? null : sColValue.trim()));
                        nColValue = rs.getInt(4);//IndexLength
                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexLength", String.valueOf(nColValue)));
                        sColValue = rs.getString(5);//IndexFlag
                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexFlag", rs.wasNull() ? null : sColValue.trim()));
                        sColValue = rs.getString(6);//IndexValue

                        strRespBuff.append(_ngoXMLResObj.writeValueOf("IndexValue", rs.wasNull() ? null : sColValue.trim()));
                        strRespBuff.append("</Field>\n");
                    }
                    rs.close();
                }
                strRespBuff.append("</Fields>\n");
                strRespBuff.append("</GlobalIndexes>");
                // A NULL OUT value is treated as 0, which with the check below leaves
                // DelImageIndex out.
                int delImageIndex = call.getInt(28);//Get deleted Image Index
                if (call.wasNull())
                {
                    delImageIndex = 0;
                }
                int delImageSubIndex = call.getInt(29);//Get deleted Sub Image Index
                if (call.wasNull())
                {
                    delImageSubIndex = 0;
                }
                // Written only when both indexes are positive, as image, '#', sub image and a
                // trailing '#'; for example 12 and 3 give "12#3#".
                if (delImageIndex > 0 && delImageSubIndex > 0)
                {
                    strRespBuff.append(_ngoXMLResObj.writeValueOf("DelImageIndex", String.valueOf(delImageIndex) + '#' + String.valueOf(delImageSubIndex) + '#'));
                }

                strRespBuff.append("</Document>");
            }
            else
            {
            	// The four listed statuses share the lock handling; any other negative status gets
            	// only the Error text looked up for that code and user database.
            	switch(nStatus)
            	{
	            	case -50021:
	            	case -50026:
	            	case -50147:
	            	case -50190: //Document Lock
	                    // getInt gives 0 when parameter 23 is NULL, so LockByUser is then written
	                    // as "0".
	                    strRespBuff.append(_ngoXMLResObj.writeValueOf("LockByUser", String.valueOf(call.getInt(23))));
	                    String sLockMessage = call.getString(24);
	                    strRespBuff.append(_ngoXMLResObj.writeValueOf("LockMessage", (call.wasNull()) ? null : sLockMessage.trim()));
	            		// The procedure's own lock message is preferred as the Error text; only
	            		// when parameter 24 is NULL is the stored message for the status looked
	            		// up.
	            		if(sLockMessage == null)
	            		{
	            			strRespBuff.append(_ngoXMLResObj.writeValueOf("Error", JTSDBError.getMessage(nStatus, _ngoRefToConRdr, nUserDbId)));
	            		}
	            		else
	            		{
	                        strRespBuff.append(_ngoXMLResObj.writeValueOf("Error", sLockMessage.trim()));
	            		}
	            		break;
	    			default: //Negative status
	                    strRespBuff.append(_ngoXMLResObj.writeValueOf("Error", JTSDBError.getMessage(nStatus, _ngoRefToConRdr, nUserDbId)));
	            		break;
            	}
            }
            // Runs after either branch, so every returned response has its root element closed.
            strRespBuff.append(_ngoXMLResObj.closeOutputFile("NGOMoveDocument"));
        }
        catch (SQLException sqle)
        {
            // Each catch logs the throwable and records a status for the finally block; SQL
            // failures also keep the driver's message.
            DatabaseTransactionServer.errorlog.debug("", sqle);
            status = -1003;
            sErrorMessage = sqle.getMessage();
        }
        catch (NumberFormatException nfe)
        {
            // Caught before Exception so bad numeric input gets its own status, with no message.
            DatabaseTransactionServer.errorlog.debug("", nfe);
            status = -1012;
        }
        catch (NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            status = -1001;
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            status = -1000;
            sErrorMessage = e.toString();
        }
        catch (Error e)
        {
            // Errors are caught as well, so they also surface as a JTSException with status -1000
            // once the statement is closed.
            DatabaseTransactionServer.errorlog.debug("", e);
            status = -1000;
            sErrorMessage = e.toString();
        }
        finally
        {
            try
            {
                // Close failures are swallowed so they cannot replace the outcome already decided
                // above.
                if (call != null)
                {
                    call.close();
                }
            }
            catch (Exception e)
            {
            }
            if (status != 0)
            {
                // Throwing from finally means a failed request never reaches the return, so
                // strRespBuff is read only when the try finished normally.
                throw new com.garlevel.omni.jts.excp.JTSException(status, sErrorMessage);
            }
        }
        return (strRespBuff.toString());
    }
}
