/*
 * Returns a sorted, paged list of dictionary keywords with their aliases through
 * PRTGetAllKeyWordFromDict2. Sort column, sort order, the previous index and the last sort field
 * are passed so that the procedure can order and position the page. Keyword rows are wrapped in a
 * Keywords element, and each keyword's buffer position before its closing tag is recorded. Alias
 * rows, grouped by keyword index, are then inserted at those positions, shifted by the text
 * already added. Status is written separately in each result branch, and failures are logged and
 * rethrown as a JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import oracle.jdbc.OracleTypes;

/** Gets a sorted, paged list of dictionary keywords, with their aliases.
 */
public class NGOGetKeywordsListExt extends NGOServerInterface {
	public String execute(Connection con,XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject)throws JTSException{
		int mainCode=0;
		int userDbId=0;
		String subCode=null;
		int returnCode=0;
 		StringBuffer outputXml=null;
		CallableStatement getKeywordsList=null;
		ResultSet getAllKeywordsFromDict=null;
		ResultSet getAllAliasesFromDict=null;
		try{
			// Parameters 1 to 10 are inputs and 11 to 13 are integer outputs, of which only 13
			// (the status) is read. Parameter 14 is the keyword cursor and 15 is the alias cursor.
			getKeywordsList = con.prepareCall("{call PRTGetAllKeyWordFromDict2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			userDbId=Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));
			getKeywordsList.setInt(1,userDbId);
			getKeywordsList.setString(2,DatabaseTransactionServer.hostName);
			String groupIndex = xmlParserObject.getValueOf("GroupIndex");
			if (groupIndex.equals(""))
				getKeywordsList.setShort(3,(short)0);
			else
				getKeywordsList.setShort(3,Short.parseShort(groupIndex.trim()));

			String orderByStr = xmlParserObject.getValueOf("OrderBy");
			// OrderBy defaults to 1 when empty. A trimmed value that does not fit a short raises
			// NumberFormatException, which gives main code -1012.
			if(orderByStr.equals(""))
				getKeywordsList.setShort(4,(short)1);
			else
				getKeywordsList.setShort(4,Short.parseShort(orderByStr.trim()));

			String sortOrder=xmlParserObject.getValueOf("SortOrder");
			if(sortOrder.equals(""))
				getKeywordsList.setNull(5,Types.CHAR);
			else
				getKeywordsList.setString(5,sortOrder);

			String prevIndexStr=xmlParserObject.getValueOf("PreviousIndex");
			// An empty PreviousIndex sends 0, while an empty LastSortField is sent as NULL.
			if(prevIndexStr.equals(""))
				getKeywordsList.setInt(6,0);
			else
				getKeywordsList.setInt(6,Integer.parseInt(prevIndexStr));

			String lastSortField = xmlParserObject.getValueOf("LastSortField");
			if (lastSortField.equals(""))
				getKeywordsList.setNull(7,Types.CHAR);
			else
				getKeywordsList.setString(7,lastSortField);

			String queryOnName = xmlParserObject.getValueOf("QueryOnName");
			if (queryOnName.equals(""))
				getKeywordsList.setNull(8,Types.CHAR);
			else
				getKeywordsList.setString(8,queryOnName.replace('*','%'));

			String authorizationFlag = xmlParserObject.getValueOf("AuthorizationFlag");
			if(authorizationFlag.equals(""))
				getKeywordsList.setNull(9,Types.CHAR);
			else
				getKeywordsList.setString(9,authorizationFlag);

			String noOfRecordsToFetchStr = xmlParserObject.getValueOf("NoOfRecordsToFetch");
			// The request is parsed as a short, so anything above 32767 fails with -1012.
			short noOfRecordsToFetch = (short)DatabaseTransactionServer.batchSize;
			if(!noOfRecordsToFetchStr.equals(""))
				noOfRecordsToFetch = Short.parseShort(noOfRecordsToFetchStr);
			// recordsToFetch, which limits the loop, is capped at the batch size. Parameter 10
			// receives the requested number unchanged. With a batch size of 100 and a request of
			// 250, the procedure gets 250 and at most 100 rows are written.
			short recordsToFetch = (noOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? noOfRecordsToFetch : (short)DatabaseTransactionServer.batchSize;
			if ( noOfRecordsToFetchStr.equals(""))
				getKeywordsList.setInt(10,DatabaseTransactionServer.batchSize);
			else
				getKeywordsList.setInt(10,Integer.parseInt(noOfRecordsToFetchStr));

			getKeywordsList.registerOutParameter(11,Types.INTEGER);
			getKeywordsList.registerOutParameter(12,Types.INTEGER);
			getKeywordsList.registerOutParameter(13,Types.INTEGER);
			getKeywordsList.registerOutParameter(14,OracleTypes.CURSOR);
			getKeywordsList.registerOutParameter(15,OracleTypes.CURSOR);

			getKeywordsList.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));

			getKeywordsList.execute();
			short noOfRecordsFetched =0;
			// The status is read from parameter 13. Status is not written yet, because the -50112
			// branch reports it as 0.
			returnCode=getKeywordsList.getInt(13);
			outputXml= new StringBuffer(500);
			outputXml.append(xmlGeneratorObject.createOutputFile("NGOGetKeywordsListExt"));
				
			if(returnCode >= 0){
				outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(returnCode)));
				getAllKeywordsFromDict=(ResultSet)getKeywordsList.getObject(14);
				short noOfRecords = 0;
				HashMap keywordPositions = new HashMap();
				outputXml.append("<Keywords>\n");
				// The count is tested before next(), so a full page leaves the following row
				// unread for the probe below.
				while(recordsToFetch > noOfRecordsFetched && getAllKeywordsFromDict.next()){
					noOfRecordsFetched++;
					outputXml.append("<KeywordProperty>\n");
					int keywordIndex=getAllKeywordsFromDict.getInt(1);
					outputXml.append(xmlGeneratorObject.writeValueOf("KeywordIndex", String.valueOf(keywordIndex)));
					outputXml.append(xmlGeneratorObject.writeValueOf("GroupIndex", String.valueOf(getAllKeywordsFromDict.getShort(2))));
					String keyword=getAllKeywordsFromDict.getString(3);
					outputXml.append(xmlGeneratorObject.writeValueOf("Keyword",getAllKeywordsFromDict.wasNull()?null:keyword.trim()));
					String authFlag=getAllKeywordsFromDict.getString(4);
					outputXml.append(xmlGeneratorObject.writeValueOf("AuthorizationFlag",getAllKeywordsFromDict.wasNull()?null:authFlag.trim()));
					// This is the buffer length just before "</KeywordProperty>", which is where
					// this keyword's Aliases block goes.
					keywordPositions.put(new Integer(keywordIndex),new Integer(outputXml.length()));
					outputXml.append("</KeywordProperty>\n");
				}
				outputXml.append("</Keywords>\n");
				// The total is the fetched count plus one if any keyword row remains, which marks
				// that more rows exist.
				noOfRecords = noOfRecordsFetched;
				if(getAllKeywordsFromDict.next())
					noOfRecords++;
				getAllKeywordsFromDict.close();
				outputXml.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXml.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", String.valueOf(noOfRecords)));
		
				getAllAliasesFromDict=(ResultSet)getKeywordsList.getObject(15);
				int insertPos = 0;
				// Aliases go in before each keyword's closing tag; offset counts the text already inserted
				int offset = 0;
				int previousKeywordIndex = 0;
				int keywordIndex;
				StringBuffer aliasBuffer = new StringBuffer(50);
				aliasBuffer.append("<Aliases>");
				// Alias rows must come grouped by keyword index, in the same order as the
				// keywords. For example, rows (7,a), (7,b), (9,c) insert
				// "<Aliases><Alias>a</Alias><Alias>b</Alias></Aliases>" at keyword 7's position
				// when row 9 arrives. The block for 9 is then inserted after the loop.
				while(getAllAliasesFromDict.next()){
					keywordIndex=getAllAliasesFromDict.getInt(1);
					String alias=getAllAliasesFromDict.getString(3);
					if(keywordIndex != previousKeywordIndex && previousKeywordIndex != 0){
						aliasBuffer.append("</Aliases>");
						// The stored position predates every insertion, so the running offset is
						// added to it.
						insertPos = (Integer)keywordPositions.get(new Integer(previousKeywordIndex));
						insertPos += offset;
						outputXml.insert(insertPos,aliasBuffer.toString());
						offset += aliasBuffer.length();
						aliasBuffer = new StringBuffer("<Aliases>");
					}
					previousKeywordIndex = keywordIndex;
					aliasBuffer.append("<Alias>");
					aliasBuffer.append(getAllAliasesFromDict.wasNull()?null:alias.trim());
					aliasBuffer.append("</Alias>");
				}
				getAllAliasesFromDict.close();
				// The last group has no following row to flush it. If the alias cursor is empty,
				// nothing is inserted.
				if(previousKeywordIndex != 0){
					aliasBuffer.append("</Aliases>");
					insertPos = (Integer)keywordPositions.get(new Integer(previousKeywordIndex));
					insertPos += offset;
					outputXml.insert(insertPos,aliasBuffer.toString());
				}
			}else if(returnCode==-50112){
				// For -50112 the reply carries Status 0 and both counts as 0, because
				// noOfRecordsFetched is still 0 here.
				outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(0)));
				outputXml.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXml.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", String.valueOf(noOfRecordsFetched)));
			}else{
				// Any other negative status is written with an error message looked up through
				// JTSDBError.
				outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(returnCode)));
				outputXml.append(xmlGeneratorObject.writeValueOf("Error", JTSDBError.getMessage(returnCode,con,userDbId)));
			}
			outputXml.append(xmlGeneratorObject.closeOutputFile("NGOGetKeywordsListExt"));
		}catch(SQLException sqlExcep){
			// Failures are logged at debug level. Number and null-pointer failures carry no detail
			// text.
			DatabaseTransactionServer.errorlog.debug("",sqlExcep);
			mainCode=-1003;
			subCode=sqlExcep.getMessage();
		}catch(NumberFormatException numExcep){
			DatabaseTransactionServer.errorlog.debug("",numExcep);
			mainCode=-1012;
		}catch(NullPointerException numExcep){
			DatabaseTransactionServer.errorlog.debug("",numExcep);
			mainCode=-1001;
		}catch(Exception excep){
			DatabaseTransactionServer.errorlog.debug("",excep);
			mainCode=-1000;
			subCode=excep.toString();
		}catch(Error Err){
			DatabaseTransactionServer.errorlog.debug("",Err);
			mainCode=-1000;
			subCode=Err.toString();
		}finally{
			try{
				// Close errors are ignored, so the main code set in the catch blocks is what gets
				// thrown.
				if(getKeywordsList!=null)
					getKeywordsList.close();
			}catch(Exception exception){}
			if(mainCode!=0)
				throw new JTSException(mainCode,subCode);
		}
		return outputXml.toString();
	}
}
