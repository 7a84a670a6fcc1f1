/*
 * Validates a user for a session through a stored procedure and turns what it returns into one XML
 * response string. A license flag decides whether the password keeps its case, then the password
 * is encoded and passed with the user's database id and this server's host name. The result sets
 * are walked in a fixed order (one folder, more folders, a cabinet, services), and only then are
 * the status and user fields read from the out parameters. Any failure becomes a numeric error
 * code that the finally block rethrows as JTSException, so the caller gets either the whole XML or
 * an exception.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOValidateUserForSession extends NGOServerInterface{
	public NGOValidateUserForSession() {

	}

	/**
	 * Builds the response by appending to outBuff in stream order, so the XML element order
	 * follows the order of the procedure's result sets and cannot be rearranged without changing
	 * the response layout.
	 */
	public String execute(Connection dbconn, XMLParser inputXML, XMLGenerator outputXML) throws JTSException {

	
		ResultSet resultSet = null;
		CallableStatement proc = null;
		Statement stmt1=null;
		StringBuffer	outBuff = null;

		// Stays 0 on success; any catch sets it nonzero, and the finally block then throws instead
		// of letting the return run.
		int errCode = 0;
		String errStack = null;
		
		String strPassword="";
		
		// Defaults to "N", so the password is uppercased unless the license row says otherwise.
		String pwdSensitivity="N";

		try {

			// A missing or non-numeric UserDBId throws NumberFormatException, which is reported as
			// error -1012; the same id is later used to look up the error message text.
			int userDBId=Integer.parseInt(inputXML.getValueOf("UserDBId"));
			strPassword=inputXML.getValueOf("Password");

			byte[] encodedPassword=null;

			stmt1=dbconn.createStatement();
			// Any failure here, including a missing table, no row or a null column, is swallowed
			// and leaves pwdSensitivity at "N".
			try{
				ResultSet licenseSet= stmt1.executeQuery("select PwdSensitivity from PDBLicense");
				if( licenseSet.next()){
					pwdSensitivity=licenseSet.getString(1).trim();
					licenseSet.close();
				}
			}catch(Exception e){

			}
			// Runs even when the license query failed, because that failure is caught just above;
			// a failure in this close itself goes to the outer SQLException handler.
			stmt1.close();
			
			// Only "Y" in any case keeps the case. For example, a password of " abc " becomes
			// "abc" when the flag is "Y" and "ABC" otherwise, before its bytes in the server
			// character set are encoded. A null password would throw NullPointerException here and
			// be reported as -1001.
			if(pwdSensitivity.equalsIgnoreCase("Y")){
				encodedPassword=JTSSecurity.encode(strPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
			}else{
				encodedPassword=JTSSecurity.encode(strPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
			}
			

			// The nine parameters are: user id, host name and password as inputs, then status,
			// user index, user name, super flag, privileges and lock-by-user as outputs, read in
			// that order near the end.
			proc=dbconn.prepareCall("exec PRTValidateUserForSession ?,?,?,?,?,?,?,?,?");
			proc.setInt(1,userDBId);
			proc.setString(2,DatabaseTransactionServer.hostName);

			// Only an exactly empty password is sent as NULL. A password of only spaces is not
			// empty before trimming, so it is sent as the encoded bytes of an empty string.
			if(strPassword.equals(""))
				proc.setNull(3, java.sql.Types.VARBINARY);
			else
				proc.setBytes(3, encodedPassword);

			proc.registerOutParameter(4,Types.INTEGER);
			proc.registerOutParameter(5,Types.INTEGER);
			proc.registerOutParameter(6,Types.CHAR);
			proc.registerOutParameter(7,Types.CHAR);
			proc.registerOutParameter(8,Types.CHAR);
			proc.registerOutParameter(9,Types.CHAR);
			// The timeout comes from the server properties for the requested cabinet name, not for
			// the user.
			proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
			
			proc.execute();
			int status=0;
			String strTmp=null;


			//Writing Output XML
			outBuff = new StringBuffer (500);
			// Opens the response envelope; closeOutputFile below closes it only on the success
			// path.
			outBuff.append(outputXML.createOutputFile("NGOValidateUserForSession"));

			resultSet=proc.getResultSet();

			// If the procedure returns no first result set, the Folders, Cabinet and Services
			// sections are all skipped and only the status and user fields are written.
			if(resultSet!=null ){

				outBuff.append("<Folders>\n");

				// First result set: only its first row is written
				if ( resultSet.next()) {
					// Columns 13, 19, 23 and 27 to 29 are never read. Location comes from column
					// 14, which is why the numbered comments below no longer match the column
					// indexes.
					outBuff.append("<Folder>\n");

					// 1.  Folder Index
					outBuff.append(outputXML.writeValueOf("FolderIndex", 
							resultSet.getString(1)));

					// 2.  Parent Folder Index
					outBuff.append(outputXML.writeValueOf("ParentFolderIndex", 
							resultSet.getString(2)));

					// 3.  Folder Name
					strTmp = resultSet.getString(3);
					// wasNull is checked right after getString on the same column, so a NULL
					// column is written as null instead of calling trim on null. The columns read
					// without this check are passed through untrimmed.
					outBuff.append(outputXML.writeValueOf("FolderName", resultSet.wasNull()?null:(strTmp.trim())));

					// 4.  Owner Index
					outBuff.append(outputXML.writeValueOf("OwnerIndex", 
							resultSet.getString(4)));

					// 5.  Creation Date Time
					strTmp = resultSet.getString(5);
					outBuff.append(outputXML.writeValueOf("CreationDateTime", resultSet.wasNull()?null:(strTmp.trim())));

					// 6.  Revised Date Time
					strTmp = resultSet.getString(6);
					outBuff.append(outputXML.writeValueOf("RevisedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

					// 7.  Access Date Time
					strTmp = resultSet.getString(7);
					outBuff.append(outputXML.writeValueOf("AccessDateTime",resultSet.wasNull()?null:(strTmp.trim())));

					// 8.  Data Definition Index
					outBuff.append(outputXML.writeValueOf("DataDefIndex",resultSet.getString(8)));

					// 9.  Access Type
					strTmp = resultSet.getString(9);
					outBuff.append(outputXML.writeValueOf("AccessType",resultSet.wasNull()?null:(strTmp.trim())));

					// 10.  Image Volume Index
					outBuff.append(outputXML.writeValueOf("ImageVolumeIndex",
							resultSet.getString(10)));

					// 11.  Folder Type
					strTmp = resultSet.getString(11);
					outBuff.append(outputXML.writeValueOf("FolderType", resultSet.wasNull()?null:(strTmp.trim())));

					// 12.  Folder Lock
					strTmp = resultSet.getString(12);
					outBuff.append(outputXML.writeValueOf("FolderLock", resultSet.wasNull()?null:(strTmp.trim())));

					// 13.  Location
					strTmp = resultSet.getString(14);
					outBuff.append(outputXML.writeValueOf("Location", resultSet.wasNull()?null:(strTmp.trim())));

					// 14.  Deleted Date Time
					strTmp = resultSet.getString(15);
					outBuff.append(outputXML.writeValueOf("DeletedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

					// 15.  Version Flag
					strTmp = resultSet.getString(16);
					outBuff.append(outputXML.writeValueOf("VersionFlag", resultSet.wasNull()?null:(strTmp.trim())));

					// 16.  Expiry Date Time
					strTmp = resultSet.getString(17);
					outBuff.append(outputXML.writeValueOf("ExpiryDateTime", resultSet.wasNull()?null:(strTmp.trim())));

					// 17.  Comment
					strTmp = resultSet.getString(18);
					outBuff.append(outputXML.writeValueOf("Comment", resultSet.wasNull()?null:(strTmp.trim())));

					// 18.  ACL
					strTmp = resultSet.getString(20);
					outBuff.append(outputXML.writeValueOf("ACL", resultSet.wasNull()?null:(strTmp.trim())));

					// 19.  Finalized Flag
					strTmp = resultSet.getString(21);
					outBuff.append(outputXML.writeValueOf("FinalizedFlag", resultSet.wasNull()?null:(strTmp.trim())));

					// 20.  Finalized Date Time
					strTmp = resultSet.getString(22);
					outBuff.append(outputXML.writeValueOf("FinalizedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

					// 21.  ACL More Flag
					strTmp = resultSet.getString(24);
					outBuff.append(outputXML.writeValueOf("ACLMoreFlag", resultSet.wasNull()?null:(strTmp.trim())));

					// 22.  Login User Rights
					strTmp = resultSet.getString(25);
					outBuff.append(outputXML.writeValueOf("LoginUserRights", resultSet.wasNull()?null:(strTmp.trim())));

					// 23.  Owner Name
					strTmp = resultSet.getString(26);
					outBuff.append(outputXML.writeValueOf("Owner", resultSet.wasNull()?null:(strTmp.trim())));

					// 24.  No Of Documents
					strTmp = resultSet.getString(30);
					outBuff.append(outputXML.writeValueOf("NoOfDocuments", resultSet.wasNull()?null:(strTmp.trim())));

					// 25.  No Of Sub Folders
					strTmp = resultSet.getString(31);
					outBuff.append(outputXML.writeValueOf("NoOfSubFolders", resultSet.wasNull()?null:(strTmp.trim())));

					// A first set with several rows still adds just one Folder element here.
					outBuff.append("</Folder>\n");
				}

				// Second result set: all rows are written
				if(proc.getMoreResults()){
					// This set is read with the same column layout as the first one, so a change
					// to one block must be repeated in the other.
					resultSet=proc.getResultSet();

					while ( resultSet.next()) {
						outBuff.append("<Folder>\n");

						// 1.  Folder Index
						outBuff.append(outputXML.writeValueOf("FolderIndex", 
								resultSet.getString(1)));

						// 2.  Parent Folder Index
						outBuff.append(outputXML.writeValueOf("ParentFolderIndex", 
								resultSet.getString(2)));

						// 3.  Folder Name
						strTmp = resultSet.getString(3);
						outBuff.append(outputXML.writeValueOf("FolderName", resultSet.wasNull()?null:(strTmp.trim())));

						// 4.  Owner Index
						outBuff.append(outputXML.writeValueOf("OwnerIndex", 
								resultSet.getString(4)));

						// 5.  Creation Date Time
						strTmp = resultSet.getString(5);
						outBuff.append(outputXML.writeValueOf("CreationDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// 6.  Revised Date Time
						strTmp = resultSet.getString(6);
						outBuff.append(outputXML.writeValueOf("RevisedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// 7.  Access Date Time
						strTmp = resultSet.getString(7);
						outBuff.append(outputXML.writeValueOf("AccessDateTime",resultSet.wasNull()?null:(strTmp.trim())));

						// 8.  Data Definition Index
						outBuff.append(outputXML.writeValueOf("DataDefIndex",resultSet.getString(8)));

						// 9.  Access Type
						strTmp = resultSet.getString(9);
						outBuff.append(outputXML.writeValueOf("AccessType",resultSet.wasNull()?null:(strTmp.trim())));

						// 10.  Image Volume Index
						outBuff.append(outputXML.writeValueOf("ImageVolumeIndex",
								resultSet.getString(10)));

						// 11.  Folder Type
						strTmp = resultSet.getString(11);
						outBuff.append(outputXML.writeValueOf("FolderType", resultSet.wasNull()?null:(strTmp.trim())));

						// 12.  Folder Lock
						strTmp = resultSet.getString(12);
						outBuff.append(outputXML.writeValueOf("FolderLock", resultSet.wasNull()?null:(strTmp.trim())));

						// 13.  Location
						strTmp = resultSet.getString(14);
						outBuff.append(outputXML.writeValueOf("Location", resultSet.wasNull()?null:(strTmp.trim())));

						// 14.  Deleted Date Time
						strTmp = resultSet.getString(15);
						outBuff.append(outputXML.writeValueOf("DeletedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// 15.  Version Flag
						strTmp = resultSet.getString(16);
						outBuff.append(outputXML.writeValueOf("VersionFlag", resultSet.wasNull()?null:(strTmp.trim())));

						// 16.  Expiry Date Time
						strTmp = resultSet.getString(17);
						outBuff.append(outputXML.writeValueOf("ExpiryDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// 17.  Comment
						strTmp = resultSet.getString(18);
						outBuff.append(outputXML.writeValueOf("Comment", resultSet.wasNull()?null:(strTmp.trim())));

						// 18.  ACL
						strTmp = resultSet.getString(20);
						outBuff.append(outputXML.writeValueOf("ACL", resultSet.wasNull()?null:(strTmp.trim())));

						// 19.  Finalized Flag
						strTmp = resultSet.getString(21);
						outBuff.append(outputXML.writeValueOf("FinalizedFlag", resultSet.wasNull()?null:(strTmp.trim())));

						// 20.  Finalized Date Time
						strTmp = resultSet.getString(22);
						outBuff.append(outputXML.writeValueOf("FinalizedDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// 21.  ACL More Flag
						strTmp = resultSet.getString(24);
						outBuff.append(outputXML.writeValueOf("ACLMoreFlag", resultSet.wasNull()?null:(strTmp.trim())));

						// 22.  Login User Rights
						strTmp = resultSet.getString(25);
						outBuff.append(outputXML.writeValueOf("LoginUserRights", resultSet.wasNull()?null:(strTmp.trim())));

						// 23.  Owner Name
						strTmp = resultSet.getString(26);
						outBuff.append(outputXML.writeValueOf("Owner", resultSet.wasNull()?null:(strTmp.trim())));

						// 24.  No Of Documents
						strTmp = resultSet.getString(30);
						outBuff.append(outputXML.writeValueOf("NoOfDocuments", resultSet.wasNull()?null:(strTmp.trim())));

						// 25.  No Of Sub Folders
						strTmp = resultSet.getString(31);
						outBuff.append(outputXML.writeValueOf("NoOfSubFolders", resultSet.wasNull()?null:(strTmp.trim())));

						outBuff.append("</Folder>\n");
					}
				}

				// The Folders element is closed before the Cabinet and Services sets are checked,
				// so those sets appear after it as siblings.
				outBuff.append("</Folders>\n");

				// Each getMoreResults call advances past the set before it, so the Cabinet block
				// must run before the Services block even when it writes nothing.
				if(proc.getMoreResults()){	
					resultSet=proc.getResultSet();

					if ( resultSet.next()) {
						// Column 8 of this set is skipped; ImageVolumeIndex is taken from column
						// 9.
						outBuff.append("<Cabinet>\n");

						// CabinetName
						strTmp = resultSet.getString(1);
						outBuff.append(outputXML.writeValueOf("CabinetName", resultSet.wasNull()?null:(strTmp.trim())));

						// CabinetType
						strTmp = resultSet.getString(2);
						outBuff.append(outputXML.writeValueOf("CabinetType", resultSet.wasNull()?null:(strTmp.trim())));

						// CreationDateTime
						strTmp = resultSet.getString(3);
						outBuff.append(outputXML.writeValueOf("CreationDateTime", resultSet.wasNull()?null:(strTmp.trim())));

						// VersionFlag
						strTmp = resultSet.getString(4);
						outBuff.append(outputXML.writeValueOf("VersionFlag", resultSet.wasNull()?null:(strTmp.trim())));

						// SecurityLevel
						strTmp = resultSet.getString(5);
						outBuff.append(outputXML.writeValueOf("SecurityLevel", resultSet.wasNull()?null:(strTmp.trim())));

						// FTSDatabasePath
						strTmp = resultSet.getString(6);
						outBuff.append(outputXML.writeValueOf("FTSDatabasePath", resultSet.wasNull()?null:(strTmp.trim())));

						// CabinetLockFlag
						strTmp = resultSet.getString(7);
						outBuff.append(outputXML.writeValueOf("CabinetLockFlag", resultSet.wasNull()?null:(strTmp.trim())));

						// ImageVolumeIndex
						strTmp = resultSet.getString(9);
						outBuff.append(outputXML.writeValueOf("ImageVolumeIndex", resultSet.wasNull()?null:(strTmp.trim())));

						// LoginUserIndex
						strTmp = resultSet.getString(10);
						outBuff.append(outputXML.writeValueOf("LoginUserIndex", resultSet.wasNull()?null:(strTmp.trim())));

						outBuff.append("</Cabinet>\n");
					}

				}

				if(proc.getMoreResults()){	
					resultSet=proc.getResultSet();

					// The Services element is written, even with no rows, whenever a fourth result
					// set exists.
					outBuff.append("<Services>\n");
					while ( resultSet.next()) {

						outBuff.append("<Service>\n");

						// ServiceType
						strTmp = resultSet.getString(1);
						outBuff.append(outputXML.writeValueOf("ServiceType", resultSet.wasNull()?null:(strTmp.trim())));

						// HostName
						strTmp = resultSet.getString(2);
						outBuff.append(outputXML.writeValueOf("HostName", resultSet.wasNull()?null:(strTmp.trim())));

						// DBName
						strTmp = resultSet.getString(3);
						outBuff.append(outputXML.writeValueOf("DBName", resultSet.wasNull()?null:(strTmp.trim())));

						// Comment
						String strComment = new String();
						StringBuffer temp = new StringBuffer();
						char[] charBuff;
						// In JDBC this returns null for a SQL NULL column, which would make the
						// read below throw NullPointerException and fail the call with -1001.
						Reader reader = resultSet.getCharacterStream(4);
						do
						{       
							// A fresh buffer is taken for each read, and only the chars actually
							// read are appended each time.
							charBuff = new char[512]; 
							// read returns -1 only at the end of the stream. A read of fewer than
							// 512 chars is not treated as the end, so the loop keeps going until
							// -1.
							int nRead = reader.read(charBuff);
							if(nRead!=-1)
							{
								temp.append(charBuff, 0, nRead);
								continue;
							}
							else 

								break;
						}while(true);

						// The trim removes every leading and trailing char up to U+0020.
						outBuff.append(outputXML.writeValueOf("Comment", temp.toString().equals("")?"":(temp.toString().trim())));

						// ServiceIndex
						outBuff.append(outputXML.writeValueOf("ServiceIndex", resultSet.getString(5)));

						outBuff.append("</Service>\n");            
					}
					outBuff.append("</Services>\n");   
				}
			}
			
			// Status is read only after all result sets have been walked. A negative status writes
			// an Error element looked up by code, user id and connection, and the user fields are
			// left out.
			status=proc.getInt(4);
			outBuff.append(outputXML.writeValueOf("Status",String.valueOf(status)));
			if(status<0){

				outBuff.append(outputXML.writeValueOf("Error"
						,JTSDBError.getMessage(status,dbconn,userDBId))); 
			}else{

				// UserIndex
				strTmp=proc.getString(5);
				// The user name and super flag are trimmed with the same null check, while
				// privileges and lock-by-user are written exactly as returned.
				outBuff.append(outputXML.writeValueOf("UserIndex", proc.wasNull()?null:(strTmp.trim())));

				// UserName
				strTmp=proc.getString(6);
				outBuff.append(outputXML.writeValueOf("UserName", proc.wasNull()?null:(strTmp.trim())));

				// Super
				strTmp=proc.getString(7);
				outBuff.append(outputXML.writeValueOf("Super", proc.wasNull()?null:(strTmp.trim())));

				// Privileges
				outBuff.append(outputXML.writeValueOf("Privileges", proc.getString(8)));
				
				// Lock By User
				outBuff.append(outputXML.writeValueOf("LockByUser",proc.getString(9)));
			
			}

			// Skipped when an exception is thrown, because the catch blocks leave outBuff
			// unfinished and the finally block throws before it can be returned.
			outBuff.append(outputXML.closeOutputFile("NGOValidateUserForSession"));

		} catch (SQLException sqle) {
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			// An error code of 0 means the driver gave no vendor code, so the message is built
			// from the SQLState instead. For example, state 08S01 gives the mapped message
			// followed by "(SQL State : 08S01)".
			if(sqle.getErrorCode()== 0){

				JTSSQLError sqlerror = new JTSSQLError(sqle.getSQLState());
				errStack = new StringBuffer().append(sqlerror.getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}else{
				errStack = sqle.getMessage();
			}
		} catch (NumberFormatException NFE) {
			DatabaseTransactionServer.errorlog.debug("",NFE);
			errCode = -1012;
		} catch (NullPointerException NPE) {
			DatabaseTransactionServer.errorlog.debug("",NPE);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errStack = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errStack = e.toString();
		} finally {
			// The close comes before the error check, so the statement is released whether or not
			// an exception follows, and a failure while closing is ignored.
			try {
				if (proc != null)
					proc.close();
			} catch (Exception e) {
			}              
			if(errCode != 0){
				throw new JTSException (errCode,errStack);
			}
		}//end finally

		// Reached only when errCode is still 0, and by then outBuff has been created and the
		// envelope closed.
		return outBuff.toString();

	}
}
