/*
 * Looks up the stored text for a track number through the PRTGetTrackInfo procedure and returns it
 * in an XML reply with a Status element. The first row of the first result set gives the status. A
 * negative status adds an Error text; otherwise a second result set, if present, supplies the
 * track text. Errors become a JTSException thrown from finally once the statement is closed.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetTrackInfo extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		int dbStatus = 0;
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuffer outputBuf = null;
		Reader r = null;
		String sError = null;
		int supError = 0;
		
		try{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String sTrackNo = parser.getValueOf("TrackNumber");
			
			stmt = con.prepareCall("exec PRTGetTrackInfo ?,?,?");		
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// An empty TrackNumber is bound as SQL NULL rather than as an empty string.
			if(sTrackNo.equals(""))
				stmt.setNull(3, Types.CHAR);
			else
				stmt.setString(3, sTrackNo);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();	
							
			rs = stmt.getResultSet();
			if (rs!=null){
			if(rs.next()) {
         		dbStatus = rs.getInt(1);         		
			}
			}
			outputBuf = new StringBuffer(500);	
			outputBuf.append(generator.createOutputFile("NGOGetTrackInfo"));			
			outputBuf.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));			
			if(dbStatus < 0) {	
				outputBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			}
			else {
				// sData starts as the requested track number, so a second result set with no rows
				// echoes that number back as TrackInfo. When there is no second result set at all,
				// TrackInfo is null.
				String sData = sTrackNo;
				if(dbStatus >= 0 && stmt.getMoreResults()) {
				rs=stmt.getResultSet();
				if (rs.next()) 
				{
						char[] strData=new char[512];
						StringBuffer sbz=new StringBuffer();						
						r=rs.getCharacterStream(1);
						// The text column is read in 512-char blocks until end of stream; empty
						// text becomes null, and non-null text is trimmed before it is written.
						while (true) {							
							strData=new char[512];	
							int ilen = r.read(strData);
							if(ilen==-1)
							{
								sData=(sbz.length()<=0?null:sbz.toString());								
								break;
							}
							sbz.append(new String(strData, 0, ilen));
						} 			
				}
				}
				else
					sData = null;
				if(sData!=null)
					outputBuf.append(generator.writeValueOf("TrackInfo", sData.trim()));
				else
					outputBuf.append(generator.writeValueOf("TrackInfo", sData));
			}							
			
			rs.close();rs = null;
			outputBuf.append(generator.closeOutputFile("NGOGetTrackInfo"));
		}
		catch(SQLException e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				supError = -1003;
				// A driver error code of 0 maps the SQL state to a message through JTSSQLError;
				// otherwise the driver's own message is kept.
				if(e.getErrorCode()==0)
					sError = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				else
					sError = e.getMessage();
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			supError = -1012;
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1001;
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1000;
			sError = e.toString();
		}
		catch(Error e) {
			supError = -1000;
			sError = e.toString();
		}
		finally {
			try {
				if(stmt != null)
	                stmt.close();				
			}catch(Exception e) {}
			if(supError!=0)
				throw new JTSException(supError,sError);
		}
		return outputBuf.toString();
	}

	
}
