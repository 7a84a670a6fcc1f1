/*
 * Serves the group-listing request of the workflow server. execute reads the Option value from the
 * input XML and hands WFGetGroupList the same connection, parser and generator, or returns error
 * 105 for any other option. WFGetGroupList checks the session, builds a paged SELECT over
 * wfgroupview from the sort, ordering, prefix and last-seen inputs, and writes each row as a
 * GroupInfo element. Errors are kept as main code, sub code, type, subject and description while
 * the method runs, and are thrown as a WFSException only in the finally block, after the statement
 * is closed.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Request handler reached through execute; it declares no fields, so each call works only on its
 * arguments.
 */
public class WMGroup extends NGOServerInterface
{
    /**
     * Dispatches the request to the operation named by the "Option" input.
     * @param connection
     * @param pXMLParser
     * @param pXMLGenerator
     * @return XML String
     * @throws com.garlevel.omni.jts.excp.JTSException
     * @throws com.garlevel.omni.jts.excp.WFSException
     */
    public String execute(Connection connection, XMLParser pXMLParser, XMLGenerator pXMLGenerator) throws JTSException, WFSException
    {
        // The comparison below is exact and case-sensitive, so any other spelling falls to error
        // 105.
        String option = pXMLParser.getValueOf("Option", "", false);
        String outputXml = null;
        if(option.equals("WFGetGroupList")){
          outputXml =   WFGetGroupList(connection, pXMLParser, pXMLGenerator);
        }
        else
        {
          // Unknown options come back as an error XML string rather than an exception, unlike
          // failures inside WFGetGroupList, which surface as WFSException.
          outputXml = pXMLGenerator.writeError("WMGroup", 105, 0,
                                           "TEMPORARY", WFSErrorMsg.getMessage(105),null);
        }
        return outputXml;
    }

