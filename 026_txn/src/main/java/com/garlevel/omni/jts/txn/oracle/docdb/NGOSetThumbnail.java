/*
 * Stores a thumbnail for a document page through the PRTSetThumbnail stored procedure inside one
 * manually committed transaction. Request fields fill the input parameters, and empty strings are
 * sent as SQL NULL. The procedure returns a status, a BLOB parameter, a lock owner and a lock
 * message. On success with process type M or A, the request's binary ImageData is written through
 * a LargeObjectInterface handler whose class name is configured per cabinet. Any exception rolls
 * the transaction back, restores auto-commit and is rethrown as JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOSetThumbnail extends NGOServerInterface{

	public String execute(Connection con, XMLParser ngoParser,XMLGenerator ngoGenerator) throws JTSException{
		// Initializing the Variables
		int error 					= 0;
		String errorDescription 	= null;
		int status 					= 0;
		String processType 			= "";
		Exception dbEx 				= null;
		StringBuffer outputBuffer 	= null;
		CallableStatement cstmt 	= null;
		try{
			// Retrieving the binary object handler class name
			String className = ServerProperty.getReference().getBinClassName(ngoParser.getValueOf("CabinetName"));
			// Preparing the callable statement for executing the stored procedure
			cstmt = con.prepareCall("{call PRTSetThumbnail(?,?,?,?,?,?,?,?,?,?)}");
			int userDBId = Integer.parseInt(ngoParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			String dateTime = ngoParser.getValueOf("CurrentDateTime");
			// An empty CurrentDateTime is sent as a CHAR NULL rather than as an empty string;
			// PageNo and ProcessType below follow the same rule.
			if(dateTime.equals ("")) cstmt.setNull(3,java.sql.Types.CHAR);	else cstmt.setString(3, dateTime);
			cstmt.setInt(4,Integer.parseInt(ngoParser.getValueOf("DocumentIndex")));
			String pageNo = ngoParser.getValueOf("PageNo");
			if(pageNo.equals("")) cstmt.setNull(5,java.sql.Types.INTEGER);
			else cstmt.setInt(5, Integer.parseInt(pageNo.trim()));
			String docType = ngoParser.getValueOf("ProcessType");
			if(docType.equals("")) cstmt.setNull(6, java.sql.Types.CHAR);
			else{
				// processType stays "" when ProcessType is empty, so the later M/A test fails and
				// no image data is written.
				processType = docType;
				cstmt.setString(6, docType);
			}
			cstmt.registerOutParameter(7,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(8, java.sql.Types.BLOB);
			cstmt.registerOutParameter(9,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(10, java.sql.Types.CHAR);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
					ngoParser.getValueOf("CabinetName")));
			// Auto-commit is turned off before execute, so the procedure's changes and the binary
			// write that follows form one transaction. That transaction is committed after the
			// reply is built or rolled back in finally.
			con.setAutoCommit(false);
			cstmt.execute();
			outputBuffer = new StringBuffer(100);
			outputBuffer.append(ngoGenerator.createOutputFile("NGOSetThumbnail"));
			status = cstmt.getInt(7);
			outputBuffer.append(ngoGenerator.writeValueOf("Status",String.valueOf(status)));
			if(status<0){
				outputBuffer.append(ngoGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
				// For lock-related statuses the lock owner and lock message are returned as well
				if(status==-50021 || status==-50026 || status==-50147 || status==-50190)
				{
							// Parameter 9 carries the lock owner's user index for the four
							// lock-related statuses.
							outputBuffer.append(ngoGenerator.writeValueOf("LockByUser",String.valueOf(cstmt.getInt(9))));
					// Getting the Lock Message
					String lockMessage = cstmt.getString(10);
					// wasNull on parameter 10 sends null instead of trimming an absent lock
					// message.
					outputBuffer.append(ngoGenerator.writeValueOf("LockMessage",cstmt.wasNull()?null:lockMessage.trim()));
				}
			}
			else{
				// Only process types M or A, compared case-insensitively, write the image data
				// into out parameter 8; any other type commits the procedure's changes alone.
				if(processType.equalsIgnoreCase("M") || processType.equalsIgnoreCase("A"))
				{
					// Getting the Image Data value
					String imageData = ngoParser.getValueOf("ImageData","Binary");
					//Now set the binarydata,actually the value will be stored in database if the previous call is successful
					((LargeObjectInterface)Class.forName(className).newInstance()).SetBinaryObject(cstmt,8,imageData);
				}
			}
			outputBuffer.append(ngoGenerator.closeOutputFile("NGOSetThumbnail"));
			// The commit runs whenever no exception was thrown, including when status is negative,
			// since that status is reported in the reply rather than thrown.
			con.commit();
			con.setAutoCommit(true);
		}
		catch(SQLException exSQL){
			DatabaseTransactionServer.errorlog.debug("",exSQL);
			error				= -1003;
			errorDescription	= exSQL.getMessage();
		}
		catch(NumberFormatException exNumber){
			DatabaseTransactionServer.errorlog.debug("",exNumber);
			error				= -1012;
		}
		catch(NullPointerException exNull){
			DatabaseTransactionServer.errorlog.debug("",exNull);
			error				= -1001;
		}
		catch(Exception exp){
			DatabaseTransactionServer.errorlog.debug("",exp);
			error 				= -1000;
			errorDescription 	= exp.toString();
		}
		catch(Error Txt){
			DatabaseTransactionServer.errorlog.debug("",Txt);
			error 				= -1000;
			errorDescription 	= Txt.toString();
		}
		finally{
			try{
				if(cstmt!=null) cstmt.close();
			}
			catch(Exception ignored){}
			// The rollback undoes the procedure and any partial binary write. Errors from the
			// rollback itself are swallowed, so the original error code is what gets thrown.
			if(error!=0){
				try{
					con.rollback();
					con.setAutoCommit(true);
				}catch(Exception ex){}
				throw new JTSException(error,errorDescription);
			}
		}
		return outputBuffer.toString();
	}
}
