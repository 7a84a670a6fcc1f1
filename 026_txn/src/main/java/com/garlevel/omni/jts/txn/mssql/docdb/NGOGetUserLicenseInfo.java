/*
 * Lists license details for each user through the PRTGetUserLicenseInfo procedure as an XML reply.
 * The first result set supplies the status, written as Status. A negative status adds an Error
 * text; otherwise the next result set, if any, becomes a Users list. Failures are mapped to a
 * JTSException code and thrown from finally after the statement is closed.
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

public class NGOGetUserLicenseInfo extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		
		int dbStatus = 0;
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuffer outputBuf = null;
		String sError = null;
		int supError = 0;
		
		try{
			rs = null;				
			String sUserIndex= parser.getValueOf("UserDBId");
			// An empty UserDBId binds 0 rather than failing, while a non-numeric one gives code
			// -1012.
			int iUserIndex = sUserIndex.equals("")?0:Integer.parseInt(sUserIndex);
		
			stmt = con.prepareCall("exec PRTGetUserLicenseInfo ?,?");		
			stmt.setInt(1,iUserIndex);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));			
			stmt.execute();
			outputBuf = new StringBuffer(500);	
			outputBuf.append(generator.createOutputFile("NGOGetUserLicenseInfo"));		
			
			rs = stmt.getResultSet();

			
			if (rs!=null){
				// When several status rows come back, the last row's value is the one used.
				while(rs.next())
				{
					dbStatus=rs.getInt(1);
				}
			}		
				
			System.out.println("dbStatus :    "+dbStatus);				
			outputBuf.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));			
				
			if(dbStatus < 0)
			{ 
				outputBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, iUserIndex)));				
			}
			else {

				if (stmt.getMoreResults()) 	{
								rs = stmt.getResultSet();
								outputBuf.append("<Users>\n");
								while(rs.next()) {
									// Each row becomes one User element, and a NULL UserType
									// column is written as null rather than trimmed.
									outputBuf.append("<User>\n");
									outputBuf.append(generator.writeValueOf("UserIndex", String.valueOf(rs.getShort(1))));
									outputBuf.append(generator.writeValueOf("UserName", rs.getString(2)));
									String sUserType=rs.getString(3);
									outputBuf.append(generator.writeValueOf("UserType", rs.wasNull()?null:sUserType.trim()));
									outputBuf.append("</User>\n");
								}
								outputBuf.append("</Users>\n");
								rs.close();
				}
			}
															
			outputBuf.append(generator.closeOutputFile("NGOGetUserLicenseInfo"));	
		
			stmt.close();
			stmt=null;
		}

		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			supError = -1003;
			if(e.getErrorCode()==0)
			{			
				// With a driver error code of 0, only SQL state 08S01 sets a message; a nonzero
				// code keeps the driver's message.
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					sError = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
		else
			sError = e.getMessage();
	}
	catch(NumberFormatException e) {			
		// Unlike the SQLException case, these handlers log nothing before mapping the error to a
		// code.
		supError = -1012;
	}
	catch(NullPointerException e) {			
		supError = -1001;
	}
	catch(Exception e) {			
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
						{
			                stmt.close();
							stmt = null;
						}					
							
						}catch(Exception e) {}
						if(supError!=0)
							throw new JTSException(supError,sError);
					}
		return outputBuf.toString();
	}

}
