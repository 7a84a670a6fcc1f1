/*
 * Adds members to address lists through the stored procedure PRTAddMembersToLists. It walks each
 * AddressListMembers element by character offsets and encodes the list and all of its Member
 * entries into one delimited string, which is passed as the third parameter. It reads one status
 * from the first result row and writes Status, plus Error when the status is negative, into the
 * XML output. Failures are mapped to JTSException codes in the finally block.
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

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOAddMembersToLists extends NGOServerInterface
{
	/***************************************************************************
	 * Calls the procedure 'PRTAddMembersToLists'
	 ***************************************************************************/
		public String execute(Connection con, XMLParser objXMLParser,
				XMLGenerator objXMLGenerator) throws JTSException
		{
		StringBuffer	output = null;
		CallableStatement	cstmt = null;
		int	errorCode = 0;
		String	error = null;
		int	status = 0;
		ResultSet	rs = null;
		
		try
		{			
			cstmt = con.prepareCall("exec PRTAddMembersToLists ?,?,?");
			int userDbId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
				cstmt.setInt(1, userDbId);
			
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// Each getStartIndex search begins at the previous element's end offset. The first
			// search starts at 0, so the lists are visited in document order.
			int	noOfListMembers = objXMLParser.getNoOfFields("AddressListMembers");
			int	startIndex = 0;
			int	endIndex = 0;
			StringBuffer Query = new StringBuffer();
			for (int i = 0; i < noOfListMembers; i++ )
			{
				startIndex = objXMLParser.getStartIndex("AddressListMembers", endIndex, 0);
				endIndex = objXMLParser.getEndIndex("AddressListMembers", startIndex, 0);

				// A list is encoded as ListIndex, Char255, ListName, Char248, then each member as
				// ObjectType, Char255, ObjectIndex, Char255, ObjectName, Char252, and Char246
				// closes the list. List 3 "A" with one member of type 1, index 9 and name "B"
				// gives "3"+Char255+"A"+Char248+"1"+Char255+"9"+Char255+"B"+Char252+Char246.
				Query.append(objXMLParser.getValueOf("ListIndex",startIndex,endIndex)  
						+ JTSConstant.Char255 + objXMLParser.getValueOf("ListName",startIndex,endIndex) + JTSConstant.Char248);

				int	startIndex1 = 0;
				// The member search starts at the list's own start offset, and the member count
				// covers only startIndex to endIndex, so each list reads only its own members.
				int	endIndex1 = startIndex;
				int	noOfMembers = objXMLParser.getNoOfFields("Member", startIndex, endIndex);

				for ( int j = 0; j < noOfMembers; j++ )
				{
					startIndex1 = objXMLParser.getStartIndex("Member",endIndex1,0);
					endIndex1 = objXMLParser.getEndIndex("Member",startIndex1,0);

					Query.append(objXMLParser.getValueOf("ObjectType",startIndex1,endIndex1)  
							+ JTSConstant.Char255 + objXMLParser.getValueOf("ObjectIndex",startIndex1,endIndex1) 
							+ JTSConstant.Char255 + objXMLParser.getValueOf("ObjectName",startIndex1,endIndex1) + JTSConstant.Char252);

				}
				Query.append(JTSConstant.Char246);
			}
			

			// With no lists the parameter is NULL LONGVARCHAR. Otherwise the encoded string is
			// streamed with its character count as the length.
			if ( Query.toString().equals("") == true )
			{
				cstmt.setNull(3, java.sql.Types.LONGVARCHAR);	
			}
			else
			{

				byte[] imagebytes = new byte[Query.length()];
				
			    byte[] imagebytes1 = Query.toString().getBytes();
			    
			    ByteArrayInputStream bais = new ByteArrayInputStream(imagebytes1);
			    cstmt.setCharacterStream(3,new StringReader(Query.toString()),Query.toString().length());
			}
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			// The status defaults to -1, so a call that returns no result row is reported as a
			// failure.
			status = -1;
			rs = cstmt.getResultSet();

			if ( rs != null )
			{
				if ( rs.next() )
				{
					status = rs.getInt(1);
				}
			}

			output = new StringBuffer(500);
		
			output.append(objXMLGenerator.createOutputFile("NGOAddMembersToLists"));
			output.append(objXMLGenerator.writeValueOf("Status",String.valueOf(status)));

			// Unlike the group and role calls, only a negative status adds an Error text.
			if ( status < 0 )
			{
				output.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDbId)));
			}
				
			output.append(objXMLGenerator.closeOutputFile("NGOAddMembersToLists"));
			
			cstmt.close();
			cstmt = null;
		
		}
		catch	( SQLException e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			if (e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					error = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
			{
				error = e.getMessage();
			}
		}
		catch ( java.lang.NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1012;
		}
		catch	( java.lang.NullPointerException e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
		}
		catch( Exception  e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			error = e.toString();
		}
		catch( Error e )
		{
			errorCode = -1000;
			error = e.toString();
		}
		finally
		{
			try
			{
				if ( cstmt != null )
				{
					cstmt.close();
				cstmt = null;
				}
			}
			catch( Exception e ){}

			if ( errorCode != 0 ) throw new JTSException(errorCode, error);
		}
		return output.toString();
	}

}
