/*
 * Removes keywords from one document by calling the stored procedure PRTDeleteKeywordsFromDoc
 * through a CallableStatement and builds an XML reply from its result. Request values from the
 * parser fill the ten procedure parameters in a fixed order, and all keywords are packed into one
 * delimited string. Output 7 carries the status code, and outputs 9 and 10 carry lock details for
 * four specific codes. Every failure is mapped to a negative code, and the finally block closes
 * the statement and throws JTSException whenever that code is non-zero.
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

/**
 * This java class is used to delete the keywords from the documents.
 */
public class NGODeleteKeywordsFromDoc extends NGOServerInterface
{

	public NGODeleteKeywordsFromDoc()
{
	super();
}
/**
 * The overridden execute method.
 */
public String execute(Connection conn, XMLParser parser, XMLGenerator generator) throws JTSException
{
	StringBuffer outputXML			=	null;
	CallableStatement cStmt			=	null;	
	String localMessage				=	null;
	int mainCode					=	0;
	String lockMsg					=	null;
	String currentDateTime			=	null;

	try
	{
		// Autocommit is switched off on the caller's connection, and this method issues no commit
		// or rollback of its own.
		conn.setAutoCommit(false);
		int i					=	0;
		String proc				=	"{call PRTDeleteKeywordsFromDoc(?,?,?,?,?,?,?,?,?,?)}";
		int  noOfKeywords		=	0;	
		// A missing or non-numeric UserDBId throws NumberFormatException, which is reported as
		// code -1012.
		int userDBId			=	Integer.parseInt(parser.getValueOf("UserDBId"));
		cStmt					=	conn.prepareCall(proc);
		cStmt.setInt(1,userDBId);
		cStmt.setString(2,DatabaseTransactionServer.hostName);
		cStmt.setInt(3,Integer.parseInt(parser.getValueOf("DocumentIndex")));
		// The keyword count is passed as parameter 4. With no Keyword fields it is sent as SQL
		// NULL, and parameter 6 is also NULL.
		noOfKeywords			=	parser.getNoOfFields("Keyword");
		if(noOfKeywords	>	0)
			cStmt.setInt(4,noOfKeywords);
		else
			cStmt.setNull(4,Types.INTEGER);
		
		// An empty GroupIndex is sent as 0 rather than as NULL.
		String groupIndex  =  parser.getValueOf("GroupIndex");
		if(!groupIndex.equals("")){
			cStmt.setInt(5,Integer.parseInt(groupIndex));
		}
		else{	
			cStmt.setInt(5,0); 
		}
		
		if(noOfKeywords	>	0)
		{
			StringBuffer strBuff	=	new StringBuffer();
			// keywords separated by the Char255 separator
			strBuff.append(parser.getFirstValueOf("Keyword"));
			strBuff.append(JTSConstant.Char255);
			// Every keyword, including the last, is followed by Char255, so keywords a and b give
			// a, Char255, b, Char255. The loop starts at 1 because the first value was read with
			// getFirstValueOf.
			for(i=1;i<noOfKeywords;i++)
			{
				strBuff.append(parser.getNextValueOf("Keyword"));
				strBuff.append(JTSConstant.Char255);
			}
			cStmt.setString(6,strBuff.toString());
		}
		else
			cStmt.setNull(6,java.sql.Types.CHAR); 
		cStmt.registerOutParameter(7,Types.INTEGER);	
		// A blank CurrentDateTime is sent as NULL, any other value is trimmed.
		currentDateTime = parser.getValueOf("CurrentDateTime");
		
		if(!currentDateTime.equals(""))
		{
			cStmt.setString(8,currentDateTime.trim()); 
		}
		else
		{
			cStmt.setNull(8,java.sql.Types.CHAR); 
		}
		cStmt.registerOutParameter(9,Types.INTEGER);	
		cStmt.registerOutParameter(10,Types.CHAR);
		// The query timeout is looked up per cabinet from ServerProperty.
		cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
		cStmt.execute();
		outputXML		=	new StringBuffer(500);
		outputXML.append(generator.createOutputFile("NGODeleteKeywordsFromDoc"));
		// A status of 0 writes only Status 0. Any other value writes the code together with the
		// message JTSDBError returns for this user.
		mainCode		=	cStmt.getInt(7);
		if(mainCode	==	0)
			outputXML.append(generator.writeValueOf("Status","0"));
		else
		{
			outputXML.append(generator.writeValueOf("Status",String.valueOf(mainCode)));	
			outputXML.append(generator.writeValueOf("Error",(JTSDBError.getMessage(mainCode,conn,userDBId))));
			//	Send the lock information to the client for lock related errors
			if( mainCode == -50021 ||
				mainCode == -50026 ||
				mainCode == -50147 ||
				mainCode == -50190 )
			{
				outputXML.append(generator.writeValueOf("LockByUser", cStmt.getString(9)));
				// wasNull refers to this last read of parameter 10, so LockMessage is written only
				// when the procedure returned a non-NULL message.
				lockMsg	=	cStmt.getString(10);

				if (!cStmt.wasNull())
			outputXML.append(generator.writeValueOf("LockMessage",lockMsg.trim()));
			}
		}
		outputXML.append(generator.closeOutputFile("NGODeleteKeywordsFromDoc"));
		cStmt.close();
		cStmt 			= null;
	}
	catch(SQLException sqlException)
	{
		DatabaseTransactionServer.errorlog.debug("",sqlException);
		mainCode	= -1003;

		DatabaseTransactionServer.errorlog.debug("",sqlException);
		mainCode	= -1003;
		int nativeError	=	 sqlException.getErrorCode();
		// With a native error code of 0, only SQL state 08S01 gets a message built from
		// JTSSQLError, and other states leave localMessage null. A non-zero code keeps the
		// driver's message.
		if(nativeError ==  0)
		{
			String sqlState	= sqlException.getSQLState();

			if(sqlState.equalsIgnoreCase("08S01"))
				localMessage	=	(new JTSSQLError(sqlException.getSQLState()).getMessage()) + "(SQL State : "+sqlException.getSQLState()+")";
		}
		else
			localMessage	=	sqlException.getMessage();	
	}
	catch(NumberFormatException numberFormatException)
	{
		DatabaseTransactionServer.errorlog.debug("",numberFormatException);
		mainCode		= -1012;
	}
	catch(NullPointerException nullPointerExp)
	{
		DatabaseTransactionServer.errorlog.debug("",nullPointerExp);
		mainCode	= -1001;
	}
	catch(Exception exception)
	{
		DatabaseTransactionServer.errorlog.debug("",exception);
		mainCode	= -1000;
		localMessage	= exception.toString();
	}
	catch(Error error)
	{
		DatabaseTransactionServer.errorlog.debug("",error);
		mainCode		= -1000;
		localMessage	= error.toString();
	}
	finally
	{
		// The statement is closed here as well so it is released on every path. A failure while
		// closing sets the result to -1000, even after a successful call.
		try
		{
			if(cStmt !=	 null)
			{
				cStmt.close();
				cStmt =  null;
			}
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode		=	-1000;
			localMessage	= e.toString();
		}
		// Because the throw is inside finally, a non-zero mainCode never reaches the return below.
		if(mainCode != 0)
			throw new JTSException(mainCode,localMessage);
	}//	End of finally
	return outputXML.toString();
}//End of execute Method
}
