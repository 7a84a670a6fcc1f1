/*
 * Runs PRTChangeKeywords to change a set of keywords and returns the status and resulting keyword
 * index as XML. The Keyword fields of the request are joined into one string, each followed by
 * JTSConstant.Char255. That string is passed with their count, the group index, a final keyword
 * and an authorization flag. A negative status adds an error message from JTSDBError; otherwise
 * output 9 is reported as KeywordIndex. Failures are mapped to numeric codes and rethrown as
 * JTSException.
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
import java.sql.SQLException;

/**
 * Request handler with no fields; each call works only on its arguments.
 */
public class NGOChangeKeywords extends NGOServerInterface{
    public NGOChangeKeywords()
    {
    }

    /**
     * Needs UserDBId and a non-empty AuthorizationFlag; any number of Keyword fields may be given,
     * and GroupIndex may be empty.
     */
    public String execute(Connection conn,XMLParser xmlParser,XMLGenerator xmlgen) throws JTSException
    {
	StringBuffer StrBuff=null;
        CallableStatement cstmt=null;
        String sTemp="";
        int errbyte = 0;
        String errstring = null;
        try
        {
            int nUserDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            int nNoOfKeywords = xmlParser.getNoOfFields("Keyword");
            String sTemp2 = xmlParser.getValueOf("GroupIndex");
            // An empty GroupIndex defaults to 0.
            int nGroupIndex = sTemp2.equals("") ? 0 : Integer.parseInt(sTemp2);
            // An empty AuthorizationFlag makes charAt throw, which the generic handler reports as
            // error -1000.
            char cAuthorizationFlag = xmlParser.getValueOf("AuthorizationFlag").charAt(0);
            cstmt = conn.prepareCall("{call PRTChangeKeywords(?,?,?,?,?,?,?,?,?)}");
            cstmt.setInt(1, nUserDbId);
            cstmt.setString(2, DatabaseTransactionServer.hostName);
            cstmt.setInt(3, nNoOfKeywords);
            cstmt.setInt(4, nGroupIndex);
            // Reset so that a request with no Keyword fields sends an empty list.
            sTemp2 = "";
            // keywords are joined, each followed by JTSConstant.Char255
            if(nNoOfKeywords > 0)
            {
                // Keywords are read in request order with getFirstValueOf and then getNextValueOf.
                // Example: for "a" and "b " the list becomes a, S, b, S, with S the separator;
                // trimming the accumulated string drops the trailing space of b.
                sTemp = xmlParser.getFirstValueOf("Keyword");
                sTemp2 = (new StringBuffer()).append(sTemp.trim()).append(JTSConstant.Char255).toString();
                for(int i1 = 1; i1 < nNoOfKeywords; i1++)
                {
                    sTemp = (new StringBuffer()).append(sTemp2).append(xmlParser.getNextValueOf("Keyword")).toString();
                    sTemp = sTemp.trim();
                    sTemp2 = (new StringBuffer()).append(sTemp).append(JTSConstant.Char255).toString();
                }

            }
            cstmt.setString(5, sTemp2);
            System.out.println((new StringBuffer()).append("list ").append(sTemp2).toString());
            int nStartPos = 0;
            String sFinalKeyword = xmlParser.getValueOf("FinalKeyword");
            try
            {
                // The first apostrophe found is doubled, so O'Neil becomes O''Neil.
                nStartPos = sFinalKeyword.indexOf("'");
                if(nStartPos != -1)
                    sFinalKeyword = (new StringBuffer()).append(sFinalKeyword.substring(0, nStartPos)).append("''").append(sFinalKeyword.substring(nStartPos + 1, sFinalKeyword.length())).toString();
            }
            catch(StringIndexOutOfBoundsException ignored) { }
            if(sFinalKeyword.length() != 1)
            {
                cstmt.setString(6, sFinalKeyword);
            } else
            {
                cstmt.setString(6, sFinalKeyword);
            }
            cstmt.setString(7, String.valueOf(cAuthorizationFlag));
            // Type 4 is java.sql.Types.INTEGER; output 8 is the status and output 9 the keyword
            // index.
            cstmt.registerOutParameter(8, 4);
            cstmt.registerOutParameter(9, 4);
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
            cstmt.execute();
            int nStatus = cstmt.getInt(8);
            int nKeywordIndex = cstmt.getInt(9);
            StrBuff = new StringBuffer(500);
            StrBuff.append(xmlgen.createOutputFile("NGOChangeKeywords"));
            StrBuff.append(xmlgen.writeValueOf("Status", String.valueOf(nStatus)));
            if(nStatus < 0)
                StrBuff.append(xmlgen.writeValueOf("Error", JTSDBError.getMessage(nStatus, conn, nUserDbId)));
            else
                StrBuff.append(xmlgen.writeValueOf("KeywordIndex", String.valueOf(nKeywordIndex)));
            StrBuff.append(xmlgen.closeOutputFile("NGOChangeKeywords"));
        }
        catch(SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            errbyte = -1003;
            // With vendor code 0 the text comes from JTSSQLError for the SQL state, followed by
            // that state in brackets.
            if(sqle.getErrorCode() == 0)
                errstring = (new StringBuffer()).append((new JTSSQLError(sqle.getSQLState())).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
            else
                errstring = sqle.getMessage();
        }
        catch(NumberFormatException nfe)
        {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            errbyte = -1012;
        }
        catch(NullPointerException e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            errbyte = -1001;
        }
        catch(Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            errbyte = -1000;
            errstring = e.toString();
        }
        catch(Error e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            errbyte = -1000;
            errstring = e.toString();
        }
        finally
        {
            try
            {
                if(cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch(Exception ignored) { }
            // The statement is closed first, and the exception is thrown only after that.
            if(errbyte != 0)
                throw new JTSException(errbyte, errstring);
        }
        // Reached only when no error code was set.
        return StrBuff.toString();
    }
}
