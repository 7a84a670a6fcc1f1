/*
 * Runs a folder search through the PRTSearchFolder stored procedure and returns the result as an
 * XML reply. Search criteria are read from the request parser and bound to 41 positional
 * parameters; long lists are split across several parameter slots. The procedure's result sets are
 * read in a fixed order: a status row, the folder rows, a count row, an optional maximum hit count
 * and optional per-folder field rows. When field data is asked for, values are queried from
 * per-data-definition tables and spliced into each Folder element at offsets recorded while the
 * rows were written. Any failure is logged and rethrown as a JTSException with a numeric code
 * after the statement is closed.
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
 * Has no instance fields, so each execute call works only on its arguments and local state.
 */
public class NGOSearchFolder extends NGOServerInterface
{

	public NGOSearchFolder()
	{
		
	}
	
	/**
	 * Returns the complete reply document on success and throws JTSException otherwise. UserDBId,
	 * StartFrom and NoOfRecordsToFetch must parse as numbers. The same connection runs both the
	 * stored procedure and the later per-folder field queries.
	 */
	public String execute(Connection p_con, XMLParser p_xmlParser, XMLGenerator p_xmlGenerator)throws JTSException
	{
		StringBuffer outputXML			= null;
		CallableStatement dbstmt		= null;
		int returnCode					= 0;
		int errCode						= 0;
		String errMsg						= null;

		// Maps each folder key (result column 31) to the offset in outputXML where that folder's
		// Fields block is inserted.
		Hashtable folderStartTagHash		= new Hashtable();

		int count  						= 0,temp;
		int startIndex 				    = 0,endIndex;
		int noOfRecordsFetched			= 0;

		// Maps each folder key to a Char255-joined record made of folder index, data definition
		// index, column list and field metadata, built from the field result set.
		Hashtable fieldDataList			= new Hashtable();

		ResultSet l_resultSet			= null;
		String sqlstmt 					= null;

		int sqlIndex 					= 0;
		// SQL type used to bind NULL to the character parameters.
		int charNull 					= Types.CHAR;

		StringBuffer fetchList			= null;
		StringBuffer concatList			= null;

	try
	{
		// Parameter layout: 1 user, 2 host, 3-7 look-in folders, 8 include subfolders, 9 name, 10
		// owner, 11-14 date ranges, 15-16 data definition list, 17 data definition index, 18-22
		// data definition criteria, 23 search scope, 24-28 previous folders, 29 order column, 30
		// sort order, 31 reference flag, 32 start position, 33 fetch count, 34 hit count flag, 35
		// folder type, 36-40 global criteria, 41 data flag.
		dbstmt = p_con.prepareCall("exec PRTSearchFolder ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

		// Empty or non-numeric input raises NumberFormatException and gives code -1012. The id is
		// kept for the error message lookup further down.
		int userDBId=Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
		dbstmt.setInt(1,userDBId);
		dbstmt.setString(2,DatabaseTransactionServer.hostName);

		// LookInFolder values are passed comma separated in parameters 3 to 7, each holding up to 255 characters
		int noOfLookInFolderFields = p_xmlParser.getNoOfFields("LookInFolder");
		int concatLength = 0;
		sqlIndex = 3;
		fetchList = new StringBuffer(255);
		concatList = new StringBuffer(255);
		
		// Each value is added with a trailing comma while the chunk stays at or below 255
		// characters; on overflow the current chunk is bound and a new one starts. Example: with a
		// 250-character chunk, "12," (3) fits, giving 253; "3456," (5) would make 258, so the
		// chunk goes to parameter 3 and "3456," starts the next one.
		if(noOfLookInFolderFields>0)
		{
			concatList.append(p_xmlParser.getFirstValueOf("LookInFolder")); 
			concatList.append(",");
			concatLength = concatList.length();

			for(int i=1;i<noOfLookInFolderFields;i++)
			{
				fetchList.append(p_xmlParser.getNextValueOf("LookInFolder")); 
				fetchList.append(",");
				int fetchLength = fetchList.length();

				if(concatLength+fetchLength<=255)
				{
					concatList.append(fetchList);
					concatLength += fetchLength;
				}
				else
				{
					// Slot 7 is the last one, so a further overflow ends the loop. Values after
					// that point are not sent, and the chunk built so far is bound to slot 7.
					if(sqlIndex==7)
						break;
					dbstmt.setString(sqlIndex++,concatList.toString());
					concatList = new StringBuffer(255);
					concatList.append(fetchList);
					concatLength = fetchLength;
				}
				fetchList = new StringBuffer(255);
			}
			concatList.append("-1");//This value indicating the end of list
			dbstmt.setString(sqlIndex++,concatList.toString());
		}
		// Fills every look-in slot not used, up to 7, with NULL so that each parameter is bound
		// before execute; sqlIndex leaves at 8.
		if(sqlIndex<8)
		{
			for(; sqlIndex < 8; sqlIndex++)
				dbstmt.setNull(sqlIndex,charNull);
		}

		String tempval = p_xmlParser.getValueOf("IncludeSubFolder");
		// An empty value is sent as NULL; any other value is passed on unchanged.
		if(tempval.equals(""))
		{
			dbstmt.setNull(sqlIndex++,charNull);
		}
		else
		{
			dbstmt.setString(sqlIndex++,String.valueOf(tempval));
		}

		tempval = p_xmlParser.getValueOf("Name");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,p_xmlParser.convertToSQLString(tempval).replace('*','%'));

		tempval = p_xmlParser.getValueOf("Owner");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,p_xmlParser.convertToSQLString(tempval).replace('*','%'));

		// The four date ranges are passed as raw strings, each bound to NULL when empty.
		tempval = p_xmlParser.getValueOf("CreationDateRange");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,tempval);

