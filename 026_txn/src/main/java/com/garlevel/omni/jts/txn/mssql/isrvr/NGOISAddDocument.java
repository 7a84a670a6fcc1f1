/*
 * Calls the SQLAddDocument stored procedure with VolumeIndex, DocumentSize and UserIndex, and
 * writes its first result row as XML. Column 1 is a status; a non-zero status adds an Error
 * element. Document index, volume block, volume and site fields from columns 2 to 11 are then
 * written regardless of the status. The statement's query timeout comes from the cabinet named in
 * the request. Failures are logged, mapped to numeric codes, and rethrown as JTSException after
 * the statement is closed.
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

public class NGOISAddDocument extends NGOServerInterface
{
	public NGOISAddDocument()
	{
	}

	public String execute(Connection con, XMLParser parser, XMLGenerator gen)throws JTSException
	{
		CallableStatement pstmtAddDoc = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try		
		{
			ResultSet rs = null; 
			int status = 0, userIndex = 0 ,docIndex = 0; String temp = null;
			pstmtAddDoc = con.prepareCall("exec SQLAddDocument ?,?,?");
			// Parameter positions 1 to 3 follow the "?,?,?" placeholders. A bad number in either
			// field is reported as -1012.
			pstmtAddDoc.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			pstmtAddDoc.setInt(2,Integer.parseInt(parser.getValueOf("DocumentSize")));			
			String userIndexStr = parser.getValueOf("UserIndex");
			// An empty UserIndex is sent as SQL NULL instead of an empty string.
			if(userIndexStr.equals(""))
				pstmtAddDoc.setNull(3,java.sql.Types.CHAR);
			else			
				pstmtAddDoc.setString(3,userIndexStr);			
			// The cabinet name is read after the bindings because it is only needed to choose the
			// timeout.
			String cabinetName=parser.getValueOf("CabinetName");
			pstmtAddDoc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			pstmtAddDoc.execute();			
			rs = null;
			// rs is null if the procedure produced no result set. In that case the guarded status
			// read is skipped, but the unguarded column reads further down then fail.
			rs = pstmtAddDoc.getResultSet();
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISAddDocument"));
			status = 0;
			if(rs != null && rs.next())
			{
				status = rs.getInt(1);
				outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
			}
			// Status 0 writes only the Status element before the fields. Any other value also adds
			// the JTSDBError message for that code.
			if(status != 0)
				outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
			// Column numbering here is one lower than in the variant that returns a
			// volume-block-created flag: index is column 2 and the block index is column 3.
			outputXml.append(gen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(2))));
			outputXml.append(gen.writeValueOf("VolBlockIndex", String.valueOf(rs.getShort(3))));
			temp = rs.getString(4);
			// The null check must come right after getString(4), because wasNull reflects only the
			// last column read.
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
			outputXml.append(gen.writeValueOf("PortId", String.valueOf(rs.getShort(11))));
			outputXml.append(gen.closeOutputFile("NGOISAddDocument"));
		}
		catch(SQLException e)
		{
			// SQL errors become -1003 with the driver's message. The parse and null-pointer cases
			// below leave the message null.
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
			// Close errors are swallowed, and the recorded error, if any, is thrown afterwards.
			try
			{
				if(pstmtAddDoc != null)
				{
					pstmtAddDoc.close();
					pstmtAddDoc = null;
				}
			}
			catch(SQLException e) {}
			if(errCode != 0)
				throw new JTSException(errCode, errStr);
		}	
		return outputXml.toString();
	}	
}
