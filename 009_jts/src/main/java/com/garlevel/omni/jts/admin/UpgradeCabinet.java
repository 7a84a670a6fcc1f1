/*
 * Upgrades an existing cabinet database to the build version that NGOFindService reports, on SQL
 * Server ("mssql"), Oracle or PostgreSQL, for either a repository cabinet ('R') or an 'I' cabinet.
 * The first runUpdateScript rebuilds a step-log table and compares the stored build version with
 * the server's. When they differ it reads the SQL scripts under PropPath, runs them, and on SQL
 * Server and Oracle re-encodes stored passwords for old builds. It then rebuilds licences through
 * CreateLicense, rewrites TOOLS configuration XML through updateOmniProcessString and
 * processFileString, compiles procedures and stores the new version. The second runUpdateScript
 * and checkCompatibility each run one script file directly. JDBC handles, versions and flags sit
 * in instance fields shared by all these methods, so values left by one call, such as chUpdateFlag
 * or errorCode, are still there for the next call on the same instance.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGOFindService;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.security.Cryptography;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * All state lives in instance fields rather than locals, so each step of an upgrade reads values
 * that earlier steps left behind, such as the stored version, the chosen script paths and the
 * fetched sequence id.
 */
public class UpgradeCabinet {

	/**
	 * Result returned by the first runUpdateScript: it starts true, takes the result of each
	 * Compile.compileProcedures call, and becomes false when an exception reaches that method's
	 * outer catch blocks.
	 */
	boolean	status					= true;

	/**
	 * Nonzero after a failure: -1003 for SQLException, -1001 for other exceptions, -1038 for an
	 * incompatible database. Nothing in this class sets it back to 0, and the finally block of
	 * runUpdateScript throws a JTSException whenever it is nonzero, so a code left by
	 * checkCompatibility also makes a later upgrade call on the same instance throw.
	 */
	int		errorCode;

	/**
	 * Text paired with errorCode, taken from the caught exception's message or set to the fixed
	 * incompatibility message.
	 */
	String	errorMessage;

	/**
	 * Shared JDBC handles that each step reassigns; the finally block of the first runUpdateScript
	 * closes whichever are still non-null.
	 */
	Statement					stmt					= null;

	/**
	 * Stream for the script being read; each read closes it and sets it back to null before the
	 * next file is opened.
	 */
	FileInputStream 			br						= null;

	/**
	 * Script texts: svrXml is the main update script, svrXml1 the unicode conversion script,
	 * funXml1 and funXml2 the LogInsert and LogUpdate scripts, the prtUpdate builders the Oracle
	 * repository extension and index scripts, and sysdate1Xml the helper script run first on
	 * Oracle and PostgreSQL.
	 */
	StringBuilder				svrXml					= null, svrXml1 = null, funXml1 = null,
			funXml2 = null, prtUpdateScriptExtXml = null, prtUpdateScriptExt1Xml = null,
					prtUpdateScript_indexXml = null, sysdate1Xml = null;

	String str = null;

	PreparedStatement			pstmt					= null;

	ResultSet					rs						= null;

	CallableStatement			cstmt					= null;
	PreparedStatement			pstmtPost				= null;

	String						userIndex				= null;

	/**
	 * Paths of those scripts, built as PropPath/<database>/<docdb or isrvr>/<name>.sql only after
	 * the version check decides an upgrade is due; the Oracle extension and index paths are set
	 * only for 'R' cabinets.
	 */
	String						userPassword			= null, strFileName = null,
			strFunName1 = null, strFunName2 = null, strPrtUpdateScriptExt = null,
					strPrtUpdateScriptExt1 = null, strPrtUpdateScrip_index = null,
					strSysDate1 = null;

	/**
	 * panBuildVersionNo is the dotted version stored in PDBCabinet.BuildVersion, jtsBuildVersionNo
	 * the one NGOFindService reports; a repository upgrade runs when the stored one is empty or
	 * differs, ignoring case.
	 */
	String						panBuildVersionNo		= null, jtsBuildVersionNo = null;

	/**
	 * Integer versions for 'I' cabinets: the server's value from NGOFindService, and the stored
	 * value from the ISErrCodes row whose ErrorMessage is BUILDVERSION, read as 0 when that row or
	 * value is missing.
	 */
	int							jtsIsrvrBuildVersionNo	= 0, isrvrBuildVersionNo = 0;

	/**
	 * chUpdateFlag becomes 'Y' on a version mismatch and no code here sets it back to 'N', so it
	 * stays 'Y' for later calls on the same instance. upgradeToUnicodeFlag is set only by the SQL
	 * Server repository branch, when PDBCabinet.CabinetName is not NVARCHAR.
	 */
	char			chUpdatePassowrd	= 'N', chUpdateFlag = 'N', upgradeToUnicodeFlag = 'N';

	int							randomId				= 0;

	String						passwordStr				= null;

	boolean						repeatFlag				= true;

	int							passwordLen				= 0, localLen = 0;

	String						userName				= null;

	/**
	 * tableExists holds the 1/0 answer of the SQL Server 'I' cabinet column probe; id holds the
	 * last sequence value fetched for a step-log row on Oracle and PostgreSQL.
	 */
	int							tableExists				= 0, id = 0;

	byte[]						secret					= null;

	String						usrSecretWord			= null;

	/**
	 * Root folder of the per-database script trees, set once by the constructor; if the lookup
	 * throws, it stays null and every script path then starts with the text null, by Java string
	 * concatenation.
	 */
	private	String	PropPath;
	
	/**
	 * Used only by updateOmniProcessString, for the per-row config update and its log inserts;
	 * each use closes it and sets it to null straight away.
	 */
	PreparedStatement pstmtConfigValue = null;
	
