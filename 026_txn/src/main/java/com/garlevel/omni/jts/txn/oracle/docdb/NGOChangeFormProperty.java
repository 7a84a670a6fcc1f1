/*
 * Runs the PRTChangeFormProperty stored procedure for one XML request and turns its outputs into
 * an XML reply. Request values are bound as 15 call parameters, with empty text sent as SQL NULL.
 * The call runs with auto-commit off, so the property change and any form buffer upload form one
 * transaction. A negative status rolls back and reports an error, with lock details for some
 * statuses. Otherwise the first row of the returned cursor becomes a Form element, the buffer is
 * written through a LargeObjectInterface class chosen per cabinet, and the work is committed; any
 * exception is mapped to a numeric error code, rolled back and rethrown as JTSException.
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
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Request handler with no fields; every value lives in locals of execute, so calls share nothing
 * but the connection they are given.
 */
public class NGOChangeFormProperty extends NGOServerInterface {

	/**
	 * This method executes the procedure <i><b>PRTChangeFormProperty</b></i>
	 * The input to this method is the object of java.sql.Connection
	 * .<br>
	 * The procedure changes form properties in the database. <br><b>Parameters Are :</b><br><blockquote><pre>
	 *		UserDBId        	   int                            input
	 *		HostName           	   String                         input
	 *		CurrentDateTime    	   String                         input
	 *		FormIndex          	   int                            input
	 *		FormName           	   String                         input
	 *		FormType           	   String                         input
	 *		Comment            	   String                         input
	 *		FormBuffer		   BLOB                           output
	 *		Status             	   int                            output
	 *		ResultSet          	   ResultSet                      output
	 *		DuplicateName      	   String                         input
	 *		NameLength		   int                            input
	 *		LockByUser		   int                            output
	 *		LockMessage        	   String                         output
	 *		FormBufferFlag		   String                         input
	 *
	 *</pre></blockquote>
	 *
	 * @return XML strXML 
	 */	
	public String execute(Connection connection,XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException {
		int errno = 0;
		String errstr = null;
		int optionChange = 0;
		String outRequest = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		ResultSet sqlResultSet = null;
		String cabName=null;
		try {			
			// Fifteen placeholders in the order of the parameter table: positions 1 to 7, 11, 12
			// and 15 are inputs, and 8, 9, 10, 13 and 14 are registered as outputs below.
			cstmt = connection.prepareCall("{call PRTChangeFormProperty(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			ResultSet resultSet    = null;
   			
			String CabinetName=xmlParser.getValueOf("CabinetName");
			// Class name of the large object handler for this cabinet; it is loaded only when a
			// FormBuffer is supplied and the call succeeds.
			cabName=ServerProperty.getReference().getBinClassName(CabinetName);
			//>> setting Input many parameters
			int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			// The host name comes from the server, not from the request.
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			String currentDateTime = xmlParser.getValueOf("CurrentDateTime"); 
			// Here and below, an empty request value is bound as SQL NULL instead of an empty
			// string.
			if (currentDateTime.equals("")) {
				cstmt.setNull(3,java.sql.Types.CHAR);
			} else {
				cstmt.setString(3,currentDateTime);
			}
			int formIndex = Integer.parseInt(xmlParser.getValueOf("FormIndex").trim());
			cstmt.setInt(4,formIndex);
			String formName = xmlParser.getValueOf("FormName"); 
			if(formName.equals(""))	{
				cstmt.setNull(5,java.sql.Types.CHAR);
			} else {
				cstmt.setString(5,formName);
			}
			String formType = xmlParser.getValueOf("FormType");
			if(formType.equals(""))	{
				cstmt.setNull(6,java.sql.Types.CHAR);
			} else {
				cstmt.setString(6,formType);
			}
			String comment = xmlParser.getValueOf("Comment"); 
			if(comment.equals(""))	{
				cstmt.setNull(7,java.sql.Types.CHAR);
			} else {
				cstmt.setString(7,comment);
			}
                        // Output 8 is the BLOB that SetBinaryObject later receives by its index,
                        // together with the buffer text, after a successful call.
                        cstmt.registerOutParameter(8,java.sql.Types.BLOB);
			cstmt.registerOutParameter(9,java.sql.Types.INTEGER);
			// Output 10 is read back with getObject and cast to ResultSet, giving the form row
			// after the change.
			cstmt.registerOutParameter(10,-10);
			String duplicateName = xmlParser.getValueOf("DuplicateName"); 
			if(duplicateName.equals(""))	{
				cstmt.setNull(11,java.sql.Types.CHAR);
			} else {
				cstmt.setString(11,duplicateName);
			}
			// NameLength is optional: empty text gives SQL NULL, and any other text must parse as
			// an int once trimmed.
			String nameLength = xmlParser.getValueOf("NameLength"); 
			if(nameLength.equals(""))	{
				cstmt.setNull(12,java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(12,Integer.parseInt(nameLength.trim()));
			}
			cstmt.registerOutParameter(13,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(14,java.sql.Types.CHAR);
			// The procedure receives only whether a buffer was sent, as flag Y or N; the content
			// itself is written after the call.
			String formBuffer = xmlParser.getValueOf("FormBuffer"); 
			if (formBuffer.length()>0) {
				cstmt.setString(15,"Y");
			} else {
				cstmt.setString(15,"N");
			}
                        // The timeout is in seconds and is looked up per cabinet from the server
                        // settings.
                        cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(CabinetName));
            // Auto-commit is off before execute. The success path below commits and restores it.
            // A negative status or any error rolls back and restores it.
            connection.setAutoCommit(false);
			cstmt.execute();
			int opStatus = 0;
			outputXml = new StringBuffer(500);
			outputXml.append(xmlGen.createOutputFile("NGOChangeFormProperty"));
	
	                        		// Status is read before any branch, so every reply, on success
	                        		// or failure, carries a Status element.
	                        		opStatus = cstmt.getInt(9);
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(opStatus)));
	
			if(opStatus < 0) {
				// Rolling back here discards whatever the procedure changed, and auto-commit is
				// restored before the reply is finished.
				connection.rollback(); connection.setAutoCommit(true);
				// statuses that come with lock details of the locking user
				if(opStatus == -50021 || opStatus == -50026 || opStatus== -50147 || opStatus == -50190) {
					outputXml.append(xmlGen.writeValueOf("LockByUser",String.valueOf(cstmt.getInt(13))));
					String lockMessage = cstmt.getString(14);
					// wasNull refers to output 14, so a NULL lock message writes a null
					// LockMessage, and the Error text then falls back to the message lookup for
					// the status.
					outputXml.append(xmlGen.writeValueOf("LockMessage",(cstmt.wasNull() ? null : lockMessage.trim())));
                                        if (lockMessage == null)
                                        outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(opStatus, connection, userDBId)));
					else	
					outputXml.append(xmlGen.writeValueOf("Error",lockMessage.trim()));
				} else {
					outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(opStatus, connection, userDBId)));
				}
			} else {
						// Only the first row is used; an empty cursor gives a reply with Status
						// and no Form element, and the change is still committed.
						sqlResultSet = (ResultSet)cstmt.getObject(10);
						String columnText;
						if(sqlResultSet.next()) {
	                            outputXml.append("<Form>\n");
		
		                        outputXml.append(xmlGen.writeValueOf("FormIndex",String.valueOf(sqlResultSet.getInt(2))));
								columnText = sqlResultSet.getString(3);
								outputXml.append(xmlGen.writeValueOf("FormName",(sqlResultSet.wasNull() ? "" : columnText.trim())));
								columnText = sqlResultSet.getString(4);
								// Only the first character of the form type is returned; a NULL
								// column yields the character with code zero.
								outputXml.append(xmlGen.writeValueOf("FormType",String.valueOf((sqlResultSet.wasNull() ? (char)0 : columnText.charAt(0)))));
								outputXml.append(xmlGen.writeValueOf("Owner",String.valueOf(sqlResultSet.getShort(5))));
								columnText = sqlResultSet.getString(6);
								outputXml.append(xmlGen.writeValueOf("CreationDateTime",(sqlResultSet.wasNull() ? "" : columnText.trim())));
								columnText = sqlResultSet.getString(7);
								outputXml.append(xmlGen.writeValueOf("RevisedDateTime",(sqlResultSet.wasNull() ? "" : columnText.trim())));
								columnText = sqlResultSet.getString(8);
								outputXml.append(xmlGen.writeValueOf("AccessedDateTime",(sqlResultSet.wasNull() ? "" : columnText.trim())));
								outputXml.append(xmlGen.writeValueOf("DataDefIndex",String.valueOf(sqlResultSet.getInt(9))));
								columnText = sqlResultSet.getString(10);
								outputXml.append(xmlGen.writeValueOf("Comment",(sqlResultSet.wasNull() ? "" : columnText.trim())));
								columnText = sqlResultSet.getString(11);
								outputXml.append(xmlGen.writeValueOf("DataDefName",columnText.trim()));
								columnText = sqlResultSet.getString(12);
							    outputXml.append(xmlGen.writeValueOf("UserName",(sqlResultSet.wasNull() ? null : columnText.trim())));
							    outputXml.append("</Form>\n");					
						}
						if(formBuffer.length()>0) {

			                    			LargeObjectInterface lobj2;
                            // The class named by cabName is loaded and instantiated by reflection.
                            // If loading or the upload fails, the handlers below and the rollback
                            // in finally apply, so the properties are not committed without the
                            // buffer.
                            lobj2 =(LargeObjectInterface) ((Class.forName(cabName)).newInstance());
                            lobj2.SetBinaryObject(cstmt,8,formBuffer);

														connection.commit();
														connection.setAutoCommit(true);
						} else {
							connection.commit();
							connection.setAutoCommit(true);
						}
						// The cursor is closed after the commit; the statement is closed in
						// finally.
						sqlResultSet.close();
			}
			outputXml.append(xmlGen.closeOutputFile("NGOChangeFormProperty"));	
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e );
			errno = -1003;
			errstr = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e );
			errno = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e );
			errno = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e );
			errno = -1000;
			errstr = e.toString();
		} catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("", e );
			errno = -1000;
			errstr = e.toString();
		} finally {
			try {
				// The statement is closed first and errors from close are swallowed, so they never
				// replace the original failure.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {}
			// On any recorded failure the transaction is rolled back and auto-commit restored
			// before the exception is thrown, so pending changes are discarded.
			if(errno != 0){
				try {
					if(connection != null) {connection.rollback(); connection.setAutoCommit(true);}
				} catch(Exception e){}
				throw new JTSException(errno,errstr);
			}
		}//end finnaly
		// Reached only when no error code was set.
		return outputXml.toString();
	}
}
