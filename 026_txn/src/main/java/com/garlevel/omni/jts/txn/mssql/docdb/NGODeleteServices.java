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
import java.sql.Types;

public class NGODeleteServices extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGenerator) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement cStmt = null;

		int errCode = 0;
		String errString = null;

		try
		{
			int userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			// Short.parseShort rejects values outside -32768..32767, so for example a ServiceIndex
			// of 40000 ends the call with code -1012.
			short serviceDefnIndex = Short.parseShort(xmlParserInput.getValueOf("ServiceIndex"));

			cStmt = con.prepareCall("exec PRTDeleteServices ?,?,?");
			cStmt.setInt(1, userDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);

			// A zero or negative index is sent as SQL NULL instead of its value.
			if( serviceDefnIndex > 0 )
				cStmt.setShort(3,  serviceDefnIndex);
			else
				cStmt.setNull(3, Types.SMALLINT);

			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			cStmt.execute();
			int retVal = 0;

			ResultSet rs = cStmt.getResultSet();

			// If the procedure returns no result set, retVal stays 0 and the reply reports Status
			// 0.
			if (rs != null)
			{
				while (rs.next())
				{
					retVal = rs.getInt(1);
				}
			}
			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenerator.createOutputFile("NGODeleteServices"));
			outputXml.append(xmlGenerator.writeValueOf("Status", String.valueOf(retVal)));
			if (retVal < 0 )
			{
				outputXml.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(retVal,con,userDBId)));
			}
			outputXml.append(xmlGenerator.closeOutputFile("NGODeleteServices"));
		}
		catch (SQLException s)
		{
			DatabaseTransactionServer.errorlog.debug("", s);
			errCode = -1003;
			// With a zero vendor code, the text comes from JTSSQLError for the SQL state, for
			// example "...(SQL State : 08S01)"; otherwise the driver's own message is kept.
			if (s.getErrorCode() == 0)
			{
				JTSSQLError jtSQLError = new JTSSQLError(s.getSQLState());
                errString =new StringBuffer().append(jtSQLError.getMessage()).
                	append("(SQL State : ").append(s.getSQLState()).append(")").toString();
			}
			else
			{
				errString = s.getMessage();
			}
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
			
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
			
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errString = e.toString();
		}
		catch (Error te)
		{
			errCode = -1000;
			errString = te.toString();
		}
		finally
		{
			try
			{
				if (cStmt != null)
				{
					cStmt.close();
				}
			}
			catch (Exception e){/* eating up this exception*/}
			finally
			{
				if (errCode != 0)
				{
					// Thrown inside the finally, so outputXml is read by the return only after a
					// successful run.
					throw new JTSException(errCode,errString);
				}
			}
		}		
		return outputXml.toString();
	}
}
