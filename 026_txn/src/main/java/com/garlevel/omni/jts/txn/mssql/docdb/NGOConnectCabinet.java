/*
 * Handles a cabinet connect request over a JDBC connection and answers with an XML string. It
 * first checks the licence data in PDBCabinet, reads the password sensitivity setting from
 * PDBLicense, and encodes the supplied password. It then calls the PRTConnectCabinet procedure
 * with a fresh random UserDBId and turns its four result sets (main folder, further folders,
 * cabinet, services) and its output parameters into XML elements. A duplicate UserDBId, whether
 * reported as status -50141 or as an SQLException mentioning PK_RANDOMNUMBER, restarts the whole
 * attempt with a new number. Any other failure is mapped to an error code and raised as a
 * JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Transaction handler for the connect request; all work happens in execute, which keeps no state
 * between calls.
 */
public class NGOConnectCabinet extends NGOServerInterface {

	@Override
	public String execute(Connection p_conn, XMLParser p_XMLParser, XMLGenerator p_XMLGen) throws JTSException {
		// The reply buffer is replaced, not cleared, whenever an attempt is retried or the retry
		// limit is reached.
		StringBuffer l_output = new StringBuffer (500);
		l_output.append(p_XMLGen.createOutputFile("NGOConnectCabinet"));
		// Declared outside the retry loop so the finally block can close the statement left by the
		// last attempt.
		CallableStatement l_proc = null;
		Statement l_stmt = null;
		ResultSet	 l_rs;
		int 		 l_licenseCount;
		// Any nonzero value here makes the finally block throw, which overrides the return at the
		// end of the method.
		int			 l_errorCode			= 0;
		String		 l_licPassword			= "",
					 l_errorMessage			= null,
					 l_locale				= null;
		byte[]		 l_userPassword;

		try{
			/***	 If the procedure reports a duplicate UserDBId (PK_RANDOMNUMBER),
					the following while loop is executed again with a new random
					UserDBId, at most five times.
			***/
			boolean l_flag = true;
			// Counts duplicate UserDBId failures; the attempt that raises it above 5 stops the
			// loop with a -50141 reply.
			int		l_retryCount = 0;
			while(l_flag) {
				try {
					// Reset on every pass so that a retried attempt starts without an error.
					l_errorCode = 0;
					l_stmt = p_conn.createStatement();
					l_locale = p_XMLParser.getValueOf("Locale");

					//Get the login user limit and encrypted login from PDBCabinet and validate them.
					String	l_pwdSensitivity = "N";
					l_licenseCount = 0;
					l_licPassword = "";
					l_userPassword = null;
					JTSEncryption l_encryption = new JTSEncryption();
					// Only the first row is used; with no row the licence count stays 0 and the
					// encrypted login stays "", and CompareString decides the outcome from those
					// values.
					l_rs = l_stmt.executeQuery("select MaxNoOfLoginUsers , EncrLogin from PDBCabinet");
					if (l_rs.next()) {
						l_licenseCount = l_rs.getInt(1);
						l_licPassword = l_rs.getString(2);
						l_rs.close();
					}
					// Any failure while reading PwdSensitivity, including a null column value that
					// makes trim throw, is ignored, and the default "N" stays in force.
					try {
						l_rs = l_stmt.executeQuery("select PwdSensitivity from PDBLicense");
						if (l_rs.next()) {
							l_pwdSensitivity = l_rs.getString(1).trim();
							l_rs.close();
						}
					} catch(Exception e) {}
					l_stmt.close();

					// Licence data counts as valid only when CompareString returns exactly 1;
					// otherwise the reply carries -50199 and the procedure is never called,
					// although the reply is still closed and the loop ends normally.
					if (l_encryption.CompareString(0,l_licenseCount,l_licPassword.trim()) != 1) {
						l_output.append(p_XMLGen.writeValueOf("Status", "-50199"));
						l_output.append(p_XMLGen.writeValueOf("Error", JTSDBError.getMessage(-50199, l_locale)));
					} else {
						String	l_cabinetName	= p_XMLParser.getValueOf("UserName"),
								l_userPassword1 = p_XMLParser.getValueOf("UserPassword"),
								l_curDate 		= p_XMLParser.getValueOf("CurrentDateTime"),
								l_userExist 	= p_XMLParser.getValueOf("UserExist");
						
						// With sensitivity "Y" the trimmed password is encoded as typed; otherwise
						// it is uppercased first, so "Secret" and "SECRET" encode to the same
						// bytes. Both branches use the server character set.
						if (l_pwdSensitivity.equalsIgnoreCase("Y")) {
							l_userPassword = JTSSecurity.encode(l_userPassword1.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
						} else {
							l_userPassword = JTSSecurity.encode(l_userPassword1.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
						}

							
						// An empty UserExist value becomes the char 0, which later sends SQL NULL
						// for parameter 4; otherwise only its first character is used.
						char	l_userExistFlag = (l_userExist.equals("")) ? 0 : l_userExist.charAt(0);
						String l_mainGood  = p_XMLParser.getValueOf("MainGroupIndex");
						// A value outside short range or not numeric, for example "40000" or
						// "abc", throws NumberFormatException and ends in error -1012.
						short l_mainGroupIndex = (l_mainGood.equals("")) ? 0 : Short.parseShort(l_mainGood);

						String l_userType  = p_XMLParser.getValueOf("UserType");
						// Defaults to 'U' when UserType is empty; otherwise only the first
						// character is sent.
						char	l_ctype	= (l_userType.equals("")) ? 'U' : l_userType.charAt(0);
						String	l_appInfo = p_XMLParser.getValueOf("ApplicationInfo");
						String l_applicationName = p_XMLParser.getValueOf("ApplicationName");
		            
						// Parameters 1 to 10 and 15 are inputs and 11 to 14 are outputs, which are
						// read only after all result sets have been consumed.
						l_proc = p_conn.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
											
						l_proc.setString(1, l_cabinetName);
						// An empty password is sent as SQL NULL rather than as the encoding of an
						// empty string.
						if (l_userPassword1.equals("")){
							l_proc.setNull(2,Types.VARBINARY);
						}else {
							l_proc.setBytes(2, l_userPassword);
						}

						if (l_curDate.equals("")){
							l_proc.setNull(3,Types.CHAR);
						}else {
							l_proc.setString(3, l_curDate);
						}

						if (l_userExistFlag != 0)
							l_proc.setString(4, String.valueOf(l_userExistFlag));
						else
							l_proc.setNull(4,Types.CHAR);
						// Any 32-bit value, negatives included, can be drawn; the same value is
						// returned as UserDBId when the procedure succeeds.
						int l_rand = new SecureRandom().nextInt();
						l_proc.setInt	(5, l_rand);
						l_proc.setString(6, DatabaseTransactionServer.hostName);							// for this UserNode is same as HostName
						l_proc.setShort	(7, l_mainGroupIndex);
						l_proc.setString(8,String.valueOf(l_ctype));
						if (l_locale.equals("")) {
							l_proc.setNull(9,Types.CHAR);
						} else {
							l_proc.setString(9, l_locale);
						}
						if (l_appInfo.equals("")) {
							l_proc.setNull(10, Types.CHAR);
						} else {
							l_proc.setString(10, l_appInfo);
						}
						// Parameters 11 and 12 supply Privileges and LockByUser, and 13 and 14
						// supply the status and the remaining login attempts.
						l_proc.registerOutParameter(11,Types.CHAR);
						l_proc.registerOutParameter(12,Types.CHAR);
						l_proc.registerOutParameter(13,Types.INTEGER);
						l_proc.registerOutParameter(14,Types.INTEGER);
						if (l_applicationName.equals("")) {
							l_proc.setNull(15, Types.CHAR);
						} else {
							l_proc.setString(15, l_applicationName);
						}
						l_proc.execute();
						l_rs = null;
						
						// The first result set holds the main folder as a single row.
						l_rs = l_proc.getResultSet();
						int cabinetTagIndex=0;
						// Without a result set no Folders, Cabinet or Services elements are
						// written and cabinetTagIndex stays 0.
						if (l_rs != null){
							/*		Folders		*/
							l_output.append("<Folders>\n");
							if(l_rs.next()) {	//	Main Folder
								l_output.append("<Folder>\n");
							
								l_output.append(p_XMLGen.writeValueOf("FolderIndex", l_rs.getString(1)));
								l_output.append(p_XMLGen.writeValueOf("ParentFolderIndex", l_rs.getString(2)));
								String   str2 = l_rs.getString(3);
								// wasNull refers to the column read just before it, so each
								// getString must stay directly ahead of its check; trim runs only
								// on non-null values.
								l_output.append(p_XMLGen.writeValueOf("FolderName", (l_rs.wasNull()) ? null : str2.trim()));
								l_output.append(p_XMLGen.writeValueOf("OwnerIndex", l_rs.getString(4)));
								String   str5 = l_rs.getString(5);
								l_output.append(p_XMLGen.writeValueOf("CreationDateTime", (l_rs.wasNull()) ? null : str5.trim()));
								String str6 = l_rs.getString(6);
								l_output.append(p_XMLGen.writeValueOf("RevisedDateTime", (l_rs.wasNull()) ? null : str6.trim()));
								String   str7 = l_rs.getString(7);
								l_output.append(p_XMLGen.writeValueOf("AccessDateTime", (l_rs.wasNull()) ? null : str7.trim()));
								// Columns 13, 19, 23 and 27 to 29 of the folder rows are skipped.
								l_output.append(p_XMLGen.writeValueOf("DataDefIndex", l_rs.getString(8)));
								String	str9 =l_rs.getString(9);
								l_output.append(p_XMLGen.writeValueOf("AccessType", (l_rs.wasNull()) ? null : str9.trim()));
								// getInt yields 0 for a NULL column, so this element reads "0"
								// rather than being left empty.
								l_output.append(p_XMLGen.writeValueOf("ImageVolumeIndex", String.valueOf(l_rs.getInt(10))));
								String	str11 = l_rs.getString(11);
								l_output.append(p_XMLGen.writeValueOf("FolderType", (l_rs.wasNull()) ? null : str11.trim()));
								String	str12 = l_rs.getString(12);
								l_output.append(p_XMLGen.writeValueOf("FolderLock", (l_rs.wasNull()) ? null : str12.trim()));
								String	str14 = l_rs.getString(14);
								l_output.append(p_XMLGen.writeValueOf("Location", (l_rs.wasNull()) ? null : str14.trim()));
								String	str15 = l_rs.getString(15);
								l_output.append(p_XMLGen.writeValueOf("DeletedDateTime", (l_rs.wasNull()) ? null : str15.trim()));
								String	str16 = l_rs.getString(16);
								l_output.append(p_XMLGen.writeValueOf("VersionFlag", (l_rs.wasNull()) ? null : str16.trim()));
								String	str17 = l_rs.getString(17);
								l_output.append(p_XMLGen.writeValueOf("ExpiryDateTime", (l_rs.wasNull()) ? null : str17.trim()));
								String	str18 = l_rs.getString(18);
								l_output.append(p_XMLGen.writeValueOf("Comment", (l_rs.wasNull()) ? null : str18.trim()));
								String	str20 = l_rs.getString(20);
								l_output.append(p_XMLGen.writeValueOf("ACL", (l_rs.wasNull()) ? null : str20.trim()));
								String		str21 = l_rs.getString(21);
								l_output.append(p_XMLGen.writeValueOf("FinalizedFlag", (l_rs.wasNull()) ? null : str21.trim()));
								String		str22 = l_rs.getString(22);
								l_output.append(p_XMLGen.writeValueOf("FinalizedDateTime", (l_rs.wasNull()) ? null : str22.trim()));
								String		str24 = l_rs.getString(24);
								l_output.append(p_XMLGen.writeValueOf("ACLMoreFlag", (l_rs.wasNull()) ? null : str24.trim()));
								String		str25 = l_rs.getString(25);
								l_output.append(p_XMLGen.writeValueOf("LoginUserRights", (l_rs.wasNull()) ? null : str25.trim()));
								String	str26 = l_rs.getString(26);
								l_output.append(p_XMLGen.writeValueOf("Owner", (l_rs.wasNull()) ? null : str26.trim()));
						        /******Document and sub folder counts *******/
						        String		str30 = l_rs.getString(30);
						        l_output.append(p_XMLGen.writeValueOf("NoOfDocuments", (l_rs.wasNull()) ? null : str30.trim()));
						        String		str31 = l_rs.getString(31);
						        l_output.append(p_XMLGen.writeValueOf("NoOfSubFolders", (l_rs.wasNull()) ? null : str31.trim()));
								l_output.append("</Folder>\n");
							}
							// The second result set lists the other folders, using the same column
							// layout as the main folder.
							if(l_proc.getMoreResults()) {	//	Folders
								l_rs = l_proc.getResultSet();
								while(l_rs.next()) {
									l_output.append("<Folder>\n");

									l_output.append(p_XMLGen.writeValueOf("FolderIndex", l_rs.getString(1)));
									l_output.append(p_XMLGen.writeValueOf("ParentFolderIndex", l_rs.getString(2)));
									String   str2 = l_rs.getString(3);
									l_output.append(p_XMLGen.writeValueOf("FolderName", (l_rs.wasNull()) ? null : str2.trim()));
									l_output.append(p_XMLGen.writeValueOf("OwnerIndex", l_rs.getString(4)));
									String   str5 = l_rs.getString(5);
									l_output.append(p_XMLGen.writeValueOf("CreationDateTime", (l_rs.wasNull()) ? null : str5.trim()));
									String str6 = l_rs.getString(6);
									l_output.append(p_XMLGen.writeValueOf("RevisedDateTime", (l_rs.wasNull()) ? null : str6.trim()));
									String   str7 = l_rs.getString(7);
									l_output.append(p_XMLGen.writeValueOf("AccessDateTime", (l_rs.wasNull()) ? null : str7.trim()));
									l_output.append(p_XMLGen.writeValueOf("DataDefIndex", l_rs.getString(8)));
									String	str9 =l_rs.getString(9);
									l_output.append(p_XMLGen.writeValueOf("AccessType", (l_rs.wasNull()) ? null : str9.trim()));
									l_output.append(p_XMLGen.writeValueOf("ImageVolumeIndex", String.valueOf(l_rs.getInt(10))));
									String	str11 = l_rs.getString(11);
									l_output.append(p_XMLGen.writeValueOf("FolderType", (l_rs.wasNull()) ? null : str11.trim()));
									String	str12 = l_rs.getString(12);
									l_output.append(p_XMLGen.writeValueOf("FolderLock", (l_rs.wasNull()) ? null : str12.trim()));
									String	str14 = l_rs.getString(14);
									l_output.append(p_XMLGen.writeValueOf("Location", (l_rs.wasNull()) ? null : str14.trim()));
									String	str15 = l_rs.getString(15);
									l_output.append(p_XMLGen.writeValueOf("DeletedDateTime", (l_rs.wasNull()) ? null : str15.trim()));
									String	str16 = l_rs.getString(16);
									l_output.append(p_XMLGen.writeValueOf("VersionFlag", (l_rs.wasNull()) ? null : str16.trim()));
									String	str17 = l_rs.getString(17);
									l_output.append(p_XMLGen.writeValueOf("ExpiryDateTime", (l_rs.wasNull()) ? null : str17.trim()));
									String	str18 = l_rs.getString(18);
									l_output.append(p_XMLGen.writeValueOf("Comment", (l_rs.wasNull()) ? null : str18.trim()));
									String	str20 = l_rs.getString(20);
									l_output.append(p_XMLGen.writeValueOf("ACL", (l_rs.wasNull()) ? null : str20.trim()));
									String		str21 = l_rs.getString(21);
									l_output.append(p_XMLGen.writeValueOf("FinalizedFlag", (l_rs.wasNull()) ? null : str21.trim()));
									String		str22 = l_rs.getString(22);
									l_output.append(p_XMLGen.writeValueOf("FinalizedDateTime", (l_rs.wasNull()) ? null : str22.trim()));
									String		str24 = l_rs.getString(24);
									l_output.append(p_XMLGen.writeValueOf("ACLMoreFlag", (l_rs.wasNull()) ? null : str24.trim()));
									String		str25 = l_rs.getString(25);
									l_output.append(p_XMLGen.writeValueOf("LoginUserRights", (l_rs.wasNull()) ? null : str25.trim()));
									String	str26 = l_rs.getString(26);
									l_output.append(p_XMLGen.writeValueOf("Owner", (l_rs.wasNull()) ? null : str26.trim()));
							        /******Document and sub folder counts *******/
							        String		str30 = l_rs.getString(30);
							        l_output.append(p_XMLGen.writeValueOf("NoOfDocuments", (l_rs.wasNull()) ? null : str30.trim()));
							        String		str31 = l_rs.getString(31);
							        l_output.append(p_XMLGen.writeValueOf("NoOfSubFolders", (l_rs.wasNull()) ? null : str31.trim()));
									l_output.append("</Folder>\n");
								}	//end while(l_rs.next())
							} // end if(l_proc.getMoreResults())
							l_output.append("</Folders>\n");
							/*		Cabinet		*/
							if (l_proc.getMoreResults()) {
								l_rs = l_proc.getResultSet();
								if(l_rs.next()) {
									l_output.append("<Cabinet>\n");							
									String str1 = l_rs.getString(1);
									l_output.append(p_XMLGen.writeValueOf("CabinetName", (l_rs.wasNull()) ? null : str1.trim()));
									String str2 = l_rs.getString(2);
									l_output.append(p_XMLGen.writeValueOf("CabinetType", (l_rs.wasNull()) ? null : str2.trim()));
									String str3 = l_rs.getString(3);
									l_output.append(p_XMLGen.writeValueOf("CreationDateTime", (l_rs.wasNull()) ? null : str3.trim()));
									String str4 = l_rs.getString(4);
									l_output.append(p_XMLGen.writeValueOf("VersionFlag", (l_rs.wasNull()) ? null : str4.trim()));
								    String str5 = l_rs.getString(5);
							 	    l_output.append(p_XMLGen.writeValueOf("SecurityLevel", (l_rs.wasNull()) ? null : str5.trim()));
						 	    	String str6 = l_rs.getString(6);
						 	    	l_output.append(p_XMLGen.writeValueOf("FTSDatabasePath", (l_rs.wasNull()) ? null : str6.trim()));
						 	    	String str7 = l_rs.getString(7);
						 	    	l_output.append(p_XMLGen.writeValueOf("CabinetLockFlag", (l_rs.wasNull()) ? null : str7.trim()));
						 	        // Here wasNull is checked after getInt, so a NULL column gives
						 	        // a null element instead of "0".
						 	        String str9 = String.valueOf(l_rs.getInt(9));
					 	      		l_output.append(p_XMLGen.writeValueOf("ImageVolumeIndex", (l_rs.wasNull()) ? null : str9.trim()));		
					 	      		String str10 = l_rs.getString(10);
					 	      		l_output.append(p_XMLGen.writeValueOf("LoginUserIndex", (l_rs.wasNull()) ? null : str10.trim()));
					 	      	    String str11 = l_rs.getString(11);
					 	      		l_output.append(p_XMLGen.writeValueOf("UserPasswordExpire", (l_rs.wasNull()) ? null : str11.trim()));
					 	       		String str12 = String.valueOf(l_rs.getInt(12));						
					 	        	l_output.append(p_XMLGen.writeValueOf("PasswordExpiryDaysLeft", (l_rs.wasNull()) ? null : str12.trim()));
					 	        	String str13 = l_rs.getString(13);
					 	        	l_output.append(p_XMLGen.writeValueOf("LastLoginTime", (l_rs.wasNull()) ? null : str13.trim()));
					 	        	String str14 = l_rs.getString(14);
					 	        	l_output.append(p_XMLGen.writeValueOf("LastLoginFailureTime", (l_rs.wasNull()) ? null : str14.trim()));
					 	         	String str15 = String.valueOf(l_rs.getInt(15));
					 	         	l_output.append(p_XMLGen.writeValueOf("FailureAttemptCount", (l_rs.wasNull()) ? null : str15.trim()));
					 	         	// String.valueOf turns a null column into the text "null", but
					 	         	// the wasNull check that follows writes null in that case.
					 	         	String str16 = String.valueOf(l_rs.getString(16));						
					 	         	l_output.append(p_XMLGen.writeValueOf("IsMakerCheckerEnabled", (l_rs.wasNull()) ? null : str16.trim()));
					 	         	// Privileges and LockByUser are inserted here, before </Cabinet>
					 	         	cabinetTagIndex = l_output.length();
									l_output.append("</Cabinet>\n");
								} //if(l_rs.next()) for Cabinet
							} // end if(l_proc.getMoreResults()) for Cabinet

							/*		Service		*/
							if (l_proc.getMoreResults()) {
								l_rs = l_proc.getResultSet();
								l_output.append("<Services>\n");
								while(l_rs.next()) {
									l_output.append("<Service>\n");

									String str1 = l_rs.getString(1);
									l_output.append(p_XMLGen.writeValueOf("ServiceType", (l_rs.wasNull()) ? null : str1.trim()));
									String str2 = l_rs.getString(2);
									l_output.append(p_XMLGen.writeValueOf("HostName", (l_rs.wasNull()) ? null : str2.trim()));
									String str3 = l_rs.getString(3);
									l_output.append(p_XMLGen.writeValueOf("DBName", (l_rs.wasNull()) ? null : str3.trim()));
									String l_temp = new String();
									StringBuffer	l_buffer = new StringBuffer();
									l_temp = l_rs.getString(4);
									l_output.append(p_XMLGen.writeValueOf("Comment", (l_rs.wasNull()) ? null : l_temp.trim()));
									l_output.append(p_XMLGen.writeValueOf("ServiceIndex", l_rs.getString(5)));
									
									l_output.append("</Service>\n");
			 					} //end while(l_rs.next())
								l_output.append("</Services>\n");
							} // end if (l_proc.getMoreResults())

						}// end if(l_rs)
						// Both inserts use the same index, so the LockByUser element, inserted
						// second, ends up in front of Privileges.
						l_output.insert(cabinetTagIndex, p_XMLGen.writeValueOf("Privileges", l_proc.getString(11)));
						l_output.insert(cabinetTagIndex,p_XMLGen.writeValueOf("LockByUser", l_proc.getString(12)));
						// Status and remaining attempts are output parameters, so they are read
						// only after the result sets have been walked.
						int l_status = l_proc.getInt(13);
						int leftLoginAttempts = l_proc.getInt(14);
						if(l_status < 0) {
							if(l_status == -50141){								   //-50141 : duplicate UserDBId, retried with a new random number
								// Throwing with this message routes the failure to the inner
								// catch, whose PK_RANDOMNUMBER match starts a retry.
								throw new SQLException("PK_RANDOMNUMBER");
							}
							l_output.append(p_XMLGen.writeValueOf("Error", JTSDBError.getMessage(l_status, l_locale)));
						} else {
							// UserDBId is reported only for a non-negative status, as the random
							// number sent in parameter 5.
							l_output.append(p_XMLGen.writeValueOf("UserDBId", String.valueOf(l_rand)));
						}
						l_output.append(p_XMLGen.writeValueOf("Status", String.valueOf(l_status)));
						// The remaining login attempt count is left out only for status -50003.
						if(l_status != -50003) {
							l_output.append(p_XMLGen.writeValueOf("LeftLoginAttempts", String.valueOf(leftLoginAttempts)));
						}
					} /* end else */
					// Reaching this point ends the loop even when licence validation failed, since
					// that path also falls through to here.
					l_output.append(p_XMLGen.closeOutputFile("NGOConnectCabinet"));
					l_flag = false;
					if (l_proc != null) {
						l_proc.close();
					}
					
				} catch(SQLException exf) {
					DatabaseTransactionServer.errorlog.debug("", exf);
					// The match ignores case and looks for PK_RANDOMNUMBER anywhere in the
					// message, so it covers both the exception thrown for status -50141 and a
					// driver message naming that key.
					if(exf.getMessage() != null && (exf.getMessage().toUpperCase().indexOf("PK_RANDOMNUMBER")) > -1){ //-50141
						l_retryCount = l_retryCount + 1; 
						// For example, the sixth duplicate in a row raises the count to 6 and
						// stops; the earlier five each trigger a new attempt.
						if(l_retryCount > 5) {
							l_flag = false; 
							// The partial reply is discarded and a complete -50141 reply is built;
							// l_errorCode stays 0, so this reply is returned normally rather than
							// thrown.
							l_output = new StringBuffer(500);
							l_output.append(p_XMLGen.createOutputFile("NGOConnectCabinet"));
							l_output.append(p_XMLGen.writeValueOf("Status", String.valueOf(-50141)));
							l_output.append(p_XMLGen.writeValueOf("Error", JTSDBError.getMessage(-50141, l_locale)));
							l_output.append(p_XMLGen.closeOutputFile("NGOConnectCabinet"));

						} // end if(l_retryCount > 5)
						else { 
							// Closes the current call and starts a new buffer with only the
							// header, so the next attempt's output does not follow the failed one.
							if (l_proc != null)
								l_proc.close();
							l_output = new StringBuffer(500);
							l_output.append(p_XMLGen.createOutputFile("NGOConnectCabinet"));
						}
					} // end if for checking whether the exception is due to a duplicate UserDBId
					else {
						// Any other SQL error leaves the loop and reaches the outer SQLException
						// handler.
						l_errorCode = 0;
						throw exf;
					} // (the exception is handled by the following catch)
				} // end catch for retrying in case of a duplicate UserDBId
			} // while end
		} // try end
		catch(SQLException exf) {
			DatabaseTransactionServer.errorlog.debug("", exf);
			// Every SQL error becomes -1003; a message is set only for vendor code 0 with SQL
			// state 08S01, or from the driver text when a vendor code is present.
			l_errorCode = -1003;
			if (exf.getErrorCode()==0){
				if (exf.getSQLState().equalsIgnoreCase("08S01"))
					l_errorMessage = new JTSSQLError(exf.getSQLState()).getMessage()+"(SQL State : "+exf.getSQLState()+")";
			}
			else {
				l_errorMessage = exf.getMessage();
			}
		} // catch end

		catch(NumberFormatException exp) {
			// Raised by Short.parseShort on a bad MainGroupIndex.
			DatabaseTransactionServer.errorlog.debug("", exp);
			l_errorCode = -1012;
		} //  catch end

		catch(NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// Covers null values returned by the parser or the database, which fail on equals,
			// trim or charAt.
			l_errorCode = -1001;
		} // catch end
		catch(Exception exception){
			DatabaseTransactionServer.errorlog.debug("", exception);
			// Any other exception is reported as -1000, with its toString as the message.
			l_errorCode = -1000;
			l_errorMessage = exception.toString();
		}
		catch(Error err){
			// Errors are also caught and reported as -1000, so they reach the caller as a
			// JTSException rather than propagating.
			DatabaseTransactionServer.errorlog.debug("", err);
			l_errorCode = -1000;
			l_errorMessage = err.toString();
		} // catch end

		finally { // try-catch
			// Close failures are ignored so that they cannot hide the error code raised below.
			try {
				if (l_proc != null) {
					l_proc.close();
				}
			} catch(Exception excep) {}
			try {
				if (l_stmt != null) {
					l_stmt.close();
				}
			} catch(Exception excep) {}
			// Throwing here means the return statement below is reached only when every error path
			// left the code at 0.
			if (l_errorCode != 0) {
				throw new JTSException(l_errorCode, l_errorMessage);
			}
		} // finally end
		// The reply holds either the procedure's results, the -50199 licence error or the -50141
		// retry-limit error.
		return l_output.toString();
	}

}
