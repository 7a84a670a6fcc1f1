/*
 * Fetches stored thumbnail images for a document through the PRTGetThumbnail procedure and returns
 * them as an XML reply. execute reads the request fields from the parser and binds them as six
 * procedure parameters. It then reads a first result set of status rows and, when the status is
 * not negative, a second result set of page and image rows. Every failure becomes a JTSException
 * with a fixed negative code, thrown from the finally block after the statement is closed, so text
 * is returned only on success.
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

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetThumbnail extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser parser,
			XMLGenerator generator) throws JTSException {
		int dbStatus = 0;
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuffer outputBuf = null;
		String sError = null;
		int supError = 0;
		
		try{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String sDocumentIndex = parser.getValueOf("DocumentIndex");
			int docIndex = Integer.parseInt(sDocumentIndex);
			// An empty PageNo becomes -1, which binds SQL NULL for parameter 5 below; a
			// non-numeric value throws NumberFormatException and yields code -1012.
			int pageNumber = parser.getValueOf("PageNo").equals("")?-1:Integer.parseInt(parser.getValueOf("PageNo"));
			String CurrentDate=parser.getValueOf("CurrentDateTime");
			
			stmt = con.prepareCall("exec PRTGetThumbnail ?,?,?,?,?,?");		
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			if(CurrentDate.equals(""))
				stmt.setNull(3, Types.CHAR);
			else
				stmt.setString(3, CurrentDate);
			stmt.setInt(4,docIndex);
			if(pageNumber>-1)
			   stmt.setInt(5,pageNumber);
			else
				stmt.setNull(5,Types.INTEGER);
			String sVersionNumber=parser.getValueOf("VersionNo");
			if(!sVersionNumber.equals(""))
			{
				// keep a single digit after the decimal point
				sVersionNumber=(sVersionNumber.indexOf('.') < 0 ? sVersionNumber : sVersionNumber.substring(0,sVersionNumber.indexOf('.')+2));
				// The cut truncates without rounding: 2.57 gives 2.5, and 3 passes through
				// unchanged; with no version at all, 0 is bound instead.
				stmt.setBigDecimal(6,new BigDecimal(sVersionNumber));
			}
			else
				stmt.setInt(6,0);	
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			stmt.execute();
			outputBuf = new StringBuffer(500);	
			outputBuf.append(generator.createOutputFile("NGOGetThumbnail"));			
			String errString = "";			
			rs = stmt.getResultSet();
			if (rs!=null){
			// Each status row writes its own Status element, but only the last row's value stays
			// in dbStatus and decides the branches below.
			while (rs.next()) {
         		dbStatus = rs.getInt(1);
         		outputBuf.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
			}	
			}							
			if(dbStatus >= 0) {
				// Get Thumbnail & output them
				if (stmt.getMoreResults()) 	{
					rs = stmt.getResultSet();
					outputBuf.append("<ThumbNails>\n");
					while(rs.next()) {
						outputBuf.append("<ThumbNail>\n");
						outputBuf.append(generator.writeValueOf("PageNo", String.valueOf(rs.getInt(1))));
						try {
							StringBuffer imageValue=new StringBuffer();
							InputStream mstream = rs.getBinaryStream(2);
					        if(mstream!=null)
							{
						      while (true) {
							   byte[] img = new byte[512];
							   // Bytes are read in 512-byte blocks, and each block is decoded with
							   // the server charset and appended; at end of stream the whole text
							   // is written as one ImageData element. A null stream leaves the
							   // ThumbNail element holding only PageNo.
							   int ilen = mstream.read(img);
							   if (ilen == -1) {
								outputBuf.append(generator.writeValueOf("ImageData", imageValue.toString()));
								mstream.close();
								break;
							   }
							   else
								{
								 imageValue.append(new String(img,0,ilen,DatabaseTransactionServer.charSet));					
								}
					           } // while
							 }
				          }
				catch(UnsupportedEncodingException e){}
						outputBuf.append("</ThumbNail>\n");
					}
					outputBuf.append("</ThumbNails>\n");
				}
			}
			// A negative status writes an Error text looked up for that code and user in place of
			// any thumbnails.
			if(dbStatus < 0) {
				outputBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			}
			outputBuf.append(generator.closeOutputFile("NGOGetThumbnail"));
			
			stmt.close();stmt = null;
		}
		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			supError = -1003;
			// With a driver error code of 0, only SQL state 08S01 sets a message built from the
			// state; any nonzero code keeps the driver's own message.
			if(e.getErrorCode()==0) 
				{
					if(e.getSQLState().equalsIgnoreCase("08S01"))
						sError = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			else
				  sError = e.getMessage();
						
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			supError = -1012;
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1001;
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);		
			supError = -1000;
			sError = e.toString();
		}
		catch(Error e) {
			supError = -1000;
			sError = e.toString();
		}
		finally {
			try {
				if(stmt != null)
				{
	                stmt.close();
					stmt = null;
				}					

			}catch(Exception e) {}
			// Because this throw comes after the statement is closed, outputBuf is read below only
			// when no error code was recorded.
			if(supError!=0)
				throw new JTSException(supError,sError);
		}
		return outputBuf.toString();
	}

	
}
