/*
 * Adds global index values to a document by calling the stored procedure
 * PRTAddGlobalIndexToDocument with 30 parameters, then returns its status as
 * NGOAddGlobalIndexToDocument output XML. The request's index entries are packed into one string
 * of id/value pairs and spread over parameters 5 to 24. Entries of type T send a blank in that
 * string, and their real values are collected separately. Only when the procedure returns status 0
 * are those values written into PDBTEXTGLOBALINDEX, one UPDATE per entry. Each caught exception or
 * error becomes a JTSException carrying a numeric code.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class NGOAddGlobalIndexToDocument extends NGOServerInterface
{
    /**
     * This method takes the XML passed from the Client Interface as its input.
     * Extracts each of its fields from the XML, corresponding to the
     * parameterized stored procedure "PRTAddGlobalIndexToDocument".
     *
     * @param con
     *            Database connection.
     * @param parser
     *            XMLParser object containing the XML definition of
     *            NGOAddGlobalIndexToDocument
     * @param gen
     *            Managed XMLGenerator object.
     * @return Output XML for NGOAddGlobalIndexToDocument.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator gen)
            throws JTSException
    {
        CallableStatement cstmt = null;
        int errCode;
        errCode = 0;
        String errMsg = null;
        String gIndexValues;
        gIndexValues = null;
        StringBuffer buff;
        buff = null;
        int col;
        col = 0;
        int fCount;
        fCount = 0;
        cstmt = null;
        try
        {
            // Parameters 1 to 27 are inputs. Parameters 28 to 30 are outputs (status, lock user,
            // lock message), so the placeholder count must match the procedure's signature.
            cstmt = con.prepareCall("exec PRTAddGlobalIndexToDocument ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
            int userDBId;
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            cstmt.setInt(1, userDBId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            String docIdxValue = parser.getValueOf("DocumentIndex");
            int docIndex = Integer.parseInt(docIdxValue);
            if (docIdxValue != null)
            {
                cstmt.setInt(3, docIndex);
            }
            else
            {
                cstmt.setNull(3, Types.INTEGER);
            }
            gIndexValues = new String();
            // The IndexId, IndexType and IndexValue lists are read in step, one of each per entry,
            // so the request must hold them in matching order.
            fCount = parser.getNoOfFields("IndexId");
            buff = new StringBuffer(255);
            if (fCount > 0)
            {
                cstmt.setInt(4, fCount);
                String indexbuff = parser.getFirstValueOf("IndexId");
                buff.append(indexbuff);
                // Each entry is packed as id, Char255, value, Char252. For example, ids 3 and 5
                // with values A and B give 3<Char255>A<Char252>5<Char255>B<Char252>.
                buff.append(JTSConstant.Char255);
                // For a T entry, a single blank takes the value's place in the packed string. The
                // id and value go into gIndexValues in the same packed form for the later UPDATE.
                if (parser.getFirstValueOf("IndexType").trim().equalsIgnoreCase("T"))
                {
                    buff.append(" ");
                    {
                        gIndexValues = gIndexValues + indexbuff + JTSConstant.Char255 + parser.getFirstValueOf("IndexValue") + JTSConstant.Char252;
                    }
                }
                else
                {
                    indexbuff = parser.getFirstValueOf("IndexValue");
                    buff.append(indexbuff);
                }
                buff.append(JTSConstant.Char252);
                // Entries after the first use getNextValueOf, which continues from where
                // getFirstValueOf left off for each element name.
                for (col = 1; col < fCount; col++)
                {
                    indexbuff = parser.getNextValueOf("IndexId");
                    buff.append(indexbuff);
                    buff.append(JTSConstant.Char255);
                    if (parser.getNextValueOf("IndexType").trim().equalsIgnoreCase("T"))
                    {
                        buff.append(" ");
                        {
                            gIndexValues = gIndexValues + indexbuff + JTSConstant.Char255 + parser.getNextValueOf("IndexValue") + JTSConstant.Char252;
                        }
                    }
                    else
                    {
                        indexbuff = parser.getNextValueOf("IndexValue");
                        buff.append(indexbuff);
                    }
                    buff.append(JTSConstant.Char252);
                }
            }
            else
            {
                // With no IndexId elements the count is NULL and the packed string stays empty, so
                // the loop below sets parameters 5 to 24 to NULL.
                cstmt.setNull(4, Types.INTEGER);
            }
            // Spread the index string over parameters 5 to 24 in 255-character chunks
            String strRemaining = buff.toString();
            // A 600-character string fills parameter 5 with characters 0 to 254, parameter 6 with
            // 255 to 509 and parameter 7 with the last 90. Parameters 8 to 24 get NULL. The twenty
            // parameters hold at most 5100 characters.
            for (col = 5; col < 25; col++)
            {
                if (strRemaining.length() > 255 )
                {
                    cstmt.setString(col, strRemaining.substring(0,255));
                    strRemaining = strRemaining.substring(255);
                }
                else if (strRemaining.length() > 0)
                {
                    cstmt.setString(col, strRemaining);
                    strRemaining = "";
                }
                else
                {
                    cstmt.setNull(col, Types.CHAR);
                }
            }
            String actionDateTime = parser.getValueOf("CurrentDateTime");
            // An empty CurrentDateTime is sent as NULL.
            if (!actionDateTime.equals(""))
            {
                cstmt.setString(25, actionDateTime);
            }
            else
            {
                cstmt.setNull(25, Types.CHAR);
            }
            String rightsFlag = parser.getValueOf("RightsFlag");
            // An empty RightsFlag defaults to "Y"; any other value is sent trimmed.
            if (rightsFlag.equals(""))
            {
                cstmt.setString(26, "Y");
            }
            else
            {
                cstmt.setString(26, rightsFlag.trim());
            }
            cstmt.setNull(27, Types.CHAR);
            cstmt.registerOutParameter(28, Types.INTEGER);
            cstmt.registerOutParameter(29, Types.SMALLINT);
            cstmt.registerOutParameter(30, Types.CHAR);
            // The query timeout is looked up per cabinet name.
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser
                    .getValueOf("CabinetName")));
            cstmt.execute();
            buff = new StringBuffer(500);
            buff.append(gen.createOutputFile("NGOAddGlobalIndexToDocument"));
            int intStatus = cstmt.getInt(28);
            buff.append(gen.writeValueOf("Status", String.valueOf(intStatus)));
            // These four statuses also report LockByUser and LockMessage from parameters 29 and
            // 30. The Error text is the lock message, or the JTSDBError message for the status
            // when the procedure returns none.
            if (intStatus == -50021 || intStatus == -50026
                    || intStatus == -50147
                    || intStatus == -50192)
                {
                buff.append(gen.writeValueOf("LockByUser", String.valueOf(cstmt.getShort(29))));
                String strLockMsg = cstmt.getString(30);
                buff.append(gen.writeValueOf("LockMessage", strLockMsg));
                if (strLockMsg == null)
                {
                    buff.append(gen.writeValueOf("Error", JTSDBError
                                                 .getMessage(intStatus, con, userDBId)));
                }
                else
                {
                    buff.append(gen.writeValueOf("Error", strLockMsg));
                }
            }
            else if (intStatus < 0)
            {
                buff.append(gen.writeValueOf("Error", JTSDBError
                        .getMessage(intStatus, con, userDBId)));
            }
            buff.append(gen.closeOutputFile("NGOAddGlobalIndexToDocument"));
            // Nulling the closed statement stops the finally block from closing it again.
            cstmt.close();
            cstmt = null;
            // The text UPDATEs run only after a status of 0 and only if at least one T entry was
            // collected.
            if (!gIndexValues.equals("")&&
                intStatus == 0)
            {
                String binBuf = null;
                StringTokenizer tokenizer = new StringTokenizer(gIndexValues, JTSConstant.Char252);
                int idxPos = 0;
                binBuf = "";
                PreparedStatement pStmt = con.prepareStatement("UPDATE PDBTEXTGLOBALINDEX SET TEXTVALUE = ? WHERE DOCUMENTINDEX = ?  AND DATAFIELDINDEX = ?");
                try
                {
                while (tokenizer.hasMoreTokens())
                {
                    String nextToken = tokenizer.nextToken();
                    binBuf = "";
                    // Each Char252-separated entry splits on Char255 into the data field index and
                    // its text.
                    StringTokenizer idxTokens = new StringTokenizer(nextToken, JTSConstant.Char255);
                    if (idxTokens.hasMoreTokens())
                    {
                        idxPos = Integer.parseInt(idxTokens.nextToken());
                    }
                    if (idxTokens.hasMoreTokens())
                    {
                        // StringTokenizer drops empty tokens, so an entry with an empty value
                        // leaves binBuf empty and TEXTVALUE is set to NULL.
                        binBuf = idxTokens.nextToken();
                    }
                    if (!binBuf.equals(""))
                    {
                        byte[] bytBuf = new byte[ binBuf.length() ];
                        byte[] binVal = binBuf.getBytes();
                        ByteArrayInputStream bstm = new ByteArrayInputStream( binVal);
                        // The text is streamed with its length in characters.
                        pStmt.setCharacterStream(1, new StringReader(binBuf), binBuf.length());
                    }
                    else
                    {
                        pStmt.setNull(1, Types.CLOB);
                    }
                    // DOCUMENTINDEX comes from the request's DocumentIndex and DATAFIELDINDEX from
                    // the entry's IndexId.
                    pStmt.setInt(2, docIndex);
                    pStmt.setInt(3, idxPos);
                    pStmt.executeUpdate();
                }
                }
                finally
                {
                // The update statement is closed even when an update fails. The exception then
                // reaches the outer catch blocks, so no output XML is returned.
                if (pStmt!=null)
                {
                    pStmt.close();
                    pStmt = null;
                }
                }
            }
        }
        catch (SQLException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1003;
            // A zero vendor code with SQLState 08S01 gets the JTSSQLError text plus the state.
            // Other zero-code states leave errMsg null.
            if (ex.getErrorCode() == 0 )
            {
                if(ex.getSQLState().equalsIgnoreCase("08S01")){
                    errMsg = new JTSSQLError(ex.getSQLState()).getMessage()+"(SQL State : "+ex.getSQLState()+")";
                }
            }
            else
            {
                errMsg = ex.getMessage();
            }
        }
        catch (NumberFormatException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            // A non-numeric UserDBId, DocumentIndex or IndexId ends here with code -1012.
            errCode = -1012;
        }
        catch (NullPointerException ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            // A missing request value that is dereferenced, such as IndexType, ends here with code
            // -1001.
            errCode = -1001;
        }
        catch (Exception ex)
        {
            DatabaseTransactionServer.errorlog.debug("", ex);
            errCode = -1000;
            errMsg = ex.toString();
        }
        catch (Error e)
        {
            errCode = -1000;
            errMsg = e.toString();
        }
        finally
        {
            try
            {
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception e)
            {
            }
            // The JTSException is thrown from finally, so on any error the return below is never
            // reached.
            if (errCode != 0)
            {
                throw new JTSException(errCode, errMsg);
            }
        }
        return buff.toString();
    }
}
