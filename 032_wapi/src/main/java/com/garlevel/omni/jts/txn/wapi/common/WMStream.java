/*
 * Serves workflow stream-list requests. execute routes the Option value to WMGetStreamList. That
 * method checks the session, builds one paged SQL query over a process's stream definitions joined
 * to their queues, and turns the rows into nested activity, stream and queue XML. Paging is keyset
 * based: the caller passes back the sort key of the last stream it received in LastValue and that
 * stream's id in LastIndex, and the next page starts after that key. Failures, including an
 * invalid session or an empty page, are thrown as WFSException rather than returned as XML.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WMStream extends NGOServerInterface {
	
        /**
         * Only WMGetStreamList is recognised. Any other Option, including a missing one that
         * defaults to empty, gets an error-105 document that is returned as a string, not thrown.
         */
        @Override
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		String output=null;
		String option=parser.getValueOf("Option","",false);
		if(option.equals("WMGetStreamList"))
			output=WMGetStreamList(con, parser, gen);
    else{
			output=gen.writeError("WMStream",105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
		}
		return output;
	}

	/**
	 * Result columns are read by position: 1 activity id, 2 activity name, 3 stream id, 4 stream
	 * name, 5 stream condition, 6 queue id, 7 queue name. The positional Order by clauses built
	 * below depend on this same column order.
	 */
	public String WMGetStreamList(Connection con,XMLParser parser,	XMLGenerator gen) throws JTSException, WFSException {
	    final StringBuffer outputXML=new StringBuffer(500);
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    int mainCode = 0, subCode = 0; 
	    String subject=null,descr=null,errType="TEMPORARY";
	    String engine="";
	    try {
			int sessionID=parser.getIntOf("SessionId",0,false);
			int processdefid=parser.getIntOf("ProcessDefinitionID",0,false);
			/*
			 * ActivityId is used when streams need to be filtered by Activity Id,
			 * else there is no need for this. It has default value 0.
			 */
			int activityid=parser.getIntOf("ActivityId",0,true);	
			/*
			 * Activity Type value is used to filter based on activity type.
			 * It has default value 0.
			 */
			int activitytype=parser.getIntOf("ActivityType",0,true);		
			engine=parser.getValueOf("EngineName");
			int noOfRectoFetch=parser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(),true);
			// A requested size above the server batch size, or one that is zero or negative, falls
			// back to the batch size. With a batch of 100, a request for 500 or for -1 returns at
			// most 100 streams.
			if(noOfRectoFetch>ServerProperty.getReference().getBatchSize() || noOfRectoFetch<=0)
				noOfRectoFetch=ServerProperty.getReference().getBatchSize();
			char sortOrder = parser.getCharOf("SortOrder",'A',true); 
			int orderBy = parser.getIntOf("OrderBy",1,true);
			String lastValue=parser.getValueOf("LastValue","",true);
			int lastIndex=parser.getIntOf("LastIndex",0,true);
			final int dbType=ServerProperty.getReference().getDBType(engine);
			String lastValueStr="",orderBystr="",operator1="",operator2="",srtby="",orderbyStr="",exeStr="",activitystr="",tcountStr="", atypestr="";
			final StringBuffer tempXml=new StringBuffer(100);
			// Only a live session whose participant has type 'U' may list streams. Any other case
			// ends with main code 11.
			final WFParticipant user=WFSUtil.WFCheckSession(con,sessionID);
			if(user!=null && user.gettype()=='U'){
				// 'A' pages forward with > and >=, and 'D' pages backward with < and <=. operator1
				// is the strict test on the leading key, and operator2 lets ties on that key fall
				// through to the stream id test.
				switch(sortOrder)
				  {
				  case 'A':
					  operator1=">";operator2=">=";srtby=" ASC";
					  break;
				  case 'D':
					  operator1="<";operator2="<=";srtby=" DESC";
					  break;
				  }
				if(activitytype!=0){
					atypestr=" and activitytable.activitytype="+activitytype;
				}
				if (activityid>0){
					  switch(orderBy)
					  {
					  case 1:
						  orderbyStr=" Order by 3 "+srtby;
						  // Ordering by stream id needs only LastIndex, so LastValue is ignored
						  // here.
						  if (lastIndex>0)
							  lastValueStr=" and streamdeftable.streamid"+operator1+lastIndex;
						  break;
					  case 2:
						  orderbyStr=" Order by 4 "+srtby+" ,3 "+srtby;
						  // For ascending order with LastValue S2 and LastIndex 7, this yields
						  // streamname > S2 or (streamname >= S2 and streamid > 7). Streams that
						  // share the name S2 but have a higher id are therefore not skipped.
						  if (lastIndex>0 && (!lastValue.equals("")))
							  lastValueStr=" and (streamname "+operator1+WFSUtil.TO_STRING(lastValue, true,dbType)+" or ( streamname "+operator2+WFSUtil.TO_STRING(lastValue, true,dbType)+" and streamdeftable.streamid "+operator1+lastIndex+"))";
						  
						  break;
					  case 3:
						  orderbyStr=" Order by 5 "+srtby+" ,3 "+srtby;
						  if (lastIndex>0 && (!lastValue.equals("")))
							  lastValueStr=" and ( streamcondition "+operator1+WFSUtil.TO_STRING(lastValue, true,dbType)+" or ( streamcondition "+operator2+WFSUtil.TO_STRING(lastValue, true,dbType)+" and streamdeftable.streamid "+operator1+lastIndex+"))";
					  }
					  activitystr=" and streamdeftable.activityid="+activityid;
				  }else{
				  // Across all activities the sort starts with activity name (position 2), or with
				  // activity id (position 1) when ordering by id or condition.
				  // LastValue must then also carry the activity part of the last row.
				  switch(orderBy)
				  {
				  case 1:
					  orderbyStr=" Order by 1 "+srtby+" ,3 "+srtby;
					  // Here LastValue holds the last activity id as a number, and non-numeric
					  // text ends as 400/802. For example, LastValue 4 with LastIndex 9,
					  // ascending, keeps streams of activity 4 with an id above 9 plus every
					  // stream of a later activity.
					  if (lastIndex>0 && (!lastValue.equals("")))
						  lastValueStr=" and ((streamdeftable.streamid"+operator1+lastIndex+" and streamdeftable.activityid="+Integer.parseInt(lastValue.trim())+" ) or streamdeftable.activityid"+operator1+Integer.parseInt(lastValue.trim())+")";
					  break;
				  case 2:
					  orderbyStr=" Order by 2 "+srtby+",4 "+srtby+" ,3 "+srtby;
					  // LastValue is split at its first comma: the stream name comes before it and
					  // the activity name after it. A value without a comma makes substring throw,
					  // which is caught as a general exception and ends as 400/804.
					  if (lastIndex>0 && (!lastValue.equals("")))
						  lastValueStr=" and ( (streamname "+operator1+WFSUtil.TO_STRING(lastValue.substring(0,lastValue.indexOf(",")), true,dbType)+" and activitytable.activityname="+WFSUtil.TO_STRING(lastValue.substring((lastValue.indexOf(",")+1)), true,dbType)+") " +
						  		" or ( activitytable.activityname "+operator1+WFSUtil.TO_STRING(lastValue.substring((lastValue.indexOf(",")+1)), true,dbType)+") )";
					  break;
				 
				  case 3:
					  orderbyStr=" Order by 1 "+srtby+" ,5 "+srtby+" ,3 "+srtby;
					  // LastValue is read as condition, then comma, then activity id. Everything
					  // before the first comma is compared as the condition, and the rest is
					  // trimmed and parsed as the activity id.
					  if (lastIndex>0 && (!lastValue.equals("")))
						  lastValueStr=" and (((streamcondition "+operator1+WFSUtil.TO_STRING(lastValue.substring(0,lastValue.indexOf(",")), true,dbType)+" and streamdeftable.activityid="+Integer.parseInt(lastValue.substring(lastValue.indexOf(",")+1).trim())+")" +
						  		" or ( streamcondition "+operator2+WFSUtil.TO_STRING(lastValue.substring(0,lastValue.indexOf(",")), true,dbType)+" and streamdeftable.streamid "+operator1+
						  		lastIndex+" and streamdeftable.activityid="+Integer.parseInt(lastValue.substring(lastValue.indexOf(",")+1).trim())+")) or  streamdeftable.activityid"+operator1+Integer.parseInt(lastValue.substring(lastValue.indexOf(",")+1).trim())+")";
				  }
			    }

			    // One stream beyond the page size is requested so the code can tell whether more
			    // data follows; the limit applies to the streams (StreamPage) before their queues
			    // are joined, so a stream keeps all its queue rows.
			    exeStr="Select StreamList.*, queuestreamtable.queueid,"
			    		+ " (select queuename from queuedeftable "+WFSUtil.getTableLockHintStr(dbType)+" where queueid = queuestreamtable.queueid) as qname"
			    		+ " From ( Select * From ( Select "+ WFSUtil.getFetchPrefixStr(dbType, (noOfRectoFetch+1))+" streamdeftable.activityid, activitytable.activityname,"
			    		+ " streamdeftable.streamid, streamname, streamcondition"
			    		+ " from activitytable "+WFSUtil.getTableLockHintStr(dbType)+", streamdeftable "+WFSUtil.getTableLockHintStr(dbType)
			    		+ " where activitytable.activityid = streamdeftable.activityid"
			    		+ " and activitytable.Processdefid = streamdeftable.Processdefid"
			    		+ " and streamdeftable.Processdefid = "+processdefid
			    		+atypestr+activitystr+lastValueStr+orderbyStr
			    		+") StreamPage "+WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch+1," Where ")
			    		+") StreamList left outer join queuestreamtable "+WFSUtil.getTableLockHintStr(dbType)+" on"
			    		+ " queuestreamtable.activityid = StreamList.activityid"
			    		+ " and queuestreamtable.processdefid = "+processdefid
			    		+ " and queuestreamtable.streamid = StreamList.streamid"
			    		+orderbyStr;

			    if(rs!=null)
			    {
			        rs.close();
			        rs=null;
			    }
			    if(pstmt!=null)
			    {
			        pstmt.close();
			        pstmt=null;
			    }
				// The outer query repeats orderbyStr because a join gives no row order of its own.
				// The positions still match because StreamList.* comes first. Through the left
				// outer join, a stream with no queue still yields one row, with a null queue id.
				pstmt=con.prepareStatement(exeStr);
	  
			    pstmt.execute();
			    rs=pstmt.getResultSet();
			    // i counts stream groups written, not rows. A stream spans one row per linked
			    // queue, and a new group starts whenever the stream name differs from the previous
			    // row's name.
			    int i=0,j=0,tot=0;
			    boolean moreData=false;
			    tempXml.append("\n<OutputList>\n");
			    String oldactivityname="";
			    int rsactivityid=0;
			    String oldsname="";
			    int sid=0;
			    String sname="";
			    String rsactivityname="";
			    // With a single activity, its id and name are written once from the first row, and
			    // every stream goes under one StreamList.
			    if(activityid>0){
			    	 tempXml.append("\n<ActivityStreamList>\n");
				     while(rs.next())
				     {	
					    if(i==0){
					    	rsactivityid=rs.getInt(1);
					    	rsactivityname=rs.getString(2);
						    tempXml.append(gen.writeValueOf("ActivityId",String.valueOf(rsactivityid)));
						    tempXml.append(gen.writeValueOf("ActivityName",rsactivityname));
						    tempXml.append("\n<StreamList>\n");
					    }
					    sid=rs.getInt(3);
					    sname=rs.getString(4);;
					    // The break happens only when a new stream arrives after a full page. The
					    // extra stream fetched by the query therefore only signals that more data
					    // exists, and its rows are never written.
					    if(i==noOfRectoFetch && !oldsname.equals(sname)){moreData=true;break;}
			    	    if(!oldsname.equals(sname))
					    {
			    		    oldsname=sname;
			    		    if(i!=0){
						    	 tempXml.append("\n</QueueList>\n");
						    	 tempXml.append("\n</StreamInfo>\n");
					    }
			    		    tempXml.append("\n<StreamInfo>\n");
						    tempXml.append(gen.writeValueOf("ID",String.valueOf(sid)));
						    tempXml.append(gen.writeValueOf("Name",sname));
						    tempXml.append(gen.writeValueOf("Definition",rs.getString(5)));
						    tempXml.append("\n<QueueList>\n");
						    i++;
					    }
					    tempXml.append("\n<QueueInfo>\n");
					    // When a stream has no linked queue, getInt returns 0 for the null queue
					    // id.
					    tempXml.append(gen.writeValueOf("QueueId",String.valueOf(rs.getInt(6))));
					    tempXml.append(gen.writeValueOf("QueueName",rs.getString(7)));
					    tempXml.append("\n</QueueInfo>\n");
				    }
			    }else{	
			       while(rs.next())
			       {
					   rsactivityid=rs.getInt(1);
			    	   rsactivityname=rs.getString(2);
					   // The page check also runs on an activity change, before the new activity's
					   // header is written, so no empty activity element is produced.
					   if(i==noOfRectoFetch && !oldactivityname.equals(rsactivityname)){moreData=true;break;}
					   // Activities are grouped by name. j=1 marks the first stream of a new
					   // activity; that stream must not close a StreamInfo, because the previous
					   // one was already closed together with its activity.
					   if(!oldactivityname.equals(rsactivityname)){
						   oldactivityname=rsactivityname;
						   if(i!=0){
							   tempXml.append("\n</QueueList>\n");
							   tempXml.append("\n</StreamInfo>\n");
							   tempXml.append("\n</StreamList>\n");
							   tempXml.append("\n</ActivityStreamList>\n");
						   }
						   tempXml.append("\n<ActivityStreamList>\n");
						   tempXml.append(gen.writeValueOf("ActivityId",String.valueOf(rsactivityid)));
						   tempXml.append(gen.writeValueOf("ActivityName",String.valueOf(rsactivityname))); 
						   tempXml.append("\n<StreamList>\n");
						   oldsname="";j=1;
					   }else
						   j=0;
					   sid=rs.getInt(3);
					   sname=rs.getString(4);
					   if(i==noOfRectoFetch && !oldsname.equals(sname)){moreData=true;break;}
					   if(!oldsname.equals(sname))
					   {
						   oldsname=sname;
						   if(j!=1){
					    	 tempXml.append("\n</QueueList>\n");
					    	 tempXml.append("\n</StreamInfo>\n");
						   }
						   tempXml.append("\n<StreamInfo>\n");
						   tempXml.append(gen.writeValueOf("ID",String.valueOf(sid)));
						   tempXml.append(gen.writeValueOf("Name",sname));
						   tempXml.append(gen.writeValueOf("Definition",rs.getString(5)));
						   tempXml.append("\n<QueueList>\n");
						   i++;
					   }
					   tempXml.append("\n<QueueInfo>\n");
					   // The queue id is read as text here, so a stream with no queue gives null
					   // instead of the 0 used in the single-activity branch.
					   tempXml.append(gen.writeValueOf("QueueId",rs.getString(6)));
					   tempXml.append(gen.writeValueOf("QueueName",rs.getString(7)));
					   tempXml.append("\n</QueueInfo>\n");
				   }
			    }
			    // TotalCount is not a full count. It equals RetrievedCount, plus one when a
			    // further stream exists. For example, a page size of 10 with 11 streams fetched
			    // gives RetrievedCount 10 and TotalCount 11.
			    tot=i;
			   			    
			    if(i==noOfRectoFetch ){	
			    	if(moreData)
			    		tot=tot+1;
			    }
			    if(rs!=null)
			      {
			          rs.close();
			          rs=null;
			      }
			      if(pstmt!=null)
			      {
			          pstmt.close();
			          pstmt=null;
			      }
			      // These closing tags match the elements left open by the last group. When no
			      // stream was read, the partly built XML is dropped and main code 18 is raised
			      // instead.
			      if(i>0){
			    	  tempXml.append("\n</QueueList>\n");
			    	  tempXml.append("\n</StreamInfo>\n");
			    	  tempXml.append("\n</StreamList>\n");
			    	  tempXml.append("\n</ActivityStreamList>\n");
			          tempXml.append("\n</OutputList>\n");				      
				      tempXml.append(gen.writeValueOf("TotalCount",String.valueOf(tot)));
				      tempXml.append(gen.writeValueOf("RetrievedCount",String.valueOf(i)));
				}else{
					mainCode=18;
					subCode=0;
				    subject=WFSErrorMsg.getMessage(mainCode);
				    descr=WFSErrorMsg.getMessage(subCode);
				    errType="TEMPORARY";
				}
			}else{
				mainCode=11;
			    subCode=0;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    descr=WFSErrorMsg.getMessage(subCode);
			    errType="TEMPORARY";
			}
			  // Output is built only on success; every nonzero code becomes an exception in the
			  // finally block.
			  if(mainCode==0)
			     {
		    	  		outputXML.append(gen.createOutputFile("WMGetStreamList"));
		             	outputXML.append("<Exception>\n").append("<MainCode>0</MainCode>\n").append("</Exception>\n");
		             	outputXML.append(tempXml);
		             	outputXML.append(gen.closeOutputFile("WMGetStreamList"));
		        
			     }
			}catch (SQLException e) {
				WFSUtil.printErr(engine,"",e);
			  	mainCode=15;
			    subCode=801;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="FATAL";
				// descr is filled only for a vendor error code, or for code 0 with SQL state
				// 08S01. Any other code-0 state leaves it null.
				if(e.getErrorCode() == 0 ){
					if(e.getSQLState().equalsIgnoreCase("08S01")){ 
						descr = (new JTSSQLError(e.getSQLState())).getMessage()+"(SQL State : "+e.getSQLState()+")";
					}
				}
				else
					descr =e.getMessage();
			} catch (NumberFormatException e) {
				WFSUtil.printErr(engine,"",e);
				mainCode=400;
			    subCode=802;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="TEMPORARY";
			    descr=""+e.toString();
			} catch (NullPointerException e) {
				WFSUtil.printErr(engine,"",e);
				mainCode=400;
			    subCode=803;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="TEMPORARY";
			    descr=""+e.toString();
			} catch (JTSException e) {
				WFSUtil.printErr(engine,"",e);
				mainCode=400;
			    subCode=e.getErrorCode();
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="TEMPORARY";
			    descr=e.getMessage();
			} catch (Exception e) {
				WFSUtil.printErr(engine,"",e);
				mainCode=400;
			    subCode=804;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="TEMPORARY";
			    descr=""+e.toString();
			} catch (Error e) {
			    WFSUtil.printErr(engine,"",e);
			    mainCode=400;
			    subCode=804;
			    subject=WFSErrorMsg.getMessage(mainCode);
			    errType="TEMPORARY";
			    descr=""+e.toString();
			} finally {
				// Close failures are swallowed so that they cannot replace the pending
				// WFSException.
				try {
					if(rs!=null)
					{
					    rs.close();
					    rs=null;
					}
			    } catch (Exception e) {}
		        try {
					if(pstmt!=null)
					{
					    pstmt.close();
					    pstmt=null;
					}
			    } catch (Exception e) {}
		        if(mainCode!=0){
		        	// Because this throw sits in finally, it is how every failure leaves the
		        	// method. The return below is reached only when mainCode stayed 0.
		        	throw new WFSException(mainCode, subCode, errType, subject, descr);
		        }
			}
			return outputXML.toString();			
	}
}
