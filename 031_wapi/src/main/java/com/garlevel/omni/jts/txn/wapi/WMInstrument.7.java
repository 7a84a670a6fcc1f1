package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;


public class WMInstrument extends NGOServerInterface {

	// ---------------------------------------------------------------------------------
	// Lists the workitems linked to the given process instance, as parent or as child.
	// ---------------------------------------------------------------------------------
    	public String WFGetLinkedWorkitems(Connection con, XMLParser parser, XMLGenerator output) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
    	    String description = null;
		String typeofError = "TEMPORARY";
		StringBuffer outputXML=null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String queryStr = null;
		StringBuffer outputXML1=null;
		try {
			// Read the input parameters
			int sessionId = parser.getIntOf("SessionId", 0, false);
			String engine_name = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine_name);
		
			// Check if valid session
			WFParticipant sessionInfo = WFSUtil.WFCheckSession(con, sessionId);
			if (sessionInfo != null
					&& sessionInfo.gettype() == 'U') {
				sessionInfo.getid();
				sessionInfo.getname();

				int noOfRecordsToFetch = parser.getIntOf(
						"NoOfRecordsToFetch", ServerProperty.getReference()
								.getBatchSize(), true);
				int lastWorkItem = parser.getIntOf("LastWorkItem", 0, true);
				String lastValue = parser
						.getValueOf("LastValue", "", true);
				String lastProcessInstance = parser.getValueOf(
						"LastProcessInstance", "", true);
				char sortOrder = parser.getCharOf(
						"SortOrder", 'D', true);
				int orderBy = parser.getIntOf("OrderBy", 1,
						true);
				String processInstanceId = parser.getValueOf(
						"ProcessInstanceID", "", false);

				String order = (sortOrder == 'A') ? " ASC "
						: " DESC ";

				String comparison = (sortOrder == 'A') ? " > "
						: " < ";

				String orderBy_field = " PriorityLevel ";

				String value = "";

				// A requested count that is zero, negative or above the server batch size falls
				// back to the batch size, so a page never exceeds it.
				if (noOfRecordsToFetch > ServerProperty.getReference().getBatchSize()
						|| noOfRecordsToFetch <= 0)
					noOfRecordsToFetch = ServerProperty.getReference().getBatchSize();

				switch (orderBy) {
				// A non-numeric LastValue throws NumberFormatException here, which is reported as
				// main code 400, sub code 802.
				case 1:
					orderBy_field = " PriorityLevel ";
					// the value goes into the query unquoted, so it has to be a number
					value = (lastValue.equals("")) ? "" : String
							.valueOf(Integer.parseInt(lastValue));
					break;
				case 2:
					orderBy_field = " ProcessInstanceId ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 3:
					orderBy_field = " ActivityName ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 4:
					orderBy_field = " LockedByName ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 5:
					orderBy_field = " IntroducedBy ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 6:
					orderBy_field = " InstrumentStatus ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 7:
					orderBy_field = " CheckListCompleteFlag  ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 8:
					orderBy_field = " LockStatus ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 9:
					orderBy_field = " WorkItemState ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_NUMBER(lastValue, true, dbType);
					break;
				case 10:
					orderBy_field = " EntryDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 11:
					orderBy_field = " ValidTill ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 12:
					orderBy_field = " LockedTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 13:
					orderBy_field = " IntroductionDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				case 17:
					orderBy_field = " Status ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_STRING(lastValue, true, dbType);
					break;
				case 18:
					orderBy_field = " createdDateTime ";
					value = (lastValue.equals("")) ? "" : WFSUtil
							.TO_DATE(lastValue, true, dbType);
					break;
				// Any other OrderBy, including 14 to 16, is rejected with 800/802 before any query
				// is built.
				default:
					throw new WFSException(800,
							802,
							"TEMPORARY",
							WFSErrorMsg.getMessage(800),
							WFSErrorMsg
									.getMessage(802));
				}

				// Sorting by ProcessInstanceID already orders by that column, so only WorkItemID
				// is added as a tie-break.
				if (orderBy == 2) {
					queryStr = " ORDER BY ProcessInstanceID " + order
							+ ", WorkItemID " + order;
				} else {
					// ProcessInstanceID and WorkItemID are appended as tie-breaks so that every
					// row has a unique sort position, which the continuation condition below
					// relies on.
					queryStr = " ORDER BY " + orderBy_field + order
							+ ", ProcessInstanceID " + order + ", WorkItemID "
							+ order;
				}

				// continue after the last workitem of the previous batch
				if (!lastProcessInstance.equals("")) {
					// This resumes after the row (LastValue, LastProcessInstance, LastWorkItem) in
					// the same sort order. When LastValue is empty, that row's sort column is
					// taken to have been null. The null branches assume that on dbType 1 nulls
					// sort before non-null values in ascending order, and after them on other
					// database types. The comparison operator and the null/not-null tails must
					// stay consistent with the ORDER BY clause, or rows would be skipped or
					// repeated between pages.
					queryStr = (value.equals("")) ? (" AND ( ( "
							+ orderBy_field + " is null AND "
							+ "ProcessInstanceID = "
							+ WFSUtil.TO_STRING(lastProcessInstance, true,
									dbType) + " AND WorkItemID " + comparison
							+ lastWorkItem
							+ " ) OR  ( "
							+ orderBy_field
							+ " is null AND ProcessInstanceID "
							+ comparison
							+ WFSUtil.TO_STRING(lastProcessInstance, true,
									dbType)
							+ " )"
							+ (((sortOrder == 'A') ? ((dbType == 1) ? (" OR ("
									+ orderBy_field + " is not null )")
									: "")
									: ((dbType == 1) ? ""
											: (" OR (" + orderBy_field + " is not null )"))))
							+ ") "
							+ queryStr)
							: (" AND ( ( "
									+ orderBy_field
									+ " = "
									+ value
									+ " AND ProcessInstanceID = "
									+ WFSUtil.TO_STRING(lastProcessInstance,
											true, dbType) + " AND WorkItemID "
									+ comparison + " " + lastWorkItem
									+ " ) OR  ( " + orderBy_field + " = "
									+ value
									+ " AND ProcessInstanceID " + comparison
									+ WFSUtil.TO_STRING(lastProcessInstance,
											true, dbType)
									+ " ) OR ( " + orderBy_field + comparison
									+ value
									+ " ) "
									+ (((sortOrder == 'A') ? ((dbType == 1) ? ""
											: (" OR (" + orderBy_field + " is null )"))
											: ((dbType == 1) ? (" OR ("
													+ orderBy_field + " is null )")
													: "")))
									+ " ) " + queryStr);
				}

				// One row more than requested is fetched. The extra row shows that another page
				// exists and is never written out.
				queryStr = " Select * from (Select "
						+ WFSUtil.getFetchPrefixStr(dbType,
								(noOfRecordsToFetch + 1))
						+ " ProcessInstanceId,ProcessInstanceName,ProcessDefId,ProcessName,ActivityId,ActivityName,"
						+ " PriorityLevel,InstrumentStatus,LockStatus,LockedByName,ValidTill,CreatedByName,CreatedDateTime,"
						+ " Statename,CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy,"
						+ " AssignedUser,WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_Queueid,"
						+ " NULL as TurnaroundTime," + " ReferredByName,ReferredToName from queueview "
						+ WFSUtil.getTableLockHintStr(dbType) + " where "
						+ " ProcessInstanceId in ( Select ChildProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ParentProcessInstanceID = ? UNION "
						+ " Select ParentProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ChildProcessInstanceID = ?  ) "
	  + queryStr + " ) queueview "
						+ WFSUtil.getFetchSuffixStr(dbType,
								(noOfRecordsToFetch + 1), " Where ")
						+ WFSUtil.getQueryLockHintStr(dbType);
				// The two placeholders are the parent and child branches of the UNION, and both
				// receive the same instance id. The paging values are concatenated into the text,
				// so these are the only bind parameters.
				stmt = con.prepareStatement(queryStr);
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				WFSUtil.DB_SetString(2, processInstanceId, stmt, dbType);

				stmt.execute();
				resultSet = stmt.getResultSet();
				outputXML1 = new StringBuffer(200);
				outputXML1.append("<LinkedWorkItems>");
				int num_records = 0;
				// next() is checked before the counter, so the extra row still raises num_records
				// to noOfRecordsToFetch + 1 without being written. For example, with a batch of
				// 100 and 101 matching rows, 100 WorkItem elements are written and num_records
				// ends at 101.
				while (resultSet.next() && num_records++ < noOfRecordsToFetch) {
					outputXML1.append("<WorkItem>\n");
					outputXML1.append(output.writeValueOf(
							"ProcessInstanceId", resultSet.getString(1)));
					outputXML1.append(output.writeValueOf(
							"WorkItemName", resultSet.getString(2)));
					outputXML1.append(output.writeValueOf(
							"RouteId", resultSet.getString(3)));
					outputXML1.append(output.writeValueOf(
							"RouteName", resultSet.getString(4)));
					outputXML1.append(output.writeValueOf(
							"WorkStageId", resultSet.getString(5)));
					outputXML1.append(output.writeValueOf(
							"ActivityName", resultSet.getString(6)));
					outputXML1.append(output.writeValueOf(
							"PriorityLevel", resultSet.getString(7)));
					outputXML1.append(output.writeValueOf(
							"InstrumentStatus", resultSet.getString(8)));
					outputXML1.append(output.writeValueOf(
							"LockStatus", resultSet.getString(9)));
			
					// The personal name is looked up in the user cache by "userName#" plus the
					// name. If the cache holds no data, the name is written as null.
					String userName = resultSet.getString(10);
					WFUserInfo wfLockedBy = (WFUserInfo) CachedObjectCollection
					.getReference().getCacheObject(con, engine_name,
							0, "com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					String userPersonalName = null;
					if(wfLockedBy!=null){
				     userPersonalName = wfLockedBy.getPersonalName();
					}

					outputXML1.append(output.writeValueOf(
							"LockedByUserName", userName));
						outputXML1.append(output.writeValueOf(
								"LockedByPersonalName", userPersonalName));
					
					outputXML1.append(output.writeValueOf(
							"ExpiryDateTime", resultSet.getString(11)));

					
					userName = resultSet.getString(12);
					WFUserInfo wfCreatedBy = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
					if(wfCreatedBy!=null){
					wfCreatedBy.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"CreatedByUserName", userName));
					outputXML1.append(output.writeValueOf(
							"CreatedByPersonalName", userName));
					outputXML1.append(output.writeValueOf(
							"CreationDateTime", resultSet.getString(13)));
					outputXML1.append(output.writeValueOf(
							"WorkitemState", resultSet.getString(14)));
					outputXML1.append(output.writeValueOf(
							"CheckListCompleteFlag", resultSet.getString(15)));
					outputXML1.append(output.writeValueOf(
							"EntryDateTime", resultSet.getString(16)));
					outputXML1.append(output.writeValueOf(
							"LockedTime", resultSet.getString(17)));
					
					outputXML1.append(output.writeValueOf(
							"IntroductionDateTime", resultSet.getString(18)));

					
					userName = resultSet.getString(19);
					WFUserInfo wfReferredBy = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					userPersonalName = null;
					if(wfReferredBy!=null){
      				    userPersonalName = wfReferredBy.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"IntroducedBy", userName));
					outputXML1.append(output.writeValueOf(
							"IntroducedByPersonalName", userPersonalName));
	
					
					userName = resultSet.getString(20);
					WFUserInfo wfReferredTo = (WFUserInfo) CachedObjectCollection.getReference()
					.getCacheObject(con, engine_name, 0,
							"com.garlevel.omni.jts.cache.WFUserCache",
							"userName#" + userName).getData();
					userPersonalName = null;
					if(wfReferredTo!=null){
					 userPersonalName = wfReferredTo.getPersonalName();
					}
					outputXML1.append(output.writeValueOf(
							"AssignedTo", userName));
					outputXML1.append(output.writeValueOf(
							"AssignedToPersonalName", userPersonalName));

					outputXML1.append(output.writeValueOf(
							"WorkItemId", resultSet.getString(21)));
					outputXML1.append(output.writeValueOf(
							"QueueName", resultSet.getString(22)));
					outputXML1.append(output.writeValueOf(
							"AssignmentType", resultSet.getString(23)));
					outputXML1.append(output.writeValueOf(
							"ProcessInstanceState", resultSet.getString(24)));
					outputXML1.append(output.writeValueOf(
							"QueueType", resultSet.getString(25)));
					outputXML1.append(output.writeValueOf(
							"Status", resultSet.getString(26)));
					outputXML1.append(output.writeValueOf(
							"QueueID", resultSet.getString(27)));
					outputXML1.append(output.writeValueOf(
							"Turnaroundtime", resultSet.getString(28)));
					outputXML1.append(output.writeValueOf(
							"Referredby", resultSet.getString(29)));
					outputXML1.append(output.writeValueOf(
							"Referredto", resultSet.getString(30)));
					outputXML1.append("</WorkItem>\n");
				}
				outputXML1.append("</LinkedWorkItems>");

