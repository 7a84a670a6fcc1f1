/*
 * Calls the SQLAddDocWithVolBlockCreation stored procedure, which takes a volume block id on top
 * of volume index, document size and user index, and builds an XML reply from its first result
 * row. The cabinet's query timeout is applied before execution. Column 1 is a status; a non-zero
 * status also adds an Error text. The placement fields in columns 2 to 11 are then written
 * whatever the status. Failures are logged, the statement is closed, and the failure is rethrown
 * as a JTSException with a numeric code.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISAddDocWithVolBlockCreation extends NGOServerInterface
{
	public NGOISAddDocWithVolBlockCreation()
	{
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		CallableStatement pstmtAddDocVbc = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try
		{
			ResultSet rs = null;
			int status = 0, userIndex = 0, docIndex = 0; String temp = null;
			String cabinetName=parser.getValueOf("CabinetName");		
			pstmtAddDocVbc = con.prepareCall("exec SQLAddDocWithVolBlockCreation ?,?,?,?");		
			// Each numeric field is parsed before the call runs. For example, a VolumeIndex of
			// "40000" exceeds the short range, throws NumberFormatException, and yields error
			// -1012 without the procedure being run.
			pstmtAddDocVbc.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			pstmtAddDocVbc.setInt(2,Integer.parseInt(parser.getValueOf("DocumentSize")));
			String userIndexStr = parser.getValueOf("UserIndex");
			// An empty UserIndex goes to the procedure as SQL NULL, and otherwise the text is sent
			// unchanged.
			if(userIndexStr.equals(""))
				pstmtAddDocVbc.setNull(3,java.sql.Types.CHAR);
			else
				pstmtAddDocVbc.setString(3,userIndexStr);
			// VolBlockId is the fourth positional parameter and must stay in step with the
			// "?,?,?,?" placeholders above.
			pstmtAddDocVbc.setShort(4, Short.parseShort(parser.getValueOf("VolBlockId")));
			
			pstmtAddDocVbc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));		
			pstmtAddDocVbc.execute();
			rs = null;
			// Only the first result set is consulted, and the row it is positioned on feeds every
			// read below.
			rs = pstmtAddDocVbc.getResultSet();
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISAddDocWithVolBlockCreation"));
			status = 0;
			if(rs != null && rs.next())
			{
				status = rs.getInt(1);
				outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
			}
			// A non-zero status appends Error but does not skip the later columns, so such a reply
			// carries both the error and the field values.
			if(status != 0)
				outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
			// These reads need a current row. With no result set they throw NullPointerException
			// (-1001), and with an empty one they throw SQLException (-1003), so the call fails
			// rather than returning partial XML.
			outputXml.append(gen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(2))));
			outputXml.append(gen.writeValueOf("VolBlockIndex", String.valueOf(rs.getShort(3))));
			temp = rs.getString(4);
			// wasNull refers to the getString just before it. NULL becomes an empty string, and
			// other values are trimmed of padding.
			outputXml.append(gen.writeValueOf("VolBlockPath", rs.wasNull()?"":temp.trim()));			
			outputXml.append(gen.writeValueOf("DocumentOffset", String.valueOf(rs.getInt(5))));
			temp = rs.getString(6);
			outputXml.append(gen.writeValueOf("VolumeName", rs.wasNull()?"":temp.trim()));						
			outputXml.append(gen.writeValueOf("VolBlockSize", String.valueOf(rs.getShort(7))));
			temp = rs.getString(8);			
			outputXml.append(gen.writeValueOf("ReplicateType", rs.wasNull()?"":temp.trim()));			
			outputXml.append(gen.writeValueOf("SiteId", String.valueOf(rs.getShort(9))));
			temp = rs.getString(10);
			outputXml.append(gen.writeValueOf("SiteAddress", rs.wasNull()?"":temp.trim()));
			// PortId, column 11, is the last field read, and the closing tag follows directly.
			outputXml.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(11))));
			outputXml.append(gen.closeOutputFile("NGOISAddDocWithVolBlockCreation"));
		}
		catch(SQLException e)
		{
			// Every SQL failure maps to -1003, with the driver's message as the error text.
			DatabaseTransactionServer.errorlog.debug("",e); errCode = -1003;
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
			// The statement is closed before any JTSException is thrown. A SQLException from close
			// is ignored so the original error code is kept.
			try
			{
				if(pstmtAddDocVbc != null)
				{
					pstmtAddDocVbc.close();
					pstmtAddDocVbc = null;
				}
			}
			catch(SQLException e) {}
			if(errCode != 0)
				throw new JTSException(errCode, errStr);
		}
		return outputXml.toString();
	} 
}
