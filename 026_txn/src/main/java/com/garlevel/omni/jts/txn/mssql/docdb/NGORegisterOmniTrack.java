/*
 * Registers a tracking entry through the PRTRegisterOmniTrack stored procedure and returns an XML
 * reply with the resulting Status. The execute method reads request values, fills in defaults for
 * missing ones, binds nine call parameters and runs the call. It keeps the status from the last
 * row of the first result set. A negative status adds an Error element from JTSDBError, and caught
 * failures become a JTSException after the statement is closed.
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
import java.sql.Types;

public class NGORegisterOmniTrack extends NGOServerInterface
{
	public String execute(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGen)throws JTSException
	{
		StringBuffer sOutputXml = null;
		CallableStatement cstmt = null;
		int		iMainCode	= 0;
		String	sSubCode	= null;
		try
		{
			// UserDBId must be numeric; any parse failure here or below is reported as -1012.
			int userDBId	= Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sTemp	= sXMLParser.getValueOf("MainGroupIndex");
			// An empty MainGroupIndex becomes 0, and a value outside the short range throws
			// NumberFormatException.
			short mGroupIndex	= (sTemp.equals("")) ? (short) 0 : Short.parseShort(sTemp);
			String userName	= sXMLParser.getValueOf("UserName");
			sTemp			= sXMLParser.getValueOf("FolderIndex");
			// An empty FolderIndex or ActionItemFolderIndex defaults to -2 and is still bound as
			// an integer, while an empty ImageVolumeIndex defaults to -1 and is bound as NULL.
			int folderIndex	= (sTemp.equals("")) ? -2 : Integer.parseInt(sTemp);
			String currentDateTime	= sXMLParser.getValueOf("CurrentDateTime");
			sTemp			= sXMLParser.getValueOf("ImageVolumeIndex");
			int imageVolumeIndex	= (sTemp.equals("")) ? -1 : Integer.parseInt(sTemp);
			sTemp			= sXMLParser.getValueOf("ActionItemFolderIndex");
			int actionItemFolderIndex	= (sTemp.equals("")) ? -2 : Integer.parseInt(sTemp);
			cstmt = con.prepareCall("exec PRTRegisterOmniTrack ?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// UserName is bound as given, without the empty-to-NULL check used for
			// CurrentDateTime.
			cstmt.setString(3, userName);
			cstmt.setShort(4, mGroupIndex);
			cstmt.setInt(5, folderIndex);
			if(currentDateTime.equals(""))
				cstmt.setNull(6, Types.LONGVARCHAR);
			else
				cstmt.setString(6, currentDateTime);
			if(imageVolumeIndex != -1)
				cstmt.setInt(7, imageVolumeIndex);
			else
				cstmt.setNull(7, Types.INTEGER);
			cstmt.setInt(8, actionItemFolderIndex);
			// Parameter 9 tells the procedure whether the server runs in Unicode mode, sent as "Y"
			// or "N".
			if(DatabaseTransactionServer.unicodeFlag == true)
				cstmt.setString(9,"Y");
			else
				cstmt.setString(9,"N");
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			int iStatus	= 0;
			ResultSet rsRes = cstmt.getResultSet();
			if(rsRes!=null)
			{
				// Each row overwrites iStatus, so only the last row's first column counts, and
				// with no rows the status stays 0.
				while(rsRes.next())
				{
					iStatus	= rsRes.getInt(1);
				}
			}
			sOutputXml	= new StringBuffer(100);
			sOutputXml.append(sXMLGen.createOutputFile("NGORegisterOmniTrack"));
			// Status is written even when no row came back, in which case it is 0.
			sOutputXml.append(sXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			if(iStatus	< 0)
			{
				sOutputXml.append(sXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, userDBId)));
			}
			if(rsRes != null)
				rsRes.close();
			rsRes = null;
			sOutputXml.append(sXMLGen.closeOutputFile("NGORegisterOmniTrack"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iMainCode	= -1003;
			// With error code 0, the sub-message is built from the SQL state whatever that state
			// is; any other code keeps the driver's message.
			if(sqle.getErrorCode() == 0)
			{
				sSubCode	=  new StringBuffer().append( new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
			else
				sSubCode	= sqle.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			iMainCode	= -1012;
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
				if(cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception e){ }
			// Throwing from finally replaces the return, so the caller gets either the full XML or
			// a JTSException.
			if(iMainCode	!= 0)
			{
				throw new JTSException(iMainCode, sSubCode);
			}
		}
		return sOutputXml.toString();
	}
}
