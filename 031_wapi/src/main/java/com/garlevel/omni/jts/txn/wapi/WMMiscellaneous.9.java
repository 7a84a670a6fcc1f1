package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Service handlers that save and read the export cabinet settings and
 * look up the session of a registered process server.
 */
public class WMMiscellaneous extends NGOServerInterface implements Serializable
{

	public String WFSetExportCabinetInfo(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{
		StringBuffer outputStr=null;	
		PreparedStatement Pstmt=null;
		int strt=0,end=0,mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null;
		String message = "TEMPORARY";
		ResultSet rs = null;
		String PDBStr ="";
		Statement stmtClassName=null;
		
		try{

			int height = parser.getIntOf("SessionId",0,false);
			String engineName = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WFSUtil.WFCheckSession(con,height);
			char operation = parser.getCharOf("Operation",'I',false);


			strt=parser.getStartIndex("SourceCabinet",0,0);
			end=parser.getEndIndex("SourceCabinet",strt,0);
			String SDBUser = parser.getValueOf("DBUser",strt,end);
			String SDBPass = parser.getValueOf("DBPassword",strt,end);
			String KeepSrcIS = parser.getValueOf("KeepSourceIS",strt,end);
			
			strt=parser.getStartIndex("TargetCabinet",0,0);
			end=parser.getEndIndex("TargetCabinet",strt,0);
			String TDBUser = parser.getValueOf("DBUser",strt,end);
			String TDBPass = parser.getValueOf("DBPassword",strt,end);
			String wsInfo =  parser.getValueOf("WebServerInfo",strt,end);
			String AppServerIP = parser.getValueOf("AppServerIP",strt,end);
			String AppServerType = parser.getValueOf("AppServerType",strt,end);
			String strAppServerPort = parser.getValueOf("AppServerPort",strt,end);
			String tCabinetName = parser.getValueOf("EngineName",strt,end);
			String tSiteId = parser.getValueOf("SiteId",strt,end);
			String tVolId = parser.getValueOf("VolumeId",strt,end);

			if(strAppServerPort.length()<=0)
				strAppServerPort = "0";			
			if(tSiteId.length()<=0)
				tSiteId = "0";
			if(tVolId.length()<=0)
				tVolId = "0";

			if(participant == null)
			{
				mainCode=11;
				subCode=0;
				mainMessage=WFSErrorMsg.getMessage(mainCode);
				subMessage=WFSErrorMsg.getMessage(subCode);
				message ="TEMPORARY";
			}
			else
			{
				switch(operation)
				{
					case 'I' :	stmtClassName = con.createStatement();
								rs = stmtClassName.executeQuery(" Select * from WFExportInfoTable ");
								// only one export configuration row is allowed
								if(rs.next())
								{
									mainCode = 400;
									subCode = 931;
									mainMessage = WFSErrorMsg.getMessage(mainCode);
									message = "TEMPORARY";
									subMessage = WFSErrorMsg.getMessage(subCode);
									rs.close();
									rs = null;

									stmtClassName.close();
									stmtClassName = null;
								}
								else
								{
									StringBuffer sqlStr = new StringBuffer();
									sqlStr.append("INSERT Into WFExportInfoTable (SourceUserName, SourcePassword, KeepSourceIS, TargetCabinetName,");
									sqlStr.append(" AppServerIP, AppServerPort ,TargetUserName , TargetPassword ,");
									sqlStr.append(" SiteId, VolumeId, WebServerInfo)");
									Pstmt = con.prepareStatement(sqlStr.toString() + " values(?,?,?,?,?,?,?,?,?,?,?)");
									WFSUtil.DB_SetString(1,SDBUser.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(2,SDBPass.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(3,KeepSrcIS.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(4,tCabinetName.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(5,AppServerIP.trim(),Pstmt,dbType);
									Pstmt.setInt(6,Integer.parseInt(strAppServerPort));
									WFSUtil.DB_SetString(7,TDBUser.trim(),Pstmt,dbType);
									WFSUtil.DB_SetString(8,TDBPass.trim(),Pstmt,dbType);
									Pstmt.setInt(9,Integer.parseInt(tSiteId));
									Pstmt.setInt(10,Integer.parseInt(tVolId));
									WFSUtil.DB_SetString(11,wsInfo.trim(),Pstmt,dbType);
									Pstmt.executeUpdate();
								}
								break;
					case 'U' :	Pstmt = con.prepareStatement("Update WFExportInfoTable set SourceUserName = ?, SourcePassword=?, KeepSourceIS=?, TargetCabinetName=?, AppServerIP=?, AppServerPort=?, TargetUserName=?, TargetPassword=?, SiteId=?, VolumeId=?, WebServerInfo=?");
								WFSUtil.DB_SetString(1,SDBUser.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(2,SDBPass.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(3,KeepSrcIS.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(4,tCabinetName.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(5,AppServerIP.trim(),Pstmt,dbType);
								Pstmt.setInt(6,Integer.parseInt(strAppServerPort));
								WFSUtil.DB_SetString(7,TDBUser.trim(),Pstmt,dbType);
								WFSUtil.DB_SetString(8,TDBPass.trim(),Pstmt,dbType);
								Pstmt.setInt(9,Integer.parseInt(tSiteId));
								Pstmt.setInt(10,Integer.parseInt(tVolId));
								WFSUtil.DB_SetString(11,wsInfo.trim(),Pstmt,dbType);
								int rs1 = Pstmt.executeUpdate();

								if(rs1<=0)
								{	
									mainCode = 400;
									subCode = 931;
									mainMessage = WFSErrorMsg.getMessage(mainCode);
									message = "TEMPORARY";
									subMessage = WFSErrorMsg.getMessage(subCode);
								}           	
								break;
					case 'D' :	
						Pstmt = con.prepareStatement("delete from WFExportInfoTable");
						Pstmt.execute();
						Pstmt.close();
						Pstmt=null;
						break;
				}
			}
			if(mainCode==0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFSetExportCabinetInfo"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(generator.closeOutputFile("WFSetExportCabinetInfo"));
			}
		} 
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 931;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = er.toString();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
				if(Pstmt!=null)
				{
					Pstmt.close();
					Pstmt = null;	
				}
				if(stmtClassName!=null)
				{
					stmtClassName.close();
					stmtClassName = null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,message,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}

	public String WFGetExportCabinetInfo(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{

		StringBuffer outputStr=null;	
		int mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null,message = "TEMPORARY";
		String PDBStr ="";
		String sourceDBTag = "SourceCabinet";
		String tagName ="TargetCabinet";
		StringBuffer extraStr = new StringBuffer(100);
		Statement stmt = null;
		ResultSet rs =null;
		try{
			String strTemp =null;
			int height = parser.getIntOf("SessionId",0,false);
			String engineName = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WFSUtil.WFCheckSession(con,height);

			if(participant == null)
			{
				mainCode=11;
				subCode=0;
				mainMessage=WFSErrorMsg.getMessage(mainCode);
				subMessage=WFSErrorMsg.getMessage(subCode);
				message = "TEMPORARY";
			}
			else
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery(" Select * from WFExportInfoTable");
				if(rs.next())
				{
					extraStr.append("<"+sourceDBTag+">\n");
					extraStr.append(generator.writeValueOf("DBUser",rs.getString(1)));
					strTemp = rs.getString(2);
					if(strTemp == null || strTemp.equals(""))
						extraStr.append("<DBPassword></DBPassword>");
					else
						extraStr.append(generator.writeValueOf("DBPassword",strTemp));
					extraStr.append(generator.writeValueOf("KeepSourceIS",rs.getString(3)));
					extraStr.append("</"+sourceDBTag+">");

					extraStr.append("<"+tagName+">\n");
					extraStr.append(generator.writeValueOf("EngineName",rs.getString(4)));
					extraStr.append(generator.writeValueOf("AppServerIP",rs.getString(5)));
					extraStr.append(generator.writeValueOf("AppServerPort",String.valueOf(rs.getInt(6))));
					extraStr.append(generator.writeValueOf("DBUser",rs.getString(7)));
					strTemp = rs.getString(8);
					if(strTemp == null || strTemp.equals(""))
						extraStr.append("<DBPassword></DBPassword>");
					else
						extraStr.append(generator.writeValueOf("DBPassword",strTemp));
					extraStr.append(generator.writeValueOf("SiteId",String.valueOf(rs.getInt(9))));
					extraStr.append(generator.writeValueOf("VolumeId",String.valueOf(rs.getInt(10))));
					extraStr.append(generator.writeValueOf("WebServerInfo",rs.getString(11)));
					extraStr.append("</"+tagName+">");

					rs.close();
					rs =null;
				}
				else
				{
					mainCode = 18;
					subCode = 0;
					mainMessage = WFSErrorMsg.getMessage(mainCode);
				}
			}
			if(mainCode==0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFGetExportCabinetInfo"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(extraStr);
				outputStr.append(generator.closeOutputFile("WFGetExportCabinetInfo"));
			}
		} 
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = er.toString();
		}

		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
				if (stmt !=null)
				{	
					stmt.close();
					stmt =null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,message,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}
	public String WFCheckPurgeUserSession(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
	{
		StringBuffer outputStr=null;	
		int mainCode = 0, subCode=0;
		String mainMessage = null,subMessage = null,message = "TEMPORARY";
		int CSSession = 0;
		StringBuffer extraStr = new StringBuffer(500);
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			int PSSession = parser.getIntOf("SessionId",0,false);
			String engineName=parser.getValueOf("EngineName");
			String PSName = parser.getValueOf("CSName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WMUser.WFCheckUpdateSession(con,PSSession,dbType);
			if(participant == null || participant.gettype() != 'U')
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				message = "TEMPORARY";
			}
			else
			{
				participant.getid();
				participant.getname();
				if(PSName != null && !PSName.trim().equals(""))
				{
					stmt = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName=? ");
					WFSUtil.DB_SetString(1,PSName.trim(),stmt,dbType);
					rs = stmt.executeQuery();
					if(rs.next())
						CSSession = rs.getInt(1);
					if(rs !=null)
					{
						rs.close();
					}
				}
				if(stmt !=null)
				{
					stmt.close();
				}
			}
			if(mainCode == 0)
			{
				outputStr = new StringBuffer(500);
				outputStr.append(generator.createOutputFile("WFCheckPurgeUserSession"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>");
				outputStr.append(mainCode);
				outputStr.append("</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append(generator.writeValueOf("CSSession",String.valueOf(CSSession)));
				outputStr.append(extraStr);
				outputStr.append(generator.closeOutputFile("WFCheckPurgeUserSession"));
			}
		}
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "FATAL";
			if(sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					subMessage = new JTSSQLError(sqlEx.getSQLState()).getMessage()+"(SQL State : "+sqlEx.getSQLState()+")";
				}
			}
			else
				subMessage=sqlEx.getMessage();

		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = npe.toString();
		}
		catch(WFSException e) 
		{
			mainCode = 18;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			subMessage = WFSErrorMsg.getMessage(subCode);
			message = "TEMPORARY";
		}
		catch (JTSException e) 
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = e.getMessage();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = ex.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			message = "TEMPORARY";
			subMessage = er.toString();
		}
		finally
		{
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;	
				}
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}catch(Exception e)	{}
			if(mainCode!=0){
				throw new WFSException(mainCode,subCode,message,mainMessage,subMessage);
			}
			
		}
		return outputStr.toString();
	}


}
