/*
 * Produces a folder or cabinet count report as an XML reply. execute calls the PRTGetFolderReport
 * procedure, reads a status code from the first result set, and then reads a second result set as
 * either full-text-search document counts or general object counts, depending on FTSInfoFlag.
 * Failures become a JTSException with a numeric exit code.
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

public class NGOGetFolderReport extends NGOServerInterface
{
	public String execute(Connection con,XMLParser xmlparser,XMLGenerator xmlGen)throws JTSException
    {
			//GetFolderReport
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int exitCode = 0;
		String exitMsg = null;
		try
		{
			String cabinetName = xmlparser.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			String strTemp = xmlparser.getValueOf("FolderIndex");
			// An empty FolderIndex becomes -2; anything not above -2 is later sent as SQL NULL, so
			// "" and "-5" both bind NULL while "-1" and "0" are sent as given.
			int folderIndex = strTemp.equals("") ? -2 : Integer.parseInt(strTemp);
			strTemp = xmlparser.getValueOf("GroupIndex");
			// An empty GroupIndex becomes 0. Only positive values are bound; 0 or negative values
			// go as SMALLINT NULL.
			short groupIndex = strTemp.equals("") ? (short)0 : Short.parseShort(strTemp);
			strTemp = xmlparser.getValueOf("FTSInfoFlag");
			// An empty FTSInfoFlag defaults to 'N'; the check below accepts both 'Y' and 'y'.
			char FTSInfoFlag = strTemp.equals("") ? 'N' : strTemp.charAt(0);
									 cstmt = con.prepareCall("exec PRTGetFolderReport ?,?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			if(folderIndex > -2)
				cstmt.setInt(3,folderIndex);
			else
				cstmt.setNull(3,java.sql.Types.INTEGER);
			if(groupIndex > 0)
				cstmt.setShort(4,groupIndex);
			else
				cstmt.setNull(4,java.sql.Types.SMALLINT);
			cstmt.setString(5,String.valueOf(FTSInfoFlag));
							cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
							int mainCode = 0;
			ResultSet rs = cstmt.getResultSet();
			if(rs != null)
			{
				// Every row is read, so the status from the last row wins.
				while(rs.next())
				{
					mainCode = rs.getInt(1);
				}
			}
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOGetFolderReport"));
			outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(mainCode)));
			// A negative status outputs an Error element, and the second result set is not read.
			if(mainCode < 0)
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(mainCode,con,userDBId)));
			else
			{
				// The second result set has the same column count in both branches. With the flag
				// set its columns are FTS document counts; otherwise they are folder, document,
				// keyword, user, group and data class counts.
				if(cstmt.getMoreResults() == true)
				{
					rs = cstmt.getResultSet();
					if( (FTSInfoFlag == 'Y') || (FTSInfoFlag == 'y') )
					{
						while(rs.next())
						{
							strTemp = rs.getString(1);
							outputXML.append(xmlGen.writeValueOf("NoOfFTSedDocuments",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(2);
							outputXML.append(xmlGen.writeValueOf("TotalNoOfDocuments",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(3);
							outputXML.append(xmlGen.writeValueOf("NoOfUnftsedDocuments",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(4);
							outputXML.append(xmlGen.writeValueOf("FTSIndexingFlag",rs.wasNull()	? null : strTemp.trim()));
						}
					}
					else
					{
						while(rs.next())
						{
							strTemp = rs.getString(1);
							outputXML.append(xmlGen.writeValueOf("NoOfFolders",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(2);
							outputXML.append(xmlGen.writeValueOf("NoOfDocuments",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(3);
							outputXML.append(xmlGen.writeValueOf("NoOfAuthorizedKeywords",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(4);
							outputXML.append(xmlGen.writeValueOf("NoOfUsers",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(5);
							outputXML.append(xmlGen.writeValueOf("NoOfGroups",rs.wasNull()	? null : strTemp.trim()));
	
							strTemp = rs.getString(6);
							outputXML.append(xmlGen.writeValueOf("NoOfDataClasses",rs.wasNull()	? null : strTemp.trim()));
						}
					}
				}//if morerecords
			}//else
			// rs is either the status or the counts result set, whichever was read last.
			if(rs != null)
				rs.close();
			outputXML.append(xmlGen.closeOutputFile("NGOGetFolderReport"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			exitCode = -1003;
			// An SQLException whose vendor error code is 0 is described from its SQL state;
			// otherwise the driver's message is used.
			if(sqle.getErrorCode() == 0)
				exitMsg = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";	
			else
				exitMsg = sqle.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			exitCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			exitCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			exitCode = -1000;
			exitMsg = e.toString();
		}
		catch(Error err)
		{
			exitCode = -1000;
			exitMsg = err.toString();
		}
		finally
		{
			// Closing errors are swallowed so that they cannot replace the exit code. A nonzero
			// code throws here instead of returning.
			try
			{
				if(cstmt != null)
					cstmt.close();
			}
			catch(Exception e)
			{
			}
			if(exitCode != 0)
				throw new JTSException(exitCode,exitMsg);
		}
		return outputXML.toString();
	}
}
