/*
 * Removes key indexes from an alias by calling PRTDeleteKeyIndexesFromAlias and returns the status
 * as XML. execute joins the repeated KeyIndex values into one '#'-terminated string and regroups
 * it into chunks of about 255 characters. It binds at most four chunks as string arguments,
 * together with the user id, host name, alias index and index count. The status comes from the
 * last result row, and a negative status adds an Error message. Failures become numeric codes and
 * are rethrown as JTSException.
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
import java.util.StringTokenizer;

public class NGODeleteKeyIndexesFromAlias extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement callableStmt= null;
		int mainCode=0;
		String subject= null;

		try 
		{		
			// Parse Input XML 			
			int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int aliasIndex=Integer.parseInt(xmlParser.getValueOf("AliasIndex"));
			
			// The count drives both the reading loop and argument 4; a count of zero leaves
			// commaSepIndexStr empty.
			int noOfIndexes=xmlParser.getNoOfFields("KeyIndex");
			StringBuffer strBufKeyIndex;

			String commaSepIndexStr = new String();
			if(noOfIndexes > 0)
			{	
				strBufKeyIndex = new StringBuffer();
				// getFirstValueOf must come before getNextValueOf so that the parser walks the
				// KeyIndex values in order; each value gets a trailing '#', so 12 and 34 give
				// "12#34#".
				strBufKeyIndex.append(xmlParser.getFirstValueOf("KeyIndex"));
				strBufKeyIndex.append("#");
		
				// The loop starts at 1 because the first value has already been read.
				for(int i=1 ; i < noOfIndexes ; i++)
				{
					strBufKeyIndex.append(xmlParser.getNextValueOf("KeyIndex"));
					strBufKeyIndex.append("#");
				}
				commaSepIndexStr=strBufKeyIndex.toString();
			}
			// The ten positional arguments are user id, host name, alias index, count, four index
			// chunks and two trailing arguments that are always NULL.
			callableStmt= con.prepareCall("exec " + "PRTDeleteKeyIndexesFromAlias"+" ?,?,?,?,?,?,?,?,?,?");

			// Set Input Parameters
			callableStmt.setInt(1,userDBId);
			callableStmt.setString(2,DatabaseTransactionServer.hostName);
			if(aliasIndex > 0)
				callableStmt.setInt(3,aliasIndex);
			else
				callableStmt.setNull(3,java.sql.Types.INTEGER);

			// With no KeyIndex values the count is sent as NULL, not as 0.
			if(noOfIndexes > 0)
				callableStmt.setInt(4, noOfIndexes);
			else
				callableStmt.setNull(4,java.sql.Types.INTEGER);

			// split the '#'-separated indexes into chunks of under 255 characters, joined by '\u00b7'
		    StringTokenizer stk = new StringTokenizer(commaSepIndexStr,"#");
		    StringBuffer sb = new StringBuffer();
		    StringBuffer sbConcatIndexStr = new StringBuffer();
			String indexStr = null;
			while(stk.hasMoreElements())
			{
                indexStr = stk.nextToken();
				// A token joins the current chunk only while the chunk plus the token stays under
				// 255 characters. A 250-character chunk and a 5-character token give 255, which
				// starts a new chunk. Because the '#' added afterwards is not counted, a chunk can
				// end at 255 characters.
				if((sb.length() + indexStr.length()) < 255)
				{
					sb.append(indexStr);
					sb.append("#");
				}
				else
			    {
					sbConcatIndexStr.append(sb.toString());
					sbConcatIndexStr.append("\u00b7");
				    sb = new StringBuffer();
				    sb.append(indexStr);
					sb.append("#");
				}
			}
			// The last partial chunk is flushed here. With no KeyIndex values this leaves only the
			// separator, so the tokenizer below yields nothing and arguments 5 to 8 are all NULL.
			sbConcatIndexStr.append(sb.toString());
			sbConcatIndexStr.append("\u00b7");
			String concatIndexStr = sbConcatIndexStr.toString();
			// Splitting on the separator skips empty pieces, so each token is one chunk of
			// '#'-terminated indexes.
			StringTokenizer stkIndex = new StringTokenizer(concatIndexStr,"\u00b7");
			String temp = new String();

			// Only the first four chunks are bound to arguments 5 to 8, and 9 and 10 are sent as
			// NULL. Any further chunks are not sent.
			if(stkIndex.hasMoreElements())
			{
				temp=stkIndex.nextToken();
				if(temp != "") 
					callableStmt.setString(5,temp);
				else
					callableStmt.setNull(5,java.sql.Types.CHAR);

			}else callableStmt.setNull(5,java.sql.Types.CHAR);
			if(stkIndex.hasMoreElements())
			{
				temp=stkIndex.nextToken();
				if(temp != "") 
					callableStmt.setString(6,temp);
				else
					callableStmt.setNull(6,java.sql.Types.CHAR);

			}else callableStmt.setNull(6,java.sql.Types.CHAR);
			
			if(stkIndex.hasMoreElements())
			{
				temp=stkIndex.nextToken();

				if(temp != "") 
					callableStmt.setString(7,temp);
				else
					callableStmt.setNull(7,java.sql.Types.CHAR);

			}else callableStmt.setNull(7,java.sql.Types.CHAR);

			if(stkIndex.hasMoreElements())
			{
				temp=stkIndex.nextToken();

				if(temp != "") 
					callableStmt.setString(8,temp);
				else
					callableStmt.setNull(8,java.sql.Types.CHAR);

			}else callableStmt.setNull(8,java.sql.Types.CHAR);
			callableStmt.setNull(9,java.sql.Types.CHAR);
			callableStmt.setNull(10,java.sql.Types.CHAR);

			callableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callableStmt.execute();

			// get Output Parameters
			int retVal=-1;
				
			ResultSet resultSet= callableStmt.getResultSet();
			if(resultSet != null)
			{
				// retVal keeps the first column of the last row, or -1 when there is no result set
				// or no rows.
				while(resultSet.next())								
				{
					retVal=resultSet.getInt(1);
				}
			}

			// generate output XML 
			outputXml=new StringBuffer(500);				
			outputXml.append(xmlGen.createOutputFile("NGODeleteKeyIndexesFromAlias"));
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// Only a negative status adds an Error element.
			if(retVal < 0)
				outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(retVal,con,userDBId)));
			outputXml.append(xmlGen.closeOutputFile("NGODeleteKeyIndexesFromAlias"));
			callableStmt.close(); callableStmt= null;
		}		
		catch (SQLException sqlExc)
		{
			// SQL errors map to -1003, with a subject only for state 08S01 or a non-zero vendor
			// code.
			mainCode= -1003;
			DatabaseTransactionServer.errorlog.debug("",sqlExc);			
			if(sqlExc.getErrorCode() == 0)
			{
				if( sqlExc.getSQLState().equalsIgnoreCase("08S01") )				
					subject = new StringBuffer().append(new JTSSQLError(sqlExc.getSQLState()).getMessage()).append("(SQL State : ").append(sqlExc.getSQLState()).append(")").toString();
			}	
			else
				subject= sqlExc.getMessage();						
		} 
		catch (NumberFormatException nfntExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nfntExc);			
			mainCode= -1012;
		}		
		catch (NullPointerException nullPtrExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nullPtrExc);	
			mainCode= -1001;
		}
		catch (Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);	
			mainCode= -1000;
			subject= exp.toString();
		}
		catch(Error er)
		{
			mainCode= -1000;
			subject= er.toString(); 
		}
		finally
		{
			// This close covers the exception paths, because the success path has already closed
			// the statement and set it to null.
			try { if(callableStmt != null) { callableStmt.close(); callableStmt= null; } } catch (Exception  exp) { }
		}
		if(mainCode != 0 )	{ throw new JTSException(mainCode, subject); }
		return outputXml.toString();
	}
}
