/*
 * Calls the SQLAddDoc stored procedure and turns the first row of its result into an XML reply.
 * VolumeIndex, DocumentSize and UserIndex are read from the request parser and bound in that
 * order, and the cabinet's query timeout is applied before execution. Column 1 of the row is a
 * status code. A zero status adds document, volume block, volume and site fields, and a non-zero
 * status adds an Error text instead. Any failure is logged, the statement is closed, and the
 * failure is rethrown as a JTSException carrying a numeric code.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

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

public class NGOISAddDoc extends NGOServerInterface
{
	public NGOISAddDoc()
	{
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		CallableStatement pstmtAddDoc = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try
		{
			ResultSet rs = null;
			int status = 0, userIndex = 0, volId = 0;
			String cabinetName=parser.getValueOf("CabinetName");
			pstmtAddDoc = con.prepareCall("exec SQLAddDoc ?,?,?");
			// An empty, missing or non-numeric value, or one outside -32768..32767, makes
			// parseShort throw NumberFormatException, which is reported as error -1012.
			pstmtAddDoc.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			pstmtAddDoc.setInt(2,Integer.parseInt(parser.getValueOf("DocumentSize")));
			String userIndexStr = parser.getValueOf("UserIndex");
			// An empty UserIndex is bound as SQL NULL, and any other text is bound unchanged. A
			// null value from the parser makes equals throw, which is reported as -1001.
			if(userIndexStr.equals(""))
				pstmtAddDoc.setNull(3,java.sql.Types.CHAR);
			else
				if(userIndexStr.length() == 1)
					pstmtAddDoc.setString(3,userIndexStr);
				else
					pstmtAddDoc.setString(3,userIndexStr);			
		
			// The timeout is looked up per cabinet, so different cabinets can allow this call
			// different amounts of time.
			pstmtAddDoc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			pstmtAddDoc.execute();
			rs = null;
			// Only the first result set is read. If the procedure returns none, rs stays null,
			// status stays 0, and no Status element is written.
			rs = pstmtAddDoc.getResultSet();
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISAddDoc"));
			status = 0;
			if(rs != null && rs.next())
			{
				status = rs.getInt(1);
				outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
			}		
			// Column 1 decides which branch runs. For example, a status of 5 writes Status 5
			// followed by the message JTSDBError gives for 5, and reads no other columns.
			if(status != 0)
				outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
			else
			{
				// Columns 2 to 12 are read from the same row that supplied the status, so their
				// order here must match the procedure's column order.
				outputXml.append(gen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(2))));
				outputXml.append(gen.writeValueOf("VolBlockCreated", String.valueOf(rs.getInt(3))));
				outputXml.append(gen.writeValueOf("VolBlockIndex", String.valueOf(rs.getShort(4))));				
				String temp = rs.getString(5);
				// wasNull reports on the column read just before it, so it must directly follow
				// getString(5). A SQL NULL becomes an empty string, and any other value is
				// trimmed.
				outputXml.append(gen.writeValueOf("VolBlockPath", rs.wasNull()?"":temp.trim()));
				outputXml.append(gen.writeValueOf("DocumentOffset", String.valueOf(rs.getInt(6))));
				temp = rs.getString(7);
				outputXml.append(gen.writeValueOf("VolumeName", rs.wasNull()?"":temp.trim()));						
				outputXml.append(gen.writeValueOf("VolBlockSize", String.valueOf(rs.getShort(8))));
				temp = rs.getString(9);
				outputXml.append(gen.writeValueOf("ReplicateType", rs.wasNull()?"":temp.trim()));
				outputXml.append(gen.writeValueOf("SiteId", String.valueOf(rs.getShort(10))));
				temp = rs.getString(11);
				outputXml.append(gen.writeValueOf("SiteAddress", rs.wasNull()?"":temp.trim()));
				outputXml.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(12))));
			}
			outputXml.append(gen.closeOutputFile("NGOISAddDoc"));
		}
		catch(SQLException e)
		{
			// All SQL failures get code -1003. A non-zero vendor error code uses the driver's
			// message. Error code 0 with state 08S01 gets the JTSSQLError text plus the state. Any
			// other error code 0 case leaves errStr null.
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1003;
			if(e.getErrorCode() == 0) {
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					errStr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
			}
			else
				errStr = e.getMessage();
			
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1000; errStr = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000; errStr = e.toString();
		}
		finally
		{
			// Closing happens on both success and failure. A failure to close is ignored so it
			// cannot replace the error code already recorded.
			try
			{
				if(pstmtAddDoc != null)
				{
					pstmtAddDoc.close();
					pstmtAddDoc = null;
				}
			}
			catch(Exception e) {}
			// The error is thrown only after the statement is closed, so the return below is
			// reached only on success.
			if(errCode != 0)
				throw new JTSException(errCode, errStr);
		}
		return outputXml.toString();
	} 
}
