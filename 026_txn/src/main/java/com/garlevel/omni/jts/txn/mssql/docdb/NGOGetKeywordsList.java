/*
 * Returns one page of dictionary keywords as XML, optionally filtered by name pattern, group and
 * authorization flag, from the PRTGetAllKeyWordFromDict stored procedure. The procedure's results
 * are read in order: a status, the keyword rows, one result that is skipped, and the alias rows.
 * Each keyword element is written with its buffer offset remembered in a map, and aliases are
 * later inserted at those offsets. Failures become numeric codes thrown as JTSException after the
 * statement is closed, with the same mapping as NGOGetIDFromName.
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
import java.util.HashMap;

public class  NGOGetKeywordsList
extends NGOServerInterface {
	public String execute(Connection con, XMLParser objParser,	XMLGenerator objGen)
		throws JTSException {

		StringBuffer buffer = null;
		CallableStatement callableStatement = null;
		int errCode = 0;
		String errorMessage = null;

		try {

			int lngUserDBId =Integer.parseInt(objParser.getValueOf("UserDBId"));
			String strTemp = objParser.getValueOf("QueryOnName");
			// The name pattern goes through the parser's SQL conversion only when it is non-empty;
			// an empty pattern is later sent as a NULL filter.
			String strQueryOnName = strTemp.equals("")?"":objParser.convertToSQLString(strTemp);
			strTemp = new String(objParser.getValueOf("AuthorizationFlag"));
			char chrAuthorizationFlag = strTemp.equals("")?0:strTemp.charAt(0);
			strTemp = objParser.getValueOf("GroupIndex");
			// Values are parsed as short, so anything outside -32768..32767 throws
			// NumberFormatException and ends as -1012; StartPos and NoOfRecordsToFetch have no
			// default.
			short shrGroupIndex = strTemp.equals("")?0:Short.parseShort(strTemp);
			short shrStartPos = Short.parseShort(objParser.getValueOf("StartPos"));
			short shrNoOfRecordsToFetch = Short.parseShort(objParser.getValueOf("NoOfRecordsToFetch"));
			// The page size is capped at the server batch size, e.g. a request for 500 with a
			// batch size of 100 fetches 100.
			shrNoOfRecordsToFetch = (short)(shrNoOfRecordsToFetch < DatabaseTransactionServer.batchSize?
									shrNoOfRecordsToFetch:DatabaseTransactionServer.batchSize);
			//Generate SQL query
			callableStatement = con.prepareCall("exec PRTGetAllKeyWordFromDict ?,?,?,?,?,?,?");
			callableStatement.setInt(1,lngUserDBId);
			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			callableStatement.setShort(3,shrGroupIndex);
			// A start position of 0 or less is sent as NULL, as is a page size of 0 or less below.
			if(shrStartPos > 0){
				callableStatement.setShort(4,shrStartPos);
			}
			else{
				callableStatement.setNull(4, java.sql.Types.SMALLINT);
			}
			if(strQueryOnName.equals("")){
				callableStatement.setNull(5, java.sql.Types.CHAR);
			}
			else{
				// '*' is turned into the SQL wildcard, so "inv*" is sent as "inv%".
				callableStatement.setString(5, strQueryOnName.replace('*','%'));
			}
			if(chrAuthorizationFlag != 0){
				callableStatement.setString(6,String.valueOf(chrAuthorizationFlag));
			}
			else{
				callableStatement.setNull(6, java.sql.Types.CHAR);
			}
			if(shrNoOfRecordsToFetch > 0){
				callableStatement.setShort(7,shrNoOfRecordsToFetch);
			}
			else{
				callableStatement.setNull(7, java.sql.Types.INTEGER);
			}
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));

			callableStatement.execute();
			int shrNoOfRecordsFetched=0,shrTotalNoOfRecords = 0;
			HashMap hmKeywords = new HashMap();
			int shrAliasPos = 0,shrInsertPos = 0;
			String strKeywordIndex = new String();
			ResultSet rsKeywords = callableStatement.getResultSet();
			int shrStatus = 0;
			// Every row of the first result is read and the last row's value wins; -50112 is
			// treated as success (0).
			if(rsKeywords != null) {
				while(rsKeywords.next()) {
					shrStatus = rsKeywords.getInt(1);
					if(shrStatus == -50112) {
						shrStatus = 0;
					}
				}
			}
			buffer = new StringBuffer(500);
			buffer.append(objGen.createOutputFile("NGOGetKeywordsList"));
			if(shrStatus >= 0) {
				buffer.append(objGen.writeValueOf("Status", String.valueOf(shrStatus)));
				if(callableStatement.getMoreResults()) {
					rsKeywords = callableStatement.getResultSet();
					// Reading stops at the capped page size even when the procedure returns more
					// rows.
					while(shrNoOfRecordsToFetch > shrNoOfRecordsFetched && rsKeywords.next()) {
						shrNoOfRecordsFetched++;
						buffer.append("<KeywordProperty>\n");
						int lngKeywordIndex = rsKeywords.getInt(1);
						buffer.append(objGen.writeValueOf("KeywordIndex",String.valueOf(lngKeywordIndex)));
						buffer.append(objGen.writeValueOf("GroupIndex", String.valueOf(rsKeywords.getShort(2))));
						String strKeyword = rsKeywords.getString(3);
						buffer.append(objGen.writeValueOf("Keyword",rsKeywords.wasNull()?"":strKeyword.trim()));
						//Authorization Flag
						String strAuthFlag = rsKeywords.getString(4);
						buffer.append(objGen.writeValueOf("AuthorizationFlag",
						                                  String.valueOf(rsKeywords.wasNull()?0:strAuthFlag.charAt(0))));
						//Store position of Keywordindex in buffer, to be used later
						shrAliasPos = (buffer.length());
						hmKeywords.put(String.valueOf(lngKeywordIndex),String.valueOf(shrAliasPos));
						buffer.append("</KeywordProperty>\n");
					}
					// TotalNoOfRecords is the fetched count plus one if at least one more row
					// exists, e.g. 10 fetched with 25 available gives 11, so it signals a further
					// page rather than counting every row.
					shrTotalNoOfRecords = shrNoOfRecordsFetched;
					if(rsKeywords.next()) {
						shrTotalNoOfRecords ++;
					}
				}
			}
			// This moves past one result without reading it, so the getMoreResults call below
			// reaches the alias rows.
			if(shrStatus >= 0) {
				callableStatement.getMoreResults();
				rsKeywords = callableStatement.getResultSet();
			}
			if(shrStatus >= 0 && callableStatement.getMoreResults()) {
				rsKeywords = callableStatement.getResultSet();
				String strTemp1 = null, strAlias = null;
				int lngKeywordIndex = 0, lngTempKeywordIndex = 0;
				shrInsertPos = 0;
				StringBuffer strAliases = new StringBuffer();
				// Alias rows must be grouped by keyword index, and a change of index flushes the
				// group collected for the previous keyword. Index 0 acts as the "no group yet"
				// marker, and column 2 is read but not used.
				while(rsKeywords.next()) {
					strTemp1 = null;
					lngKeywordIndex = rsKeywords.getInt(1);
					rsKeywords.getInt(2);
					strTemp1 = rsKeywords.getString(3);
					strAlias = rsKeywords.wasNull()?"":strTemp1.trim();
					if(lngKeywordIndex != lngTempKeywordIndex) {
						if(lngTempKeywordIndex != 0) {
							strAliases.insert(0, "<Aliases>\n");
							strAliases.append("</Aliases>\n");
							shrAliasPos = Integer.parseInt((String)hmKeywords.get(String.valueOf(lngTempKeywordIndex)));
							// shrInsertPos holds the total length already inserted, because each
							// insert shifts later offsets: with keywords recorded at 120 and 300
							// and a 40-character first alias block, the second block goes in at
							// 340. This holds only when groups arrive in the order their keywords
							// were written.
							buffer.insert(shrAliasPos + shrInsertPos, strAliases.toString());
							shrInsertPos += strAliases.length();
							strAliases = new StringBuffer();
						}
						lngTempKeywordIndex = lngKeywordIndex;
					}
					//Generate aliases XML
					strAliases.append("<Alias>");
					strAliases.append(strAlias);
					strAliases.append("</Alias>\n");
				}
				// The last group has no following index change to trigger it, so it is flushed
				// here.
				if(lngTempKeywordIndex != 0) {
					strAliases.insert(0, "<Aliases>\n");
					strAliases.append("</Aliases>\n");
					shrAliasPos = Integer.parseInt((String)hmKeywords.get(String.valueOf(lngTempKeywordIndex)));
					buffer.insert(shrAliasPos + shrInsertPos, strAliases.toString());
				}
			}
			// The counts follow the whole keyword list; a negative status instead produces only an
			// Error message from JTSDBError.
			if(shrStatus >= 0) {
				buffer.append(objGen.writeValueOf("NoOfRecordsFetched",String.valueOf(shrNoOfRecordsFetched)));
				buffer.append(objGen.writeValueOf("TotalNoOfRecords",String.valueOf(shrTotalNoOfRecords)));
			}
			else {
				buffer.append(
						objGen.writeValueOf("Error",
											JTSDBError.getMessage(shrStatus, con, lngUserDBId))
					  );
			}
			buffer.append(objGen.closeOutputFile("NGOGetKeywordsList"));

			// On success the statement is closed here, so the finally block finds it null.
			callableStatement.close();  callableStatement = null;
			rsKeywords = null; strTemp = null; strQueryOnName = null;
			hmKeywords = null; strKeywordIndex = null;
		}
		catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("",sqlEx);
			errCode = -1003;
			if(sqlEx.getErrorCode() == 0){
				JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
				errorMessage = (new StringBuffer())
								.append(sqlError.getMessage())
								.append("(SQL State : ")
								.append(sqlEx.getSQLState())
								.append(")")
								.toString();
				sqlError = null;

			}else{
				errorMessage = sqlEx.getMessage();
			}
		}
		catch (NumberFormatException numEx) {
			DatabaseTransactionServer.errorlog.debug("",numEx);
			errCode = -1012;
		}
		catch (NullPointerException nulEx) {
			DatabaseTransactionServer.errorlog.debug("",nulEx);
			errCode = -1001;
		}
		catch (Exception jtsEx) {
			DatabaseTransactionServer.errorlog.debug("",jtsEx);
			errCode = -1000;
			errorMessage = jtsEx.toString();
		}
		catch(java.lang.Error errOZ) {
			errCode = -1000;
			errorMessage = errOZ.toString();
		}
		finally {
			// Close failures are ignored so that the error code set by a handler is still thrown.
			try {
				if(callableStatement != null){
					callableStatement.close();
					callableStatement = null;
				}
			}
			catch(Exception e) {}
			if(errCode != 0)
				throw new JTSException(errCode, errorMessage);
		}
		return buffer.toString();
	}
}
