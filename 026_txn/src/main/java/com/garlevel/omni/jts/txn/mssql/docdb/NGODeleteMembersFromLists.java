/*
 * Deletes members from address lists. The request's AddressListMembers blocks are flattened into
 * one delimited string and passed, with the user id and host name, to PRTDeleteMembersFromLists.
 * The reply carries the procedure's status, plus error text when the status is negative. Failures
 * are mapped to JTS error codes in the catch blocks and thrown from the finally block as a
 * JTSException.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteMembersFromLists extends NGOServerInterface
{
	public NGODeleteMembersFromLists()
	{
	}

	public String execute(Connection con, XMLParser input, XMLGenerator output) throws JTSException
	{
		StringBuffer outputBuffer = null;
		CallableStatement cs = null;

		int status = 0;
		int JTSErrCode = 0;
		String JTSErrString = null;

		int userDBId;
		
		try
		{
			userDBId = Integer.parseInt(input.getValueOf("UserDBId"));
			// startIndex and endIndex are search positions within the request XML. Each search
			// resumes at the previous endIndex, so the blocks are read in document order.
			int startIndex=0, endIndex=0;
			int opAddressListCount = input.getNoOfFields("AddressListMembers");

			cs = con.prepareCall("exec PRTDeleteMembersFromLists ?,?,?");
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			
			StringBuffer memberList = new StringBuffer();
			for(int i=0;i<opAddressListCount;i++){
				startIndex = input.getStartIndex("AddressListMembers",endIndex,0);
				endIndex = input.getEndIndex("AddressListMembers",startIndex,0);
				// Each list is written as ListIndex, Char255, ListName, Char248. Each member then
				// follows as ObjectType, Char255, ObjectIndex, Char255, ObjectName, Char252, and
				// Char246 closes the list. One list with two members therefore gives
				// index,255,name,248,type,255,idx,255,name,252,type,255,idx,255,name,252,246.
				memberList.append(input.getValueOf("ListIndex",startIndex,endIndex)).append(JTSConstant.Char255);
				memberList.append(input.getValueOf("ListName",startIndex,endIndex)).append(JTSConstant.Char248);
				int opMembersCount = input.getNoOfFields("Members",startIndex,endIndex);
				for(int j=0;j<opMembersCount;j++){
					// The first member is searched from the list's start and later members from
					// the previous member's end. Because endIndex is reused here, the next list's
					// search starts after this list's last member.
					int startIndex2 = input.getStartIndex("Members",j==0 ? startIndex : endIndex,0);
					endIndex = input.getEndIndex("Members",startIndex2,0);
					memberList.append(input.getValueOf("ObjectType",startIndex2,endIndex)).append(JTSConstant.Char255);
					memberList.append(input.getValueOf("ObjectIndex",startIndex2,endIndex)).append(JTSConstant.Char255);
					memberList.append(input.getValueOf("ObjectName",startIndex2,endIndex)).append(JTSConstant.Char252);
				}
				memberList.append(JTSConstant.Char246);
			}
			// A request with no lists sends NULL. Otherwise the whole string goes as a character
			// stream of its exact length.
			if(memberList.length() == 0)
				cs.setNull(3, Types.LONGVARCHAR);
			else
				cs.setCharacterStream(3,new StringReader(memberList.toString()),memberList.length());
			
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(input.getValueOf("CabinetName")));
			cs.execute();
			
			// Defaulting to -1 turns a missing result set or row into a failure with an Error
			// element.
			status = -1;
			ResultSet rs = cs.getResultSet();
			if(rs!=null)
				if(rs.next())
					status = rs.getInt(1);
			
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGODeleteMembersFromLists"));
			
			outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));
			if (status < 0)
			{
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}		
			outputBuffer.append(output.closeOutputFile("NGODeleteMembersFromLists"));
			
			cs.close();
			cs = null;
		} catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1003;
			// The zero-error-code branch builds a description only for SQL state 08S01. Otherwise
			// the JTSException carries a null message.
			if (e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					JTSErrString = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}else
			{
				JTSErrString = e.getMessage();
			}
		} catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1012;
		} catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1001;
			   DatabaseTransactionServer.errorlog.debug("",e);
		} catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			
			JTSErrCode = -1000;
			JTSErrString = e.toString();
		} catch (Error e)
		{
			JTSErrCode = -1000;
			JTSErrString = e.toString();
		} finally
		{
			try
			{
				if (cs != null)
				{
					cs.close();
					cs = null;
				}
			} catch (Exception e)
			{
			}
			// Any code set by a catch block is thrown here, after the statement is closed, so a
			// failed call never returns a partial reply.
			if (JTSErrCode != 0)
			{
				throw new JTSException(JTSErrCode, JTSErrString);
			}
		}
		return outputBuffer.toString();
	}
}
