/*
 * Calls the SQLChangeDefVolumePath stored procedure with a volume index, site index, current
 * volume block and new default volume path, and reports its status as XML. The query timeout comes
 * from the cabinet named in the request. The reply's opening element is created only after the
 * procedure has run, so a failing call produces no partial output. Errors are logged, mapped to
 * numeric codes, and rethrown as JTSException after the statement is closed.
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

public class NGOISChangeDefVolumePath extends NGOServerInterface
{
	public NGOISChangeDefVolumePath()
	{
	}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		CallableStatement pstmtChngDefVolPath = null;
		int errCode = 0; String errStr = null; StringBuffer outputXml = null;
		try
		{
			ResultSet rs = null;
			int status = 0;
			String cabinetName=parser.getValueOf("CabinetName");			
			pstmtChngDefVolPath = con.prepareCall("exec SQLChangeDefVolumePath ?,?,?,?");
			// The three numeric fields are parsed as shorts. A value such as "abc" or "70000"
			// yields -1012.
			pstmtChngDefVolPath.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			pstmtChngDefVolPath.setShort(2,Short.parseShort(parser.getValueOf("SiteIndex")));
			pstmtChngDefVolPath.setShort(3,Short.parseShort(parser.getValueOf("CurrentVolumeBlock")));
			String newDefVolumePath = parser.getValueOf("NewDefVolumePath");
			// The path is bound as given in either branch. No empty-to-NULL conversion is done
			// here, unlike ReplicatePath and UserIndex in the neighbouring calls.
			if(newDefVolumePath.length() != 1)
				pstmtChngDefVolPath.setString(4,newDefVolumePath);
			else
				pstmtChngDefVolPath.setString(4,newDefVolumePath);			
			pstmtChngDefVolPath.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			pstmtChngDefVolPath.execute();
			outputXml = new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOISChangeDefVolumePath"));
			rs = null;			
			rs = pstmtChngDefVolPath.getResultSet();			
			// A missing result set, or one with no row, leaves the reply with only its opening and
			// closing elements.
			if(rs != null)
			{
				if(rs.next())
				{
					status = rs.getInt(1);
					outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
					// The Error text is added only for a non-zero status, and the matching message
					// comes from JTSDBError.
					if(status != 0)
						outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(status)));
				}
			}
			outputXml.append(gen.closeOutputFile("NGOISChangeDefVolumePath"));
		}
		catch(SQLException e)
		{
			// SQL failures map to -1003 with the driver's message. The parse and null cases below
			// carry no message.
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
			// The statement is closed and any close failure is ignored before a recorded error is
			// thrown.
			try
			{
				if(pstmtChngDefVolPath != null)
				{
					pstmtChngDefVolPath.close();
					pstmtChngDefVolPath = null;
				}
			}
			catch(SQLException e) {}
			if(errCode != 0)
				throw new JTSException(errCode, errStr);
		}		
		return outputXml.toString();
	} 
}
