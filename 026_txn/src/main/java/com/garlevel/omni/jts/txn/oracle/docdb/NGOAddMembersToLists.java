package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOAddMembersToLists extends NGOServerInterface
{
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		int mainCode=0; // Stores the main error code
		String subMsg=null; // Stores the sub error message
		StringBuffer sbInputXML=null;
		int nNodes=0;

		StringBuffer strbfOutputXML=null;
		CallableStatement cstmt = null;
		int outParamIndx = 4;

		try
		{
			// Prepare the calling statement
			String sInput = "{call PRTAddMembersToLists(?,?,?,?)}";

			cstmt = con.prepareCall(sInput);

			// A non-numeric UserDBId ends in error code -1012.
			int userDbId=Integer.parseInt(parser.getValueOf("UserDBId"));

			cstmt.setInt(1,userDbId); // UserDBId
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// make the delimited input string to set its parameter.
			int noOfLists=parser.getNoOfFields("AddressListMembers");

			sbInputXML=new StringBuffer(50);
			int curlistindex=0;
			for(int listi=0;listi<noOfLists;listi++)
			{
				// search the next list after the end of the previous one
				curlistindex=parser.getStartIndex("AddressListMembers",nNodes,0);
				// nNodes now holds this list's end index, so the next getStartIndex searches past
				// it and lists are read in document order.
				nNodes=parser.getEndIndex("AddressListMembers",curlistindex,0);
				// Each list is encoded as index 255 name 248, then per member type 255 index 255
				// name 252, ending with 246. Two members: I 255 N 248 T 255 X 255 M 252 T 255 X
				// 255 M 252 246.
				sbInputXML.append(parser.getValueOf("ListIndex",curlistindex,nNodes)).append(JTSConstant.Char255);
				sbInputXML.append(parser.getValueOf("ListName",curlistindex,nNodes)).append(JTSConstant.Char248);

				int noOfMem=parser.getNoOfFields("Member",curlistindex,nNodes);

				if(noOfMem > 0)
				{
				sbInputXML.append(parser.getFirstValueOf("ObjectType",curlistindex)).append(JTSConstant.Char255);
				sbInputXML.append(parser.getFirstValueOf("ObjectIndex",curlistindex)).append(JTSConstant.Char255);
				sbInputXML.append(parser.getFirstValueOf("ObjectName",curlistindex)).append(JTSConstant.Char252);
				}

				// Runs one fewer time than the member count because the first member was already
				// read by getFirstValueOf; getNextValueOf continues from that position. With no
				// Member nothing is appended.
				for(int memi=0;memi<noOfMem-1;memi++)
				{
					sbInputXML.append(parser.getNextValueOf("ObjectType")).append(JTSConstant.Char255);
					sbInputXML.append(parser.getNextValueOf("ObjectIndex")).append(JTSConstant.Char255);
					sbInputXML.append(parser.getNextValueOf("ObjectName")).append(JTSConstant.Char252);
				}
				sbInputXML.append(JTSConstant.Char246);
			}

			// The buffer is empty only when there are no lists; SQL NULL is sent then instead of
			// an empty stream.
			if(sbInputXML.toString().equals(""))
				cstmt.setNull(3,java.sql.Types.LONGVARCHAR);
			else
				cstmt.setCharacterStream(3,new StringReader(sbInputXML.toString()),sbInputXML.toString().length());
			cstmt.registerOutParameter(outParamIndx,java.sql.Types.INTEGER); // Status code
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
				
			// Execute the calling statement & obtain the return values.
			cstmt.execute();
			int status=cstmt.getInt(outParamIndx);

			sbInputXML=null;	

			strbfOutputXML = new StringBuffer(100);
			strbfOutputXML.append(generator.createOutputFile("NGOAddMembersToLists")); // create output XML
			strbfOutputXML.append(generator.writeValueOf("Status",String.valueOf(status))); // write status tag

			if(status<0) // write the error description
			{
				strbfOutputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));
			}

			strbfOutputXML.append(generator.closeOutputFile("NGOAddMembersToLists")); // close the output XML

		} // Catch the sql exception
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1003;
			subMsg = e.getMessage();
		} // Catch invalid number format exception.
		catch(NumberFormatException e)
		{
			mainCode = -1012;
		} // Catch null pointer exception
		catch(NullPointerException e)
		{
			mainCode = -1001;
		} // Catch a general exp & turn it into JTSException
		catch(Exception e)
		{
			mainCode=-1000;
			subMsg = e.toString();
		} // Catch a general error & turn it into JTSException
		catch(Error e)
		{
			mainCode=-1000;
			subMsg=e.toString();
		} // Finally, close the statement
		finally
		{
			try
			{
				if(cstmt != null)
					cstmt.close();
				cstmt = null;
			}
			catch(Exception ignored)
			{}

			// Thrown after the statement is closed; on error the output buffer is never returned.
			if(mainCode!=0) // throw error if any
				throw new JTSException(mainCode,subMsg);
		}
	
		return strbfOutputXML.toString();
	}
}
