/*
 * Registers a service record through the PRTRegisterServices stored procedure and returns an XML
 * reply. The execute method binds six call parameters, sending empty request strings as SQL NULL,
 * and runs the call. It writes a Status element for each row of the first result set, and when the
 * status is not negative it writes each row of the second result set as a Service element. The
 * Comment travels as a character stream in both directions. A negative status adds an Error
 * element, and caught failures become a JTSException after the statement is closed.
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
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGORegisterServices extends NGOServerInterface
{
	public String execute(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGen)throws JTSException
	{
		StringBuffer sOutputXml = null;
		CallableStatement cstmt 			= null;
		int		iMainCode		= 0;
		String	sSubCode		= null;
		try
		{
			// UserDBId must be numeric, otherwise the call fails with -1012 before any statement
			// is prepared.
			int userDBId	= Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			cstmt = con.prepareCall("exec PRTRegisterServices ?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			String sTemp	= sXMLParser.getValueOf("ServiceType");
			if(sTemp.equals(""))
				cstmt.setNull(3, Types.CHAR);
			else
				cstmt.setString(3, sTemp);
			sTemp	= sXMLParser.getValueOf("HostName");
			if(sTemp.equals(""))
				cstmt.setNull(4, Types.CHAR);
			else
				cstmt.setString(4, sTemp);
			sTemp	= sXMLParser.getValueOf("DBName");
			if(sTemp.equals(""))
				cstmt.setNull(5, Types.CHAR);
			else
				cstmt.setString(5, sTemp);
			// A non-empty Comment is streamed with a length of sTemp.length() characters, and an
			// empty one is bound as a LONGVARCHAR NULL.
			sTemp	= sXMLParser.getValueOf("Comment");
			if(sTemp.equals(""))
				cstmt.setNull(6, Types.LONGVARCHAR);
			else
				cstmt.setCharacterStream(6, new StringReader(sTemp), sTemp.length());
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			sOutputXml	= new StringBuffer(500);
			sOutputXml.append(sXMLGen.createOutputFile("NGORegisterServices"));
			int iStatus	= 0;
			new String();
			// cBuffer is shared by all rows' comments, and each read fills at most 512 characters.
			char []cBuffer	= new char[512];
			ResultSet rsRes = cstmt.getResultSet();
			if(rsRes!=null)
			{
				// A Status element is written for every status row, and iStatus keeps the value
				// from the last one.
				while(rsRes.next())
				{
					iStatus	= rsRes.getInt(1);
					sOutputXml.append(sXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
				}
			}
			if(iStatus >= 0)
			{
				if(cstmt.getMoreResults() == true)
				{
					rsRes = cstmt.getResultSet();
					while(rsRes.next())
					{
						sOutputXml.append("<Service>\n");
						// The service index is read as a short, and NULL string columns pass null
						// to writeValueOf.
						sOutputXml.append(sXMLGen.writeValueOf("ServiceIndex",String.valueOf(rsRes.getShort(1))));
						sTemp		= rsRes.getString(2);
						sOutputXml.append(sXMLGen.writeValueOf("ServiceType",(rsRes.wasNull()) ? null: sTemp.trim()));
						sTemp		= rsRes.getString(3);
						sOutputXml.append(sXMLGen.writeValueOf("HostName",(rsRes.wasNull()) ? null : sTemp.trim()));
						sTemp		= rsRes.getString(4);
						sOutputXml.append(sXMLGen.writeValueOf("DBName",(rsRes.wasNull()) ? null : sTemp.trim()));
						// A NULL comment column gives a null reader, so the loop is skipped and
						// null is written as the Comment.
						Reader reader	= rsRes.getCharacterStream(5);
						StringBuffer sComment	= new StringBuffer();
						// Reading stops at end of stream (-1); for example, a 1200-character
						// comment takes reads of 512, 512 and 176 characters.
						while(reader != null)
						{
							int iRead = reader.read(cBuffer);
							if(iRead == -1)
								break;
							sComment.append(new String(cBuffer,0,iRead));
						}
						sOutputXml.append(sXMLGen.writeValueOf("Comment",(reader == null) ? null : sComment.toString()));
						sComment = null;
						sOutputXml.append("</Service>\n");
					}
				}
			
			}
			if(iStatus	< 0)
			{
				sOutputXml.append(sXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, userDBId)));
			}
			sOutputXml.append(sXMLGen.closeOutputFile("NGORegisterServices"));
			cstmt.close();
			cstmt = null;
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			iMainCode	= -1012;
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iMainCode	= -1003;
			// With error code 0, only SQL state 08S01 sets a built sub-message, and any other
			// state leaves sSubCode null.
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
					sSubCode	=  new StringBuffer().append( new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
			else
				sSubCode	= sqle.getMessage();
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			iMainCode	= -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode	= -1000;
			sSubCode	= e.toString();
		}
		catch(Error e)
		{
			iMainCode	= -1000;
			sSubCode	= e.toString();
		}
		finally
		{
			try
			{
				// Closing here covers every failure path, and any exception from close is ignored
				// so it cannot replace the main error.
				if(cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception e){ }
			// Throwing from finally replaces the return, so the caller gets either the complete
			// XML or a JTSException carrying the main code.
			if(iMainCode	!= 0)
			{
				throw new JTSException(iMainCode, sSubCode);
			}
		}
		return sOutputXml.toString();
	}
}
