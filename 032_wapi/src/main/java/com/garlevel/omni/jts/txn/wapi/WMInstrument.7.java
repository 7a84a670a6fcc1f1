package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WMInstrument extends NGOServerInterface
{  
	public String WFSetVariableMapping(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer	outputXML	= null ;
		Statement 		stmt 		= null; 
		ResultSet 		rs 			= null;
		int				mainCode	= 0;
		int				subCode		= 0;
		String 			subject		= null;
		String			descr		= null;
		String 			errType		= "TEMPORARY"; 
		
		int 			mQueueId = 0;
		int				processDefId = 0;
		XMLParser  	inputXML = new XMLParser ();
		inputXML.setInputXML(parser.toString()); 
		int				qProcessDefId 			= 0;
		String 			qProcessName 			= null;
		boolean 	    bIsSingleProcessQueue 	= false;
		String 			engine 					= null;
		String 			option 					= parser.getValueOf("Option","",false);	
		PreparedStatement pstmt 			    = null;
		try
		{					
			int 		sessionID 	= parser.getIntOf ("SessionId",0,false);		// actusrid or sessionid
			engine 					= parser.getValueOf ("EngineName");
			mQueueId				= parser.getIntOf ("QueueId",0,false);
			processDefId			= parser. getIntOf ( "ProcessDefId", 0,true);				
			int 		dbType 		= ServerProperty.getReference().getDBType(engine);
			String 		actionComments = parser.getValueOf("ActionComments","",true);		// audit trail
			HashMap 	qVarAliasMap = null;
			ArrayList	failedList = new ArrayList ();
			// Check for a valid session
			WFParticipant participant = WFSUtil.WFCheckSession (con, sessionID);
			if (participant != null && participant.gettype () == 'U')
			{
				int rel 				= parser.getNoOfFields ("Var");
				int start 				= 0;
				int end 				= 0;
				int addCnt 				= 0;
				int deleteCnt 			= 0;
				StringBuffer tempAddList = new StringBuffer (100);
				StringBuffer tempDeleteList = new StringBuffer (100);
				ArrayList arrayList = new ArrayList();
				String qName = ""; 
				String qType = "";
				
				qVarAliasMap = populateAliasMap();
				StringBuffer tempStr = new StringBuffer(parser.toString());
				
				//Situtation 1: in case Normal Queue User has Manage  or SuperUser Right on the Queue
				if (mQueueId != 0)
				{  
                    stmt = con.createStatement();
                    rs = stmt.executeQuery (" Select QueueName, ProcessName, QueueType  from QueueDefTable  "+WFSUtil.getTableLockHintStr(dbType)+" where QueueId = "+mQueueId+WFSUtil.getQueryLockHintStr(dbType));
					if (rs.next())
						{
							qName = rs.getString(1).trim();
							qProcessName = rs.getString ("ProcessName");
							qType = rs.getString ("QueueType");
						}
					else
					{
						//mQueueId not found
						String strReturn = WFSUtil.generalError(option, engine, gen,400,810,"TEMPORARY",WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage (810));
						return strReturn; 
					}
					stmt.close();
					if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					if (qType.equalsIgnoreCase("F"))
					{
						throw new WFSException (400,810,"TEMPORARY", "Invalid QueueType","FIFO Queue does not support Process Variable Mapping");
					}
					//udf field check for ManageQueue
					boolean rightsFlag  = WFSUtil.checkRights(con, 'Q', qName, parser, gen, null, "010100");					
					if(!rightsFlag)
					{
						String strReturn = WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
						return strReturn;
					}
					//check if the process is a singleprocess queue
					stmt = con.createStatement();
					rs = stmt.executeQuery (" Select ProcessDefId from ProcessDefTable "+WFSUtil.getTableLockHintStr(dbType)+ " where ProcessName = "+WFSUtil.TO_STRING(qProcessName,true,dbType));
					if (rs != null)
					{
						if (rs.next()) 
						{
							bIsSingleProcessQueue= true;
							qProcessDefId = rs.getInt ("ProcessDefId");
						}
					}
					stmt.close();	
					if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					tempAddList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempAddList.append("<QueueName>" + qName.trim()+ "</QueueName>");
					tempDeleteList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempDeleteList.append("<QueueName>" + qName.trim() + "</QueueName>");

				}
				else
				{
					// Situation 2: MyQueue 
					StringBuffer strBuff = new StringBuffer (100);
					strBuff = new StringBuffer ("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option><CabinetName>");
					strBuff.append (engine);
					strBuff.append("</CabinetName><UserDBId>");
					strBuff.append (sessionID);
					strBuff.append ("</UserDBId></NGOIsAdmin_Input>");
					parser.setInputXML (strBuff.toString ());
					parser.setInputXML (WFFindClass.getReference().execute ("NGOIsAdmin", engine, con, parser, gen));
					String status = parser.getValueOf ("Status");
					if (status.equals ("0") == false)
					{
						String strReturn = WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
						return strReturn;
					}
					else
					{
						if (status.equals ("0") && (parser.getValueOf ("IsAdmin").equalsIgnoreCase ("N")))
						{
							String strReturn = WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
							return strReturn;
						}
					}
					qName ="My Queue";
					tempAddList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempAddList.append("<QueueName>" + qName.trim()+ "</QueueName>");
					tempDeleteList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempDeleteList.append("<QueueName>" + qName.trim() + "</QueueName>");
				}

				// restore the original input XML
				parser.setInputXML(tempStr.toString());
				
				// Set mappings
				if (rel >= 0)
				{	
					String retFlag = "";
					String alias = "";
					String param1 = "";
					String qparam1 ="";
					String sparam1 ="";
					String type1 = "";
					String aliasRule = "";
					StringBuffer dataStr = new StringBuffer(50);
					StringBuffer qdataStr = new StringBuffer(50);
					
					int dataType = 10; 
					
					if ( rel >= 0)
					{
						stmt = con.createStatement();
						
						//Store old alias in arrayList
						rs =stmt.executeQuery ("Select Alias FROM VarAliasTable where QueueId = " + mQueueId + " AND ProcessDefId = " +
											  processDefId);
						while (rs != null && rs.next())
							arrayList.add (rs.getString("Alias")); 
						
						if(rs != null)
						{
							rs.close();
							rs = null;
						}
						if (con.getAutoCommit ( ))
							con.setAutoCommit (false);
						
						stmt.addBatch (" Delete from VarAliasTable where QueueID=" + mQueueId + " AND ProcessDefId = " + processDefId);
					
						
						// Declare Cache members
						WFVariabledef attribs = null;
						LinkedHashMap cacheMap = new LinkedHashMap();	
						WFFieldInfo fieldInfo = null;					
						Object field= null;	
						String type = null;
						if (bIsSingleProcessQueue)
						{
							//Create Cache
							attribs =(WFVariabledef) CachedObjectCollection.getReference().getCacheObject(con,
									engine, qProcessDefId, "com.garlevel.omni.jts.cache.WFVariableCache" , "0").getData();					
							cacheMap = attribs.getAttribMap();
						}
						for (int i = 0; i < rel; i++)
						{		
							boolean bIsExtVariableExists = false;							
							int variableId = -1; 
							int	variableType = -1;
							start 	= parser.getStartIndex ("Var", end, 0);
							end 	= parser.getEndIndex ("Var", start, 0);

							retFlag = parser.getValueOf ("ToReturn", start, end).toUpperCase ();
							alias = parser.getValueOf ("Alias", start, end);
							param1 = parser.getValueOf ("Param1", start, end);   //Mapped Variable Name
							
							sparam1 	= param1.trim().equalsIgnoreCase("CurrentDateTime")  ? WFSUtil.getDate(dbType)		: "WFInstrumentTable."+param1;
							qparam1 	= param1.trim().equalsIgnoreCase("CurrentDateTime")  ? WFSUtil.getDate(dbType)		: (param1.trim().equalsIgnoreCase("CreatedDateTime")  ? "WFInstrumentTable."+param1  :  param1);
							type1 		= parser.getValueOf ("Type1", start, end).toUpperCase ();
							dataType    = parser.getIntOf ("Param1Type", 10, true);
							aliasRule = parser. getValueOf ( "AliasRule",start,end);
							String displayFlag = parser.  getValueOf ( "DisplayFlag",start,end);
							displayFlag 	= displayFlag.equals("")  ? "Y" : displayFlag;
							String sortFlag = parser.  getValueOf ( "SortFlag",start,end);
							sortFlag	 	= sortFlag.equals("")  ? "N" : sortFlag;
							String searchFlag = parser.  getValueOf ( "SearchFlag",start,end);
							searchFlag 	= searchFlag.equals("")  ? "N" : searchFlag;
					

							if (!qVarAliasMap.containsKey(param1.toUpperCase() ))
							{
							      if (bIsSingleProcessQueue)
							      {				
									
									// get field info from cache
									for (Iterator it = cacheMap.keySet().iterator(); it.hasNext();)
									{
										field = (Object) it.next();
										fieldInfo = (WFFieldInfo)cacheMap.get(field);
										
										if ( fieldInfo.getExtObjId() == 1 && fieldInfo.getMappedColumn ().equalsIgnoreCase(param1))
										{
										    break;
										}
										fieldInfo = null;
									}
									if (fieldInfo != null)
									{
										variableId = fieldInfo.getVariableId() + 100;
										if (variableId>157 && variableId<10001)
											bIsExtVariableExists = true;
										variableType = fieldInfo.getWfType();
									}
									else
									{
										failedList.add(param1);
									}
								}
							      else
                                  {
                                      failedList.add(param1);
                                  }
							}
							else
							{						
								Object[]  obj = (Object[]) qVarAliasMap.get(param1.toUpperCase());
								if ( obj != null)
								{
									variableId = (Integer) obj[0];
									variableType = (Integer) obj[1];
								}
							}
							if (!alias.equals("") && variableId != -1 && variableType != -1 )
							{
								if (retFlag.startsWith ("Y"))
								{
									dataStr.append (",");
									dataStr.append(sparam1);
									if(!bIsExtVariableExists) 
									{
										qdataStr.append (",");
										qdataStr.append(qparam1);	
									}
								}
								// now append the alias names
								if (retFlag.startsWith ("Y"))
								{
									dataStr.append (" as "  + alias);
									if(!bIsExtVariableExists)
										qdataStr.append(" as " + alias);
								}
								
								// create insert statement to insert data into VarAliasTable
								
								stmt.addBatch (" Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,ProcessDefId,AliasRule, VariableId1, Type1, DisplayFlag, SortFlag, SearchFlag) Values ( " + mQueueId + ","
													   +WFSUtil.TO_STRING(alias,true,dbType) + " , " + WFSUtil.TO_STRING(retFlag,true,dbType) + " , "+ WFSUtil.TO_STRING(param1,true,dbType) + "," + processDefId + " , "+WFSUtil.TO_STRING(aliasRule,true,dbType) 
													   + ", " + variableId +", " + WFSUtil.TO_STRING(String.valueOf(variableType),true, dbType)+ ", " + WFSUtil.TO_STRING(displayFlag,true, dbType)+ ", " + WFSUtil.TO_STRING(sortFlag,true, dbType)+ ", "
													   + WFSUtil.TO_STRING(searchFlag,true, dbType) + ")"); 
								
							
								WFSUtil.printOut (engine, "Insert Query = = = =Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,ProcessDefId,AliasRule, VariableId1, Type1, DisplayFlag, SortFlag, SearchFlag) Values ( " + mQueueId + ","
										+ WFSUtil.TO_STRING(alias,true,dbType) + " , " + WFSUtil.TO_STRING(retFlag,true,dbType) + " , "+ WFSUtil.TO_STRING(param1,true,dbType) + "," + processDefId + " , "+WFSUtil.TO_STRING(aliasRule,true,dbType) 
										+ ", " + variableId +", " + WFSUtil.TO_STRING(String.valueOf(variableType),true, dbType)+ ", " +WFSUtil.TO_STRING(displayFlag,true, dbType)+ ", " + WFSUtil.TO_STRING(sortFlag,true, dbType)+ ", "
										+ WFSUtil.TO_STRING(searchFlag,true, dbType) + ")");
								
								if  (addCnt++ ==0)
									tempAddList.append("<AliasList>");
								if (!arrayList.contains(alias))
								{
									tempAddList.append("<AliasInfo>");
									tempAddList.append("<AliasName>"+ alias + "</AliasName>");
									tempAddList.append("<MappedVariable>"+ param1+ "</MappedVariable>");
									tempAddList.append("</AliasInfo>");	
								}
								else
									arrayList.remove(arrayList.indexOf(new String (alias)));
							}
						}	
						WFSUtil.printOut(engine, "[WFSetVariableMapping] dataStr : " + dataStr);
						WFSUtil.printOut(engine, "[WFSetVariableMapping] qdataStr : " + qdataStr);
			
							
						int[] res = stmt.executeBatch();
						
						stmt.clearBatch();
						pstmt = con.prepareStatement ("Update QueueDefTable set LastModifiedOn = " + WFSUtil.getDate(dbType) + "where  QueueId = ? ");
						pstmt.setInt (1, mQueueId);
						pstmt.execute ();
						
		
						if (!con.getAutoCommit ( ))
							{
								con.commit ( );
								con.setAutoCommit (true);
							}
						try
						{
							if (!con.getAutoCommit ( ))
							{
								con.commit ( );
								con.setAutoCommit (true);
							}
						}
						catch (SQLException e)
						{ 
							WFSUtil.printErr(engine, "", e);			
							if (!con.getAutoCommit ( ))
							{
								con.rollback ( );
								con.setAutoCommit (true);
							} 
						} 
						
						if (addCnt > 0)
						{
							tempAddList.append("</AliasList>");
							WFSUtil.genAdminLog (engine, con,66, 0,mQueueId,qName.trim(),participant.getid(), participant.getname(), 0, tempAddList.toString(),null,null);	
						}
						if (res[0] > 0)
						{
							tempDeleteList.append("<AliasCount>"+res[0]+"</AliasCount>");
							tempDeleteList.append("<AliasList>");
							for (int counter = 0; counter <arrayList.size(); counter ++)
							{
								tempDeleteList.append("<AliasInfo>");
								tempDeleteList.append("<AliasName>"+arrayList.get(counter)+"</AliasName>");
								tempDeleteList.append("</AliasInfo>");
							}
							tempDeleteList.append("</AliasList>");
							WFSUtil.genAdminLog (engine, con,67, 0,mQueueId,qName.trim(),participant.getid(),participant.getname(),0,tempDeleteList.toString(),null,null);		
						}
						
						if (!con.getAutoCommit ( ))
						{
							con.commit ( );
							con.setAutoCommit (true);
						} 
					}	
				}
				WFTMSUtil.genRequestId (engine, con,66, "", "Q", processDefId, actionComments, inputXML,participant);		
			}
			else
			{	// Invalid Session
				mainCode= 11;
				subCode=0;
				subject = WFSErrorMsg. getMessage (mainCode);
				descr = WFSErrorMsg. getMessage (subCode);
				errType = "TEMPORARY";
			}	
			if (mainCode == 0)
			{
				// Valid XML Output
				outputXML = new StringBuffer (500);
				outputXML.append (gen.createOutputFile("WFSetVariableMapping"));
				outputXML.append ("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append ("<ProcessDefId>"+processDefId+"</ProcessDefId>\n"); 
				outputXML.append("<FailedList>");
				for(Iterator it=failedList.iterator();it.hasNext();)
					outputXML.append(gen.writeValueOf("Variable", (String)it.next()));					
				outputXML.append("</FailedList>");
				outputXML.append (gen.closeOutputFile("WFSetVariableMapping"));
			}
		}
		catch (SQLException e)
		{	
			WFSUtil.printErr(engine, "", e);
			mainCode		= 15;
			subCode	= 801;
			subject	= WFSErrorMsg. getMessage (mainCode);
			errType	= "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError (e.getSQLState()).getMessage() +"(SQL State : "+e.getSQLState()+")";
				}
			}
			else { descr = e.getMessage ();}
		}
		catch (NumberFormatException e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 802;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (NullPointerException e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 803;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (WFSException e)
		{	
			mainCode 	= e.getMainErrorCode ();
			subCode 	= e.getSubErrorCode ();
			subject 	= e.getErrorMessage();
			errType 	= e.getTypeOfError();
			descr		= e.getErrorDescription ();
		}
		catch (JTSException e)
		{	
			WFSUtil.printErr(engine, "", e);
			mainCode 	= 400;
			subCode 	= e.getErrorCode();
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.getMessage ();
		}
		catch (Exception e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 804;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (Error e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 804;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		finally
		{
			try
			{
				if (!con.getAutoCommit ( ))
				{
					con.rollback ( );
					con.setAutoCommit (true);
				}
				if(stmt != null)
				{
					stmt.close(); 
					stmt = null;
				}
			}  
			catch (Exception e) { }
			if (mainCode != 0)
			{
				String strReturn = WFSUtil. generalError (option, engine, gen, mainCode, subCode, errType, subject, descr);
				return strReturn;
			}
		}
		return outputXML.toString();
	}
	
}
