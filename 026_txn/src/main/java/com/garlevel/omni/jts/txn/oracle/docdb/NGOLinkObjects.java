/*
 * Links notes to objects by packing the request's repeated LinkObject entries into one delimited
 * string for the PRTLinkObjects stored procedure. Each entry contributes NoteIndex, ObjectIndex,
 * ObjectType and NoteNo, separated by Char255 and ended by Char252. The first entry is read with
 * getFirstValueOf and the rest with getNextValueOf, so the parser's cursor has to advance in that
 * order. The reply carries the procedure status and, when it is negative, its error text. Failures
 * become a JTSException after the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOLinkObjects extends NGOServerInterface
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
			// noOfFields counts LinkObject elements; with a count of 0 or 1 the loop below does
			// not run, yet the first entry is still appended.
			int noOfFields = parserObj.getNoOfFields("LinkObject");
						
			StringBuffer linkObjectDataBuffer = new StringBuffer();
						
			String objectIndex = parserObj.getFirstValueOf("ObjectIndex");
			
			// objectIndex is fetched before NoteIndex is read, but NoteIndex is written first in
			// each record.
			linkObjectDataBuffer.append(parserObj.getFirstValueOf("NoteIndex"));
			linkObjectDataBuffer.append(JTSConstant.Char255);
			linkObjectDataBuffer.append(objectIndex);
			linkObjectDataBuffer.append(JTSConstant.Char255);
			linkObjectDataBuffer.append(parserObj.getFirstValueOf("ObjectType"));
			linkObjectDataBuffer.append(JTSConstant.Char255);
			linkObjectDataBuffer.append(parserObj.getFirstValueOf("NoteNo"));
			linkObjectDataBuffer.append(JTSConstant.Char252);
			
			// Runs noOfFields-1 times because the first entry was taken above; e.g. 3 LinkObjects
			// give 2 passes and three records, each ending in Char252.
			for(int indexCount=0; indexCount < (noOfFields -1); indexCount++)
			{
				
				objectIndex = parserObj.getNextValueOf("ObjectIndex");
								
				linkObjectDataBuffer.append(parserObj.getNextValueOf("NoteIndex"));
				linkObjectDataBuffer.append(JTSConstant.Char255);
				linkObjectDataBuffer.append(objectIndex);
				linkObjectDataBuffer.append(JTSConstant.Char255);
				linkObjectDataBuffer.append(parserObj.getNextValueOf("ObjectType"));
				linkObjectDataBuffer.append(JTSConstant.Char255);
				linkObjectDataBuffer.append(parserObj.getNextValueOf("NoteNo"));
				linkObjectDataBuffer.append(JTSConstant.Char252);
			}
			
						
			//Now camming to the SP portion
			cstmt = connectionObj.prepareCall("{call PRTLinkObjects(?,?,?,?)}");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			if(linkObjectDataBuffer.equals(""))
			{
				cstmt.setNull(3, Types.LONGVARCHAR);
			}
			else
			{
				// The whole packed record list goes to the procedure as a single string parameter.
				cstmt.setString(3,linkObjectDataBuffer.toString());
			}
			
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parserObj.getValueOf("CabinetName")));
			cstmt.execute();
			outputXmlStrBuff = new StringBuffer(200);									
			outputXmlStrBuff.append(generatorObj.createOutputFile("NGOLinkObjects"));
			// Status is read from out parameter 4 after execute; a negative value adds an Error
			// element with the looked-up message.
			int status = cstmt.getInt(4);
			outputXmlStrBuff.append(generatorObj.writeValueOf("Status",String.valueOf(status)));
			if(status < 0)
				outputXmlStrBuff.append(generatorObj.writeValueOf("Error",JTSDBError.getMessage(status, connectionObj, userDBId)));	
					
			outputXmlStrBuff.append(generatorObj.closeOutputFile("NGOLinkObjects"));
					 
			// Closed here on success; the finally block closes it instead when an exception skips
			// this line.
			cstmt.close();
			cstmt = null;
						
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1003;
			// With a vendor code of 0 the message is built from the SQLState mapping plus the
			// state itself; otherwise the driver's message is used.
			if(e.getErrorCode() == 0)
				errStr = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errStr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			// These two handlers record only a code, so the thrown JTSException carries a null
			// message.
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
			// The return below is reached only when no handler set errFlag.
			if(errFlag != 0)
				throw new JTSException(errFlag,errStr);
		}
		return outputXmlStrBuff.toString();
	}
}
