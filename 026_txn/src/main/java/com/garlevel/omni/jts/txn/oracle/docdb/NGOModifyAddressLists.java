/*
 * Replaces address lists by encoding each AddressListMembers element and its nested User elements
 * into one delimited stream for the PRTModifyAddressLists stored procedure. execute walks the
 * request by character offsets: getStartIndex and getEndIndex bound each list, and the same calls,
 * capped at the list's end, find each user inside it. A list record is ListIndex, Char255,
 * ListName, Char248, then user records, then Char246. Each user record is ObjectType, ObjectIndex
 * and ObjectName separated by Char255 and ended by Char252. The status from parameter 4, plus
 * error text when it is negative, forms the XML reply.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOModifyAddressLists extends NGOServerInterface
{
	public String execute(Connection connectionObj, XMLParser parserObj, XMLGenerator generatorObj)throws JTSException
	{
		StringBuffer outputXmlStrBuff = null;
		CallableStatement cstmt = null;
		int errFlag = 0;
		String errStr = null;

		try
		{
			int userDBId = Integer.parseInt(parserObj.getValueOf("UserDBId"));
			int noOfFields = parserObj.getNoOfFields("AddressListMembers");
		
			cstmt = connectionObj.prepareCall("{call PRTModifyAddressLists(?,?,?,?)}");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
									
			// endIndex carries the end of the previous list, so each search starts after it; the
			// initial 0 finds the first list.
			int startIndex = 0;
			int endIndex = 0;
			StringBuffer addressListsInputData = new StringBuffer();
										
			for(int indexCount=0; indexCount < noOfFields; indexCount++)
			{
				startIndex = parserObj.getStartIndex("AddressListMembers", endIndex , 0); 
				endIndex= parserObj.getEndIndex("AddressListMembers", startIndex ,0);
				
				addressListsInputData.append(parserObj.getValueOf("ListIndex", startIndex, endIndex));
				addressListsInputData.append(JTSConstant.Char255);
				addressListsInputData.append(parserObj.getValueOf("ListName", startIndex, endIndex));
				addressListsInputData.append(JTSConstant.Char248);
				
				
				// User searches start at the list's start, and the endIndex cap keeps them from
				// picking up users of the next list.
				int userStartIndex = startIndex;
				int userEndIndex = startIndex;
				
				// Counts users only between this list's offsets, not across the whole request.
				int userCount = parserObj.getNoOfFields("User", startIndex, endIndex);
				for(int userIndex = 0; userIndex < userCount; userIndex++)
				{
					// userEndIndex moves past each user found, so the next search begins after it.
					userStartIndex = parserObj.getStartIndex("User", userEndIndex, endIndex);
					userEndIndex= parserObj.getEndIndex("User", userStartIndex ,endIndex);
									
					addressListsInputData.append(parserObj.getValueOf("ObjectType", userStartIndex, userEndIndex));
					addressListsInputData.append(JTSConstant.Char255);
					addressListsInputData.append(parserObj.getValueOf("ObjectIndex", userStartIndex, userEndIndex));
					addressListsInputData.append(JTSConstant.Char255);
					addressListsInputData.append(parserObj.getValueOf("ObjectName", userStartIndex, userEndIndex));
					addressListsInputData.append(JTSConstant.Char252);
				}
												
				// Char246 closes a list even when it has no users; e.g. one list with two users
				// gives ListIndex, ListName, Char248, two user records, then Char246.
				addressListsInputData.append(JTSConstant.Char246);
				
			}
			
			// With no lists the buffer stays empty and is sent as SQL NULL rather than as an empty
			// stream.
			if(addressListsInputData.length() == 0)
			{
				cstmt.setNull(3, Types.LONGVARCHAR);
			}
			else
			{
				// The length argument is the buffer's character count, which matches the reader's
				// content.
				cstmt.setCharacterStream(3, new StringReader(addressListsInputData.toString()), addressListsInputData.length());
			}
							
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parserObj.getValueOf("CabinetName")));
			cstmt.execute();
			//set initial length as 150
			outputXmlStrBuff = new StringBuffer(150);									
			outputXmlStrBuff.append(generatorObj.createOutputFile("NGOModifyAddressLists"));
			int status = cstmt.getInt(4);
			outputXmlStrBuff.append(generatorObj.writeValueOf("Status",String.valueOf(status)));
			if(status < 0)
				outputXmlStrBuff.append(generatorObj.writeValueOf("Error",JTSDBError.getMessage(status, connectionObj, userDBId)));	
			outputXmlStrBuff.append(generatorObj.closeOutputFile("NGOModifyAddressLists")); 
			cstmt.close();
			cstmt = null;
						
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1003;
			// Only SQLState 08S01 gets a built message; with a vendor code of 0 and any other
			// state, errStr stays null.
			if(e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01") )
				{
					errStr = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
			}
			else
				errStr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			// Parse and null-pointer failures are neither logged nor given text; only their codes
			// reach the JTSException.
			errFlag = -1012;
		}
		catch(NullPointerException e)
		{
			errFlag = -1001;
		}
		catch (Exception e)
		{
			errFlag = -1000;          
			errStr = e.toString();
		}
		catch(Error e)
		{
			errFlag = -1000;          
			errStr = e.toString();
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
			}catch(Exception ex)
			{
			}
			// Throwing after close keeps the statement from leaking; on success outputXmlStrBuff
			// has been filled and is returned.
			if(errFlag != 0)
				throw new JTSException(errFlag,errStr);
		}
		return outputXmlStrBuff.toString();
	}
}