				// The count is capped at the page size so the look-ahead row is not reported as
				// fetched.
				if (num_records > noOfRecordsToFetch) {
					outputXML1.append(output.writeValueOf(
							"NoOfRecordsFetched", String.valueOf(noOfRecordsToFetch)));
				} else {
					outputXML1.append(output.writeValueOf(
							"NoOfRecordsFetched", String.valueOf(num_records)));
				}
				// This is at most noOfRecordsToFetch + 1. It tells the caller whether more rows
				// follow, not how many rows match in total.
				outputXML1.append(output.writeValueOf("TotalNoOfRecords",
						String.valueOf(num_records)));
				
				// An empty result is reported as error 18/817 instead of an empty list. It is
				// caught by the WFSException handler and rethrown from the finally block.
				if (num_records == 0)
					throw new WFSException(18,
							817,
							"TEMPORARY", WFSErrorMsg
									.getMessage(18),
											WFSErrorMsg.getMessage(817));
				stmt.close();

			} else {
				// A missing session, or one whose type is not 'U', yields main code 11. No query
				// is run, and the finally block throws.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				 description = WFSErrorMsg.getMessage(subCode);
				typeofError = "TEMPORARY";
			}
			
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(output.createOutputFile("WFGetLinkededWorkitems"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputXML1);
				outputXML.append(output.closeOutputFile("WFGetLinkededWorkitems"));
			}

			

		} catch (SQLException e) {

			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "FATAL";

			// A description is built from the SQL state only for a zero vendor code with state
			// 08S01. A non-zero vendor code uses the driver message instead.
			if (e.getErrorCode() == 0) {
				 if (e.getSQLState().equalsIgnoreCase("08S01")) {
    				JTSSQLError objJTSException=new JTSSQLError(e.getSQLState());
					description=objJTSException.getMessage()+"(SQL State : "+e.getSQLState()+")";
				}
			}

			else
				description = e.getMessage();

		} catch (NumberFormatException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		}

		catch (NullPointerException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		} catch (WFSException e) {

			// WFSException keeps its own codes and text unchanged and is not logged again here.
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getErrorMessage();
			typeofError = e.getTypeOfError();
			description = e.getErrorDescription();

		}
		catch (JTSException e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.getMessage();

		}
		catch (Exception e) {

			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			typeofError = "TEMPORARY";
			description = e.toString();

		}catch(java.lang.Error e){
			WFSUtil.printErr("",e);
		  	 	mainCode = 400;
				subCode = 804; 
				subject = WFSErrorMsg.getMessage(mainCode);
				typeofError = "TEMPORARY";
				description = e.toString();
		}
		finally {
			// Close failures are ignored, so they cannot replace the error being reported.
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

			}
			catch (Exception e) {
			}

			// Every failure recorded by the handlers above is thrown from here. Any other
			// exception, or a normal return, is therefore replaced by the WFSException.
			if (mainCode != 0) {

				throw new WFSException(mainCode, subCode, typeofError,
						subject, description);
			}

		}

		// This line is reached only when mainCode is 0, which is also the only case in which
		// outputXML has been built.
		return outputXML.toString();
	}

}
