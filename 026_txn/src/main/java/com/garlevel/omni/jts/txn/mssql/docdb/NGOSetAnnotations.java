/*
 * Reads annotation-group settings for one document page from the input XML and packs each group
 * into a delimited record. It passes those records and several flags to the PRTSetAnnotation
 * stored procedure through one callable statement. The procedure's first result set gives a status
 * code, and lock details for some codes. When the status is not negative, the next two result sets
 * become AnnotationGroups and FailedAnnotations XML. Annotation buffers from the input are matched
 * to the group indexes the procedure returns and written with separate UPDATE statements on the
 * same connection.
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

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class NGOSetAnnotations extends NGOServerInterface
{
	/**
	 * Builds the reply in sb and returns it only when errCode stays 0. Any caught failure is
	 * turned into a JTSException in the finally block. The steps must run in order: parse and pack
	 * the input, bind all 19 parameters, execute, read the result sets in sequence, then update
	 * the buffers.
	 */
	public String	execute(Connection connection, XMLParser inputXMLParser, XMLGenerator outputXMLGen) throws JTSException
	{
		CallableStatement st			= null;
		ResultSet rs					= null;
		PreparedStatement stmt			= null;
		String cabName					= null;
		int userDBId					= -1;
		int docIndex					= -1;
		int pageNo						= -1;
		int noOfGrps					= -1;
		BigDecimal versionNo			= null;
		int startIndex					= -1;
		int endIndex					= 0;
		String attrVal					= null;
		String grpName					= null;
		char delOthGrps					= 0;
		char annotType					= 0;
		int i							= 0;
		int fieldIdx					= 0;
		int callRetVal					= 0;
		int errCode						= 0;
		char supSkipAutoVersion			= 0; 
		char skipAnnotationVersion		= 0;
		StringBuffer sb					= null;
		int limit						= 0;
		String sqlMsg					= null;
		Map bufferMap					= null;
		try {
			cabName = inputXMLParser.getValueOf("CabinetName");
			userDBId = Integer.parseInt(inputXMLParser.getValueOf("UserDBId"));
			docIndex = Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex"));
			pageNo = Integer.parseInt(inputXMLParser.getValueOf("PageNo"));
			attrVal = inputXMLParser.getValueOf("VersionNo");
			// An empty VersionNo becomes 0.0. Otherwise the value is cut to one digit after the
			// point, so "2.75" gives indexOf('.') = 1 and substring(0, 3) = "2.7", while "3" stays
			// "3".
			if (attrVal.equals(""))
				attrVal = "0.0";
			else
				attrVal = (attrVal.indexOf('.') < 0 ? attrVal : attrVal.substring(0,attrVal.indexOf('.')+2));
			versionNo = new BigDecimal(attrVal);

			// Only the first character of the flag is kept. A value of 0 means the flag was not
			// supplied, and parameter 6 is then bound as SQL NULL.
			attrVal = inputXMLParser.getValueOf("DeleteOtherGroups");
			if (attrVal.equals(""))
				delOthGrps = 0;
			else
				delOthGrps = attrVal.charAt(0);
			
			// A LimitCount of zero or less is later sent as a NULL parameter 17.
			attrVal = inputXMLParser.getValueOf("LimitCount");
			if (attrVal.equals(""))
				limit = 0;
			else
				limit = Integer.parseInt(attrVal);
			attrVal = inputXMLParser.getValueOf("SupAutoVersion");
			if (attrVal.equals(""))
				supSkipAutoVersion = 0;
			else
				supSkipAutoVersion = attrVal.charAt(0);

			attrVal = inputXMLParser.getValueOf("SupAnnotVersion");
			if (attrVal.equals(""))
				skipAnnotationVersion = 0;
			else
				skipAnnotationVersion = attrVal.charAt(0);

			// Each search starts at the previous group's endIndex, so groups are read in document
			// order. Fields in a record are separated by Char255 and each record ends with
			// Char252. An empty optional field is written as a single space so that no field in a
			// record is empty.
			noOfGrps = inputXMLParser.getNoOfFields("AnnotationGroup");
			sb = new StringBuffer(800);
			bufferMap = new HashMap();
			for (i = 0; i < noOfGrps; i++) {
				startIndex = inputXMLParser.getStartIndex("AnnotationGroup", endIndex, 0);
				endIndex = inputXMLParser.getEndIndex("AnnotationGroup", startIndex, 0);

				sb.append(inputXMLParser.getValueOf("AnnotGroupIndex", startIndex, endIndex));
				sb.append(JTSConstant.Char255);
				attrVal = inputXMLParser.getValueOf("AnnotGroupName", startIndex, endIndex);
				if (attrVal.equals(""))
					sb.append(" ");
				else
					sb.append(attrVal);
				sb.append(JTSConstant.Char255);
				attrVal = inputXMLParser.getValueOf("AccessType", startIndex, endIndex);
				if (attrVal.equals(""))
					sb.append(" ");
				else
					sb.append(attrVal);
				sb.append(JTSConstant.Char255);
				annotType = '\0';
				attrVal = inputXMLParser.getValueOf("AnnotationType", startIndex, endIndex);
				if (!attrVal.equals(""))
					annotType = attrVal.charAt(0);
				// Only values starting with 'A' or 'N' pass. Anything else, including an empty
				// value, raises a plain Exception, which maps to error code -1000 with the message
				// text. The whole value, not just its first character, goes into the record.
				if (annotType == '\0' || (annotType != 'A' && annotType != 'N'))
					throw new Exception("Invalid AnnotationType.");
				sb.append(attrVal);
				sb.append(JTSConstant.Char255);
				attrVal = inputXMLParser.getValueOf("CreationDateTime", startIndex, endIndex);
				if (attrVal.equals(""))
					sb.append(" ");
				else
					sb.append(attrVal);
				sb.append(JTSConstant.Char255);
				attrVal = inputXMLParser.getValueOf("FinalizedFlag", startIndex, endIndex);
				if (attrVal.equals(""))
					sb.append(" ");
				else
					sb.append(attrVal);
				sb.append(JTSConstant.Char252);
				// Buffers are not part of the packed record. A non-empty buffer is stored under
				// the trimmed, upper-cased group name, so a later group with the same name
				// replaces the earlier buffer.
				attrVal = inputXMLParser.getValueOf("AnnotationBuffer", startIndex, endIndex);
				if (attrVal.equals(""))
					attrVal = null;
				else {
					bufferMap.put( inputXMLParser.getValueOf("AnnotGroupName", startIndex, endIndex).trim().toUpperCase(), attrVal );
				}
			}
			attrVal = null;
			errCode = 0;
			// Parameters: 1 user DB id, 2 host name, 3 document, 4 page, 5 version, 6
			// delete-other-groups flag, 7 to 16 packed group records, 17 limit, 18 and 19 the two
			// suppress flags.
			st = connection.prepareCall("exec PRTSetAnnotation ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			st.setInt(1, userDBId);
			st.setString(2, DatabaseTransactionServer.hostName);
			st.setInt(3, docIndex);
			st.setInt(4, pageNo);
			st.setBigDecimal(5, versionNo);
			if(delOthGrps == 0)
				st.setNull(6, Types.CHAR);
			else {
				// A flag character is sent with a trailing space, so 'Y' is bound as "Y ".
				attrVal = new StringBuffer().append(String.valueOf(delOthGrps)).append(" ").toString();
				st.setString(6, attrVal);
			}
			fieldIdx = 7;
			// Group records are packed into parameters 7..16, each under 255 characters
			StringTokenizer strTok = new StringTokenizer(sb.toString(), JTSConstant.Char252);
			attrVal = "";
			sb = new StringBuffer(255);
			String token = null;
			// Packs records greedily: a token joins the current chunk while chunk length plus
			// token length stays under 255. Otherwise the chunk is bound to fieldIdx and a new
			// chunk starts. Example: tokens of 200 and 100 characters give a chunk of 201 (with
			// Char252) after the first token, and 201 + 100 = 301 flushes it to parameter 7. Once
			// fieldIdx reaches 16, packing stops, and the open chunk is bound to 16 after the
			// loop.
			while (strTok.hasMoreTokens()){
				token = strTok.nextToken();
				if ( (sb.length() + token.length()) < 255)
					sb.append(token).append(JTSConstant.Char252);
				else {
					if ( fieldIdx == 16 )
						break;
					attrVal = sb.toString();
					st.setString(fieldIdx++, attrVal);
					sb = new StringBuffer(255);
					sb.append(token).append(JTSConstant.Char252);
				}
			}
			if ( sb.length() > 0 ) {
				attrVal = sb.toString();
				st.setString(fieldIdx++, attrVal);
			}
			// Group parameters left unused up to 16 are bound as NULL CHAR so every placeholder
			// has a value.
			if (fieldIdx < 17) {
				for ( ; fieldIdx < 17; ) {
					st.setNull(fieldIdx++, Types.CHAR);
				}
			}
			attrVal = null;

			if (limit <= 0)
				st.setNull(17, Types.INTEGER);
			else st.setInt(17, limit);
			if(supSkipAutoVersion == 0)
				st.setNull(18, Types.CHAR);
			else{
				attrVal = new StringBuffer().append(String.valueOf(supSkipAutoVersion)).append(" ").toString();
				st.setString(18, attrVal);
			}
			attrVal = null;
			
			if(skipAnnotationVersion == 0)
				st.setNull(19, Types.CHAR);
			else{
				attrVal = new StringBuffer().append(String.valueOf(skipAnnotationVersion)).append(" ").toString();
				st.setString(19, attrVal);
			}
			attrVal = null;
			// The timeout comes from the server settings for this cabinet.
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			st.execute();

			// Column 1 of the first row is the status. With no result set or no row, the status
			// stays 0 and counts as success.
			rs = st.getResultSet();
			callRetVal = 0;
			if ( rs != null ) {
				if (rs.next()) {
					callRetVal = rs.getInt(1);
				}
			}
			sb = new StringBuffer(800);
			sb.append(outputXMLGen.createOutputFile("NGOSetAnnotations"));
			sb.append(outputXMLGen.writeValueOf("Status", String.valueOf(callRetVal)));
			// limit and pageNo are reused as scratch values below: limit holds each returned group
			// index, and pageNo holds the group's flag character.
			limit = 0;
			attrVal = null;
			sqlMsg = null;
			pageNo = 0;
			// For these four status codes, rs is still on the first row, and columns 2 and 3 give
			// the locking user and message. The message, or a database lookup when it is NULL,
			// becomes the Error element.
			if (callRetVal == -50021 || callRetVal == -50026 || callRetVal == -50147 || callRetVal == -50190 )
			{
				// Other user has locked some of the script or non-script oriented annotation.
				sb.append(outputXMLGen.writeValueOf("LockByUser", String.valueOf(rs.getInt(2))));
				attrVal = rs.getString(3);
				if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
				sb.append(outputXMLGen.writeValueOf("LockMessage", attrVal));
				if(attrVal == null)
					sb.append(outputXMLGen.writeValueOf("Error", JTSDBError.getMessage(callRetVal, connection, userDBId)));
				else
					sb.append(outputXMLGen.writeValueOf("Error", attrVal));
			} else if (callRetVal != 0)
				// successful, but may contain error messages!
				sb.append(outputXMLGen.writeValueOf("Error", JTSDBError.getMessage(callRetVal, connection, userDBId)));
			// A negative status yields only Status and Error. The later result sets are not read,
			// and the buffer update below is skipped.
			if (callRetVal < 0)
			{
				// Failure!
			} else {
					// The second result set has one row per group; column 1 is not read. Column 7
					// gives the name used to find the group's buffer, and the first character of
					// column 8 selects whether the buffer is kept.
					if (st.getMoreResults()) {
						rs = st.getResultSet();
						sb.append("<AnnotationGroups>\n");
						while (rs.next())
						{
							sb.append("<AnnotationGroup>\n");
							attrVal = rs.getString(2);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("PageNo", attrVal)); // 2
							attrVal = rs.getString(3);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("AccessType", attrVal)); // 3
							attrVal = rs.getString(4);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("AnnotationType", attrVal)); // 4
							attrVal = rs.getString(5);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("CreationDateTime", attrVal)); // 5
							limit = rs.getInt(6);
							sb.append(outputXMLGen.writeValueOf("AnnotGroupIndex", String.valueOf(limit))); // 6
							attrVal = rs.getString(7);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("AnnotGroupName", attrVal));
							grpName = attrVal.toUpperCase().trim();
							attrVal = rs.getString(8);
							pageNo = attrVal.charAt(0);
							attrVal = rs.getString(9);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("LoginUserRights", attrVal)); // 9
							attrVal = rs.getString(10);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("RevisedDateTime", attrVal)); // 10
							attrVal = rs.getString(11);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("FinalizedFlag", attrVal)); // 11
							attrVal = rs.getString(12);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("FinalizedDateTime", attrVal)); // 12
							attrVal = rs.getString(13);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("FinalizedBy", attrVal)); // 13
							attrVal = rs.getString(14);
							if (rs.wasNull()) attrVal = null; else attrVal = attrVal.trim();
							sb.append(outputXMLGen.writeValueOf("Owner", attrVal)); // 14
							sb.append("</AnnotationGroup>\n");
							
							// Associate buffers with "annotation index"
							if( (pageNo == 'C') || (pageNo == 'c') || (pageNo == 'A') || (pageNo == 'a') ) {
								attrVal = (String)bufferMap.get(grpName);
								if( attrVal != null )
									bufferMap.put(grpName, new StringBuffer().append(limit).append(JTSConstant.Char255).append(attrVal).toString());
							}
							else {
								// Buffers of groups with other flags are not stored
								bufferMap.remove(grpName);
							}

							attrVal = null;
						}
						sb.append("</AnnotationGroups>\n");
					}
					// The third result set lists failed annotations with three string columns,
					// copied as they are without trimming.
					if (st.getMoreResults()) {
						rs = st.getResultSet();
						sb.append("<FailedAnnotations>\n");
						while (rs.next()) {
							sb.append("<FailedAnnotation>\n");
							sqlMsg = rs.getString(1);
							sb.append(outputXMLGen.writeValueOf("AnnotationIndex", sqlMsg)); // 1
							sqlMsg = rs.getString(2);
							sb.append(outputXMLGen.writeValueOf("StatusCode", sqlMsg)); // 2
							sqlMsg = rs.getString(3);
							sb.append(outputXMLGen.writeValueOf("Flag", sqlMsg)); // 3
							sb.append("</FailedAnnotation>\n");
							sqlMsg = null;
						}
						sb.append("</FailedAnnotations>\n");
					}
			}
			
				// update annotationbuffer column...
			if(callRetVal >= 0  && bufferMap.size() > 0) {
				attrVal = "UPDATE PDBANNOTATION SET ANNOTATIONBUFFER = ? WHERE ANNOTATIONINDEX = ?";
				stmt = connection.prepareStatement(attrVal);
				Iterator it = bufferMap.values().iterator();
				int annotIndex = 0;
				String annotBuff = null;
				int index = 0;
				while( it.hasNext() )
				{
					annotIndex = 0;
					annotBuff = (String)it.next();
					index = annotBuff.indexOf(JTSConstant.Char255);
					if(index != -1) {
						annotIndex = Integer.parseInt(annotBuff.substring(0,index));
						annotBuff = annotBuff.substring(index+1).trim();
						if( annotBuff != null && annotBuff.length() > 0 )
							// posn 1 is annotation buffer
							stmt.setCharacterStream(1, new StringReader(annotBuff), annotBuff.length());
						else
							stmt.setNull(1,Types.LONGVARCHAR);
						stmt.setInt(2, annotIndex);
						stmt.execute();
					}// if
				}// while
				stmt.close(); stmt = null;
			}
			bufferMap.clear();
			bufferMap = null;
			sb.append(outputXMLGen.closeOutputFile("NGOSetAnnotations"));
		}  catch (SQLException sqlx) {
			DatabaseTransactionServer.errorlog.debug("", sqlx);
			errCode = -1003;
			if (sqlx.getErrorCode() == 0) 
				sqlMsg = new StringBuffer().append(new JTSSQLError(sqlx.getSQLState()).getMessage()).append("(SQL State : ").append(sqlx.getSQLState()).append(")").toString();
			else
				sqlMsg = sqlx.getMessage();
		} 
		catch (NumberFormatException nfe) {
			// Internal error when invalid parameters
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// Raised by integer parsing of UserDBId, DocumentIndex, PageNo, LimitCount or a
			// returned index.
			errCode = -1012;
		} 
		catch (NullPointerException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			sqlMsg = e.toString();
			errCode = -1000;
		} catch (Error e) {
			sqlMsg = e.toString();
			errCode = -1000;
		} finally {
			// Both statements are closed on every path, and failures while closing are ignored. A
			// nonzero errCode is then thrown, so the return below runs only on success.
			try {
				if (st != null) st.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
			}
			if (errCode != 0)
				throw new JTSException(errCode, sqlMsg);
		}
		return sb.toString();
	}
}
