/*
 * Refreshes this server host's connection record by calling PRTUpdateConnection with the host name
 * and a duration taken from the request. The procedure returns no status, so the reply reports
 * status 0 whenever the call completes. Failures are rethrown as JTSException, with the message
 * prefixed by the transaction name.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOUpdateConnection extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ngoParser,XMLGenerator ngoGenerator) throws JTSException
	{
		// Initializing the Variables
		StringBuffer outputBuffer 	= null;
		CallableStatement cstmt 	= null;
		int error 					= 0;
		String errorDescription 	= null;
		Exception dbEx 				= null;

		try
		{
			String duration = ngoParser.getValueOf("Duration");
			cstmt = con.prepareCall("{call PRTUpdateConnection(?,?)}");
			cstmt.setString(1,DatabaseTransactionServer.hostName);
			// Duration must be a whole number after trimming; otherwise NumberFormatException maps
			// to -1012.
			cstmt.setInt(2,Integer.parseInt(duration.trim()));
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					ngoParser.getValueOf("CabinetName","",false)));
			cstmt.execute();

			// Generating the Output XML
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(ngoGenerator.createOutputFile("NGOUpdateConnection"));
			outputBuffer.append(ngoGenerator.writeValueOf("Status", String.valueOf(0)));
			outputBuffer.append(ngoGenerator.closeOutputFile("NGOUpdateConnection"));
		}
		catch(JTSException exTimeout)
		{
			// A JTSException from any call in the try is rethrown unchanged, rather than falling
			// into the generic Exception branch and becoming -1000.
			throw exTimeout;
		}
		catch(SQLException exSQL)
		{
			DatabaseTransactionServer.errorlog.debug("",exSQL);
			error				= -1003;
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
			if(error!=0)
			{
				// Both branches build the same prefixed message. For -1012 or -1001,
				// errorDescription is null, so the message reads "NGOUpdateConnection : null".
				if(error==-1003)
					throw new JTSException(error, new StringBuffer().append("NGOUpdateConnection : ").append(errorDescription).toString());
				else
					throw new JTSException(error, new StringBuffer().append("NGOUpdateConnection : ").append(errorDescription).toString());

			}
		}
		return outputBuffer.toString();
	}
}
