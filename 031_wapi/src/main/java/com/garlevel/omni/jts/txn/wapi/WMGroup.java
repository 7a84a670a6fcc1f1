/*
 * Returns a paged list of groups from wfgroupview as XML for a session whose participant is of
 * type 'U'. The request's Option picks the handler, and WFGetGroupList reads the paging and filter
 * fields, builds one parameterised SELECT, and writes each row as a GroupInfo element. Paging is
 * keyset based: the caller passes back the sort value and group index of the last row it got, and
 * the next query starts after that row. Any failure is held as a main code and subcode and thrown
 * as WFSException from the finally block, so an error never returns XML from WFGetGroupList.
 */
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class WMGroup extends NGOServerInterface{

	/**
	 * Only the WFGetGroupList option is handled; any other value gives error 105 as XML, which is
	 * returned rather than thrown.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException{
		String option=null, outputXml = null;
		
		option = parser.getValueOf("Option","",false);
		
		if (option.equals("WFGetGroupList")) 				
			outputXml = WFGetGroupList(con, parser, gen);
		else
			outputXml = gen.writeError("WMGroup",105,0,"TEMPORARY",WFSErrorMsg.getMessage(105),null);
		return outputXml;
	}
	
	/**
	 * Builds the WHERE clause in two parts, prefix filter then paging condition, and adds bind
	 * values to queryParams in the same order, so the n-th value always matches the n-th
	 * placeholder.
	 */
	public String WFGetGroupList(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException{
		StringBuffer outputXML = null;

		int mainCode = 0, subCode = 0;
		String subject = null, descr = null, errType = "TEMPORARY";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
	   	try{
			int 	sessionID = 0;
			
			sessionID = parser.getIntOf("SessionId",0,false);
			
			String engine = parser.getValueOf("EngineName");

			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(), true);
			// Clamps the page size to the server batch size: with a batch size of 100, a request
			// for 500, 0 or -3 becomes 100.
			if(noOfRectoFetch > ServerProperty.getReference().getBatchSize()  || noOfRectoFetch<=0 ) noOfRectoFetch = ServerProperty.getReference().getBatchSize(); 

			char sortOrder = parser.getCharOf("SortOrder",'A', true);
			int orderBy = parser.getIntOf("OrderBy",1, true);
			String lastValue = parser.getValueOf("LastValue","", true);
			String sPrefix = parser.getValueOf("Prefix","", true);
			int lastIndex = parser.getIntOf("LastIndex",0, true);
						
			// The database type chosen by engine name controls the string wrapping done by
			// TO_STRING and the escape clause below.
			int dbType = ServerProperty.getReference().getDBType(engine);
			
			String lastValueStr="", orderBystr="", sPrefixStr="", operator1="", operator2="", srtby="", orderbyStr="", exeStr = "", tempstr = "";
			StringBuffer tempXml = new StringBuffer(100);
			ArrayList<String> queryParams = new ArrayList<String>();

			// A missing session or a participant whose type is not 'U' sets main code 11 and skips
			// the query.
			WFParticipant user = WFSUtil.WFCheckSession(con,sessionID);

			if(user == null || user.gettype() != 'U'){
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
				
			}else{
				int userID = 0;
				char pType = 0;
				userID = user.getid();
				pType = user.gettype();

				switch(sortOrder){
					case 'A':
							operator1 = ">";
							operator2 = ">=";
							srtby = " ASC";
							break;
					case 'D':						
							operator1 = "<";
							operator2 = "<=";
							srtby = " DESC";
							break;
					default:
							break;						
				}
			
				if (!sPrefix.equals("")){
					String operator = " = ";

					// A prefix containing * or ? is matched with LIKE; without them the name must
					// be equal to the trimmed prefix.
					if( (sPrefix.indexOf("*") != -1)||(sPrefix.indexOf("?") != -1)){
						operator = " LIKE ";
						// When the pattern also holds _, \ or %, an escape '\' clause is added,
						// but only for database type 2.
						if( (sPrefix.indexOf("_") != -1)||(sPrefix.indexOf("\\") != -1)||(sPrefix.indexOf("%") != -1))
							sPrefixStr  = new StringBuffer().append(" where ").append(WFSUtil.TO_STRING("wfgroupview.groupname",false,dbType)).append(operator).append(WFSUtil.TO_STRING("?",false,dbType)).append(dbType==2?" escape '\\'":"").toString();
						else
							sPrefixStr  = new StringBuffer().append(" where ").append(WFSUtil.TO_STRING("wfgroupview.groupname",false,dbType)).append(operator).append(WFSUtil.TO_STRING("?",false,dbType)).toString();
						// The prefix is converted by convertToSQLString before * is replaced with
						// %, so a prefix "Sal*" is bound as "Sal%".
						queryParams.add(parser.convertToSQLString(sPrefix.trim(),dbType).replace('*','%'));
					}else{
						operator = " = ";
						sPrefixStr  = new StringBuffer().append(" where wfgroupview.groupname ").append(operator).append("?").toString();
						queryParams.add(sPrefix.trim());
					}

					// The paging condition joins with " and " if the prefix filter already opened
					// a WHERE clause, otherwise it opens one.
					tempstr = " and ";
				}else{
					tempstr = " where ";
				}
			
				// Paging: continue after the last returned row (lastValue / lastIndex)
				switch(orderBy){
					// Order 1 sorts by groupindex alone, so paging only needs the last index, and
					// no bind value is added.
					case 1:
							orderbyStr = new StringBuffer().append(" Order by 1 ").append(srtby).toString();
							if(lastIndex > 0)
								lastValueStr = new StringBuffer().append(tempstr).append(" wfgroupview.groupindex").append(operator1).append(lastIndex).toString();
							break;
					case 2:
							// Sorting by name with groupindex as tie-breaker lets rows with equal
							// names page in a stable order.
							orderbyStr = new StringBuffer().append(" Order by 2 ").append(srtby).append(" ,1 ").append(srtby).toString();
							if(lastIndex > 0 && !lastValue.equals("")){
								// For ascending order with last name "Sales" and last index 42,
								// the next page holds names above "Sales", or "Sales" itself with
								// an index above 42; lastValue is bound twice for the two
								// placeholders.
								lastValueStr = new StringBuffer().append(tempstr).append(" ( wfgroupview.groupname ").append(operator1).append("?").append(" or (wfgroupview.groupname ").append(operator2).append("?").append(" and wfgroupview.groupindex ").append(operator1).append(lastIndex).append("))").toString();
								queryParams.add(lastValue);
								queryParams.add(lastValue);
							}
							break;
					case 3:
							orderbyStr = new StringBuffer().append(" Order by 3 ").append(srtby).append(" ,1 ").append(srtby).toString();
							if(lastIndex > 0 && !lastValue.equals("")){
								lastValueStr = new StringBuffer().append(tempstr).append(" ( wfgroupview.createddatetime ").append(operator1).append("?").append(" or (wfgroupview.createddatetime ").append(operator2).append("?").append(" and wfgroupview.groupindex ").append(operator1).append(lastIndex).append("))").toString();
								queryParams.add(lastValue);
								queryParams.add(lastValue);
							}
							break;
					case 4:						
							orderbyStr = new StringBuffer().append(" Order by 4 ").append(srtby).append(" ,1 ").append(srtby).toString();
							if(lastIndex > 0 && !lastValue.equals("")){
								lastValueStr = new StringBuffer().append(tempstr).append(" ( wfgroupview.expirydatetime ").append(operator1).append("?").append(" or (wfgroupview.expirydatetime ").append(operator2).append("?").append(" and wfgroupview.groupindex ").append(operator1).append(lastIndex).append("))").toString();
								queryParams.add(lastValue);
								queryParams.add(lastValue);
							}
							break;
					default:
						break;						
				    
				}
			
				if(rs!= null){rs.close(); rs=null;}
				if(pstmt!= null){pstmt.close(); pstmt=null;};

				// The column order here fixes the meaning of "Order by 1..4" above and of the
				// getInt/getString positions read below.
				exeStr = new StringBuffer()
					.append(" Select groupindex, groupname, createddatetime, "+"\texpirydatetime, privilegecontrollist, owner, commnt, grouptype, maingroupindex  from  wfgroupview ").append(sPrefixStr).append(lastValueStr).append(orderbyStr).toString();

				WFSUtil.printOut("sPrefixStr = " + sPrefixStr);
				WFSUtil.printOut("Query = " + exeStr);
				
				pstmt=con.prepareStatement(exeStr);
				// JDBC parameters are 1-based, so list entry p fills placeholder p + 1.
				for(int p = 0; p < queryParams.size(); p++)
					pstmt.setString(p + 1, queryParams.get(p));
				pstmt.execute();
				rs=pstmt.getResultSet();

				int i = 0;
				int tot = 0;

				tempXml.append("\n<GroupList>\n");
				while(rs.next()){
					// Rows past the page size are not written but still counted, so with a page of
					// 100 and 250 matching rows RetrievedCount is 100 and TotalCount is 250.
					if(!(i<noOfRectoFetch)){ tot++; continue;}
					tempXml.append("\n<GroupInfo>\n");
					tempXml.append(gen.writeValueOf("ID",String.valueOf(rs.getInt(1))));
					tempXml.append(gen.writeValueOf("GroupName",rs.getString(2)));				
					tempXml.append(gen.writeValueOf("CreationDateTime",rs.getString(3)));				
					tempXml.append(gen.writeValueOf("ExpiryDateTIme",rs.getString(4)));				
					tempXml.append(gen.writeValueOf("Privileges",rs.getString(5)));				
					tempXml.append(gen.writeValueOf("OwnerId",String.valueOf(rs.getInt(6))));				
					tempXml.append(gen.writeValueOf("Comment",rs.getString(7)));				
					tempXml.append(gen.writeValueOf("GroupType",rs.getString(8)));				
					tempXml.append(gen.writeValueOf("MainGroupID",String.valueOf(rs.getInt(9))));
					tempXml.append("\n</GroupInfo>\n");
					i++;
					tot++;
				}				
				// No row on this page sets main code 18, which the finally block turns into an
				// exception.
				if(i>0){
					tempXml.append("\n</GroupList>\n");
					tempXml.append(gen.writeValueOf("TotalCount",String.valueOf(tot)));
					tempXml.append(gen.writeValueOf("RetrievedCount",String.valueOf(i)));
				}else{
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			// On success the reply holds an Exception block with MainCode 0, followed by the group
			// list and the counts.
			if (mainCode == 0){
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetGroupList"));
				outputXML.append("<Exception>\n");									
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetGroupList"));
			}
		}catch (SQLException e) {
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// A vendor error code of 0 with SQL state 08S01 gets a message from JTSSQLError plus
			// the state; a nonzero vendor code uses the driver's message.
			if(e.getErrorCode()== 0){
			    if(e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			    }
			}else{
			    descr = e.getMessage();
			}
		}catch (NumberFormatException e) {
			WFSUtil.printErr("",e);  
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);        
			errType = "TEMPORARY";
			descr = e.toString();
		}catch (NullPointerException e) {
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);        
			errType = "TEMPORARY";
			descr = e.toString();
		}catch (JTSException e) {
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);        
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch (Exception e) {
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);        
			errType = "TEMPORARY";
			descr = e.toString();
		}catch (Error e) {  
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);        
			errType = "TEMPORARY";
			descr = e.toString();
		}finally{  
			// Errors from closing the statement are ignored so that they do not replace the error
			// being reported.
			try{
				if(pstmt!= null){ pstmt.close(); pstmt=null;}
			}catch (Exception e) {}
	        // Throwing here, after cleanup, means the return below is only reached when mainCode
	        // is 0 and outputXML has been built.
	        if (mainCode != 0) 
                throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
	   return outputXML.toString();
	}
}
