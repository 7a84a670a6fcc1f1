/*
 * Reads one document's properties by running PRTGetDocumentProperty with eight parameters taken
 * from the request XML. It then walks the procedure's result sets in a fixed order: status,
 * document row, owner names, keywords, up to six global-index sets, the data-definition field list
 * and a presence check, appending each as XML to one buffer. When the presence check yields a row,
 * a second query reads the field values from the data-definition table and merges them into the
 * field list before it is written out. A negative status stops all further result-set reading and
 * adds an Error element. Exceptions become numeric codes rethrown as JTSException once the
 * statements are closed.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Single request handler; all state lives in locals of execute, so one instance holds nothing
 * between calls.
 */
public class NGOGetDocumentProperty extends NGOServerInterface
{
	/**
	* Description : This function returns the output file of
	* calling with specified parameters
	*/
public String execute( Connection con, XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject ) throws JTSException
	{	StringBuffer outputXML = null;
		// Both statements are declared outside the try so the finally block can close whichever
		// one is still open when an exception leaves early.
		CallableStatement cStmt = null;
		Statement sStmt = null;
		ResultSet rsStoreProc = null;
		ResultSet rset	 = null;
		// mainCode stays 0 on success; any handler that sets it makes the finally block throw.
		// subCode is the status from the first result set and gates every later section.
		int mainCode = 0, subCode=0;
		String mainMessage = null;
		// Kept outside the try because the later data-definition query filters on this document
		// index.
		int docIndex = 0;
		try
		{

		// userDBId
		int userDBId = Integer.parseInt( xmlParserObject.getValueOf( "UserDBId" ));
		
		// currentDateTime
		String currentDateTime = xmlParserObject.getValueOf( "CurrentDateTime" );
		
		// docIndex
		docIndex = Integer.parseInt( xmlParserObject.getValueOf( "DocumentIndex" ));
		
		// getDataAlso
		String dataAlsoFlag = xmlParserObject.getValueOf( "DataAlsoFlag");
		// An empty flag becomes '\0', which is later bound as SQL NULL rather than as a
		// one-character string.
		char getDataAlso =  dataAlsoFlag.equals("") ? '\0' : dataAlsoFlag.charAt(0);

		// parentFolderIndex, -2 when not given
		String sParentFolderIndex = xmlParserObject.getValueOf( "ParentFolderIndex" );
		// -2 marks "not given". Any value of -2 or below is bound as NULL, while -1 or 0 are sent
		// as real integers; for example "" gives -2 and NULL, and "-1" is sent as -1.
		int parentFolderIndex = ( sParentFolderIndex.equals( "" ) )
								? -2
								: Integer.parseInt( sParentFolderIndex );
		
		// versionNo
		String sVersionNo = xmlParserObject.getValueOf( "VersionNo" );
		// Keeps at most one digit after the point by cutting the text, not rounding: "2.37" gives
		// "2.3", "5" stays "5", and empty gives 0.0.
		BigDecimal versionNo = (sVersionNo.equals( ""))
								? new BigDecimal("0.0")
								: new BigDecimal(sVersionNo.indexOf('.') < 0 ? sVersionNo : sVersionNo.substring( 0, sVersionNo.indexOf('.') + 2));
		
		// ThumbnailFlag
		String sThumbNailAlso = xmlParserObject.getValueOf( "ThumbNailAlsoFlag" );
		// Also read after the query to decide whether thumbnail bytes go into the reply.
		char ThumbNailAlso = (sThumbNailAlso.equals("")) ? '\0' : sThumbNailAlso.charAt(0);
		// Eight positional parameters bound in order 1 to 8; optional ones go as SQL NULL when
		// missing: empty date, docIndex of 0 or less, empty flags, folder of -2 or below, and a
		// version equal to 0.0.
		cStmt = con.prepareCall("exec PRTGetDocumentProperty ?,?,?,?,?,?,?,?");

		// set values
		cStmt.setInt( 1,userDBId );
		// Parameter 2 is the host name held in a static field of the server class, not taken from
		// the request.
		cStmt.setString( 2, DatabaseTransactionServer.hostName );
		
		// currentDateTime
		if ( currentDateTime.equals( "" ) ){
			cStmt.setNull( 3, Types.CHAR );
		}else
			cStmt.setString( 3, currentDateTime );

		// docIndex
		if( docIndex > 0 )
			cStmt.setInt( 4, docIndex );
		else
			cStmt.setNull( 4, Types.INTEGER );

		// getDataAlso
		if( getDataAlso != '\0' ){
		    // Concatenating with an empty string turns the single char into a one-character String
		    // for setString.
		    cStmt.setString( 5,  getDataAlso +"" );
		}
		else
			cStmt.setNull( 5, Types.CHAR );

		// parentFolderIndex
		if ( parentFolderIndex <= -2){
			cStmt.setNull( 6, Types.INTEGER );
		}else
			cStmt.setInt( 6, parentFolderIndex );
			
		// versionNo	
		if ( versionNo.equals( new BigDecimal("0.0") )){
			// BigDecimal.equals also compares scale, so only a value with one decimal that equals
			// zero becomes NULL. "0.0" or "0.05" (cut to "0.0") are sent as NULL, but "0" has
			// scale 0 and is sent as 0.
			cStmt.setNull( 7, Types.DECIMAL );
		}else
			cStmt.setBigDecimal( 7, versionNo );
					
		// thumbnail
		if ( ThumbNailAlso != '\0' ){
			cStmt.setString( 8, ThumbNailAlso+"" );
		}else
			cStmt.setNull( 8, Types.CHAR );		
	
		// The timeout in seconds is looked up per cabinet name from the request.
		cStmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( xmlParserObject.getValueOf( "CabinetName" ) ) );
		
		// All output comes back as several result sets; the blocks below take them strictly in
		// sequence, so their order must match the procedure's output.
		cStmt.execute();
		
		// variable used in the program
		String userRight = "";
		// Filled from column 11 of the document row and used to name the DDT_ table for the second
		// query.
		int dataDefIndex = 0;
		// Filled from column 8 of the owner set and written in the DataDefinition element.
		String dataDefName = "";

		/********************************************************************************************
		 * START FORMING OUTPUT FILE THE OUTPUT FILE
		 *******************************************************************************************/

		// create output file
			outputXML = new StringBuffer(500);
			// The header written here is matched by closeOutputFile at the end of the try block.
			outputXML.append( xmlGeneratorObject.createOutputFile("NGOGetDocumentProperty") );
		/********************************************************************************************
		 * Get the status ( return code )
		 *******************************************************************************************/
		rsStoreProc = cStmt.getResultSet();
		// With several status rows, a Status element is written for each one, but only the last
		// row's code and rights survive in subCode and userRight.
		if( rsStoreProc != null ){
			while ( rsStoreProc.next() ){
				subCode = rsStoreProc.getInt(1);
			    outputXML.append( xmlGeneratorObject.writeValueOf( "Status",String.valueOf(subCode) ));
				
				//for Security
				userRight = rsStoreProc.getString(2 );
				// wasNull must be checked after getString because the value itself cannot be
				// trimmed when NULL.
				if (rsStoreProc.wasNull())
					userRight = "";
				else
					userRight = userRight.trim();	
			}
		}
		/********************************************************************************************
		 * Get the Document Information
		 *******************************************************************************************/
		if( subCode >= 0 &&	cStmt.getMoreResults() ){
			// getMoreResults moves to the next set and, by JDBC default, closes the current one,
			// so each block must finish with its set before the next call.
			rsStoreProc = cStmt.getResultSet();
			while ( rsStoreProc.next() ){
				// The matching close tag is written only near the end, so owner, keyword, index
				// and data-definition elements all nest inside this Document element.
				outputXML.append( "<Document>\n" );
				outputXML.append( xmlGeneratorObject.writeValueOf( "ParentFolderIndex",String.valueOf( rsStoreProc.getInt( 1 )) ));
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocOrderNo",String.valueOf( rsStoreProc.getInt( 2 )) ));
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentIndex",String.valueOf( rsStoreProc.getInt( 3 )) ));
				// The version is read as float here even though it was bound as a decimal.
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentVersionNo",String.valueOf( rsStoreProc.getFloat( 4 )) ));
				
				// Columns are read by position; column 5 is not read, and later gaps (16, 25, 35,
				// 37, 40, 42) are likewise not read.
				String str = rsStoreProc.getString( 6 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentName",null));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentName", str.trim()));	
		   
		    	// OwnerIndex is read as a short, so column 7 must fit that range.
		    	outputXML.append( xmlGeneratorObject.writeValueOf( "OwnerIndex",String.valueOf( rsStoreProc.getShort(7)) ));
				
				str = rsStoreProc.getString( 8 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "CreationDateTime",null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "CreationDateTime",str.trim() ));
				
				str = rsStoreProc.getString( 9 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "RevisedDateTime",null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "RevisedDateTime",str.trim() ));
					
