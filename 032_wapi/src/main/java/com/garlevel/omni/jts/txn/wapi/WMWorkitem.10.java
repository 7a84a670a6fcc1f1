package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class WMWorkitem extends NGOServerInterface
{

    public String WFFetchWorkItemsWithLock(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen)
            throws JTSException, WFSException
    {
        String engine = "";
        int mainCode = 0;
        int dbType;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer outputXML = null;

        ResultSet rs = null;
        CallableStatement cstmt = null;
        ResultSetMetaData rsmd = null;
        try
        {

            int i = 0, j = 0, k = 0, nRSize = 0;
            int sessionID;
            int queueid;
            int orderBy;
            int noOfRectoFetch;
            int noOfRecordsFetched;
            int lastWIValue;
            String lastPIValue;
            String lastValue;
            int totalNoOfRecords;
            boolean lock = false;
            char sortOrder;
            char countFlag;
            char dataflag;
            String strColumnValue, strLockstatus, strProcessInstanceId;
            String lockedByUserName = "";
            StringBuffer tempXml;


            //Get Input parameters
            sessionID = sXMLParser.getIntOf("SessionId", 0, false);
            engine = sXMLParser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engine);;
            queueid = sXMLParser.getIntOf("QueueId", 0, true);
            countFlag = sXMLParser.getCharOf("CountFlag", 'N', true);
            noOfRectoFetch = sXMLParser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
            lastWIValue = sXMLParser.getIntOf("LastWorkItem", 0, true);
            lastValue = sXMLParser.getValueOf("LastValue", "", true);
            lastPIValue = sXMLParser.getValueOf("LastProcessInstance", "", true);
            sortOrder = sXMLParser.getCharOf("SortOrder", 'D', true);
            orderBy = sXMLParser.getIntOf("OrderBy", 1, true);
            dataflag = sXMLParser.getCharOf("DataFlag", 'Y', true);

			String userFilterStr = WFSUtil.getFilter(sXMLParser,con,dbType);
			 
            totalNoOfRecords = 0;
            noOfRecordsFetched = 0;
            if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0)
                noOfRectoFetch = ServerProperty.getReference().getBatchSize();

            if (dbType == 1 || dbType == 4)
                cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            else if (dbType == 2)
                cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

            cstmt.setInt(1, sessionID);
            cstmt.setInt(2, queueid);
            cstmt.setString(3, "" + sortOrder);
            cstmt.setInt(4, orderBy);
            cstmt.setInt(5, noOfRectoFetch);
            cstmt.setInt(6, lastWIValue);
            cstmt.setString(7, lastPIValue);
            cstmt.setString(8, lastValue);
			cstmt.setString(9, userFilterStr);  //filterstring

            if (dbType == 2)
            {
                cstmt.registerOutParameter(10, Types.INTEGER);
                cstmt.registerOutParameter(11, Types.INTEGER);
                cstmt.registerOutParameter(12, Types.INTEGER);
                cstmt.registerOutParameter(13, Types.INTEGER);
                cstmt.registerOutParameter(14, -10); // Oracle cursor
            }
            cstmt.execute();
            if (dbType == 1
                    || dbType == 4)
                rs = cstmt.getResultSet();

            if (((dbType == 1
            		|| dbType == 4)
                    && rs != null && rs.next())
                    || (dbType == 2))

            {
                if (dbType == 2)
                {
                    mainCode = cstmt.getInt(10);
                    subCode = cstmt.getInt(11);
                    noOfRecordsFetched = cstmt.getInt(12);
                    totalNoOfRecords = cstmt.getInt(13);
                }
                else
                {
                    mainCode = rs.getInt(1);
                    subCode = rs.getInt(2);
                    noOfRecordsFetched = rs.getInt(3);
                    totalNoOfRecords = rs.getInt(4);
                }

                if (mainCode != 0)
                    throw new WFSException(mainCode, subCode, errType, WFSErrorMsg.getMessage(mainCode),
                            WFSErrorMsg.getMessage(mainCode));

                if (rs != null)
                    rs.close();

                if (dbType == 1
				|| dbType == 4)
                {
                    boolean bValue = cstmt.getMoreResults();
                    if (!bValue)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }

                if (dbType == 1 || dbType == 4)
                {
                    rs = cstmt.getResultSet();
                    if (rs == null)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }
                else if (dbType == 2)
                {
                    rs = (ResultSet) cstmt.getObject(14);
                    if (rs == null)
                        throw new WFSException(800, 800,
                                errType, WFSErrorMsg.getMessage(800),
                                WFSErrorMsg.getMessage(800));
                }

                strProcessInstanceId = "";
                strLockstatus = "";
                strColumnValue = "";
                tempXml = new StringBuffer(500 * (i > noOfRectoFetch ? noOfRectoFetch : i));
                if (dataflag == 'Y')
                {
                    rsmd = rs.getMetaData();
                    nRSize = rsmd.getColumnCount();
                }
                while (j < noOfRectoFetch && rs.next())
                {
                    tempXml.append("<Instrument>\n");
                    strProcessInstanceId = rs.getString(1);
                    tempXml.append(sXMLGen.writeValueOf("ProcessInstanceId", strProcessInstanceId));
                    tempXml.append(sXMLGen.writeValueOf("WorkItemName", rs.getString(2)));
                    tempXml.append(sXMLGen.writeValueOf("RouteId", rs.getString(3)));
                    tempXml.append(sXMLGen.writeValueOf("RouteName", rs.getString(4)));
                    tempXml.append(sXMLGen.writeValueOf("WorkStageId", rs.getString(5)));
                    tempXml.append(sXMLGen.writeValueOf("ActivityName", rs.getString(6)));
                    tempXml.append(sXMLGen.writeValueOf("PriorityLevel", rs.getString(7)));
                    tempXml.append(sXMLGen.writeValueOf("InstrumentStatus", rs.getString(8)));
                    strLockstatus = rs.getString(9);
                    strLockstatus = rs.wasNull() ? "" : strLockstatus;
                    tempXml.append(sXMLGen.writeValueOf("LockStatus", strLockstatus));

                    lockedByUserName = rs.getString(10);
                    lockedByUserName = rs.wasNull() ? "" : lockedByUserName;
                    tempXml.append(sXMLGen.writeValueOf("LockedByUserName", lockedByUserName));

                    tempXml.append(sXMLGen.writeValueOf("ExpiryDateTime", rs.getString(11)));
                    tempXml.append(sXMLGen.writeValueOf("CreatedByUserName", rs.getString(12)));
                    tempXml.append(sXMLGen.writeValueOf("CreationDateTime", rs.getString(13)));
                    tempXml.append(sXMLGen.writeValueOf("WorkitemState", rs.getString(14)));
                    tempXml.append(sXMLGen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
                    tempXml.append(sXMLGen.writeValueOf("EntryDateTime", rs.getString(16)));
                    tempXml.append(sXMLGen.writeValueOf("LockedTime", rs.getString(17)));
                    tempXml.append(sXMLGen.writeValueOf("IntroductionDateTime", rs.getString(18)));
                    tempXml.append(sXMLGen.writeValueOf("IntroducedBy", rs.getString(19)));
                    tempXml.append(sXMLGen.writeValueOf("AssignedTo", rs.getString(20)));
                    strColumnValue = rs.getString(21);
                    tempXml.append(sXMLGen.writeValueOf("WorkItemId", strColumnValue));
                    tempXml.append(sXMLGen.writeValueOf("QueueName", rs.getString(22)));
                    tempXml.append(sXMLGen.writeValueOf("AssignmentType", rs.getString(23)));
                    tempXml.append(sXMLGen.writeValueOf("ProcessInstanceState", rs.getString(24)));
                    tempXml.append(sXMLGen.writeValueOf("QueueType", rs.getString(25)));
                    tempXml.append(sXMLGen.writeValueOf("Status", rs.getString(26)));
                    tempXml.append(sXMLGen.writeValueOf("QueueId", rs.getString(27)));
                    tempXml.append(sXMLGen.writeValueOf("Turnaroundtime", rs.getString(28)));
                    tempXml.append(sXMLGen.writeValueOf("Referredby", rs.getString(29)));
                    tempXml.append(sXMLGen.writeValueOf("Referredto", rs.getString(30)));

                    // Queue data columns start at column 54
                    tempXml.append("<Data>\n");
                    for (k = 0; k < nRSize-53; k++)
                    {
                        tempXml.append("<QueueData>\n");
                        tempXml.append(sXMLGen.writeValueOf("Name", rsmd.getColumnLabel(54+k)));
                        tempXml.append(sXMLGen.writeValueOf("Value", rs.getString(54+k)));
                        tempXml.append("\n</QueueData>\n");
                    }
                    tempXml.append("</Data>\n");

                    tempXml.append("</Instrument>\n");
                    j++;
                }
                if (rs.next()) //MoreData
                    j++;
                if (rs != null)
                    rs.close();

                if (j > 0)
                {
                    tempXml.insert(0, "<Instruments>\n");
                    tempXml.append("</Instruments>\n");
                }
                else
                {
                    // No records found.
                    mainCode = 18;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }

                tempXml.append(sXMLGen.writeValueOf("RetrievedCount", "" + noOfRecordsFetched));
                if (countFlag == 'Y')
                    tempXml.append(sXMLGen.writeValueOf("Count", "" + totalNoOfRecords));
            }
            else
            {
                mainCode = 18;
                subCode = 0;
                throw new WFSException(mainCode, subCode, errType, WFSErrorMsg.getMessage(mainCode),
                        WFSErrorMsg.getMessage(mainCode));
            }

            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(sXMLGen.createOutputFile("WFFetchWorkItemsWithLock"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>");
                outputXML.append(0);
                outputXML.append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(sXMLGen.closeOutputFile("WFFetchWorkItemsWithLock"));
            }
        }
        catch (SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                // Connection failure.
                if (e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    descr = new JTSSQLError(e.getSQLState()).getMessage()
                            + "(SQL State : " + e.getSQLState() + ")";
                }
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (WFSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = WFSErrorMsg.getMessage(subCode);
        }
        catch (JTSException e)
        {
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr(engine, "", e);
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
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception e)
            {
            }

            if (mainCode != 0)
            {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }



	 /**
	  * Builds, recursively over the batch columns from the given index on, the filter
	  * that selects the records after the last fetched one.
	  */
	 private String getBatchString(ArrayList arList,int index,
				String ProcessInstanceId,int WorkItemId,
				String operator,int dbType)
	{
		
		StringBuffer tempStringBuffer = new StringBuffer();
		WFBatchInfo tempBatchObj = (WFBatchInfo)arList.get(index);
		boolean dbTypeOracle = false;
		char sortOrder = tempBatchObj.orderBy;

		if(dbType == 2
				|| dbType == 3)
			dbTypeOracle = true;

		if(tempBatchObj.lastValue != null )
		{
			tempStringBuffer = tempStringBuffer.append(tempBatchObj.columnName)
									.append(sortOrder=='A'?" > ":" < ")
									.append(tempBatchObj.lastValue);

			tempStringBuffer = tempStringBuffer.append(sortOrder=='A'?(dbTypeOracle ?
							" or " +  tempBatchObj.columnName +  " is null":""):(dbTypeOracle?
								"":" or " +  tempBatchObj.columnName +  " is null"));
									
		}
		else
		{
			tempStringBuffer = tempStringBuffer.append(sortOrder=='A'?
											(dbTypeOracle?"":(tempBatchObj.columnName + " is not null")):
										(dbTypeOracle?(tempBatchObj.columnName + " is not null"):""));
		}

		if(tempStringBuffer.length()>0)
			tempStringBuffer = tempStringBuffer.append(" OR ");

		if(index== (arList.size()-1))
		{
			tempStringBuffer = tempStringBuffer.append(" ( ")
						.append(tempBatchObj.columnName)
						.append(tempBatchObj.lastValue != null ? " = "+tempBatchObj.lastValue:" is null")
						.append(" AND (  ( Processinstanceid ")
						.append(" = ").append(ProcessInstanceId)
						.append(" AND  WorkItemId ").append(operator)
						.append(WorkItemId).append(") ")
						.append(" OR  Processinstanceid ").append(operator)
						.append(ProcessInstanceId).append(" )")
						.append(")");
						
		}
		else
		{
			tempStringBuffer = tempStringBuffer.append(" ( ")
						.append(tempBatchObj.columnName)
						.append(tempBatchObj.lastValue != null ? " = "+tempBatchObj.lastValue:" is null")
						.append(" AND (")
					  .append(getBatchString(arList,(index+1),
					  ProcessInstanceId,
					  WorkItemId,
					  operator,dbType))
					  .append(" )")
					  .append(")");
								
		}
		return tempStringBuffer.toString();
	}



}
