/*
 * Runs a document search on SQL Server through one stored procedure call and turns its result sets
 * into an XML response string. Request values are read from the parsed input XML and bound to
 * parameters 1 to 69. List values are joined into delimited strings and spread over groups of
 * fixed-size parameters. The result sets are read strictly in order: a status row, then, if the
 * status is not negative, document rows, hit rows, record counts and, when the matching request
 * flags are set, a maximum hit count, keyword rows and data field rows. Hits, keywords and data
 * fields are inserted back into the document XML already written, at remembered buffer positions,
 * so each insertion shifts the positions of every later result. Any failure is logged and rethrown
 * as a JTSException with a numeric code.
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

import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Search transaction that follows the NGOServerInterface contract: the request arrives as parsed
 * XML and the XML reply is returned as a string.
 */
public class NGOSearchDocumentExt extends NGOServerInterface {
	/**
	 * Builds the whole reply in one StringBuffer and returns it. The statement is closed in the
	 * finally block, and any caught failure turns into a JTSException thrown from there, so the
	 * return is reached only on success.
	 */
	public String execute(Connection con , XMLParser ipXML , XMLGenerator opXML) throws JTSException {
		// Most of these ints are reused as scratch counters and positions in several unrelated
		// steps. iOperCount, for example, counts list entries, then holds a string length, and
		// finally holds the procedure status.
		int errCode = 0, userDBId = 0, iDBHitCount = 0, iOperCount = 0, iNoOfDocuments = 0, iTotalRecords = 0, dataAlso = 0, iNoOfRecordsFetched=0, iEndIndex = 0;
		String errMsg = null, cabinetName = null, strValue = null;
		int iCnt = 0, iJ =0;
		StringBuffer opBuf = null;
		char dataAlsoFlagChar = '\0';
		char thumbNailFlag = '\0';
		char maximumHitCountFlag = '\0';
		char keywordAlsoFlag = '\0';
        // Keyed by the result sequence number read from document column 56. Here it holds the
        // position just after a result's closing Document tag, where its Hits block goes. The
        // data-field step clears it and reuses it for per-result field strings.
        Hashtable outPosHT = new Hashtable();	//used only for hits, data definition and fields operation
        // Sequence number to the position inside the result's DataDefinition element where a
        // Fields block is inserted. Kept current as hits and keywords are inserted ahead of it.
        Hashtable fieldOutPosHT = new Hashtable();
        // Sequence number to the position just before the result's closing Document tag, where its
        // Keywords block is inserted.
        Hashtable keyOutPosHT = new Hashtable();

		CallableStatement cstmt = null;
		ResultSet rs = null, fetchRS = null;
		try{
			cabinetName = ipXML.getValueOf("CabinetName");
			// The bindings below fill parameters 1 to 69. Each step sets its own slot or group of
			// slots, binding either a value or a typed null, so that every parameter is bound
			// before execute.
			cstmt = con.prepareCall("exec PRTSearchDocument1 ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			userDBId = Integer.parseInt(ipXML.getValueOf("UserDBId"));
			cstmt.setInt(1, userDBId);

			// Parameter 2 is this server's host name, not a value taken from the request.
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			iCnt = 3;
			// Folder indexes are joined as "(a,b,c)" and cut into 255-character pieces across
			// parameters 3 to 7. A 600-character list gives 3 = chars 0–255, 4 = 255–510 and 5 =
			// 510–600. For slot 6 the start is 765, past the end, so substring throws and the
			// catch nulls the slots that remain.
			iOperCount = ipXML.getNoOfFields("LookInFolder");
			if (iOperCount > 0){
				opBuf = new StringBuffer(500);
				opBuf.append("(");
				opBuf.append(ipXML.getFirstValueOf("LookInFolder", 0));
				
				// The pre-decrement makes this run count − 1 times, because the first value is
				// already appended. With 3 folders it appends 2 more.
				for(; --iOperCount>0; ){
					opBuf.append(",");
					opBuf.append(ipXML.getNextValueOf("LookInFolder"));
				}
				opBuf.append(")");

				try{
					iOperCount = opBuf.length();
					iJ = 0;
					for(iCnt = 3; iCnt < 8; ++iCnt){
						cstmt.setString(iCnt, opBuf.substring(iJ, (iOperCount - iJ) >= 255 ? iJ + 255 : iOperCount));
						iJ += 255;
					}
				}catch(StringIndexOutOfBoundsException strIndex){
					// Fills the remaining slots with nulls from where the split stopped. Slots
					// from 8 on are bound again by the steps below.
					for(; iCnt < 25; ++iCnt)
						cstmt.setNull(iCnt, Types.INTEGER);
				}
			}else
				for(iCnt = 3; iCnt < 8; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);

			// Each scalar field below follows the same rule: an empty request value becomes a
			// typed SQL null, and anything else is passed through.
			strValue = ipXML.getValueOf("IncludeSubFolder");

			if(strValue.equals(""))
				cstmt.setNull(8, Types.CHAR);
			else
				cstmt.setString(8, strValue);

			strValue = ipXML.getValueOf("Name");
			if(strValue.equals(""))
				cstmt.setNull(9, Types.CHAR);
			else
				cstmt.setString(9, ipXML.convertToSQLString(strValue).replace('*', '%'));

			strValue = ipXML.getValueOf("Owner");
			if(strValue.equals(""))
				cstmt.setNull(10, Types.CHAR);
			else
				cstmt.setString(10, ipXML.convertToSQLString(strValue).replace('*', '%'));

			strValue = ipXML.getValueOf("CreationDateRange");
			if(strValue.equals(""))
				cstmt.setNull(11, Types.CHAR);
			else
				cstmt.setString(11, strValue);

			strValue = ipXML.getValueOf("ExpiryDateRange");
			if(strValue.equals(""))
				cstmt.setNull(12, Types.CHAR);
			else
				cstmt.setString(12, strValue);

			strValue = ipXML.getValueOf("AccessedDateRange");
			if(strValue.equals(""))
				cstmt.setNull(13, Types.CHAR);
			else
				cstmt.setString(13, strValue);

			strValue = ipXML.getValueOf("RevisedDateRange");
			if(strValue.equals(""))
				cstmt.setNull(14, Types.CHAR);
			else
				cstmt.setString(14, strValue);

			// The DataDefinitions element is located by its start and end positions in the
			// request. DataDefIndex entries are counted only inside that range and sent as
			// "(1,2,3)" in parameter 15.
			iCnt = ipXML.getStartIndex("DataDefinitions", 0, 0);
			iOperCount = ipXML.getEndIndex("DataDefinitions", 0, 0);

			// If the element is missing or empty, the end index is not past the start, and
			// parameter 15 is null.
			if(iOperCount > iCnt){
				iOperCount = ipXML.getNoOfFields("DataDefIndex", iCnt, iOperCount);

				if(iOperCount > 0){
					opBuf = new StringBuffer(255);
					opBuf.append("(");
					opBuf.append(ipXML.getFirstValueOf("DataDefIndex", iCnt));
					for(; --iOperCount > 0; ){
						opBuf.append(",");
						opBuf.append(ipXML.getNextValueOf("DataDefIndex"));
					}
					opBuf.append(")");
					cstmt.setString(15, opBuf.toString());
				}else
					cstmt.setNull(15, Types.CHAR);
			}else
				cstmt.setNull(15, Types.CHAR);


			// Parameter 16 takes a DataDefIndex value, and parameters 17 to 21 take the
			// data-definition criteria. All six are null when the DataDefCriterion element is
			// missing.
			iCnt = ipXML.getStartIndex("DataDefCriterion", 0, 0);
			iEndIndex = ipXML.getEndIndex("DataDefCriterion", 0, 0);

			if(iEndIndex > iCnt){
				strValue = ipXML.getValueOf("DataDefIndex");
				if(strValue.equals(""))
					cstmt.setNull(16, Types.INTEGER);
				else
					cstmt.setInt(16, Integer.parseInt(strValue.trim()));

				iOperCount = ipXML.getNoOfFields("DataDefCriteria", iCnt, iEndIndex);

				if(iOperCount > 0){
					opBuf = new StringBuffer(500);
					iJ = 0;
					// Each criterion is encoded as DataDefIndex, IndexId, Operator, value and
					// JoinCondition, separated by Char255 and ended by Char252. Criteria are
					// appended back to back in request order.
					while(--iOperCount >=0){
						// Each search starts where the previous criterion ended (iCnt = iJ below),
						// so successive calls return successive DataDefCriteria elements.
						iCnt = ipXML.getStartIndex("DataDefCriteria", iCnt, iEndIndex);
						iJ = ipXML.getEndIndex("DataDefCriteria", iCnt, iEndIndex);

						opBuf.append(ipXML.getValueOf("DataDefIndex", iCnt, iJ));
						opBuf.append(JTSConstant.Char255);
						opBuf.append(ipXML.getValueOf("IndexId", iCnt, iJ));
						opBuf.append(JTSConstant.Char255);
						opBuf.append(ipXML.getValueOf("Operator", iCnt, iJ));
						opBuf.append(JTSConstant.Char255);
						opBuf.append(ipXML.convertToSQLString(ipXML.getValueOf("IndexValue", iCnt, iJ)).replace('*', '%'));
						opBuf.append(JTSConstant.Char255);
						opBuf.append(ipXML.getValueOf("JoinCondition", iCnt, iJ));
						opBuf.append(JTSConstant.Char252);

						iCnt = iJ;
					}

					try{
						strValue = opBuf.toString();
						iOperCount = strValue.length();
						iJ = 0;
						for(iCnt = 17; iCnt < 22; ++iCnt){
							// Same 255-character split as the folder list, here over parameters 17
							// to 21. When a slot's start lies past the end, substring throws and
							// the catch nulls the remaining slots.
							cstmt.setString(iCnt, strValue.substring(iJ, (iOperCount - iJ) > 255 ? iJ + 255 : iOperCount));
							iJ += 255;
						}
					}catch(StringIndexOutOfBoundsException strIndex){
						for(;iCnt < 22; ++iCnt)
							cstmt.setNull(iCnt, Types.CHAR);
					}
				}else
					for(iCnt = 17; iCnt < 22; ++iCnt)
						cstmt.setNull(iCnt, Types.CHAR);
			}else
				for(iCnt = 16; iCnt < 22; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);

				// Runs for every request. The else above governs only its for loop.
				strValue = ipXML.getValueOf("SearchScope");
				if(strValue.equals(""))
					cstmt.setNull(22, Types.INTEGER);
				else
					cstmt.setInt(22, Integer.parseInt(strValue.trim()));

			// Previous-list documents are encoded as "DocumentIndex#ParentFolderIndex#Reference,"
			// and packed into parameters 23 to 27, each piece holding at most 8000 characters.
			iJ = ipXML.getStartIndex("PreviousList", 0, 0);
			iOperCount = ipXML.getEndIndex("PreviousList", 0, 0);

			iTotalRecords = ipXML.getNoOfFields("Document", iJ, iOperCount);
			if(iTotalRecords > 0){
				iCnt = 23;
				opBuf = new StringBuffer(8000);
				StringBuffer docBuf = new StringBuffer(8000);

				while(--iTotalRecords >=0){
					iJ = ipXML.getStartIndex("Document", iJ, iOperCount);
					iDBHitCount = ipXML.getEndIndex("Document", iJ, iOperCount);

					docBuf.append(ipXML.getValueOf("DocumentIndex", iJ, iDBHitCount));
					docBuf.append("#");
					docBuf.append(ipXML.getValueOf("ParentFolderIndex", iJ, iDBHitCount));
					docBuf.append("#");
					docBuf.append(ipXML.getValueOf("Reference", iJ, iDBHitCount));
					docBuf.append(",");

					iJ = iDBHitCount;

				 // Prev List will be 8000 Chars only
					if((opBuf.length()+docBuf.length()) > 8000){
						cstmt.setString(iCnt++, opBuf.toString());
						opBuf = new StringBuffer(docBuf.toString());
						docBuf = new StringBuffer(8000);
					}else{
						opBuf.append(docBuf);
						docBuf = new StringBuffer(8000);
					}
				}

				// The last, partly filled piece is always bound, and the unused slots up to 27 are
				// nulled.
				cstmt.setString(iCnt++, opBuf.toString());
				for(; iCnt < 28; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);
			}else
				for(iCnt = 23; iCnt < 28; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);

            // Global index criteria go into parameters 28 to 32. Each is encoded as
            // IndexType=IndexId, Char255, Operator, Char255, value, Char248, JoinCondition,
            // Char252.
            iCnt=28;
			iJ = ipXML.getStartIndex("GlobalIndexCriterion", 0, 0);
			iOperCount = ipXML.getEndIndex("GlobalIndexCriterion", 0, 0);

			// Counted without the start and end range that the loop below uses for its lookups.
			iTotalRecords = ipXML.getNoOfFields("GlobalIndexCriteria");
			if(iTotalRecords > 0){
                StringBuffer sBuff = new StringBuffer(255);
				while(--iTotalRecords >=0){
					iJ = ipXML.getStartIndex("GlobalIndexCriteria", iJ, iOperCount);
					iDBHitCount = ipXML.getEndIndex("GlobalIndexCriteria", iJ, iOperCount);

					sBuff.append(ipXML.getValueOf("IndexType", iJ, iDBHitCount));
					sBuff.append("=");
					sBuff.append(ipXML.getValueOf("IndexId", iJ, iDBHitCount));
					sBuff.append(JTSConstant.Char255);
					sBuff.append(ipXML.getValueOf("Operator", iJ, iDBHitCount));
					sBuff.append(JTSConstant.Char255);
					sBuff.append(ipXML.convertToSQLString(ipXML.getValueOf("IndexValue", iJ, iDBHitCount)).replace('*', '%'));
					sBuff.append(JTSConstant.Char248);
					sBuff.append(ipXML.getValueOf("JoinCondition", iJ, iDBHitCount));
					sBuff.append(JTSConstant.Char252);

					iJ = iDBHitCount;
					strValue=sBuff.toString();
					
					// Once the buffer reaches 255 characters, its first 255 are bound to the next
					// slot and the rest is carried over into the next criterion's buffer. Each
					// criterion therefore flushes at most one 255-character slot.
					if (strValue.length()>=255)
					{
						try{
							cstmt.setString(iCnt++, strValue.substring(0,255));
							sBuff = new StringBuffer(255);
							sBuff.append(strValue.substring(255));
						}catch(StringIndexOutOfBoundsException strIndex){
							sBuff = new StringBuffer(255);
						}
					}//endif
				}

				// The carried remainder is bound only while a slot below 33 is still free. Any
				// slots left after that are nulled.
				if(iCnt<33)
				{
					if (sBuff!=null && sBuff.length()>0)
					{
						cstmt.setString(iCnt++,sBuff.toString());
					}
					for(; iCnt < 33; ++iCnt)
						cstmt.setNull(iCnt, Types.CHAR);
				}//endif
			}else
				for(iCnt =28; iCnt < 33; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);

			strValue = ipXML.getValueOf("SearchOnAlias");
			if(strValue.equals(""))
				cstmt.setNull(33, Types.CHAR);
			else
				cstmt.setString(33, strValue);

			strValue = ipXML.getValueOf("MainGroupId");
			if(strValue.equals(""))
				cstmt.setNull(34, Types.SMALLINT);
			else
				cstmt.setShort(34, Short.parseShort(strValue.trim()));

				// Runs for every request. Keywords are converted to SQL wildcard form, each
				// followed by Char255, and packed into 255-character groups across parameters 35
				// to 45.
				iOperCount = ipXML.getNoOfFields("Keyword");
			if(iOperCount > 0){
                iCnt=35;
				opBuf = new StringBuffer(255);
				while(--iOperCount>=0){
					strValue = ipXML.getNextValueOf("Keyword");
					strValue = ipXML.convertToSQLString(strValue).replace('*', '%');
					// Flushes the current group before an append that would bring it to 255
					// characters or more. The keyword then starts the next group.
					if(opBuf.length() + strValue.length() >= 255) {
						cstmt.setString(iCnt++, opBuf.toString());
						opBuf = new StringBuffer(255);
					}//endif
					opBuf.append(strValue);
					opBuf.append(JTSConstant.Char255);
				}//endwhile
				// The last group is always bound, even when it is empty. The slots left up to 45
				// are nulled.
				cstmt.setString(iCnt++, opBuf.toString());
				for(; iCnt < 46; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);
			}else
				for(iCnt = 35; iCnt < 46; ++iCnt)
					cstmt.setNull(iCnt, Types.CHAR);

				strValue = ipXML.getValueOf("StartFrom");
				if(strValue.equals(""))
					cstmt.setNull(46, Types.INTEGER);
				else
					cstmt.setInt(46, Integer.parseInt(strValue.trim()));

				strValue = ipXML.getValueOf("NoOfRecordsToFetch");
				// Without an explicit page size, the server-wide batch size is used.
				if(strValue.equals(""))
					cstmt.setInt(47, DatabaseTransactionServer.batchSize);
				else
					cstmt.setInt(47, Integer.parseInt(strValue.trim()));

			strValue = ipXML.getValueOf("OrderBy");
			// Maps the numeric OrderBy code to a column name for parameter 48. An empty value
			// gives 0, which falls to the default, as does any code outside 1 to 20. For example,
			// 4 gives "CreatedDatetime".
			iCnt = strValue.equals("") ? 0 : Integer.parseInt(strValue.trim());
			switch(iCnt){
			case 1:
				cstmt.setString(48, "DocumentIndex");
				break;
			case 2:
				cstmt.setString(48, "Name");
				break;
			case 3:
				cstmt.setString(48, "Owner");
				break;
			case 4:
				cstmt.setString(48, "CreatedDatetime");
				break;
			case 5:
				cstmt.setString(48, "RevisedDateTime");
				break;
			case 6:
				cstmt.setString(48, "AccessedDateTime");
				break;
			case 7:
				cstmt.setString(48, "DataDefinitionIndex");
				break;
			case 8:
				cstmt.setString(48, "DocumentType");
				break;
			case 9:
				cstmt.setString(48, "AppName");
				break;
			case 10:
				cstmt.setString(48, "NoOfPages");
				break;
			case 11:
				cstmt.setString(48, "DocumentSize");
				break;
			case 12:
				cstmt.setString(48, "DocumentLock");
				break;
			case 13:
				cstmt.setString(48, "DocStatus");
				break;
			case 14:
				cstmt.setString(48, "ExpiryDateTime");
				break;
			case 15:
				cstmt.setString(48, "FinalizedFlag");
				break;
			case 16:
				cstmt.setString(48, "FinalizedDateTime");
				break;
			case 17:
				cstmt.setString(48, "CheckOutStatus");
				break;
			case 18:
				cstmt.setString(48, "DocumentOrderNo");
				break;
			case 19:
				cstmt.setString(48, "FieldValues");
				break;
			case 20:
				cstmt.setString(48, "LuceneRank");
				break;
			default :
				cstmt.setString(48, "DocumentIndex");
				break;
			}

			strValue = ipXML.getValueOf("SortOrder");
				if(strValue.equals(""))
					cstmt.setNull(49, Types.CHAR);
				else
					cstmt.setString(49, strValue);

			strValue = ipXML.getValueOf("ReferenceFlag");
			if(strValue.equals(""))
				cstmt.setNull(50, Types.CHAR);
			else
				cstmt.setString(50, strValue);

			strValue = ipXML.getValueOf("DocumentType");
			if(strValue.equals(""))
				cstmt.setNull(51, Types.CHAR);
			else
				cstmt.setString(51, strValue);

			strValue = ipXML.getValueOf("CreatedByAppName");
			if(strValue.equals(""))
				cstmt.setNull(52, Types.CHAR);
			else
				cstmt.setString(52, strValue);

			strValue = ipXML.getValueOf("NoOfPagesCriteria");
			if(strValue.equals(""))
				cstmt.setNull(53, Types.CHAR);
			else
				cstmt.setString(53, strValue);

			strValue = ipXML.getValueOf("DocumentSizeCriteria");
			if(strValue.equals(""))
				cstmt.setNull(54, Types.CHAR);
			else
				cstmt.setString(54, strValue);

			strValue = ipXML.getValueOf("Author");
			if(strValue.equals(""))
				cstmt.setNull(55, Types.CHAR);
			else
				cstmt.setString(55, ipXML.convertToSQLString(strValue).replace('*', '%'));

			strValue = ipXML.getValueOf("CheckOutStatus");
			if(strValue.equals(""))
				cstmt.setNull(56, Types.CHAR);
			else
				cstmt.setString(56, strValue);

			// The first character is kept to decide later whether the maximum-hit-count result set
			// must be read.
			strValue = ipXML.getValueOf("MaximumHitCountFlag");
			if(strValue.equals(""))
				cstmt.setNull(57, Types.CHAR);
			else{
				maximumHitCountFlag = strValue.charAt(0);
				cstmt.setString(57, strValue);
			}

			strValue = ipXML.getValueOf("CheckOutByUser");
			if(strValue.equals(""))
				cstmt.setNull(58, Types.CHAR);
			else
				cstmt.setString(58, strValue);

			// Unlike most fields, this one defaults to "N" instead of a null.
			strValue = ipXML.getValueOf("SearchOnPreviousVersions");
			if(strValue.equals(""))
				cstmt.setString(59, "N");
			else
				cstmt.setString(59, strValue);

			strValue = ipXML.getValueOf("SearchText");
			if(strValue.equals(""))
				cstmt.setNull(60, Types.CHAR);
			else
				cstmt.setString(60, strValue);

			strValue = ipXML.getValueOf("Rank");
			if(strValue.equals(""))
				cstmt.setNull(61, Types.CHAR);
			else
				cstmt.setString(61, strValue);

            // Object types are sent as "(a,b)" in parameter 62. The loop adds count − 1 further
            // values after the first.
            iOperCount = ipXML.getNoOfFields("ObjectType");
            if(iOperCount > 0){
                opBuf = new StringBuffer(500);
                opBuf.append("(");
                opBuf.append(ipXML.getFirstValueOf("ObjectType", 0));
                
                for(; iOperCount > 1; --iOperCount){
                    opBuf.append(",");
                    opBuf.append(ipXML.getNextValueOf("ObjectType"));
                }
                opBuf.append(")");
				cstmt.setString( 62,opBuf.toString());
            }else
				cstmt.setNull( 62,Types.CHAR);

			// Defaults to "N". Its first character decides whether the data-field result set is
			// read and the DDT tables are queried.
			strValue = ipXML.getValueOf("DataAlsoFlag");
			if(strValue.equals(""))
				strValue="N";

			cstmt.setString(63, strValue);
			dataAlsoFlagChar = strValue.charAt(0);
            
			// The first character decides whether each document row's binary column 52 is written
			// out as thumbnail image data.
			strValue = ipXML.getValueOf("ThumbNailAlsoFlag");
			if(strValue.equals(""))
				cstmt.setNull(64, Types.CHAR);
			else
            {
				thumbNailFlag = strValue.charAt(0);
				cstmt.setString(64, strValue);
            }

			strValue = ipXML.getValueOf("AnnotationFlag");
			if(strValue.equals(""))
				cstmt.setNull(65, Types.CHAR);
			else
				cstmt.setString(65, strValue.trim());

			strValue = ipXML.getValueOf("LinkDocFlag");
			if(strValue.equals(""))
				cstmt.setNull(66, Types.CHAR);
			else
				cstmt.setString(66, strValue.trim());
			
			// Defaults to "N", so the empty test below never matches. Parameter 67 therefore
			// always receives a value, and the first character decides whether the keyword result
			// set is read.
			strValue = ipXML.getValueOf("KeywordAlsoFlag");
			if(strValue.equals(""))
				strValue="N";

			keywordAlsoFlag = strValue.charAt(0);

			if(strValue.equals(""))
				cstmt.setNull(67, Types.CHAR);
			else
				cstmt.setString(67, strValue.trim());
			
			//String to retrieve sorting DDT field
			strValue = ipXML.getValueOf("SortDDTfield");
			if(strValue.equals(""))
				cstmt.setNull(68, Types.CHAR);
			else
				cstmt.setString(68, strValue);
			
			strValue = ipXML.getValueOf("Location");
			if(strValue.equals(""))
				cstmt.setNull(69, Types.CHAR);
			else
				cstmt.setString(69, strValue);

			// The timeout is looked up per cabinet from the server properties before the call
			// runs.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			cstmt.execute();
			// The first result set carries the status in its first column.
			rs = cstmt.getResultSet();

            opBuf = new StringBuffer(500);
            opBuf.append(opXML.createOutputFile("NGOSearchDocumentExt"));

			// iOperCount holds the status; without a status row it keeps its last value
			if(rs != null && (rs.next()))
					iOperCount = rs.getInt(1);

			// For this status code the reply reports Status 0 with an empty SearchResults block of
			// zero counts. iCnt = -1 stops any further result sets from being read.
			if(iOperCount == -50112){
				opBuf.append(opXML.writeValueOf("Status", "0"));
                opBuf.append("<SearchResults"+"><NoOfRecordsFetched>0</NoOfRecordsFetched><TotalNoOfRecords>0</TotalNoOfRecords><MaximumHitCount>0</MaximumHitCount>"+"</SearchResults>");
				iCnt=-1;
			}else{
				iCnt = 0;
				opBuf.append(opXML.writeValueOf("Status", String.valueOf(iOperCount)));
			}//end if else

				// Any other negative status is written as-is, together with the error text looked
				// up for that code.
				if(iOperCount < 0){
					iCnt = -1;
					if(iOperCount != -50112)
						opBuf.append(opXML.writeValueOf( "Error", JTSDBError.getMessage(iOperCount, con, userDBId)));
				}

			// The result sets after the status are consumed in the fixed order the procedure emits
			// them. Skipping a getMoreResults call would shift every later set onto the wrong
			// reader.
			if(iCnt >= 0){		//// Continue getting the record sets if status is not negative
				opBuf.append("<SearchResults"+">\n");
				if(cstmt.getMoreResults()){
					fetchRS = cstmt.getResultSet();
					// Writes one SearchResult/Document element per row. Columns are read by
					// position, and string columns are trimmed unless SQL null.
					while(fetchRS.next()){

						opBuf.append("<SearchResult"+">\n");	////Start SearchResult
						opBuf.append("<Document"+">\n");		////Start Document
												
						strValue = String.valueOf(fetchRS.getInt(1));
						opBuf.append(opXML.writeValueOf("ParentFolderIndex", strValue));

						strValue = fetchRS.getString(2);
						opBuf.append(opXML.writeValueOf("ReferenceFlag", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(3);
						opBuf.append(opXML.writeValueOf("LoginUserRights", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = String.valueOf(fetchRS.getInt(4));
						opBuf.append(opXML.writeValueOf("DocumentIndex", strValue));

						strValue = String.valueOf(fetchRS.getFloat(5));
						opBuf.append(opXML.writeValueOf("DocumentVersionNo", strValue));

						strValue = fetchRS.getString(7);
						opBuf.append(opXML.writeValueOf("DocumentName", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = String.valueOf(fetchRS.getInt(8));
						opBuf.append(opXML.writeValueOf("OwnerIndex", strValue));

						strValue = fetchRS.getString(9);
						opBuf.append(opXML.writeValueOf("CreationDateTime", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(10);
						opBuf.append(opXML.writeValueOf("RevisedDateTime", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(11);
						opBuf.append(opXML.writeValueOf("AccessDateTime", (fetchRS.wasNull() ? null : strValue.trim())));

						opBuf.append("<DataDefinition"+">\n");	////Start Data Definition
						strValue = String.valueOf(fetchRS.getInt(12));
						opBuf.append(opXML.writeValueOf("DataDefIndex", strValue));
                        // Remembers the position just before the closing DataDefinition tag.
                        // DataDefName is inserted there later, and the Fields block goes after it.
                        iJ = opBuf.length();
						opBuf.append("</DataDefinition"+">\n");	////End Data Definition

						strValue = fetchRS.getString(13);
						opBuf.append(opXML.writeValueOf("VersionFlag", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(14);
						opBuf.append(opXML.writeValueOf("DocumentType", (fetchRS.wasNull() ? null : strValue.trim())));

						// ISIndex joins columns 16 and 17 as "16#17". Values 12 and 3 give "12#3".
						// A null column 16 gives "3", a null column 17 gives "12#", and both null
						// give an empty value.
						iDBHitCount = fetchRS.getInt(16);

						// When column 16 is NULL, nothing is written before column 17.
						strValue = (fetchRS.wasNull() ? null : new StringBuffer().append(iDBHitCount).append("#").toString());

						iDBHitCount = fetchRS.getInt(17);
						opBuf.append(opXML.writeValueOf("ISIndex", new StringBuffer().append(strValue == null ? "" : strValue).append((fetchRS.wasNull() ? "" : new StringBuffer().append(iDBHitCount).append("").toString())).toString()));

						strValue = String.valueOf(fetchRS.getInt(18));
						opBuf.append(opXML.writeValueOf("NoOfPages", strValue));

						strValue = String.valueOf(fetchRS.getInt(19));
						opBuf.append(opXML.writeValueOf("DocumentSize", strValue));

						strValue = fetchRS.getString(22);
						opBuf.append(opXML.writeValueOf("EnableLog", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(23);
						opBuf.append(opXML.writeValueOf("DocumentLock", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(24);
						opBuf.append(opXML.writeValueOf("Comment", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(25);
						opBuf.append(opXML.writeValueOf("Author", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(28);
						opBuf.append(opXML.writeValueOf("FTSFlag", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(29);
						opBuf.append(opXML.writeValueOf("DocStatus", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(30);
						opBuf.append(opXML.writeValueOf("ExpiryDateTime", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(31);
						opBuf.append(opXML.writeValueOf("FinalizedFlag", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(32);
						opBuf.append(opXML.writeValueOf("FinalizedDateTime", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(33);
						opBuf.append(opXML.writeValueOf("CheckoutStatus", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(34);
						opBuf.append(opXML.writeValueOf("UsefulInfo", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(36);
						opBuf.append(opXML.writeValueOf("Owner", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(38);
						opBuf.append(opXML.writeValueOf("LockByUser", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(39);
						opBuf.append(opXML.writeValueOf("FinalizedBy", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(40);
						opBuf.append(opXML.writeValueOf("CheckoutBy", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(41);
						opBuf.append(opXML.writeValueOf("CreatedByAppName", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(42);
						strValue = (fetchRS.wasNull() ? null : strValue.trim());
						// Inserted, not appended, so the name lands inside DataDefinition. The
						// position then moves by the name length plus 27, the length of
						// "<DataDefName></DataDefName>", and does not move when the name is null.
						opBuf.insert(iJ, opXML.writeValueOf("DataDefName", strValue));
                        iJ += (strValue != null ? strValue.length() + 27 : 0);

						strValue = String.valueOf(fetchRS.getInt(43));
						opBuf.append(opXML.writeValueOf("DocOrderNo", strValue));

						strValue = fetchRS.getString(44);
						opBuf.append(opXML.writeValueOf("FiledByUser", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(46);
						opBuf.append(opXML.writeValueOf("Data", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = fetchRS.getString(47);
						opBuf.append(opXML.writeValueOf("PullPrintFlag", (fetchRS.wasNull() ? null : strValue.trim())));

						strValue = String.valueOf(fetchRS.getInt(50));
						opBuf.append(opXML.writeValueOf("NoOfPages", strValue));

						strValue = fetchRS.getString(51);
						opBuf.append(opXML.writeValueOf("ThumbnailFlag", (fetchRS.wasNull() ? null : strValue.trim())));
                        // With thumbnails requested, column 52 is read in 512-byte blocks. Each
                        // block is decoded with the server character set and written as ImageData
                        // under page number 1.
                        if (thumbNailFlag == 'Y' || thumbNailFlag == 'y')
                        {
                            opBuf.append("<Thumbnail>\n");
                            opBuf.append(opXML.writeValueOf("PageNo", "1"));

                            InputStream is = null;
                            is = fetchRS.getBinaryStream(52);
                            if(is!= null){
                                StringBuffer strBuf = new StringBuffer(1000);
                                while ( true )
                                {
                                    byte buf [] =new byte [512];
                                    iCnt = is.read(buf);
                                    if ( iCnt != -1 )
                                    {
                                        strBuf.append(new String(buf, 0, iCnt, DatabaseTransactionServer.charSet));

                                    } else
                                        break ;

                                }
                                is.close();
                                opBuf.append(opXML.writeValueOf( "ImageData", strBuf.toString()));
                            }
                            opBuf.append("</Thumbnail>\n");	////Completed writing thumbnail data
                        }////close thumbNail
                        strValue = fetchRS.getString(53);
                        opBuf.append(opXML.writeValueOf("OriginalFolderLocation",strValue));

                        strValue = fetchRS.getString(54);
                        opBuf.append(opXML.writeValueOf("AnnotationFlag",strValue));

                        strValue = fetchRS.getString(55);
                        opBuf.append(opXML.writeValueOf("LinkDocFlag",strValue));

                        // Column 56 is the result's sequence number, used as the key into the
                        // three position tables. All three positions are taken before anything
                        // later is inserted.
                        iNoOfDocuments = fetchRS.getInt(56);
                        keyOutPosHT.put(new Integer(iNoOfDocuments), new Integer(opBuf.length()));
                        opBuf.append("</Document"+">\n");		////End Document
		                outPosHT.put(new Integer(iNoOfDocuments), new Integer(opBuf.length()));
                        fieldOutPosHT.put(new Integer(iNoOfDocuments), new Integer(iJ));
                        opBuf.append(("</SearchResult"+">\n"));			//// End SearchResult
					}//close while
				}//close if

				// iTotalRecords now accumulates the length of Hits blocks inserted so far. Stored
				// positions refer to the buffer before these insertions, so this total is added to
				// them as an offset.
				iTotalRecords = 0;
				iNoOfDocuments = 0;
				if(cstmt.getMoreResults()){
                    // hits are inserted after the </Document> of the matching result
                    fetchRS = cstmt.getResultSet();
                    StringBuffer sBuff = new StringBuffer(255);
                    // Hit rows must come grouped by sequence number (column 1) in ascending order.
                    // A group is closed and inserted when the number changes.
                    while(fetchRS.next()){
                        iDBHitCount = fetchRS.getInt(1);
                        if(iDBHitCount != iNoOfDocuments){
                            if(iNoOfDocuments != 0){
                                sBuff.insert(0,"<Hits>"+"\n");
                                sBuff.append("</Hits>"+"\n");
                                // The cast selects insert(int, Object), which inserts the buffer's
                                // text. The Hits block goes right after the closing Document tag
                                // of its result.
                                opBuf.insert(((Integer)outPosHT.get(new Integer(iNoOfDocuments))).intValue()+iTotalRecords, (Object)sBuff);
                                iTotalRecords += sBuff.length();
                                // Shifts the keyword and field positions of the following results
                                // by the total inserted so far. Each sequence number in the range
                                // is shifted once, so a result ends up moved by the sum of all
                                // Hits blocks before it.
                                for (int i=iNoOfDocuments+1;i<=iDBHitCount;i++) {
                                    keyOutPosHT.put(new Integer(i), new Integer(((Integer)keyOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
                                    fieldOutPosHT.put(new Integer(i), new Integer(((Integer)fieldOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
                                }//end for
                                sBuff = new StringBuffer(300);
                            }//endif
                            iNoOfDocuments=iDBHitCount;
                        }//endif
                        sBuff.append("<Hit>");
                        sBuff.append(opXML.writeValueOf("Rank", String.valueOf(fetchRS.getInt(3))));
                        sBuff.append(opXML.writeValueOf("ObjectType", String.valueOf(fetchRS.getInt(5))));
                        sBuff.append(opXML.writeValueOf("ObjectIndex", String.valueOf(fetchRS.getInt(6))));
                        sBuff.append(opXML.writeValueOf("TextValue", fetchRS.getString(7)));
                        sBuff.append("</Hit>");
                    }
                    // Inserts the last group, then shifts the positions of every later result
                    // present in the table.
                    if(iNoOfDocuments != 0 && sBuff.length()!=0){
                        sBuff.insert(0,"<Hits>"+"\n");
                        sBuff.append("</Hits>"+"\n");

                        opBuf.insert(((Integer)outPosHT.get(new Integer(iNoOfDocuments))).intValue()+iTotalRecords, (Object)sBuff);
                        iTotalRecords += sBuff.length();
                        for(int i = iNoOfDocuments+1; keyOutPosHT.containsKey(new Integer(i)); ++i){
                            keyOutPosHT.put(new Integer(i), new Integer(((Integer)keyOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
                            fieldOutPosHT.put(new Integer(i), new Integer(((Integer)fieldOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
                        }
                    }
				}

					// The counts set supplies NoOfRecordsFetched and TotalNoOfRecords. The fetched
					// count also bounds the keyword and data-field loops below.
					if(cstmt.getMoreResults()){

						rs = cstmt.getResultSet();
						if(rs.next()){
							iNoOfRecordsFetched = rs.getInt(1);
							opBuf.append(opXML.writeValueOf( "NoOfRecordsFetched", String.valueOf(iNoOfRecordsFetched)));

							iTotalRecords = rs.getInt(2);
							opBuf.append(opXML.writeValueOf( "TotalNoOfRecords", String.valueOf(iTotalRecords)));
						}//endif
					}

					// Read only when the flag was sent as Y, so that the keyword and data sets
					// that follow are still met in order.
					if((maximumHitCountFlag == 'Y' || maximumHitCountFlag == 'y')){
						if(cstmt.getMoreResults()){

							rs = cstmt.getResultSet();
							if(rs.next()){
								iTotalRecords = rs.getInt(1);
								opBuf.append(opXML.writeValueOf( "MaximumHitCount", String.valueOf(iTotalRecords)));
							}//endif
						}
					}

					if((keywordAlsoFlag == 'Y' || keywordAlsoFlag == 'y')){
						if(cstmt.getMoreResults()){

							fetchRS = cstmt.getResultSet();
							StringBuffer sBuff = new StringBuffer(300);
							// The offset restarts at 0 for the Keywords blocks, because the
							// keyword positions were already shifted for the hits.
							iTotalRecords = 0;
							iNoOfDocuments = 0;
							while(fetchRS.next()){
								iDBHitCount = fetchRS.getInt(1);
								fetchRS.getInt(2);
								fetchRS.getFloat(3);
								if(iDBHitCount != iNoOfDocuments){
									if(iNoOfDocuments != 0){
										sBuff.insert(0,"<Keywords>"+"\n");
										sBuff.append("</Keywords>"+"\n");

										// Keywords blocks go just before the closing Document tag
										// of their result. Field positions of the following
										// results are shifted by the keyword total so far.
										opBuf.insert(((Integer)keyOutPosHT.get(new Integer(iNoOfDocuments))).intValue()+iTotalRecords, (Object)sBuff);
										iTotalRecords += sBuff.length();
										for (int i=iNoOfDocuments+1;i<=iDBHitCount;i++) {
											fieldOutPosHT.put(new Integer(i), new Integer(((Integer)fieldOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
										}//end for
										sBuff = new StringBuffer(300);
									}//endif
									iNoOfDocuments = iDBHitCount;
								}//endif

								sBuff.append("<KeywordProperty>");
								sBuff.append(opXML.writeValueOf( "Keyword",  fetchRS.getString(5).trim()));
                                sBuff.append("</KeywordProperty>");
							}
							if(iNoOfDocuments != 0 && sBuff.length()!=0){
								sBuff.insert(0,"<Keywords>"+"\n");
								sBuff.append("</Keywords>"+"\n");

								opBuf.insert(((Integer)keyOutPosHT.get(new Integer(iNoOfDocuments))).intValue()+iTotalRecords, (Object)sBuff);
								iTotalRecords += sBuff.length();
								// This loop is bounded by the fetched-record count from the counts
								// set, not by the table's keys.
								for(int i = iNoOfDocuments+1; i<=iNoOfRecordsFetched; ++i){
									fieldOutPosHT.put(new Integer(i), new Integer(((Integer)fieldOutPosHT.get(new Integer(i))).intValue()+iTotalRecords));
								}//end for
							}//end if
						}

					}//end if

            if(dataAlsoFlagChar == 'Y' || dataAlsoFlagChar == 'y'){
                dataAlso=0;
				// Data-field rows carry sequence number, document index, data definition index,
				// field id and a field description string, in columns 1 to 5.
				if(cstmt.getMoreResults()){

					fetchRS = cstmt.getResultSet();
					// per result: document index, data definition index, field names and field descriptions
					int iDocIndex = 0;
					int iDataDefIndex = 0;
					int iCurrentDoc = 0;

					// The hit positions are no longer needed, so the table is reused to map each
					// sequence number to an encoded string: document index, definition index,
					// column list and then the field descriptions, all separated by Char255.
					outPosHT.clear();
					StringBuffer sBuff = new StringBuffer(255);
					StringBuffer fieldNames = new StringBuffer(255);
					while(fetchRS.next()){
						dataAlso=1;
						iNoOfDocuments = fetchRS.getInt(1);
						iDBHitCount = fetchRS.getInt(2);
						iCnt = fetchRS.getInt(3);
						iJ = fetchRS.getInt(4);
						strValue = fetchRS.getString(5);
						fetchRS.getFloat(6);
						if(iNoOfDocuments != iCurrentDoc){
							if(iCurrentDoc != 0){
								// substring(1) drops the leading comma, so fields 3 and 7 give the
								// column list "Field_3,Field_7".
								sBuff.insert(0, new StringBuffer().append(iDocIndex).append(JTSConstant.Char255).append(iDataDefIndex).append(JTSConstant.Char255).append(fieldNames.toString().substring(1)).append(JTSConstant.Char255).toString());
								outPosHT.put(new Integer(iCurrentDoc), sBuff.toString());
								sBuff = new StringBuffer(255);
								fieldNames = new StringBuffer(255);
							}
							iCurrentDoc = iNoOfDocuments;
							iDataDefIndex = iCnt;
							iDocIndex = iDBHitCount;
						}

						sBuff.append(new StringBuffer().append(strValue.trim()).append(JTSConstant.Char255).toString());
						fieldNames.append(new StringBuffer().append(",Field_").append(iJ).toString());
					}	//// While
					if(iCurrentDoc != 0 && sBuff.length() != 0){
						sBuff.insert(0, new StringBuffer().append(iDocIndex).append(JTSConstant.Char255).append(iDataDefIndex).append(JTSConstant.Char255).append(fieldNames.toString().substring(1)).append(JTSConstant.Char255).toString());
						outPosHT.put(new Integer(iCurrentDoc), sBuff.toString());
					}
				}
				// The call's result sets are fully consumed at this point. Nulling the statement
				// stops the finally block from closing it a second time.
				cstmt.close();
				cstmt = null;

				if(dataAlso!=0){
					Statement stmt = con.createStatement();
					try{
					int iOffset = 0;
					iCnt = 0;
					// Visits sequence numbers 1 to the fetched count, in ascending order, because
					// iOffset assumes every earlier insertion lies before the current position.
					while(iCnt < iNoOfRecordsFetched){
						iCnt++;
						if(outPosHT.containsKey(new Integer(iCnt))){
							strValue = (String) outPosHT.get(new Integer(iCnt));
							StringTokenizer st = new StringTokenizer(strValue, JTSConstant.Char255);
							int iFoldDocIndex = Integer.parseInt(st.nextToken());
							int iDDTIndex = Integer.parseInt(st.nextToken());
							int iInsertPos = ((Integer) fieldOutPosHT.get(new Integer(iCnt))).intValue();
							// Selects the listed Field_n columns from the definition's DDT_ table
							// for the document row marked with FoldDocFlag 'D'.
							ResultSet ddtRS = stmt.executeQuery(new StringBuffer().append("SELECT ").append(st.nextToken()).append(" FROM DDT_").append(iDDTIndex).append(" WHERE FolddocIndex  = ").append(iFoldDocIndex).append(" AND FoldDocFlag = 'D'").toString());
							if(ddtRS != null && ddtRS.next()){
								StringBuffer sBuff = new StringBuffer(255);
								sBuff.append("<Fields>\n");
								// Each field uses eight Char255-separated tokens from the
								// description: IndexId, IndexName, IndexType, IndexLength,
								// IndexFlag, UsefulInfoFlag, UsefulInfosize and IndexAttribute.
								while(st.hasMoreTokens()){
									sBuff.append("<Field>\n");
									String indexId = st.nextToken();
									sBuff.append(opXML.writeValueOf("IndexId", indexId));
									sBuff.append(opXML.writeValueOf("IndexName", st.nextToken()));
									String indexType = st.nextToken();
									sBuff.append(opXML.writeValueOf("IndexType", indexType));
									sBuff.append(opXML.writeValueOf("IndexLength", st.nextToken()));
									sBuff.append(opXML.writeValueOf("IndexFlag", st.nextToken()));
									sBuff.append(opXML.writeValueOf("UsefulInfoFlag", st.nextToken()));
									sBuff.append(opXML.writeValueOf("UsefulInfosize", st.nextToken()));
									sBuff.append(opXML.writeValueOf("IndexAttribute", st.nextToken()));
									// Type T columns are read as a character stream in
									// 512-character blocks. Type F goes through writefloatValue,
									// and all other types are read with getString.
									if(indexType.equalsIgnoreCase("T")){
										Reader reader = ddtRS.getCharacterStream(new StringBuffer().append("Field_").append(indexId).toString());
										if(reader != null){
											StringBuffer strBuf = new StringBuffer(1000);
											while(true){
												char cbuf [] = new char [512];
												int iRead = reader.read(cbuf);
												if(iRead == -1){
													reader.close();
													sBuff.append(opXML.writeValueOf("IndexValue", strBuf.toString()));
													break;
												}
												strBuf.append(cbuf, 0, iRead);
											}
										}
									}else if(indexType.equalsIgnoreCase("F")){
										sBuff.append(opXML.writefloatValue("IndexValue", ddtRS.getString(new StringBuffer().append("Field_").append(indexId).toString())));
									}else{
										sBuff.append(opXML.writeValueOf("IndexValue", ddtRS.getString(new StringBuffer().append("Field_").append(indexId).toString())));
									}
									sBuff.append("</Field>\n");
								}
								sBuff.append("</Fields>\n");
								// Fields blocks are inserted at the remembered DataDefinition
								// position plus the total length of Fields blocks inserted for
								// earlier results.
								opBuf.insert(iInsertPos + iOffset, (Object) sBuff);
								iOffset += sBuff.length();
							}
						}
					}
					}finally{
					if(stmt != null)
						stmt.close();
					}
				}
			}	//// p_dataAlso = Y
				// Appended only when the status was not negative. The early status branch has
				// already written its own SearchResults block.
				opBuf.append("</SearchResults>");
			}//close if
			opBuf.append(opXML.closeOutputFile("NGOSearchDocumentExt"));
        }catch(SQLException sqle){

			// SQL errors map to -1003. When the driver gives no vendor error code, the message
			// comes from the SQL state lookup and includes the state.
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			if(sqle.getErrorCode() == 0){
				JTSSQLError sqlError = new JTSSQLError(sqle.getSQLState());
				errMsg = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			} else
				errMsg = sqle.getMessage();

        }catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// Malformed numbers in the request, such as UserDBId or OrderBy, map to -1012 without
			// a message.
			errCode = -1012;

        }catch(NullPointerException nullE){
			DatabaseTransactionServer.errorlog.debug("", nullE);
			errCode = -1001;

        }catch(Exception Ex){

			DatabaseTransactionServer.errorlog.debug("", Ex);
				errCode = -1000;
            errMsg = Ex.toString();
            
        }catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
			
        }finally{
			// Close errors are ignored so they cannot hide the error code set by the catch blocks.
			try{

				if(cstmt != null) {
					 cstmt.close();
				} //end if
			}catch(Exception e){
			}
			// Throwing here replaces the return below, so a failed search never returns a partial
			// reply.
			if(errCode != 0)
				throw new JTSException(errCode, errMsg);
		}//finally
		return opBuf.toString();
	}
}
