/*
 * Runs a document search: it reads the search criteria from the request XML through the parser,
 * binds them to the 51-parameter stored procedure PRTSearchDocument1, executes it and builds the
 * whole XML reply in one StringBuffer. The status in out parameter 39 picks the branch: -50112
 * gives an empty result with status 0, another negative value gives an Error element, and zero or
 * more gives the documents from cursor 43. While writing documents it records character offsets
 * per document order number in three Hashtables. Later passes splice hits (cursor 44), keywords
 * (cursor 45) and data class fields (cursor 49 plus a DDT_ table query) into those offsets, each
 * adding the length already inserted. Caught exceptions become error codes thrown as JTSException
 * after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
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
 * Declares no fields, so all working state is local to execute and nothing carries over between
 * calls.
 */
public class NGOSearchDocumentExt extends NGOServerInterface
{
	/**
	 * Requires a parser loaded with the request; UserDBId must be numeric. Returns the complete
	 * reply XML, or throws JTSException carrying the mapped error code. The connection is used for
	 * calls and queries but is not closed here.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator generator)
		throws JTSException
	{
		CallableStatement	cstmt=null;
		StringBuffer		sbuf=null;
		StringBuffer		tempsbuff = null;
		int					status,recordsFetched;
		String				input;
		String				errMessage=null;
		// Set from the request's thumbnailAlsoFlag; a thumbnail is written only when this is Y or
		// y and the row's own flag allows it.
		char 				thumbnailAlsoFlag='N';	
		char 				thumbnailFlag='N';	
		// Reset to 1 before each thumbnail, so the PageNo written is always 1.
		int	 				iReqPageNo=1;	
		int	 				totalNoOfRecords=0;	
		float 				documentVersionNumber;
		String              ISIndex;
		
		// end position of each document (after </Document>), keyed by document order number
		Hashtable			documentEndPosHash = new Hashtable();
		// position just before </Document>, where keywords are inserted
		Hashtable			keywordStartPosHash = new Hashtable();
		// position inside <DataDefinition>, where the data class fields are inserted
		Hashtable			fieldsPropertiesHash = new Hashtable();
		
		// Offset inside the current row's DataDefinition element where DataDefName and later the
		// Fields block are inserted.
		int					fieldStartPos=0;
		// Order number of the document whose hits or keywords are being buffered; 0 means nothing
		// is buffered yet, so a real order number of 0 would never be flushed.
		int					hitDocCurrent = 0;
		// Set only in the catch blocks; a non-zero value makes the finally block throw instead of
		// returning.
		int					errCode=0;
		
		char 				keywordAlsoFlag='N';
		
		
		try
		{
			parser.getValueOf("CabinetName");
			// Parameters 1 to 38, 46 to 48, 50 and 51 are inputs; 39 to 42 are integer outputs; 43
			// to 45 and 49 are result set cursors.
			cstmt=con.prepareCall("{call PRTSearchDocument1(?,?,?,?,?,?,?,?,?,?,"+
								"?,?,?,?,?,?,?,?,?,?,"+
								"?,?,?,?,?,?,?,?,?,?,"+
								"?,?,?,?,?,?,?,?,?,?,"+
								"?,?,?,?,?,?,?,?,?,?,"+
								"?)}");
			
			
			// Kept for the error message lookup at the end; a missing or non-numeric value throws
			// NumberFormatException, reported as -1012.
			int userDBId=Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			
			// Builds a parenthesised comma list: the first value comes from getFirstValueOf and
			// the pre-decrement loop fetches the remaining count minus one with getNextValueOf, so
			// folders 5, 9 and 12 give "(5,9,12)".
			status=parser.getNoOfFields("LookInFolder");
			if(status>0)
			{
				sbuf=new StringBuffer(500);
				sbuf.append("(").append(parser.getFirstValueOf("LookInFolder",0));	//1st
				while(--status>0)
					sbuf.append(",").append(parser.getNextValueOf("LookInFolder"));	
				sbuf.append(")");
				cstmt.setString(3,sbuf.toString());
			}
			else
				cstmt.setNull(3,Types.CHAR);

			// Each optional criterion below follows one rule: an empty request value is bound as
			// SQL NULL rather than as an empty string.
			if((input=parser.getValueOf("IncludeSubFolder")).equals(""))
				cstmt.setNull(4,Types.CHAR);
			else
				cstmt.setString(4,input);

			// After convertToSQLString each '*' becomes the SQL LIKE wildcard '%'; if the
			// conversion leaves "inv*" unchanged, the procedure receives "inv%".
			if((input=parser.getValueOf("Name")).equals(""))
				cstmt.setNull(5,Types.CHAR);
			else
				cstmt.setString(5,parser.convertToSQLString(input).replace('*','%'));

			if((input=parser.getValueOf("Owner")).equals(""))
				cstmt.setNull(6,Types.CHAR);
			else
				cstmt.setString(6,parser.convertToSQLString(input).replace('*','%'));
		
			if((input=parser.getValueOf("CreationDateRange")).equals("")) 
				cstmt.setNull(7,Types.CHAR);
			else
				cstmt.setString(7,input);

			if((input=parser.getValueOf("ExpiryDateRange")).equals("")) 
				cstmt.setNull(8,Types.CHAR);
			else
				cstmt.setString(8,input);

			if((input=parser.getValueOf("AccessedDateRange")).equals("")) 
				cstmt.setNull(9,Types.CHAR);
			else
				cstmt.setString(9,input);

			if((input=parser.getValueOf("RevisedDateRange")).equals("")) 
				cstmt.setNull(10,Types.CHAR);
			else
				cstmt.setString(10,input);


			// The DataDefIndex values are collected only between the DataDefinitions bounds; when
			// end is not past start the element is treated as absent and parameter 11 is NULL.
			int start=parser.getStartIndex("DataDefinitions",0,0);
			int end=parser.getEndIndex("DataDefinitions",0,0);
			
			if (end > start)
			{
				status=parser.getNoOfFields("DataDefIndex",start,end);
				
				if(status>0)
				{	
					sbuf=new StringBuffer(255);
					sbuf.append("(").append(parser.getFirstValueOf("DataDefIndex",start));
					while(--status>0)
						sbuf.append(",").append(parser.getNextValueOf("DataDefIndex"));
					sbuf.append(")");
					cstmt.setString(11,sbuf.toString());
				}
				else
					cstmt.setNull(11,Types.CHAR);

			}
			else
				cstmt.setNull(11,Types.CHAR);

			start=parser.getStartIndex("DataDefCriterion",0,0);
			end=parser.getEndIndex("DataDefCriterion",0,0);

			if(end>start)
			{
				// Read without bounds, so this is the first DataDefIndex anywhere in the request,
				// not necessarily the one inside DataDefCriterion.
				input=parser.getValueOf("DataDefIndex");
				if(input.equals(""))
					cstmt.setNull(12,Types.INTEGER);
				else
					cstmt.setInt(12,Integer.parseInt(input.trim()));

				status=parser.getNoOfFields("DataDefCriteria",start,end);
				
				// Created even when there are no criteria, so the length test below binds NULL for
				// an empty block.
				sbuf=new StringBuffer(500);					
				if(status>0)
				{		
					// Each criterion is sent as DataDefIndex, IndexId, Operator and IndexValue,
					// each followed by Char255, then JoinCondition closed by Char252. Setting
					// start to criteriaEnd makes the next search begin after this criterion.
					while(status-- > 0)
					{
						int criteriaStart=parser.getStartIndex("DataDefCriteria",start,end);
						int criteriaEnd=parser.getEndIndex("DataDefCriteria",criteriaStart,end);
						// For example, DataDefIndex 4, IndexId 7, Operator "=", IndexValue "ab*"
						// and JoinCondition "AND" append 4, 7, "=" and "ab%" each followed by
						// Char255, then "AND" and Char252.
						sbuf.append(parser.getValueOf("DataDefIndex",criteriaStart,criteriaEnd)).append(JTSConstant.Char255);
						sbuf.append(parser.getValueOf("IndexId",criteriaStart,criteriaEnd)).append(JTSConstant.Char255);
						sbuf.append(parser.getValueOf("Operator",criteriaStart,criteriaEnd)).append(JTSConstant.Char255);				
						sbuf.append(
							parser.convertToSQLString(
							parser.getValueOf("IndexValue",criteriaStart,criteriaEnd)).replace('*','%')).append(JTSConstant.Char255);
						sbuf.append(parser.getValueOf("JoinCondition",criteriaStart,criteriaEnd)).append(JTSConstant.Char252);
						start=criteriaEnd;
					}
					
				 }
				if (sbuf.length() > 0)   
                    cstmt.setString(13,sbuf.toString());
                else
                    cstmt.setNull(13,Types.CHAR);

			}
			else
			{
				cstmt.setNull(12,Types.INTEGER);
				cstmt.setNull(13,Types.CHAR);
			}

			// Trimmed before parsing so surrounding spaces do not cause a NumberFormatException.
			if ((input=parser.getValueOf("SearchScope")).equals("")) 
				cstmt.setNull(14,Types.INTEGER);
			else
				cstmt.setInt(14,Integer.parseInt(input.trim()));

			// Each Document in PreviousList adds "DocumentIndex#ParentFolderIndex#Reference,", so
			// two documents give a string such as "101#5#N,102#5#Y," with the trailing comma kept.
			start=parser.getStartIndex("PreviousList",0,0);
			end=parser.getEndIndex("PreviousList",0,0);
			status=parser.getNoOfFields("Document",start,end);

			if(status>0)
			{
				sbuf=new StringBuffer(255);
				while(status-- > 0)
				{
					start = parser.getStartIndex("Document",start,end);
					int documentEnd=parser.getEndIndex("Document",start,end);
					
					sbuf.append(parser.getValueOf("DocumentIndex",start,documentEnd)).append("#");
					sbuf.append(parser.getValueOf("ParentFolderIndex",start,documentEnd)).append("#");					
					sbuf.append(parser.getValueOf("Reference",start,documentEnd)).append(",");					
					start=documentEnd;
				}

				cstmt.setString(15,sbuf.toString());
			}
			else
				cstmt.setNull(15,Types.CHAR);
			
	
			// Same walk as the DataDefCriteria loop, but each entry starts with IndexType followed
			// by "=" and IndexValue is closed by Char248 instead of Char255.
			start = parser.getStartIndex("GlobalIndexCriterion",0,0);
			end = parser.getEndIndex("GlobalIndexCriterion",0,0);

			status=parser.getNoOfFields("GlobalIndexCriteria",start,end);
			
			if(status>0)				
			{	
				sbuf=new StringBuffer(255);
				while(status-- > 0)
				{	
					start = parser.getStartIndex("GlobalIndexCriteria",start,end);
					int criteriaEnd=parser.getEndIndex("GlobalIndexCriteria",start,end);

					sbuf.append(parser.getValueOf("IndexType",start,criteriaEnd)).append("=");
					sbuf.append(parser.getValueOf("IndexId",start,criteriaEnd)).append(JTSConstant.Char255);
					sbuf.append(parser.getValueOf("Operator",start,criteriaEnd)).append(JTSConstant.Char255);
					sbuf.append(
						parser.convertToSQLString(
							parser.getValueOf("IndexValue",start,criteriaEnd)).replace('*','%')).append(JTSConstant.Char248);
					sbuf.append(parser.getValueOf("JoinCondition",start,criteriaEnd)).append(JTSConstant.Char252);
					start=criteriaEnd;
				}

				cstmt.setString(16,sbuf.toString());
			}	
			else
				cstmt.setNull(16,Types.CHAR);
			if((input=parser.getValueOf("SearchOnAlias")).equals("")) 
				cstmt.setNull(17,Types.CHAR);
			else
				cstmt.setString(17,input);

			// Bound as a SMALLINT; a value outside the short range fails in parseShort and is
			// reported as -1012.
			if((input=parser.getValueOf("MainGroupId")).equals("")) 
				cstmt.setNull(18,Types.SMALLINT);
			else
				cstmt.setShort(18,Short.parseShort(input.trim()));

			// Keywords get the same wildcard conversion and each one, including the last, is
			// followed by Char255; no parentheses are added.
			status=parser.getNoOfFields("Keyword");
			
			if(status>0)
			{	
				sbuf=new StringBuffer(255);
				sbuf.append(parser.convertToSQLString(parser.getFirstValueOf("Keyword")).replace('*','%')).append(JTSConstant.Char255);
				while(--status>0)				
					sbuf.append(parser.convertToSQLString(parser.getNextValueOf("Keyword")).replace('*','%')).append(JTSConstant.Char255);

				cstmt.setString(19,sbuf.toString());
			}
			else
				cstmt.setNull(19,Types.CHAR);

			if ((input=parser.getValueOf("StartFrom")).equals("")) 
				cstmt.setNull(20,Types.INTEGER);
			else
				cstmt.setInt(20,Integer.parseInt(input.trim()));

			// With no NoOfRecordsToFetch the server's configured batchSize is used, so this
			// parameter is never NULL.
			if (((input=parser.getValueOf("NoOfRecordsToFetch")).equals(""))) 
				cstmt.setInt(21,DatabaseTransactionServer.batchSize);
			else
				cstmt.setInt(21,Integer.parseInt(input.trim()));
				
			// The numeric OrderBy code picks a column name; an empty value becomes 0, and 0 or any
			// code not listed falls to the default DocumentIndex. A non-numeric code throws
			// NumberFormatException.
			if ((input=parser.getValueOf("OrderBy")).equals("")) 
				status=0;
			else
				status=Integer.parseInt(input.trim());

			switch(status)
			{
			case 1:	//DocumentIndex
				cstmt.setString(22,"DocumentIndex"); break;
			case 2:	//Name
				cstmt.setString(22,"Name"); break;
			case 3:	//Owner
				cstmt.setString(22,"Owner"); break;
			case 4:	//CreationDateTime
				cstmt.setString(22,"CreatedDatetime"); break;
			case 5:	//RevisedDatetime
				cstmt.setString(22,"RevisedDateTime"); break;
			case 6:	//AccessedDateTime
				cstmt.setString(22,"AccessedDateTime"); break;
			case 7:
				cstmt.setString(22,"DataDefinitionIndex"); break;
			case 8:	//DocumentType
				cstmt.setString(22,"DocumentType"); break;
			case 9:
				cstmt.setString(22,"AppName"); break;
			case 10:	//NoOfPages
				cstmt.setString(22,"NoOfPages"); break;
			case 11:	//DocumentSize
				cstmt.setString(22,"DocumentSize"); break;
			case 12:
				cstmt.setString(22,"DocumentLock"); break;
			case 13:	//DocStatus
				cstmt.setString(22,"DocStatus"); break;
			case 14:	//ExpiryDateTime
				cstmt.setString(22,"ExpiryDateTime"); break;
			case 15:	//FinalisedFlag
				cstmt.setString(22,"FinalizedFlag"); break;
			case 16:	//FinalisedDateTime
				cstmt.setString(22,"FinalizedDateTime"); break;
			case 17:	//CheckoutStatus
				cstmt.setString(22,"CheckOutStatus"); break;
			case 18:
				cstmt.setString(22,"DocumentOrderNo"); break;
			case 19:	//FieldValues
				cstmt.setString(22,"FieldValues"); break;		
			default:
				cstmt.setString(22,"DocumentIndex"); break;
			}
			if ((input=parser.getValueOf("SortOrder")).equals("")) 
				cstmt.setNull(23,Types.CHAR);
			else
				cstmt.setString(23,input);

			if ((input=parser.getValueOf("ReferenceFlag")).equals("")) 
				cstmt.setNull(24,Types.CHAR);
			else
				cstmt.setString(24,input);

			if ((input=parser.getValueOf("DocumentType")).equals("")) 
				cstmt.setNull(25,Types.CHAR);
			else
				cstmt.setString(25,input);
		
			if ((input=parser.getValueOf("CreatedByAppName")).equals("")) 
				cstmt.setNull(26,Types.CHAR);
			else
				cstmt.setString(26,input);
		
			if ((input=parser.getValueOf("NoOfPages")).equals("")) 
				cstmt.setNull(27,Types.CHAR);
			else
				cstmt.setString(27,input);

			if ((input=parser.getValueOf("DocumentSizeCriteria")).equals("")) 
				cstmt.setNull(28, Types.CHAR);
			else
				cstmt.setString(28, input);

			if((input=parser.getValueOf("Author")).equals("")) 
				cstmt.setNull(29,Types.CHAR);
			else
				cstmt.setString(29,parser.convertToSQLString(input).replace('*','%'));
		
			if ((input=parser.getValueOf("CheckOutStatus")).equals("")) 
				cstmt.setNull(30,Types.CHAR);
			else
				cstmt.setString(30,input);

			if ((input=parser.getValueOf("MaximumHitCountFlag")).equals("")) 
				cstmt.setNull(31,Types.CHAR);
			else{
				char ch = input.charAt(0);
				
			cstmt.setString(31,input);
			}

			if((input=parser.getValueOf("CheckOutByUser")).equals("")) 
				cstmt.setNull(32,Types.CHAR);
			else
				cstmt.setString(32,input);

			// Defaults to "N" instead of NULL, unlike most optional inputs.
			if ((input=parser.getValueOf("searchOnPreviousVersions")).equals("")) 
				cstmt.setString(33,"N");
			else
				cstmt.setString(33,input);

			if ((input=parser.getValueOf("SearchText")).equals(""))  
				cstmt.setNull(34,Types.CHAR);
			else
				cstmt.setString(34,input);

			if ((input=parser.getValueOf("Rank")).equals(""))  
				cstmt.setNull(35,Types.CHAR);
			else
				cstmt.setString(35,input);

			status=parser.getNoOfFields("ObjectType");
			
			if(status>0)
			{	
				sbuf=new StringBuffer(500);
				sbuf.append("(").append(parser.getFirstValueOf("ObjectType",0));	//1st
				while(--status>0)
					sbuf.append(",").append(parser.getNextValueOf("ObjectType"));	
				sbuf.append(")");
				cstmt.setString(36,sbuf.toString());

			}
			else
				cstmt.setNull(36,Types.CHAR);

			// Defaults to "N", so charAt(0) below always has a character; that character decides
			// whether the field-data pass runs.
			if ((input=parser.getValueOf("DataAlsoFlag")).equals("")) 
				input = "N";
			cstmt.setString(37,input);
			char toRetrieveData = input.charAt(0);

			if ((input=parser.getValueOf("thumbnailAlsoFlag")).equals("")) 
				cstmt.setNull(38,Types.CHAR);
			else
			{
				thumbnailAlsoFlag = input.charAt(0);
				cstmt.setString(38,input);
			}

			// Read after execution as 39 status, 40 records fetched, 41 total records and 42
			// maximum hit count.
			cstmt.registerOutParameter(39,Types.INTEGER);
			cstmt.registerOutParameter(40,Types.INTEGER);
			cstmt.registerOutParameter(41,Types.INTEGER);
			cstmt.registerOutParameter(42,Types.INTEGER);
			cstmt.registerOutParameter(43,-10);	//CURSOR - RESULTSET
			cstmt.registerOutParameter(44,-10);	//CURSOR - RESULTSET
			cstmt.registerOutParameter(45,-10);	//CURSOR - RESULTSET

			input = parser.getValueOf("AnnotationFlag");
			
			
			if (input.equals(""))
				cstmt.setNull(46,Types.CHAR);
			else
				cstmt.setString(46,input);
			
			input=parser.getValueOf("LinkDocFlag");
			
			if (input.equals(""))
				cstmt.setNull(47,Types.CHAR);
			else
				cstmt.setString(47, input);
			
			
			// Defaults to "N" so charAt(0) is safe; the flag decides whether cursor 45 is read,
			// and the trimmed value is sent as parameter 48.
			input = parser.getValueOf("KeywordAlsoFlag");
			if (input.equals(""))
				input = "N";	
			keywordAlsoFlag = input.charAt(0);
			if (input.equals(""))
				cstmt.setNull(48,Types.CHAR);
			else
				cstmt.setString(48,input.trim());
			
			// This cursor is read only when DataAlsoFlag starts with Y or y.
			cstmt.registerOutParameter(49,-10);	//CURSOR - RESULTSET

			if((input=parser.getValueOf("SortDDTfield")).equals("")) 
				cstmt.setNull(50,Types.CHAR);
			else
				 cstmt.setString(50,input);
		
			if ((input=parser.getValueOf("Location")).equals("")) 
				 cstmt.setNull(51,Types.CHAR);
			else
				 cstmt.setString(51,input);
		
			// The timeout is looked up per cabinet through ServerProperty.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
				parser.getValueOf("CabinetName")));

			cstmt.execute();
			sbuf=new StringBuffer(500);
			
			status=cstmt.getInt(39);
			
			Integer errCodeShort = Integer.valueOf(status);
			
			// Opens the reply; closeOutputFile below closes it on every path that does not throw.
			sbuf.append(generator.createOutputFile("NGOSearchDocumentExt"));
			
			// no matching documents: report an empty result with status 0
			if(status == -50112 ){
				sbuf.append(generator.writeValueOf("Status","0"));
				recordsFetched = -1;
				sbuf.append("<SearchResults><NoOfRecordsFetched>0</NoOfRecordsFetched><TotalNoOfRecords>0</TotalNoOfRecords><MaximumHitCount>0</MaximumHitCount></SearchResults>");
			}else{
				sbuf.append(generator.writeValueOf("Status",((errCodeShort)==null)?null:errCodeShort.toString()));
			}

			// Inside this branch status is reused for the hit count and row values; the else
			// branch below is reached only when this one is not taken, so the reuse cannot change
			// that test.
			if (status >=0)
			{
				recordsFetched = cstmt.getInt(40);
				sbuf.append(generator.writeValueOf("NoOfRecordsFetched",((Integer)recordsFetched)==null?null:((Integer)recordsFetched).toString()));
				totalNoOfRecords = cstmt.getInt(41);
				sbuf.append(generator.writeValueOf("TotalNoOfRecords",((Integer)totalNoOfRecords)==null?null:((Integer)totalNoOfRecords).toString()));
				status = cstmt.getInt(42);
				sbuf.append(generator.writeValueOf("MaximumHitCount",((Integer)status)==null?null:((Integer)status).toString()));
				sbuf.append("<SearchResults>\n");
					
				// Each row becomes one SearchResult; values are read by fixed column position from
				// the procedure's cursor, and some positions are skipped.
				ResultSet rsData = (ResultSet)cstmt.getObject(43);
				int i;
				int docOrderNo;
				while(rsData.next())
				{
					sbuf.append("<SearchResult>\n");
					sbuf.append("<Document>\n");
					// getInt yields 0 for SQL NULL, so this string is never null.
					input=(rsData.getInt(1)+"");
					sbuf.append(generator.writeValueOf("ParentFolderIndex",((input)==null)?null:input.trim()));
					input=rsData.getString(2);
					sbuf.append(generator.writeValueOf("ReferenceFlag",((input)==null)?null:input.trim()));
					input=rsData.getString(3);
					sbuf.append(generator.writeValueOf("LoginUserRights",((input)==null)?null:input.trim()));
					status=rsData.getInt(4);
					sbuf.append(generator.writeValueOf("DocumentIndex",((Integer)status)==null?null:((Integer)status).toString()));
					documentVersionNumber=rsData.getFloat(5);
					sbuf.append(generator.writeValueOf("DocumentVersionNo",((Float)documentVersionNumber)==null?null:((Float)documentVersionNumber).toString()));
    				input=rsData.getString(7);
					sbuf.append(generator.writeValueOf("DocumentName",((input)==null)?null:input.trim()));
					status=rsData.getInt(8);
					sbuf.append(generator.writeValueOf("OwnerIndex",((Integer)status)==null?null:((Integer)status).toString()));
					input=rsData.getString(9);
					sbuf.append(generator.writeValueOf("CreationDateTime",((input)==null)?null:input.trim()));
					input=rsData.getString(10);
					sbuf.append(generator.writeValueOf("RevisedDateTime",((input)==null)?null:input.trim()));
					input=rsData.getString(11);
					sbuf.append(generator.writeValueOf("AccessDateTime",((input)==null)?null:input.trim()));
					// fieldStartPos is taken before the closing DataDefinition tag, so DataDefName
					// and the Fields block are later inserted inside this element.
					sbuf.append("<DataDefinition>\n");
					status = rsData.getInt(12);
					sbuf.append(generator.writeValueOf("DataDefIndex",((Integer)status)==null?null:((Integer)status).toString()));
					fieldStartPos = sbuf.length();
					sbuf.append("</DataDefinition>\n");
					input=rsData.getString(13);
					sbuf.append(generator.writeValueOf("VersionFlag",((input)==null)?null:input.trim()));
					input=rsData.getString(14);
					sbuf.append(generator.writeValueOf("DocumentType",((input)==null)?null:input.trim()));
					// ISIndex joins column 16 and column 17 as "16value#17value", dropping a part
					// whose column is NULL: 12 and 3 give "12#3", NULL and 3 give "3", and two
					// NULLs give an empty value.
					status=rsData.getInt(16);
					input=rsData.wasNull()?"":(status+"#"); 
					status=rsData.getInt(17);
					ISIndex=rsData.wasNull()?"":(status+""); 
					sbuf.append(generator.writeValueOf("ISIndex",input+ISIndex));
					status=rsData.getInt(18);
					sbuf.append(generator.writeValueOf("NoOfPages",((Integer)status)==null?null:((Integer)status).toString()));
					status=rsData.getInt(19);
					sbuf.append(generator.writeValueOf("DocumentSize",((Integer)status)==null?null:((Integer)status).toString()));
					input=rsData.getString(22);
					sbuf.append(generator.writeValueOf("EnableLog",((input)==null)?null:input.trim()));	
					input=rsData.getString(23);
					sbuf.append(generator.writeValueOf("DocumentLock",((input)==null)?null:input.trim()));	
					input=rsData.getString(24);
					sbuf.append(generator.writeValueOf("Comment",((input)==null)?null:input.trim()));	
					input=rsData.getString(25);
					sbuf.append(generator.writeValueOf("Author",((input)==null)?null:input.trim()));	
					input=rsData.getString(28);
					sbuf.append(generator.writeValueOf("FTSFlag",((input)==null)?null:input.trim()));
					input=rsData.getString(29);
					sbuf.append(generator.writeValueOf("DocStatus",((input)==null)?null:input.trim()));
					input=rsData.getString(30);
					sbuf.append(generator.writeValueOf("ExpiryDateTime",((input)==null)?null:input.trim()));
					input=rsData.getString(31);
					sbuf.append(generator.writeValueOf("FinalizedFlag",((input)==null)?null:input.trim()));
					input=rsData.getString(32);
					sbuf.append(generator.writeValueOf("FinalizedDateTime",((input)==null)?null:input.trim()));
					input=rsData.getString(33);
					sbuf.append(generator.writeValueOf("CheckoutStatus",((input)==null)?null:input.trim()));	
					input=rsData.getString(34);
					sbuf.append(generator.writeValueOf("UsefulInfo",((input)==null)?null:input.trim()));	
					input=rsData.getString(36);
					sbuf.append(generator.writeValueOf("Owner",((input)==null)?null:input.trim()));	
					input=rsData.getString(38);
					sbuf.append(generator.writeValueOf("LockByUser",((input)==null)?null:input.trim()));	
					input=rsData.getString(39);
					sbuf.append(generator.writeValueOf("FinalizedBy",((input)==null)?null:input.trim()));	
					input=rsData.getString(40);
					sbuf.append(generator.writeValueOf("CheckoutBy",((input)==null)?null:input.trim()));	
					input=rsData.getString(41);
					sbuf.append(generator.writeValueOf("CreatedByAppName",((input)==null)?null:input.trim())); 
					input=rsData.getString(42);
					// DataDefName is read late but inserted back at fieldStartPos, placing it
					// inside DataDefinition ahead of the text already appended after that point.
					tempsbuff = new StringBuffer(generator.writeValueOf("DataDefName",((input)==null)?null:input.trim()));
					sbuf.insert(fieldStartPos,tempsbuff);
					// Moves the recorded insertion point forward by 27 plus the trimmed name
					// length when a name was read; a null name leaves it unchanged. This adjusted
					// value is what fieldsPropertiesHash stores for the document.
					fieldStartPos = fieldStartPos + ((input == null)?0:(27+input.trim().length()));
					status=rsData.getInt(43);
					sbuf.append(generator.writeValueOf("DocOrderNo",((Integer)status)==null?null:((Integer)status).toString()));
					input=rsData.getString(44);
					sbuf.append(generator.writeValueOf("FiledByUser",((input)==null)?null:input.trim()));
					input=rsData.getString(46);
					sbuf.append(generator.writeValueOf("Data",((input)==null)?null:input.trim()));
					input=rsData.getString(47);
					sbuf.append(generator.writeValueOf("PullPrintFlag",((input)==null)?null:input.trim()));
					status=rsData.getInt(50);
					sbuf.append(generator.writeValueOf("NoOfPages",((Integer)status)==null?null:((Integer)status).toString()));
					
		            input=rsData.getString(51);
		            // A null or empty column gives 'N'; otherwise the first character is used
		            // without trimming.
		            thumbnailFlag = (input==null || input.length()==0)?'N':input.charAt(0);
						sbuf.append(generator.writeValueOf("ThumbnailFlag",((input)==null)?null:input.trim()));
											
                		// The request flag accepts Y or y, but the row flag must be uppercase Y or
                		// P.
                		if ((thumbnailAlsoFlag == 'Y' || thumbnailAlsoFlag == 'y') 
						&& (thumbnailFlag == 'Y' || thumbnailFlag =='P'))
		            	{
		            		sbuf.append("<Thumbnail>\n");
		            		iReqPageNo = 1;
				            status = iReqPageNo;
        					sbuf.append(generator.writeValueOf("PageNo",((Integer)status)==null?null:((Integer)status).toString()));

						
		                    StringBuffer sbfData = new StringBuffer();
		                    
           					byte[] data;
           					int bytesRead;
							// The Blob is read in 512-byte chunks, each decoded with the server's
							// charSet before being appended.
							InputStream in= rsData.getBlob(52).getBinaryStream();
							if(in !=null){
        							
		            				while(true)
	            					{
	            						data = new byte[512];
	            						if((bytesRead = in.read(data)) == -1)
	            							break;
	            						sbfData.append(new String(data, 0, bytesRead, DatabaseTransactionServer.charSet));
	            					}
	            			}
							in.close();
							
							sbuf.append(generator.writeValueOf("ImageData",sbfData.toString()));
	        				sbuf.append("</Thumbnail>\n");
	}

					input=rsData.getString(53);
					sbuf.append(generator.writeValueOf("OriginalFolderLocation",((input)==null)?null:input));
					
					
					input=rsData.getString(54);
					sbuf.append(generator.writeValueOf("AnnotationFlag",((input)==null)?null:input));
					
					
					input=rsData.getString(55);
					sbuf.append(generator.writeValueOf("LinkDocFlag",((input)==null)?null:input));
					
					// Column 56 is the order number that keys all three position tables; the
					// keyword position is taken before </Document> is written.
					docOrderNo=rsData.getInt(56); 
					keywordStartPosHash.put(new Integer(docOrderNo),new Integer(sbuf.length()));
					
					sbuf.append("</Document>\n");
					// The end position falls after </Document> and before </SearchResult>, which
					// is where the Hits block is inserted.
					documentEndPosHash.put(new Integer(docOrderNo),new Integer(sbuf.length()));
					fieldsPropertiesHash.put(new Integer(docOrderNo),new Integer(fieldStartPos));
					sbuf.append("</SearchResult>\n");
				 }	// end of while
				rsData.close();
				// Hits for any order number other than 0 start a new group.
				hitDocCurrent = 0;
			

				// Hit rows are grouped by order number; a change of number flushes the buffered
				// hits for the previous document into sbuf.
				ResultSet rsHits = (ResultSet)cstmt.getObject(44);
				StringBuffer sbfHits = new StringBuffer(255);
				// total length of the hit blocks inserted so far
				int iHitStartPos = 0;
				while(rsHits.next()) 
				{	
					docOrderNo = rsHits.getInt(1);
					if(docOrderNo!=hitDocCurrent){
						if(hitDocCurrent!=0){
							sbfHits.insert(0,"<Hits>\n");
							sbfHits.append("</Hits>\n");
							// The recorded end plus iHitStartPos gives the current offset, because
							// every earlier block went into an earlier document. With ends at 400
							// and 900 and a 120-character block for document 1, document 2's hits
							// go at 1020. This holds only if hit rows arrive in ascending order
							// number.
							sbuf.insert((((Integer)documentEndPosHash.get(new Integer(hitDocCurrent))).intValue())+iHitStartPos,sbfHits);
							
							iHitStartPos = iHitStartPos + sbfHits.length(); // Calc the Starting position to Insert the Next Hit
				 
							// Documents after hitDocCurrent up to the new number get their keyword
							// and field offsets raised by the total inserted so far. The ranges
							// never overlap, so each document is shifted once, by the length
							// inserted before it. The flushed document is not shifted because both
							// its positions lie before its own end. An order number missing from
							// the tables makes get return null and the unboxing throws
							// NullPointerException (-1001).
							for (i = hitDocCurrent+1;i<=docOrderNo;i++)
							{	
								// shift the keyword and field positions of the following documents
								keywordStartPosHash.put(new Integer(i),new Integer(((Integer)keywordStartPosHash.get(new Integer(i))).intValue()+iHitStartPos));
								fieldsPropertiesHash.put(new Integer(i),new Integer(((Integer)fieldsPropertiesHash.get(new Integer(i))).intValue()+iHitStartPos));
							}// end for i
							sbfHits = new StringBuffer(300);	// Hits of previous document is added so reset hits buffer
						}// end if(hitDocCurrent!=0)
						hitDocCurrent = docOrderNo;
					}// end if
					
					// Each row adds one Hit from columns 3, 5, 6 and 7; the buffer is wrapped in
					// Hits only when it is flushed.
					sbfHits.append("<Hit>");
					sbfHits.append(generator.writeValueOf("Rank",String.valueOf(rsHits.getInt(3))));
					sbfHits.append(generator.writeValueOf("ObjectType",String.valueOf(rsHits.getInt(5))));
					sbfHits.append(generator.writeValueOf("ObjectIndex",String.valueOf(rsHits.getInt(6))));
					sbfHits.append(generator.writeValueOf("TextValue",rsHits.getString(7)));
					sbfHits.append("</Hit>");
				}// end while (rsHits.next())

				rsHits.close();
				// Flushes the last document's hits, then shifts every later document up to
				// recordsFetched; for hits on documents 2 and 5, documents 3 to 5 are moved by
				// document 2's block and 6 onward by both blocks.
				if (hitDocCurrent!=0 && sbfHits.length()!=0){
					sbfHits.insert(0,"<Hits>\n");
					sbfHits.append("</Hits>\n");
					sbuf.insert((((Integer)documentEndPosHash.get(new Integer(hitDocCurrent))).intValue())+iHitStartPos,sbfHits);
					iHitStartPos = iHitStartPos + sbfHits.length();

					for (i = hitDocCurrent+1;i<=recordsFetched;i++)
					{	
						keywordStartPosHash.put(new Integer(i),new Integer(((Integer)keywordStartPosHash.get(new Integer(i))).intValue()+iHitStartPos));
						fieldsPropertiesHash.put(new Integer(i),new Integer(((Integer)fieldsPropertiesHash.get(new Integer(i))).intValue()+iHitStartPos));
					}// end for i
				}
				
				// Runs after the hits pass, so keywordStartPosHash already includes the hit
				// shifts; iKeyWordsStartPos covers only the keyword blocks.
				if((keywordAlsoFlag == 'Y' || keywordAlsoFlag == 'y')){
					
					ResultSet rsKeyWords = (ResultSet)cstmt.getObject(45);
					
					// total length of the keyword blocks inserted so far
					int iKeyWordsStartPos = 0;
					StringBuffer sbfKeyWords = new StringBuffer(300);
					hitDocCurrent = 0;
					while(rsKeyWords.next())
					{
						docOrderNo = rsKeyWords.getInt(1);
						rsKeyWords.getInt(2);
						rsKeyWords.getFloat(3);
						if(docOrderNo !=hitDocCurrent)
						{
							if(hitDocCurrent!=0)
							{
								
								sbfKeyWords.insert(0,"<Keywords>\n");
								sbfKeyWords.append("</Keywords>\n");	

								// The block goes just before </Document>, at the position adjusted
								// for hits plus the keyword blocks already inserted before it.
								sbuf.insert((((Integer)keywordStartPosHash.get(new Integer(hitDocCurrent))).intValue())+iKeyWordsStartPos,sbfKeyWords);								
								iKeyWordsStartPos = iKeyWordsStartPos + sbfKeyWords.length();
								
								// Only field positions are shifted here; keyword positions of
								// later documents get iKeyWordsStartPos added when they are read
								// instead.
								for (i = hitDocCurrent+1;i<=docOrderNo;i++)
								{								
									fieldsPropertiesHash.put(new Integer(i),new Integer(((Integer)fieldsPropertiesHash.get(new Integer(i))).intValue()+iKeyWordsStartPos));
								}
							
								sbfKeyWords = new StringBuffer(300);
							}//end if hitDocCurrent!=0

							hitDocCurrent = docOrderNo;						
						}//end if docOrderNo !=hitDocCurrent
						sbfKeyWords.append("<KeywordProperty>");
						sbfKeyWords.append(generator.writeValueOf("Keyword",rsKeyWords.getString(5).trim()));
						sbfKeyWords.append("</KeywordProperty>");
					}// end while rsKeyWords.next()

					rsKeyWords.close();
				
							
					if (hitDocCurrent!=0 && sbfKeyWords.length() != 0)
					{
						sbfKeyWords.insert(0,"<Keywords>\n");
						sbfKeyWords.append("</Keywords>\n");
						sbuf.insert((((Integer)keywordStartPosHash.get(new Integer(hitDocCurrent))).intValue())+iKeyWordsStartPos,sbfKeyWords);
						iKeyWordsStartPos = iKeyWordsStartPos+sbfKeyWords.length();

						for (i=hitDocCurrent+1;i<=recordsFetched;i++)
						{
							fieldsPropertiesHash.put(new Integer(i),new Integer(((Integer)fieldsPropertiesHash.get(new Integer(i))).intValue()+iKeyWordsStartPos));
						}//end for i
					}
				}
				
				if(toRetrieveData=='Y' || toRetrieveData =='y')
				{
						int	docOrder;
						int	haveDocuments		= 0;
						int	iOldDocOrderNo 		= 0;
						int	iOldFolDocIndex	 	= 0;
						int	iUptoDDTIndex 		= 0;
						int fieldNo;
						int fDataDefinitionIndex;
						int	ifolDocIndex;
						int	insertPosition;
						
						// documentEndPosHash now holds, per document, the folder document index, the data class
						// index, the column list and the field properties, separated by Char255
						documentEndPosHash.clear();
						StringBuffer tempbuffer = new StringBuffer(255);
						StringBuffer columnNames = new StringBuffer(255);

						String sFieldValue;
						
						// Rows are grouped by order number; each row appends its trimmed column 5
						// text plus Char255 to tempbuffer and ",Field_" with the field number to
						// columnNames.
						ResultSet rsFieldData = (ResultSet)cstmt.getObject(49) ;	
						while(rsFieldData.next()) 
						{
							haveDocuments = 1;
							docOrder = rsFieldData.getInt(1);
							ifolDocIndex = rsFieldData.getInt(2);
							fDataDefinitionIndex = rsFieldData.getInt(3);
							fieldNo = rsFieldData.getInt(4);
							sFieldValue = rsFieldData.getString(5);
							rsFieldData.getFloat(6);
							
							if (docOrder != iOldDocOrderNo)
							{
								// Flushes the previous group as folder document index, data class
								// index and column list, each followed by Char255, ahead of its
								// values; substring(1) drops the leading comma, so
								// ",Field_3,Field_7" becomes "Field_3,Field_7".
								if (iOldDocOrderNo !=0)
								{
									tempsbuff = new StringBuffer();
									tempsbuff.append(iOldFolDocIndex).append(JTSConstant.Char255);
									tempsbuff.append(iUptoDDTIndex).append(JTSConstant.Char255).append((columnNames.toString()).substring(1)).append(JTSConstant.Char255);
									tempbuffer.insert(0,tempsbuff.toString());
									documentEndPosHash.put(new Integer(iOldDocOrderNo),tempbuffer.toString());
									tempbuffer = new StringBuffer(255);
									columnNames = new StringBuffer(255);	

								}
								iOldDocOrderNo = docOrder;
								// The data class and folder document index come from the first row
								// of each group.
								iUptoDDTIndex = fDataDefinitionIndex;
								iOldFolDocIndex = ifolDocIndex;

							}	

							tempbuffer.append(sFieldValue.trim()).append(JTSConstant.Char255);							
							columnNames.append(",Field_").append(fieldNo);

                      }
					  
						rsFieldData.close();

						// Stores the last group, which no change of order number flushed in the
						// loop.
						if (iOldDocOrderNo !=0 && tempbuffer.length()!=0)
						{
							tempsbuff = new StringBuffer();
							tempsbuff.append(iOldFolDocIndex).append(JTSConstant.Char255);
							tempsbuff.append(iUptoDDTIndex).append(JTSConstant.Char255).append(columnNames.toString().substring(1)).append(JTSConstant.Char255);
							tempbuffer.insert(0,tempsbuff.toString());
							documentEndPosHash.put(new Integer(iOldDocOrderNo),tempbuffer.toString());
						}					
						// Closed and nulled here, once all cursors are read, so the finally block
						// does not close it again.
						cstmt.close();
						cstmt = null;	
						
						
						if(haveDocuments !=0)
						{
						    Statement stmtData = con.createStatement();						
						    try {
						    // total length of the field blocks inserted so far
						    int iFieldsLen = 0;

						// Order numbers are taken as 1 to recordsFetched, so key i+1 is checked;
						// documents without field rows are skipped.
						for(i=0;i<recordsFetched;i++)
						{
							if (documentEndPosHash.containsKey(new Integer(i+1)))
							{
								// Tokens come back in the order stored: folder document index,
								// data class index, column list, then eight properties for each
								// field.
								StringTokenizer stkHaveData = new StringTokenizer((String)documentEndPosHash.get(new Integer(i+1)),JTSConstant.Char255);

								ifolDocIndex=Integer.parseInt(stkHaveData.nextToken());  // getting Document Index
								iUptoDDTIndex=Integer.parseInt(stkHaveData.nextToken()); // getting DataDefinitionIndex
								insertPosition = ((Integer)fieldsPropertiesHash.get(new Integer(i+1))).intValue();

								// Selects the listed Field_ columns from the data class table
								// named DDT_ plus the index for this folder document with
								// FoldDocFlag 'D'; only the first row is used.
								ResultSet rsDDTData = stmtData.executeQuery("SELECT "+stkHaveData.nextToken()+" FROM DDT_"+iUptoDDTIndex+" WHERE FolddocIndex  = "+ifolDocIndex+" AND FoldDocFlag = 'D'");
								if(rsDDTData != null){

									if (rsDDTData.next())
									{

										tempsbuff = new StringBuffer(255);
										tempsbuff.append("<Fields>\n");
								
										// Each field consumes eight tokens; a count that is not a
										// multiple of eight ends in NoSuchElementException,
										// reported as -1000.
										while (stkHaveData.hasMoreTokens())
										{		
											tempsbuff.append("<Field>\n");											
											String indexId = stkHaveData.nextToken();
											tempsbuff.append(generator.writeValueOf("IndexId",indexId));

											tempsbuff.append(generator.writeValueOf("IndexName",stkHaveData.nextToken()));

											String indexType = stkHaveData.nextToken();
											tempsbuff.append(generator.writeValueOf("IndexType",indexType));

											tempsbuff.append(generator.writeValueOf("IndexLength",stkHaveData.nextToken()));

											tempsbuff.append(generator.writeValueOf("IndexFlag",stkHaveData.nextToken()));

											tempsbuff.append(generator.writeValueOf("UsefulInfoFlag",stkHaveData.nextToken()));

											tempsbuff.append(generator.writeValueOf("UsefulInfosize",stkHaveData.nextToken()));

											tempsbuff.append(generator.writeValueOf("IndexAttribute",stkHaveData.nextToken()));
	
											// Type T is read as a character stream in
											// 512-character chunks; a null reader writes no
											// IndexValue. Type F goes through writefloatValue, and
											// any other type through getString.
											if(indexType.equalsIgnoreCase("T"))
											{			
												Reader rdDDTData = rsDDTData.getCharacterStream("Field_"+indexId);
												if (rdDDTData != null)
												{	
													StringBuffer textValue = new StringBuffer(1000);
													int charsRead;
					         						
													while(true){

														char cData[] = new char[512];
														if((charsRead = rdDDTData.read(cData)) == -1){
															rdDDTData.close();
															tempsbuff.append(generator.writeValueOf("IndexValue",textValue.toString()));
															break;
														}
														textValue.append(cData,0,charsRead);
					         							
													}
												}
			
											}
											else if(indexType.equalsIgnoreCase("F"))
											{
												tempsbuff.append(generator.writefloatValue("IndexValue",rsDDTData.getString("Field_"+indexId)));
											}
											else 
											{
												tempsbuff.append(generator.writeValueOf("IndexValue",rsDDTData.getString("Field_"+indexId)));
											}

											tempsbuff.append("</Field>\n");											
										}

										tempsbuff.append("</Fields>\n");											
										// The insertion point already includes the hit and keyword
										// shifts; iFieldsLen adds the Fields blocks inserted for
										// earlier documents.
										sbuf.insert(insertPosition+iFieldsLen,tempsbuff);
										iFieldsLen = iFieldsLen + tempsbuff.length();

									}

                            		rsDDTData.close();
								}
							 }
                    	}
						    } finally {
							// Closes the query statement even when reading a field throws.
							if (stmtData != null)
                            	stmtData.close();
						    }
			
						}

				}//If (toRetrieveData =='Y')

				sbuf.append("</SearchResults>");
				
			}
			else if(status != -50112 )
			{	
				// The message is looked up from the procedure status and the user's database id.
				sbuf.append(generator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}

			sbuf.append(generator.closeOutputFile("NGOSearchDocumentExt"));
				
		}
		catch(SQLException e)
        {
 			// SQL failures map to -1003 and keep the driver's message.
 			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1003;
			errMessage =e.getMessage();
		}
		catch(NumberFormatException e)
		{
 			DatabaseTransactionServer.errorlog.debug("", e);
			// Bad numeric input maps to -1012 with no message.
			errCode = -1012;
		}
		catch(NullPointerException e)
		{
 			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}
		catch(Exception e)
		{
 			DatabaseTransactionServer.errorlog.debug("", e);
			// Any other exception, and below any Error, maps to -1000 with its text.
			errCode = -1000;
			errMessage =e.toString();
		}
		catch(Error e)
		{
 			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMessage =e.toString();
		}
		finally
		{
			// Close failures are ignored so they cannot replace the error code set above.
			try{
				if(cstmt!=null)
					cstmt.close();
				}
				catch(Exception e){}
			if(errCode!=0)
			{
		        // Throwing here replaces the return, so a caller gets either a complete reply or
		        // an exception, never a partial buffer.
		        throw new JTSException(errCode,errMessage);
            }
		}	
		 // Reached only when no exception was caught, so sbuf is the buffer created after
		 // execution.
		 return sbuf.toString();
	}
}