				str = rsStoreProc.getString( 10 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "AccessDateTime",null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "AccessDateTime",str.trim() ));
					
				// Not written to XML here; stored for the DataDefinition element and the DDT_
				// table name.
				dataDefIndex =rsStoreProc.getInt( 11 );
	
				str = rsStoreProc.getString( 12 );
				// Only the first character is kept; a NULL gives '\0', and String.valueOf then
				// yields a one-character string holding that NUL.
				char versionFlag = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "VersionFlag",String.valueOf(versionFlag) ));
				
				str = rsStoreProc.getString( 13 );
				char accessType = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "AccessType",String.valueOf(accessType) ));
				
				str = rsStoreProc.getString( 14 );
				char docType = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentType",String.valueOf(docType) ));
				
				outputXML.append( xmlGeneratorObject.writeValueOf( "CreatedByApp",String.valueOf(rsStoreProc.getInt( 15 )) ));
				
				// ISIndex joins columns 17 and 18, each followed by '#': "12" and "3" give
				// "12#3#". A NULL is appended as the text "null", giving "null#".
				StringBuffer indexInfo = new StringBuffer();
				str = rsStoreProc.getString( 17 );
				indexInfo.append( rsStoreProc.wasNull() ? str : str.trim() );
				indexInfo.append( "#" );
				str = rsStoreProc.getString( 18 );
				indexInfo.append( rsStoreProc.wasNull() ? str : str.trim() );
				indexInfo.append( "#" );
				outputXML.append( xmlGeneratorObject.writeValueOf( "ISIndex",indexInfo.toString() ));
				
				outputXML.append( xmlGeneratorObject.writeValueOf( "NoOfPages",String.valueOf(rsStoreProc.getInt( 19 )) ));
				
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentSize",String.valueOf( rsStoreProc.getInt( 20 )) ));
								
				outputXML.append( xmlGeneratorObject.writeValueOf( "FTSDocumentIndex",String.valueOf(rsStoreProc.getInt( 21 ) )));

				str = rsStoreProc.getString( 22 );
				if (rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "ODMADocumentIndex", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "ODMADocumentIndex", str.trim() ));
					
				str = rsStoreProc.getString( 23 );
				char enableLog = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "EnableLog", String.valueOf( enableLog )));
				
				str = rsStoreProc.getString(24);
		    	char docLock = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentLock", String.valueOf( docLock )));
				
				str = rsStoreProc.getString( 26 );
				if ( rsStoreProc.wasNull() )
					outputXML.append( xmlGeneratorObject.writeValueOf( "Comment", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "Comment", str.trim() ));	
				str = rsStoreProc.getString( 27 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentAuthor", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "DocumentAuthor", str.trim() ));	
				
				// TextISIndex is built the same way from columns 28 and 29.
				indexInfo = new StringBuffer();
				str = rsStoreProc.getString( 28 );
				indexInfo.append( rsStoreProc.wasNull() ? str : str.trim() );
				indexInfo.append( "#" );
				str = rsStoreProc.getString( 29 );
				indexInfo.append( rsStoreProc.wasNull() ? str : str.trim() );
				indexInfo.append( "#" );
				outputXML.append( xmlGeneratorObject.writeValueOf( "TextISIndex",indexInfo.toString() ));	
				
				// FTSFlag is passed as read, without trimming or a NULL check.
				outputXML.append( xmlGeneratorObject.writeValueOf( "FTSFlag", rsStoreProc.getString( 30 )));
				
				str = rsStoreProc.getString( 31 );
				char docStatus = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "DocStatus",String.valueOf(docStatus)  ));
							
				str = rsStoreProc.getString( 32 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "ExpiryDateTime", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "ExpiryDateTime", str.trim()));	
		
				str = rsStoreProc.getString( 33 );
				char finalizedFlag = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "FinalizedFlag", String.valueOf(finalizedFlag) ));
		
				str = rsStoreProc.getString( 34 );
				if(rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "FinalizedDateTime", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "FinalizedDateTime", str.trim()));	
				
				// The rights come from the status set, not from this row, so each Document repeats
				// the same value.
				outputXML.append( xmlGeneratorObject.writeValueOf( "LoginUserRights",userRight ));
			
		    	str = rsStoreProc.getString( 36 );
		    	char checkOutStatus = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "CheckOutStatus", String.valueOf(checkOutStatus) ));
		
				// UsefulInfo comes from column 38 and ACL from 39; NULL becomes a null value,
				// otherwise the text is trimmed.
				str = rsStoreProc.getString( 38 );
				if (rsStoreProc.wasNull())
					outputXML.append( xmlGeneratorObject.writeValueOf( "UsefulInfo", null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "UsefulInfo", str.trim() ));
		
				str = rsStoreProc.getString(39);
				if (rsStoreProc.wasNull() )
					outputXML.append( xmlGeneratorObject.writeValueOf( "ACL",null ));
				else
					outputXML.append( xmlGeneratorObject.writeValueOf( "ACL",str.trim() ));
				
				str = rsStoreProc.getString(41);
				char aclMoreFlag = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "ACLMoreFlag",String.valueOf(aclMoreFlag)));
				
		    	str = rsStoreProc.getString(43);
		    	char pullPrintFlag = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "PullPrintFlag",String.valueOf(pullPrintFlag)));
		    	str = rsStoreProc.getString(44);
		    	if(rsStoreProc.wasNull())
		    		outputXML.append( xmlGeneratorObject.writeValueOf( "FileDateTime" ,null));
		    	else
		    		outputXML.append( xmlGeneratorObject.writeValueOf( "FileDateTime" ,str.trim()));	
		    	str = rsStoreProc.getString(45);
		    	char ThumbnailFlag = (rsStoreProc.wasNull()) ? '\0' : str.charAt(0);
				outputXML.append( xmlGeneratorObject.writeValueOf( "ThumbnailFlag" ,String.valueOf(ThumbnailFlag)));	
				// Thumbnail bytes are added only when the request asked with Y/y and the stored
				// flag is not N/n. A NULL flag ('\0') therefore counts as having a thumbnail.
				if(ThumbNailAlso == 'Y' || ThumbNailAlso == 'y')
				{
						if(ThumbnailFlag != 'N' && ThumbnailFlag != 'n')
			    		{
			    		    outputXML.append( "<ThumbNail>\n" );
			    		    outputXML.append( xmlGeneratorObject.writeValueOf( "PageNo" ,"1"));
			    		
			    		 	StringBuffer imgData = new StringBuffer();											
							
							// Column 46 is read as a byte stream in 512-byte chunks until read
							// returns -1; a null stream leaves ImageData empty.
							InputStream ipstrRead  = rsStoreProc.getBinaryStream(46);							
							byte fileData[];
							ByteArrayOutputStream imgBytes = new ByteArrayOutputStream();
							if (ipstrRead != null)
							{
								do
								{
									fileData = new byte[512];
									int read = ipstrRead.read (fileData);
									if ( read != -1)
										imgBytes.write(fileData, 0, read);
									else
										break;
								}while(true);
								// The collected bytes are decoded with the server's configured
								// charset before going into the XML as text.
								imgData.append(new String ( imgBytes.toByteArray(),DatabaseTransactionServer.charSet));
							}
							outputXML.append(xmlGeneratorObject.writeValueOf( "ImageData",imgData.toString()));
							if (ipstrRead != null)
								ipstrRead.close();			    		    
			    		}
				}
			
				// FiledBy and ReferenceFlag are written exactly as returned, including null.
				outputXML.append( xmlGeneratorObject.writeValueOf( "FiledBy" ,rsStoreProc.getString(47)));
				outputXML.append( xmlGeneratorObject.writeValueOf( "ReferenceFlag" ,rsStoreProc.getString(48)));
			}
		}
		
		/********************************************************************************************
		 * Get the Owner Information
		 *******************************************************************************************/
		if( subCode >= 0 && cStmt.getMoreResults() )
		{
			// Owner set: user names for owner, lock, author, finalizer and checkout, plus the
			// creating application's name; column 6 is not read.
			rsStoreProc = cStmt.getResultSet();
			while ( rsStoreProc.next() )
			{
				String str = rsStoreProc.getString( 1 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "Owner",(rsStoreProc.wasNull() ? null: str.trim() )) );
				str = rsStoreProc.getString( 2 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "LockByUser",(rsStoreProc.wasNull() ? null: str.trim() )) );
				str = rsStoreProc.getString( 3 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "Author",(rsStoreProc.wasNull() ? null: str.trim() )) );
				str =	rsStoreProc.getString( 4 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "FinalizedBy",(rsStoreProc.wasNull() ? null: str.trim())) );
				str = rsStoreProc.getString( 5 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "CheckoutBy",(rsStoreProc.wasNull() ? null: str.trim())) );
				str = rsStoreProc.getString( 7 );
				outputXML.append( xmlGeneratorObject.writeValueOf( "CreatedByAppName",(rsStoreProc.wasNull() ? null: str.trim())) );
				str = rsStoreProc.getString( 8 );
				// NULL leaves dataDefName null; a later row overwrites an earlier one.
				dataDefName = (rsStoreProc.wasNull() ? null: str.trim() );
			}
		}

		/********************************************************************************************
		 * Get Keywords linked with the document
		 *******************************************************************************************/
		if( subCode >= 0 && cStmt.getMoreResults() )
		{
			rsStoreProc = cStmt.getResultSet();
			// The Keywords wrapper is written even when the set has no rows.
			outputXML.append( "<Keywords>\n" );
			while( rsStoreProc.next() )
			{
				outputXML.append( "<KeywordProperty>\n" );
				String str = rsStoreProc.getString( 1 );
				// A NULL keyword is written as an empty string, whereas most other fields pass
				// null.
				outputXML.append( xmlGeneratorObject.writeValueOf( "Keyword", (rsStoreProc.wasNull()? "" : str.trim())) );
				outputXML.append( "</KeywordProperty>\n" );
			}
			outputXML.append( "</Keywords>\n" );
		}

		/********************************************************************************************
		 * Get Global Indexes
		 *******************************************************************************************/
		if( subCode >= 0 )
		{
				// Exactly six further result sets are expected here; each counter step advances
				// one set, so the data-definition field list must come after these six.
				outputXML.append( "<GlobalIndexes>\n" );
				outputXML.append( "<Fields>\n" );
				for( int counter = 0; counter < 6; ++counter )
				{
					if( cStmt.getMoreResults() )
					{
						rsStoreProc = cStmt.getResultSet();
						while( rsStoreProc.next() )
						{
							outputXML.append( "<Field>\n" );
							outputXML.append( xmlGeneratorObject.writeValueOf( "IndexId", String.valueOf(rsStoreProc.getInt( 1 )) ));
							String str = rsStoreProc.getString( 2 );
							outputXML.append( xmlGeneratorObject.writeValueOf( "IndexName", ( rsStoreProc.wasNull()? null: str.trim()) ));
							
							str = rsStoreProc.getString( 3 );
							// indexType is kept so the ImageValue branch below can test it; the
							// IndexType element recomputes the same character.
							char indexType = (rsStoreProc.wasNull() ? '\0' : str.charAt( 0 ));
							outputXML.append( xmlGeneratorObject.writeValueOf( "IndexType", String.valueOf( rsStoreProc.wasNull() ? '\0' : str.charAt(0) ) ));
							outputXML.append( xmlGeneratorObject.writeValueOf( "IndexLength", String.valueOf(rsStoreProc.getInt( 4 )) ));
							str = rsStoreProc.getString( 5 );
							outputXML.append( xmlGeneratorObject.writeValueOf( "IndexFlag", String.valueOf( rsStoreProc.wasNull() ? '\0' : str.charAt(0) ) ));
							// Only uppercase 'F' takes the float branch here; the value goes
							// through getfloatValue, and a NULL stays null.
							if( indexType == 'F' )
							{
								String value = rsStoreProc.getString( 6 );
								value = ( rsStoreProc.wasNull() ? null : xmlGeneratorObject.getfloatValue(value) );
								outputXML.append( xmlGeneratorObject.writeValueOf( "ImageValue",value) );
							}
							else
							{
								String value = rsStoreProc.getString( 6 );
								outputXML.append( xmlGeneratorObject.writeValueOf( "ImageValue", (rsStoreProc.wasNull() ? null: value.trim()) ));
							}
							outputXML.append("</Field>\n");	
						}
					}
				}
				outputXML.append( "</Fields>\n" );
				outputXML.append( "</GlobalIndexes>\n" );
			
		}
		/********************************************************************************************
		 * Get Data Definition fields
		 *******************************************************************************************/
		 String indexes = "";
		 // Each entry holds seven fields (id, name, type, length, attribute, flag, useful-info
		 // flag), each followed by the Char255 separator, and the field value is appended later as
		 // an eighth token.
		 List ListData = new ArrayList();
		 // Set only by the presence check below; it gates both the DDT_ query and the full
		 // DataDefinition output.
		 boolean dataDefFound = false;
		if( subCode >= 0 && cStmt.getMoreResults() )
		{
			rsStoreProc = cStmt.getResultSet();
			while ( rsStoreProc.next() )
			{
				String str = rsStoreProc.getString( 1 );
				String ddtName = ( rsStoreProc.wasNull() ? "" : str.trim() );
				int indexID = rsStoreProc.getInt( 3 );
				// Builds the select list with a leading comma: ids 7 and 9 give
				// ",Field_7,Field_9", and the comma is cut before the query.
				indexes = new StringBuffer().append( indexes ).append( "," ).append( "Field_" ).append( indexID ).toString();
				
				str = rsStoreProc.getString( 4 );
				String indexName = ( rsStoreProc.wasNull() ? "" : str.trim() );
				// Columns 5, 9 and 10 are read without a NULL check; a NULL there ends in the
				// NullPointerException handler with code -1001.
				char fieldType = rsStoreProc.getString( 5 ).charAt(0);
				int fieldLength = rsStoreProc.getInt( 6 );
				int indexAttribute = rsStoreProc.getInt( 7 );
				char fieldFlag = rsStoreProc.getString( 9 ).charAt( 0 );
				char usefulInfoFlag = rsStoreProc.getString( 10 ).charAt( 0 );
				
				StringBuffer buffer = new StringBuffer();
				buffer.append( indexID );
				buffer.append( JTSConstant.Char255 );
				buffer.append( indexName );
				buffer.append( JTSConstant.Char255 );
				buffer.append( fieldType );
				buffer.append( JTSConstant.Char255 );
				buffer.append( fieldLength );
				buffer.append( JTSConstant.Char255 );
				buffer.append( indexAttribute );
				buffer.append( JTSConstant.Char255 );
				buffer.append( fieldFlag );
				buffer.append( JTSConstant.Char255 );
				buffer.append( usefulInfoFlag );
				buffer.append( JTSConstant.Char255 );
				ListData.add( buffer.toString() );
			}
		}
		
		// Only whether this set has at least one row matters; its contents are not read.
		if( subCode >= 0 && cStmt.getMoreResults() )
		{
			rset = cStmt.getResultSet();
			if (rset != null && rset.next() )
				dataDefFound = true;
			
		}
		// The callable statement is closed and nulled before the second query so the finally block
		// does not close it again.
		cStmt.close();
		cStmt = null;
		rset = null;
		/********************************************************************************************
		 * Get Datadefintion Information
		 *******************************************************************************************/
		if( subCode >= 0 && dataDefFound )
		{
			sStmt = con.createStatement();
			// Drops the leading comma: ",Field_7,Field_9" becomes "Field_7,Field_9".
			String fieldNames = indexes.substring(1).trim();
			// Reads the listed Field_ columns from the DDT_ table numbered by dataDefIndex, for
			// this document's index with flag 'D'.
			rset = sStmt.executeQuery(new StringBuffer().append("SELECT ").append(fieldNames).append(" FROM DDT_").append(dataDefIndex).append(" WHERE ").append("FOLDDOCINDEX = ").append(docIndex).append(" AND FOLDDOCFLAG = 'D'").toString());
				if (rset != null )
				{
					// Only the first matching row is used. With no row, no value is appended, and
					// each field later gets an empty IndexValue.
					if ( rset.next() )
					{	
						for (int i =0;i<ListData.size();i++ )
						{
							String ds =  (String)ListData.get(i);
							// Re-splits the entry on Char255: token one is the id, token two (the
							// name) is skipped, and token three gives the type.
							StringTokenizer st = new StringTokenizer(ds,JTSConstant.Char255);
							String indexID =  "";
							char fieldType = '\0';
							if ( st.hasMoreTokens() )
								indexID = st.nextToken();
							if ( st.hasMoreTokens() )
								st.nextToken(); 
							if (st.hasMoreTokens() )
								fieldType = st.nextToken().charAt(0);
							
							String indexValue ="";
							if(fieldType == 'T' || fieldType == 't')
							{
						        // Text fields ('T' or 't') are read as a character stream in
						        // 512-char chunks; wasNull is tested right after the getter.
						        Reader in = rset.getCharacterStream(new StringBuffer().append("FIELD_").append(indexID).toString());
						        char cbuff[] = null;
						        StringBuffer buffer = new StringBuffer();
						        if(true != rset.wasNull())
						        do
						        {
						          cbuff = new char[512];
						          int read = in.read(cbuff);
						          if(read != -1)
						            buffer.append(new String(cbuff, 0, read));
						          else
						            break;
						        } 
						        while(true);
						        indexValue = buffer.toString();
							}
							else if(fieldType == 'F' || fieldType == 'f')
							{
								String FloatValue = rset.getString("Field_"+indexID);
						          // Float fields ('F' or 'f') go through getfloatValue; NULL
						          // becomes an empty string, as in the other branches.
						          indexValue = (true == rset.wasNull()) ? "" : xmlGeneratorObject.getfloatValue(FloatValue);
							}
					    	else
					    	{
					    		String str = rset.getString("FIELD_"+indexID);
					          indexValue = (true == rset.wasNull()) ? "" : str.trim();
					    	}
							// The value is added after the trailing separator so it becomes the
							// eighth token; an empty value adds no token.
							ListData.set(i,new StringBuffer().append(ds).append(indexValue).toString());
						}
					}
				}
			
			sStmt.close();
			sStmt  = null;
			rset = null;
		}
		
	   // Each entry is split again; the first seven tokens are taken without checks, since every
	   // entry was built with seven.
	   if( subCode >= 0 && dataDefFound )
		{
		   outputXML.append( "<DataDefinition>\n" );
		   outputXML.append(xmlGeneratorObject.writeValueOf( "DataDefIndex", String.valueOf(dataDefIndex) ) );
		   outputXML.append(xmlGeneratorObject.writeValueOf( "DataDefName", dataDefName ) );
		   outputXML.append( "<Fields>\n" );
		   for( int counter = 0;counter < ListData.size(); ++counter )
			{
		   	outputXML.append( "<Field>\n" );
		   	String ds =  (String)ListData.get(counter);
			StringTokenizer st = new StringTokenizer(ds,JTSConstant.Char255 );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexId",st.nextToken() ) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexName",st.nextToken() ) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexType",st.nextToken() ) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexLength",st.nextToken() ) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexAttribute",st.nextToken()) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "IndexFlag",st.nextToken()) );
			outputXML.append( xmlGeneratorObject.writeValueOf( "UsefulInfoFlag",st.nextToken()) );
			// An entry without an eighth token, because its value was empty or no DDT_ row was
			// found, writes an empty IndexValue.
			if ( st.hasMoreTokens() )
				outputXML.append( xmlGeneratorObject.writeValueOf( "IndexValue",st.nextToken()) );
			else
				outputXML.append( xmlGeneratorObject.writeValueOf( "IndexValue","") );	
			outputXML.append( "</Field>\n" );
			}
			
			outputXML.append( "</Fields>\n" );		   
		    outputXML.append( "</DataDefinition>\n" );
		   
		}
	   else
		{
		   // Without a data-definition row, or after an error status, only the index and name are
		   // written, with no Fields block.
		   outputXML.append( "<DataDefinition>\n" );
		   outputXML.append(xmlGeneratorObject.writeValueOf( "DataDefIndex", String.valueOf(dataDefIndex) ) );
		   outputXML.append(xmlGeneratorObject.writeValueOf( "DataDefName", dataDefName ) );
		   outputXML.append( "</DataDefinition>\n" );
		}
		
		
		/********************************************************************************************
		 * START FORMING THE FOOTER OF OUTPUT FILE
		 *******************************************************************************************/

		if( subCode >= 0 )
		{
			// Closes the Document element opened per document row, after all other sections have
			// been added inside it.
			outputXML.append( "</Document>\n" );
		}
		else
		{
			// On a negative status the message is looked up from the code for this user's
			// database; no Document element was opened in this case.
			outputXML.append( xmlGeneratorObject.writeValueOf( "Error", JTSDBError.getMessage( subCode,con,userDBId)));
		}

		// Closes the reply opened by createOutputFile; only reached when nothing threw.
		outputXML.append( xmlGeneratorObject.closeOutputFile("NGOGetDocumentProperty"));
	}
    catch( SQLException sqlException )
    {
		DatabaseTransactionServer.errorlog.debug("",sqlException);
		// SQL failures map to -1003. When the driver's error code is 0, the message comes from the
		// SQLState lookup followed by "(SQL State : " and the state; otherwise the driver's
		// message is used.
		mainCode = -1003;
        if ( sqlException.getErrorCode() == 0 )
				mainMessage = new StringBuffer().append(new JTSSQLError(sqlException.getSQLState()).getMessage()).append("(SQL State : " ).append(sqlException.getSQLState()).append(")").toString();
		else
			mainMessage = sqlException.getMessage();
    }
	catch( NumberFormatException numberFormatException )
	{
		DatabaseTransactionServer.errorlog.debug("",numberFormatException);
		// Bad numbers, such as a non-numeric UserDBId, DocumentIndex or ParentFolderIndex, map to
		// -1012 with no message.
		mainCode = -1012;
	}
	catch( NullPointerException nullPointerException )
	{
		DatabaseTransactionServer.errorlog.debug("",nullPointerException);
		// -1001 carries no message; mainMessage stays null.
		mainCode = -1001;
	}
	catch( Exception exception )
	{
		DatabaseTransactionServer.errorlog.debug("",exception);
		// Any other exception maps to -1000 with its toString as the message.
		mainCode = -1000;
		mainMessage = exception.toString();
	}
	catch( Error error )
	{
		// Errors also map to -1000 but, unlike the cases above, are not logged.
		mainCode = -1000;
		mainMessage = error.toString();
	}
	finally
	{
		// Close failures are ignored so they cannot replace the exception thrown just below.
		try{if( cStmt != null )cStmt.close();}catch( Exception e ){}
		try{if( sStmt != null )sStmt.close();}catch( Exception e ){}
		
		// Throwing from finally ends the call here, so the return below runs only when mainCode is
		// still 0.
		if( mainCode != 0 )
			throw new JTSException( mainCode, mainMessage );
	}
	// outputXML was created before any result set was read, so it is set whenever this line runs.
	return( outputXML.toString() );
}
}
