/*
 * Calls the PRTGetUsersForRole stored procedure and returns its result as an XML response string.
 * The procedure's inputs come from the request parser: the user database id, an optional user
 * index and an optional role index. After execute, out parameter 5 holds the status and out
 * parameter 6 holds a cursor of users. A negative status adds an Error element. Otherwise each
 * cursor row becomes a User element. Any exception is turned into an error code, and the finally
 * block closes the statement and then throws JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOGetUsersForRole extends NGOServerInterface{

	private static final String NGOGetUsersForRole = "NGOGetUsersForRole";

	public String execute(Connection con,XMLParser reqParser,XMLGenerator xmlGen) throws JTSException	 {
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		StringBuffer outputXML = null;
		try {
			cstmt=con.prepareCall("{call PRTGetUsersForRole(?,?,?,?,?,?)}");
			// Integer.parseInt and Short.parseShort throw NumberFormatException on a missing or
			// non-numeric value, and parseShort also throws on a value outside the short range
			// such as "40000"; the catch below maps this to -1012.
			int userDBId = Integer.parseInt(reqParser.getValueOf("UserDBId"));
			short userIndex = Short.parseShort(reqParser.getValueOf("UserIndex"));
			cstmt.setInt(1,userDBId);

			cstmt.setString(2,DatabaseTransactionServer.hostName);
			//pass null if userIndex is less than or equal to 0
			if(userIndex>0)
			{
				cstmt.setShort(3,userIndex);
			}
			else
			{
				cstmt.setNull(3,Types.SMALLINT);
			}
			//an empty RoleIndex is passed as null
			String xRoleIndex=reqParser.getValueOf("RoleIndex").trim();
			if(!xRoleIndex.equals(""))
			cstmt.setInt(4, Integer.parseInt(xRoleIndex));
			else
			cstmt.setNull(4,Types.INTEGER);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(6,-10);//OracleTypes.CURSOR
			ServerProperty serverPropertyObj = ServerProperty.getReference();
			// The query timeout is looked up for each cabinet named in the request, so different
			// cabinets can have different limits.
			int queryTimeout = serverPropertyObj.getQueryTimeout(reqParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(queryTimeout);
			cstmt.execute();
			ResultSet rs = null;
			// The status is read before the cursor, and the cursor is only fetched when the status
			// is not negative.
			int status = cstmt.getInt(5);
			ResultSet users =null;
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile(NGOGetUsersForRole));

			outputXML.append(xmlGen.writeValueOf( "Status", String.valueOf(status)));
			if(status < 0){
				outputXML.append(xmlGen.writeValueOf( "Error", JTSDBError.getMessage(status, con, userDBId)));
			}else{
				users = (ResultSet)cstmt.getObject(6);
				if(users != null){
					outputXML.append("<Users>\n");
					while(users.next())
					{
						outputXML.append("<User>\n");
						String userIndex1 = users.getString (1) ;
						// wasNull reports on the column read last, so it must follow the getString
						// of the same column; a NULL column is passed to writeValueOf as null
						// instead of being trimmed.
						outputXML.append(xmlGen.writeValueOf("UserIndex",(users.wasNull())?null:userIndex1.trim()));//1
						String userName = users.getString (2) ;
						outputXML.append(xmlGen.writeValueOf("UserName",(users.wasNull())?null:userName.trim()));//2
						String groupIndex = users.getString (3) ;
						outputXML.append(xmlGen.writeValueOf("GroupIndex",(users.wasNull())?null:groupIndex.trim()));//3
						String groupName = users.getString (4);
						outputXML.append(xmlGen.writeValueOf("GroupName",(users.wasNull())?null:groupName.trim()));//4
						outputXML.append("</User>\n");
					}
					outputXML.append("</Users>\n");
				}
				if(users != null)
					users.close();
				users=null;

			}
			// The closing tag is appended on both the error branch and the success branch, so the
			// response is always wrapped.
			outputXML.append(xmlGen.closeOutputFile(NGOGetUsersForRole));
			rs = null;
		} catch (SQLException sqlErr){
			// With no vendor error code and SQLState 08S01, the description is the JTSSQLError
			// text followed by "(SQL State : 08S01)".
			errCode = -1003;
			// When there is no vendor error code, SQLState 08S01 gets a description; any other
			// state keeps the driver's message.
			if(sqlErr.getErrorCode() == 0)
			{
				if("08S01".equalsIgnoreCase(sqlErr.getSQLState()))
					errDesc = new JTSSQLError(sqlErr.getSQLState()).getMessage()+"(SQL State : "+sqlErr.getSQLState()+")";
				else
					errDesc = sqlErr.getMessage();
			}
			else
				errDesc = sqlErr.getMessage();
		} catch(NumberFormatException nfe){
			// errDesc stays null for this case and the next one, so the JTSException carries only
			// the code.
			errCode = -1012;
		} catch(NullPointerException npe){
			errCode = -1001;
		} catch(Exception e){
			errCode = -1000;
			errDesc = e.toString();
		} catch(Error er){
			errCode = -1000;
			errDesc = er.toString();
		} finally{
			try
			{
				// Errors from close are swallowed so they cannot replace the error code set by a
				// catch block.
				if(cstmt!=null)
					cstmt.close();
				cstmt = null;
			}catch (Exception e){};
			if (errCode != 0)
				throw new JTSException(errCode, errDesc);
		}

		// Every catch sets a non-zero code that is thrown in finally, so this return is only
		// reached when the try block finished and outputXML was built.
		return outputXML.toString();
	}
}
