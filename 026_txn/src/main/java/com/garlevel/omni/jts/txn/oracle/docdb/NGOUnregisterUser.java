/*
 * Removes a user registration by passing request fields to the PRTUnRegisterUser stored procedure
 * and reporting its status. The user, main group, home folder and start folder indexes are
 * required and parsed up front, so a missing or malformed one fails with -1012 before the
 * statement is prepared. Optional superior settings are sent as SQL NULL when absent. The query
 * timeout comes from the cabinet's server properties, and exceptions become JTSException codes
 * instead of a reply.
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
import java.sql.SQLException;

public class NGOUnregisterUser extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ngoParser,XMLGenerator ngoGenerator) throws JTSException
	{
		// Initializing the Variables
		StringBuffer outputBuffer		= null;
		CallableStatement cstmt 		= null;
		int error 						= 0;
		String errorDescription 		= null;
		Exception dbEx 					= null;

		try
		{
			// Getting the Parameters From the Parser
			String userName			= ngoParser.getValueOf("UserName");
			// Short.parseShort rejects values outside -32768 to 32767, so a user index of 40000
			// fails with -1012 rather than being truncated.
			short index				= Short.parseShort(ngoParser.getValueOf("UserIndex"));
			short mainGroup			= Short.parseShort(ngoParser.getValueOf("MainGroupIndex"));
			int homeFolderIndex			= Integer.parseInt(ngoParser.getValueOf("HomeFolderIndex"));
			int startFolderIndex		= Integer.parseInt(ngoParser.getValueOf("StartFolderIndex"));

			// Creating the Callable Statement
			cstmt	= con.prepareCall("{call PRTUnRegisterUser(?,?,?,?,?,?,?,?)}");

			// Setting the Values
			cstmt.setString(1,userName);
			cstmt.setShort(2,index);
			cstmt.setShort(3,mainGroup);
			cstmt.setInt(4,homeFolderIndex);
			cstmt.setInt(5,startFolderIndex);
			String purgeSuperior = ngoParser.getValueOf("SuperiorIndex");
			// An empty SuperiorIndex maps to -1, and any value of 0 or below is sent as NULL: ""
			// and "0" both give NULL, while "12" passes 12.
			int superiorIndex = purgeSuperior.equals("") ? -1 : Integer.parseInt(purgeSuperior);
			if( superiorIndex > 0)
				cstmt.setInt(6,superiorIndex);
			else
				cstmt.setNull(6,java.sql.Types.INTEGER);

			String superiorFlag = ngoParser.getValueOf("SuperiorFlag");
			// A non-empty SuperiorFlag is passed as given, without trimming.
			if (superiorFlag.equals(""))
				cstmt.setNull(7,java.sql.Types.CHAR);
			else
				cstmt.setString(7,superiorFlag);

			cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					ngoParser.getValueOf("CabinetName")));
			cstmt.execute();

			// Getting the Value of the Status Variable
			int status = cstmt.getInt(8);

			// Generating the Output
			outputBuffer = new StringBuffer();
			outputBuffer.append(ngoGenerator.createOutputFile("NGOUnregisterUser"));
			outputBuffer.append(ngoGenerator.writeValueOf("Status",String.valueOf(status)));
			if(status<0)
				outputBuffer.append(ngoGenerator.writeValueOf("Error",JTSDBError.getMessage(status)));
			outputBuffer.append(ngoGenerator.closeOutputFile("NGOUnregisterUser"));
			dbEx = null;
		}
		catch(SQLException exSQL)
		{
			DatabaseTransactionServer.errorlog.debug("",exSQL);
			error				= -1003;
			if(exSQL.getErrorCode()==0)
				errorDescription	= new StringBuffer()
											.append(new JTSSQLError (exSQL.getSQLState()).getMessage())
											.append("(SQL State : ")
											.append(exSQL.getSQLState())
											.append(")").toString();
			else
				errorDescription	= exSQL.getMessage();
		}
		catch(NumberFormatException exNumber)
		{
			DatabaseTransactionServer.errorlog.debug("",exNumber);
			error				= -1012;
		}
		catch(NullPointerException exNull)
		{
			DatabaseTransactionServer.errorlog.debug("",exNull);
			error				= -1001;
		}
		catch(Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);
			error 				= -1000;
			errorDescription 	= exp.toString();
		}
		catch(Error Txt)
		{
			DatabaseTransactionServer.errorlog.debug("",Txt);
			error 				= -1000;
			errorDescription 	= Txt.toString();
		}
		finally
		{
			try
			{
				if(cstmt!=null) cstmt.close();
			}
			catch(Exception ignored){}
			// Any recorded error replaces the reply with a JTSException. SQL and general failures
			// carry a description; number and null failures carry none.
			if(error!=0)
				throw new JTSException(error,errorDescription);
		}
		return outputBuffer.toString();
	}
}
