/*
 * Returns a sorted, paged list of users in XML, with mailbox counts, contact and superior details
 * and password and lock state for each user, by calling the stored procedure PRTGetUserList2.
 * Request values are parsed and bound as nine parameters, with sentinel values turned into SQL
 * NULL. The first result set supplies Status elements. The second supplies User elements, trimmed
 * on the client to NoOfRecordsToFetch while every row is still counted. For OrderBy 1 or 2 those
 * client counts are reported; any other OrderBy reads a third result set. Failures are logged and
 * rethrown as a JTSException carrying a negative code.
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
import java.sql.Types;

public class NGOGetUserListExt extends NGOServerInterface {

	/**
	 * Produces the XML response text, or throws a JTSException with -1012 for unparseable numbers,
	 * -1003 for SQL errors, -1001 for null pointers and -1000 for other exceptions and errors.
	 */
	@SuppressWarnings("null")
	public String execute(Connection con,XMLParser p_objXMLParser,XMLGenerator p_objXMLGenerator ) throws JTSException{
		
		int	userDBId;
		short groupIndex,previousIndex,noOfRecordsToFetch;
		char 		sortOrderChar;
		String sortOrderStr;
		short	orderBy;
		String 		lastSortField,excludeGroupList;
		String cabinetName ;

		CallableStatement objCallableStmt = null;

		int 			errCode = 0;
		String 		errMsg = null;
		StringBuffer buff 		= null;
		String tmp = "";

		try{
			
			userDBId		= Integer.parseInt(p_objXMLParser.getValueOf("UserDBId"));
			// GroupIndex must be numeric here, so an empty value fails with -1012.
			groupIndex      = Short.parseShort(p_objXMLParser.getValueOf("GroupIndex"));
			orderBy			= Short.parseShort(p_objXMLParser.getValueOf("OrderBy"));
			sortOrderStr		= p_objXMLParser.getValueOf("SortOrder");
			// An empty SortOrder defaults to 'A'; otherwise only its first character is sent.
			sortOrderChar   = (sortOrderStr.equals("")? 'A':sortOrderStr.charAt(0));
		
			previousIndex	= Short.parseShort(p_objXMLParser.getValueOf("PreviousIndex"));
			lastSortField	= p_objXMLParser.getValueOf("LastSortField");
			noOfRecordsToFetch	= Short.parseShort(p_objXMLParser.getValueOf("NoOfRecordsToFetch"));
			// ExcludeGroupList is trimmed so that a value of only blanks counts as empty.
			excludeGroupList = p_objXMLParser.getValueOf("ExcludeGroupList").trim();
           
			objCallableStmt = con.prepareCall("exec PRTGetUserList2 ?,?,?,?,?,?,?,?,?");

			objCallableStmt.setInt(1,userDBId);
			objCallableStmt.setString(2,DatabaseTransactionServer.hostName);

			// A zero or negative group index is sent as NULL.
			if (groupIndex > 0) {
				objCallableStmt.setShort(3,groupIndex);
			}
			else
				objCallableStmt.setNull(3,Types.SMALLINT);

			objCallableStmt.setShort(4,orderBy);
			objCallableStmt.setString(5,String.valueOf(sortOrderChar));

			// A negative PreviousIndex is sent as NULL, but 0 is bound as a real value.
			if(previousIndex >= 0) {
				objCallableStmt.setShort(6,previousIndex);
			}
			else
				objCallableStmt.setNull(6,Types.SMALLINT);

			objCallableStmt.setString(7,lastSortField);

			if(noOfRecordsToFetch>0) {
				objCallableStmt.setShort(8,noOfRecordsToFetch);
			}
			else
				objCallableStmt.setNull(8,Types.SMALLINT);
			// A non-empty exclusion list is wrapped in parentheses, so "3,5" is sent as "(3,5)";
			// an empty list is sent as a CHAR NULL.
			if(excludeGroupList.equals("")){
            	objCallableStmt.setNull(9,Types.CHAR);
            }
            else{
                objCallableStmt.setString(9,new StringBuffer().append("(").append(excludeGroupList).append(")").toString());
            }
            // Asks the driver to fetch rows in chunks of 50.
            objCallableStmt.setFetchSize(50);
			//Setting the query timeout.
            cabinetName = p_objXMLParser.getValueOf("CabinetName");
			objCallableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			objCallableStmt.execute();

			//Buffer storing the query result in xml format
			buff = new StringBuffer(500);
			String 		strParam;
			int 		userCount=0;
			int 		recordCount=0;
			int 		returnCode=0;
			buff.append(p_objXMLGenerator.createOutputFile("NGOGetUserListExt"));

    		// Each status row writes a Status element, and the last one decides the branches
    		// below. -50112 is written and handled as 0.
    		ResultSet rset = objCallableStmt.getResultSet();
    		if(rset!=null){
     			while(rset.next()){
					if((returnCode=rset.getInt(1))== -50112){
						returnCode = 0;
					}
					buff.append(p_objXMLGenerator.writeValueOf("Status",String.valueOf(returnCode)));
				}
    		}

			if(returnCode>=0){
				if(objCallableStmt.getMoreResults()){
					rset = objCallableStmt.getResultSet();
					buff.append("<Users>\n");
					// Every row raises recordCount, but only the first NoOfRecordsToFetch rows are
					// written and counted in userCount. For example, a limit of 10 over 25 rows
					// gives userCount 10 and recordCount 25. A limit of 0 or less writes no users,
					// because recordCount is already 1 on the first row.
					while(rset.next()){
						recordCount++;
						if(recordCount>noOfRecordsToFetch){
							continue;
						}
						userCount++;
						buff.append("<User>\n");
						// UserIndex is read as a short here, unlike the int read used by
						// NGOGetUserList.
						buff.append(p_objXMLGenerator.writeValueOf("UserIndex",String.valueOf(rset.getShort(1))));
						strParam = rset.getString(2);; //Name
						buff.append(p_objXMLGenerator.writeValueOf("Name",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(3);; //PersonalName
						buff.append(p_objXMLGenerator.writeValueOf("PersonalName",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(4);;	//FamilyName
						buff.append(p_objXMLGenerator.writeValueOf("FamilyName",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(5); //CreateDateTime
						buff.append(p_objXMLGenerator.writeValueOf("CreationdDateTime",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(6); //ExpiryDateTime
						buff.append(p_objXMLGenerator.writeValueOf("ExpiryDateTime",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(7); //Privileges
						buff.append(p_objXMLGenerator.writeValueOf("Privileges",(rset.wasNull())?null:strParam.trim()));
						// Column 8 is skipped; Account is column 9.
						buff.append(p_objXMLGenerator.writeValueOf("Account",String.valueOf(rset.getInt(9))));
						strParam = rset.getString(10); //Comments
						buff.append(p_objXMLGenerator.writeValueOf("Comment",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(11); //DeletedDateTime
						buff.append(p_objXMLGenerator.writeValueOf("DeletedDateTime",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(12); //UserAlive
						buff.append(p_objXMLGenerator.writeValueOf("UserAlive",String.valueOf((rset.wasNull() ? (char)0 : strParam.charAt(0)))));
						
						buff.append(p_objXMLGenerator.writeValueOf("UserInbox",String.valueOf(rset.getInt(13))));
						buff.append(p_objXMLGenerator.writeValueOf("UserSentItem",String.valueOf(rset.getInt(14))));
						buff.append(p_objXMLGenerator.writeValueOf("UserTrash",String.valueOf(rset.getInt(15))));
                        strParam = rset.getString(16); //Mail
                        buff.append(p_objXMLGenerator.writeValueOf("Mail",(rset.wasNull())?null:strParam.trim()));
                        strParam = rset.getString(17); //Fax
                        buff.append(p_objXMLGenerator.writeValueOf("Fax",(rset.wasNull())?null:strParam.trim()));
					    buff.append(p_objXMLGenerator.writeValueOf("NoteColor",String.valueOf(rset.getInt(18))));

						// Columns 19 to 25 are optional, and their NULLs are written as null.
						strParam = rset.getString(19); //ParentGroupIndex
						buff.append(p_objXMLGenerator.writeValueOf("ParentGroupIndex",(rset.wasNull())?null:strParam.trim()));
                          
						strParam = rset.getString(20); //SuperiorFlag
						// A non-NULL SuperiorFlag is written trimmed and decides which columns
						// follow. A NULL flag writes only the password and lock columns 23 to 25,
						// with no SuperiorFlag, SuperiorIndex or GroupRoleIndex.
						if (!rset.wasNull()) { // superior flag is not null
							buff.append(p_objXMLGenerator.writeValueOf("SuperiorFlag",strParam.trim()));
								// Flag "G", compared without regard to case, reads SuperiorIndex
								// from column 21 and GroupRoleIndex from column 22.
								if(strParam.trim().equalsIgnoreCase("G")) {   	 
								    strParam = rset.getString(21);	//SuperiorIndex
								    buff.append(p_objXMLGenerator.writeValueOf("SuperiorIndex",(rset.wasNull())?null:strParam.trim()));
								    strParam = rset.getString(22); //GroupRoleIndex
								    buff.append(p_objXMLGenerator.writeValueOf("GroupRoleIndex",(rset.wasNull())?null:strParam.trim()));
								    strParam = rset.getString(23); //PasswordNeverExpire
								    buff.append(p_objXMLGenerator.writeValueOf("PasswordNeverExpire",(rset.wasNull())?null:strParam.trim()));
								    strParam = rset.getString(24); //PasswordExpiryTime
								    buff.append(p_objXMLGenerator.writeValueOf("PasswordExpiryTime",(rset.wasNull())?null:strParam.trim()));
								    strParam = rset.getString(25);	//UserLock
								    buff.append(p_objXMLGenerator.writeValueOf("UserLock",(rset.wasNull())?null:strParam.trim()));							
								}
								else {
									// Any other flag reads SuperiorIndex from column 22 and writes
									// no GroupRoleIndex.
									strParam = rset.getString(22);	//SuperiorIndex
									buff.append(p_objXMLGenerator.writeValueOf("SuperiorIndex",(rset.wasNull())?null:strParam.trim()));
	    						    strParam = rset.getString(23); //PasswordNeverExpire
	    						    buff.append(p_objXMLGenerator.writeValueOf("PasswordNeverExpire",(rset.wasNull())?null:strParam.trim()));
								    strParam = rset.getString(24); //PasswordExpiryTime
								    buff.append(p_objXMLGenerator.writeValueOf("PasswordExpiryTime",(rset.wasNull())?null:strParam.trim()));
	    						    strParam = rset.getString(25);	//UserLock
	    						    buff.append(p_objXMLGenerator.writeValueOf("UserLock",(rset.wasNull())?null:strParam.trim()));							    
	    						}
						}
						else {
							strParam = rset.getString(23); //PasswordNeverExpire
							buff.append(p_objXMLGenerator.writeValueOf("PasswordNeverExpire",(rset.wasNull())?null:strParam.trim()));
							strParam = rset.getString(24); //PasswordExpiryTime
							buff.append(p_objXMLGenerator.writeValueOf("PasswordExpiryTime",(rset.wasNull())?null:strParam.trim()));
							strParam = rset.getString(25);	//UserLock
							buff.append(p_objXMLGenerator.writeValueOf("UserLock",(rset.wasNull())?null:strParam.trim()));								
						}
						buff.append("</User>\n");
					}
					buff.append("</Users>\n");
				}
			}
			if(returnCode>=0){
				// for order 1 and 2 the counts come from the rows read above
				if((orderBy==1) || (orderBy==2)){
					buff.append(p_objXMLGenerator.writeValueOf("NoOfRecordsFetched",String.valueOf(userCount)));
					buff.append(p_objXMLGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(recordCount)));
				}
				else{
					// Other orderings take the counts from the third result set. When that set is
					// absent, both counts are written as 0.
					if(objCallableStmt.getMoreResults()){
						rset = objCallableStmt.getResultSet();
						while(rset.next()){
							buff.append(p_objXMLGenerator.writeValueOf("NoOfRecordsFetched",String.valueOf(rset.getShort(1))));
							// The total count is read as an int here, while the fetched count is
							// read as a short.
							buff.append(p_objXMLGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(rset.getInt(2))));
						}
					}
					else{
						buff.append(p_objXMLGenerator.writeValueOf("NoOfRecordsFetched",String.valueOf(0)));
						buff.append(p_objXMLGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(0)));
					}
				}
			}
			// A negative status adds an Error element resolved through JTSDBError for the caller's
			// user database.
			if(returnCode<0){
				buff.append(p_objXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(returnCode,con,userDBId)));
			}
			buff.append(p_objXMLGenerator.closeOutputFile("NGOGetUserListExt"));
			objCallableStmt.close();
			objCallableStmt = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode =  -1003;
			// State 08S01 with driver code 0 gets a JTSSQLError message plus the state. Code 0
			// with any other state leaves the message null, and a nonzero code keeps the driver's
			// text.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01")){
					errMsg =new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState() + ")";
				}
			}
			else{
				errMsg =e.getMessage();
			}
		}

		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();

		}
		catch(Error e)
		{
			// Errors are logged and reported with the same -1000 code as ordinary exceptions.
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
		}
		finally
		{
			try
			{
				// The statement is still open only if an exception interrupted the try block;
				// failures while closing it are ignored.
				if(objCallableStmt != null)
				{
					objCallableStmt.close();
					objCallableStmt = null;
				}
			}
			catch(Exception e) {}
			
			// Throwing from finally, after cleanup, means a failed call never returns partial XML.
			if(errCode!=0) {
				throw new JTSException(errCode, errMsg);
			}
			return buff.toString();
		}
	}
}
