/*
 * Removes members from one or more address lists by turning the request into a single delimited
 * string and passing it to PRTDeleteMembersFromLists. The parser is walked with start and end
 * offsets, so each AddressListMembers block and the Members blocks inside it are read in document
 * order. Output parameter 4 returns the status, which is written back, with an Error element when
 * it is negative. Failures become negative codes, and the finally block throws JTSException when
 * the code is non-zero.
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

/**
 * This is used to delete the members from a particular Address List.
 */
public class NGODeleteMembersFromLists extends NGOServerInterface
{

	public NGODeleteMembersFromLists()
    {
	 	super();
    }
	
	/**
	 * The overridden execute method.
	 */
	public String execute(Connection conn, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML				=	null;
		CallableStatement cStmt				=	null;
		int mainCode						=	0;
		String localMessage					=	null;
		try
		{
			String procName=null;
			int userDBId						=	Integer.parseInt(parser.getValueOf("UserDBId"));
			int noOfLists = parser.getNoOfFields("AddressListMembers");
			procName = "{call PRTDeleteMembersFromLists(?,?,?,?)}";
			cStmt			= conn.prepareCall(procName);
			cStmt.setInt(1,userDBId);
			cStmt.setString(2,DatabaseTransactionServer.hostName);
			int endVal = 0;
			StringBuffer inputString = new StringBuffer();
			int startVal = 0;
			// endVal carries the parse position forward. Each list is searched for after the end
			// of the last block read, which after the inner loop is the end of that list's final
			// member.
			for(int i=0;i<noOfLists;i++)
			{
				startVal	= parser.getStartIndex("AddressListMembers",endVal,0);
				endVal		= parser.getEndIndex("AddressListMembers",startVal,0);
					// Each list adds ListIndex, Char255, ListName and Char248, then its members,
					// then Char246. For example, list 5 named L with one member of type U, index 7
					// and name x gives 5 Char255 L Char248 U Char255 7 Char255 x Char252 Char246.
					inputString.append(parser.getValueOf("ListIndex",startVal,endVal));
			
				inputString.append(JTSConstant.Char255);
				inputString.append(parser.getValueOf("ListName",startVal,endVal));
				inputString.append(JTSConstant.Char248); 
				int noOfMembers  = parser.getNoOfFields("Members",startVal,endVal);
				for(int j=0;j<noOfMembers;j++)
				{
					// The first member is searched from the list's start offset, and later members
					// from the end of the previous member.
					startVal	= parser.getStartIndex("Members",j==0 ? startVal : endVal,0);
					endVal		= parser.getEndIndex("Members",startVal,0);
					inputString .append(parser.getValueOf("ObjectType",startVal,endVal));
					inputString .append(JTSConstant.Char255);
					inputString .append(parser.getValueOf("ObjectIndex",startVal,endVal));
					inputString .append(JTSConstant.Char255);
					inputString .append(parser.getValueOf("ObjectName",startVal,endVal));
					inputString .append(JTSConstant.Char252);
				}//Inner loop ends here
				inputString .append(JTSConstant.Char246);
			}//outer loop ends here
			 // The string is empty only when there are no AddressListMembers blocks, and then
			 // parameter 3 is SQL NULL.
			 if(inputString.length() == 0)
				cStmt	.setNull(3,java.sql.Types.LONGVARCHAR);
			else       
			{
				StringReader stringReader	= new StringReader(inputString.toString());
				// The text is bound as a character stream of its full length rather than as a
				// plain string.
				cStmt.setCharacterStream(3,stringReader,inputString.length());
			}//else ends here
			
			cStmt.registerOutParameter(4,Types.INTEGER);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cStmt.execute();

			int s					= -1;
			int statementID			= cStmt.getInt(4);	
			outputXML				= new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGODeleteMembersFromLists"));
			outputXML.append(generator.writeValueOf("Status",String.valueOf(statementID)));
			// Non-negative statuses are echoed back without an Error element.
			if(statementID < 0){
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(statementID, conn, userDBId)));
			}
			outputXML.append(generator.closeOutputFile("NGODeleteMembersFromLists"));
		}
		catch(SQLException sqlException) 
		{
			DatabaseTransactionServer.errorlog.debug("", sqlException);
			mainCode	= -1003;
			int nativeError	=	 sqlException.getErrorCode();
			// With native error 0, only SQL state 08S01 gets a message, and other states leave
			// localMessage null.
			if(nativeError ==  0)
			{
				String sqlState	= sqlException.getSQLState();
				if(sqlState.equalsIgnoreCase("08S01"))
					localMessage	=	(new JTSSQLError(sqlException.getSQLState()).getMessage()) + "(SQL State : "+sqlException.getSQLState()+")";
			}
			else
				localMessage	=	sqlException.getMessage();	
		}
		catch(NumberFormatException numberFormatException){
			mainCode	=	-1012;
		}

		catch(NullPointerException nullPointerExp){
			mainCode	= -1001;
		  	DatabaseTransactionServer.errorlog.debug("", nullPointerExp);
		 }
		catch(Exception exception){
			mainCode		=	-1000;
			localMessage	=	exception.toString();
		}
		catch(Error error){
			mainCode		=	-1000;
			localMessage	=	error.toString();
		}
		finally
		{//finally begins here
    		try{
				if(cStmt  !=  null)
					cStmt.close();
			}catch(Exception e){
				//Do Nothing
			}
			if(mainCode!=0){
				throw new JTSException(mainCode,localMessage);
			}
		}//End of finally
		return outputXML.toString();
	}//End of execute method
}
