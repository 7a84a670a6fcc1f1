/*
 * Moves a list of folder or document references from one folder to another by calling the stored
 * procedure PRTMoveReferenceList, then turns its results into an NGOMoveReferences XML reply.
 * Request values are read from the parser, bound as procedure inputs, and three outputs come back:
 * a status, an object count and a result cursor. A negative status yields an Error element;
 * otherwise the cursor rows are written as folder or document entries, depending on the requested
 * object type. Any failure is mapped to a numeric code and rethrown as a JTSException once the
 * statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
* This class transacts NGOMoveReferences
*/

public class NGOMoveReferences extends NGOServerInterface {

	/**
	 * Builds the reply from a parsed request on the caller's connection; the connection is not
	 * closed here, only the statement. Every catch sets a non-zero mainCode, so the finally block
	 * throws on every failure path and the final return only runs after a full successful pass.
	 */
	public String execute(Connection conn, XMLParser xmlObjParser, XMLGenerator xmlObjGen) throws JTSException {
		StringBuffer outputXML=null;
		CallableStatement cstmt=null;
		ResultSet rs=null;
		int status=0;
		int noOfObjects=0;
		int mainCode=0;
		String errDesc=null;
		try {		
			// A missing or non-numeric UserDBId, SourceFolder or DestinationFolder makes parseInt
			// throw NumberFormatException, which is reported as -1012 with no description.
			int userId=Integer.parseInt(xmlObjParser.getValueOf("UserDBId"));
			xmlObjParser.getValueOf("CurrentDateTime");
			int srcFolderIndex=Integer.parseInt(xmlObjParser.getValueOf("SourceFolder"));
			int destFolderIndex=Integer.parseInt(xmlObjParser.getValueOf("DestinationFolder"));
			// Only the first character of ObjectType is kept. A null value makes charAt throw
			// NullPointerException (code -1001), and an empty value throws
			// StringIndexOutOfBoundsException, which reaches the general Exception handler (code
			// -1000).
			char objectType=xmlObjParser.getValueOf("ObjectType").charAt(0);

			int len=0;

			cstmt=conn.prepareCall("{call PRTMoveReferenceList(?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,userId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// Folder indexes of zero or below are sent as SQL NULL rather than as numbers.
			if(srcFolderIndex>0) {
				cstmt.setInt(3,srcFolderIndex);
			}
			else {
				cstmt.setNull(3, Types.INTEGER);
			}
			if(destFolderIndex>0) {
				cstmt.setInt(4,destFolderIndex);
			}
			else {
				cstmt.setNull(4, Types.INTEGER);
			}
			if(objectType!=0) {
				cstmt.setString(5,String.valueOf(objectType));
			}
			else {
				cstmt.setNull(5, Types.CHAR);
			}

			// The ObjectIndex values become one parenthesised, comma-separated string, so the
			// indexes 5, 7 and 9 are sent as "(5,7,9)". When no ObjectIndex field is present,
			// parameter 6 is SQL NULL.
			len=xmlObjParser.getNoOfFields("ObjectIndex");
			String objectList=null;
			if(len>0) {
				StringBuffer objectBuffer=new StringBuffer();
				objectBuffer.append("(");
				objectBuffer.append(xmlObjParser.getFirstValueOf("ObjectIndex"));
				// Starts at 1 because the first value was already taken with getFirstValueOf; each
				// getNextValueOf call advances the parser's position among the repeated fields.
				for(int i=1;i<len;i++) {
					objectBuffer.append(",");
					objectBuffer.append(xmlObjParser.getNextValueOf("ObjectIndex"));				
				}
				objectBuffer.append(")");
				objectList=objectBuffer.toString();
				cstmt.setString(6,objectList);   
			}
			else {
				cstmt.setNull(6, Types.VARCHAR);
			}
			// Parameters 7 and 8 receive the status and the number of objects processed.
			cstmt.registerOutParameter(7,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
			// Oracle ref cursor type
			cstmt.registerOutParameter(9,-10);

			ServerProperty srvrProp=ServerProperty.getReference();
			// The timeout is looked up per cabinet, so different cabinets can give the procedure
			// different time limits.
			cstmt.setQueryTimeout(srvrProp.getQueryTimeout(xmlObjParser.getValueOf("CabinetName")));
			
			cstmt.execute();
			status=cstmt.getInt(7);
			noOfObjects=cstmt.getInt(8);

			outputXML=new StringBuffer(500);
			outputXML.append(xmlObjGen.createOutputFile("NGOMoveReferences"));
			outputXML.append(xmlObjGen.writeValueOf("Status", String.valueOf(status)));
			// A negative status is turned into a message through JTSDBError, and the cursor is not
			// read at all in that case.
			if(status < 0) {
				outputXML.append(xmlObjGen.writeValueOf("Error", JTSDBError.getMessage(status,conn,userId)));
			}
			else {
				outputXML.append(xmlObjGen.writeValueOf("NoOfObjects", String.valueOf(noOfObjects)));
			     // Folder output is chosen by 'F' in either case; any other type character,
			     // including 'D', leads to the document layout in the else branch.
			     if((objectType=='F') || (objectType=='f')) {

					// The ref cursor arrives as a ResultSet through getObject; a null cursor
					// produces no FolderReferences element at all.
					rs=(ResultSet)cstmt.getObject(9);

					if(rs!=null) {
						outputXML.append("<FolderReferences>\n");

						while(rs.next()) {

							outputXML.append("<Reference>\n");
							outputXML.append(xmlObjGen.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
							String tagValue=rs.getString(2);
							// wasNull must be checked right after getString for the same column,
							// so each read and its check stay paired; string columns are trimmed,
							// and SQL NULL is passed on as null.
							outputXML.append(xmlObjGen.writeValueOf("FolderName", (rs.wasNull() ? null : tagValue.trim())));
							tagValue=rs.getString(3);
							outputXML.append(xmlObjGen.writeValueOf("FileDatetime", (rs.wasNull() ? null : tagValue.trim())));
							tagValue=rs.getString(4);
							outputXML.append(xmlObjGen.writeValueOf("Rights", (rs.wasNull() ? null : tagValue.trim())));
							outputXML.append("</Reference>\n");
						}
						outputXML.append("</FolderReferences>\n");
						rs.close();
					}
				}
				else {
					// Document rows are read by fixed column positions, so this mapping must match
					// the column order the procedure's cursor returns.
					rs=(ResultSet)cstmt.getObject(9);
					if(rs!=null) {
						outputXML.append("<Documents>\n");
						while(rs.next()) {

							outputXML.append("<Document>\n");
							outputXML.append(xmlObjGen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(1))));
							// The version number is read as a float, so a version stored as 1 is
							// written as "1.0".
							outputXML.append(xmlObjGen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(2))));

							String tagValue=rs.getString(4);
							outputXML.append(xmlObjGen.writeValueOf("DocumentName", (rs.wasNull() ? null : tagValue.trim())));

							outputXML.append(xmlObjGen.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(5))));

							tagValue=rs.getString(6);
							outputXML.append(xmlObjGen.writeValueOf("CreationDateTime", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(7);
							outputXML.append(xmlObjGen.writeValueOf("RevisedDateTime", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(8);
							outputXML.append(xmlObjGen.writeValueOf("AccessDateTime", (rs.wasNull() ? null : tagValue.trim())));

							outputXML.append(xmlObjGen.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(9))));

							tagValue=rs.getString(10);
							outputXML.append(xmlObjGen.writeValueOf("VersionFlag", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(11);
							outputXML.append(xmlObjGen.writeValueOf("DocumentType", (rs.wasNull() ? null : tagValue.trim())));

							outputXML.append(xmlObjGen.writeValueOf("CreatedByApp", String.valueOf(rs.getInt(12))));

							tagValue=rs.getString(13);
							// ISIndex joins two columns with '#', so the values "12" and "3" are
							// written as "12#3".
							String isIndex=(rs.wasNull() ? null : tagValue.trim())+"#";
							tagValue=rs.getString(14);
							isIndex=isIndex+(rs.wasNull() ? null : tagValue.trim());
							outputXML.append(xmlObjGen.writeValueOf("ISIndex", isIndex));

							outputXML.append(xmlObjGen.writeValueOf("NoOfPages", String.valueOf(rs.getInt(15))));

							outputXML.append(xmlObjGen.writeValueOf("DocumentSize", String.valueOf(rs.getInt(16))));

							outputXML.append(xmlObjGen.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(17))));

							tagValue=rs.getString(18);
							outputXML.append(xmlObjGen.writeValueOf("ODMADocumentIndex", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(19);
							outputXML.append(xmlObjGen.writeValueOf("EnableLog", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(20);
							outputXML.append(xmlObjGen.writeValueOf("DocumentLock", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(21);
							outputXML.append(xmlObjGen.writeValueOf("Comment", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(22);
							outputXML.append(xmlObjGen.writeValueOf("Author", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(23);
							// TextISIndex reuses the same local variable and the same '#' joining
							// as ISIndex, here using columns 23 and 24.
							isIndex=(rs.wasNull() ? null : tagValue.trim())+"#";
							tagValue=rs.getString(24);
							isIndex=isIndex+(rs.wasNull() ? null : tagValue.trim());
							outputXML.append(xmlObjGen.writeValueOf("TextISIndex", isIndex));

							tagValue=rs.getString(25);
							outputXML.append(xmlObjGen.writeValueOf("FTSFlag", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(26);
							outputXML.append(xmlObjGen.writeValueOf("DocStatus", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(27);
							outputXML.append(xmlObjGen.writeValueOf("ExpiryDateTime", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(28);
							outputXML.append(xmlObjGen.writeValueOf("FinalizedFlag", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(29);
							outputXML.append(xmlObjGen.writeValueOf("FinalizedDateTime", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(30);
							outputXML.append(xmlObjGen.writeValueOf("CheckoutStatus", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(31);
							outputXML.append(xmlObjGen.writeValueOf("UsefulInfo", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(32);
							outputXML.append(xmlObjGen.writeValueOf("Location", (rs.wasNull() ? null : tagValue.trim())));

							outputXML.append(xmlObjGen.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(33))));

							tagValue=rs.getString(34);
							outputXML.append(xmlObjGen.writeValueOf("ReferenceFlag", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(35);
							outputXML.append(xmlObjGen.writeValueOf("LoginUserRights", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(36);
							outputXML.append(xmlObjGen.writeValueOf("Owner", (rs.wasNull() ? null : tagValue.trim())));

							// Columns after 36 continue with the same trim-or-null handling for
							// lock, finalize and checkout owners and for name lookups.
							tagValue=rs.getString(38);
							outputXML.append(xmlObjGen.writeValueOf("LockByUser", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(39);
							outputXML.append(xmlObjGen.writeValueOf("FinalizedBy", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(40);
							outputXML.append(xmlObjGen.writeValueOf("CheckoutBy", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(41);
							outputXML.append(xmlObjGen.writeValueOf("CreatedByAppName", (rs.wasNull() ? null : tagValue.trim())));

							tagValue=rs.getString(42);
							outputXML.append(xmlObjGen.writeValueOf("DataDefName", (rs.wasNull() ? null : tagValue.trim())));

							outputXML.append("</Document>\n");									
						}
						outputXML.append("</Documents>\n");
						rs.close();
					}

				}
			}

			// The closing tag is only appended on success; in every failure path an exception is
			// thrown and this partial buffer is discarded.
			outputXML.append(xmlObjGen.closeOutputFile("NGOMoveReferences"));
		}
		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1003;
			// When the driver gives no vendor error code, the text is built from the SQL state
			// through JTSSQLError, with the state appended; otherwise the driver's own message is
			// used.
			if(e.getErrorCode()==0) {
				errDesc=new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
			}
			else {
				errDesc=e.getMessage();
			}
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1012;
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// Null values met while reading the request or the results land here as -1001 with no
			// description.
			mainCode=-1001;
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1000;
			errDesc=e.toString();
		}
		catch(Error e) {
			// Errors such as OutOfMemoryError are also caught and reported as -1000, so the caller
			// receives a JTSException instead of the raw Error.
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1000;
			errDesc=e.toString();
		}
		finally {
			try {
				if(cstmt!=null) {
					// Closing the statement also releases the cursor ResultSet obtained from it;
					// exceptions from close are ignored so that they cannot hide the JTSException
					// thrown next.
					cstmt.close();
				}
			}catch(Exception ce) {}
			if(mainCode!=0) {
				throw new JTSException(mainCode, errDesc);
			}
		}
		return outputXML.toString();
	}
}
