/*
 * Reads folder-listing parameters from the request XML, runs the stored procedure
 * PRTGetFolderContentList2 and builds an XML reply from its result sets, which are read in a fixed
 * order. The first set gives a status code. When that status is not negative, the next sets give
 * one row per folder, then fetch counts, then data-definition field rows grouped by folder. Field
 * rows are inserted into each folder's DataDefinition element after all folders are written, using
 * string offsets recorded per folder plus a running shift. Failures become a negative main code
 * that is thrown as JTSException once the statement is closed.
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
import java.util.Hashtable;

/**
 * Lists the contents of a folder through PRTGetFolderContentList2.
 */
public class NGOGetFolderListExt extends NGOServerInterface {

	/**
	 * Returns the complete reply XML. On failure it throws JTSException with -1003 for SQL errors,
	 * -1012 for unparsable numbers, -1001 for null pointers and -1000 for anything else.
	 */
	public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator)throws JTSException {
		StringBuffer sOutputXML = null;
		CallableStatement statement = null;
		int iMainCode = 0;
		String sMessage = null;
		ResultSet resultSet = null;
		String sTmp = null;
		//Hashtable to store offset of first DataDefinition tags encountered for each folder
		Hashtable firstDataDefinitionTagMap = new Hashtable();

		try {
			// UserDBId, FolderIndex and NoOfRecordsToFetch are parsed without an empty check, so
			// an empty value fails with NumberFormatException and ends as code -1012.
			int iUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sCurrentDateTime = sXMLParser.getValueOf("CurrentDateTime");
			
			int iFolderIndex = Integer.parseInt(sXMLParser.getValueOf("FolderIndex"));
			// An empty optional flag becomes char 0, and the binding code below turns that 0 into
			// an SQL NULL.
			char cRecursiveFlag = (sTmp = sXMLParser.getValueOf("RecursiveFlag")).equals("")? 0:sTmp.charAt(0);
			int iPrevFetchedSubFolderIndex = (sTmp = sXMLParser.getValueOf("PreviousIndex")).equals("")? 0:Integer.parseInt(sTmp);
			String sLastSortFieldValue = sXMLParser.getValueOf("LastSortField");
			int iNoOfRecordsToFetch = Integer.parseInt(sXMLParser.getValueOf("NoOfRecordsToFetch"));
			// The requested count is capped at the server batch size. For example, a request for
			// 500 with a batch size of 100 fetches 100.
			iNoOfRecordsToFetch = (iNoOfRecordsToFetch < DatabaseTransactionServer.batchSize ? iNoOfRecordsToFetch : DatabaseTransactionServer.batchSize);
			short iOrderBy = (sTmp = sXMLParser.getValueOf("OrderBy")).equals("")? 0:Short.parseShort(sTmp);
			char cSortOrder = (sTmp = sXMLParser.getValueOf("SortOrder")).equals("")? 0:sTmp.charAt(0);
			char cDataAlsoFlag = (sTmp = sXMLParser.getValueOf("DataAlsoFlag")).equals("")? 0:sTmp.charAt(0);
			char cFolderType = (sTmp = sXMLParser.getValueOf("FolderType")).equals("")? 0:sTmp.charAt(0);
			char cAccessType = (sTmp = sXMLParser.getValueOf("AccessType")).equals("")? 0:sTmp.charAt(0);
			char cCountFlag = (sTmp = sXMLParser.getValueOf("CountFlag")).equals("")? 0:sTmp.charAt(0);

			// There are 14 positional parameters, and the binding order below must match the
			// procedure's signature.
			statement = con.prepareCall("exec PRTGetFolderContentList2 ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			statement.setInt(1, iUserDBId);
			statement.setString(2, DatabaseTransactionServer.hostName);
			if(sCurrentDateTime.equals(""))
			{
				statement.setNull(3, java.sql.Types.CHAR);
			}
			else
			{
				statement.setString(3, sCurrentDateTime);
			}
			// One-character flags for parameters 4, 6, 10 and 12 are sent with a trailing space,
			// so Y is sent as "Y ". Parameters 13 and 14 are sent without the space.
			if(cDataAlsoFlag != 0)
				statement.setString(4, String.valueOf(cDataAlsoFlag) +" ");
			else
				statement.setNull(4, java.sql.Types.CHAR);

			// A folder index of zero or below is sent as NULL, not as a number.
			if(iFolderIndex > 0 )
				statement.setInt(5,iFolderIndex);
			else
				statement.setNull(5,java.sql.Types.INTEGER);

			if(cRecursiveFlag != 0)
				statement.setString(6, String.valueOf(cRecursiveFlag) +" ");
			else
				statement.setNull(6, java.sql.Types.CHAR);
			// This paging parameter is always bound and is 0 when absent, unlike the other
			// optional values.
			statement.setInt(7,iPrevFetchedSubFolderIndex);
			if(!sLastSortFieldValue.equals(""))
				statement.setString(8, sLastSortFieldValue +" ");
			else
				statement.setNull(8, java.sql.Types.CHAR);
			if(iOrderBy > 0)
				statement.setShort(9, iOrderBy);
			else
				statement.setNull(9, java.sql.Types.INTEGER);
			if(cSortOrder != 0)
				statement.setString(10, String.valueOf(cSortOrder) +" ");
			else
				statement.setNull(10, java.sql.Types.CHAR);
			if(iNoOfRecordsToFetch > 0)
				statement.setInt(11, iNoOfRecordsToFetch);
			else
				statement.setNull(11, java.sql.Types.INTEGER);
			if(cAccessType != 0)
				statement.setString(12, String.valueOf(cAccessType) +" ");
			else
				statement.setNull(12, java.sql.Types.CHAR);
			if(cFolderType != 0)
				statement.setString(13, String.valueOf(cFolderType) );
			else
				statement.setNull(13, java.sql.Types.CHAR);
			if(cCountFlag != 0)
				statement.setString(14, String.valueOf(cCountFlag) );
			else
				statement.setNull(14, java.sql.Types.CHAR);
			statement.setFetchSize(50);			
			//Setting query timeout 
            statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			statement.execute();
			boolean bMoreResults = true;
			int iFolderIndexOffset = 0;
			//Status is written at the beginning of the XML
			
			resultSet = statement.getResultSet();
			
			// Only the last row's first column survives this loop. If the status set has no rows,
			// the status stays 0.
			int iRC = 0;
			if ( resultSet != null )
			{
				while ( resultSet.next() )
				{
					iRC = resultSet.getInt ( 1 );
				}
			}
			sOutputXML = new StringBuffer(500);
			sOutputXML.append(sXMLGenerator.createOutputFile("NGOGetFolderListExt"));	
			sOutputXML.append(sXMLGenerator.writeValueOf("Status", String.valueOf(iRC)));
			// A negative status writes only an Error element, and none of the later result sets
			// are read.
			if ( iRC < 0 )
				sOutputXML.append(sXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(iRC,con,iUserDBId)));
			else
			{
								
			// To get the List of Folders
			bMoreResults = statement.getMoreResults();
			if ( bMoreResults )
			{
				resultSet = statement.getResultSet();
				sOutputXML.append("<Folders>\n");
				// Holds the position just after DataDefIndex, where DataDefName is inserted once
				// column 29 has been read.
				int iDataDefinitionStartIndex = 0; //Describes the offset of the first DataDefinition tag encountered for a particular folder
				int iFolderIndexVal = 0; //Stores the value of current folder index 
				while( resultSet.next() )
				{
					sOutputXML.append("<Folder>\n");
					iFolderIndexVal = resultSet.getInt(1);
					sOutputXML.append(sXMLGenerator.writeValueOf("FolderIndex", String.valueOf(iFolderIndexVal)));
					sOutputXML.append(sXMLGenerator.writeValueOf("ParentFolderIndex", String.valueOf(resultSet.getInt(2))));
					sOutputXML.append(sXMLGenerator.writeValueOf("FolderName", (sTmp = resultSet.getString(3))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("OwnerIndex", String.valueOf(resultSet.getShort(4))));
					sOutputXML.append(sXMLGenerator.writeValueOf("CreationDateTime", (sTmp = resultSet.getString(5))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("RevisedDateTime", (sTmp = resultSet.getString(6))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("AccessDateTime", (sTmp = resultSet.getString(7))==null? null:sTmp.trim()));
					sOutputXML.append("<DataDefinition>\n");
					sOutputXML.append(sXMLGenerator.writeValueOf("DataDefIndex", String.valueOf(resultSet.getInt(8))));
					// The offset recorded here is also the target used by the field splicing
					// below. Because DataDefName is later inserted at this same spot, the Fields
					// block ends up between DataDefIndex and DataDefName.
					iDataDefinitionStartIndex = sOutputXML.length();
					// Keyed by folder index, so a duplicate folder row replaces the earlier
					// offset. Offsets of later folders already include every earlier DataDefName
					// insert, because each insert happens before the next folder is recorded.
					firstDataDefinitionTagMap.put(new Integer(iFolderIndexVal), new Integer(sOutputXML.length()));
					sOutputXML.append("</DataDefinition>\n");
					sOutputXML.append(sXMLGenerator.writeValueOf("AccessType", (sTmp = resultSet.getString(9))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("ImageVolumeIndex", String.valueOf(resultSet.getInt(10))));
					sOutputXML.append(sXMLGenerator.writeValueOf("FolderType", (sTmp = resultSet.getString(11))==null? null:sTmp.trim()));
					
					sOutputXML.append(sXMLGenerator.writeValueOf("FolderLock", (sTmp = resultSet.getString(12))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("LockByUserId", String.valueOf(resultSet.getInt(13))));
					sOutputXML.append(sXMLGenerator.writeValueOf("Location", (sTmp = resultSet.getString(14))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("DeletedDateTime", (sTmp = resultSet.getString(15))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("VersionFlag", (sTmp = resultSet.getString(16))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("ExpiryDateTime", (sTmp = resultSet.getString(17))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("Comment", (sTmp = resultSet.getString(18))==null? null:sTmp.trim()));
					// Columns 19 and 23 are not read.
					sOutputXML.append(sXMLGenerator.writeValueOf("ACL", (sTmp = resultSet.getString(20))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("FinalizedFlag", (sTmp = resultSet.getString(21))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("FinalizedDateTime", (sTmp = resultSet.getString(22))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("ACLMoreFlag", (sTmp = resultSet.getString(24))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("LoginUserRights", (sTmp = resultSet.getString(25))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("Owner", (sTmp = resultSet.getString(26))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("LockByUser", (sTmp = resultSet.getString(27))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("FinalizedBy", (sTmp = resultSet.getString(28))==null? null:sTmp.trim()));
					// The insert shifts only text written after this point in the current folder.
					// Offsets already stored for earlier folders lie before it and stay valid.
					sOutputXML.insert(iDataDefinitionStartIndex, sXMLGenerator.writeValueOf("DataDefName", (sTmp = resultSet.getString(29))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("EnableFTSFlag", (sTmp = resultSet.getString(30))==null? null:sTmp.trim()));
					sOutputXML.append(sXMLGenerator.writeValueOf("NoOfDocuments", String.valueOf(resultSet.getInt(31))));
					sOutputXML.append(sXMLGenerator.writeValueOf("NoOfSubFolders", String.valueOf(resultSet.getInt(32))));
					sOutputXML.append("</Folder>\n");
				}
				sOutputXML.append("</Folders>\n");
			}
			// Calling getMoreResults again moves to the counts set. These elements are written
			// after the closing Folders tag.
			if ( statement.getMoreResults() )
			{
				resultSet = statement.getResultSet();
				while( resultSet.next() )
				{
					sOutputXML.append(sXMLGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(resultSet.getShort(1))));
					sOutputXML.append(sXMLGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(resultSet.getShort(2))));
					sOutputXML.append(sXMLGenerator.writeValueOf("ParentFolderIndex", String.valueOf(resultSet.getInt(3))));
				}
			}
			StringBuffer sDataDefInfo = new StringBuffer(255);
			int iPreviousFolderIndex = 0, iCurrentFolderIndex= 0;
			
			
			// To get the DataDefinitions List 
			if( statement.getMoreResults() )
			{
				resultSet = statement.getResultSet();
				while( resultSet.next() )
				{
					iCurrentFolderIndex = resultSet.getInt(1);
					if (iPreviousFolderIndex != iCurrentFolderIndex)
					{
						// A previous index of 0 means no group is open yet. A folder index of 0 in
						// the data would therefore never be written as its own group.
						if (iPreviousFolderIndex == 0)
						{
							iPreviousFolderIndex = iCurrentFolderIndex;
						}
						else
						{
							sDataDefInfo.insert(0,"<Fields>");
							sDataDefInfo.append("</Fields>");
							// Earlier inserts push later text to the right, so each stored offset
							// is shifted by the total length inserted so far. For example, a
							// 120-character block inserted for one folder moves the next folder's
							// target from 900 to 1020. This holds only when groups arrive in the
							// same order as the folders were written. A folder index with no
							// stored offset yields null here, which surfaces as code -1001.
							sOutputXML.insert(((Integer)firstDataDefinitionTagMap.get(new Integer(iPreviousFolderIndex))).intValue() + iFolderIndexOffset, sDataDefInfo);
							iFolderIndexOffset += sDataDefInfo.length();
							sDataDefInfo = new StringBuffer(255);
							iPreviousFolderIndex = iCurrentFolderIndex;
						}
					}
					// IndexId keeps the text before the first '#', so 12#A becomes 12. A non-empty
					// value with no '#' makes substring fail, which ends as code -1000.
					String sIndexId = (sTmp = resultSet.getString(2)) == null ? "" : sTmp.trim() ;
					if (! sIndexId.equals("") )
						sIndexId = sIndexId.substring(0, sIndexId.indexOf("#"));
					sDataDefInfo.append("<Field>");
					sDataDefInfo.append(sXMLGenerator.writeValueOf("IndexId", sIndexId));
					sDataDefInfo.append(sXMLGenerator.writeValueOf("IndexValue", (sTmp = resultSet.getString(3)) == null ? "" : sTmp.trim() ));
					sDataDefInfo.append("</Field>");
				}
				// Writes the final open group. When no field rows came back, iCurrentFolderIndex
				// is still 0 and nothing is inserted.
				if (iCurrentFolderIndex != 0)
				{
					sDataDefInfo.insert(0,"<Fields>");
					sDataDefInfo.append("</Fields>");
					sOutputXML.insert(((Integer)firstDataDefinitionTagMap.get(new Integer(iCurrentFolderIndex))).intValue() + iFolderIndexOffset, sDataDefInfo);
					iFolderIndexOffset += sDataDefInfo.length();
					sDataDefInfo = new StringBuffer(255);
				}
				
				sTmp =null;
			}
		}//end else
			// The closing tag is appended on both the error-status path and the success path.
			sOutputXML.append(sXMLGenerator.closeOutputFile("NGOGetFolderListExt"));
		}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode=-1003;
			// When the driver gives no vendor error code, the message is built from the SQL state
			// instead.
			if(e.getErrorCode()==0)
			sMessage = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
			sMessage = e.getMessage();
		}
		catch(NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode=-1012;
		}
		catch(NullPointerException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode=-1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode=-1000;
			sMessage = e.toString();
		}
		catch(Error e){
			DatabaseTransactionServer.errorlog.debug("", e);
			iMainCode=-1000;
			sMessage = e.toString();
		}
		finally
		{
			try{
			if(statement!=null) {statement.close();}
			} catch(Exception e){}
			
			// Throwing inside finally replaces the normal return, so the caller never receives
			// partial XML.
			if(iMainCode!=0) throw new JTSException(iMainCode,sMessage);
		}

		// sOutputXML is always set here, because every path that leaves it null throws first.
		return sOutputXML.toString();
		
	}

}
