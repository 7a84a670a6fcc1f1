/*
 * Lists the documents of a folder, or a single document, for one user by calling the stored
 * procedure PRTGetDocumentList3 and turning its output values and three cursors into an XML reply.
 * Request values are read from the input XML, and absent optional ones are bound as SQL nulls. The
 * call returns a status, four counts and cursors for documents, folder references and index
 * values. Document rows are written first; when data is requested, each document's index fields
 * are then inserted back into its DataDefinition element at buffer positions recorded while the
 * documents were written. Any caught failure is logged and rethrown as a JTSException carrying a
 * numeric code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.jdbc.OracleTypes;

/**
 * Server transaction for the request named NGOGetDocumentListExt; it keeps no fields, so all state
 * lives in the locals of execute.
 */
public class NGOGetDocumentListExt extends NGOServerInterface {

	/**
	 * Builds the whole reply in one StringBuffer and returns it only when no exception was caught;
	 * the caller's connection is used but not closed here, and only the callable statement is
	 * closed in the finally block.
	 */
	public String execute(Connection con,XMLParser inputXML,XMLGenerator outputXML) throws JTSException {

		StringBuffer outputStr = null;
		CallableStatement  cstmt = null;
		int mainCode		= 0;
		String errorDesc	= null;
		ResultSet rs = null;
		String cabName;
		int userDBId = 0;
		String currentDatetime = null;    		// optional
		int parentFolderIndex = 0;				// optional
		int previousObjectIndex = 0;			// optional
		int objectIndex  = 0;					// optional
		String objectType = null;				// optional
		String lastSortField = null;  			// optional
		String  getDataAlso;
		char getDataAlsoFlag = 0;
		short noOfRecordsToFetch = 0;
		short orderBy = 0;  								// optional
		char sortOrder = 0;									// optional
		String getReferenceFlag;
		char referenceFlag = 0 ;							// optional
		String getAnnotationFlag;
		char annotationFlag = 0 ;							// optional
		String getLinkDoc;
		char linkDocFlag = 0 ;								// optional
		int previousReferenceIndex = 0;						// optional
		String lastReferenceSortField = null;				// optional
		short referenceOrderBy = 0;							// optional
		char referenceSortOrder = 0;						// optional
		short noOfReferenceToFetch = 0;						// optional
		// Reference count actually sent to the procedure, capped at 50; zero means the references
		// cursor is neither requested nor read.
		short tempNoOfReferenceToFetch = 0;				
		String  thumbNailAvailable; 			//optional        
		char thumbNailAvailableFlag = 0; 		//optional        
		String getRecursiveFlag;
		char recursiveFlag = 0;				// optional
		ResultSet rs_mrs=null;
		int documentIndex=0;
		// Maps "documentIndex#dataDefIndex" to the buffer length at which that document's Fields
		// block must be inserted.
		HashMap docMap =null;
		try {	

			cabName 			= inputXML.getValueOf("CabinetName");
			// There is no empty check here, so a missing or non-numeric UserDBId raises
			// NumberFormatException and ends as code -1012; NoOfRecordsToFetch and OrderBy behave
			// the same way.
			userDBId 				= Integer.parseInt(inputXML.getValueOf("UserDBId"));
			currentDatetime 		= inputXML.getValueOf("CurrentDateTime");

			String sParentFolderIndex 	= inputXML.getValueOf("FolderIndex");
			// An empty FolderIndex becomes 0, which is later bound as a SQL null rather than as 0.
			parentFolderIndex 		= sParentFolderIndex.equals("")?0:Integer.parseInt(sParentFolderIndex);

			String sObjectIndex 	= inputXML.getValueOf("DocumentIndex");
			objectIndex 			= sObjectIndex.equals("")?0:Integer.parseInt(sObjectIndex);

			String sPreviousObjectIndex 		= inputXML.getValueOf("PreviousIndex");            
			previousObjectIndex 	= sPreviousObjectIndex.equals("")?0:Integer.parseInt(sPreviousObjectIndex);

			lastSortField 			= inputXML.getValueOf("LastSortField");

			String sStartPos	 			= inputXML.getValueOf("StartPos");
			// StartPos is trimmed before parsing, while FolderIndex, DocumentIndex and
			// PreviousIndex are not, so surrounding spaces in those raise NumberFormatException.
			short startPos = sStartPos.equals("")?(short)0:Short.parseShort(sStartPos.trim());

			noOfRecordsToFetch 		= Short.parseShort(inputXML.getValueOf("NoOfRecordsToFetch"));

			// Clamps the page size to the server batch size. With a batch size of 100, a request
			// of 500 becomes 100 and a request of -1 also becomes 100, while 0 is kept.
			if(noOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || noOfRecordsToFetch < 0)
			{
				noOfRecordsToFetch = ServerProperty.getReference().getBatchSize();
			}	

			orderBy 				= Short.parseShort(inputXML.getValueOf("OrderBy"));

			String sSortOrder = inputXML.getValueOf("SortOrder");
			// Only the first character is kept, so "Descending" yields 'D'; an empty value
			// defaults to 'A'.
			sortOrder = sSortOrder.equals("")?'A':sSortOrder.charAt(0);

			getDataAlso 	 		= inputXML.getValueOf("DataAlsoFlag");
			// DataAlsoFlag is required: an empty value makes charAt throw, which falls into the
			// generic handler and yields code -1000.
			getDataAlsoFlag 		= getDataAlso.charAt(0);

			getReferenceFlag 		= inputXML.getValueOf("ReferenceFlag");
			// The NUL character marks an absent flag; each flag tested against 0 below is bound as
			// a SQL null in that case.
			referenceFlag = getReferenceFlag.equals("")?'\0':getReferenceFlag.charAt(0);

			getAnnotationFlag 		= inputXML.getValueOf("AnnotationFlag");
			annotationFlag = getAnnotationFlag.equals("")?'\0':getAnnotationFlag.charAt(0);

			getLinkDoc 		= inputXML.getValueOf("LinkDocFlag");
			linkDocFlag = getLinkDoc.equals("")?'\0':getLinkDoc.charAt(0);

			String sPreviousReferenceIndex 		= inputXML.getValueOf("PreviousRefIndex");
			previousReferenceIndex 	= sPreviousReferenceIndex.equals("")?0:Integer.parseInt(sPreviousReferenceIndex);

			lastReferenceSortField 			= inputXML.getValueOf("LastRefField"); 

			String sReferenceOrderBy 		= inputXML.getValueOf("RefOrderBy");
			referenceOrderBy = sReferenceOrderBy.equals("")?(short)0:Short.parseShort(sReferenceOrderBy.trim());

			String sReferenceSortOrder = inputXML.getValueOf("RefSortOrder");
			referenceSortOrder = sReferenceSortOrder.equals("")?'A':sReferenceSortOrder.charAt(0);

			String sNoOfReferenceToFetch = inputXML.getValueOf("NoOfReferenceToFetch");
			noOfReferenceToFetch = sNoOfReferenceToFetch.equals("")?(short)0:Short.parseShort(sNoOfReferenceToFetch.trim());

			// Caps references at 50: a request of 80 sends 50, a request of 20 sends 20, and 0
			// leaves the parameter null.
			tempNoOfReferenceToFetch = noOfReferenceToFetch<50?noOfReferenceToFetch:(short)50;

			getRecursiveFlag 		= inputXML.getValueOf("RecursiveFlag");
			recursiveFlag = getRecursiveFlag.equals("")?'\0':getRecursiveFlag.charAt(0);

			objectType 			= inputXML.getValueOf("DocumentType");

			thumbNailAvailable 		= inputXML.getValueOf("ThumbNailAlsoFlag"); 
			thumbNailAvailableFlag = thumbNailAvailable.equals("")?'\0':thumbNailAvailable.charAt(0); 

			// Parameters 1 to 23 are inputs and 24 to 31 are outputs; the binding order below must
			// match the procedure's parameter list exactly.
			cstmt = con.prepareCall("{call PRTGetDocumentList3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			cstmt.setInt(1,userDBId);
			// The server's host name is passed along with the user id.
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			if(currentDatetime.equals("")){
				cstmt.setNull(3, java.sql.Types.CHAR);
			}
			else{
				cstmt.setString(3,currentDatetime);
			}

			// Only positive indexes are bound; 0 or a negative value is sent as null, so the
			// procedure sees the filter as absent.
			if(parentFolderIndex > 0){
				cstmt.setInt(4,parentFolderIndex);
			}
			else{
				cstmt.setNull(4,java.sql.Types.INTEGER);
			}

			if(objectIndex > 0){
				cstmt.setInt(5,objectIndex);
			}
			else{
				cstmt.setNull(5,java.sql.Types.INTEGER);
			}

			if(objectType.equals("")){
				cstmt.setNull(6, java.sql.Types.CHAR);
			}
			else{
				cstmt.setString(6,objectType);
			}

			if(startPos > 0){
				cstmt.setShort(7,startPos);
			}
			else{
				cstmt.setNull(7,java.sql.Types.SMALLINT);
			}

			if(orderBy > 0){
				cstmt.setShort(8,orderBy);
			}
			else{
				cstmt.setNull(8,java.sql.Types.SMALLINT);
			}

			// Since an empty SortOrder already became 'A', this else branch is reached only when
			// the first character itself is NUL.
			if(sortOrder != 0){
				cstmt.setString(9,String.valueOf(sortOrder));
			}
			else{
				cstmt.setString(9,"A ");
			}

			// Unlike the folder and document indexes, the previous index is always bound, as 0
			// when it was not given.
			cstmt.setInt(10,previousObjectIndex);

			if(lastSortField.equals("")){
				cstmt.setNull(11, java.sql.Types.CHAR);
			}
			else{
				cstmt.setString(11,lastSortField);
			}

			if(getDataAlsoFlag != 0){
				cstmt.setString(12,String.valueOf(getDataAlsoFlag));
			}
			else{
				cstmt.setNull(12, java.sql.Types.CHAR);
			}

			// Always bound, already clamped to the batch size.
			cstmt.setShort(13,noOfRecordsToFetch);

			if(referenceFlag != 0){
				cstmt.setString(14,String.valueOf(referenceFlag));
			}
			else{
				cstmt.setNull(14, java.sql.Types.CHAR);
			}

			if(annotationFlag != 0){
				cstmt.setString(15,String.valueOf(annotationFlag));
			}
			else{
				cstmt.setNull(15, java.sql.Types.CHAR);
			}

			if(linkDocFlag != 0){
				cstmt.setString(16,String.valueOf(linkDocFlag));
			}
			else{
				cstmt.setNull(16, java.sql.Types.CHAR);
			}

			// Bound as 0 when absent, mirroring the previous object index.
			cstmt.setInt(17,previousReferenceIndex);   

			if(lastReferenceSortField.equals("")){
				cstmt.setNull(18, java.sql.Types.CHAR);
			}
			else{
				cstmt.setString(18,lastReferenceSortField);
			}

			if(referenceOrderBy > 0){
				cstmt.setShort(19,referenceOrderBy);
			}
			else{
				cstmt.setNull(19,java.sql.Types.SMALLINT);
			}

			if(referenceSortOrder != 0){
				cstmt.setString(20,String.valueOf(referenceSortOrder));
			}
			else{
				cstmt.setString(20,"A");
			}

			// Uses the capped count, so the procedure never receives more than 50.
			if(tempNoOfReferenceToFetch > 0){
				cstmt.setShort(21,tempNoOfReferenceToFetch);
			}
			else{
				cstmt.setNull(21, java.sql.Types.SMALLINT);
			}

			if(recursiveFlag != 0){
				cstmt.setString(22,String.valueOf(recursiveFlag));
			}
			else{
				cstmt.setNull(22, java.sql.Types.CHAR);
			}

			if(thumbNailAvailableFlag != 0){
				cstmt.setString(23,String.valueOf(thumbNailAvailableFlag));
			}
			else{
				cstmt.setNull(23, java.sql.Types.CHAR);
			}

			// Output 24 is the status and is read first; the four counts and three cursors that
			// follow are read only when it is not negative.
			cstmt.registerOutParameter(24,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(25,java.sql.Types.INTEGER);	//NoOfRecordsFetched
			cstmt.registerOutParameter(26,java.sql.Types.INTEGER);  	// TotalNoOfRecord
			cstmt.registerOutParameter(27,java.sql.Types.INTEGER);	// NoOfReferenceFetched
			cstmt.registerOutParameter(28,java.sql.Types.INTEGER);	// TotalNoOfReference
			cstmt.registerOutParameter(29,OracleTypes.CURSOR);	// Documents Cur
			cstmt.registerOutParameter(30,OracleTypes.CURSOR);	// FolderReferences Cur
			cstmt.registerOutParameter(31,OracleTypes.CURSOR);	// IndexValues Cur 

			// The timeout comes from the server properties for this cabinet.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			cstmt.execute();

			int status = cstmt.getInt(24);
			outputStr = new StringBuffer(500);
			// The reply root is opened before the status, so every outcome, success or procedure
			// error, yields a complete document.
			outputStr.append(outputXML.createOutputFile("NGOGetDocumentListExt"));
			// -50112 is reported as status 0
			if (status == -50112)
				outputStr.append(outputXML.writeValueOf("Status","0"));
			else
				outputStr.append(outputXML.writeValueOf("Status",String.valueOf(status)));

			// Because the raw status stays -50112, that case still takes the else branch and
			// writes an Error element next to Status 0.
			if (status >=0)
			{
				// Counts are copied from the output parameters as the procedure reports them, not
				// counted from the cursor rows.
				outputStr.append(outputXML.writeValueOf("NoOfRecordsFetched",String.valueOf(cstmt.getInt(25))));  
				outputStr.append(outputXML.writeValueOf("TotalNoOfRecords",String.valueOf(cstmt.getInt(26))));
				outputStr.append(outputXML.writeValueOf("NoOfReferenceFetched",String.valueOf(cstmt.getInt(27))));
				outputStr.append(outputXML.writeValueOf("TotalNoOfReference",String.valueOf(cstmt.getInt(28)))); 

				String sTemp = null;
				int tempDataDefIndex= 0;
				docMap =new HashMap();
				// Documents cursor; columns 3, 23 and 24 are not read.
				rs = (ResultSet) cstmt.getObject(29);
				outputStr.append("<Documents>\n");
				while(rs.next())
				{
					outputStr.append("<Document>\n");
					// The index is kept in a local because it forms the docMap key below.
					documentIndex=rs.getInt(1);
					outputStr.append(outputXML.writeValueOf("DocumentIndex", String.valueOf(documentIndex)));
					outputStr.append(outputXML.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(2))));
					sTemp = rs.getString(4);
					// wasNull reports on the column read just before, so each getString must be
					// followed directly by this check; a null column is passed as null to
					// writeValueOf instead of being trimmed.
					outputStr.append(outputXML.writeValueOf("DocumentName", (rs.wasNull())?null:((sTemp.trim()))));
					outputStr.append(outputXML.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(5))));
					sTemp = rs.getString(6);
					outputStr.append(outputXML.writeValueOf("CreationDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(7);
					outputStr.append(outputXML.writeValueOf("RevisedDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(8);
					outputStr.append(outputXML.writeValueOf("AccessDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					// Read here but written later inside DataDefinition, where it also forms part
					// of the docMap key.
					tempDataDefIndex =rs.getInt(9);

					sTemp = rs.getString(10);
					outputStr.append(outputXML.writeValueOf("VersionFlag", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(11);
					outputStr.append(outputXML.writeValueOf("DocumentType", (rs.wasNull())?null:((sTemp.trim()))));
					outputStr.append(outputXML.writeValueOf("CreatedByApp", String.valueOf(rs.getInt(12))));
					// Joins columns 13 and 14, each followed by '#'; values 12 and 3 give "12#3#",
					// and two nulls give "##".
					StringBuffer sISIndex = new StringBuffer();
					sTemp = rs.getString(13);
					sISIndex.append((rs.wasNull())?"":(sTemp.trim()));
					sISIndex.append("#");
					sTemp = rs.getString(14);
					sISIndex.append((rs.wasNull())?"":(sTemp.trim()));
					sISIndex.append("#");
					outputStr.append(outputXML.writeValueOf("ISIndex", sISIndex.toString()));
					outputStr.append(outputXML.writeValueOf("NoOfPages", String.valueOf(rs.getInt(15)))); 
					outputStr.append(outputXML.writeValueOf("DocumentSize", String.valueOf(rs.getInt(16))));
					outputStr.append(outputXML.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(17))));
					sTemp = rs.getString(18);
					outputStr.append(outputXML.writeValueOf("ODMADocumentIndex", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(19);
					outputStr.append(outputXML.writeValueOf("EnableLog", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(20);
					outputStr.append(outputXML.writeValueOf("DocumentLock", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(21);
					outputStr.append(outputXML.writeValueOf("Comment", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(22);
					outputStr.append(outputXML.writeValueOf("Author", (rs.wasNull())?null:((sTemp.trim()))));
					// FTSFlag and FinalizedFlag are written without trimming, unlike the other
					// string columns.
					outputStr.append(outputXML.writeValueOf("FTSFlag", rs.getString(25)));
					sTemp = rs.getString(26);
					outputStr.append(outputXML.writeValueOf("DocStatus", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(27);
					outputStr.append(outputXML.writeValueOf("ExpiryDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(28);
					outputStr.append(outputXML.writeValueOf("FinalizedFlag", (rs.wasNull())?null:((sTemp))));
					sTemp = rs.getString(29);
					outputStr.append(outputXML.writeValueOf("FinalizedDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(30);
					outputStr.append(outputXML.writeValueOf("CheckoutStatus", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(31);
					outputStr.append(outputXML.writeValueOf("UsefulInfo", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(32);
					outputStr.append(outputXML.writeValueOf("Location", (rs.wasNull())?null:((sTemp.trim()))));
					// getInt and getShort give 0 for SQL null, so numeric columns write 0 for a
					// missing value.
					outputStr.append(outputXML.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(33))));    			
					outputStr.append(outputXML.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(34))));  
					sTemp = rs.getString(35);
					outputStr.append(outputXML.writeValueOf("FiledDateTime", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(36);
					outputStr.append(outputXML.writeValueOf("ReferenceFlag", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(37);
					outputStr.append(outputXML.writeValueOf("LoginUserRights", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(38);
					outputStr.append(outputXML.writeValueOf("Owner", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(39);
					outputStr.append(outputXML.writeValueOf("FiledByUser", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(40);
					outputStr.append(outputXML.writeValueOf("LockByUser", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(41);
					outputStr.append(outputXML.writeValueOf("FinalizedBy", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(42);
					outputStr.append(outputXML.writeValueOf("CheckoutBy", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(43);
					outputStr.append(outputXML.writeValueOf("CreatedByAppName", (rs.wasNull())?null:((sTemp.trim()))));
					outputStr.append("<DataDefinition>\n");
					outputStr.append(outputXML.writeValueOf("DataDefIndex", String.valueOf(tempDataDefIndex)));
					sTemp = rs.getString(44);
					outputStr.append(outputXML.writeValueOf("DataDefName", (rs.wasNull())?null:((sTemp.trim()))));
					// remember where the index fields of this document are inserted later
					if ((tempDataDefIndex>0))	
					{
						// The stored position is just after DataDefName and before the closing
						// tag, so the Fields block later lands inside DataDefinition. Documents
						// without a data definition get no entry and no fields. For document 1234
						// with definition 7 the key is "1234#7".
						docMap.put(((documentIndex+"")+"#"+(tempDataDefIndex+"")), new Integer(outputStr.length()));
					}
					outputStr.append("</DataDefinition>\n");            
					sTemp = rs.getString(45);
					outputStr.append(outputXML.writeValueOf("PullPrintFlag", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(46);
					outputStr.append(outputXML.writeValueOf("AnnotationFlag", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(47);
					outputStr.append(outputXML.writeValueOf("LinkDocFlag", (rs.wasNull())?null:((sTemp.trim()))));
					sTemp = rs.getString(48);
					// A null original folder is reported as -2 instead of being left empty.
					outputStr.append(outputXML.writeValueOf("OriginalFolderIndex", (rs.wasNull())?String.valueOf(-2):((sTemp.trim()))));
					sTemp = rs.getString(49);
					outputStr.append(outputXML.writeValueOf("OriginalFolderLocation", (rs.wasNull())?null:((sTemp.trim()))));
					// --------------- Get Thumbnail data-------------
					String thumbNailFlagStr = rs.getString(50);
					// Only the first character decides whether a thumbnail exists; a null column
					// gives NUL, which never matches the test below.
					char thumbNailFlag = (thumbNailFlagStr == null) ? '\0' : thumbNailFlagStr.charAt(0);
					outputStr.append(outputXML.writeValueOf("ThumbNailFlag", (rs.wasNull())?null:((thumbNailFlagStr.trim()))));

					// A thumbnail is sent only when the request asked for it with Y or y and the
					// document's flag is Y or P; the page number is fixed at 1.
					if (((thumbNailAvailableFlag == 'Y') || (thumbNailAvailableFlag == 'y')) && 
							((thumbNailFlag == 'Y') || (thumbNailFlag == 'P')) )
					{
						outputStr.append("<Thumbnail>\n");
						outputStr.append(outputXML.writeValueOf("PageNo", String.valueOf(1)));
						StringBuffer ImageData = new StringBuffer();

						// Column 51 holds the thumbnail bytes, which are read fully into memory
						// before decoding.
						java.sql.Blob blb = rs.getBlob(51);
						InputStream inStream = blb.getBinaryStream();
						if (inStream != null) 
						{
							byte[] buffer = null;
							int sizeOfStr;
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							while (true) 
							{
								// The blob is read in 512-byte chunks, which are decoded as a whole
								// with the server charset.
								buffer = new byte[512];
								sizeOfStr = inStream.read(buffer);
								if (sizeOfStr == -1)
									break;
								bytes.write(buffer,0,sizeOfStr);
							}
							// The collected bytes are turned into text with the server charset and
							// placed in ImageData as that string.
							ImageData.append(new String(bytes.toByteArray(),DatabaseTransactionServer.charSet));
						}
						inStream.close();
						outputStr.append(outputXML.writeValueOf("ImageData", ImageData.toString()));
						outputStr.append("</Thumbnail>\n");
					}
					outputStr.append("</Document>\n");
				}
				rs.close();
				outputStr.append("</Documents>\n");
				// Matches the binding of parameter 21: when no references were requested, the
				// cursor is not opened.
				if (tempNoOfReferenceToFetch > 0)
				{
					rs = (ResultSet) cstmt.getObject(30);
					outputStr.append("<FolderReferences>\n");
					while(rs.next())
					{
						outputStr.append("<Reference>\n");
						outputStr.append(outputXML.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
						outputStr.append(outputXML.writeValueOf("FolderName", rs.getString(2)));
						outputStr.append(outputXML.writeValueOf("FileDatetime", rs.getString(3)));
						String rights = rs.getString(4);
						outputStr.append(outputXML.writeValueOf("Rights", rights));
						// The same rights value is written under both Rights and LoginUserRights.
						outputStr.append(outputXML.writeValueOf("LoginUserRights", rights));
						outputStr.append("</Reference>\n");
					}
					rs.close();
					outputStr.append("</FolderReferences>\n");
				}
				// Index values are gathered only for Y or y, and each document's Fields block is
				// spliced into the document output already built.
				if(getDataAlsoFlag == 'Y' || getDataAlsoFlag == 'y')
				{
					String tempIndexValue="";
					rs = (ResultSet) cstmt.getObject(31); 
					rs_mrs=null;
					int rsDocIndex =0;
					int rsDDIndex =0;
					int tempDocIndex =0;
					StringBuffer sb = new StringBuffer(300);
					String fieldInfo="";
					String indexValue = "";
					char indexType; 
					// One statement serves the per-document data queries; executing a new query on
					// it closes the result set of the previous one, as JDBC specifies.
					Statement mrs = con.createStatement(); 
					boolean dataRowFound = false;
					// total length already inserted ahead of the stored positions
					int insertedLength = 0;
					// Rows for one document must be contiguous, and documents must arrive in the
					// same order as in the documents cursor. A group ends when the index changes,
					// and insertedLength assumes each insertion lies after the previous ones.
					while (rs.next()) 
					{
						rsDocIndex = rs.getInt(1);
						// The data definition index arrives as text and is parsed; a non-numeric
						// value ends in code -1012.
						rsDDIndex = Integer.parseInt(rs.getString(2));
						if (tempDocIndex != rsDocIndex)
						{
							// A change of document flushes the fields gathered for the previous
							// one; the first row has nothing to flush because tempDocIndex starts
							// at 0.
							if (tempDocIndex != 0)
							{
								sb.insert(0,"<Fields>\n");
								sb.append("</Fields>\n");	 
								// Stored position plus insertedLength gives the current spot. If
								// position 900 was recorded and 150 characters were already
								// inserted before it, the block goes in at 1050.
								outputStr.insert(((Integer)docMap.get((tempDocIndex+"")+"#"+(tempDataDefIndex+""))).intValue()+insertedLength, sb);
								// Each insertion shifts all later stored positions by its own
								// length, hence the running total.
								insertedLength += sb.length();
								sb = new StringBuffer(300);
								if(rs_mrs!=null)
								{
									rs_mrs.close();rs_mrs=null;
								}
							}
							tempDocIndex = rsDocIndex;
							tempDataDefIndex = rsDDIndex;
							
							// Each data definition has its own table named DDT_ followed by its
							// index, so definition 7 reads DDT_7. The document's single row with
							// flag D supplies all field values.
							tempIndexValue = "Select * from "+"DDT_"+rsDDIndex+"  WHERE FOLDDOCINDEX = "+tempDocIndex+" AND FOLDDOCFLAG = 'D'";
							rs_mrs = mrs.executeQuery(tempIndexValue);
							// dataRowFound records whether the data definition table has a row for
							// this document. Without one, fields are listed with no IndexValue.
							dataRowFound =rs_mrs.next();
						}
						tempIndexValue = rs.getString(3);
						fieldInfo = ((rs.wasNull())?"":tempIndexValue.trim());  
						sb.append("<Field>\n");
						// Field info is one '#'-separated string of eight parts, read in order:
						// id, name, type, length, flag, useful-info flag, useful-info size and
						// attribute. StringTokenizer skips empty parts, so an empty part shifts
						// the later ones. Fewer than eight parts throws and ends in code -1000.
						StringTokenizer st = new StringTokenizer(fieldInfo,"#");
						//	IndexId
						int indexId = Integer.parseInt(st.nextToken().trim());
						sb.append(outputXML.writeValueOf("IndexId", String.valueOf(indexId)));
						//	IndexName
						sb.append(outputXML.writeValueOf("IndexName", st.nextToken()));
						//	IndexType
						indexType = st.nextToken().charAt(0);
						sb.append(outputXML.writeValueOf("IndexType", String.valueOf(indexType)));
						//	IndexLength
						sb.append(outputXML.writeValueOf("IndexLength", st.nextToken()));
						//	IndexFlag
						sb.append(outputXML.writeValueOf("IndexFlag", st.nextToken()));
						//	UsefulInfoFlag
						sb.append(outputXML.writeValueOf("UsefulInfoFlag", st.nextToken()));
						//	UsefulInfoSize
						sb.append(outputXML.writeValueOf("UsefulInfoSize", st.nextToken()));
						//	Index Attribute                                
						sb.append(outputXML.writeValueOf("IndexAttribute", st.nextToken()));
						if (dataRowFound)		//	IndexValue
						{
							// Type T fields are read by a separate query through a character
							// stream in 1024-character chunks; a null value writes no IndexValue
							// at all.
							if((indexType == (int)'T') || (indexType == (int)'t')){
								String lmrs="";
								Statement lobmrs = con.createStatement(); 
								lmrs = "Select " + "Field_" + indexId +" from "+"DDT_"+rsDDIndex +"  WHERE FOLDDOCINDEX = "+tempDocIndex+" AND FOLDDOCFLAG = 'D'";
								ResultSet lrs_mrs = lobmrs.executeQuery(lmrs);
								if(lrs_mrs.next()){
									Reader rd =  lrs_mrs.getCharacterStream(1);
									if(!lrs_mrs.wasNull()){
										char ch[] = new char[1024];
										StringBuffer sbs = new StringBuffer();
										while(true){
											ch = new char[1024];
											int Available = rd.read(ch);
											if(Available==-1) break;
											sbs.append(ch, 0, Available);
										}
										sb.append(outputXML.writeValueOf("IndexValue", sbs.toString()));
										rd.close();
									}
									lrs_mrs.close();
									lobmrs.close();
								}
							}else{
								// Other types are read from the row already fetched, by the column
								// name Field_ followed by the index id; null becomes an empty
								// string.
								tempIndexValue = rs_mrs.getString("Field_" + indexId );   
								indexValue = ((rs_mrs.wasNull())?"":tempIndexValue.trim());
								sb.append(outputXML.writeValueOf("IndexValue", indexValue));
							}
						}
						sb.append("</Field>\n");
					}// end while rs     .next()  
					// The last group is never followed by a change of document, so it is flushed
					// here. The last row's indexes equal that group's, and insertedLength need not
					// be updated afterwards.
					if (tempDocIndex != 0 )
					{
						sb.insert(0,"<Fields>\n");
						sb.append("</Fields>\n");
						outputStr.insert(((Integer)docMap.get((rsDocIndex+"")+"#"+(rsDDIndex+""))).intValue()+insertedLength, sb);
					}				
					if (rs_mrs !=null)
					{
						rs_mrs.close(); rs_mrs = null;
					}
					mrs.close(); 
					rs.close();
				}
			}else{
				// For a negative status, the message is looked up by status code for this
				// connection and user.
				outputStr.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status, con, userDBId)));
			}
			// The root is closed only on the normal path; when an exception is caught, no partial
			// reply is returned.
			outputStr.append(outputXML.closeOutputFile("NGOGetDocumentListExt"));
		}catch(SQLException sqlEx){
			DatabaseTransactionServer.errorlog.debug("",sqlEx);
			// SQL failures map to -1003 and carry a description, unlike the number and null
			// failures below.
			mainCode = -1003;
			// without a vendor error code the message is derived from the SQL state
			if(sqlEx.getErrorCode()==0){ 
				JTSSQLError jtsError = new JTSSQLError(sqlEx.getSQLState()); 
				errorDesc = jtsError.getMessage() + "(SQL State : "+sqlEx.getSQLState()+")" ;
			}else{
				errorDesc = sqlEx.getMessage();
			}
		}
		catch(NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// Bad numbers in the request or in the cursors map to -1012 with no description.
			mainCode = -1012; 
		}
		catch(NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			mainCode = -1001; 
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			// Any other exception, including a missing field part or an empty DataAlsoFlag, maps
			// to -1000 with the exception text.
			mainCode = -1000;
			errorDesc=  e.toString() ;
		}
		catch(Error e){
			DatabaseTransactionServer.errorlog.debug("",e);
			// Errors such as OutOfMemoryError are caught too and reported the same way.
			mainCode = -1000;
			errorDesc=  e.toString() ;
		}
		finally{
			// Failures while closing the statement are ignored, so they cannot replace the code
			// set by an earlier handler.
			try{
				if (cstmt != null)
					cstmt.close();
			}
			catch(Exception e){}
			cstmt=null;
			// Every caught failure sets a nonzero code and is rethrown here, so the return below
			// runs only on success.
			if(mainCode != 0){
				throw new JTSException(mainCode,errorDesc);
			}
		}
		// outputStr is non-null here because every path that skips its creation has thrown.
		return outputStr.toString();
	}
}
