/*
 * Deletes a batch of documents in one PRTDeleteDocumentExt call. Each Document element of the
 * request is located by its start and end offsets in the parser and turned into one delimited
 * entry. All entries are streamed to the procedure as a single character parameter, or SQL NULL
 * when there are none. After execution, the status and document size come from out parameters, and
 * two cursors supply ISIndex/count rows and the documents that could not be deleted, with their
 * status codes. Everything is written to an XML reply, and exceptions become a JTSException after
 * the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteDocumentExt extends NGOServerInterface{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException{
		StringBuffer xmlBuff = null, tmpBuff = null; 
		String outXML = null;
		int i = 0, cnt = 0;
		char referenceFlag = 'N';
		CallableStatement ps = null;
		ResultSet rs = null;
		int mainCode = 0, subCode = 0;
		String subject = null;
		String docString = "";
		int documentSize=0;

		try
		{
			ps = null;
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			int numDoc = parser.getNoOfFields("Document");
			
			int startIndex = 0,endIndex = 0;
			String flagString = null;
			int parentFolderIndex = 0;
			
			if(numDoc > 0)
			{
				startIndex = 0;
				endIndex = 0;
				tmpBuff = new StringBuffer(255);
				// entries: DocumentIndex<Char255>ParentFolderIndex<Char255>ReferenceFlag, comma separated
				for(i=0;i<numDoc;i++)
				{
					// Searching from the previous element's end offset moves the window forward,
					// so the DocumentIndex, ParentFolderIndex and ReferenceFlag lookups stay
					// inside the current Document.
					startIndex = parser.getStartIndex("Document",endIndex,0);
					endIndex = parser.getEndIndex("Document",startIndex,0);
					tmpBuff.append(parser.getValueOf("DocumentIndex",startIndex,endIndex));
					tmpBuff.append(JTSConstant.Char255);
					flagString = parser.getValueOf("ParentFolderIndex",startIndex,endIndex);
					// Missing values take the same defaults as in NGODeleteDocument: -2 for no
					// parent folder and 'N' for the reference flag.
					parentFolderIndex = (flagString.equals("")) ? -2 : Integer.parseInt(flagString);
					tmpBuff.append(parentFolderIndex);
					tmpBuff.append(JTSConstant.Char255);
					flagString = parser.getValueOf("ReferenceFlag",startIndex,endIndex);
					referenceFlag = (flagString.equals("")) ? 'N' : flagString.charAt(0);
					tmpBuff.append(referenceFlag);
					// Example: a Document with index 10 and no other fields yields "10", Char255,
					// "-2", Char255, "N" and a trailing comma; the entries simply follow one
					// another.
					tmpBuff.append(",");
				}
				docString = tmpBuff.toString();
			}
			tmpBuff = null;

			ps = con.prepareCall("{call PRTDeleteDocumentExt(?,?,?,?,?,?,?)}");
			ps.setInt(1, userDBId);
			ps.setString(2, DatabaseTransactionServer.hostName);
			// docString stays empty only when there are no Document elements, and that is the only
			// case sent as SQL NULL.
			if (!docString.equals(""))
				ps.setCharacterStream(3, new StringReader(docString),docString.length());
			else
				ps.setNull(3, Types.CHAR);

			ps.registerOutParameter(4, Types.INTEGER);
			ps.registerOutParameter(5, Types.INTEGER);
			ps.registerOutParameter(6, -10);
			ps.registerOutParameter(7, -10);
			ps.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			ps.execute();
			
			int retValue = ps.getInt(5);
			
			documentSize=ps.getInt(4);
		
			
			rs = null;
			String isIndex = null;
			tmpBuff = null;
			xmlBuff = null;

			xmlBuff = new StringBuffer(500);
			xmlBuff.append(gen.createOutputFile("NGODeleteDocumentExt"));
			xmlBuff.append(gen.writeValueOf("Status", String.valueOf(retValue)));
			
			// Any non-zero status gets an Error text, so a positive status yields both an Error
			// and the result sections below.
			if(retValue != 0 )
			{
				xmlBuff.append(gen.writeValueOf("Error", JTSDBError.getMessage(retValue,con,userDBId)));
			}
			if(retValue >= 0)
			{
				
				xmlBuff.append(gen.writeValueOf("DocumentSize",String.valueOf(documentSize)));
				rs = (ResultSet) ps.getObject(6);
				// Either cursor may come back null, in which case its wrapper element is left out
				// entirely.
				if(rs != null) {
					xmlBuff.append("<ISIndexes>\n");
					while(rs.next()) {
						int isIndexValue = rs.getInt(1);
						// A NULL index is written as -1 and a NULL count as 0, so a row holding
						// NULL and 5 gives "-1#5".
						isIndex = rs.wasNull() ? "-1#" : new StringBuffer().append(String.valueOf(isIndexValue)).append("#").toString();
						cnt = rs.getInt(2);
						cnt = rs.wasNull() ? 0 : cnt;
						tmpBuff = new StringBuffer();
						tmpBuff.append(isIndex);
						tmpBuff.append(cnt);
						xmlBuff.append(gen.writeValueOf("ISIndex", String.valueOf(tmpBuff.toString())));
					}
					xmlBuff.append("</ISIndexes>\n");
					rs.close();
				}

				// Each row of this second cursor becomes a FailedDocument, with the document index
				// and status code read as strings.
				rs = (ResultSet) ps.getObject(7);
				if(rs != null) {
					xmlBuff.append("<FailedDocuments>\n");
					while(rs.next()) {
						xmlBuff.append("<FailedDocument>\n");
						xmlBuff.append(gen.writeValueOf("DocumentIndex", rs.getString(1)));
						xmlBuff.append(gen.writeValueOf("StatusCode", rs.getString(2)));
						xmlBuff.append("</FailedDocument>\n");
					}
					xmlBuff.append("</FailedDocuments>\n");
					rs.close();
				}

			}
			rs = null;
			
			xmlBuff.append(gen.closeOutputFile("NGODeleteDocumentExt"));

		}catch(SQLException sqle){
			mainCode = -1003;
			// A zero vendor code means the message is built from the SQL state through
			// JTSSQLError; otherwise the driver's message is used.
			if(sqle.getErrorCode() == 0){
				subject = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			}else{
				subject = sqle.getMessage();
			}
		} catch(NumberFormatException nfe){
			mainCode = -1012;
		} catch(NullPointerException npe){
			mainCode = -1001;
		} catch(Exception exp){
			mainCode = -1000;
			subject = exp.toString();
		} catch(Error err){
			mainCode = -1000;
			subject = err.toString();
		}finally{
			try{
				if(ps != null)
					ps.close();
			}catch(Exception e){}
			// Every catch sets a non-zero code, so reaching the return below means the reply was
			// fully built.
			if(mainCode != 0)
				throw new JTSException(mainCode,subject);
		}
		outXML = xmlBuff.toString();
		return outXML;
	}//	execute

}//	class