	/**
	 * Chooses where the script folders live: the configured Omni_Config_Location when the locator
	 * reports a good status, otherwise the working directory of the process.
	 */
	public UpgradeCabinet() {
		try {
			OmniConfigLocator  configInstance = OmniConfigLocator.getInstance();
			if(!configInstance.getStatus()) {
				PropPath = System.getProperty("user.dir");
			} else {
				PropPath = configInstance.getLocation("Omni_Config_Location");
			}
		} catch (Exception e) {
			// A failed lookup is only logged, so construction still succeeds and the error shows
			// up later as a missing script file.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
	}

	/**
	 * Created only long enough to read the server's build versions, then dropped again.
	 */
	NGOFindService				findService				= null;

	/**
	 * strDatabaseType must match "mssql", "oracle" or "postgres" exactly, since equals is
	 * case-sensitive; any other value runs no SQL. chCabinetType picks the repository ('R') or 'I'
	 * tables, procName names the update script file and, on Oracle and PostgreSQL, the routine
	 * that script defines, and chCompileFlag 'Y' adds the full procedure compile. SQL and other
	 * errors become a JTSException thrown from the finally block; a JTSException from a called
	 * step becomes a false return.
	 */
	public boolean runUpdateScript(Connection connection, String strDatabaseType,
			String procName, char chCabinetType, char chCompileFlag) throws JTSException {
		try {
			if (strDatabaseType.equals("mssql")) {
				if (chCabinetType == 'R') {

					try {
						stmt = connection.createStatement();
						// With ANSI_NULL_DFLT_ON ON, columns created in this session default to
						// allowing NULL, so the status table's columns without explicit
						// nullability accept NULL; the later SET ANSI_NULL_DFLT_OFF ON makes new
						// columns default to NOT NULL again.
						stmt.execute("SET ANSI_NULL_DFLT_ON ON");

						//Check for the column 'StepNumber' in the table 'PDBUpdateStatus' which we create
						rs = stmt
								.executeQuery("SELECT column_name FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'PDBUpdateStatus' and column_name = 'stepnumber'");
						//If that column exists just drop the same table
						if (rs != null && rs.next()) {
							DatabaseTransactionServer.writeDebugLog(null, null,
									"Droping table  PDBUPDATESTATUS !!!!");
							// An existing PDBUPDATESTATUS that has a StepNumber column is dropped,
							// and the table is then created afresh, so each run starts with an
							// empty log whose STEPNUMBER is an IDENTITY filled by the server. If
							// the table exists without that column, the CREATE fails and the error
							// is only logged.
							stmt.executeUpdate("DROP TABLE PDBUPDATESTATUS");
						}
						//now create that table
						stmt.executeUpdate("CREATE TABLE PDBUPDATESTATUS "
								+ "( STEPNUMBER   INT IDENTITY(1,1) CONSTRAINT   pk_pdbupdtsts PRIMARY KEY  Clustered, "
								+ "STEPS VARCHAR(510), " + "STEPDETAILS  VARCHAR(510), "
								+ "STARTDATE    DATETIME, " + "ENDDATE      DATETIME,   "
								+ "STATUS       VARCHAR(250) " + ")");
						DatabaseTransactionServer.writeDebugLog(null, null,
								"Created table  PDBUPDATESTATUS !!!!");
					}

					catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}

					// Runs after the try block, so a failure here is not swallowed and reaches the
					// outer SQLException handler, which sets errorCode -1003.
					stmt.execute("SET ANSI_NULL_DFLT_OFF ON");

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					try {
						// GetDate1 is dropped if sysobjects lists it, then recreated.
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT 1 FROM sysobjects where name = 'getdate1'");
						if (rs != null && rs.next()) {
							DatabaseTransactionServer.writeDebugLog(null, null,
									"Droping stored procedure GetDate1 !!! ");
							stmt.executeUpdate("DROP PROCEDURE GetDate1");
						}

						DatabaseTransactionServer.writeDebugLog(null, null,
								"Creating stored procedure GetDate1 !!! ");
						// The procedure returns GETDATE() in @DBDate when @Flg is NULL; otherwise
						// it returns the current date plus 100*365+23 = 36523 days when the
						// current year is divisible by 4, or plus 36524 days otherwise.
						stmt.executeUpdate("CREATE  PROCEDURE GetDate1 "
								+ "(\t@DBDate DATETIME OUT," + "\t@Flg\tCHAR(1)= null ) AS "
								+ "DECLARE @Collation " + "VARCHAR(255) " + "DECLARE @Year INT "
								+ "DECLARE @Remainder INT " + "BEGIN  " + "\tIF @Flg IS NULL "
								+ "\t\tSELECT @DBDate = GETDATE()" + "\tELSE" + "\tBEGIN"
								+ "\t\tSELECT @Year = DATEPART(yyyy, GETDATE())"
								+ "\t\tSELECT @Remainder = @Year % 4 " + "\t\tIF @Remainder = 0"
								+ "\t\t\tSELECT @DBDate = GETDATE() + 100*365 + 23" + "\t\tELSE"
								+ "\t\t\tSELECT @DBDate = GETDATE() + 100*365 + 24" + "\tEND "
								+ "END");

					}

					catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					//added to check for unicode conversion
					try {
						// Unicode check: if CabinetName is not NVARCHAR, or the query gives no
						// row, the cabinet is marked for unicode conversion and procedure groups
						// "4,5" are compiled at once, before any update script runs; the
						// conversion script itself runs later, inside the upgrade block.
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE "
										+ "TABLE_NAME = 'PDBCabinet' AND COLUMN_NAME = 'CabinetName' AND DATA_TYPE = 'NVARCHAR'");
						if (rs == null || (rs != null && !rs.next())) {
							upgradeToUnicodeFlag = 'Y';
							status = new Compile().compileProcedures(connection,
									strDatabaseType, chCabinetType, "4,5");
						}
					}

					catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					// Reads both server versions; getVersionNo is trimmed so padding does not
					// upset the comparison with the trimmed stored version.
					findService = new NGOFindService();
					jtsBuildVersionNo = findService.getVersionNo().trim();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					try {
						stmt = connection.createStatement();
						// A missing row, a NULL value or any read error all end with an empty
						// stored version, which forces the upgrade.
						rs = stmt.executeQuery("SELECT BuildVersion FROM PDBCabinet");
						if (rs != null && rs.next()) {
							panBuildVersionNo = rs.getString(1).trim();
							if (rs.wasNull()) {
								panBuildVersionNo = "";
							}
						} else {
							panBuildVersionNo = "";
						}
					} catch (Exception e) {
						panBuildVersionNo = "";
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					// Upgrade decision, e.g. stored "7.2.5" against server "7.3.0" differs, so
					// chUpdateFlag becomes 'Y' and the script becomes
					// PropPath/mssql/docdb/<procName>.sql; equal versions leave the flag as it
					// was.
					if (panBuildVersionNo.equalsIgnoreCase("")
							|| !panBuildVersionNo.equalsIgnoreCase(jtsBuildVersionNo)) {
						chUpdateFlag = 'Y';
						strFileName = PropPath + File.separatorChar + "mssql" + File.separatorChar
								+ "docdb" + File.separatorChar + procName + ".sql";
					}
				
				} else if (chCabinetType == 'I') {
					try {
						stmt = connection.createStatement();
						stmt.execute("SET ANSI_NULL_DFLT_ON ON");
						// The probe returns 1 when ISUpdateStatus has no StepNumber column and 0
						// when it does; 0 drops the table, so an existing log with that column is
						// discarded before the table is recreated.
						rs = stmt
								.executeQuery("if not exists( SELECT column_name FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'ISUpdateStatus' and column_name = 'stepnumber') select 1 else select 0 ");
						if (rs.next()) {
							tableExists = rs.getInt(1);
						}
						if (tableExists == 0) {
							DatabaseTransactionServer.writeDebugLog(null, null,
									"droping table  ISUPDATESTATUS !!!!");
							stmt.executeUpdate("DROP TABLE ISUPDATESTATUS");
						}
						stmt.executeUpdate("CREATE TABLE ISUPDATESTATUS "
								+ "( STEPNUMBER   INT IDENTITY(1,1) CONSTRAINT   pk_isupdtsts PRIMARY KEY  Clustered, "
								+ "STEPS VARCHAR(510), " + "STEPDETAILS  VARCHAR(510), "
								+ "STARTDATE    DATETIME, " + "ENDDATE      DATETIME,   "
								+ "STATUS       VARCHAR(40) " + ")");
						DatabaseTransactionServer.writeDebugLog(null, null,
								"ISUPDATESTATUS table created !!!!");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					// Outside the try, as in the repository branch, so a failure here reaches the
					// outer handlers.
					stmt.execute("SET ANSI_NULL_DFLT_OFF ON");
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					// 'I' cabinets compare integers: the server's value against the stored
					// BUILDVERSION code, e.g. stored 0 (row missing) against a nonzero server
					// value triggers the upgrade; equal values, including 0 against 0, do not.
					findService = new NGOFindService();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
					if (rs != null && rs.next()) {
						isrvrBuildVersionNo = rs.getInt(1);
						isrvrBuildVersionNo = rs.wasNull() ? 0 : isrvrBuildVersionNo;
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
						// The 'I' update script comes from the isrvr folder rather than docdb.
						strFileName = PropPath + File.separatorChar + "mssql" + File.separatorChar
								+ "isrvr" + File.separatorChar + procName + ".sql";
					}
				}

				if (chUpdateFlag == 'Y') {
					svrXml = new StringBuilder();
					// The whole file is read in one call into a buffer sized by File.length(),
					// turned into text with JTSSecurity.decode and ISO-8859-1, and the stream is
					// closed before any SQL runs.
					br = new FileInputStream(strFileName);

					File file = new File(strFileName);
					int fileCh = 0;
					long fileLen = file.length();
					byte[] fileBytes = new byte[(int) fileLen];

					br.read(fileBytes);
					svrXml = new StringBuilder(new String(JTSSecurity.decode(fileBytes), "8859_1"));
					br.close();
					br = null;

					// Statement shared by the script loops; each loop closes and replaces it after
					// every command, so no two commands share a statement.
					stmt = connection.createStatement();

					if (chCabinetType == 'R') { // Repository upgrade
						// The unicode conversion script runs before the main update script and
						// only when the unicode check found CabinetName not NVARCHAR.
						if (upgradeToUnicodeFlag == 'Y') {
							//added to upgrade PDB_String_XX tables to unicode
							strFileName = PropPath + File.separatorChar + "mssql" + File.separatorChar
							+ "docdb" + File.separatorChar + "PRTUpgradeToUnicodeScript.sql";
							svrXml1 = new StringBuilder();
							br = new FileInputStream(strFileName);

							file = new File(strFileName);
							fileCh = 0;
							fileLen = file.length();
							fileBytes = new byte[(int) fileLen];
							br.read(fileBytes);
							svrXml1 = new StringBuilder(new String(JTSSecurity.decode(fileBytes), "8859_1"));
							br.close();
							br = null;
							// The conversion script is split on every ';', so no single statement
							// in it may contain a semicolon of its own; each piece runs with
							// executeUpdate.
							StringTokenizer st = new StringTokenizer(svrXml1.toString(), ";");
							while (st.hasMoreTokens()) {
								String CommandStr = st.nextToken();
								stmt.executeUpdate(CommandStr);
								stmt.close();
								stmt = connection.createStatement();
							}
						}

						// The main script is split on ';' in the same way, but each piece runs
						// with executeQuery and any returned result set is closed unread.
						StringTokenizer st = new StringTokenizer(svrXml.toString(), ";");
						while (st.hasMoreTokens()) {
							String CommandStr = st.nextToken();
							rs = stmt.executeQuery(CommandStr);
							if (rs != null) {
								rs.close();
							}
							stmt.close();
							stmt = connection.createStatement();
						}

						/*
						 * Verify if there are any other steps that need to be run based on the
						 * build version
						 */

						int startPos = panBuildVersionNo.indexOf(".");
						// Turns the stored dotted version into a number by removing its first and
						// last dots: "3.0.66" gives "3"+"0"+"66" = 3066, "10.1.00" gives 10100. An
						// empty version gives 0, and one without exactly two dots, or with
						// non-digits, fails to parse, is logged, and also leaves 0.
						int endPos = panBuildVersionNo.lastIndexOf(".");
						int tempJtsBuildVersionNo = 0;
						if (panBuildVersionNo == "") {
							tempJtsBuildVersionNo = 0;
						} else {
							try {
								tempJtsBuildVersionNo = Integer.parseInt(panBuildVersionNo
										.substring(0, startPos)
										+ panBuildVersionNo.substring(startPos + 1, endPos)
										+ panBuildVersionNo.substring(endPos + 1));
							} catch (Exception e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}
						}

						// Builds at 3066 or below, including unparsable ones read as 0, get their
						// passwords re-encoded: each PDBUser row that also appears in
						// PDBUserForPasswordChange is read, upper-cased, encoded with
						// JTSSecurity.encode in DatabaseTransactionServer.charSet, written to
						// PDBUser.Password, and the user is flagged to reset the password.
						if (tempJtsBuildVersionNo <= 3066) {
							StringBuilder scrambledPassword = new StringBuilder();

							Hashtable h1 = new Hashtable();
							rs = stmt
									.executeQuery("Select A.UserIndex, A.UserName, B.Password From PDBUser A, PDBUserForPasswordChange B Where A.UserIndex=B.UserIndex");

							// The declared type of the third column decides how the password is
							// read: a type name containing VARCHAR is read as text, anything else
							// as raw bytes that are decrypted first.
							ResultSetMetaData rsmd = rs.getMetaData();
							String secretType = rsmd.getColumnTypeName(3);
							byte[] encodedSecret = null;

							if (rs != null) {
								while (rs.next()) {

									if (secretType.trim().toUpperCase(Locale.ENGLISH).indexOf(
											"VARCHAR") != -1) {

										userIndex = rs.getString(1);
										userName = rs.getString(2);
										usrSecretWord = rs.getString(3);
										// A NULL or blank text password is replaced by the fixed
										// word PLACEHOLDER_PASSWORD, so every matching user still
										// gets an encoded value.
										if (usrSecretWord == null
												|| usrSecretWord.trim().equalsIgnoreCase("")) {
											usrSecretWord = "PLACEHOLDER_PASSWORD".trim();
										}

										encodedSecret = JTSSecurity.encode(usrSecretWord.trim()
												.toUpperCase(Locale.ENGLISH).getBytes(
														DatabaseTransactionServer.charSet));

									} else {
										// Binary branch: the bytes are taken as ISO-8859-1 text,
										// decrypted with Cryptography.decrypt into a byte buffer,
										// and read back as ISO-8859-1; a NULL column gets the same
										// fixed word as the text branch.
										userIndex = rs.getString(1);
										userName = rs.getString(2);
										secret = rs.getBytes(3);

										if (secret == null) {
											usrSecretWord = "PLACEHOLDER_PASSWORD".trim();
										} else {

											usrSecretWord = new String(secret, "8859_1");
											byte[] key = new byte[6];
											key[0] = (byte) 0;
											key[1] = (byte) 0;
											key[2] = (byte) 0;
											key[3] = (byte) 0;
											key[4] = (byte) 0;
											key[5] = (byte) 0;

											ByteArrayOutputStream os = new ByteArrayOutputStream();
											Cryptography.decrypt(usrSecretWord
													.getBytes("ISO8859_1"), os, key);

											/* Get output data in bytes */
											byte[] encryptedData = os.toByteArray();
											os.close();
											usrSecretWord = new String(encryptedData, "ISO8859_1");
										}

										// Both branches end the same way: trim, upper-case in the
										// English locale so the result does not depend on the
										// default locale, then encode.
										encodedSecret = JTSSecurity.encode(usrSecretWord.trim()
												.toUpperCase(Locale.ENGLISH).getBytes(
														DatabaseTransactionServer.charSet));
									}

									// A new prepared statement is opened and closed for each user,
									// once for the password and once for the reset flag.
									pstmt = connection
											.prepareStatement("UPDATE PDBUser SET Password = ? WHERE UserIndex = ?");
									pstmt.setBytes(1, encodedSecret);
									pstmt.setString(2, userIndex);
									pstmt.executeUpdate();

									pstmt.close();
									pstmt = null;

									// Only rows with UserIndex greater than 1 get the flag: for
									// userIndex "1" no row matches, for "5" that user's row is set
									// to 'Y'.
									pstmt = connection
											.prepareStatement("UPDATE USERSECURITY SET ResetPasswordFlag = ? WHERE UserIndex > ? AND UserIndex = ?");
									pstmt.setString(1, String.valueOf('Y'));
									pstmt.setInt(2, 1);
									pstmt.setString(3, userIndex);

									pstmt.executeUpdate();

									pstmt.close();
									pstmt = null;
								}
							}
							rs.close();
							rs = null;
						}
						// drop the PDBUserForPasswordChange table at the end of password upgradation
						try {
							// PDBUserForPasswordChange is dropped whenever it exists, also when
							// the password step was skipped because the build was newer than 3066;
							// errors here are only logged.
							stmt = connection.createStatement();
							rs = stmt
									.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'PDBUserForPasswordChange'");
							if (rs != null && rs.next()) {
								stmt.executeUpdate("DROP TABLE PDBUserForPasswordChange ");
							}
						}

						catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						if (stmt != null) {
							stmt.close();
						}
						if (rs != null) {
							rs.close();
						}
						//convert the existing licences
						int flexibilityCount = 0;
						// FlexibilityCount from PDBCabinet goes into every licence built below;
						// any SQLException leaves it at 0.
						try {
							stmt = connection.createStatement();
							rs = stmt.executeQuery("SELECT FlexibilityCount FROM PDBCabinet");
							if (rs.next()) {
								flexibilityCount = rs.getInt(1);
								rs.close();
							}
						} catch (SQLException e) {
							flexibilityCount = 0;
						}

						// Licences are rebuilt from PDBApplicationLicenseDetails, read with NOLOCK
						// so no shared locks are taken. Columns are read by position: 2
						// application name, 5 client name, 6 licences, 8 fixed users, 10 maximum
						// logins, then every second column up to 26 for the remaining counts and
						// the environment type, so a change to that table's column order changes
						// what is passed.
						String query = "Select * from PDBApplicationLicenseDetails WITH (NOLOCK)";
						Statement statmt = connection.createStatement();
						ResultSet rs = statmt.executeQuery(query);
						boolean valueExists = false;
						if (rs != null) {
							while (rs.next()) {
								valueExists = true;
								// SQL Server reads the text columns with getNString; Oracle and
								// PostgreSQL use getString.
								String appName = rs.getNString(2);
								String clientName = rs.getNString(5);
								int noOfLicences = rs.getInt(6);
								int noOfFixedUserLicense = rs.getInt(8);
								int MaxNoOfLoginUsers = rs.getInt(10);
								int noOfSUserLicense = rs.getInt(12);
								int concurrentSTypeLic = rs.getInt(14);
								int noOfExternalPortalUser = rs.getInt(16);
								int concurrentExtPortalUserLic = rs.getInt(18);
								int noOfInternalPortalUser = rs.getInt(20);
								int concurrentIntPortalUserLic = rs.getInt(22);
								int noOfDefaultSystemUser = rs.getInt(24);
								String envType = rs.getNString(26);
								int noOfTrailDays = 0;
								// One CreateLicense call per details row, with database code 1 for
								// SQL Server (2 for Oracle and 3 for PostgreSQL in their branches)
								// and a new Statement each time; trial days are always passed as
								// 0.
								new CreateLicense().createLicenses(1, connection.createStatement(), connection,
										noOfLicences, MaxNoOfLoginUsers, noOfFixedUserLicense,
										noOfSUserLicense, noOfExternalPortalUser,
										noOfInternalPortalUser, noOfDefaultSystemUser,
										concurrentSTypeLic, concurrentExtPortalUserLic,concurrentIntPortalUserLic, 
										flexibilityCount,noOfTrailDays,
										DatabaseTransactionServer.charSet,clientName,appName,envType);
							}
							rs.close();
							rs = null;
							statmt.close();
							statmt = null;
						}
						// With no details rows, one licence set is built from the older storage:
						// licence count and login limit from PDBCabinet, and the per-user-type
						// limits from PDBLicense. If PDBLicense cannot be read, those limits stay
						// 0; client, application and environment are passed as null.
						if (!valueExists) {
							int noOfLicences = 0;
							int MaxNoOfLoginUsers = 0;
							stmt = connection.createStatement();
							rs = stmt.executeQuery("SELECT License, MaxNoOfLoginUsers FROM PDBCabinet");
							if (rs.next()) {
								noOfLicences = rs.getInt(1);
								MaxNoOfLoginUsers = rs.getInt(2);
								rs.close();
							}

							int noOfFixedUserLicense = 0;
							int noOfSUserLicense = 0;
							int noOfExternalPortalUser = 0;
							int noOfInternalPortalUser = 0;
							int noOfDefaultSystemUser = 0;
							int concurrentSTypeLic = 0; 
							int concurrentExtPortalUserLic = 0;
							int concurrentIntPortalUserLic = 0; 
							int noOfTrailDays = 0;
							try {
								rs = stmt
										.executeQuery(
										"SELECT MaxNoOfFixedUsers,MaxNoOfSUsers, MaxNoOfExternalPortalUsers" +
										",MaxNoOfInternalPortalUsers,DefaultSystemUsers, MaxLoginSUsers, " +
										"MaxLoginExternalPortalUsers, MaxLoginInternalPortalUsers FROM PDBLicense");
								if (rs.next()) {
									noOfFixedUserLicense = rs.getInt(1);
									noOfSUserLicense = rs.getInt(2);
									noOfExternalPortalUser = rs.getInt(3);
									noOfInternalPortalUser = rs.getInt(4);
									noOfDefaultSystemUser = rs.getInt(5);
									concurrentSTypeLic = rs.getInt(6); 
									concurrentExtPortalUserLic = rs.getInt(7);
									concurrentIntPortalUserLic = rs.getInt(8);
									rs.close();
								}
							} catch (SQLException e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}

							new CreateLicense().createLicenses(1, stmt, connection, noOfLicences,
									MaxNoOfLoginUsers, noOfFixedUserLicense, noOfSUserLicense,
									noOfExternalPortalUser, noOfInternalPortalUser,noOfDefaultSystemUser,
									concurrentSTypeLic, concurrentExtPortalUserLic,concurrentIntPortalUserLic, 
									flexibilityCount, noOfTrailDays,
									DatabaseTransactionServer.charSet,null,null,null);
							stmt.close();
							stmt = null;
						}
						// upgrade the OMNI process configuration strings to valid formats
						updateOmniProcessString(tempJtsBuildVersionNo,
								strDatabaseType, connection);
						// upgrade search string of documents
						if (tempJtsBuildVersionNo < 10100) {
							// Search and web API configuration are upgraded only for stored
							// versions below 10100, e.g. 9100 or an unparsable version read as 0,
							// but not 10100 itself.
							UpgradeSearchConfiguration.updateSearchString(strDatabaseType,
									connection);
							UpgradeWebAPIConfiguration.updateWebAPIConfiguration(strDatabaseType,connection);
						}

						stmt = connection.createStatement();
						if (chCompileFlag == 'Y') {
							// With chCompileFlag 'Y' the full compile is bracketed by COMPILE rows
							// in PDBUpdateStatus; on SQL Server the insert leaves out STEPNUMBER
							// because the server fills that IDENTITY column.
							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values ('COMPILE',"
											+ "'Before Compiling Procedures',getdate(),getdate(),'COMPILING')");
							pstmt.execute();
							pstmt.close();

							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");

							// update new build version into the Cabinet table
							stmt = connection.createStatement();
							// BuildVersion is stored only inside the compile branch, so a run with
							// the flag 'N' keeps the old version and the next run sees the
							// mismatch again.
							stmt.executeUpdate("UPDATE PDBCabinet SET BuildVersion = \'"
									+ jtsBuildVersionNo.trim() + "\'");

							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values ('COMPILE',"
											+ "'After Compiling Procedures',getdate(),getdate(),'COMPILED')");
							pstmt.execute();
							pstmt.close();
						}

					} else if (chCabinetType == 'I') {
						// 'I' scripts are split and run like the repository script. With
						// chCompileFlag 'Y', procedures are then compiled and the BUILDVERSION
						// code is updated; on SQL Server that row is only updated, never inserted,
						// so a cabinet without it keeps reading version 0.
						StringTokenizer st = new StringTokenizer(svrXml.toString(), ";");
						while (st.hasMoreTokens()) {
							String CommandStr2 = st.nextToken();
							rs = stmt.executeQuery(CommandStr2);
							if (rs != null) {
								rs.close();
							}
							stmt.close();
							stmt = connection.createStatement();
						}
						if (chCompileFlag == 'Y') {
							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values ('COMPILE',"
											+ "'Before Compiling Procedures',getdate(),getdate(),'COMPILING')");
							pstmt.execute();
							pstmt.close();
							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");

							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values ('COMPILE',"
											+ "'After Compiling Procedures',getdate(),getdate(),'COMPILED')");
							pstmt.execute();
							pstmt.close();
							// update new isrvr build version into the ISErrCodes table
							stmt.executeUpdate("UPDATE ISErrCodes SET ErrorCode = "
									+ jtsIsrvrBuildVersionNo + " WHERE ErrorMessage = 'BUILDVERSION'");
						}
					}
				}
			} else if (strDatabaseType.equals("oracle")) {
				// On Oracle, STEPNUMBER is a plain NUMBER, so the UPDATESTATUSID sequence is
				// dropped and recreated to start at 1, and status rows take their step numbers
				// from it.
				if (chCabinetType == 'R') {

					try {
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT column_name FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'PDBUPDATESTATUS' AND column_name = 'STEPNUMBER'");
						if (rs != null && rs.next()) {
							stmt.executeUpdate("DROP TABLE PDBUPDATESTATUS");
						}

						stmt.executeUpdate("CREATE TABLE PDBUPDATESTATUS "
								+ "( STEPNUMBER   NUMBER(10), " + "STEPS        VARCHAR2(510), "
								+ "STEPDETAILS  VARCHAR2(510), " + "STARTDATE    DATE, "
								+ "ENDDATE      DATE, " + "STATUS       VARCHAR2(40) " + ")");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					try {
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT 1 FROM USER_SEQUENCES WHERE SEQUENCE_NAME='UPDATESTATUSID'");
						if (rs != null && rs.next()) {
							stmt.executeUpdate("DROP SEQUENCE UPDATESTATUSID");
						}
						stmt.executeUpdate("CREATE SEQUENCE UPDATESTATUSID"
								+ " INCREMENT BY 1 START WITH 1");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					// Same version check as on SQL Server; a mismatch also fixes the paths of the
					// Oracle extension, index, LogInsert, LogUpdate and SYSDATE1 scripts, all in
					// the docdb folder.
					findService = new NGOFindService();
					jtsBuildVersionNo = findService.getVersionNo().trim();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					try {
						stmt = connection.createStatement();
						rs = stmt.executeQuery("SELECT BuildVersion FROM PDBCabinet");
						if (rs != null && rs.next()) {
							panBuildVersionNo = rs.getString(1).trim();
							if (rs.wasNull()) {
								panBuildVersionNo = "";
							}
						} else {
							panBuildVersionNo = "";
						}
					} catch (Exception e) {
						panBuildVersionNo = "";
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}

					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					if (panBuildVersionNo.equalsIgnoreCase("")
							|| !panBuildVersionNo.equalsIgnoreCase(jtsBuildVersionNo)) {
						chUpdateFlag = 'Y';
						strFileName = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "docdb" + File.separatorChar + procName
								+ ".sql";
						strPrtUpdateScriptExt = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "PRTUpdateScriptExt.sql";
						strPrtUpdateScriptExt1 = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "PRTUpdateScriptExt1.sql";
						strPrtUpdateScrip_index = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "PRTUpdateScript_index.sql";
						strFunName1 = PropPath + File.separatorChar + "oracle" + File.separatorChar
								+ "docdb" + File.separatorChar + "LogInsert.sql";
						strFunName2 = PropPath + File.separatorChar + "oracle" + File.separatorChar
								+ "docdb" + File.separatorChar + "LogUpdate.sql";
						strSysDate1 = PropPath + File.separatorChar + "oracle" + File.separatorChar
								+ "docdb" + File.separatorChar + "SYSDATE1.sql";
					}
				} else if (chCabinetType == 'I') {

					// The 'I' log has the same layout, with its own ISUPDATESTATUSID sequence.
					try {
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT column_name FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'ISUPDATESTATUS' AND column_name = 'STEPNUMBER'");
						if (rs != null && rs.next()) {
							stmt.executeUpdate("DROP TABLE ISUPDATESTATUS");
						}
						stmt.executeUpdate("CREATE TABLE ISUPDATESTATUS ("
								+ " STEPNUMBER   NUMBER(10), STEPS        VARCHAR2(510),"
								+ " STEPDETAILS  VARCHAR2(510)," + " STARTDATE    DATE,"
								+ " ENDDATE      DATE," + " STATUS       VARCHAR2(40)" + " )");

					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					try {
						stmt = connection.createStatement();
						rs = stmt
								.executeQuery("SELECT 1 FROM USER_SEQUENCES WHERE SEQUENCE_NAME='ISUPDATESTATUSID'");
						if (rs != null && rs.next()) {
							stmt.executeUpdate("DROP SEQUENCE ISUPDATESTATUSID");
						}
						stmt.executeUpdate("CREATE SEQUENCE ISUPDATESTATUSID"
								+ " INCREMENT BY 1 START WITH 1");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					findService = new NGOFindService();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
					if (rs != null && rs.next()) {
						isrvrBuildVersionNo = rs.getInt(1);
						isrvrBuildVersionNo = rs.wasNull() ? 0 : isrvrBuildVersionNo;
					} else {
						isrvrBuildVersionNo = 0;
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					// An Oracle 'I' upgrade reuses SYSDATE1, LogInsert and LogUpdate from the
					// docdb folder, together with the isrvr update script.
					if (isrvrBuildVersionNo != jtsIsrvrBuildVersionNo) {
						chUpdateFlag = 'Y';
						strFileName = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "isrvr" + File.separatorChar + procName
								+ ".sql";
						strSysDate1 = PropPath + File.separatorChar + "oracle"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "SYSDATE1.sql";
						strFunName1 = PropPath + File.separatorChar + "oracle" + File.separatorChar
								+ "docdb" + File.separatorChar + "LogInsert.sql";
						strFunName2 = PropPath + File.separatorChar + "oracle" + File.separatorChar
								+ "docdb" + File.separatorChar + "LogUpdate.sql";
					}
				}
				// Each Oracle script is read and decoded whole, with carriage returns replaced by
				// spaces, and sent as one statement rather than split on ';'. The order matters:
				// SYSDATE1, LogInsert and LogUpdate are created first, then the update script that
				// defines procName.
				if (chUpdateFlag == 'Y') {
					stmt = connection.createStatement();
					sysdate1Xml = new StringBuilder();
					File file;
					File sysdateFile = new File(strSysDate1);
					br = new FileInputStream(strSysDate1);
					long sysdateLen = sysdateFile.length();
					byte[] sysdateBytes = new byte[(int) sysdateLen];
					br.read(sysdateBytes);
					sysdate1Xml = new StringBuilder(new String(JTSSecurity.decode(sysdateBytes),
							"8859_1").replace('\r', ' '));
					br.close();
					br = null;
					stmt.execute(sysdate1Xml.toString());
					
					// execute LogInsert.sql and LogUpdate.sql
					funXml1 = new StringBuilder();

					File funFile1 = new File(strFunName1);
					br = new FileInputStream(strFunName1);
					long funLen1 = funFile1.length();
					byte[] funBytes1 = new byte[(int) funLen1];

					br.read(funBytes1);

					funXml1 = new StringBuilder(new String(JTSSecurity.decode(funBytes1), "8859_1").replace('\r',
					' '));
					br.close();
					br = null;

					stmt.execute(funXml1.toString());
					
					funXml2 = new StringBuilder();

					File funFile2 = new File(strFunName2);
					br = new FileInputStream(strFunName2);
					long funLen2 = funFile2.length();
					byte[] funBytes2 = new byte[(int) funLen2];

					br.read(funBytes2);

					funXml2 = new StringBuilder(new String(JTSSecurity.decode(funBytes2), "8859_1").replace('\r',
					' '));
					br.close();
					br = null;

					stmt.execute(funXml2.toString());

					svrXml = new StringBuilder();

					file = new File(strFileName);
					br = new FileInputStream(strFileName);
					long fileLen = file.length();
					byte[] fileBytes = new byte[(int) fileLen];

					br.read(fileBytes);

					svrXml = new StringBuilder(new String(JTSSecurity.decode(fileBytes), "8859_1").replace('\r',
					' '));

					br.close();
					br = null;

					stmt.execute(svrXml.toString());

					// The routine created by the update script is called as {call procName(?)}
					// with one INTEGER out parameter, whose value goes into dbStatus.
					cstmt = connection.prepareCall("{call " + procName + "(?)}");
					cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
					cstmt.execute();
					int dbStatus = cstmt.getInt(1);

					cstmt.close();

					// Repository only: PRTUpdateScriptExt is created and called, then
					// PRTUpdateScriptExt1 for some older versions, and PRTUpdateScript_index last,
					// with no parameters.
					if (chCabinetType == 'R') { // Repository upgrade
						prtUpdateScriptExtXml = new StringBuilder();
						File prtExtFile = new File(strPrtUpdateScriptExt);
						br = new FileInputStream(strPrtUpdateScriptExt);
						long prtExtLen = prtExtFile.length();
						byte[] prtExtBytes = new byte[(int) prtExtLen];

						br.read(prtExtBytes);
						prtUpdateScriptExtXml = new StringBuilder(new String(JTSSecurity
								.decode(prtExtBytes), "8859_1").replace('\r', ' '));
						br.close();
						br = null;
						stmt.execute(prtUpdateScriptExtXml.toString());

						cstmt = connection.prepareCall("{call PRTUpdateScriptExt (?)}");
						cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
						cstmt.execute();

						dbStatus = cstmt.getInt(1);

						cstmt.close();

						// PRTUpdateScriptExt1 runs only when the old version's first digit is
						// below 7 and not 1
						if (Character.getNumericValue(panBuildVersionNo.charAt(0)) < 7
								&& Character.getNumericValue(panBuildVersionNo.charAt(0)) != 1) {
							// Reached when the stored version's first character has a numeric
							// value below 7 other than 1: "6.0.2" gives 6 and runs it, while
							// "1..." and "7..." skip it; a character with no numeric value gives
							// -1 and also runs it.
							prtUpdateScriptExt1Xml = new StringBuilder();
							File prtExt1File = new File(strPrtUpdateScriptExt1);
							br = new FileInputStream(strPrtUpdateScriptExt1);
							long prtExt1Len = prtExt1File.length();
							byte[] prtExt1Bytes = new byte[(int) prtExt1Len];

							br.read(prtExt1Bytes);
							prtUpdateScriptExt1Xml = new StringBuilder(new String(JTSSecurity
									.decode(prtExt1Bytes), "8859_1").replace('\r', ' '));
							br.close();
							br = null;
							stmt.execute(prtUpdateScriptExt1Xml.toString());

							cstmt = connection.prepareCall("{call PRTUpdateScriptExt1 (?)}");
							cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
							cstmt.execute();
							dbStatus = cstmt.getInt(1);
							cstmt.close();

						}

						prtUpdateScript_indexXml = new StringBuilder();
						File prtIndexFile = new File(strPrtUpdateScrip_index);
						br = new FileInputStream(strPrtUpdateScrip_index);
						long prtIndexLen = prtIndexFile.length();
						byte[] prtIndexBytes = new byte[(int) prtIndexLen];

						br.read(prtIndexBytes);
						prtUpdateScript_indexXml = new StringBuilder(new String(JTSSecurity
								.decode(prtIndexBytes), "8859_1").replace('\r', ' '));
						br.close();
						br = null;
						stmt.execute(prtUpdateScript_indexXml.toString());

						cstmt = connection.prepareCall("{call PRTUpdateScript_index ()}");
						cstmt.execute();
						cstmt.close();
					}

					if (chCabinetType == 'R') { // Repository upgrade

						/*
						 * Verify if there are any other steps that need to be run based on the
						 * build version
						 */

						int startPos = panBuildVersionNo.indexOf(".");
						// Same dotted-to-number conversion as in the SQL Server branch.
						int endPos = panBuildVersionNo.lastIndexOf(".");
						int tempJtsBuildVersionNo = 0;
						if (panBuildVersionNo == "") {
							tempJtsBuildVersionNo = 0;
						} else {
							try {
								tempJtsBuildVersionNo = Integer.parseInt(panBuildVersionNo
										.substring(0, startPos)
										+ panBuildVersionNo.substring(startPos + 1, endPos)
										+ panBuildVersionNo.substring(endPos + 1));
							} catch (Exception e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}
						}

						// Oracle re-encodes every PDBUser row directly, not only those listed in
						// PDBUserForPasswordChange, with the same upper-case encoding and
						// reset-flag updates as on SQL Server.
						if (tempJtsBuildVersionNo <= 3066) {
							StringBuilder scrambledPassword = new StringBuilder();

							rs = stmt
									.executeQuery("Select UserIndex, UserName,Password From PDBUser");

							ResultSetMetaData rsmd = rs.getMetaData();
							String secretType = rsmd.getColumnTypeName(3);
							byte[] encodedSecret = null;

							while (rs.next()) {
								if (secretType.trim().toUpperCase(Locale.ENGLISH).indexOf(
										"VARCHAR") != -1) {
									userIndex = rs.getString(1);
									userName = rs.getString(2);
									usrSecretWord = rs.getString(3);
									encodedSecret = JTSSecurity.encode(usrSecretWord.trim()
											.toUpperCase(Locale.ENGLISH).getBytes(
													DatabaseTransactionServer.charSet));

								} else {
									userIndex = rs.getString(1);
									userName = rs.getString(2);
									secret = rs.getBytes(3);

									if (secret == null) {
										usrSecretWord = "PLACEHOLDER_PASSWORD".trim();
									} else {

										usrSecretWord = new String(secret, "8859_1");
										byte[] key = new byte[6];
										key[0] = (byte) 0;
										key[1] = (byte) 0;
										key[2] = (byte) 0;
										key[3] = (byte) 0;
										key[4] = (byte) 0;
										key[5] = (byte) 0;

										ByteArrayOutputStream os = new ByteArrayOutputStream();
										Cryptography.decrypt(usrSecretWord.getBytes("ISO8859_1"),
												os, key);

										/* Get output data in bytes */
										byte[] encryptedData = os.toByteArray();
										os.close();
										usrSecretWord = new String(encryptedData, "ISO8859_1");
									}
									//get secret in accord to its uppercase and convert it to byte
									encodedSecret = JTSSecurity.encode(usrSecretWord.trim()
											.toUpperCase(Locale.ENGLISH).getBytes(
													DatabaseTransactionServer.charSet));
								}
								pstmt = connection
										.prepareStatement("UPDATE PDBUser  SET Password = ? WHERE UserIndex = ?");
								pstmt.setBytes(1, encodedSecret);
								pstmt.setString(2, userIndex);
								pstmt.executeUpdate();

								pstmt.close();

								pstmt = connection
										.prepareStatement("UPDATE USERSECURITY SET ResetPasswordFlag = ? WHERE UserIndex > ? AND UserIndex = ?");
								pstmt.setString(1, String.valueOf('Y'));
								pstmt.setInt(2, 1);
								pstmt.setString(3, userIndex);
								pstmt.executeUpdate();

								pstmt.close();
							}
						}
						//convert the existing licences
						int flexibilityCount = 0;
						// These queries reuse the single stmt; running a new query on a Statement
						// closes the result set it returned before.
						try {
							rs = stmt.executeQuery("SELECT FlexibilityCount FROM PDBCabinet");
							if (rs.next()) {
								flexibilityCount = rs.getInt(1);
								rs.close();
							}
						} catch (SQLException e) {
							flexibilityCount = 0;
						}

						String query = "Select * from PDBApplicationLicenseDetails";
						Statement statmt = connection.createStatement();
						ResultSet rs = statmt.executeQuery(query);
						boolean valueExists = false;
						if (rs != null) {
							while (rs.next()) {
								valueExists = true;
								String appName = rs.getString(2);
								String clientName = rs.getString(5);
								int noOfLicences = rs.getInt(6);
								int noOfFixedUserLicense = rs.getInt(8);
								int MaxNoOfLoginUsers = rs.getInt(10);
								int noOfSUserLicense = rs.getInt(12);
								int concurrentSTypeLic = rs.getInt(14);
								int noOfExternalPortalUser = rs.getInt(16);
								int concurrentExtPortalUserLic = rs.getInt(18);
								int noOfInternalPortalUser = rs.getInt(20);
								int concurrentIntPortalUserLic = rs.getInt(22);
								int noOfDefaultSystemUser = rs.getInt(24);
								String envType = rs.getString(26);
								int noOfTrailDays = 0;
								new CreateLicense().createLicenses(2, connection.createStatement(), connection,
										noOfLicences, MaxNoOfLoginUsers, noOfFixedUserLicense,
										noOfSUserLicense, noOfExternalPortalUser,
										noOfInternalPortalUser, noOfDefaultSystemUser,
										concurrentSTypeLic, concurrentExtPortalUserLic,concurrentIntPortalUserLic, 
										flexibilityCount, noOfTrailDays,
										DatabaseTransactionServer.charSet,clientName,appName,envType);
							}
							rs.close();
							rs = null;
							statmt.close();
							statmt = null;
						}
						// Fallback when no details rows exist, as on SQL Server, with database
						// code 2.
						if (!valueExists) {
							int noOfLicences = 0;
							int MaxNoOfLoginUsers = 0;
							stmt = connection.createStatement();
							rs = stmt.executeQuery("SELECT License, MaxNoOfLoginUsers FROM PDBCabinet");
							if (rs.next()) {
								noOfLicences = rs.getInt(1);
								MaxNoOfLoginUsers = rs.getInt(2);
								rs.close();
							}

							int noOfFixedUserLicense = 0;
							int noOfSUserLicense = 0;
							int noOfExternalPortalUser = 0;
							int noOfInternalPortalUser = 0;
							int noOfDefaultSystemUser = 0;
							int concurrentSTypeLic = 0; 
							int concurrentExtPortalUserLic = 0;
							int concurrentIntPortalUserLic = 0; 
							int noOfTrailDays =0;
							try {
								rs = stmt
										.executeQuery("SELECT MaxNoOfFixedUsers,MaxNoOfSUsers, MaxNoOfExternalPortalUsers" +
										",MaxNoOfInternalPortalUsers,DefaultSystemUsers, MaxLoginSUsers, " +
										"MaxLoginExternalPortalUsers, MaxLoginInternalPortalUsers FROM PDBLicense");
								if (rs.next()) {
									noOfFixedUserLicense = rs.getInt(1);
									noOfSUserLicense = rs.getInt(2);
									noOfExternalPortalUser = rs.getInt(3);
									noOfInternalPortalUser = rs.getInt(4);
									noOfDefaultSystemUser = rs.getInt(5);
									concurrentSTypeLic = rs.getInt(6); 
									concurrentExtPortalUserLic = rs.getInt(7);
									concurrentIntPortalUserLic = rs.getInt(8);
									rs.close();
								}
							} catch (Exception e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}
							new CreateLicense().createLicenses(2, stmt, connection, noOfLicences,
									MaxNoOfLoginUsers, noOfFixedUserLicense, noOfSUserLicense,
									noOfExternalPortalUser, noOfInternalPortalUser,noOfDefaultSystemUser,
									concurrentSTypeLic, concurrentExtPortalUserLic,concurrentIntPortalUserLic, 
									flexibilityCount,noOfTrailDays,
									DatabaseTransactionServer.charSet,null,null,null);
							stmt = null;
						}
						// upgrade the OMNI process configuration strings to valid formats
						updateOmniProcessString(tempJtsBuildVersionNo,
								strDatabaseType, connection);

						// upgrade search string of documents
						if (tempJtsBuildVersionNo < 10100) {
							UpgradeSearchConfiguration.updateSearchString(strDatabaseType,
									connection);
							UpgradeWebAPIConfiguration.updateWebAPIConfiguration(strDatabaseType,
									connection);
						}

						// A fresh statement for the compile step and the BuildVersion update.
						stmt = connection.createStatement();
						if (chCompileFlag == 'Y') {
							// Each status row takes its step number from UpdateStatusId.NextVal,
							// fetched first and bound as the first value, e.g. 1 for 'Before
							// Compiling Procedures' and 2 for the after row, if nothing else drew
							// from the freshly created sequence.
							rs = stmt
									.executeQuery("select UpdateStatusId.NextVal from dual");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}
							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values (?,'COMPILE',"
											+ "'Before Compiling Procedures',sysdate,sysdate,'COMPILING')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();

							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");

							// update new build version into the Cabinet table
							stmt.executeUpdate("UPDATE PDBCabinet SET BuildVersion = \'"
									+ jtsBuildVersionNo.trim() + "\'");

							rs = stmt
									.executeQuery("select UpdateStatusId.NextVal from dual");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}
							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values (?,'COMPILE',"
											+ "'After Compiling Procedures',sysdate,sysdate,'COMPILED')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();
						}
					} else if (chCabinetType == 'I') {
						// The 'I' compile rows take their numbers from ISUpdateStatusId in the
						// same way.
						if (chCompileFlag == 'Y') {
							rs = stmt
									.executeQuery("select ISUpdateStatusId.NextVal from dual");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}

							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values (?,'COMPILE',"
											+ "'Before Compiling Procedures',sysdate,sysdate,'COMPILING')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();
							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");
							rs = stmt
									.executeQuery("select ISUpdateStatusId.NextVal from dual");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}

							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values (?,'COMPILE',"
											+ "'After Compiling Procedures',sysdate,sysdate,'COMPILED')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();

							// The BUILDVERSION row is updated when present and inserted otherwise,
							// so after a compiled 'I' upgrade the next version check finds the
							// server's version.
							rs = stmt
									.executeQuery(" SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
							if (rs != null && rs.next()) {
								stmt.executeUpdate("UPDATE ISErrCodes SET ErrorCode = "
										+ jtsIsrvrBuildVersionNo + " WHERE ErrorMessage = 'BUILDVERSION'");
							} else {
								stmt
										.executeUpdate("INSERT INTO ISErrCodes (ErrorCode, ErrorMessage) VALUES"
												+ "(" + jtsIsrvrBuildVersionNo + ", 'BUILDVERSION')");
							}
						}
					}

					stmt.close();
				}
			} else if (strDatabaseType.equals("postgres")) {
				// PostgreSQL checks existence in PG_TABLES and PG_CLASS with lower-case names,
				// because unquoted identifiers are stored folded to lower case. These steps have
				// no try of their own, so a failure ends the upgrade through the outer handlers.
				if (chCabinetType == 'R') {
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT 1 FROM PG_TABLES WHERE TABLENAME = 'pdbupdatestatus'");
					if (rs != null && rs.next()) {
						stmt.executeUpdate("DROP TABLE PDBUPDATESTATUS");
					}
					stmt.executeUpdate("CREATE TABLE PDBUPDATESTATUS "
							+ "( STEPNUMBER INT8, STEPS VARCHAR(510), "
							+ "STEPDETAILS VARCHAR(510), STARTDATE TIMESTAMP,"
							+ " ENDDATE TIMESTAMP, STATUS VARCHAR(40) )");
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					stmt = connection.createStatement();
					// RELKIND 'S' limits the match to sequences.
					rs = stmt
							.executeQuery("SELECT 1 FROM PG_CLASS WHERE RELNAME='updatestatusid' AND RELKIND = 'S'");
					if (rs != null && rs.next()) {
						stmt.executeUpdate("DROP SEQUENCE UPDATESTATUSID");
					}
					stmt.executeUpdate("CREATE SEQUENCE UPDATESTATUSID"
							+ " INCREMENT BY 1 START WITH 1");
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}

					findService = new NGOFindService();
					jtsBuildVersionNo = findService.getVersionNo().trim();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;

					try {
						stmt = connection.createStatement();
						rs = stmt.executeQuery("SELECT BuildVersion FROM PDBCabinet");
						if (rs != null && rs.next()) {
							panBuildVersionNo = rs.getString(1).trim();
							if (rs.wasNull()) {
								panBuildVersionNo = "";
							}
						} else {
							panBuildVersionNo = "";
						}
					} catch (Exception e) {
						panBuildVersionNo = "";
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					if (panBuildVersionNo.equalsIgnoreCase("")
							|| !panBuildVersionNo.equalsIgnoreCase(jtsBuildVersionNo)) {
						chUpdateFlag = 'Y';
						strFileName = PropPath + File.separatorChar + "postgres"
								+ File.separatorChar + "docdb" + File.separatorChar + procName
								+ ".sql";

						// On PostgreSQL the helper script run first is GetNameOrPath.sql from the
						// docdb folder, for both repository and 'I' upgrades.
						strSysDate1 = PropPath + File.separatorChar + "postgres"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "GetNameOrPath.sql";

					}
				} else if (chCabinetType == 'I') {
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT 1 FROM PG_TABLES WHERE TABLENAME = 'isupdatestatus'");
					if (rs != null && rs.next()) {
						stmt.executeUpdate("DROP TABLE ISUPDATESTATUS");
					}

					stmt.executeUpdate("CREATE TABLE ISUpdateStatus "
							+ "( STEPNUMBER INT8, STEPS VARCHAR(510),"
							+ " STEPDETAILS VARCHAR(510), STARTDATE TIMESTAMP,"
							+ " ENDDATE TIMESTAMP, STATUS VARCHAR(40) )");
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT 1 FROM PG_CLASS WHERE RELNAME='isupdatestatusid' AND RELKIND = 'S'");
					if (rs != null && rs.next()) {
						stmt.executeUpdate("DROP SEQUENCE ISUPDATESTATUSID");
					}
					stmt.executeUpdate("CREATE SEQUENCE ISUPDATESTATUSID"
							+ " INCREMENT BY 1 START WITH 1");
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					findService = new NGOFindService();
					jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;
					stmt = connection.createStatement();
					rs = stmt
							.executeQuery("SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
					if (rs != null && rs.next()) {
						isrvrBuildVersionNo = rs.getInt(1);
						isrvrBuildVersionNo = rs.wasNull() ? 0 : isrvrBuildVersionNo;
					} else {
						isrvrBuildVersionNo = 0;
					}
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					// Same integer comparison as the other 'I' branches.
					if (isrvrBuildVersionNo != jtsIsrvrBuildVersionNo) {
						chUpdateFlag = 'Y';
						strFileName = PropPath + File.separatorChar + "postgres"
								+ File.separatorChar + "isrvr" + File.separatorChar + procName
								+ ".sql";
						strSysDate1 = PropPath + File.separatorChar + "postgres"
								+ File.separatorChar + "docdb" + File.separatorChar
								+ "GetNameOrPath.sql";

					}
				}

				// PostgreSQL scripts are read as plain ISO-8859-1 text without JTSSecurity.decode,
				// carriage returns replaced by spaces, and each is sent whole as one statement.
				if (chUpdateFlag == 'Y') {

					stmt = connection.createStatement();
					sysdate1Xml = new StringBuilder();
					File sysdateFile = new File(strSysDate1);
					br = new FileInputStream(strSysDate1);
					long sysdateLen = sysdateFile.length();
					byte[] sysdateBytes = new byte[(int) sysdateLen];
					br.read(sysdateBytes);
					sysdate1Xml = new StringBuilder(new String(sysdateBytes, "8859_1").replace('\r',
					' '));
					br.close();
					br = null;
					stmt.execute(sysdate1Xml.toString());

					svrXml = new StringBuilder();
					File file = new File(strFileName);
					br = new FileInputStream(strFileName);
					long fileLen = file.length();
					byte[] fileBytes = new byte[(int) fileLen];
					br.read(fileBytes);
					svrXml = new StringBuilder(new String(fileBytes, "8859_1").replace('\r', ' '));
					br.close();
					br = null;
					stmt.execute(svrXml.toString());

					// The update function is called again and again with the step it last
					// returned, starting at 1, and each call is committed on its own: if it
					// returns 2, then 3, then 0, three calls run and the loop stops.
					int dbStatus = 1;

					// Autocommit is off only for the step loop so that each step commits exactly
					// once; it is switched back on afterwards.
					connection.setAutoCommit(false);
					
					// call the update function step by step until it reports no further step
					while (dbStatus > 0) {

						// The function is called through a SELECT, and its single result value is
						// the next step number.
						pstmtPost = connection.prepareStatement("Select " + procName + "(?)");
						pstmtPost.setInt(1, dbStatus);
						pstmtPost.execute();
						rs = pstmtPost.getResultSet();
						if (rs != null) {
							if (rs.next()) {
								dbStatus = rs.getInt(1);
							}
							rs.close();
							rs = null;
						}
						pstmtPost.close();
						pstmtPost = null;

						connection.commit();
					}

					connection.setAutoCommit(true);
					 

					if (chCabinetType == 'R') { // Repository upgrade

						/*
						 * Verify if there are any other steps that need to be run based on the
						 * build version
						 */

						int startPos = panBuildVersionNo.indexOf(".");
						// Same dotted-to-number conversion as in the other branches; PostgreSQL
						// has no password re-encoding step and goes straight to licence conversion
						// with database code 3.
						int endPos = panBuildVersionNo.lastIndexOf(".");
						int tempJtsBuildVersionNo = 0;
						if (panBuildVersionNo == "") {
							tempJtsBuildVersionNo = 0;
						} else {
							try {
								tempJtsBuildVersionNo = Integer.parseInt(panBuildVersionNo
										.substring(0, startPos)
										+ panBuildVersionNo.substring(startPos + 1, endPos)
										+ panBuildVersionNo.substring(endPos + 1));
							} catch (Exception e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}
						}

						int flexibilityCount = 0;
						try {
							rs = stmt.executeQuery("SELECT FlexibilityCount FROM PDBCabinet");
							if (rs.next()) {
								flexibilityCount = rs.getInt(1);
								rs.close();
							}
						} catch (SQLException e) {
							flexibilityCount = 0;
						}

						String query = "Select * from PDBApplicationLicenseDetails";
						Statement statmt = connection.createStatement();
						ResultSet rs = statmt.executeQuery(query);
						boolean valueExists = false;
						if (rs != null) {
							while (rs.next()) {
								valueExists = true;
								String appName = rs.getString(2);
								String clientName = rs.getString(5);
								int noOfLicences = rs.getInt(6);
								int noOfFixedUserLicense = rs.getInt(8);
								int MaxNoOfLoginUsers = rs.getInt(10);
								int noOfSUserLicense = rs.getInt(12);
								int concurrentSTypeLic = rs.getInt(14);
								int noOfExternalPortalUser = rs.getInt(16);
								int concurrentExtPortalUserLic = rs.getInt(18);
								int noOfInternalPortalUser = rs.getInt(20);
								int concurrentIntPortalUserLic = rs.getInt(22);
								int noOfDefaultSystemUser = rs.getInt(24);
								String envType = rs.getString(26);
								int noOfTrailDays = 0;
								new CreateLicense().createLicenses(3, connection.createStatement(), connection,
										noOfLicences, MaxNoOfLoginUsers, noOfFixedUserLicense,
										noOfSUserLicense, noOfExternalPortalUser,
										noOfInternalPortalUser, noOfDefaultSystemUser,
										concurrentSTypeLic, concurrentExtPortalUserLic,
										concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays,
										DatabaseTransactionServer.charSet,clientName,appName,envType);
							}
							rs.close();
							rs = null;
							statmt.close();
							statmt = null;
						}
						if (!valueExists) {
							int noOfLicences = 0;
							int MaxNoOfLoginUsers = 0;
							stmt = connection.createStatement();
							rs = stmt.executeQuery("SELECT License, MaxNoOfLoginUsers FROM PDBCabinet");
							if (rs.next()) {
								noOfLicences = rs.getInt(1);
								MaxNoOfLoginUsers = rs.getInt(2);
								rs.close();
							}

							int noOfFixedUserLicense = 0;
							int noOfSUserLicense = 0;
							int noOfExternalPortalUser = 0;
							int noOfInternalPortalUser = 0;
							int noOfDefaultSystemUser = 0;
							int concurrentSTypeLic = 0; 
							int concurrentExtPortalUserLic = 0;
							int concurrentIntPortalUserLic = 0; 
							int noOfTrailDays = 0;
							try {
								rs = stmt
										.executeQuery("SELECT MaxNoOfFixedUsers,MaxNoOfSUsers, MaxNoOfExternalPortalUsers" +
										",MaxNoOfInternalPortalUsers,DefaultSystemUsers, MaxLoginSUsers, " +
										"MaxLoginExternalPortalUsers, MaxLoginInternalPortalUsers FROM PDBLicense");
								if (rs.next()) {
									noOfFixedUserLicense = rs.getInt(1);
									noOfSUserLicense = rs.getInt(2);
									noOfExternalPortalUser = rs.getInt(3);
									noOfInternalPortalUser = rs.getInt(4);
									noOfDefaultSystemUser = rs.getInt(5);
									concurrentSTypeLic = rs.getInt(6); 
									concurrentExtPortalUserLic = rs.getInt(7);
									concurrentIntPortalUserLic = rs.getInt(8);
									rs.close();
								}
							} catch (Exception e) {
								DatabaseTransactionServer.writeErrorLog(null, null, "", e);
							}

							new CreateLicense().createLicenses(3, stmt, connection, noOfLicences,
									MaxNoOfLoginUsers, noOfFixedUserLicense, noOfSUserLicense,
									noOfExternalPortalUser, noOfInternalPortalUser,noOfDefaultSystemUser,
									concurrentSTypeLic, concurrentExtPortalUserLic,
									concurrentIntPortalUserLic, flexibilityCount,noOfTrailDays,
									DatabaseTransactionServer.charSet,null,null,null);
						}

						// upgrade the OMNI process configuration strings to valid formats
						updateOmniProcessString(tempJtsBuildVersionNo,
								strDatabaseType, connection);

						// upgrade search string of documents
						if (tempJtsBuildVersionNo < 10100) {
							UpgradeSearchConfiguration.updateSearchString(strDatabaseType,
									connection);
							if (tempJtsBuildVersionNo < 10100) {
								UpgradeWebAPIConfiguration.updateWebAPIConfiguration(
										strDatabaseType, connection);
							}
						}

						stmt = null;
						stmt = connection.createStatement();
						// Status rows take ids from NextVal('UpdateStatusId'), as in the other
						// branches.
						if (chCompileFlag == 'Y') {
							rs = stmt
									.executeQuery("select NextVal('UpdateStatusId')");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}

							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values (?,'COMPILE',"
											+ "'Before Compiling Procedures',now(),now(),'COMPILING')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();

							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");

							rs = stmt
									.executeQuery("select NextVal('UpdateStatusId')");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}
							pstmt = connection
									.prepareStatement("insert into PDBUpdateStatus values (?,'COMPILE',"
											+ "'After Compiling Procedures',now(),now(),'COMPILED')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();
						}
						// Here BuildVersion is written whether or not compilation was requested,
						// unlike SQL Server and Oracle, where it is written only after compiling.
						stmt.executeUpdate("UPDATE PDBCabinet SET BuildVersion = \'"
								+ jtsBuildVersionNo.trim() + "\'");
					} else if (chCabinetType == 'I') {
						// The 'I' compile and BUILDVERSION handling matches the Oracle branch,
						// with NextVal('ISUpdateStatusId') and now().
						if (chCompileFlag == 'Y') {
							rs = stmt
									.executeQuery("select NextVal('ISUpdateStatusId')");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}

							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values (?,'COMPILE',"
											+ "'Before Compiling Procedures',now(),now(),'COMPILING')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();

							status = new Compile().compileProcedures(connection, strDatabaseType,
									chCabinetType, "ALL");

							rs = stmt
									.executeQuery("select NextVal('ISUpdateStatusId')");
							if (rs != null && rs.next()) {
								id = rs.getInt(1);
							}

							pstmt = connection
									.prepareStatement("insert into ISUpdateStatus values (?,'COMPILE',"
											+ "'After Compiling Procedures',now(),now(),'COMPILED')");
							pstmt.setInt(1, id);
							pstmt.executeUpdate();
							rs.close();
							pstmt.close();
							rs = stmt
									.executeQuery(" SELECT ErrorCode FROM ISErrCodes WHERE ErrorMessage = 'BUILDVERSION'");
							if (rs != null && rs.next()) {
								stmt.executeUpdate("UPDATE ISErrCodes SET ErrorCode = "
										+ jtsIsrvrBuildVersionNo + " WHERE ErrorMessage = 'BUILDVERSION'");
							} else {
								stmt
										.executeUpdate("INSERT INTO ISErrCodes (ErrorCode, ErrorMessage) VALUES"
												+ "(" + jtsIsrvrBuildVersionNo + ", 'BUILDVERSION')");
							}
						}
					}
					// Closes the statement shared by both cabinet branches.
					stmt.close();
				}
			}

		} catch (JTSException jtsEx) {
			// A JTSException sets no errorCode, so the method returns false instead of throwing,
			// unless an earlier error already left errorCode nonzero.
			status = false;
			DatabaseTransactionServer.writeErrorLog(null, null, "", jtsEx);
		} catch (SQLException sqle) {
			// SQL errors are recorded as -1003 with the driver's message and later rethrown from
			// the finally block.
			status = false;
			DatabaseTransactionServer.writeErrorLog(null, null, "", sqle);
			errorCode = -1003;
			errorMessage = sqle.getMessage();
		} catch (Exception e) {
			// Any other error is recorded as -1001 and likewise rethrown after cleanup.
			status = false;
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage();
		} finally {
			// Closes whatever shared handles are still open; handles already nulled are skipped,
			// and a close failure is only logged.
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
			} catch (Exception fe) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", fe);
			}

			// Throws after cleanup, so callers see SQL and general errors as exceptions and other
			// failures as a false return.
			if (errorCode != 0) {
				throw new JTSException(errorCode, errorMessage);
			}
		}
		// The last compile result, or status as it stood before the call when no compile ran and
		// nothing failed.
		return status;
	}

	/**
	 * Runs one script file statement by statement without any version check: the file
	 * PropPath/<folder>/<docdb or isrvr>/<procName>.sql is read as ISO-8859-1, passed through
	 * ServerProperty.encodeData, split on delimiter, and each trimmed piece is encoded again and
	 * executed. A failing piece is logged with its text and the rest still run; chCompileFlag is
	 * not used and no error reaches the caller.
	 */
	public void runUpdateScript(Connection connection, String strDatabaseType, String procName,
			char chCabinetType, char chCompileFlag, String delimiter) {
		try {

			String strFileName = null;

			ResultSet rs = null;

			// Only 'R' and 'I' produce a path; any other cabinet type returns before touching the
			// database. An unrecognised database type leaves the path null, so opening the file
			// throws and the outer catch only logs it.
			if (strDatabaseType.equals("mssql")) {
				if (chCabinetType == 'R') {
					strFileName = PropPath + File.separatorChar + "mssql"
							+ File.separatorChar + "docdb" + File.separatorChar + procName
							+ ".sql";
				} else if (chCabinetType == 'I') {
					strFileName = PropPath + File.separatorChar + "mssql"
							+ File.separatorChar + "isrvr" + File.separatorChar + procName
							+ ".sql";
				} else {
					return;
				}
			} else if (strDatabaseType.equals("oracle")) {
				if (chCabinetType == 'R') {
					strFileName = PropPath + File.separatorChar + "oracle"
							+ File.separatorChar + "docdb" + File.separatorChar + procName
							+ ".sql";
				} else if (chCabinetType == 'I') {
					strFileName = PropPath + File.separatorChar + "oracle"
							+ File.separatorChar + "isrvr" + File.separatorChar + procName
							+ ".sql";
				} else {
					return;
				}
			} else if (strDatabaseType.equals("postgres")) {
				if (chCabinetType == 'R') {
					strFileName = PropPath + File.separatorChar + "oracle"
							+ File.separatorChar + "docdb" + File.separatorChar + procName
							+ ".sql";
				} else if (chCabinetType == 'I') {
					strFileName = PropPath + File.separatorChar + "oracle"
							+ File.separatorChar + "isrvr" + File.separatorChar + procName
							+ ".sql";
				} else {
					return;
				}
			}

			StringBuilder svrXml = new StringBuilder();

			FileInputStream br = new FileInputStream(strFileName);
			File file = new File(strFileName);
			long fileLen = file.length();
			byte[] fileBytes = new byte[(int) fileLen];

			br.read(fileBytes);
			// Unlike the upgrade scripts, this file is not passed through JTSSecurity.decode.
			svrXml = new StringBuilder(new String(fileBytes, "8859_1"));
			br.close();
			br = null;

			Statement stmt = connection.createStatement();
			// The whole text is encoded before splitting, so the delimiter is looked for in the
			// encoded text.
			StringTokenizer st = new StringTokenizer(ServerProperty.encodeData(svrXml.toString()),
					delimiter);
			String query = null;
			while (st.hasMoreTokens()) {
				try {
					// Carriage returns become spaces before each piece runs with executeUpdate on
					// the one shared Statement.
					query = ServerProperty.encodeData(st.nextToken().trim());
					stmt.executeUpdate(query.replace('\r', ' '));
				} catch (SQLException sqle) {
					// Per-statement failures are logged with the failing text and the loop
					// continues with the next piece.
					DatabaseTransactionServer.writeErrorLog(null, null, "", sqle);
					DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query
							+ ": has Error :" + sqle.getMessage() + ":" + sqle);
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query
							+ ": has Error :" + e.getMessage() + ":" + e);
				}
			}
		} catch (Exception fullException) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", fullException);
		}

	}

	/**
	 * Method called to parse the inputOPXMLStr and add any nodes if it is not present and also
	 * updating the value if required
	 * 
	 * @param procssType Process Type the process type for which the inputOPXMLStr is used
	 * @param inputOPXMLStr OMNI Process Inputs in XML format which needs to be parsed and updated if
	 *            required
	 * @return String Updated <b>inputOPXMLStr</b>
	 */
	private String processFileString(String procssType, String inputOPXMLStr) {
		// Returns the rewritten XML, or the empty string when no change applies: when the XML
		// already contains submissionfolderid, when the process type is neither OPConfiguration
		// nor createFileTool, or when the XML names the Process File or Create File entry.
		// updateOmniProcessString treats the empty result as already updated.
		String inputStr = "";
		if (inputOPXMLStr.indexOf("submissionfolderid") == -1) {// check for existence of
			// nodes we are searching for

			if (("OPConfiguration".equals(procssType))
					&& (inputOPXMLStr.indexOf("name=\"Process File\"") == -1)) {
				inputStr = inputOPXMLStr;
				{
					// Adds empty submissionfolderid and submissionfoldername attributes to the
					// first <Config_Criterion tag.
					String StrSubmit = "submissionfolderid=\"\" submissionfoldername=\"\"";
					inputStr =
							inputStr
									.replaceFirst("<Config_Criterion", "<Config_Criterion " + StrSubmit);
				}

				{
					// insert the flag N as the fourth part of each field entry
					int FieldsFrom = inputStr.indexOf("Fields") + 9;
					// The Fields value starts 9 characters after the start of the word Fields,
					// that is after its six letters and three following characters, and ends at
					// the next double quote.
					int FieldsTo = inputStr.indexOf("\"", inputStr.indexOf("Fields") + 9);
					String FieldsString = inputStr.substring(FieldsFrom, FieldsTo);

					// Field entries are left alone when the data class is All.
					if (inputStr.indexOf("DataClassName\":\"All") == -1) {
						String[] pathFields = FieldsString.split("\\$");

						String newFieldsString = "";

						for (int i = 0; i < pathFields.length; i++) {
							String[] pathSubFields = pathFields[i].split("#");
							// Each $-separated entry a#b#c#d becomes a#b#c#N#d, with N as the new
							// fourth part. Parts after the fourth are dropped, and an entry with
							// fewer than four parts throws ArrayIndexOutOfBoundsException, which
							// propagates out of updateOmniProcessString.
							String newString = pathSubFields[0] + "#" + pathSubFields[1] + "#"
									+ pathSubFields[2] + "#" + "N" + "#" + pathSubFields[3];
							// Entries are rejoined with $ in their original order.
							if (i == 0) {
								newFieldsString = newFieldsString + newString;
							} else {
								newFieldsString = newFieldsString + "$" + newString;
							}
						}
						// replace swaps every occurrence of the old Fields text, not only the
						// first.
						inputStr = inputStr.replace(FieldsString, newFieldsString);
					}
				}

				// Document-type configurations also rewrite DestinationFolderPath, whose value
				// starts 24 characters after the start of that 21-letter word and ends at the next
				// quote.
				if (inputStr.indexOf("type=\"Document\"") != -1) {
					int DestinationFolderPathFrom = inputStr.indexOf("DestinationFolderPath") + 24;
					int DestinationFolderPathTo =
							inputStr.indexOf("\"", inputStr.indexOf("DestinationFolderPath") + 24);
					String DestinationFolderPath =
							inputStr.substring(DestinationFolderPathFrom, DestinationFolderPathTo);

					// The path's %7C-separated entries are converted one by one with
					// convertSingleEntry and rejoined with %7C in the same order.
					String[] path = DestinationFolderPath.split("%7C");
					String finalDestinationFolderPath = "";
					for (int i = 0; i < path.length; i++) {

						if (i == 0) {
							finalDestinationFolderPath =
									finalDestinationFolderPath + convertSingleEntry(path[i]);

						} else {
							finalDestinationFolderPath =
									finalDestinationFolderPath + "%7C" + convertSingleEntry(path[i]);
						}
					}

					// replaceFirst reads its first argument as a regular expression and its second
					// as a replacement pattern, so characters such as . or $ in the path take
					// their regex meaning.
					inputStr =
							inputStr
									.replaceFirst(DestinationFolderPath, finalDestinationFolderPath);

				}

			} else if (("createFileTool".equals(procssType))
					&& (inputOPXMLStr.indexOf("name=\"Create File\"") == -1)) {
				inputStr = inputOPXMLStr;
				{
					// The lookin folder id and name are cut out of their attributes to be copied
					// into the new submission attributes.
					int lookingFolderIdFrom =
							inputStr.indexOf("lookinfolderid") + "lookinfolderid=\"".length();
					int lookingFolderIdTo =
							inputStr.indexOf("\"", inputStr.indexOf("lookinfolderid")
									+ "lookinfolderid=\"".length() + 1);
					String lookingFolderId =
							inputStr.substring(lookingFolderIdFrom, lookingFolderIdTo);

					int lookingFolderNameFrom =
							inputStr.indexOf("lookinfoldername") + "lookinfoldername=\"".length();
					int lookingFolderNameTo =
							inputStr.indexOf("\"", inputStr.indexOf("lookinfoldername")
									+ "lookinfoldername=\"".length());
					String lookingFolderName =
							inputStr.substring(lookingFolderNameFrom, lookingFolderNameTo);

					String strSubmit = "";
					// Only Document-type configurations copy the lookin folder into the submission
					// attributes; other types get empty ones.
					if (inputStr.indexOf("type=\"Document\"") != -1) {
						strSubmit =
								"submissionfolderid=\"" + lookingFolderId
										+ "\" submissionfoldername=\"" + lookingFolderName + "\"";
					} else {
						strSubmit = "submissionfolderid=\"\" submissionfoldername=\"\"";
					}

					inputStr = inputStr.replaceFirst("<Config_Criterion", "<Config_Criterion "
							+ strSubmit);
				}

				{
					// Three hidden Search sections with empty operation lists, for GlobalIndex,
					// CustomSettings and Fullcustomsettings, go in just before the first closing
					// Config_Criterion tag.
					String sample2 =
							"<Search display=\"false\" type=\"GlobalIndex\"><Operations>{}</Operations></Search>"
									+ "<Search display=\"false\" type=\"CustomSettings\"><Operations>{}</Operations></Search>"
									+ "<Search display=\"false\" type=\"Fullcustomsettings\"><Operations>{}</Operations></Search>";

					inputStr =
							inputStr.replaceFirst("</Config_Criterion>", sample2 + "</Config_Criterion>");
				}
			}
		}

		return inputStr;
	}

	/**
	 * Rearranges one entry of five %26-separated parts: p0%26p1%26p2%26p3%26p4 becomes
	 * p2%23%26p0%26p1%23S%26p2%26standard_action%23%26p3%26p2.standard_action.p4. Fewer than five
	 * parts throw ArrayIndexOutOfBoundsException; parts after the fifth are dropped.
	 */
	private String convertSingleEntry(String singleEntry) {
		String convertedEntry = singleEntry;
		String singleEntryParts[] = singleEntry.split("%26");

		convertedEntry =
				singleEntryParts[2] + "%23%26" + singleEntryParts[0] + "%26" + singleEntryParts[1]
						+ "%23S%26" + singleEntryParts[2] + "%26" + "standard_action%23%26"
						+ singleEntryParts[3] + "%26" + singleEntryParts[2] + ".standard_action."
						+ singleEntryParts[4];

		return convertedEntry;
	}

	/**
	 * The path is fixed to the mssql folder. The script runs as one statement, then the rows of
	 * CompatibilityTable are counted: 0 rows returns true, while e.g. 3 rows sets errorCode -1038
	 * and returns false. Read, execute and count failures return false with -1001 or -1003, and a
	 * count query that gives no row returns false with -1001.
	 */
	public boolean checkCompatibility(Connection connection) {
		String strFileName = null;

		ResultSet rs = null;

		strFileName = PropPath + File.separatorChar + "mssql"
				+ File.separatorChar + "docdb" + File.separatorChar
				+ "CompatibilityScript.sql";

		StringBuilder svrXml = new StringBuilder();

		FileInputStream br = null;
		File file = new File(strFileName);
		String query = null;
		int n;
		long len = -1;
		byte[] fileBytes = null;
		Statement stmt;
		try {
			br = new FileInputStream(strFileName);
			len = file.length();
			fileBytes = new byte[(int) len];
			br.read(fileBytes);

			// The file is decoded with JTSSecurity.decode, like the upgrade scripts, before it is
			// run.
			svrXml = new StringBuilder(new String(JTSSecurity.decode(fileBytes), "8859_1"));

			br.close();
			br = null;
			stmt = null;
		} catch (Exception fullException) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", fullException);
			errorCode = -1001;
			errorMessage = fullException.getMessage();
			return false;
		}
		try {
			stmt = connection.createStatement();
			query = svrXml.toString();
			// The whole script is one executeUpdate call, with carriage returns replaced by
			// spaces.
			stmt.executeUpdate(query.replace('\r', ' '));
		} catch (SQLException sqle) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", sqle);
			errorCode = -1003;
			errorMessage = sqle.getMessage();
			DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + svrXml
					+ ": has Error :" + sqle.getMessage() + ":" + sqle);
			return false;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage();
			DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + svrXml
					+ ": has Error :" + e.getMessage() + ":" + e);
			return false;
		}
		try {
			query = "SELECT Count(*) FROM CompatibilityTable";
			// Reuses the statement that ran the script; on success it returns before closing it.
			rs = stmt.executeQuery(query);
			if (rs != null && rs.next()) {
				n = rs.getInt(1);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"No of Rows in CompatibilityTable : " + n);
				if (n > 0) {
					errorCode = -1038;
					errorMessage = "Database is incompatible. Kindly check CompatibilityTable";
					return false;
				} else if (n == 0) {
					return true;
				}
			}
		} catch (SQLException sqe) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", sqe);
			errorCode = -1003;
			errorMessage = sqe.getMessage();
			return false;
		}
		// Reached only when the count query gives no row.
		errorCode = -1001;
		return false;

	}

	/**
	 * Method for updating the configuration XML of the TOOLS criteria stored in the
	 * SYSTEM_CONFIG data class table
	 * 
	 */
	private void updateOmniProcessString(int tempJtsBuildVersionNo, String strDatabaseType,
			Connection connection) throws Exception {
		// Runs only for stored versions below 9100. It finds the SYSTEM_CONFIG data class and its
		// CRITERIONTYPE, CRITERIONCATEGORY and CONFIGXML field indexes, then for every DDT_<class>
		// row whose category is TOOLS rewrites the config XML through processFileString and logs
		// before and after rows in PDBUpdateStatus. Any exception propagates to runUpdateScript,
		// which records it as -1001.
		if (tempJtsBuildVersionNo < 9100) {
			int systemConfigDCId = -1, criterionTypeDCFieldId = -1, criterionCategoryDCFieldId = -1, configXMLId =
				-1;
			String foldDocFlag = null;
			int foldDocIndex = -1;
			String criterionTypeDCFieldValue = null, configXMLDCFieldValue = null;

			StringBuilder queryBuilder =
				new StringBuilder("SELECT DataDefIndex FROM PDBDataDefinition WHERE ");

			// SQL Server compares DataDefName directly; the other databases compare
			// UPPER(DataDefName) with the upper-case parameter, so the stored name's case does not
			// matter.
			if (strDatabaseType.equalsIgnoreCase("mssql")) {
				queryBuilder.append(" DataDefName ");
			} else {
				queryBuilder.append(" UPPER( DataDefName ) ");
			}
			queryBuilder.append(" = ?");

			pstmt = connection.prepareStatement(queryBuilder.toString());
			pstmt.setString(1, "SYSTEM_CONFIG");
			rs = pstmt.executeQuery();
			if (rs != null) {
				// If several rows match, the last one read wins; -1 means none was found and ends
				// the step.
				while (rs.next()) {
					systemConfigDCId = rs.getInt(1);
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;

			//get CRITERIONTYPE dc field index

			if (systemConfigDCId > -1) {
				queryBuilder =
					new StringBuilder("SELECT A.DataFieldIndex FROM PDBGlobalIndex A,"
							+ " PDBDataFieldsTable B WHERE A.DataFieldIndex = B.DataFieldIndex"
							+ " AND B.DataDefIndex = ? AND ");
				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					queryBuilder.append(" DataFieldName ");
				} else {
					queryBuilder.append(" UPPER( DataFieldName ) ");
				}
				queryBuilder.append(" = ?");

				pstmt = connection.prepareStatement(queryBuilder.toString());
				pstmt.setInt(1, systemConfigDCId);
				pstmt.setString(2, "CRITERIONTYPE");
				rs = pstmt.executeQuery();
				if (rs != null) {
					// Each field-index lookup keeps the last matching row, like the class lookup.
					while (rs.next()) {
						criterionTypeDCFieldId = rs.getInt(1);
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;

				//get CRITERIONCATEGORY dc field index
				queryBuilder =
					new StringBuilder("SELECT A.DataFieldIndex FROM PDBGlobalIndex A,"
							+ " PDBDataFieldsTable B WHERE A.DataFieldIndex = B.DataFieldIndex"
							+ " AND B.DataDefIndex = ? AND ");
				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					queryBuilder.append(" DataFieldName ");
				} else {
					queryBuilder.append(" UPPER( DataFieldName ) ");
				}
				queryBuilder.append(" = ?");

				pstmt = connection.prepareStatement(queryBuilder.toString());
				pstmt.setInt(1, systemConfigDCId);
				pstmt.setString(2, "CRITERIONCATEGORY");
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						criterionCategoryDCFieldId = rs.getInt(1);
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;

				//get CONFIGXML dc field index
				queryBuilder =
					new StringBuilder("SELECT A.DataFieldIndex FROM PDBGlobalIndex A,"
							+ " PDBDataFieldsTable B WHERE A.DataFieldIndex = B.DataFieldIndex"
							+ " AND B.DataDefIndex = ? AND ");
				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					queryBuilder.append(" DataFieldName ");
				} else {
					queryBuilder.append(" UPPER( DataFieldName ) ");
				}
				queryBuilder.append(" = ?");

				pstmt = connection.prepareStatement(queryBuilder.toString());
				pstmt.setInt(1, systemConfigDCId);
				pstmt.setString(2, "CONFIGXML");
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						configXMLId = rs.getInt(1);
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;

				// All three field indexes must be found, otherwise nothing is rewritten.
				if (criterionTypeDCFieldId != -1 && configXMLId != -1
						&& criterionCategoryDCFieldId != -1) {
					// Field columns are named Field_<index> in table DDT_<class index>: e.g. class
					// 12 with type field 3, category field 4 and XML field 5 reads Field_3 and
					// Field_5 from DDT_12, filtered on Field_4 = 'TOOLS'.
					queryBuilder =
						new StringBuilder("SELECT FoldDocIndex, FoldDocFlag," + " Field_");
					queryBuilder.append(criterionTypeDCFieldId).append(", Field_").append(
							configXMLId);
					queryBuilder.append(" FROM DDT_").append(systemConfigDCId).append(" WHERE ");
					if (strDatabaseType.equalsIgnoreCase("mssql")) {
						queryBuilder.append(" Field_").append(criterionCategoryDCFieldId).append(
						" = ? ");
					} else {
						queryBuilder.append(" UPPER(Field_").append(criterionCategoryDCFieldId)
						.append(") = ? ");
					}

					pstmt =
						connection.prepareStatement(queryBuilder.toString().replace("'", "'"));
					pstmt.setString(1, "TOOLS");
					rs = pstmt.executeQuery();
					if (rs != null) {
						// Each TOOLS row is handled on its own, keyed by FoldDocFlag and
						// FoldDocIndex, and gets its own log rows.
						while (rs.next()) {
							foldDocIndex = rs.getInt(1);
							foldDocFlag = rs.getString(2).trim().replace("'", "'");
							criterionTypeDCFieldValue = rs.getString(3).trim().replace("'", "'");
							configXMLDCFieldValue = "";
							String dateStr = null;
							// The current time is formatted and parsed again, which drops
							// milliseconds; that one timestamp is the start and end of both log
							// rows for this record.
							Calendar calendar = Calendar.getInstance();
							SimpleDateFormat dateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							dateStr = dateFormat.format(calendar.getTime());
							Timestamp currDatetime =
								new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
										dateStr).getTime());
							if (strDatabaseType.equalsIgnoreCase("mssql")) {
								// SQL Server log rows leave out the STEPNUMBER IDENTITY column;
								// the five values fill steps, details, start, end and status.
								pstmtConfigValue = connection.prepareStatement(
								"insert into PDBUpdateStatus values (?,?,?,?,?)");
								pstmtConfigValue.setString(1, "OMNIPROCESS");
								pstmtConfigValue.setString(2,
								"Before updating for FoldDocFlag =  " + foldDocFlag
										+ " AND FoldDocIndex = " + foldDocIndex);
								pstmtConfigValue.setTimestamp(3, currDatetime);
								pstmtConfigValue.setTimestamp(4, currDatetime);
								pstmtConfigValue.setString(5, "UPDATING");
								pstmtConfigValue.execute();
								pstmtConfigValue.close();
								pstmtConfigValue = null;

								// The config XML is read through a character stream in
								// 512-character chunks; a NULL value skips the loop and leaves an
								// empty buffer.
								Reader fin = rs.getCharacterStream("FIELD_" + configXMLId);
								char text[] = null;
								StringBuilder buffer = new StringBuilder();

								if (!rs.wasNull()) {
									while (true) {
										text = new char[512];
										int size = fin.read(text);
										if (size == -1) {
											break;
										}
										buffer.append(new String(text, 0, size));
									}
								}
								fin.close();
								configXMLDCFieldValue = buffer.toString().trim().replace("'", "'");
								String updatedConfigXMLDCFieldValue =
									processFileString(criterionTypeDCFieldValue,
											configXMLDCFieldValue);

								// An empty result means processFileString found nothing to change,
								// which is logged as ALREADY UPDATED; otherwise the row is updated
								// by FoldDocFlag and FoldDocIndex.
								if (!"".equals(updatedConfigXMLDCFieldValue)) {
									pstmtConfigValue =
										connection.prepareStatement("UPDATE DDT_"
												+ systemConfigDCId + " SET Field_" + configXMLId
												+ " = ? WHERE FoldDocFlag = ?  AND FoldDocIndex = ?");

									// A result equal to JTSConstant.Char22 is stored as NULL
									// rather than as text.
									if (updatedConfigXMLDCFieldValue.equals("")
											|| updatedConfigXMLDCFieldValue.equals(JTSConstant.Char22)) {
										pstmtConfigValue.setNull(1, java.sql.Types.LONGVARCHAR);
									} else {
										pstmtConfigValue.setString(1,
												updatedConfigXMLDCFieldValue.trim().replace("'", "'"));
									}

									pstmtConfigValue.setString(2, foldDocFlag);
									pstmtConfigValue.setInt(3, foldDocIndex);
									pstmtConfigValue.executeUpdate();
									pstmtConfigValue.close();
									pstmtConfigValue = null;

									pstmtConfigValue = connection.prepareStatement(
									"insert into PDBUpdateStatus values (?,?,?,?,?)");
									pstmtConfigValue.setString(1, "OMNIPROCESS");
									pstmtConfigValue.setString(2,
									"After updating for FoldDocFlag =  " + foldDocFlag
											+ " AND FoldDocIndex = " + foldDocIndex);
									pstmtConfigValue.setTimestamp(3, currDatetime);
									pstmtConfigValue.setTimestamp(4, currDatetime);
									pstmtConfigValue.setString(5, "UPDATED");
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								} else {
									pstmtConfigValue = connection.prepareStatement(
									"insert into PDBUpdateStatus values (?,?,?,?,?)");
									pstmtConfigValue.setString(1, "OMNIPROCESS");
									pstmtConfigValue.setString(2,
									"Already updated for FoldDocFlag = " + foldDocFlag
											+ "  AND FoldDocIndex =  " + foldDocIndex);
									pstmtConfigValue.setTimestamp(3, currDatetime);
									pstmtConfigValue.setTimestamp(4, currDatetime);
									pstmtConfigValue.setString(5, "ALREADY UPDATED");
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								}
							} else if (strDatabaseType.equalsIgnoreCase("oracle")) {
								// Oracle log rows draw their step number from
								// UpdateStatusId.NextVal inside the insert and use SYSDATE.
								pstmtConfigValue = connection
								.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal,"
										+ " 'OMNIPROCESS',?,SYSDATE,SYSDATE,'UPDATING')");
								pstmtConfigValue.setString(1,
								"Before updating for FoldDocFlag =  " + foldDocFlag
										+ " AND FoldDocIndex = " + foldDocIndex);
								pstmtConfigValue.execute();
								pstmtConfigValue.close();
								pstmtConfigValue = null;

								// Same chunked read as on SQL Server; the rewritten XML is then
								// trimmed before the empty check.
								Reader fin = rs.getCharacterStream("FIELD_" + configXMLId);
								char text[] = null;
								StringBuilder buffer = new StringBuilder();
								if (!rs.wasNull()) {
									while (true) {
										text = new char[512];
										int size = fin.read(text);
										if (size == -1) {
											break;
										}
										buffer.append(new String(text, 0, size));
									}
								}
								fin.close();
								configXMLDCFieldValue = buffer.toString().trim().replace("'", "'");
								String updatedConfigXMLDCFieldValue =
									processFileString(criterionTypeDCFieldValue, configXMLDCFieldValue).trim().replace(
									"'", "'");

								if (!"".equals(updatedConfigXMLDCFieldValue)) {
									pstmtConfigValue =
										connection.prepareStatement("UPDATE DDT_"
												+ systemConfigDCId + " SET Field_" + configXMLId
												+ " = ? WHERE FoldDocFlag = ?  AND FoldDocIndex = ?");

									if (updatedConfigXMLDCFieldValue.equals("")
											|| updatedConfigXMLDCFieldValue.equals(JTSConstant.Char22)) {
										pstmtConfigValue.setNull(1, java.sql.Types.LONGVARCHAR);
									} else {
										// Oracle binds the new XML as a character stream with its
										// length rather than with setString.
										pstmtConfigValue.setCharacterStream(1, new StringReader(
												updatedConfigXMLDCFieldValue), updatedConfigXMLDCFieldValue
												.length());
									}

									pstmtConfigValue.setString(2, foldDocFlag);
									pstmtConfigValue.setInt(3, foldDocIndex);
									pstmtConfigValue.executeUpdate();
									pstmtConfigValue.close();
									pstmtConfigValue = null;

									pstmtConfigValue = connection
											.prepareStatement("insert into PDBUpdateStatus values "
													+ "(UpdateStatusId.NextVal, 'OMNIPROCESS',?,SYSDATE,SYSDATE,'UPDATED')");
									pstmtConfigValue.setString(1,
											"After updating for FoldDocFlag =" + foldDocFlag + "AND FoldDocIndex ="
													+ foldDocIndex);
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								} else {
									pstmtConfigValue = connection
											.prepareStatement("insert into PDBUpdateStatus values "
													+ "(UpdateStatusId.NextVal, 'OMNIPROCESS',?,SYSDATE,SYSDATE,'ALREADY UPDATED')");
									pstmtConfigValue.setString(1,
											"Already updated for FoldDocFlag = " + foldDocFlag
											+ "  AND FoldDocIndex = " + foldDocIndex);
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								}
							} else if (strDatabaseType.equalsIgnoreCase("postgres")) {
								// PostgreSQL log rows use NextVal('UpdateStatusId') and now().
								pstmtConfigValue = connection
								.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'),"
										+ " 'OMNIPROCESS',?,now(),now(),'UPDATING')");
								pstmtConfigValue.setString(1,
								"Before updating for FoldDocFlag = " + foldDocFlag
										+ " AND FoldDocIndex = " + foldDocIndex);
								pstmtConfigValue.execute();
								pstmtConfigValue.close();
								pstmtConfigValue = null;

								// PostgreSQL reads the column as an ASCII byte stream in 1024-byte
								// chunks, turns each chunk into text with the platform default
								// charset, and does not trim the value before processFileString.
								InputStream fin = rs.getAsciiStream("Field_" + configXMLId);

								StringBuilder buffer = new StringBuilder();
								byte[] text = null;
								if (!rs.wasNull()) {
									while (true) {
										text = new byte[1024];
										int size = fin.read(text);
										if (size == -1) {
											break;
										}
										buffer.append(new String(text, 0, size));
									}
								}
								fin.close();
								configXMLDCFieldValue = buffer.toString();
								String updatedConfigXMLDCFieldValue =
									processFileString(criterionTypeDCFieldValue, configXMLDCFieldValue);
								if (!"".equals(updatedConfigXMLDCFieldValue)) {
									pstmtConfigValue =
										connection.prepareStatement("UPDATE DDT_"
												+ systemConfigDCId + " SET Field_" + configXMLId
												+ " = ? WHERE FoldDocFlag = ?  AND FoldDocIndex = ?");

									if (updatedConfigXMLDCFieldValue.equals("")
											|| updatedConfigXMLDCFieldValue.equals((JTSConstant.Char22))) {
										pstmtConfigValue.setNull(1, java.sql.Types.LONGVARCHAR);
									} else {
										// As on Oracle, the new XML is bound as a character stream
										// with its length.
										pstmtConfigValue.setCharacterStream(1, new StringReader(
												updatedConfigXMLDCFieldValue), updatedConfigXMLDCFieldValue
												.length());
									}

									pstmtConfigValue.setString(2, foldDocFlag);
									pstmtConfigValue.setInt(3, foldDocIndex);
									pstmtConfigValue.executeUpdate();
									pstmtConfigValue.close();
									pstmtConfigValue = null;

									pstmtConfigValue = connection
											.prepareStatement("insert into PDBUpdateStatus values "
													+ "(NextVal('UpdateStatusId'), 'OMNIPROCESS',?,now(),now(),'UPDATED')");
									pstmtConfigValue.setString(1,
											"After updating for FoldDocFlag = " + foldDocFlag + " AND FoldDocIndex = "
													+ foldDocIndex);
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								} else {
									pstmtConfigValue = connection
											.prepareStatement("insert into PDBUpdateStatus values "
													+ "(NextVal('UpdateStatusId'), 'OMNIPROCESS',?,now(),"
													+ "now(),'ALREADY UPDATED')");
									pstmtConfigValue.setString(1,
											"Aready updated for FoldDocFlag = " + foldDocFlag + "  AND FoldDocIndex = "
													+ foldDocIndex);
									pstmtConfigValue.execute();
									pstmtConfigValue.close();
									pstmtConfigValue = null;
								}
							}// end of database specific processing
						}// end of while rs.next() i.e. all xml updation process
					}
					// Closes the TOOLS result set after all rows are done; the per-row statements
					// were already closed inside the loop.
					rs.close();
					rs = null;
				}

			}
			// Closes the statement of the TOOLS query, which is still open at this point.
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		}
	}

}
