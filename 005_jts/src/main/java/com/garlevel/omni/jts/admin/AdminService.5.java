package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService {
	int adminError = 0;
	String strErrorMessage = null;

	public String FetchLocks(String strInputXML) throws JTSException {
		// The error state lives in fields and is reset at the start of each call.
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null;
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			String strLoginUserName = cabparser.getValueOf("UserName");
			String strSecretWord = cabparser.getValueOf("Password");
			String strTargetUserName = cabparser.getValueOf("TargetUserName");
			String strFlag = cabparser.getValueOf("Flag");
			strCabinetName = cabparser.getValueOf("CabinetName");
			Statement stmt_path = null;
			ResultSet rs_path = null;
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCabinet;
			// Scans the CabinetInfo blocks of the server XML until one has the requested
			// CabinetName, ignoring case, or until no more blocks are left and startIndex becomes
			// -1.
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
			// -1019 means the cabinet was not found in the server configuration.
			if (startIndex == -1)
				adminError = -1019;
			else {
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				// The stored password goes through two decoding steps and the result is read as
				// UTF-8 text.
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				// 1 = MSSQL, 2 = Oracle, 3 = Postgres
				int dbType = 0;
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				Class.forName(strDriverName);
				// For MSSQL the cabinet name is passed as DatabaseName along with the character
				// set. The other databases take only the URL, user and password.
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				} else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				Statement stmt = con.createStatement();
				ResultSet rs = null;
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				// If PDBLicense has more than one row, the last row read wins. If it has none,
				// both values stay null and are passed on to the encoding that way.
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
					rs.close();
				}
				// MSSQL gets an N'' literal so the name is compared as Unicode. Both sides are
				// trimmed and upper-cased, so the lookup ignores case and trailing spaces.
				if (dbType == 1)
					rs = stmt
							.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
									+ strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
				else
					rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
							+ strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
				// An unknown user and a wrong password both give -1020, so the caller cannot tell
				// the two apart.
				if (rs.next()) {
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
							strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					// The password sent in is encoded with the cabinet's own algorithm, salt and
					// sensitivity, and the stored bytes are compared with the result.
					if (!Arrays.equals(s, bytSecr))
						adminError = -1020;
				} else
					adminError = -1020;
				rs.close();
				// The lock list is built only after the login check has passed.
				if (adminError == 0) {
					XMLGenerator generator = new XMLGenerator();
					String sqlQuery = null;
					String chkstr = null;
					outputXML.append(generator.createOutputFile("FetchLocks", 'A'));
					outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
					outputXML.append("<Locks>\n");
					// Flag positions: 0 = folders, 1 = documents, 2 = forms, 3 = document versions
					for (int flag = 0; flag < 4; flag++) {
						// Flag needs at least four characters, one per object kind. For example,
						// "1010" fetches folder and form locks only. A shorter Flag makes charAt
						// throw, and the call fails with -1001.
						if (strFlag.charAt(flag) == '1') {
							switch (dbType) {
								case 1:
									// Checks whether PDBFoldDocLockStatus exists. When it does,
									// the queries add a sixth LockedDatetime column and chkstr is
									// "1", which later decides whether LockedDateTime is written.
									sqlQuery = "select count(*) as val"
											+ " from dbo.sysobjects where id = object_id(N'[dbo].[PDBFoldDocLockStatus]') and OBJECTPROPERTY(id, N'IsUserTable') = 1";
									rs = stmt.executeQuery(sqlQuery);
									rs.next();
									chkstr = rs.getString(1);
									if (chkstr.equals("1")) {
										// LockByUser is read as "<userIndex>#<objectIndex>,...". A
										// folder counts as locked when the object part equals its
										// own index, so "12#345," is folder 345 locked by user 12.
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.Folderindex) LockedDatetime FROM PDBFolder A, PDBUser B "
													+ "WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) "
													+ "AND\tB.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
										} else if (flag == 1) {
											// For documents the object part must be -1, so "7#-1,"
											// is a document locked by user 7. Checked-out
											// documents are left out.
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B "
													+ "WHERE A.DocumentLock = 'Y' AND -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									} else {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name  "
													+ "FROM PDBFolder A, PDBUser B "
													+ " WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) "
													+ "AND\tB.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name  FROM PDBDocument A, PDBUser B "
													+ "WHERE A.DocumentLock = 'Y' and  -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									}
									break;
								case 2:
									// Oracle's TAB view holds table names in upper case, and LIKE
									// with no wildcard matches only that exact name.
									sqlQuery = " SELECT COUNT(*) AS VAL FROM TAB WHERE TNAME LIKE'PDBFOLDDOCLOCKSTATUS'";
									rs = stmt.executeQuery(sqlQuery);
									rs.next();
									chkstr = rs.getString(1);
									if (chkstr.equals("1")) {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name ,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.fOLDERindex) LockedDatetime "
													+ "FROM PDBFolder A, PDBUser B WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) "
													+ "AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime "
													+ "FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' "
													+ "  AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									} else {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name "
													+ "FROM PDBFolder A, PDBUser B "
													+ "WHERE A.FolderLock \t"
													+ "= 'Y' AND   A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) "
													+ "AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name  FROM PDBDocument A, PDBUser B  "
													+ "WHERE A.DocumentLock = 'Y'  "
													+ "AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									}
									break;
								case 3:
									// Postgres has no lock-status table check, so chkstr keeps
									// whatever value it already had.
									if (flag == 0) {
										sqlQuery = "SELECT "
												+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo "
												+ "FROM PDBFolder A, PDBUser B, PDBFolder C "
												+ "WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, STRPOS(A.LockByUser, '#') - 1)), '9999999999') AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
									} else if (flag == 1) {
										sqlQuery = "SELECT "
												+ "\tRTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G "
												+ "WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, STRPOS(C.LockByUser, '#') - 1)), '9999999999') AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex "
												+ "AND G.LockByUser IS NULL AND C.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									break;
							}
							// Every query above ends in a WHERE condition, so this AND narrows it
							// to one user. An empty TargetUserName lists locks for all users. The
							// name is trimmed, upper-cased and has its quotes doubled, as in the
							// login lookup.
							if (!strTargetUserName.equals("")) {
								if (dbType == 1)
									sqlQuery += " AND UPPER(RTRIM(UserName)) = N'"
											+ strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
								else
									sqlQuery += " AND UPPER(RTRIM(UserName)) = '"
											+ strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
							}
							rs = stmt.executeQuery(sqlQuery);
							while (rs.next()) {
								outputXML.append("<Lock>");
								outputXML.append(generator.writeValueOf("UserName", rs.getString(1)));
								String objectIndex = rs.getString(2);
								outputXML.append(generator.writeValueOf("ObjectIndex", objectIndex));
								String type = rs.getString(3);
								outputXML.append(generator.writeValueOf("Type", type));
								outputXML.append(generator.writeValueOf("VersionNo", rs.getString(4)));
								outputXML.append(generator.writeValueOf("Name", rs.getString(5)));
								// Column 6 exists only in the queries built when the lock-status
								// table was found.
								if (chkstr.equals("1")) {
									outputXML.append(generator.writeValueOf("LockedDateTime", rs.getString(6)));
								}
								String folderpath = null;
								// A second statement is needed here because running another query
								// on stmt would close rs, which is still being read in the outer
								// loop.
								stmt_path = con.createStatement();
								// Documents and versions are placed under the folder holding their
								// 'O' reference row in PDBDocumentContent, so the path shown is
								// that folder's path.
								if (type.equalsIgnoreCase("Document") || type.equalsIgnoreCase("DocumentVersion")) {
									sqlQuery = "SELECT PARENTFOLDERINDEX FROM PDBDOCUMENTCONTENT WHERE DOCUMENTINDEX = "
											+ Integer.parseInt(objectIndex.trim()) + " AND RefereceFlag = 'O'";
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									objectIndex = rs_path.getString(1);
									rs_path.close();
								}
								// Walk up the parent folders to build the full path
								do {
									sqlQuery = "SELECT RTRIM(NAME) name ," + "parentfolderindex" + " FROM PDBFOLDER WHERE folderindex = "
											+ Integer.parseInt(objectIndex.trim());
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									if (folderpath == null)
										folderpath = rs_path.getString(1);
									else
										folderpath = rs_path.getString(1) + "/" + folderpath;
									objectIndex = rs_path.getString(2);
								} while (rs_path.getInt(2) >= 0);
								rs_path.close();
								stmt_path.close();
								outputXML.append(generator.writeValueOf("FolderPath", folderpath));
								outputXML.append("</Lock>\n");
							}
							rs.close();
						}
					}
					stmt.close();
					con.close();
					outputXML.append("</Locks>\n");
					outputXML.append(generator.closeOutputFile("FetchLocks"));
				}
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			// Every nonzero code ends in a JTSException. For -1001 the caught exception's message
			// is kept, and any other code takes its message from JTSAdminError.
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}
}
