/*
 * Runs the PRTGetRequests stored procedure with fifteen parameters read from the request XML and
 * turns its result sets into an NGOGetRequests XML reply. The first result set gives the status
 * and the checker flag. When the status is not negative, the second set gives one row per request,
 * written as a Request element with a nested UserGroupRoleInfo block, and the third set gives the
 * fetched and total record counts. The sets are read strictly in that order through
 * getMoreResults, so a later set is never reached if an earlier one is missing. Every caught
 * exception or error becomes a JTSException with a negative code, thrown from the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.Statement;
import java.sql.Types;

/* 
Fetches the maker/checker request list through PRTGetRequests.

i/p                      o/p
---------------------------------------------------------------------------------------------------------------------
UserDBId,                Status,
SortOrder,               IsChecker,
SelectMakersList,        RequestList,
RequestIdList,           NoOfRecordsFetched,
MakersList,              TotalNoOfRecords
RequestStatus,
RequestDateFrom,
RequestDateTo,
ActionDateFrom,
ActionDateTo,
OrderBy,
PreviousIndex,
NoOfRecordsToFetch,
IsMakerOrChecker
---------------------------------------------------------------------------------------------------------------------
*/

public class NGOGetRequests extends NGOServerInterface
{ 
    /**
     * Returns the whole reply XML as a string. On a caught failure it returns nothing and throws
     * JTSException instead: -1003 for SQL errors, -1012 for unparsable numbers, -1001 for null
     * values and -1000 for anything else.
     */
    public String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException
	{
    	int nStatus = 0;
		String strServerError = null;
		StringBuffer strBuff = null;
		CallableStatement stmt = null;
		ResultSet objResultSet = null;

		String 	strRequestStatus = null,
		strRequestDateFrom = null,
		strRequestDateTo = null,
		strActionDateFrom = null,
		strActionDateTo = null, 
		strOrderBy = null, 
		strSortOrder = "A", 
  		strPreviousIndex = null, 
  		strNoOfRecordsToFetch = null,
  		strSelectMakersList = null,
  		strRequestIdList = null,
  		strMakersList = null, strIsChecker = null, strIsMakerOrChecker=null;
		
		Object obj = null;
		int nUserDBId = 0;
		int nDBStatus = 0;
		char cSortOrder = ' ';
		
		try
		{
			obj = con.createStatement();
			
			// A non-numeric UserDBId throws NumberFormatException, so the call ends with status
			// -1012 before the procedure runs.
			nUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			
			strSortOrder	= objParser.getValueOf("SortOrder");
		
			// An empty SortOrder defaults to 'A'; otherwise only its first character is passed, so
			// "Desc" is sent as 'D'.
			if(strSortOrder.equals(""))	cSortOrder = 'A';
			else	cSortOrder = strSortOrder.charAt(0);
					
			// The fifteen placeholders are bound by position below, so their order must match the
			// procedure's parameter list.
			stmt = con.prepareCall("exec PRTGetRequests ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			
			/* ----------------- Setting Parameter Begins --------------------------*/
			stmt.setInt(1,nUserDBId);
			// set host name of server
			stmt.setString(2, DatabaseTransactionServer.hostName);
			
			// Now check for filter flag
			strSelectMakersList	= objParser.getValueOf("SelectMakersList");
			// Only the first character of SelectMakersList is kept, and an empty value means 'N'.
			// The same character later decides whether MakersList is read at all.
			char nSelectMakersList = 'N';
			if(strSelectMakersList.equals("")) nSelectMakersList = 'N';
			else nSelectMakersList = strSelectMakersList.charAt(0);
			stmt.setString(3, String.valueOf(nSelectMakersList));
			
			
			strRequestIdList	= objParser.getValueOf("RequestIdList");
			if (strRequestIdList.equals("")) stmt.setNull(4,Types.VARCHAR);
			else stmt.setString(4,strRequestIdList);

			// check for filter list
			if(nSelectMakersList=='Y')
			{
				strMakersList	= objParser.getValueOf("MakersList");
				if (strMakersList.equals("")) stmt.setNull(5,Types.VARCHAR);
				else stmt.setString(5,strMakersList);
			}
			else
			{
				stmt.setNull(5,Types.VARCHAR);
			} 

			strRequestStatus	= objParser.getValueOf("RequestStatus");
			// Only the first character of RequestStatus is sent; an empty value binds a CHAR NULL
			// instead.
			if (!strRequestStatus.equals("")) stmt.setString(6,String.valueOf(strRequestStatus.charAt(0)));
			else stmt.setNull(6, Types.CHAR);
			
			// The four date bounds are passed through as the strings given and are not checked for
			// format here; empty values become NULL.
			strRequestDateFrom	= objParser.getValueOf("RequestDateFrom");
			if (!strRequestDateFrom.equals("")) stmt.setString(7,strRequestDateFrom);
			else stmt.setNull(7, Types.CHAR);

			strRequestDateTo	= objParser.getValueOf("RequestDateTo");
			if (!strRequestDateTo.equals("")) stmt.setString(8, strRequestDateTo);
			else stmt.setNull(8,Types.CHAR);

			strActionDateFrom   = objParser.getValueOf("ActionDateFrom");
			if (!strActionDateFrom.equals("")) stmt.setString(9,strActionDateFrom);
			else stmt.setNull(9,Types.CHAR);
			
			strActionDateTo   = objParser.getValueOf("ActionDateTo");
			if (!strActionDateTo.equals("")) stmt.setString(10, strActionDateTo);
			else stmt.setNull(10,Types.CHAR);
											
			strOrderBy = objParser.getValueOf("OrderBy");
			// OrderBy, PreviousIndex and NoOfRecordsToFetch must fit in a short. A value such as
			// 40000, or any non-number, throws NumberFormatException and ends the call with -1012.
			if (!strOrderBy.equals("")) stmt.setShort(11,Short.parseShort(strOrderBy));
			else stmt.setNull(11,Types.SMALLINT);

			stmt.setString(12,String.valueOf(cSortOrder));

			strPreviousIndex = objParser.getValueOf("PreviousIndex");
						
			if (!strPreviousIndex.equals("")) stmt.setShort(13,Short.parseShort(strPreviousIndex));
			else stmt.setNull(13,Types.SMALLINT);

			strNoOfRecordsToFetch 	= objParser.getValueOf("NoOfRecordsToFetch");
			if (!strNoOfRecordsToFetch.equals("")) stmt.setShort(14,Short.parseShort(strNoOfRecordsToFetch));
			else stmt.setNull(14,Types.SMALLINT);

			strIsMakerOrChecker	= objParser.getValueOf("IsMakerOrChecker");
			// IsMakerOrChecker is trimmed but sent whole, unlike the other flags, which are cut to
			// one character.
			if (!strIsMakerOrChecker.equals("")) stmt.setString(15, strIsMakerOrChecker.trim());
			else stmt.setNull(15, Types.CHAR);
			
			/*--------------------- Setting Parameter Ends --------------------*/

			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			
			// Results are then read in order with getResultSet and getMoreResults. By default,
			// each getMoreResults call closes the current result set before moving on.
			stmt.execute();

			objResultSet = stmt.getResultSet();
								
			// Status stays 0 when the first result set is absent or has no rows.
			nDBStatus = 0;
					
			if(objResultSet != null) 
			{
				// Each row overwrites the status, so with several rows the last one wins.
				// IsChecker is taken only from rows with a non-negative status, so it stays null
				// when the status is negative.
				while (objResultSet.next())
				{
					nDBStatus = objResultSet.getInt(1);
					if(nDBStatus >= 0) strIsChecker = objResultSet.getString(2);	
				}
			}
					
	   		/* ------------------- Create XML Buffer ----------------------- */
	   		strBuff = new StringBuffer(500);
			strBuff.append(objGen.createOutputFile("NGOGetRequests"));	
			strBuff.append(objGen.writeValueOf("Status", String.valueOf(nDBStatus)));
			strBuff.append("\n");
			// IsChecker is written even for a negative status, in which case its value is null.
			strBuff.append(objGen.writeValueOf("IsChecker", strIsChecker));			
		    // A negative status replaces the request list with an Error element. Zero and positive
		    // statuses both go on to read the list.
		    if(nDBStatus < 0)
			{	
				strBuff.append(objGen.writeValueOf("Error",JTSDBError.getMessage(nDBStatus, con, nUserDBId)));
			}
			else
			{
				// If there is no second result set, the reply carries only Status and IsChecker,
				// with no RequestList and no counts.
				if(stmt.getMoreResults())
				{
					strBuff.append("\n<RequestList>\n");
					objResultSet = stmt.getResultSet();
					while(objResultSet.next())
					{
						String strOperationXML = null, strMakerName = null, strCheckerName = null,
						strComments = null, strStatus = null, strRequestDateTime = null, strActionDateTime = null;
						
						int nMakerId = -1;
						int nCheckerId = 0;
						
						strBuff.append("<Request>\n");
							// fetch action id						
							strBuff.append(objGen.writeValueOf("ActionId", String.valueOf(objResultSet.getInt(1))));
							strBuff.append(objGen.writeValueOf("OperationId", String.valueOf(objResultSet.getInt(2))));
							strOperationXML = objResultSet.getString(3);
							// Text columns are trimmed before being written, which drops the
							// padding of fixed-width CHAR columns. A null column is passed to
							// writeValueOf as null.
							strBuff.append(objGen.writeValueOf("OperationXML", (strOperationXML==null) ? null:strOperationXML.trim()));

							// fetch maker id
							nMakerId = objResultSet.getInt(4);
							strBuff.append(objGen.writeValueOf("MakerId", String.valueOf(nMakerId)));
							
							// fetch maker name
							strMakerName = objResultSet.getString(5);								
							strBuff.append(objGen.writeValueOf("MakerName",  (strMakerName==null) ? null:strMakerName.trim()));
								
							// fetch checker id
							nCheckerId = objResultSet.getInt(6);
							// CheckerId is written only for a positive id. Because getInt returns
							// 0 for SQL NULL, a request with no checker omits this element, while
							// CheckerName is always written.
							if(nCheckerId > 0)	strBuff.append(objGen.writeValueOf("CheckerId", String.valueOf(nCheckerId)));
							
							strCheckerName = objResultSet.getString(7);
							strBuff.append(objGen.writeValueOf("CheckerName",(strCheckerName==null) ? null:strCheckerName.trim()));							
							// fetch comments
							strComments = objResultSet.getString(8);
							strBuff.append(objGen.writeValueOf("Comments",(strComments==null) ? null:strComments.trim()));
							
							// fetch status
							strStatus = objResultSet.getString(9);
							strBuff.append(objGen.writeValueOf("Status",(strStatus==null) ? null:strStatus.trim()));
							
							// fetch request date time
							strRequestDateTime = objResultSet.getString(10);
							strBuff.append(objGen.writeValueOf("RequestDateTime",((strRequestDateTime==null) ? null:strRequestDateTime.trim())));

							strActionDateTime = objResultSet.getString(11);
							strBuff.append(objGen.writeValueOf("ActionDateTime",(strActionDateTime==null) ? null:strActionDateTime.trim()));								
							
							String strUserIndex = null, strUserName = null, strGroupIndex = null, strGroupName = null, strRoleIndex = null, strRoleName = null;         

							// Columns 12 to 17 of the same row, the user, group and role index and
							// name pairs, are grouped in one UserGroupRoleInfo block per request.
							strBuff.append("<UserGroupRoleInfo>");
								 strUserIndex = objResultSet.getString(12);
								strBuff.append(objGen.writeValueOf("UserIndex",(strUserIndex==null) ? null:strUserIndex.trim()));
							    
								 strUserName = objResultSet.getString(13);
								strBuff.append(objGen.writeValueOf("UserName",(strUserName==null) ? null:strUserName.trim()));
							    
								 strGroupIndex = objResultSet.getString(14);
								strBuff.append(objGen.writeValueOf("GroupIndex",(strGroupIndex==null) ? null:strGroupIndex.trim()));
							    
								 strGroupName = objResultSet.getString(15);
								strBuff.append(objGen.writeValueOf("GroupName",(strGroupName==null) ? null:strGroupName.trim()));
							    
								 strRoleIndex = objResultSet.getString(16);
								strBuff.append(objGen.writeValueOf("RoleIndex",(strRoleIndex==null) ? null:strRoleIndex.trim()));
							    
								 strRoleName = objResultSet.getString(17);
								strBuff.append(objGen.writeValueOf("RoleName",(strRoleName==null) ? null:strRoleName.trim()));
							strBuff.append("</UserGroupRoleInfo>");
							strBuff.append("\n</Request>\n");
					}
					strBuff.append("</RequestList>\n");
	
					// The third result set carries the paging counts. Each of its rows writes both
					// elements, so more than one row would repeat them.
					if(stmt.getMoreResults())
					{
						objResultSet = stmt.getResultSet();
				 		
						while(objResultSet.next())
						{
							// fetch no of records actually fetched
							strBuff.append(objGen.writeValueOf("NoOfRecordsFetched", String.valueOf(objResultSet.getInt(1))));
					    
							// fetch total no of records under the given criterion
							strBuff.append(objGen.writeValueOf("TotalNoOfRecords", String.valueOf(objResultSet.getInt(2))));
						}
					}
				}
			}
            strBuff.append(objGen.closeOutputFile("NGOGetRequests"));
			try{if(obj!=null)((Statement)obj).close();}catch(Exception e){}
			obj = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1003;
			// When the driver reports error code 0, the message comes from JTSSQLError for the SQL
			// state and ends with "(SQL State : <state>)". Otherwise the driver's own message is
			// used.
			if(e.getErrorCode() == 0)	strServerError = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();			
			else strServerError = e.getMessage();			
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1001;
		}	
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nStatus = -1000;
			strServerError = e.toString();
		}
		catch(Error e)
		{
			// Errors such as OutOfMemoryError are caught here too, but unlike exceptions they are
			// not logged.
			nStatus = -1000;
			strServerError = e.toString();
		}
        finally
        {
			try{if(stmt!=null)stmt.close();}catch(Exception e){}
			try{if(obj!=null)((Statement)obj).close();}catch(Exception e){}
            // Throwing from finally replaces the return, so a failed call never hands back the
            // partly built buffer.
            if(nStatus!=0) throw new JTSException(nStatus, strServerError) ;
        }
		return strBuff.toString();
    }
}
