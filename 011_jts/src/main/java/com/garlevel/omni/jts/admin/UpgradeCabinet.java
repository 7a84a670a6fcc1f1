/*
 * Brings a cabinet's database up to the running server's build. It reads the stored build from
 * PDBCabinet (option 'R') or from the BUILDVERSION row of ISErrCodes (option 'I') and compares it
 * with the build reported by NGOFindService. On a mismatch it reads a script file under the
 * working directory, passes its bytes through JTSSecurity.decode and runs it piece by piece. For
 * old cabinets it also issues new passwords to every user. With compilation requested, it then
 * calls Compile and records the new build. JDBC handles, flags and scratch values live in instance
 * fields shared by all steps, so the finally block can close whatever is still open.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGOFindService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UpgradeCabinet {

	/**
	 * Returned by runUpdateScript; starts true and is set false by a caught exception or by
	 * Compile's result, and nothing resets it, so a later call on the same instance can still
	 * return false.
	 */
	boolean status = true;
	/**
	 * Set to -1003 for an SQLException and -1001 for any other exception, with errorMessage
	 * holding that exception's message.
	 */
	int errorCode;
	String errorMessage;
	/**
	 * Statement, result set, callable statement and stream are fields rather than locals so the
	 * finally block in runUpdateScript can close whichever one an exception left open.
	 */
	Statement stmt = null;
	FileInputStream inputStream 		= null;
	StringBuffer script		 			= null;
	String text							= null;
	PreparedStatement pstmt 			= null;
	ResultSet rs 						= null;
	CallableStatement cstmt				= null;
	String userIndex					= null;
	String userPassword					= null;
	String strFileName					= null;
	String panBuildVersionNo			= null;
	String jtsBuildVersionNo			= null;
	int jtsIsrvrBuildVersionNo			= 0;
	int isrvrBuildVersionNo				= 0;
	char chUpdatePassowrd				= 'N';
	/**
	 * Becomes 'Y' when the stored build differs from the server's; the SQL Server path never sets
	 * it back to 'N', so it stays 'Y' for later calls on this instance.
	 */
	char chUpdateFlag					= 'N';
	/**
	 * Scratch state for password generation; repeatFlag must be true on entry to each user's draw
	 * loop and is set back to true after every password.
	 */
	int randomId						= 0;
	String passwordStr					= null;
	boolean repeatFlag					= true;
	int passwordLen						= 0;
	int localLen						= 0;
	String userName						= null;
	NGOFindService findService			= null; 
	
	
	/**
	 * db selects the branch ("mssql" or "oracle"; any other value does nothing and returns
	 * status), chOpt selects cabinet ('R') or server ('I') versioning, strBuildNo names the script
	 * file, and chCompSP 'Y' compiles procedures and stamps the new build. Exceptions are caught
	 * inside and reported through the result and the error fields.
	 */
	public boolean runUpdateScript(Connection con, String db, String strBuildNo, char chOpt, char chCompSP) throws JTSException {
		try {
			if (db.equals("mssql")) {
				if (chOpt == 'R') {

					findService = new NGOFindService();
					jtsBuildVersionNo = findService.getVersionNo().trim();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					try {
						stmt = con.createStatement();
						rs = stmt.executeQuery("SELECT BuildVersion FROM PDBCabinet");
						if (rs != null && rs.next()) {
							// A NULL BuildVersion makes trim throw here, and the catch below turns
							// that into an empty version, which then forces the update.
							this.panBuildVersionNo = rs.getString(1).trim();
							if (rs.wasNull()) {
								this.panBuildVersionNo = "";
							}
						} else {
							panBuildVersionNo = "";
						}
					} catch (Exception exRV) {
						panBuildVersionNo = "";
						exRV.printStackTrace();
					}

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
						
						
					// For example, stored "3.0.55" against server "3.0.60" sets the flag and
					// selects <user.dir>/mssql/docdb/<strBuildNo>.sql; an equal version leaves the
					// flag as it was.
					if ((panBuildVersionNo.equalsIgnoreCase("")) || 
						(!(panBuildVersionNo.equalsIgnoreCase(jtsBuildVersionNo)))) {
						chUpdateFlag = 'Y';
						strFileName = System.getProperty("user.dir") + File.separatorChar + "mssql" + File.separatorChar + "docdb" + File.separatorChar + strBuildNo + ".sql";
					}
						
						
				} else if (chOpt == 'I') {

					findService = new NGOFindService();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					stmt = con.createStatement();
					// A missing BUILDVERSION row or a NULL code counts as 0, so any nonzero server
					// build number then triggers the update.
					rs = stmt.executeQuery("SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
					if (rs != null && rs.next()) {
						isrvrBuildVersionNo = rs.getInt(1);
						if (rs.wasNull()) {
							isrvrBuildVersionNo = 0;
						}
					} else {
						isrvrBuildVersionNo = 0;
					}

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					if (isrvrBuildVersionNo != jtsIsrvrBuildVersionNo) {
						chUpdateFlag = 'Y';
						strFileName = System.getProperty("user.dir") + File.separatorChar + "mssql" + File.separatorChar + "isrvr" + File.separatorChar + strBuildNo + ".sql";
					}

				}

				// Update related Script if required
				if (chUpdateFlag == 'Y') {

					script 					= new StringBuffer();
					// The whole file is read with one read call into a buffer sized from
					// File.length, cast to int.
					inputStream 			= new FileInputStream(strFileName);
					File file 				= new File(strFileName);
					long nLen 				= file.length();
					int nBufSize 			= (int) nLen;
					byte[] buffer 			= new byte[nBufSize];

					inputStream.read(buffer);

					// The bytes are passed through JTSSecurity.decode before being read as
					// ISO-8859-1 text, so the file on disk is expected in the form that decode
					// accepts.
					buffer = JTSSecurity.decode(buffer);

					script = new StringBuffer(new String(buffer,"8859_1"));

					inputStream.close();
					inputStream = null;

					stmt 		= con.createStatement();

					if (chOpt == 'R') {

						// The script is split on every ';', and each non-blank piece runs as a
						// separate execute. A new Statement is created after each piece.
						StringTokenizer strToken = new StringTokenizer(script.toString(), ";");
						String str = null;
						while (strToken.hasMoreTokens()) {

							str = strToken.nextToken();

							// Blank pieces, such as the text after a final ';', are skipped. A
							// result set from an earlier piece may be closed again below, which
							// JDBC treats as a no-op.
							if (str.trim().length() > 0 && stmt.execute(str)) {
								rs = stmt.getResultSet();
							}

							if (rs != null) {
								rs.close();
							}
							stmt.close();
							stmt = con.createStatement();
						}

						int nPnBuildRelNo = panBuildVersionNo.indexOf(".");
						int nPnBuildVerNo = panBuildVersionNo.lastIndexOf(".");

						// Compares the dotted build string part by part with 3.0.56, missing parts
						// counting as 0, e.g. "3.0.55" is below. An empty version is not below.
						boolean bOldBuild = isBuildBelow(panBuildVersionNo, new int[] {3, 0, 56});
						// Only cabinets whose stored build is below 3.0.56 get new
						// passwords for every user.
						if (bOldBuild) {
							StringBuffer sb 	= new StringBuffer();
							Hashtable	userInfo= new Hashtable();
							// Runs on the fresh Statement created after the last script piece.
							rs = stmt.executeQuery("Select UserIndex, UserName From PDBUser");
							while(rs.next())
							{
								userIndex	= rs.getString(1);
								userName	= rs.getString(2);

								// Generate a numeric password without two equal neighbouring digits
								while (repeatFlag) {
									SecureRandom random = new SecureRandom();
									randomId	     = (int)random.nextInt();
									passwordStr		 = String.valueOf(randomId);
									passwordStr 	 = passwordStr.trim().substring(1);
									passwordLen 	 = passwordStr.length();
									localLen 		 = passwordLen;
									char[] textChars = new char[passwordLen];
									char[] strChars	 = passwordStr.toCharArray();
									repeatFlag 		 = false;
									while (localLen-- > 1) {
										if (strChars[localLen] == strChars[localLen-1]) {
											repeatFlag = true;
										}
									}
									try {
										Thread.sleep(10);
									} catch	(InterruptedException interruptedexception) {
									}
								}
								repeatFlag 		 = true;
								// "ab" is appended and the result upper-cased, so a draw of
								// "1234567890" becomes "1234567890AB".
								passwordStr		 = passwordStr + "ab";
								passwordStr		 = passwordStr.trim().toUpperCase();
								// Keyed by UserIndex, so a repeated index keeps only its last
								// password here while sb still lists every row.
								userInfo.put(userIndex, passwordStr);
								sb.append(userName.trim()+"="+passwordStr+'\n');
							}
							rs.close();
							rs=null;

							// Updates run only after the user result set is closed, so no cursor
							// stays open on PDBUser while its rows change.
							Enumeration userIndexList = userInfo.keys();
							while(userIndexList.hasMoreElements())
							{
								userIndex		= (String)userIndexList.nextElement();
								userPassword	= (String)userInfo.get(userIndex);
								// The stored password is the JTSSecurity.encode form, turned into
								// bytes with the server's charSet; the plain form goes only to the
								// file.
								userPassword 	= JTSSecurity.encode(userPassword.trim());
								byte buf[] 		= userPassword.getBytes(DatabaseTransactionServer.charSet);
								pstmt			= con.prepareStatement("UPDATE PDBUser  SET Password = ? WHERE UserIndex = "+userIndex);
								pstmt.setBytes(1,buf);
								pstmt.executeUpdate();
								pstmt.close();
								pstmt = null;
							}

							// Written to the process working directory as one "userName=password"
							// line per user, after the database updates. Each run replaces it with a
							// new file that only the server's account may read and write.
							File pwdFile = new File("Password.txt");
							pwdFile.delete();
							FileWriter fw = new FileWriter(pwdFile);
							// The false/false calls remove read and write access for everyone,
							// then the true/true calls give it back to the owner alone; how far
							// this holds depends on the file system.
							pwdFile.setReadable(false, false);
							pwdFile.setWritable(false, false);
							pwdFile.setReadable(true, true);
							pwdFile.setWritable(true, true);
							fw.write(sb.toString());
							fw.flush();
							if (fw != null)
							{
								fw.close();
								fw=null;
							}
						}

						// The build is stamped only together with compilation, so a run without
						// 'Y' leaves the old version and the next run finds the mismatch and runs
						// the script again.
						if (chCompSP == 'Y') {
							Compile objCompile = new Compile();
							status = objCompile.compileProcedures(con, db, chOpt, "ALL");
							// Written whatever status compileProcedures returned.
							stmt.executeUpdate("UPDATE PDBCabinet SET BuildVersion = '" + jtsBuildVersionNo.trim() + "'");
						}

					}
					// The server ('I') path runs the same split-and-execute loop but does no
					// password step.
					if (chOpt == 'I') {

						StringTokenizer strToken = new StringTokenizer(script.toString(), ";");
						String str = null;
						while (strToken.hasMoreTokens()) {

							str = strToken.nextToken();

							if (str.trim().length() > 0 && stmt.execute(str)) {
								rs = stmt.getResultSet();
							}

							if (rs != null) {
								rs.close();
							}
							stmt.close();
							stmt = con.createStatement();
						}

						if (chCompSP == 'Y') {
							status = new Compile().compileProcedures(con, db, chOpt, "ALL");
							// Records the server's numeric build so the next comparison matches.
							stmt.executeUpdate("UPDATE ISErrCodes SET ErrorCode = " + jtsIsrvrBuildVersionNo + " WHERE ErrorMessage = 'BUILDVERSION'");
						}

					}
				}

				// End SQL Server Only
			} else if (db.equals("oracle")) {

				// The Oracle branch repeats the SQL Server version lookups and file selection.
				if (chOpt == 'R') {
					findService = new NGOFindService();
					jtsBuildVersionNo = findService.getVersionNo().trim();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					try {
						stmt = con.createStatement();
						rs = stmt.executeQuery("SELECT BuildVersion FROM PDBCabinet");
						if (rs != null && rs.next()) {
							this.panBuildVersionNo = rs.getString(1).trim();
							if (rs.wasNull()) {
								this.panBuildVersionNo = "";
							}
						} else {
							panBuildVersionNo = "";
						}
					} catch (Exception exRV) {
						panBuildVersionNo = "";
						exRV.printStackTrace();
					}

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					if ((panBuildVersionNo.equalsIgnoreCase(""))
							|| (!(panBuildVersionNo
									.equalsIgnoreCase(jtsBuildVersionNo)))) {
						chUpdateFlag = 'Y';
						strFileName = System.getProperty("user.dir")
								+ File.separatorChar + "mssql"
								+ File.separatorChar + "docdb"
								+ File.separatorChar + strBuildNo + ".sql";
					}

				} else if (chOpt == 'I') {

					findService = new NGOFindService();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					stmt = con.createStatement();
					rs = stmt.executeQuery("SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
					if (rs != null && rs.next()) {
						isrvrBuildVersionNo = rs.getInt(1);
						if (rs.wasNull()) {
							isrvrBuildVersionNo = 0;
						}
					} else {
						isrvrBuildVersionNo = 0;
					}

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					if (isrvrBuildVersionNo != jtsIsrvrBuildVersionNo) {
						chUpdateFlag = 'Y';
						strFileName = System.getProperty("user.dir")
								+ File.separatorChar + "mssql"
								+ File.separatorChar + "isrvr"
								+ File.separatorChar + strBuildNo + ".sql";
					}

				}

				chUpdateFlag = 'N';		// build update is disabled for Oracle

				// Update related Script if required
				if (chUpdateFlag == 'Y') {

					script = new StringBuffer();

					File file   = new File(strFileName);
					inputStream = new FileInputStream(strFileName);
					long nLen 				= file.length();
					int nBufSize 			= (int) nLen;
					byte[] buffer 			= new byte[nBufSize];

					inputStream.read(buffer);
					buffer = JTSSecurity.decode(buffer);
					// Carriage returns become spaces, and the whole script is sent as a single
					// execute instead of being split on ';'.
					script = new StringBuffer(new String(buffer,"8859_1").replace('\r',' '));

					inputStream.close();
					inputStream = null;

					stmt = con.createStatement();
					stmt.execute(script.toString());

					// Calls a stored procedure named by strBuildNo with one integer out parameter;
					// the value read back is not used.
					cstmt=con.prepareCall("{call "+strBuildNo+"(?)}");
					cstmt.registerOutParameter(1, Types.INTEGER);
					cstmt.execute();
					cstmt.getInt(1);

					if (chOpt == 'R') {

						int nPnBuildRelNo = panBuildVersionNo.indexOf(".");
						int nPnBuildVerNo = panBuildVersionNo.lastIndexOf(".");

						// The parts are joined without dots, so "3.0.55" becomes 3055, which is
						// below 3056.
						int nPnBuildNo = Integer.parseInt(panBuildVersionNo.substring(0, nPnBuildRelNo) + panBuildVersionNo.substring((nPnBuildRelNo + 1), nPnBuildVerNo) + panBuildVersionNo.substring(nPnBuildVerNo + 1));
						if (nPnBuildNo < 3056) {
							StringBuffer sb 	= new StringBuffer();

							rs = stmt.executeQuery("Select UserIndex, UserName From PDBUser");

							while(rs.next())
							{
								userIndex	= rs.getString(1);
								userName	= rs.getString(2);

								// Generate a numeric password without two equal neighbouring digits
								while (repeatFlag) {
									SecureRandom random = new SecureRandom();
									randomId	     = (int)random.nextInt();
									passwordStr		 = String.valueOf(randomId);
									passwordStr 	 = passwordStr.trim().substring(1);
									passwordLen 	 = passwordStr.length();
									localLen 		 = passwordLen;
									char[] textChars = new char[passwordLen];
									char[] strChars	 = passwordStr.toCharArray();
									repeatFlag 		 = false;
									while (localLen-- > 1) {
										if (strChars[localLen] == strChars[localLen-1]) {
											repeatFlag = true;
										}
									}
									try {
										Thread.sleep(10);
									} catch	(InterruptedException interruptedexception) {
									}
								}
								repeatFlag 		 = true;
								passwordStr		 = passwordStr + "ab";
								passwordStr		 = passwordStr.trim().toUpperCase();
								byte buf[] 		 = passwordStr.getBytes(DatabaseTransactionServer.charSet);
								pstmt			 = con.prepareStatement("UPDATE PDBUser  SET Password = ? WHERE UserIndex = "+userIndex);
								pstmt.setBytes(1,buf);
								pstmt.executeUpdate();
								sb.append(userName.trim()+"="+passwordStr+'\n');
							}

							stmt.execute("Drop table tempPDBUser");

							rs.close();
							rs=null;

							FileWriter fw = new FileWriter("Password.txt");
							fw.write(sb.toString());
							fw.flush();
							if (fw != null)
							{
								fw.close();
								fw=null;
							}
						}

						if (chCompSP == 'Y') {
							Compile objCompile = new Compile();
							status = objCompile.compileProcedures(con, db, chOpt, "ALL");
							stmt.executeUpdate("UPDATE PDBCabinet SET BuildVersion = '" + jtsBuildVersionNo.trim() + "'");
						}

					} else {
						if (chOpt == 'I') {
							if (chCompSP == 'Y') {
								Compile objCompile = new Compile();
								status = objCompile.compileProcedures(con, db, chOpt, "ALL");
								stmt.executeUpdate("UPDATE ISErrCodes SET ErrorCode = " + jtsIsrvrBuildVersionNo + " WHERE ErrorMessage = 'BUILDVERSION'");
							}
						}
					}

					stmt.close();
				}
				// End Oracle Only
			}
		} catch (SQLException exSQL) {
			// status false makes the caller see failure; the stack trace is printed and the
			// message kept in errorMessage.
			status = false;
			exSQL.printStackTrace();
			errorCode = -1003;
			errorMessage = exSQL.getMessage();
		} catch (Exception exUpgrade) {
			status = false;
			exUpgrade.printStackTrace();
			errorCode = -1001;
			errorMessage = exUpgrade.getMessage();
		} finally {

			// Closes each resource still held and clears its field; any error during closing is
			// ignored so the method still returns status.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exp) {
			}
		}

		return status;
	}

	private static boolean isBuildBelow(String version, int[] limit) {
		if (version.trim().length() == 0) {
			return false;
		}
		String[] parts = version.trim().split("\\.");
		for (int i = 0; i < limit.length; i++) {
			int n = (i < parts.length) ? Integer.parseInt(parts[i].trim()) : 0;
			if (n != limit[i]) {
				return n < limit[i];
			}
		}
		return false;
	}
}
