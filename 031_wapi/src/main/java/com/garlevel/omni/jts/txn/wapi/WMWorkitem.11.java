package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFBatchInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class WMWorkitem extends NGOServerInterface{
    /**
    * @param lst list of batch sort columns with their last values
    * @param i index of the sort column to build the condition for
    * @param processinstanceID process instance id of the last item
    * @param workItemID work item id of the last item
    * @param operator comparison operator for the process instance and work item ids
    * @param preFiMode filter mode; 2 and 3 change how null values of a column are treated
    * @return filter string for work items according to queue sort parameters
    */
    private String getBatchString(ArrayList lst, int i,
    	String processinstanceID,int workItemID,
    	String operator,int preFiMode) {
	    StringBuffer buffer = new StringBuffer();
	    WFBatchInfo objInfo = (WFBatchInfo)lst.get(i);
	    char orderBy = objInfo.orderBy;
	    boolean bIncludeNull = false;	
    	if(preFiMode==2 ||
		   preFiMode==3)
    	{
    		bIncludeNull = true;
    		
    	}
    	
	    if(objInfo.lastValue!=null)
	    {
	    	buffer.append(objInfo.columnName).append(orderBy == 'A' ? " > " : " < ");
	    	buffer.append(objInfo.lastValue);
	    	buffer.append(orderBy == 'A'?(bIncludeNull?
	    			new StringBuffer().append(" or ").
	    			append(objInfo.columnName).
	    			append(" is null").toString():""):
	    			(bIncludeNull?"":new StringBuffer().append(" or ").
			    			append(objInfo.columnName).
			    			append(" is null").toString())); 
		}else
		{
			buffer.append(orderBy == 'A'?(bIncludeNull?"":
				new StringBuffer().append(objInfo.columnName).
	    			append(" is not null").toString()):
	    			(bIncludeNull?new StringBuffer().append(objInfo.columnName).
			    			append(" is not null").toString():""));
		}
    	
	   
	    
	    if (buffer.length() > 0) {
	        buffer.append(" OR ");
	    }
	    //if the last batch item retrieved
	    if (i == lst.size() - 1) {
	        buffer.append(" ( ").append(objInfo.columnName).
	        	append((objInfo.lastValue
	        	!= null) ? " = " + objInfo.lastValue : " is null");
	        buffer.append(" AND (  ( Processinstanceid ").
	        	append(" = ").append(processinstanceID);
	        buffer.append(" AND  WorkItemId ").
	        	append(operator).append(workItemID).append(") ");
	        buffer.append(" OR  Processinstanceid ").append(operator).
	        	append(processinstanceID).append(" )");
	        buffer.append(")");
	    } else {
	        // equal on this column: the condition continues with the next sort column
	        buffer.append(" ( ").append(objInfo.columnName).append((objInfo
	      	.lastValue != null) ? " = " + objInfo.lastValue : " is null");
	        buffer.append(" AND (").append(getBatchString(lst, i + 1,
	        	processinstanceID,workItemID,operator,preFiMode));
	        buffer.append(" )");
	        buffer.append(")");
	    }
	    
	    return buffer.toString();
	    }

	    public String WFFetchWorkItemCount(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
		{
			StringBuffer outputXML = null ;
			ResultSet rs=null;
			CallableStatement cstmt=null;
			String errDescription=null;
			String completeErrDesc=null;
			String errType="TEMPORARY";
			WFParticipant prt=null;
			int mainCode=0;
			int subCode=0;
			int cnt=0;
			try
			{
				int sessionID = parser.getIntOf("SessionId", 0, false); 

				int UserIndex=0 ;
				prt = WFSUtil.WFCheckSession(con, sessionID);
				if(prt != null)
					if(prt.gettype() == 'U')
						UserIndex = prt.getid();
				String queueFilter = "";
				int queueId = parser.getIntOf("QueueId", 0, true);
				String EngineName = parser.getValueOf("EngineName");
				String LockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
				int engineType=ServerProperty.getReference().getDBType(EngineName);
				short batchCount = 	ServerProperty.getReference().getBatchSize();
				
				if(queueId==0){
					queueFilter	=  new StringBuffer().append(" Q_UserId = ").append(UserIndex).append(" ").toString();
				}
				if(engineType==3){
					// the count is taken from the work list fetch with only the count requested
					StringBuffer fetchWorkList = new StringBuffer(500);

					fetchWorkList.append("<?xml version=\"1.0\"?>").append("<WMFetchWorkList_Input>")
					.append("<Option>WMFetchWorkList</Option>")
					.append("<EngineName>").append(EngineName).append("</EngineName>")
					.append("<SessionId>").append(sessionID).append("</SessionId>")
					.append("<Filter>")
					.append("<QueueId>").append(queueId).append("</QueueId>")
					.append("<Type>256</Type>")
					.append("<Comparison>0</Comparison>")
					.append("<FilterString>").append(queueFilter).append("</FilterString>")
					.append("</Filter>")
					.append("<UserIndex>").append(UserIndex).append("</UserIndex>")
					.append("<ReturnCountFlag>Y</ReturnCountFlag>")
					.append("<ReturnOnlyCountFlag>Y</ReturnOnlyCountFlag>")
					.append("<FetchLockedFlag>").append(LockedFlag).append("</FetchLockedFlag>")
					.append("</WMFetchWorkList_Input>");
					
					parser.setInputXML(fetchWorkList.toString());
					outputXML = new StringBuffer(WFFetchWorkItems1(con,parser,generator));
					parser.setInputXML(outputXML.toString());
					
					
					cnt = parser.getIntOf("WorkitemCount", 0, true);
					outputXML = null;
				}
				else
				{
		
				if(!queueFilter.trim().equals("")){
					queueFilter	= new StringBuffer().append(" and ").append(queueFilter).toString();
				}
					if(engineType==1)
						cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
					else if(engineType==2)
						cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
					
					
						cstmt.setInt(1, sessionID);
						cstmt.setInt(2, queueId);
						cstmt.setString(3, "A");
						cstmt.setInt(4, 1);
						cstmt.setInt(5, batchCount);
						cstmt.setInt(6, 0);
						cstmt.setString(7,"N");
						cstmt.setString(8, LockedFlag);
						cstmt.setString(9, "");
						cstmt.setString(10, "");
						cstmt.setString(11, queueFilter);
						cstmt.setInt(12, 1);
						if(engineType==2){
							// main code, sub code and count as integers, then the result cursor
							cstmt.registerOutParameter(13, 4);
							cstmt.registerOutParameter(14, 4);
							cstmt.registerOutParameter(15, 4);
							cstmt.registerOutParameter(16, -10);
						} 
					
					cstmt.execute();
					
					if(engineType==1)
						rs = cstmt.getResultSet();			
					
					if((engineType==1) && rs !=null && rs.next()||(engineType==2)){
						if(engineType==2){
							mainCode= cstmt.getInt(13);
							subCode = cstmt.getInt(14);
							cnt = cstmt.getInt(15);							
						}else{
							
							mainCode = rs.getInt("MainCode");
							cnt = rs.getInt("ReturnCount");

							rs.close();
							rs = null;
						}
					
					}
					else{
						if (rs != null) {
							rs.close();
							rs = null;
						}
						mainCode = 400;
						subCode = 825;
						cnt = 0;
					}
				}

				if(mainCode == 0){
					outputXML = new StringBuffer(500);
					outputXML.append(generator.createOutputFile("WFFetchWorkItemCount"));
					outputXML.append("<Exception>\n");
					outputXML.append("<MainCode>");
					outputXML.append("0");
					outputXML.append("</MainCode>\n");
					outputXML.append("</Exception>\n");
					outputXML.append("<WorkitemCount>");
					outputXML.append(String.valueOf(cnt));
					outputXML.append("</WorkitemCount>");
					outputXML.append(generator.closeOutputFile("WFFetchWorkItemCount"));
				
				}
						} catch(SQLException sqle){
					
					WFSUtil.printErr("",sqle);
						mainCode               = 15;
						subCode             = 801;
						completeErrDesc     = WFSErrorMsg.getMessage(mainCode);
						errType             = "FATAL";

						if(sqle.getErrorCode() == 0)
						{
							if(sqle.getSQLState().equalsIgnoreCase("08S01"))
								errDescription = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
						}
						else
							errDescription = sqle.getMessage();
					}
					catch(NumberFormatException nfe){
						WFSUtil.printErr("",nfe);
						mainCode               = 400;
						subCode             = 802;
						completeErrDesc      = WFSErrorMsg.getMessage(mainCode);
						errType     = "TEMPORARY";
						errDescription      = nfe.toString();
					}
					catch(NullPointerException npe){
					WFSUtil.printErr("",npe);
						mainCode               = 400;
						subCode             = 803;
						completeErrDesc      = WFSErrorMsg.getMessage(mainCode);
						errType     = "TEMPORARY";
						errDescription      = npe.toString();
					}
					catch(WFSException ngo){
						mainCode           = ngo.getMainErrorCode();
						subCode            = ngo.getSubErrorCode();
						completeErrDesc    = WFSErrorMsg.getMessage(mainCode);
						errType            = ngo.getTypeOfError();
						errDescription     = WFSErrorMsg.getMessage(subCode);
					}
					catch(JTSException jtse){
						mainCode           = 400;
						subCode            = jtse.getErrorCode();
						completeErrDesc    = WFSErrorMsg.getMessage(mainCode);
						errType            = "TEMPORARY";
						errDescription     = jtse.getMessage();
					}
					catch(Exception e){
					WFSUtil.printErr("",e);
						mainCode    =   400;
						subCode     =   804;
						errType     =   "TEMPORARY";
						completeErrDesc=                   WFSErrorMsg.getMessage(mainCode);
						errDescription      =e.toString();
					}
					catch(Error err){
						WFSUtil.printErr("",err);
						mainCode    =   400;
						subCode     =   804;
						errType     =   "TEMPORARY";
						completeErrDesc=                   WFSErrorMsg.getMessage(mainCode);
						errDescription      =err.toString();
					}
					finally{
						try{
							if(rs != null){
								rs.close();
								rs = null;
							}
						}catch(Exception e){
						}
						try{							
							if(cstmt!=null)	
							{
								cstmt.close();
								cstmt = null;
							}	
						}catch(Exception e){
						}
						if(mainCode!=0)
							throw new WFSException(mainCode,subCode, errType,completeErrDesc, errDescription);
					}
			
			return outputXML.toString();

		}
}
