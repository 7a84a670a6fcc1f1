/*
 * Lists dictionary keywords with their aliases by calling PRTGetAllKeyWordFromDict, which returns
 * a status and two cursors, one for keywords and one for aliases. Keywords are written as
 * KeywordProperty elements, up to a page size capped at the server batch size. For each keyword,
 * the buffer position just before its closing tag is remembered by keyword index. The alias cursor
 * is then walked, and consecutive rows with the same keyword index are grouped into an Aliases
 * block that is inserted at that remembered position. Any failure is logged and rethrown as a
 * JTSException after the statement is closed.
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

/** Gets the list of dictionary keywords, with their aliases.
 */
public class NGOGetKeywordsList extends NGOServerInterface {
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
			// Parameters 1 to 7 are inputs. Of the integer outputs 8 to 10, only 8 (the status) is
			// read. Parameter 11 is the keyword cursor and 12 is the alias cursor.
			getKeywordsList = con.prepareCall("{call PRTGetAllKeyWordFromDict(?,?,?,?,?,?,?,?,?,?,?,?)}");
			userDbId=Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));
			getKeywordsList.setInt(1,userDbId);
			getKeywordsList.setString(2,DatabaseTransactionServer.hostName);
			String groupIndexStr = xmlParserObject.getValueOf("GroupIndex");
			// An empty GroupIndex sends 0. Otherwise the value is trimmed and must fit a short, or
			// NumberFormatException gives main code -1012.
			if(groupIndexStr.equals(""))
				getKeywordsList.setShort(3,(short)0);
			else
				getKeywordsList.setShort(3,Short.parseShort(groupIndexStr.trim()));
			String startPosStr = xmlParserObject.getValueOf("StartPos");
			// StartPos defaults to 1. It is not trimmed, so a value with surrounding spaces fails
			// parseInt.
			if(startPosStr.equals(""))
				getKeywordsList.setInt(4,1);
			else
				getKeywordsList.setInt(4,Integer.parseInt(startPosStr));
			String queryOnNameStr = xmlParserObject.getValueOf("QueryOnName");
			if(queryOnNameStr.equals(""))
				getKeywordsList.setNull(5,Types.CHAR);
			else
				getKeywordsList.setString(5,xmlParserObject.convertToSQLString(queryOnNameStr).replace('*','%'));
			String authorizationFlag = xmlParserObject.getValueOf("AuthorizationFlag");
			if(authorizationFlag.equals(""))
				getKeywordsList.setNull(6,Types.CHAR);
			else
				getKeywordsList.setString(6,authorizationFlag);
			String noOfRecordsToFetch = xmlParserObject.getValueOf("NoOfRecordsToFetch");
			// The page size defaults to the batch size, and any request is capped at it. With a
			// batch size of 100, a request of 250 gives 100 and a request of 20 gives 20.
			int recordsToFetch = DatabaseTransactionServer.batchSize;
			if(!noOfRecordsToFetch.equals("")){
				recordsToFetch = Integer.parseInt(noOfRecordsToFetch);
				recordsToFetch = (recordsToFetch < DatabaseTransactionServer.batchSize) ? recordsToFetch : DatabaseTransactionServer.batchSize;
			}
			getKeywordsList.setInt(7,recordsToFetch);
			getKeywordsList.registerOutParameter(8,Types.INTEGER);
			getKeywordsList.registerOutParameter(9,Types.INTEGER);
			getKeywordsList.registerOutParameter(10,Types.INTEGER);
			getKeywordsList.registerOutParameter(11,OracleTypes.CURSOR);
			getKeywordsList.registerOutParameter(12,OracleTypes.CURSOR);

			getKeywordsList.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));

			getKeywordsList.execute();
			returnCode=getKeywordsList.getInt(8);
			
			outputXml= new StringBuffer(500);
			outputXml.append(xmlGeneratorObject.createOutputFile("NGOGetKeywordsList"));
			outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(returnCode)));
				
			// Cursors are read only for a non-negative status. Status -50112 is answered with zero
			// counts and no error; any other negative status gets an error message.
			if(returnCode >= 0){
				int noOfRecordsFetched = 0;
				getAllKeywordsFromDict=(ResultSet)getKeywordsList.getObject(11);
				int noOfRecords=0;
				HashMap keywordPositions = new HashMap();
				// The count is checked before next(), so no row is consumed once the page is full.
				// The probe after the loop is what detects further rows.
				while(recordsToFetch > noOfRecordsFetched && getAllKeywordsFromDict.next()){
					noOfRecordsFetched++;
					outputXml.append("<KeywordProperty>\n");
					int keywordIndex=getAllKeywordsFromDict.getInt(1);
					outputXml.append(xmlGeneratorObject.writeValueOf("KeywordIndex", String.valueOf(keywordIndex)));
					outputXml.append(xmlGeneratorObject.writeValueOf("GroupIndex", String.valueOf(getAllKeywordsFromDict.getShort(2))));
					String keyword=getAllKeywordsFromDict.getString(3);
					outputXml.append(xmlGeneratorObject.writeValueOf("Keyword",getAllKeywordsFromDict.wasNull()?null:keyword.trim()));
					String authorizationFlagRec=getAllKeywordsFromDict.getString(4);
					outputXml.append(xmlGeneratorObject.writeValueOf("AuthorizationFlag",getAllKeywordsFromDict.wasNull()?null:authorizationFlagRec.trim()));
					// This stores the buffer length just before "</KeywordProperty>", which is
					// where this keyword's Aliases block will be inserted.
					keywordPositions.put(new Integer(keywordIndex),new Integer(outputXml.length()));
					outputXml.append("</KeywordProperty>\n");
				}
				// TotalNoOfRecords is the fetched count plus one if at least one more keyword row
				// exists, so it signals that more data follows rather than giving a full total.
				// For example, 100 fetched with rows left reports 101.
				noOfRecords = noOfRecordsFetched;
				if(getAllKeywordsFromDict.next())
					noOfRecords++;
				getAllKeywordsFromDict.close();
		
				outputXml.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXml.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", String.valueOf(noOfRecords)));

				getAllAliasesFromDict=(ResultSet)getKeywordsList.getObject(12);
				int index=0;
				int previousKeywordIndex=0;
				int keywordIndex;
				StringBuffer aliasBuffer = new StringBuffer(50);
				aliasBuffer.append("<Aliases>");
				// Aliases go in before each keyword's closing tag; offset counts the text already inserted
				int offset = 0;
				// Alias rows must arrive grouped by keyword index. A change of index closes and
				// inserts the finished block for the previous keyword. A previousKeywordIndex of 0
				// means no group has started yet.
				while(getAllAliasesFromDict.next()){
					keywordIndex=getAllAliasesFromDict.getInt(1);
					String alias=getAllAliasesFromDict.getString(3);
					if(keywordIndex == previousKeywordIndex){
						aliasBuffer.append("<Alias>");
						aliasBuffer.append(getAllAliasesFromDict.wasNull()?null:alias.trim());
						aliasBuffer.append("</Alias>");
					}else if(previousKeywordIndex != 0){
						aliasBuffer.append("</Aliases>");
						// The stored positions predate all insertions, so each one is shifted by
						// the length already inserted. This holds only if alias groups come in the
						// same order as the keywords were written. For example, keywords closing
						// at 120 and 260 with a first block of 40 characters get their blocks
						// inserted at 120 and then at 300.
						index = (Integer)keywordPositions.get(new Integer(previousKeywordIndex));
						index += offset;
						outputXml.insert(index,aliasBuffer.toString());
						offset += aliasBuffer.length();
						previousKeywordIndex = keywordIndex;
						// The row that changed the index starts the new block, so it is not lost.
						aliasBuffer = new StringBuffer("<Aliases>");
						aliasBuffer.append("<Alias>");
						aliasBuffer.append(getAllAliasesFromDict.wasNull()?null:alias.trim());
						aliasBuffer.append("</Alias>");
					}else{
						previousKeywordIndex = keywordIndex;
						aliasBuffer.append("<Alias>");
						aliasBuffer.append(getAllAliasesFromDict.wasNull()?null:alias.trim());
						aliasBuffer.append("</Alias>");
					}
				}
				getAllAliasesFromDict.close();
				// The last group has no following row to trigger its flush, so it is inserted
				// here. An empty alias cursor leaves previousKeywordIndex at 0, and nothing is
				// inserted.
				if(previousKeywordIndex != 0){
					aliasBuffer.append("</Aliases>");
					index = (Integer)keywordPositions.get(new Integer(previousKeywordIndex));
					index += offset;
					outputXml.insert(index,aliasBuffer.toString());
				}
			}else if(returnCode==-50112){
				outputXml.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched", "0"));
				outputXml.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords", "0"));
			}else{
				outputXml.append(xmlGeneratorObject.writeValueOf("Error", JTSDBError.getMessage(returnCode,con,userDbId)));
			}
			outputXml.append(xmlGeneratorObject.closeOutputFile("NGOGetKeywordsList"));
		}catch(SQLException sqlExcep){
			// Each failure is logged at debug level first. Only SQL errors, general exceptions and
			// Errors carry detail text.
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
			// Only the statement is closed here. The result sets are closed only on the success
			// path.
			try{
				if(getKeywordsList!=null)
					getKeywordsList.close();
			}catch(Exception exception){}
			if(mainCode!=0)
				throw new JTSException(mainCode,subCode);
		}
		return outputXml.toString();
	}
}
