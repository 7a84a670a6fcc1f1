/*
 * Bulk-loads one document into a folder hierarchy by calling the stored procedure Prtblkload once
 * with positional parameters built from an XML request. The values come from the parser in this
 * order: scalar folder and document values, folder index fields, document index fields, keywords,
 * then document type. The two index lists and the keyword list are packed into separator-delimited
 * strings and cut into slots of at most 255 characters, because each procedure parameter is
 * limited to that size. The procedure's first result column becomes the Status element of the XML
 * reply, and every failure is turned into a JTSException carrying a numeric code.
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
import java.util.StringTokenizer;

/**
 * Request handler that plugs into the server through NGOServerInterface; it declares no fields, so
 * nothing carries over between calls and each call works only with the connection, parser and
 * generator passed in.
 */
public class NGOBlkLoad extends NGOServerInterface
{
	public NGOBlkLoad()
	{			
	}

	/**
	 * Builds and runs the procedure call, then returns the XML reply text from the generator; on
	 * any caught failure the finally block throws a JTSException instead, so the return statement
	 * runs only on success.
	 */
	public String execute( Connection con, XMLParser parser, XMLGenerator gen, char fromJTS ) throws JTSException
	{
		// iStart and iEnd are reused as the bounds of each XML section in turn (DataDefinition,
		// DocDataDefinition, Keywords), and recStartPos and recEndPos mark one record inside the
		// current section.
		int 				errorCode = 0, iStart = 0, iEnd = 0, recStartPos = 0, recEndPos = 0;
		String			errorDesc = null;
		CallableStatement	bulkStmt = null;
		ResultSet			fetchRs = null;
		int rowsProcessed = 0;
		StringBuffer outBuf = null;

		try
		{
			int     userDbId = 0;

			// A missing or non-numeric UserDBId raises NumberFormatException, which ends as error
			// -1012 before anything is executed; the same id is later passed to the error-message
			// lookup when the procedure reports a negative status.
			userDbId = Integer.parseInt( parser.getValueOf("UserDBId") );
            // Binding layout: 1 to 14 scalar values, 15 to 44 folder index chunks, 45 to 74
            // document index chunks, 75 keyword count, 76 group index, 77 to 91 keyword chunks, 92
            // document type.
            bulkStmt	= con.prepareCall("exec Prtblkload ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			
			bulkStmt.setInt(1, userDbId );
			// The second argument is the host name held by the transaction server, not a value
			// from the request.
			bulkStmt.setString(2, DatabaseTransactionServer.hostName );

			// From here through parameter 12, an empty request value is sent as SQL NULL instead
			// of an empty string.
			String sFolId = parser.getValueOf("FolderName");
			if(sFolId.equals("")) //Folder name
				bulkStmt.setNull(3,java.sql.Types.CHAR);
			else
				bulkStmt.setString(3,sFolId);
			String sRootFolId = parser.getValueOf("RootFolderPath");
			if(sRootFolId.equals("")) //root folder name
			{
				bulkStmt.setNull(4,java.sql.Types.CHAR);
			}
			else
			{
				// Each '/' becomes the first character of Char252, so a path given as "A/B" is
				// sent as A, separator, B, separator once the trailing check below has run.
				sRootFolId = sRootFolId.replace('/', JTSConstant.Char252.charAt(0));
				// Only non-empty paths reach this branch, so reading the last character cannot go
				// out of range; the separator is appended only when it is missing, so a path
				// ending in '/' gets no doubled separator.
				if(sRootFolId.charAt(sRootFolId.length()-1)!=JTSConstant.Char252.charAt(0))
					sRootFolId = sRootFolId + JTSConstant.Char252;
				bulkStmt.setString(4,sRootFolId);
			}
			sFolId = parser.getValueOf("DataClassNamFold");
			if(sFolId.equals(""))//folder dataclass
			{
				bulkStmt.setNull(5,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setString(5,sFolId);
			String docName=parser.getValueOf("DocumentName");
			if(docName.equals(""))// document name
				bulkStmt.setNull(6,java.sql.Types.CHAR);
			else
				bulkStmt.setString(6,docName); 
			docName = parser.getValueOf("DataClassDoc");
			if(docName.equals("")) // document data class
				bulkStmt.setNull(7,java.sql.Types.CHAR);
			else
				bulkStmt.setString(7,docName); 
			// The numeric values here are parsed with Integer.parseInt; text such as "12a" throws
			// NumberFormatException and the whole call fails with -1012 before execute is reached.
			docName = parser.getValueOf("Imageindex");
			if(docName.equals("")) // document image index
				bulkStmt.setNull(8,java.sql.Types.INTEGER);
			else
				bulkStmt.setInt(8, Integer.parseInt(docName) );
			docName = parser.getValueOf("VolumeIndex");
			if(docName.equals("")) // document volume index 
				bulkStmt.setNull(9,java.sql.Types.INTEGER);
			else
				bulkStmt.setInt(9, Integer.parseInt(docName));
			docName = parser.getValueOf("CreatedbyApp");
			if(docName.equals("")) // document createdbyApp
				bulkStmt.setNull(10,java.sql.Types.INTEGER);
			else
				bulkStmt.setInt(10, Integer.parseInt(docName));
			docName = parser.getValueOf("DocSize");
			if(docName.equals("")) // document size
				bulkStmt.setNull(11,java.sql.Types.INTEGER);
			else
				bulkStmt.setInt(11, Integer.parseInt(docName));
			docName = parser.getValueOf("DocPages");
			if(docName.equals("")) //document pages
				bulkStmt.setNull(12,java.sql.Types.INTEGER);
			else
				bulkStmt.setInt(12, Integer.parseInt(docName));
			// Unlike the values above, an empty TransFlag is not sent as NULL but defaults to "Y".
			docName = parser.getValueOf("TransFlag");
			if(docName.equals("")) //document transflag
				bulkStmt.setString(13,"Y");
			else
				bulkStmt.setString(13, docName);
			// An empty application name is sent as an empty string, not as SQL NULL.
			docName = parser.getValueOf("CreatedbyAppname");
			if(docName.equals("")) //document createdbyappname
				bulkStmt.setString(14,"");
			else
				bulkStmt.setString(14, docName);



			// Offset added to the fixed slot numbers 15 to 44: it is 0 for the folder index block
			// and becomes 30 for the document index block, so the same numbering lands on 45 to 74
			// the second time.
			int paramsetstartpos=0;
			// Finds the bounds of the DataDefinition section, and the Field records are searched
			// only inside it.
			iStart = parser.getStartIndex( "DataDefinition", 0, 0 );
			iEnd = parser.getEndIndex( "DataDefinition", iStart, 0 );				
		
			String FieldName = null;
			String FieldType = null;
			String FieldValue = null;
			StringBuffer FieldNames = null;
			StringBuffer FieldValues = null;
			int noOfFields = 0;
		
			// With zero Field records FieldNames stays null, and the chunking step below then
			// leaves all thirty folder index slots NULL.
			noOfFields = parser.getNoOfFields( "Field", iStart, iEnd );
		
			if( noOfFields > 0 )
			{
				FieldNames = new StringBuffer(500);
				FieldValues = new StringBuffer(250);
			
				while( noOfFields > 0 )
				{
					// Each search starts at iStart, which moves to the end of the previous record,
					// so the loop visits the Field records in document order.
					recStartPos = parser.getStartIndex( "Field", iStart, iEnd );
					recEndPos = parser.getEndIndex( "Field", recStartPos, iEnd );
					
					// The three values are read from the current record's start up to the section
					// end.
					FieldName = parser.getValueOf( "IndexId", recStartPos, iEnd );							
					FieldValue = parser.getValueOf( "IndexValue", recStartPos, iEnd );										
					FieldType  = parser.getValueOf( "IndexType", recStartPos, iEnd );										
									
					// Both branches add the same name, Char255, value, Char252 entry to
					// FieldNames, so the string bound to the procedure does not depend on the
					// index type.
					if( FieldType.equalsIgnoreCase("T") )
					{															
						FieldValues.append( FieldName );
						FieldValues.append( JTSConstant.Char255 );						
						FieldValues.append( (FieldValue.equals(""))? (" "):(FieldValue) );
						FieldValues.append( JTSConstant.Char252 );							
						FieldNames.append( FieldName );
						FieldNames.append( JTSConstant.Char255 );						
						FieldNames.append( (FieldValue) );
						FieldNames.append( JTSConstant.Char252 );						
					}					
					else
					{
						FieldNames.append( FieldName );
						FieldNames.append( JTSConstant.Char255 );						
						FieldNames.append( FieldValue );
						FieldNames.append( JTSConstant.Char252 );																	
					}
									
					// Moving the search start past this record is what stops the next pass from
					// finding the same Field again.
					iStart = recEndPos;
					noOfFields--;
				}						
			}

			// Split the index data into 255-character chunks separated by "·"
			StringBuffer sbTempBuff1 = new StringBuffer();
			String strTemp1;
			int pos2=0;
			try
			{	
				strTemp1 = "";
				// When no fields were found, FieldNames is null and this call throws; the empty
				// catch swallows it, sbTempBuff1 stays empty and every folder slot is later set to
				// NULL.
				int len = FieldNames.length();
				int pos = 0;
				// Example with 600 characters: the passes take [0,255), [255,510) and [510,600),
				// since len goes 600, 345, 90, then -165 and the loop ends.
				while(len>0)
				{
					if(len>=255)
					{
						pos+=255;
					}
					else
					{
						pos=pos+len;
					}
						
					strTemp1 = FieldNames.toString().substring((pos2),pos);
					sbTempBuff1.append(strTemp1);
					// The "·" marker after each chunk is what the StringTokenizer below splits on,
					// so each token is one chunk of at most 255 characters.
					sbTempBuff1.append("·");
					pos2+=255;
					len = len - 255;
				}
			}
			catch(Exception e)
			{}
			strTemp1 = sbTempBuff1.toString();
			// Each of the following thirty blocks takes the next token, in order, for one
			// parameter position.
			StringTokenizer strTok = new StringTokenizer(strTemp1,"·");
			String strVal1 = new String();
			// Parameter 15 gets the first chunk, and any position with no chunk left is set to
			// NULL, so short index strings leave the higher slots NULL.
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
				{
					bulkStmt.setString(15+paramsetstartpos,strVal1);
				}
				else
					bulkStmt.setNull(15+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(15+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(16+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(16+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(16+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(17+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(17+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(17+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(18+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(18+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(18+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(19+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(19+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(19+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(20+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(20+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(20+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(21+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(21+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(21+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(22+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(22+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(22+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(23+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(23+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(23+paramsetstartpos,java.sql.Types.CHAR);
			// Tenth folder slot, parameter 24; it is filled only when the packed folder index text
			// is longer than 2295 characters.
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(24+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(24+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(24+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(25+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(25+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(25+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(26+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(26+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(26+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(27+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(27+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(27+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(28+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(28+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(28+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(29+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(29+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(29+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(30+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(30+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(30+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(31+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(31+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(31+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(32+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(32+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(32+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(33+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(33+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(33+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(34+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(34+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(34+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(35+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(35+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(35+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(36+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(36+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(36+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(37+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(37+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(37+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(38+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(38+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(38+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(39+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(39+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(39+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(40+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(40+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(40+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(41+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(41+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(41+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(42+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(42+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(42+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(43+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(43+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(43+paramsetstartpos,java.sql.Types.CHAR);
			// Last folder slot, parameter 44; chunks past the thirtieth, meaning text past 7650
			// characters, are never read from the tokenizer and so are not sent.
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(44+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(44+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(44+paramsetstartpos,java.sql.Types.CHAR);
			
			// Moves the same slot numbering up by 30 so the document index block binds parameters
			// 45 to 74.
			paramsetstartpos+=30;
			StringBuffer FieldNames1 = null;
			// Document-level index fields come from the DocDataDefinition section, with DocField
			// records and DocIndexId, DocIndexValue and DocIndexType values.
			iStart = parser.getStartIndex( "DocDataDefinition", 0, 0 );
			iEnd = parser.getEndIndex( "DocDataDefinition", iStart, 0 );				
		
			FieldName = null;
			FieldType = null;
			FieldValue = null;
			int NoOfDocs = parser.getNoOfFields( "DocField", iStart, iEnd );
	
			// With no DocField records FieldNames1 stays null, which later leaves parameters 45 to
			// 74 all NULL.
			if( NoOfDocs > 0 )
			{
				FieldNames1 = new StringBuffer(500);
				FieldValues = new StringBuffer(250);
			
				while( NoOfDocs > 0 )
				{
					recStartPos = parser.getStartIndex( "DocField", iStart, iEnd );
					recEndPos = parser.getEndIndex( "DocField", recStartPos, iEnd );
					
					FieldName = parser.getValueOf( "DocIndexId", recStartPos, iEnd );							
					FieldValue = parser.getValueOf( "DocIndexValue", recStartPos, iEnd );										
					FieldType  = parser.getValueOf( "DocIndexType", recStartPos, iEnd );										
									
					// As in the folder loop, the entry written to FieldNames1 is the same for
					// either type.
					if( FieldType.equalsIgnoreCase("T") )
					{		
						FieldValues.append( FieldName );
						FieldValues.append( JTSConstant.Char255 );						
						FieldValues.append( (FieldValue.equals(""))? (" "):(FieldValue) );
						FieldValues.append( JTSConstant.Char252 );						
							
						FieldNames1.append( FieldName );
						FieldNames1.append( JTSConstant.Char255 );						
						FieldNames1.append( (FieldValue) );
						FieldNames1.append( JTSConstant.Char252 );						
					}					
					else
					{
						FieldNames1.append( FieldName );
						FieldNames1.append( JTSConstant.Char255 );						
						FieldNames1.append( FieldValue );
						FieldNames1.append( JTSConstant.Char252 );																	
					}
									
					// Advances past the current DocField so the next search finds the following
					// record.
					iStart = recEndPos;
					NoOfDocs--;
				}						
			}

			// pos2 must start again from 0, because it still holds the end offset from the folder
			// chunking and substring would otherwise start past the document data.
			StringBuffer sbTempBuff = new StringBuffer();
			strTemp1 = "";
			pos2=0;

			try
			{
				// A null FieldNames1 throws here and the empty catch swallows it, giving an empty
				// buffer and all-NULL document slots.
				int len = FieldNames1.length();
				int pos = 0;
				while(len>0)
				{
					if(len>=255)
					{
						pos+=255;
					}
					else
					{
						pos=pos+len;
					}
					
					strTemp1 = FieldNames1.toString().substring((pos2),pos);
					sbTempBuff.append(strTemp1);
					sbTempBuff.append("·");
					pos2+=255;
					len = len - 255;
				}
			}
			catch(Exception e)
			{}
			strTemp1 = sbTempBuff.toString();
			strTok = new StringTokenizer(strTemp1,"·");
			
			// First document chunk goes to parameter 45, which is 15 plus the offset of 30.
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
				{
					bulkStmt.setString(15+paramsetstartpos,strVal1);
				}
				else
					bulkStmt.setNull(15+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(15+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(16+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(16+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(16+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(17+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(17+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(17+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(18+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(18+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(18+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(19+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(19+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(19+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(20+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(20+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(20+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(21+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(21+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(21+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(22+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(22+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(22+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(23+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(23+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(23+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(24+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(24+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(24+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(25+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(25+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(25+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(26+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(26+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(26+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(27+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(27+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(27+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(28+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(28+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(28+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(29+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(29+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(29+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(30+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(30+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(30+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(31+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(31+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(31+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(32+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(32+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(32+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(33+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(33+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(33+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(34+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(34+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(34+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(35+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(35+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(35+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(36+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(36+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(36+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(37+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(37+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(37+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(38+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(38+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(38+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(39+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(39+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(39+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(40+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(40+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(40+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(41+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(41+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(41+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(42+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(42+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(42+paramsetstartpos,java.sql.Types.CHAR);
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(43+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(43+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(43+paramsetstartpos,java.sql.Types.CHAR);
			// Last document slot, parameter 74; as with the folder block, only the first thirty
			// chunks are sent.
			if(strTok.hasMoreElements())
			{
				strVal1 = strTok.nextToken();
				if(strVal1!="")
					bulkStmt.setString(44+paramsetstartpos,strVal1);
				else
					bulkStmt.setNull(44+paramsetstartpos,java.sql.Types.CHAR);
			}
			else
				bulkStmt.setNull(44+paramsetstartpos,java.sql.Types.CHAR);


			// Keywords are read from the Keywords section, one Keyword element each.
			iStart = parser.getStartIndex( "Keywords", 0, 0 );
			iEnd = parser.getEndIndex( "Keywords", iStart, 0 );

			// The keyword count and group index take positions 75 and 76, and the post-increments
			// leave paramPos at 77 for the first keyword chunk.
			int paramPos = 75;

			int noOfKeywords = parser.getNoOfFields( "Keyword", iStart, iEnd );
			bulkStmt.setInt(paramPos++, noOfKeywords );

			String sGroupIndex=parser.getValueOf( "GroupIndex" );
			// An empty GroupIndex counts as 0; only a positive value is sent, so 0 or a negative
			// number goes as SQL NULL, and a value beyond the short range throws
			// NumberFormatException (-1012).
			short groupIndex = (sGroupIndex.equals(""))?0:Short.parseShort(sGroupIndex);
			if(groupIndex > 0)
			{
				bulkStmt.setShort(paramPos++,groupIndex);
			}
			else
			{
				bulkStmt.setNull(paramPos++,java.sql.Types.SMALLINT);
			}

			/**
			* Each parameter can hold a max of 255 characters when 
			* passed to the stored procedure.
			* This procedure packs the keywords present in the document
			**/

			int curLngth = 0;

			// Keyword chunks fill positions paramPos to paramPos+14, which is 77 to 91, fifteen
			// slots in all.
			int param = paramPos;

			StringBuffer packedKeywords = new StringBuffer( 255 );
			int tempLngth = 0;
			// The first keyword is added without a length check and counts its length plus one for
			// the Char255 that follows it.
			String keywordName = parser.getFirstValueOf("Keyword",iStart).trim();
			
			packedKeywords.append(keywordName);
			packedKeywords.append(JTSConstant.Char255);			
			curLngth += (keywordName.length() + 1);

				
			int count = 1;
			// Example with 100-character keywords: the first gives 101, the second makes 202
			// because 101+100+1 is under 255, and the third would reach 303, so 202 characters go
			// to parameter 77 and a new chunk starts with the third.
			while( count < noOfKeywords)
			{
				keywordName = parser.getNextValueOf("Keyword").trim();
				tempLngth = keywordName.length();					
				// The strict "< 255" keeps every packed chunk at most 254 characters, separators
				// included.
				if( curLngth + tempLngth + 1 < 255 )
				{
					packedKeywords.append(keywordName);
					packedKeywords.append(JTSConstant.Char255);			
					curLngth += (tempLngth+1);	
				}
				else
				{
					// The full chunk is bound to the current slot, and the keyword that did not
					// fit is carried into the next chunk.
					bulkStmt.setString(param,packedKeywords.toString());
					param++;
				
					// When all fifteen slots are filled, packing stops: the keyword that triggered
					// this flush and any keywords after it are not sent.
					if(param == (paramPos + 15) )
					{
						packedKeywords = null;
						break;
					}
					else
					{
						packedKeywords = new StringBuffer( 255 );
					}
                    
					// The new chunk starts with the keyword that overflowed, and curLngth is reset
					// to that keyword alone.
					packedKeywords.append(keywordName);
					packedKeywords.append(JTSConstant.Char255);			
					curLngth = tempLngth + 1;	
					
				}
				count++;
			}
			
			// After an early stop param already equals paramPos+15, so this block is skipped;
			// otherwise the last partial chunk is sent and the remaining slots are cleared.
			if( param < (paramPos + 15) )
			{
				if( packedKeywords != null && packedKeywords.length() > 0 )
				{
					bulkStmt.setString(param,packedKeywords.toString());
					param++;
				}
					
				// Any keyword slot left unused is set explicitly to NULL, because every position
				// must be bound before the call runs.
				while( param < (paramPos + 15) )
				{
					bulkStmt.setNull(param,java.sql.Types.CHAR);
					param++;			
				}
			}
			// The document type takes position 92, directly after the fifteen keyword slots.
			String sDocType = parser.getValueOf("DocumentType");
			if(sDocType.equals(""))
				bulkStmt.setNull(paramPos+15,java.sql.Types.CHAR);
			else
				bulkStmt.setString(paramPos+15,sDocType);

			// The timeout is looked up per cabinet from the server properties, using the
			// CabinetName value in the request.
			bulkStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			bulkStmt.execute();
			outBuf = new StringBuffer(500);
			outBuf.append( gen.createOutputFile("NGOBlkLoad") );

            // The procedure reports its outcome as a result set, not through output parameters.
            fetchRs = bulkStmt.getResultSet();

			// The procedure returns the status in the first column
			rowsProcessed=0;

			// If there is no result set or no row, the status stays 0.
			if(fetchRs != null)
				if(fetchRs.next())
					rowsProcessed = fetchRs.getInt(1);

			outBuf.append( gen.writeValueOf("Status", rowsProcessed+"") );
				
			// A negative status is turned into a readable message through JTSDBError, using the
			// same connection and user database id.
			if( rowsProcessed < 0)
				outBuf.append( gen.writeValueOf("Error", JTSDBError.getMessage(rowsProcessed,con,userDbId)) );
			
			outBuf.append( gen.closeOutputFile("NGOBlkLoad") );
		}
		catch( SQLException e )
		{
			// Every SQLException ends as code -1003; only the description depends on the cases
			// below.
			errorCode = -1003;

			DatabaseTransactionServer.errorlog.debug("",e);
			// A vendor code of 0 with SQLState 08S01 (communication link failure) gets a
			// JTSSQLError message with the state appended; a vendor code of 0 with any other state
			// leaves errorDesc null.
			if(e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{					
					JTSSQLError sqlerr = new JTSSQLError(e.getSQLState());
					errorDesc = sqlerr.getMessage()+"(SQL State : "+e.getSQLState()+")";
				}
			}
			else
				errorDesc = e.getMessage();
		}
		catch( NumberFormatException e )
		{
			// Covers every failed numeric conversion of request values, including UserDBId, the
			// integer fields and GroupIndex.
			DatabaseTransactionServer.errorlog.debug("",e);

			errorCode = -1012;
		}
		catch( NullPointerException e )
		{
			// A NullPointerException from the try block ends as -1001 with no description; those
			// thrown inside the chunking steps are swallowed there and never reach this handler.
			DatabaseTransactionServer.errorlog.debug("",e);

			errorCode = -1001;
		}
		catch( Exception e )
		{
			// Any other exception ends as -1000 with its toString as the description.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorDesc = e.toString();
		}
		catch( Error e )
		{
			// JVM errors are caught as well and reported as -1000, but unlike the cases above they
			// are not written to the error log.
			errorCode = -1000;
			errorDesc = e.toString();
		}
		finally
		{
			try
			{
				// Closing the statement also closes its current result set under JDBC rules, which
				// covers fetchRs.
				if( bulkStmt != null )
				{
					bulkStmt.close();
					bulkStmt = null;
				}
			}
			catch( Exception ignored )
			{
			}
			// Throwing from finally means a failed call never reaches the return below, where
			// outBuf would still be null.
			if( errorCode != 0 )
			{
				throw new JTSException( errorCode, errorDesc );
			}
		}
		
		// Reached only when no error code was set, so outBuf holds the complete NGOBlkLoad reply.
		return( outBuf.toString() );			
	}

	/**
	 * Convenience overload that passes 'Y' as fromJTS to the four-argument version.
	 */
	public String execute( Connection con, XMLParser parser, XMLGenerator gen ) throws JTSException
	{
		return(execute(con,parser,gen,'Y'));
	}
}