      /**
       * This method returns the collection of all the user groups available.
       * @param connection Database Connection.
       * @param pXMLParser Input Parameter
       * @param pXMLGenerator XML Output Generator.
       * @return String Collection of all groups available.
       * @throws JTSException If any thing goes wrong.
       * @throws WFSException If any thing goes wrong.
       */
      public String WFGetGroupList(Connection connection, XMLParser pXMLParser, XMLGenerator pXMLGenerator) throws JTSException, WFSException
    {

        StringBuffer outputXML = new StringBuffer(500);
        PreparedStatement pstmt = null;
        // mainCode 0 means success; any non-zero value set below makes the finally block throw
        // instead of returning the XML.
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;

        String errType = "TEMPORARY";

        ResultSet rs = null;
        String engine = "";

        try
        {
            int sessionID = pXMLParser.getIntOf("SessionId", 0, false);
            engine = pXMLParser.getValueOf("EngineName");
            int noOfRectoFetch = pXMLParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
            // Requests above the server batch size, or zero or negative, are clamped to it: with a
            // batch size of 100, a request of 250 or of 0 both become 100.
            if(noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0)
                noOfRectoFetch = ServerProperty.getReference().getBatchSize();

            // SortOrder 'A' gives ascending and 'D' descending; OrderBy 1 to 4 picks the
            // select-list column used for ordering.
            char sortOrder = pXMLParser.getCharOf("SortOrder", 'A', true);
            int orderBy = pXMLParser.getIntOf("OrderBy", 1, true);
            String lastValue = pXMLParser.getValueOf("LastValue", "", true);
            String sPrefix = pXMLParser.getValueOf("Prefix", "", true);
            // LastIndex is the groupindex of the last row on the previous page; 0 means the first
            // page, so no continuation condition is added.
            int lastIndex = pXMLParser.getIntOf("LastIndex", 0, true);
            int dbType = ServerProperty.getReference().getDBType(engine);
            String lastValueStr = "";
            String operator1 = "";
            String operator2 = "";
            String srtby = "";
            String orderbyStr = "";
            String exeStr = "";
            String sPrefixStr = "";
            String lastValueJoin = "";

            StringBuffer tempXml = new StringBuffer(100);
            WFParticipant user = WFSUtil.WFCheckSession(connection, sessionID);
          // A missing session or a participant whose type is not 'U' leads to main code 11, which
          // is thrown from the finally block.
          if(user != null && user.gettype() == 'U')
          {
            int userID = 0;
            char pType = (char) 0;
            userID = user.getid();
            pType = user.gettype();

                        // operator1 is the strict comparison that moves past the last row;
                        // operator2 also admits equal values of the sort column, so ties are
                        // separated by groupindex.
                        switch (sortOrder)
                        {
                            case 'A': operator1 = ">";
                                operator2 = ">=";
                                srtby = " ASC";
                                break;
                            case 'D': operator1 = "<";
                                operator2 = "<=";
                                srtby = " DESC";
                                break;
                            default:
                                break;
                        }

                        // The prefix filter becomes the WHERE clause, so the continuation
                        // condition is joined with " and "; without a prefix it has to open the
                        // WHERE clause itself.
                        if(!sPrefix.equals(""))
                        {
                            sPrefixStr = " where " + WFSUtil.getLikeFilterStr(pXMLParser,"wfgroupview.groupname", sPrefix, dbType, true);
                            lastValueJoin = " and ";
                        }
                        else
                           lastValueJoin = " where ";

                        // The ORDER BY numbers refer to select-list positions: 1 groupindex, 2
                        // groupname, 3 createddatetime, 4 expirydatetime. Cases 2 to 4 add
                        // groupindex as a second key so the paging condition has a unique order.
                        switch (orderBy)
                        {
                            case 1: orderbyStr = " Order by 1 " + srtby;
                                // Example: ascending with lastIndex 40 and no prefix gives " where
                                // wfgroupview.groupindex>40".
                                if(lastIndex > 0)
                                    lastValueStr =  lastValueJoin +  "wfgroupview.groupindex" + operator1 + lastIndex;
                                break;
                            case 2: orderbyStr = " Order by 2 " + srtby + " ,1 " + srtby;
                                // Example: ascending, lastValue "Sales", lastIndex 40 gives
                                // groupname > 'Sales' or (groupname >= 'Sales' and groupindex >
                                // 40), so the next page resumes after the last row even when names
                                // repeat. This case needs both a last index and a last value.
                                if(lastIndex > 0 && !lastValue.equals(""))
                                	lastValueStr = lastValueJoin + "( wfgroupview.groupname " + operator1 + WFSUtil.TO_STRING(lastValue,true,dbType) + " or (wfgroupview.groupname " + operator2 + WFSUtil.TO_STRING(lastValue,true,dbType) + " and wfgroupview.groupindex " + operator1 + lastIndex + "))";
                                break;
                            case 3: orderbyStr = " Order by 3 " + srtby + " ,1 " + srtby;
                                if(lastIndex > 0 && !lastValue.equals(""))
                                	lastValueStr = lastValueJoin + "( wfgroupview.createddatetime " + operator1 + WFSUtil.TO_STRING(lastValue,true,dbType) + " or (wfgroupview.createddatetime " + operator2 + WFSUtil.TO_STRING(lastValue,true,dbType) + " and wfgroupview.groupindex " + operator1 + lastIndex + "))";
                                break;
                            case 4: orderbyStr = " Order by 4 " + srtby + " ,1 " + srtby;
                                if(lastIndex > 0 && !lastValue.equals(""))
                                	lastValueStr = lastValueJoin + "( wfgroupview.expirydatetime " + operator1 + WFSUtil.TO_STRING(lastValue,true,dbType) + " or (wfgroupview.expirydatetime " + operator2 +  WFSUtil.TO_STRING(lastValue,true,dbType) + " and wfgroupview.groupindex " + operator1 + lastIndex + "))";
                                break;
                            default:
                                break;
                        }

                        if(rs != null)
                        {
                            rs.close();
                            rs = null;
                        }
                        if(pstmt != null)
                        {
                            pstmt.close();
                            pstmt = null;
                        }

                        // One row more than requested is fetched so the total count shows whether more records exist
                        exeStr = "Select * from ( Select " + WFSUtil.getFetchPrefixStr(dbType,noOfRectoFetch + 1) + "groupindex, groupname, createddatetime, "
                               + "\texpirydatetime, privilegecontrollist, owner, commnt, grouptype, maingroupindex "
                               + " from  wfgroupview " + sPrefixStr
                               + lastValueStr + orderbyStr + ") A " + WFSUtil.getFetchSuffixStr(dbType,noOfRectoFetch + 1," Where ");

                        // The query text is built by concatenation; the prefix goes through
                        // getLikeFilterStr and lastValue through TO_STRING before they reach the
                        // SQL.
                        pstmt = connection.prepareStatement(exeStr);
                        pstmt.execute();
                        rs = pstmt.getResultSet();

                        int i = 0,tot = 0;
                        tempXml.append("\n<GroupList>\n");
                        // i counts rows written, up to the requested number, and tot counts every
                        // row read, including the single extra row.
                        while(rs.next())
                        {
                            if(i < noOfRectoFetch)
                            {
                                tempXml.append("\n<GroupInfo>\n");
                                tempXml.append(pXMLGenerator.writeValueOf("ID",String.valueOf(rs.getInt(1)) ));
                                tempXml.append(pXMLGenerator.writeValueOf("GroupName",rs.getString(2)));
                                tempXml.append(pXMLGenerator.writeValueOf("CreationDateTime",rs.getString(3)));
                                tempXml.append(pXMLGenerator.writeValueOf("ExpiryDateTIme",rs.getString(4)));
                                tempXml.append(pXMLGenerator.writeValueOf("Privileges",rs.getString(5)));
                                tempXml.append(pXMLGenerator.writeValueOf("OwnerId",String.valueOf(rs.getInt(6)) ));
                                tempXml.append(pXMLGenerator.writeValueOf("Comment",rs.getString(7)));
                                tempXml.append(pXMLGenerator.writeValueOf("GroupType",rs.getString(8)));
                                tempXml.append(pXMLGenerator.writeValueOf("MainGroupID",String.valueOf(rs.getInt(9))));
                                tempXml.append("\n</GroupInfo>\n");
                                ++i;
                            }
                            ++tot;
                        }
                        // Example: 10 requested and 11 rows returned gives RetrievedCount 10 and
                        // TotalCount 11, which tells the caller another page exists. With 7 rows
                        // both counts are 7.
                        if( i > 0)
                        {
                            tempXml.append("\n</GroupList>\n");
                            tempXml.append(pXMLGenerator.writeValueOf("TotalCount",String.valueOf(tot)));
                            tempXml.append(pXMLGenerator.writeValueOf("RetrievedCount",String.valueOf(i)));
                        }
                        else
                        {
                            // An empty page is reported as main code 18 through the exception, not
                            // as an empty GroupList.
                            mainCode = 18;
                            subCode = 0;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }
                }
                else
                {
                    mainCode = 11;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if(mainCode == 0)
                {
                    // The success reply wraps an Exception block with MainCode 0, followed by the
                    // group list and the counts.
                    outputXML.append(pXMLGenerator.createOutputFile("WFGetGroupList"));
                    outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                    outputXML.append(tempXml);
                    outputXML.append(pXMLGenerator.closeOutputFile("WFGetGroupList"));
                }
            }
        
        catch(SQLException e)
        {
            WFSUtil.printErr(engine,"", e);
            // Database failures are the only case marked FATAL, with main code 15 and sub code
            // 801.
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With a vendor error code of 0, only SQL state 08S01 gets a description, built from
            // JTSSQLError; any other state leaves the description null. A non-zero code uses the
            // driver message.
            if(e.getErrorCode() == 0)
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                    descr = new JTSSQLError(e.getSQLState()).getMessage()+ "(SQL State : " + e.getSQLState() + ")";
            }
            else  descr = e.getMessage();
        }
        catch(NumberFormatException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            // Sub codes 802, 803 and 804 tell number-format, null-pointer and other failures apart
            // under the shared main code 400.
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            // A JTSException keeps its own error code as the sub code and its own message as the
            // description.
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e){
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Error e)
        {
            // Errors are caught as well, so even they are turned into a WFSException with sub code
            // 804.
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }

        finally
        {
            try
            {
                // Close failures are swallowed, so they cannot replace the result or exception
                // already set up by the try block.
                if(pstmt!=null)
                {
                    pstmt.close();
                    pstmt=null;
                }              
            }
            catch(Exception ex)
            {
            }
            // A throw inside finally takes the place of the return below, so callers see either
            // the full XML or this exception.
            if(mainCode != 0)
              throw new  WFSException(mainCode, subCode, errType, subject, descr);
        }
        // Reached only when mainCode stayed 0.
        return outputXML.toString();
    }
}
