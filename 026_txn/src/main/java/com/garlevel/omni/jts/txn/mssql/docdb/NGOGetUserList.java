/*
 * Lists the users of a document database by calling the stored procedure PRTGetUserList and
 * turning its results into an XML response. The request parser supplies the inputs, which are
 * bound as procedure parameters. Up to three result sets are then read in order: status rows, user
 * rows and a count row. The generator wraps everything between the opening and closing
 * "NGOGetUserList" elements. Every failure is logged and rethrown as a JTSException carrying a
 * negative code.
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

public class NGOGetUserList extends NGOServerInterface {

	/**
	 * Returns the XML text on success. Failures map to codes: -1012 for unparseable numbers, -1003
	 * for SQL errors, -1001 for null pointers and -1000 for anything else.
	 */
	@SuppressWarnings("null")
	public String execute(Connection con,XMLParser p_objXMLParser,XMLGenerator p_objXMLGenerator ) throws JTSException{
		
		int			userDBId;
		String 		groupIndex;
		short		startPos,noOfRecordsToFetch,fetchSize;

		CallableStatement objCallableStmt = null;

		int 			errCode = 0;
		String 		errMsg = null;
		StringBuffer buff 		= null;
		String tmp = "";

		try{
			
			// UserDBId, StartPos and NoOfRecordsToFetch must parse as numbers, and the last two
			// must fit in a short. Otherwise the NumberFormatException handler below turns the
			// failure into -1012.
			userDBId		= Integer.parseInt(p_objXMLParser.getValueOf("UserDBId"));
			groupIndex      = p_objXMLParser.getValueOf("GroupIndex");
			startPos		= Short.parseShort(p_objXMLParser.getValueOf("StartPos"));
			noOfRecordsToFetch	= Short.parseShort(p_objXMLParser.getValueOf("NoOfRecordsToFetch"));
			// Caps the page size at the server batch size. For example, a request for 200 rows
			// with a batchSize of 100 binds 100.
			fetchSize = (short)((noOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? noOfRecordsToFetch : DatabaseTransactionServer.batchSize);

			objCallableStmt = con.prepareCall("exec PRTGetUserList ?,?,?,?,?");

			objCallableStmt.setInt(1,userDBId);
			objCallableStmt.setString(2,DatabaseTransactionServer.hostName);

			// An empty GroupIndex is sent as SQL NULL; any other value must parse as a short.
			if (!groupIndex.equals("")) {
				objCallableStmt.setShort(3,Short.parseShort(groupIndex));
			}
			else{
				objCallableStmt.setNull(3,Types.SMALLINT);
			}
			// A zero or negative start position or page size is sent as SQL NULL rather than as
			// the number.
			if(startPos>0){
				objCallableStmt.setShort(4,startPos);
			}
			else{
				objCallableStmt.setNull(4,Types.SMALLINT);
			}
			if(fetchSize>0){
				objCallableStmt.setShort(5,fetchSize);
			}
			else{
				objCallableStmt.setNull(5,Types.SMALLINT);
			}
			String cabinetName = p_objXMLParser.getValueOf("CabinetName");
			// The timeout is looked up per cabinet, so it must be set before execute().
			objCallableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			objCallableStmt.execute();

			//Buffer storing the query result in xml format
			buff = new StringBuffer(500);
			String 		strParam;
			int 		returnCode=0;
			buff.append(p_objXMLGenerator.createOutputFile("NGOGetUserList"));

    		// The first result set holds status rows, and each row writes a Status element.
    		// returnCode keeps the last row's value. A status of -50112 is written and treated as
    		// 0, so the user and count sets are still read.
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
				// getMoreResults moves on to the second result set, which has one User element per
				// row.
				if(objCallableStmt.getMoreResults()){
					rset = objCallableStmt.getResultSet();
					buff.append("<Users>\n");
					while(rset.next()){
						buff.append("<User>\n");
						buff.append(p_objXMLGenerator.writeValueOf("UserIndex",String.valueOf(rset.getInt(1))));
						strParam = rset.getString(2);; //Name
						// A NULL column is written as null; any other value is trimmed first.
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
						// Account comes from column 9; column 8 is never read.
						buff.append(p_objXMLGenerator.writeValueOf("Account",String.valueOf(rset.getInt(9))));
						strParam = rset.getString(10); //Comments
						buff.append(p_objXMLGenerator.writeValueOf("Comment",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(11); //DeletedDateTime
						buff.append(p_objXMLGenerator.writeValueOf("DeletedDateTime",(rset.wasNull())?null:strParam.trim()));
						strParam = rset.getString(12); //UserAlive
						// Writes the first character of the flag, or the NUL character when the
						// column is NULL.
						buff.append(p_objXMLGenerator.writeValueOf("UserAlive",String.valueOf((rset.wasNull() ? (char)0 : strParam.charAt(0)))));
						buff.append("</User>\n");
					}
					buff.append("</Users>\n");
				}
			}

			if(returnCode>=0){
				// The third result set carries the fetched and total counts.
				if(objCallableStmt.getMoreResults()){
					rset = objCallableStmt.getResultSet();
					while(rset.next()){
						buff.append(p_objXMLGenerator.writeValueOf("NoOfRecordsFetched",String.valueOf(rset.getShort(1))));
						buff.append(p_objXMLGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(rset.getShort(2))));
					}
         		}
			}

			// A negative status adds an Error element whose text JTSDBError resolves for this user
			// database.
			if(returnCode<0){
				buff.append(p_objXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(returnCode,con,userDBId)));
			}
			buff.append(p_objXMLGenerator.closeOutputFile("NGOGetUserList"));
			objCallableStmt.close();
			objCallableStmt = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode =  -1003;
			// A driver error code of 0 with SQL state 08S01 gets a JTSSQLError message plus the
			// state. Any nonzero code keeps the driver's message.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01")){
					errMsg = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "+e.getSQLState() + ")";
				}
			}
			else{
				errMsg = e.getMessage();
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
			errCode = -1000;
			errMsg = e.toString();
		}
		finally{
			// Closes the statement only when an exception skipped the close inside the try block;
			// errors from close are ignored.
			try{
				if(objCallableStmt != null)
				{
					objCallableStmt.close();
					objCallableStmt = null;
				}
			}
			catch(Exception e) {}
			// Any handled failure is rethrown here, after cleanup, instead of returning partial
			// XML.
			if(errCode!=0) {
				throw new JTSException(errCode, errMsg);
			}
			return buff.toString();
		}
	}
}