		tempval = p_xmlParser.getValueOf("ExpiryDateRange");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,tempval);

		tempval = p_xmlParser.getValueOf("AccessDateRange");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,tempval);

		tempval = p_xmlParser.getValueOf("RevisedDateRange");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,charNull); 
		else
			dbstmt.setString(sqlIndex++,tempval);

		// DataDefIndex values are passed comma separated in parameters 15 and 16, each holding up to 255 characters
		int noOfDataDefIndexFields = p_xmlParser.getNoOfFields("DataDefIndex",p_xmlParser.getStartIndex("DataDefinitions",0,0),p_xmlParser.getEndIndex("DataDefinitions",0,0));
		// The same chunking as for look-in folders, here with only slots 15 and 16.
		concatLength = 0;
		sqlIndex = 15;
		fetchList = new StringBuffer(255);
		concatList = new StringBuffer(255);
		
		// A second overflow, which would need slot 17, ends the loop, and the chunk built so far
		// goes to slot 16 with the end marker.
		if(noOfDataDefIndexFields>0)
		{
			concatList.append(p_xmlParser.getFirstValueOf("DataDefIndex")); 
			concatList.append(",");
			concatLength = concatList.length();

			for(int i=1;i<noOfDataDefIndexFields;i++)
			{
				fetchList.append(p_xmlParser.getNextValueOf("DataDefIndex"));
				fetchList.append(",");
				int fetchLength = fetchList.length();

				if(concatLength+fetchLength<=255)
				{
					concatList.append(fetchList);
					concatLength += fetchLength;
				}
				else
				{
					if(sqlIndex==16)
						break;
					dbstmt.setString(sqlIndex++, concatList.toString());
					concatList = new StringBuffer(255);
					concatList.append(fetchList);
					concatLength = fetchLength;
				}
				fetchList = new StringBuffer(255);
			}
			concatList.append("-1");//This value indicating the end of list
			dbstmt.setString(sqlIndex++, concatList.toString());
		}
		// Fills unused slots up to 16 with NULL; sqlIndex leaves at 17.
		if(sqlIndex<17)
		{
			for(; sqlIndex < 17; sqlIndex++) 
				dbstmt.setNull(sqlIndex,charNull);
		}

		// Sends a single DataDefIndex to parameter 17 as an integer, trimmed first so that
		// surrounding spaces still parse; empty means NULL.
		tempval = p_xmlParser.getValueOf("DataDefIndex");
		if(!tempval.equals(""))
			dbstmt.setInt(sqlIndex++,Integer.parseInt(tempval.trim()));
		else
			dbstmt.setNull(sqlIndex++,Types.INTEGER); 

		// temp serves as the scan cursor: each criterion is searched from the end of the previous
		// one, inside the DataDefCriterion bounds.
		temp = startIndex = endIndex = 0;
		startIndex = p_xmlParser.getStartIndex("DataDefCriterion",0,0);
		endIndex = p_xmlParser.getEndIndex("DataDefCriterion",0,0);

		int dataDefCdnsCount			= p_xmlParser.getNoOfFields("DataDefCriteria",startIndex,temp);

		StringBuffer dataDefCdnsString = new StringBuffer(255);

		if(dataDefCdnsCount>0)
		{
			// Each criterion adds DataDefIndex, IndexId, Operator and IndexValue, each followed by
			// Char255, then JoinCondition and a Char252 terminator. IndexValue gets the same '*'
			// to '%' mapping as Name.
			for(int count1 = 0; count1<dataDefCdnsCount; count1++)
			{
				int criteriaStart = p_xmlParser.getStartIndex("DataDefCriteria",temp,endIndex);
				temp = p_xmlParser.getEndIndex("DataDefCriteria", criteriaStart, endIndex);

				dataDefCdnsString.append(p_xmlParser.getValueOf("DataDefIndex",criteriaStart,temp));
				dataDefCdnsString.append(JTSConstant.Char255);

				dataDefCdnsString.append(p_xmlParser.getValueOf("IndexId",criteriaStart,temp));
				dataDefCdnsString.append(JTSConstant.Char255);

				dataDefCdnsString.append(p_xmlParser.getValueOf("Operator",criteriaStart,temp));
				dataDefCdnsString.append(JTSConstant.Char255);

				dataDefCdnsString.append(p_xmlParser.convertToSQLString(p_xmlParser.getValueOf("IndexValue",criteriaStart,temp)).replace('*','%'));
				dataDefCdnsString.append(JTSConstant.Char255);

				dataDefCdnsString.append(p_xmlParser.getValueOf("JoinCondition",criteriaStart,temp));
				dataDefCdnsString.append(JTSConstant.Char252);
			}
		}

		//There are totally 5 parameters reserved for DataDefCriteria. Each parameter can handle only 255 characters.
		tempval = dataDefCdnsString.toString();
		// Splits the joined criteria into 255-character pieces. Example: 600 characters go 255 to
		// slot 18, 255 to slot 19 and 90 to slot 20, with 21 and 22 set to NULL. Text past 1275
		// characters is not sent. The loop leaves sqlIndex at 23.
		for(sqlIndex = 18; sqlIndex<23; sqlIndex++)
		{
			if(tempval.length()>255)
			{
				dbstmt.setString(sqlIndex, tempval.substring(0,255));
				tempval = tempval.substring(255);
			}
			else if(tempval.length()>0)
			{
				dbstmt.setString(sqlIndex, tempval);
				tempval = "";
			}
			else
				dbstmt.setNull(sqlIndex,charNull);
		}

		// Parameter 23: an integer, or NULL when empty.
		tempval = p_xmlParser.getValueOf("SearchScope");
		if(tempval.equals(""))
			dbstmt.setNull(sqlIndex++,Types.INTEGER);//Integer 
		else
			dbstmt.setInt(sqlIndex++,Integer.parseInt(tempval));

		// PrevFolderList values are passed comma separated in parameters 24 to 28
		tempval = p_xmlParser.getValueOf("PrevFolderList");

		// StringTokenizer skips empty tokens, so ",," or a trailing comma adds no empty entries.
		StringTokenizer tokenizer = new StringTokenizer(tempval,",");
		StringBuffer fetchList1 = new StringBuffer(255);
		sqlIndex=24;
		// Unlike the lists above, the test here is chunk plus token, without its comma, being
		// strictly under 255. Each token is followed by a comma, and the final chunk ends with the
		// "-1" marker.
		if(tokenizer.hasMoreElements())
		{
			while(tokenizer.hasMoreElements())
			{
				String data = tokenizer.nextToken();

				if(new StringBuffer().append(fetchList1.toString()).append(data).toString().length()<255)
				{
					fetchList1.append(data);
					fetchList1.append(",");
				}
				else
				{

					// Slot 28 is the last, so a further overflow ends the loop and the chunk built
					// so far is bound to slot 28.
					if(sqlIndex==28)
						break;
					dbstmt.setString(sqlIndex++,fetchList1.toString());
					fetchList1 = new StringBuffer(255);
					fetchList1.append(data);
					fetchList1.append(",");
				}
			}
			fetchList1.append("-1");//This value indicating the end of list
			dbstmt.setString(sqlIndex,fetchList1.toString());
			++sqlIndex;
		}

		// NULL-fills the previous-folder slots up to 28; sqlIndex leaves at 29.
		if((sqlIndex)<29)
		{
			for(; sqlIndex<29;sqlIndex++)
			{
				dbstmt.setNull(sqlIndex, charNull);
			}
		}

		//OrderBy
		sqlstmt = new String();
		// Maps the numeric OrderBy code 1-11 to a column name, with any other number falling back
		// to FolderIndex. An empty value leaves sqlstmt empty, which binds NULL; non-numeric text
		// gives -1012.
		tempval = p_xmlParser.getValueOf("OrderBy");
		if(!tempval.equals(""))
		{
			int  tempint;
			tempint = Integer.parseInt(tempval);

			switch(tempint)
			{
			case 1:
				sqlstmt = "FolderIndex";
				break;

			case 2:
				sqlstmt = "Name";
				break;

			case 3:
				sqlstmt = "Owner";
				break;

			case 4:
				sqlstmt = "CreatedDatetime";
				break;

			case 5:
				sqlstmt = "RevisedDateTime";
				break;

			case 6:
				sqlstmt = "AccessedDateTime";
				break;

			case 7:
				sqlstmt = "DataDefinitionIndex";
				break;

			case 8:
				sqlstmt = "FolderType";
				break;

			case 9:
				sqlstmt = "FolderLock";
				break;

			case 10:
				sqlstmt = "ExpiryDateTime";
				break;

			case 11:
				sqlstmt = "FinalisedFlag";
				break;

			default:
				sqlstmt = "FolderIndex";

			}
		}

		if(!sqlstmt.equals(""))
			dbstmt.setString(sqlIndex++,sqlstmt);
		else
			dbstmt.setNull(sqlIndex++, charNull);

		//SortOrder
		tempval = p_xmlParser.getValueOf("SortOrder");
		// Only the first character of SortOrder is sent.
		if(!tempval.equals(""))
		{
			dbstmt.setString(sqlIndex++,String.valueOf(tempval.charAt(0)));
		}
		else
			dbstmt.setNull(sqlIndex++, charNull);

		//ReferenceFlag
		char referenceflag = '\0';
		tempval = p_xmlParser.getValueOf("ReferenceFlag");
		if(tempval.equals(""))
			referenceflag = '\0';
		else
			referenceflag = tempval.charAt(0);

		// Sends the flag as the character plus one space, so "Y" becomes "Y "; an empty value
		// binds NULL.
		if(referenceflag!='\0')
			dbstmt.setString(sqlIndex++,new StringBuffer().append(String.valueOf(referenceflag)).append(" ").toString());
		else
			dbstmt.setNull(sqlIndex++,charNull);

		//StartFrom
		short startFrom = 0;
		// StartFrom is required. An empty value or one outside the short range fails parsing with
		// -1012, and zero or negative binds NULL.
		startFrom = Short.parseShort(p_xmlParser.getValueOf("StartFrom"));

		if(startFrom>0)
			dbstmt.setShort(sqlIndex++,startFrom);
		else
			dbstmt.setNull(sqlIndex++, Types.INTEGER); //Integer 

		//NoOfRecordsToFetch
		short noOfRecordsToFetch = 0;
		int i;
		noOfRecordsToFetch =  Short.parseShort(p_xmlParser.getValueOf("NoOfRecordsToFetch"));
		// The fetch count is capped at the server batch size. Example: with batchSize 100, a
		// request for 250 sends 100, and a request for 0 or less sends NULL.
		if(noOfRecordsToFetch<DatabaseTransactionServer.batchSize)
			i=(int)noOfRecordsToFetch;
		else
			i=DatabaseTransactionServer.batchSize;
		if(i>0)
			dbstmt.setInt(sqlIndex++,i);
		else
			dbstmt.setNull(sqlIndex++, Types.INTEGER); //Integer 

		//MaximumHitCountFlag
		char maximumhitcountflag = '\0';
		// The flag is kept past binding because it later decides whether a maximum hit count
		// result set is read.
		tempval = p_xmlParser.getValueOf("MaximumHitCountFlag");
		if (tempval.equals(""))
			maximumhitcountflag = '\0';
		else
			maximumhitcountflag = tempval.charAt(0);

		if(maximumhitcountflag!='\0')
			dbstmt.setString(sqlIndex++,new StringBuffer().append(maximumhitcountflag).append(" ").toString());
		else
			dbstmt.setNull(sqlIndex++,charNull); 

		//FolderType
		char foldertype = '\0';
		tempval = p_xmlParser.getValueOf("FolderType");
		if(tempval.equals(""))
			foldertype = '\0';
		else
			foldertype = tempval.charAt(0);

		// Unlike the two flags above, the folder type is sent as one character without a trailing
		// space.
		if(foldertype!='\0')
			dbstmt.setString(sqlIndex++,String.valueOf(foldertype));
		else
			dbstmt.setNull(sqlIndex++, charNull); 

		startIndex = p_xmlParser.getStartIndex("GlobalIndexCriterion",0,0);
		endIndex = p_xmlParser.getEndIndex("GlobalIndexCriterion",0,0);

		// Global criteria are counted and searched only within the GlobalIndexCriterion element
		// bounds.
		int globalIndexCdnsCount			= p_xmlParser.getNoOfFields("GlobalIndexCriteria",startIndex,endIndex);
		// GlobalIndexCriteria are passed in parameters 36 to 40 in chunks of 255 characters
		sqlIndex=36;
		String dataString = null;
		StringBuffer globalIndexCdnsString = null;

		if(globalIndexCdnsCount>0)
		{
			globalIndexCdnsString = new StringBuffer(255);
			temp = startIndex;

			// Each criterion adds IndexType=IndexId, Char255, Operator, Char255, then IndexValue
			// with the wildcard mapping and Char248, then JoinCondition and Char252. Once the
			// buffer reaches 255 characters, its first 255 go to the next slot from 36 upward and
			// the rest is carried. Example: 300 characters send 255 and carry 45.
			while(globalIndexCdnsCount-->0)
			{
				startIndex = p_xmlParser.getStartIndex("GlobalIndexCriteria",temp,endIndex);
				temp = p_xmlParser.getEndIndex("GlobalIndexCriteria", startIndex, endIndex);

				globalIndexCdnsString.append(p_xmlParser.getValueOf("IndexType",startIndex,temp));
				globalIndexCdnsString.append("=");

				globalIndexCdnsString.append(p_xmlParser.getValueOf("IndexId",startIndex,temp));
				globalIndexCdnsString.append(JTSConstant.Char255);

				globalIndexCdnsString.append(p_xmlParser.getValueOf("Operator",startIndex,temp));
				globalIndexCdnsString.append(JTSConstant.Char255);

				globalIndexCdnsString.append(p_xmlParser.convertToSQLString(p_xmlParser.getValueOf("IndexValue",startIndex,temp)).replace('*','%'));
				globalIndexCdnsString.append(JTSConstant.Char248);

				globalIndexCdnsString.append(p_xmlParser.getValueOf("JoinCondition",startIndex,temp));
				globalIndexCdnsString.append(JTSConstant.Char252);

				dataString = globalIndexCdnsString.toString();

				if(dataString.length()>=255)
				{
					try
					{
						dbstmt.setString(sqlIndex++, dataString.substring(0,255));
						globalIndexCdnsString = new StringBuffer(255);

						globalIndexCdnsString.append(dataString.substring(255));
					}catch(StringIndexOutOfBoundsException ae)
					{
						globalIndexCdnsString = new StringBuffer(255);
					}
				}
			}
		}
		// The carried remainder goes to the next free slot, and the remaining slots up to 40 get
		// NULL.
		if(sqlIndex<41)
		{
			if(null!=globalIndexCdnsString && globalIndexCdnsString.length()>0)
				dbstmt.setString(sqlIndex++, globalIndexCdnsString.toString());
		
			for(; sqlIndex<41; sqlIndex++)
				dbstmt.setNull(sqlIndex, charNull);
		}


		// A missing DataAlsoFlag defaults to "N". Only a leading 'Y' or 'y' turns on reading and
		// emitting of field values.
		tempval = p_xmlParser.getValueOf("DataAlsoFlag");
		tempval = tempval.equals("") ? "N" : tempval;

		dbstmt.setString(41, tempval);
		boolean datafileflag = tempval.charAt(0)=='Y' || tempval.charAt(0)=='y' ? true : false;

		// The query timeout is looked up per cabinet from the server properties.
		dbstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(p_xmlParser.getValueOf("CabinetName")));  
		dbstmt.execute();

		// The first result set holds the status code. With no result set or no row, returnCode
		// stays 0 and the call counts as a success.
		l_resultSet = dbstmt.getResultSet();

		if(l_resultSet!=null)
		{
			if(l_resultSet.next())
			{
				returnCode=l_resultSet.getInt(1);
			}
		}
		outputXML = new StringBuffer(500);

		outputXML.append( p_xmlGenerator.createOutputFile( "NGOSearchFolder" ) );
		// -50112 (no matches) is reported as Status 0 and read on as a success, so an empty
		// Folders element follows.
		if(returnCode==-50112)
		{
			returnCode = 0;
			outputXML.append(p_xmlGenerator.writeValueOf("Status", String.valueOf("0")));
		}
		else
		{
			outputXML.append(p_xmlGenerator.writeValueOf("Status", String.valueOf(returnCode)));		
		}
			
		// A negative status writes only an Error element, whose text is looked up through the
		// connection for this user. No Folders element follows.
		if(returnCode<0)
		{
			outputXML.append(p_xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(returnCode,p_con,userDBId)));
		}
		else
		{
			outputXML.append("<Folders>\n");
			
			// getMoreResults moves to the folder rows. The later result sets are read in this same
			// order, so skipping or reordering a read would shift every following one.
			if(dbstmt.getMoreResults())
			{
				l_resultSet = dbstmt.getResultSet();

				String Temp;
				// Get records from result set

				while(l_resultSet.next())
				{
					// String columns read back as NULL are written as null; all others are
					// trimmed. Columns 13, 19 and 23 are not read.
					outputXML.append("<Folder>\n");

					outputXML.append( p_xmlGenerator.writeValueOf("FolderIndex", String.valueOf(l_resultSet.getInt(1))));
					outputXML.append( p_xmlGenerator.writeValueOf("ParentFolderIndex", String.valueOf(l_resultSet.getInt(2))));
					Temp					 = l_resultSet.getString(3);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FolderName", Temp));
					outputXML.append(p_xmlGenerator.writeValueOf("OwnerIndex", String.valueOf(l_resultSet.getShort(4))));
					Temp					 = l_resultSet.getString(5);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("CreationDateTime", Temp));
					Temp					 = l_resultSet.getString(6);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("RevisedDateTime", Temp));
					Temp					 = l_resultSet.getString(7);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("AccessDateTime", Temp));												

					outputXML.append("<DataDefinition>\n");
					outputXML.append(p_xmlGenerator.writeValueOf("DataDefIndex", String.valueOf(l_resultSet.getInt(8))));
					// Records the offset just after DataDefIndex inside DataDefinition so that
					// DataDefName, which comes from column 30, can be inserted there later.
					int dataDefNameIndex = outputXML.length();
					outputXML.append("</DataDefinition>\n");

					Temp					 = l_resultSet.getString(9);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("AccessType", Temp));
					outputXML.append(p_xmlGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(l_resultSet.getInt(10))));
					Temp					 = l_resultSet.getString(11);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FolderType", Temp));
					Temp					 = l_resultSet.getString(12);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FolderLock", Temp));
					Temp					 = l_resultSet.getString(14);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("Location", Temp));
					Temp					 = l_resultSet.getString(15);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("DeletedDateTime", Temp));
					Temp					 = l_resultSet.getString(16);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("VersionFlag", Temp));
					Temp					 = l_resultSet.getString(17);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("ExpiryDateTime", Temp));
					Temp					 = l_resultSet.getString(18);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("Comment", Temp));
					Temp					 = l_resultSet.getString(20);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("ACL", Temp));
					Temp					 = l_resultSet.getString(21);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FinalizedFlag", Temp));
					Temp					 = l_resultSet.getString(22);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FinalizedDateTime", Temp));
					Temp					 = l_resultSet.getString(24);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("ACLMoreFlag", Temp));
					Temp					 = l_resultSet.getString(25);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("LoginUserRights", Temp));
					Temp					 = l_resultSet.getString(26);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("ReferenceFlag", Temp));
					Temp					 = l_resultSet.getString(27);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("Owner", Temp));
					Temp					 = l_resultSet.getString(28);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("LockByUser", Temp));
					Temp					 = l_resultSet.getString(29);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();
					
					outputXML.append(p_xmlGenerator.writeValueOf("FinalizedBy", Temp));
					Temp					 = l_resultSet.getString(30);
					
					if(l_resultSet.wasNull())
						Temp	 = null;
					else
						Temp   = Temp.trim();						
					
					// DataDefName goes inside the DataDefinition tag; the fields of the folder are later inserted after it
					outputXML.insert(dataDefNameIndex, p_xmlGenerator.writeValueOf("DataDefName", Temp));
					// Moves the stored offset forward by the inserted value's length plus 27, so
					// that it points past the DataDefName text. Inserting here shifts only text
					// after this folder, so offsets already stored for earlier folders stay valid.
					dataDefNameIndex += null!=Temp ? Temp.length()+27 : 0;
					// Column 31 is the folder key. It links each folder to its field rows and is
					// probed later as 1 to noOfRecordsFetched.
					temp = l_resultSet.getInt(31);
					
					outputXML.append("</Folder>\n");
					folderStartTagHash.put(new Integer(temp), new Integer(dataDefNameIndex));

				}
			}

			// The next result set gives the number of rows fetched and the total number of
			// matches, the latter read as a short.
			if(dbstmt.getMoreResults())
			{
				l_resultSet = dbstmt.getResultSet();
				if(l_resultSet.next())
				{ 
					noOfRecordsFetched =l_resultSet.getInt(1);//Number of records actually fetched
					outputXML.append(p_xmlGenerator.writeValueOf("noOfRecordsFetched",String.valueOf(noOfRecordsFetched)));
					outputXML.append(p_xmlGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(l_resultSet.getShort(2)))); //Total Number of records which full fill the query criteria
				}
			}

			// The hit count result set is consumed only when the flag is 'Y' or 'y'. Otherwise the
			// next result set is taken to be the field rows.
			if((maximumhitcountflag=='Y' || maximumhitcountflag=='y') && dbstmt.getMoreResults())
			{
				l_resultSet = dbstmt.getResultSet();
				if(l_resultSet.next())
					outputXML.append(p_xmlGenerator.writeValueOf("MaximumHitCount",String.valueOf(l_resultSet.getInt(1))));
			}

			if (datafileflag)
			{
				boolean isFieldPresent = false;

				if (dbstmt.getMoreResults())
				{
					ResultSet dbResultSet = dbstmt.getResultSet();

					int folderIndex = 0;
					int currFolderIndex = 0;
					int dataDefIndex = 0;
					fieldDataList.clear();

					StringBuffer fieldDataStr  = new StringBuffer(255);
					StringBuffer fieldIndexStr = new StringBuffer(255);

					// Field rows are grouped by folder key, and a change of key closes the
					// previous group, so rows of one folder must be adjacent. Each row adds its
					// trimmed field info plus Char255, and ",Field_n" to the column list.
					while (dbResultSet.next())
					{
						isFieldPresent = true;

						int folderKey = dbResultSet.getInt(1);
						int rowFolderIndex = dbResultSet.getInt(2);
						int rowDataDefIndex = dbResultSet.getInt(3);
						int fieldIndex = dbResultSet.getInt(4);
						String fieldInfo = dbResultSet.getString(5);

						if(folderKey != currFolderIndex)
						{
							if(currFolderIndex!=0)
							{  
								//First part is Folderindex ,DatadefinitionIndex and then comma separated fields
								fieldDataStr.insert(0,new StringBuffer().append(folderIndex).append(JTSConstant.Char255).append(dataDefIndex).append(JTSConstant.Char255).append(fieldIndexStr.toString().substring(1)).append(JTSConstant.Char255).toString());
								
								fieldDataList.put(new Integer(currFolderIndex), fieldDataStr.toString());

								fieldDataStr = new StringBuffer(255);
								fieldIndexStr = new StringBuffer(255);
							}
						
							currFolderIndex = folderKey;
							dataDefIndex = rowDataDefIndex;
							folderIndex = rowFolderIndex;
						}

						fieldDataStr.append(new StringBuffer().append(fieldInfo.trim()).append(JTSConstant.Char255).toString());
						fieldIndexStr.append(new StringBuffer().append(",Field_").append(fieldIndex).toString());

					}

					// Flushes the last group, which no change of key closes.
					if (currFolderIndex!=0 && fieldDataStr.length()!=0)
					{
						fieldDataStr.insert(0,new StringBuffer().append(folderIndex).append(JTSConstant.Char255).append(dataDefIndex).append(JTSConstant.Char255).append(fieldIndexStr.toString().substring(1)).append(JTSConstant.Char255).toString());
						
						fieldDataList.put(new Integer(currFolderIndex), fieldDataStr.toString());
					}
				}

				// The procedure statement is closed before the field queries run on the same
				// connection. Setting it to null stops the finally block from closing it again.
				dbstmt.close(); 
				dbstmt = null;

				if(isFieldPresent)
				{
					Statement stmt1 = p_con.createStatement();
					try
					{
					int insertedLength = 0;
					count = 0;

					// Keys are visited in ascending order from 1 to noOfRecordsFetched; a folder
					// whose key falls outside that range gets no Fields block.
					while (count<noOfRecordsFetched)
					{
						count++;

						if (fieldDataList.containsKey(new Integer(count)))
						{
							String fieldDataValue = (String) fieldDataList.get(new Integer(count));
							StringTokenizer fieldTokenizer = new StringTokenizer(fieldDataValue,JTSConstant.Char255);

							// The first two tokens are the folder index and the data definition
							// index, which names the table DDT_<n>. The third token is the column
							// list to select.
							int fieldFolderIndex = Integer.parseInt(fieldTokenizer.nextToken());
							int createTableIndex = Integer.parseInt(fieldTokenizer.nextToken());

							// Every key with field data needs a stored offset; a missing one
							// raises NullPointerException and gives code -1001.
							int folderStAt = ((Integer) folderStartTagHash.get(new Integer(count))).intValue();
							
							ResultSet fieldResultSet = stmt1.executeQuery(new StringBuffer().append("SELECT ").append(fieldTokenizer.nextToken()).append(" FROM DDT_").append(createTableIndex).append(" WHERE FolddocIndex  = ").append(fieldFolderIndex).append(" AND FoldDocFlag = 'F'").toString());

							if(fieldResultSet!=null && fieldResultSet.next())
							{
								StringBuffer tempBuffer = new StringBuffer(255);

								tempBuffer.append("<Fields>\n");

								// The remaining tokens are read in groups of eight per field, in
								// the order IndexId, IndexName, IndexType, IndexLength, IndexFlag,
								// UsefulInfoFlag, UsefulInfosize, IndexAttribute.
								while(fieldTokenizer.hasMoreTokens())
								{
									tempBuffer.append("<Field>\n");
									String indexId = fieldTokenizer.nextToken();
									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexId",indexId));

									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexName",fieldTokenizer.nextToken()));
									String indexType = fieldTokenizer.nextToken();
									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexType",indexType));
									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexLength",fieldTokenizer.nextToken()));
									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexFlag",fieldTokenizer.nextToken()));
									tempBuffer.append(p_xmlGenerator.writeValueOf("UsefulInfoFlag",fieldTokenizer.nextToken()));
									tempBuffer.append(p_xmlGenerator.writeValueOf("UsefulInfosize",fieldTokenizer.nextToken()));
									tempBuffer.append(p_xmlGenerator.writeValueOf("IndexAttribute",fieldTokenizer.nextToken()));

									// Type "T" is read as a character stream in 512-character
									// chunks, type "F" is written through writefloatValue, and
									// every other type uses getString. Each value is read from
									// column Field_<IndexId>.
									if (indexType.equalsIgnoreCase("T"))
									{
										Reader rd = fieldResultSet.getCharacterStream(new StringBuffer().append("Field_").append(indexId).toString());

										if(rd!=null)
										{  
											short bytesRead = -1;
											StringBuffer bf = new StringBuffer(1000);
											char[] valTemp = new char[512];

											while((bytesRead=(short)rd.read(valTemp))!=-1)
											{
												bf.append(valTemp, 0, bytesRead);
												valTemp = new char[512];
											}

											rd.close();

											tempBuffer.append(p_xmlGenerator.writeValueOf("IndexValue",bf.toString()));
										}
									}
									else if(indexType.equalsIgnoreCase("F"))
									{
										tempBuffer.append(p_xmlGenerator.writefloatValue("IndexValue",fieldResultSet.getString(new StringBuffer().append("Field_").append(indexId).toString())));
									}
									else
									{
										tempBuffer.append(p_xmlGenerator.writeValueOf("IndexValue",fieldResultSet.getString(new StringBuffer().append("Field_").append(indexId).toString())));
									}
								
									tempBuffer.append("</Field>\n");
								}
								
								tempBuffer.append("</Fields>\n");
								
								// Adding the length of all Fields blocks inserted so far corrects
								// the stored offset. This relies on folder keys ascending in the
								// same order as the folder rows were written.
								outputXML.insert(insertedLength+folderStAt, tempBuffer);
								
								insertedLength += tempBuffer.length();
							}
						}
					}
					}
					finally
					{
						// The field statement is closed even when a query or read fails.
						if (stmt1 != null)
							stmt1.close();
					}
				}
			}

			outputXML.append("</Folders>\n");
		}
		outputXML.append(p_xmlGenerator.closeOutputFile( "NGOSearchFolder" ));
	}
	catch(SQLException SQLe)
	{
		// SQL failures give -1003. With a vendor error code of 0 the message comes from the SQL
		// state and includes that state; otherwise the driver's message is used.
		DatabaseTransactionServer.errorlog.debug("",SQLe);
		errCode	= -1003;
		
		if(SQLe.getErrorCode()==0)
			errMsg	= new JTSSQLError(SQLe.getSQLState()).getMessage() + "(SQL State : "+SQLe.getSQLState()+")";
		else
			errMsg	= SQLe.getMessage();
	}
	catch(NumberFormatException NFe)
	{
		// Parse failures give -1012 with no message text.
		DatabaseTransactionServer.errorlog.debug("",NFe);
		errCode	= -1012;
	}
	catch( NullPointerException Npe ) 
	{
		DatabaseTransactionServer.errorlog.debug("",Npe);
		errCode	= -1001;
	}		
	catch( Exception exception ) 
	{
		DatabaseTransactionServer.errorlog.debug("",exception);
		errCode	= -1000;
		errMsg=exception.toString();
	}
	catch( Error error ) 
	{
		// Errors are caught as well and reported as -1000 with their text, the same as general
		// exceptions.
		DatabaseTransactionServer.errorlog.debug("",error);
		errCode	= -1000;
		errMsg= error.toString();
	}
	finally	{
		try
		{
			// Close failures are ignored so that they never replace the original error code.
			if(dbstmt!=null)
				dbstmt.close();
		}
		catch(Exception e){}
	}
	// The exception is thrown only after finally has run, so the statement is already closed;
	// outputXML is only returned when no error code was set.
	if(errCode!=0)
		throw new JTSException(errCode, errMsg); 
	else
		return(outputXML.toString());
	}
	
}
