package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface
{
	/** Read the process ini file for a work item scanning request. */
	public String WFGetWorkItemScanningInfo(Connection con,XMLParser objParser,XMLGenerator objGen) throws JTSException, WFSException
	{
		//parser and util classes
		StringBuffer outputXML = null;

		//sql classes
		PreparedStatement pstmt = null;

		//error handling variables
		int MainCode = 0, SubCode = 0;
		String MainMessage = null, SubMessage = null;
		String ErrorType = "TEMPORARY";
		ResultSet rs = null;

		//variable
		int sessionId = 0;
		String engineName="";
		try
		{
			//retrieve input parameters
			sessionId = objParser.getIntOf("SessionId",0,false);
			int processDefID = objParser.getIntOf("ProcessDefinitionId",0,false);
			engineName = objParser.getValueOf("EngineName");

			//To check whether the session is valid or not.
			WFParticipant participant = null;
			participant = WFSUtil.WFCheckSession(con,sessionId);

			StringBuffer xmlBuf2 = new StringBuffer(100);
			if ( participant != null )
			{
				//participant data
				participant.getid();
				participant.gettype();
				if(con.getAutoCommit())
					con.setAutoCommit(false);

				//fetch the process ini file
				pstmt = con.prepareStatement(" Select ProcessIni from ProcessIniTable where ProcessDefID  = ? ");
				pstmt.setInt(1,processDefID);
				pstmt.execute();

				rs = pstmt.getResultSet();

				if(rs.next())
				{
					Object[] field = null;
					field = WFSUtil.getBIGData(con, rs, "ProcessIni", -1, DatabaseTransactionServer.charSet);

					xmlBuf2.append(objGen.writeValueOf("FileLength", String.valueOf(((Integer)field[1]).intValue() )));									
					xmlBuf2.append("\n<FileBuffer>");	
					xmlBuf2.append((String)field[0]);
					xmlBuf2.append("</FileBuffer>\n");
				}else
				{
					MainCode = 2;
					SubCode = 0;
					MainMessage = WFSErrorMsg.getMessage(MainCode);
				    SubMessage = WFSErrorMsg.getMessage(SubCode);
					ErrorType = "TEMPORARY";
				}
				if(rs!=null)
				{
					rs.close();
					rs=null;
		        }
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			else
			{
				MainCode = 11;
				SubCode = 0;
				MainMessage = WFSErrorMsg.getMessage(MainCode);
				SubMessage = WFSErrorMsg.getMessage(SubCode);
				ErrorType = "TEMPORARY";
			}
			//if no error ,then generate the output XML file
			if ( MainCode == 0 )
			{
				outputXML = new StringBuffer(500);
				outputXML.append(objGen.createOutputFile("WFGetWorkItemScanningInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				
				outputXML.append(xmlBuf2);
				
				outputXML.append(objGen.closeOutputFile("WFGetWorkItemScanningInfo"));

			}
		}

		catch(SQLException sqle)
		{
			WFSUtil.printErr(engineName,"",sqle);
			MainCode = 15;
			SubCode = 801;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "FATAL";
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlExcp = new JTSSQLError(sqle.getSQLState());
					SubMessage = sqlExcp.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				SubMessage = sqle.getMessage();
			}
		}
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr(engineName,"",nfe);
			MainCode = 400;
			SubCode = 802;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName,"",npe);
			MainCode = 400;
			SubCode = 803;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = npe.toString();
		}
		catch(JTSException wfe)
		{
			WFSUtil.printErr(engineName,"",wfe);
			MainCode = 400;
			SubCode = wfe.getErrorCode();
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = wfe.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName,"",e);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = e.toString();
		}
		catch(Error eer)
		{
			WFSUtil.printErr(engineName,"",eer);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = eer.toString();
		}
		finally{
			try{
				if(!con.getAutoCommit())
					con.setAutoCommit(true);
			}
			catch(SQLException e){
			}
			try{
				if(rs!=null)
				{
					rs.close();
					rs=null;
				}
			}
			catch(SQLException sqle){
			}
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception excep){
			}
			if(MainCode != 0)
			throw new WFSException(MainCode, SubCode, ErrorType, MainMessage, SubMessage);
		}
		return outputXML.toString();
	}

	/**  WFGetDMSFolderDefinition-gives the DMS paramters for the given ProcessDefinition  */
	public String WFGetDMSFolderDefinition(Connection con,XMLParser objParser,XMLGenerator objGen) throws JTSException, WFSException
	{
		// parser and util classes
		StringBuffer outputXML = null;

		//sql classes
		PreparedStatement pstmt = null;

		//error handling variables
		int MainCode = 0, SubCode = 0;
		String MainMessage = null, SubMessage = null;
		String ErrorType = "TEMPORARY";

		//variables
		int sessionId = 0;
		String engineName="";
		try
		{
			//retrieve input parameters
			sessionId=objParser.getIntOf("SessionId",0,true);
			int processDefID=objParser.getIntOf("ProcessDefinitionId",0,true);
			engineName = objParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			char omniService=objParser.getCharOf("OmniService",'N',true);

			//To check whether the session is valid or not.
			WFParticipant participant = null;
			if(omniService=='Y')
			participant =new WFParticipant(0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",(Locale.getDefault()).toString());
			else
			participant = WFSUtil.WFCheckSession(con,sessionId);

			StringBuffer xmlBuf2=null;						
			//if session is not expired
			if ( participant != null )
			{
				//participant data
				participant.getid();
				participant.gettype();

				if(processDefID==0)
				{
					MainCode = 2;
					SubCode = 0;
					MainMessage = WFSErrorMsg.getMessage(MainCode);
					SubMessage = WFSErrorMsg.getMessage(SubCode);
					ErrorType = "TEMPORARY";
				}else
				{
					//prepare sql for fetching DMS folder definition; database type 2 uses the (+) outer join syntax
					if(dbType == 2)
						pstmt = con.prepareStatement(" Select ProcessDefId , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName, ExtObjId  from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" , RouteFolderDefTable b "+WFSUtil.getTableLockHintStr(dbType) +", ExtDBConfTable d "+WFSUtil.getTableLockHintStr(dbType)+" Where a.ProcessDefId = b.ProcessDefId (+) AND a.ProcessDefId = d.ProcessDefId (+)) c where ProcessDefId =  ? and ExtObjId = 1");
					else
						pstmt = con.prepareStatement(" Select ProcessDefId, CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName from ( Select a.* , CabinetName , RouteFolderId , ScratchFolderId , WorkFlowFolderId , CompletedFolderId , DiscardFolderId  , TableName, ExtObjId  from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" LEFT OUTER JOIN RouteFolderDefTable b "+WFSUtil.getTableLockHintStr(dbType) +" ON a.ProcessDefId = b.ProcessDefId LEFT OUTER JOIN ExtDBConfTable d ON a.ProcessDefId = d.ProcessDefId ) c where ProcessDefId =  ?   and ExtObjId = 1  ");
					pstmt.setInt(1,processDefID);
					ResultSet resultSet=null;
					pstmt.execute();
					resultSet=pstmt.getResultSet();
					int count=0;
					xmlBuf2=new StringBuffer(100);
					//for each definition ,make xml for DMSFolderDefinition
					while ( resultSet.next() )
					{
						count++;
						xmlBuf2.append("\n");
						xmlBuf2.append("<DMSFolderDefinition>");
						xmlBuf2.append("\n");

						processDefID = resultSet.getInt(1);
						xmlBuf2.append(objGen.writeValueOf("ProcessDefinitionId", String.valueOf(processDefID)));
						xmlBuf2.append(objGen.writeValueOf("CabinetName", engineName));                                                
						xmlBuf2.append(objGen.writeValueOf("RouteFolderId", resultSet.getString(3)));
						xmlBuf2.append(objGen.writeValueOf("ScratchFolderId", resultSet.getString(4)));
						xmlBuf2.append(objGen.writeValueOf("WorkFlowFolderId" , resultSet.getString(5)));
						xmlBuf2.append(objGen.writeValueOf("CompletedFolderId" , resultSet.getString(6)));
						xmlBuf2.append(objGen.writeValueOf("DiscardFolderId" , resultSet.getString(7)));
						xmlBuf2.append(objGen.writeValueOf("DataClass", resultSet.getString(8)));                                                
						xmlBuf2.append("\n</DMSFolderDefinition>");
						xmlBuf2.append("\n");
					}

					if(resultSet!=null)
						resultSet.close();
					pstmt.close();
					if(count==0&&processDefID!=0)
					{
						MainCode = 2;
						SubCode = 0;
						MainMessage = WFSErrorMsg.getMessage(MainCode);
						SubMessage = WFSErrorMsg.getMessage(SubCode);
						ErrorType = "TEMPORARY";
					}else
					if(count==0)
					{                                                                                                                                           
						MainCode = 18;
						SubCode = 0;
						MainMessage = WFSErrorMsg.getMessage(MainCode);
						SubMessage = WFSErrorMsg.getMessage(SubCode);
						ErrorType = "TEMPORARY";
					}
				}
			}
			else
			{
				MainCode = 11;
				SubCode = 0;
				MainMessage = WFSErrorMsg.getMessage(MainCode);
				SubMessage = WFSErrorMsg.getMessage(SubCode);
				ErrorType = "TEMPORARY";
			}
			//if no error
			if ( MainCode == 0 )
			{
				outputXML = new StringBuffer(200);
				outputXML.append(objGen.createOutputFile("WFGetDMSFolderDefinition"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				
				outputXML.append(xmlBuf2);
				
				outputXML.append(objGen.closeOutputFile("WFGetDMSFolderDefinition"));
			}
		}
		catch(SQLException sqle)
		{
			WFSUtil.printErr(engineName,"",sqle);
			MainCode = 15;
			SubCode = 801;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "FATAL";	
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlExcp = new JTSSQLError(sqle.getSQLState());
	  				SubMessage = sqlExcp.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				SubMessage = sqle.getMessage();
			}
		}					
		catch(NumberFormatException nfe)
		{
			WFSUtil.printErr(engineName,"",nfe);
			MainCode = 400;
			SubCode = 802;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = nfe.toString();
		}
		catch(NullPointerException npe)
		{
			WFSUtil.printErr(engineName,"",npe);
			MainCode = 400;
			SubCode = 803;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = npe.toString();
		}
		catch(JTSException wfe)
		{
			WFSUtil.printErr(engineName,"",wfe);
			MainCode = 400;
			SubCode = wfe.getErrorCode();
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = wfe.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName,"",e);
			MainCode = 400;
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = e.toString();
		}
		catch(Error eer)
		{
			WFSUtil.printErr(engineName,"",eer);
			MainCode = 400;	
			SubCode = 804;
			MainMessage = WFSErrorMsg.getMessage(MainCode);
			ErrorType = "TEMPORARY";
			SubMessage = eer.toString();	
		}
		finally{
			try{
				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception excep){
			}
			if (MainCode != 0)
				throw new WFSException(MainCode, SubCode, ErrorType, MainMessage, SubMessage);
		}
		return outputXML.toString();
	}
}
