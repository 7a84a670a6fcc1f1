/*
 * Runs the PRTGetAliasList stored procedure for a user, host and optional group. The request's
 * Keyword values are packed into up to twenty string parameters, and start position and page size
 * parameters follow. The first result set gives a status, with -50112 rewritten to 0. On success,
 * the second result set is grouped by consecutive keyword name into KeywordProperty elements, each
 * with its Aliases, and a third result set supplies the fetched and total record counts. Failures
 * map to JTSException codes in the same way as in NGOGetAlarmsForMail.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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
import java.sql.Types;

public class NGOGetAliasList extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException {

		int UserDBId;
		short noOfRecordsToFetch = 0;
		short groupIndex = 0;
		StringBuffer outputXML = null;

		int errorCode = 0;
		String errorDescription = null;
		CallableStatement pstmtGetKey = null;
		// Index of the next keyword parameter to fill, from 4 up to 23.
		int colName		= 1;
		ResultSet rs = null;
		String cabinetName="";

		try {

			cabinetName = xmlParserData.getValueOf("CabinetName");
			//Get values from XMLParser object for input parameters
			UserDBId = Integer.parseInt(xmlParserData.getValueOf("UserDBId"));

			String groupIndexStr = xmlParserData.getValueOf("GroupIndex");

			groupIndex  = groupIndexStr.equals("") ? (short)0 : Short.parseShort(groupIndexStr);

			pstmtGetKey	= con.prepareCall("exec PRTGetAliasList ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

			pstmtGetKey.setInt(1,  UserDBId);
			pstmtGetKey.setString(2,DatabaseTransactionServer.hostName);
			pstmtGetKey.setShort(3, groupIndex);

			colName = 4; //Parameters for keywords starts from 4 and ends at 23
			int noOfRec = xmlParserData.getNoOfFields("Keyword");
			if(noOfRec > 0) {
				// Keywords are packed into Char255-separated chunks of at most 255 characters per parameter
				StringBuffer strBuff = new StringBuffer(255);
				String tempString = xmlParserData.getFirstValueOf("Keyword");
				// A first keyword whose length plus the separator passes 255 is not added to the
				// chunk.
				if( (tempString.length() + 1) <= 255 ) {
					strBuff.append(tempString);
					strBuff.append(JTSConstant.Char255);
				}
				// Example: three keywords of 100 characters give chunks of 101 and 202 characters.
				// The third would reach 303, so the two-keyword chunk goes to parameter 4, and the
				// third starts a new chunk that is sent as parameter 5 after the loop. The loop
				// stops once parameter 23 is used, so any further keywords are ignored.
				for(int i=1; i<noOfRec && colName<=23; i++ ){
					tempString = xmlParserData.getNextValueOf("Keyword");
					if( (strBuff.length() + tempString.length() + 1) <= 255 ) {
						strBuff.append(tempString);
						strBuff.append(JTSConstant.Char255);
					}
					else{
						pstmtGetKey.setString(colName++,strBuff.toString());
						strBuff = new StringBuffer(255);
						strBuff.append(tempString);
						strBuff.append(JTSConstant.Char255);
					}
				}
				// The last open chunk is sent only if a parameter slot is still free.
				if( colName<=23 )
					pstmtGetKey.setString(colName++,strBuff.toString());
			}

			// Unused slots are set to SQL NULL; with no keywords, all of parameters 4 to 23 are
			// NULL.
			for (int i=colName; i<=23; i++){
				pstmtGetKey.setNull(i,Types.CHAR);
			}

			// StartPos and NoOfRecordsToFetch must be numeric; an empty or invalid value throws
			// NumberFormatException and ends as code -1012.
			short tmpStartPos = Short.parseShort(xmlParserData.getValueOf("StartPos"));
			short tmpNoOfRecords = Short.parseShort(xmlParserData.getValueOf("NoOfRecordsToFetch"));

			// The page size is capped at batchSize; for example, a request for 500 with batchSize
			// 100 sends 100.
			noOfRecordsToFetch = tmpNoOfRecords < (short) DatabaseTransactionServer.batchSize ? tmpNoOfRecords : (short) DatabaseTransactionServer.batchSize;
			// A start position of zero or less, and likewise a page size of zero or less, is sent
			// as NULL.
			if(tmpStartPos > 0){
				pstmtGetKey.setShort(24,tmpStartPos);
			}else{
				pstmtGetKey.setNull(24,Types.SMALLINT);
			}
			if(noOfRecordsToFetch > 0 ){
				pstmtGetKey.setShort(25,noOfRecordsToFetch);
			}else{
				pstmtGetKey.setNull(25,Types.INTEGER);
			}
			pstmtGetKey.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( cabinetName ) );
			pstmtGetKey.execute();

			rs = pstmtGetKey.getResultSet();
			outputXML = new StringBuffer(500);


			outputXML.append(xmlGen.createOutputFile("NGOGetAliasList"));
			int status = 0;
			// Only the first row of the status result set is read.
			if ( rs != null && rs.next()){
				status = rs.getInt(1);				
			}
			// no data found is reported as success
			if(status==-50112){
				status =0;
			}
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

			if( status < 0 ) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, UserDBId)));
			}else{
				String prevKeywordName = "";
				int foundAnyRows = 0;
				outputXML.append("<Keywords>\n");
				if(pstmtGetKey.getMoreResults()){
					rs = pstmtGetKey.getResultSet();
					while(rs.next()){
						String keywordName = rs.getString(1);
						String aliasName = rs.getString(3);
						// Only consecutive rows with the same keyword are merged, so a keyword
						// whose rows are not adjacent produces separate KeywordProperty elements.
						// wasNull here refers to column 3, the alias.
						if(keywordName.equals(prevKeywordName)){
							outputXML.append(xmlGen.writeValueOf("Alias", rs.wasNull()?null: aliasName.trim()));
							
						}else{
							// An empty previous name marks the first group, which has nothing to
							// close yet.
							if(prevKeywordName.equals("") == false){
								outputXML.append("  </Aliases>\n");
								outputXML.append("  </KeywordProperty>\n");
							}
							foundAnyRows = 1;
							outputXML.append("  <KeywordProperty>\n");
							outputXML.append(xmlGen.writeValueOf("Keyword", keywordName == null ? null : keywordName.trim()));
							outputXML.append("  <Aliases>\n");
							outputXML.append(xmlGen.writeValueOf("Alias", rs.wasNull()?null:aliasName.trim()));
							prevKeywordName = keywordName;
						}
					}
					// Closes the group left open by the final row.
					if(foundAnyRows == 1){
						outputXML.append("  </Aliases>\n");
						outputXML.append("  </KeywordProperty>\n");
					}
				}
				// The third result set holds the record counts; it is read only if the second
				// result set existed or was skipped.
				if(pstmtGetKey.getMoreResults()){
					rs = pstmtGetKey.getResultSet();
					while(rs.next()){
						outputXML.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(rs.getShort(1))));
						outputXML.append(xmlGen.writeValueOf("TotalNoOfRecords", String.valueOf(rs.getShort(2))));
					}
				}
			}

			outputXML.append(xmlGen.closeOutputFile("NGOGetAliasList"));


		}catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1003;
			// Here any exception with vendor code 0 gets the JTSSQLError message, whatever its
			// SQLState.
			if (e.getErrorCode()==0){
				JTSSQLError jtsSQLError = new JTSSQLError(e.getSQLState());
				errorDescription = jtsSQLError.getMessage() + "(SQL State : " + e.getSQLState()+ ")";
			}
			else
			errorDescription = e.getMessage();
		}
		catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1012;
		}
		catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1001;
		}
		catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		}
		catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode = -1000;
			errorDescription = e.toString();
		}
		finally {
			try {
				if (pstmtGetKey != null){
					pstmtGetKey.close();					
					pstmtGetKey=null;	
				}
			}
			catch (Exception e) { }

			// The statement is closed before either returning the XML or throwing.
			if(errorCode == 0 ) {
				return(outputXML.toString());
			}else{
				throw new JTSException(errorCode , errorDescription);
			}
		}
	}
}
