/*
 * Stores thumbnail image data for a document, and optionally for one page, through the
 * PRTSetThumbnail procedure, and returns the procedure's status as XML. Request fields are read
 * and converted first, and empty optional fields become SQL NULL. The image text is encoded to
 * bytes with the server character set and streamed as parameter 6. After execution, every row of
 * the returned result set adds a Status element, and negative statuses add Error text, with lock
 * details for four specific codes. Failures are recorded in rc and err and rethrown as a
 * JTSException from the finally block.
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

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOSetThumbnail extends NGOServerInterface {

public String execute(Connection con,XMLParser objParser,XMLGenerator xmlGen) throws JTSException {

	CallableStatement cst	= null;
	ResultSet 		  rs    = null;
	StringBuffer      sbf   = null;
	String 			  err   = null;

	int rc         = 0;
	try{

		int userDbId	= Integer.parseInt(objParser.getValueOf("UserDBId"));
		int docIndex   	= Integer.parseInt(objParser.getValueOf("DocumentIndex"));
        String pageStr= objParser.getValueOf("PageNo");
		// An empty PageNo becomes -1, which later sends NULL for parameter 5 instead of a page
		// number.
		int pageNo	   	= pageStr.equals("")?-1:Integer.parseInt(objParser.getValueOf("PageNo"));
		String creationDateTime   	= objParser.getValueOf("CreationDateTime");
		String ptype    = objParser.getValueOf("ProcessType");
		// An empty ProcessType becomes the char 0, which is used below as the signal to send NULL;
		// otherwise only the first character is passed.
		char processType         = ptype.equals("")?0:ptype.charAt(0);
		String thumbnail = objParser.getValueOf("ImageData","Binary");

		byte []thumbnailData = new byte[thumbnail.length()];

		thumbnailData = thumbnail.getBytes(DatabaseTransactionServer.charSet);

		cst = con.prepareCall("exec PRTSetThumbnail ?,?,?,?,?,?,?");
                               

		cst.setInt(1,userDbId);               								//DBID
		cst.setString(2,DatabaseTransactionServer.hostName); 					
		if(!creationDateTime.equals("")){                                                       
		       cst.setString(3,creationDateTime);                                      	//CreationDateTime
		}else{
		       cst.setNull(3,java.sql.Types.CHAR);                      		//CreationDateTime
		
		}
		cst.setInt(4,docIndex);
		if(pageNo == -1){
		       cst.setNull(5,java.sql.Types.INTEGER);
		}
		else {
		      cst.setInt(5,pageNo);
		}
		
		// The stream length is the encoded byte count, which can differ from the string length
		// when the character set uses more than one byte per character.
		cst.setBinaryStream(6,new ByteArrayInputStream(thumbnailData),thumbnailData.length);

		if(processType != 0)
		      cst.setString(7,String.valueOf(processType)); //ProcessType
		else
		      cst.setNull(7,java.sql.Types.CHAR);


		// The timeout is looked up for the cabinet named in the request's CabinetName field.
		cst.setQueryTimeout (ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));

		cst.execute();

		sbf = new StringBuffer(500);
		sbf.append(xmlGen.createOutputFile("NGOSetThumbnail"));

		String lockMessage="";
		int lockByUserId = 0;
		int status;

		rs = cst.getResultSet();
		if(rs != null)
		{
			// Each row appends its own Status element, so a procedure that returns several rows
			// produces several Status entries in one reply.
			while(rs.next())
			{
				
				status  = rs.getInt(1);
			    sbf.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
				if(status < 0)
				{
					// For these four codes, the row also carries a user id in column 2 and message
					// text in column 3. A SQL NULL message is written as null, and a message that
					// is present replaces the looked-up error text.
					if (status ==-50021 || status ==-50026 || status ==-50190 || status ==-50147)
					{

						lockByUserId=0;
						lockByUserId = rs.getInt(2);
						
						lockMessage=rs.getString(3);
						if(rs.wasNull())
							lockMessage=null;
						else
							lockMessage=lockMessage.trim();

						sbf.append(xmlGen.writeValueOf("LockByUser",String.valueOf(lockByUserId)));
						sbf.append(xmlGen.writeValueOf("LockMessage",lockMessage));
	
						if(lockMessage!=null)
							sbf.append(xmlGen.writeValueOf("Error",lockMessage));
						else
						sbf.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));

					}
					else
						sbf.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDbId)));
				}
			}
		}
		
		sbf.append(xmlGen.closeOutputFile("NGOSetThumbnail"));
		cst.close();
		cst = null;

	}
	catch(SQLException se) {	
		DatabaseTransactionServer.errorlog.debug("",se);
		rc = -1003;
		if(se.getErrorCode() == 0) {

			// Only SQL state 08S01 gets a built message. Other states with error code 0 leave err
			// null, so the thrown JTSException carries only rc -1003.
			if(se.getSQLState().equalsIgnoreCase("08S01"))
			{
				JTSSQLError jtsSqlerror = new JTSSQLError(se.getSQLState());
				String errorMsg = jtsSqlerror.getMessage();
				err = new StringBuffer().append( errorMsg ).append( "(SQL State : " ).append( se.getSQLState()).append( ")"	).toString();
			}

		}
		else
			err    = se.getMessage();
	}
	catch(NumberFormatException nfe)
	{//number format
		DatabaseTransactionServer.errorlog.debug("",nfe);
		rc = -1012;
	}
	catch(NullPointerException npe) {
		DatabaseTransactionServer.errorlog.debug("",npe);
		rc = -1001;
	}
	catch(Exception e) {
		DatabaseTransactionServer.errorlog.debug("",e);
		rc = -1000;
		err = e.toString();
	}
	catch(Error err1) {
		rc = -1000;
		err = err1.toString();
	}
	finally
	{
		try{
			if(cst != null) {
				cst.close();
				cst = null;
			}
		}
		catch(Exception e){}
			// Any non-zero rc is thrown after the statement is closed; on success, the XML built
			// in the try block is returned.
			if(rc != 0) 
				throw new JTSException(rc,err);
	}
	return sbf.toString();
}
}
