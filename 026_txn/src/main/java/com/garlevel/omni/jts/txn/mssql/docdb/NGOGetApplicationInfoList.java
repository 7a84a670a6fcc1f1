/*
 * Lists applications by calling PRTApplicationInfoList, writing each returned row as an
 * Application element with its creating-application fields and, when IconFlag is 'Y', the icon
 * bytes. A status of -50112 is rewritten to 0 before it is reported. A negative status gives only
 * an Error element. Otherwise NoOfRecords reports how many rows were written. Failures map to
 * codes thrown as a JTSException after the statement is closed.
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

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetApplicationInfoList extends NGOServerInterface 
{
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer opXml = null;
		CallableStatement cstmt = null;
		int error = 0;
		String errorDescription = null;
		byte[] outBuf = null;
		
		try
		{
			int userDBId=Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			// An empty ExclusiveFlag makes charAt(0) throw, which the generic handler reports as
			// -1000.
			char exclusiveFlag = sXMLParser.getValueOf("ExclusiveFlag").charAt(0);
			String str = sXMLParser.getValueOf("IconFlag");
			// IconFlag defaults to 'Y', so icons are sent unless the request names another flag.
			char iconFlag = (str.equals("")?'Y':str.charAt(0));
			int applicationIndex = Integer.parseInt(sXMLParser.getValueOf("ApplicationIndex"));
			cstmt = con.prepareCall("exec PRTApplicationInfoList ?,?,?,?");

			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);			
			if(exclusiveFlag == 0)
				cstmt.setNull(3,java.sql.Types.CHAR);
			else
				cstmt.setString(3,String.valueOf(exclusiveFlag) + ' ');
			// An ApplicationIndex of zero or less is sent as NULL.
			if(applicationIndex  > 0)
				cstmt.setInt(4,applicationIndex);
			else
				cstmt.setNull(4,java.sql.Types.INTEGER);	
			cstmt.setFetchSize(50);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();		
			int value_int = 0;
			int dataLen=0;
			int noOfRecords = 0;
			ResultSet rs = cstmt.getResultSet();
			if(rs!=null)
			{
				while(rs.next())
					value_int = rs.getInt(1);	
			}
			// -50112 is reported as success
			if(value_int == -50112)
				value_int = 0;
			opXml = new StringBuffer(500);
			opXml.append(xmlGen.createOutputFile("NGOGetApplicationInfoList"));						
			opXml.append(xmlGen.writeValueOf("Status", String.valueOf(value_int)));
			
			if(value_int < 0)
			{
				opXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(value_int, con, userDBId)));
			}
			else
			{
				if(cstmt.getMoreResults())
				{
					rs = cstmt.getResultSet();
					opXml.append("<Icons>\n");
					while(rs.next())
					{
						noOfRecords++;
						opXml.append("<Application>\n");
						String value_str = rs.getString(1);							
						opXml.append(xmlGen.writeValueOf("CreatedByApp", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(2);
						opXml.append(xmlGen.writeValueOf("CreatedByAppName", rs.wasNull()?null:value_str.trim()));
						// Column 3 gives the icon length, which sets the read buffer size, e.g.
						// 2048 gives a 2048-byte buffer, while 0 or a negative value falls back to
						// 1 byte through Math.max.
						dataLen = rs.getInt(3);
						byte[] buff;
						StringBuffer appendBuf=new StringBuffer();
						if (iconFlag == 'Y')
						{
							InputStream binary = rs.getBinaryStream(4); 
							while(true)
							{
								byte[] line=new byte[Math.max(dataLen, 1)]; 
								int ret= binary.read(line);
								if(ret==-1) break;
								// ISO 8859-1 maps each byte to exactly one char, so the icon bytes
								// pass through the string intact.
								appendBuf.append(new String(line, 0, ret, "8859_1"));
							}
							opXml.append(xmlGen.writeValueOf("ApplicationIcon", appendBuf.toString(),"Binary"));							
						}											
						else
							opXml.append(xmlGen.writeValueOf("ApplicationIcon", new String()));
						buff = null;
						opXml.append("</Application>\n");
					}
					opXml.append("</Icons>\n");				
				}
				// NoOfRecords is written even when no row set follows, in which case it is 0.
				opXml.append(xmlGen.writeValueOf("NoOfRecords", String.valueOf(noOfRecords)));
			}
			if(rs!=null)
			{
					rs.close();
					rs=null;
			}
			outBuf=null;
			opXml.append(xmlGen.closeOutputFile("NGOGetApplicationInfoList"));
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			error = -1003;
			if(se.getErrorCode() == 0)
				errorDescription = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			else
				errorDescription = se.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			error = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			error = -1001;
		}
		catch(Exception cnf)
		{
			DatabaseTransactionServer.errorlog.debug("",cnf);
			error = -1000;
			errorDescription = cnf.toString();
		}
		catch(Error cnf)
		{
			error = -1000;
			errorDescription = cnf.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
					cstmt.close();
			}
			catch(Exception e)
			{
				//Don't do any thing here				
			}
			// The error is thrown after the close attempt, so the return is reached only when no
			// exception occurred.
			if(error != 0)
				throw new JTSException(error,errorDescription);
		}		
		return opXml.toString();
	}
}
