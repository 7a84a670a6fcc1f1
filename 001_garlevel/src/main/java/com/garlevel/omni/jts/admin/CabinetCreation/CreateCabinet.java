/*
 * Creates and initialises a document cabinet database on SQL Server (plain or Azure), Oracle or
 * Postgres, and loads its procedures, tables, views, licences and supervisor credentials. create()
 * checks the supervisor password, connects to the server's system database, and creates the
 * cabinet database or accepts an existing empty one. It then reconnects to the cabinet and runs
 * numbered script ranges from LoadProcedure through compile, which runs them directly or through
 * executeScript. For 'R' and 'B' cabinets it then calls PRTCreateCabinet via execute, creates
 * licences, stores the supervisor secrets and runs the misc scripts through executeMiscellaneous
 * and compile1. The helpers share the instance fields stmt, connection and finalStatus and the
 * static errorString, so a failure in any one of them is recorded there rather than thrown.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGOFindService;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.CheckPasswdStr;

import java.io.File;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

public class CreateCabinet{
	/**
	 * Stays 0 unless one of create's catch blocks sets it; create's finally block throws
	 * JTSException with this code whenever it is nonzero.
	 */
	private int errorCode;
	/**
	 * Reused for each connection create opens in turn; compile and executeScript receive this same
	 * statement, so it must belong to the database the scripts target.
	 */
	private Statement stmt;
	/**
	 * Cleared by compile, compile1, both executeScript variants and validateDataBase on any
	 * failure, but create also assigns it directly from execute, which can set it back to true;
	 * the PRTCreateCabinet call ANDs its result with this field so earlier script failures
	 * survive.
	 */
	private boolean finalStatus = true;
	/**
	 * Assigned in create and unloaded and nulled in create's finally block on every exit path.
	 */
	private LoadProcedure ld;
	/**
	 * Prepended to the script folder names "docdb", "isrvr" and "misc" that are passed to the
	 * loaders.
	 */
	private char fileSeperator = File.separatorChar;
	private String errorMessage;
	private Connection connection ;
	/**
	 * Static, so it is shared by every instance, and the constructor replaces it, which discards
	 * messages collected by an earlier instance; helpers append newline-prefixed messages, and
	 * callers read it after create returns or throws.
	 */
	public static StringBuilder errorString ; 

	CreateCabinet(){
		errorString =  new StringBuilder(25);
	}

	/**
	 * Returns finalStatus, which is false when a procedure, script or validation step failed, and
	 * throws JTSException when an SQL, driver or other exception aborted the run. serverType
	 * selects the dialect (1 SQL Server, 2 Oracle, 3 Postgres) and cabinetType selects the script
	 * sets ('R' docdb, 'I' isrvr, 'B' both).
	 */
	public boolean create(String cabinetName, char cabinetType, int cabinetSize, int logSize,
				char autoVersion,char FTSEnabled, int securityLevel, String serverIP, int serverPort,
				int serverType, boolean createDSN, String userName, String userPassword,
				String location, String jdbcDriverName, String odbcDriverName, String driverURL,
				String service, int noOfLicences, int MaxNoOfLoginUsers, String comment,
				String driverType, int noOfFixedUser, int noOfSUsers, char RACFlag, String TNSNAME,
				String strPwdAlgorithm, int noOfExternalPortalUser,	int noOfInternalPortalUser,
				int noOfDefaultSystemUser, int concurrentSTypeLic,
				int concurrentExtPortalUserLic, int concurrentIntPortalUserLic, int flexibilityCount,
				int noOfTrailDays,
				String strCabinetUserName, String strCabinetUserPassword, String strSupervisorPassword,
				String clientName, String appName, String envType
			  ) throws JTSException {

		// Reused for each procedure call. For 'R' and 'B' it is reallocated in each server branch
		// with slot 8 (version) and the OUT slots filled early, and slots 0–7 and 9 are filled
		// before PRTCreateCabinet; an unhandled serverType leaves it unallocated.
		Param param[] = null;
	try{
		// A null or empty supervisor password skips these checks, and a fixed default secret is
		// used for the supervisor accounts later.
		if((strSupervisorPassword !=null)  && (!strSupervisorPassword.equals(""))){
			// Two fixed values are rejected case-insensitively, so "SUPERVISOR" fails just like
			// "Supervisor".
			if(strSupervisorPassword.equalsIgnoreCase("Supervisor")|| strSupervisorPassword.equalsIgnoreCase("Supervisor2") ){
				throw new JTSException(-50214, JTSDBError.getMessage(-50214));
			}
			int minLengthPassword = 8;
			int minSpCharCount = 0;
			CheckPasswdStr objCheckPassword = new CheckPasswdStr(strSupervisorPassword);
			// Requires at least 8 characters with a letter and a digit. No special characters are
			// required; CheckPasswdStr refuses a character repeated in a row.
			int dbStatus = objCheckPassword.checkPasswordStrength(minLengthPassword, minSpCharCount);
		    // Any nonzero result from the strength check is used directly as the exception's error
		    // code.
		    if (dbStatus != 0) {
		    	throw new JTSException(dbStatus, JTSDBError.getMessage(dbStatus));
		    }
		}

			// Loads the JDBC driver class by name; a wrong name raises ClassNotFoundException,
			// which the catch below maps to -1013.
			Class.forName(jdbcDriverName);
			// Supplies the numbered procedure scripts for this server and cabinet type; compile
			// asks it for a script by number, folder and script set.
			ld = new LoadProcedure(serverType, cabinetType);
			// No case handles serverType values other than 1, 2 and 3, so for them no database is
			// created or connected to.
			switch (serverType) {
//SQL Server....................................................................................................SQL Server...........................................
			case 1 : {
					String url=null;
					// The comment argument chooses between the plain SQL Server path and the Azure
					// path; any other value skips database creation and goes straight to
					// connecting to cabinetName below.
					if("mssql".equalsIgnoreCase(comment)){
						// Recreates the ODBC DSN pointing at master before anything else; a failed
						// creation returns false at once.
						if (createDSN){								/********creating DSN Name******************/
							DSNOperation.deleteDSN("master", odbcDriverName);
							finalStatus = DSNOperation.createDSN("master", odbcDriverName, serverIP,userName, userPassword);
							if (!finalStatus) {
								return finalStatus;
							}
						}
						// Type-4 drivers get the server address spliced into the URL; other
						// drivers get the database name appended to the URL.
						if(driverType.equals("4")){
							// Form the connection string for the MS SQL driver.
							String matchingString = "servername";
							// For a URL of the form prefix + "servername" + suffix, index marks
							// where the literal text starts, and serverIP replaces that text.
							int index = (driverURL.toLowerCase()).indexOf(matchingString);	// Find index of substring "servername"
							
							// find windows authentication index
							int winAuthindex = (driverURL.toLowerCase()).indexOf("integratedsecurity");
													
							// When the URL has no "servername" text, no connection is opened in
							// this branch.
							if (index != -1) {
								String publicString = null;
								// A port above 2 counts as supplied. Example: serverPort 1433
								// without integrated security gives prefix + serverIP + ":1433",
								// dropping the suffix; a port of 0 keeps prefix + serverIP +
								// suffix.
								if (serverPort > 2) {	// specify port number as well
									String privateString = driverURL.substring(0, index);
									
									// windows authentication
									if(winAuthindex > 0){
										 publicString = driverURL.substring(index + matchingString.length());
									}else{									
										 publicString = ":" + Integer.toString(serverPort);
									}
									// driverURL now holds the rewritten form, and every later SQL
									// Server connection in create reuses it, choosing the database
									// only through the DatabaseName property.
									driverURL = privateString + serverIP + publicString;
									
									Properties props = new Properties();

									props.put("user", userName);
									props.put("password", userPassword);
									props.put("DatabaseName", "master");
									connection = DriverManager.getConnection(driverURL, props);
								
								} else {	// port number not to be added
									String privateString = driverURL.substring(0, index);
									publicString = driverURL.substring(index + matchingString.length());
									driverURL = privateString + serverIP + publicString;
									
									Properties props = new Properties();

									props.put("user", userName);
									props.put("password", userPassword);
									props.put("DatabaseName", "master");
									connection = DriverManager.getConnection(driverURL, props);
								
								}               
							}  // end of if (index != -1)
						}else{
							// Non-type-4 URLs are expected to end where a database name can be
							// appended, e.g. driverURL + "master".
							url=driverURL+"master";
							connection = DriverManager.getConnection (url, userName, userPassword);
						}
						stmt  = connection.createStatement ();
						// Drops any existing CreateDB so that script 0 compiled below can create
						// it again; if no such procedure exists, the error is logged and ignored.
						try{
								//this removes the procedure if it exist
								stmt.execute("Drop procedure CreateDB");
						}catch(SQLException e){
								DatabaseTransactionServer.writeErrorLog(null, null,"",e);
						}
//Check for mssql or azure .........................................................
						try {
							String strVersion = "";
							// Checks the server version string for "SQL Server"; a mismatch
							// returns false with the -1035 message, while an SQLException from
							// this check is only logged and creation continues.
							java.sql.ResultSet rs1=stmt.executeQuery("SELECT @@VERSION");
							if ( rs1.next() ) {
								strVersion = rs1.getString(1);
								if ( (strVersion.indexOf("SQL Server") == -1) ) {
									finalStatus = false;
									errorString.append( (new JTSAdminError( -1035)).getMessage());
									return finalStatus;
								}
							}
							rs1.close();
						}
						catch(SQLException e){
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						// Looks the cabinet name up in sys.databases with a bound parameter, so
						// the name is never spliced into this query.
						PreparedStatement pstmt = connection.prepareStatement("SELECT 1 FROM SYS.DATABASES WHERE NAME = ?");
						pstmt.setString(1, cabinetName);
						java.sql.ResultSet rs = pstmt.executeQuery();
						boolean databaseExists = false;
						if(rs != null) {
							if(rs.next()) {
								databaseExists = true;
							}else{
								databaseExists = false;
							}
							rs.close();
							rs = null;
						}
						pstmt.close();
						pstmt = null;
						// An existing database is accepted only if validateDataBase finds no user
						// tables or procedures; the master connection is closed and replaced by
						// one to that database.
						if (databaseExists) {
							stmt.close ();
							stmt = null;
							connection.close ();
							Properties props = new Properties();
							props.put("user", userName);
							props.put("password", userPassword);
							props.put("DatabaseName", cabinetName);
							connection = DriverManager.getConnection (driverURL, props);
							stmt = connection.createStatement ();
							finalStatus=validateDataBase(cabinetName,stmt);
						} else {
							// Script 0 is executed whole as one statement; 'B' is mapped to 'R'
							// because CreateDB comes from the relational script set.
							this.compile(ld, stmt, null, cabinetType != 'B' ? cabinetType : 'R', "0-0", 0, true, ";");
							// CreateDB receives the name twice, the location, two nulls, sizes as
							// integers and one integer OUT; e.g. cabinetSize 100 becomes Param(4,
							// "100") and then setInt(6, 100) in execute.
							param = new Param[8];
							param[0] = new Param(1 , cabinetName);
							param[1] = new Param(1 , cabinetName);
							param[2] = new Param(1 , location);
							param[3] = new Param(1 , null);
							param[4] = new Param(1 , null);
							param[5] = new Param(4 , String.valueOf(cabinetSize) );
							param[6] = new Param(4 , String.valueOf(logSize) );
							param[7] = new Param(4 , "Out");
							finalStatus = execute(serverType,connection, "CreateDB", param);
						}	
						// The master connection is closed before this block returns on failure or
						// moves on to the cabinet database.
						stmt.close ();
						stmt = null;
						connection.close ();
						connection = null;
						param = null;
						if (!finalStatus) return finalStatus;
						
						// The DSN is moved from master to the new cabinet database.
						if (createDSN) {
							DSNOperation.deleteDSN("master", odbcDriverName);
							finalStatus = DSNOperation.createDSN(cabinetName, odbcDriverName, serverIP, userName , userPassword);
							if (!finalStatus) return finalStatus;
						}
						
					} else if("Azure".equalsIgnoreCase(comment)) {
						// Form the connection string for the MS SQL driver.
						String matchingString = "servername";
						int index = (driverURL.toLowerCase()).indexOf(matchingString);	// Find index of substring "servername"
						if (index != -1) {
							String privateString = null;
							String publicString = null;
							if (serverPort > 2) {	// specify port number as well
								privateString = driverURL.substring(0, index);
								publicString = ":" + Integer.toString(serverPort);
								driverURL = privateString + serverIP + publicString;
								Properties props = new Properties();
								props.put("user", userName);
								props.put("password", userPassword);
								props.put("DatabaseName", "master");
								connection = DriverManager.getConnection (driverURL, props);
							} else {	// port number not to be added
								privateString = driverURL.substring(0, index);
								publicString = driverURL.substring(index + matchingString.length());
								driverURL = privateString + serverIP + publicString;
								Properties props = new Properties();
								props.put("user", userName);
								props.put("password", userPassword);
								props.put("DatabaseName", "master");
								connection = DriverManager.getConnection (driverURL, props);
							}               
						} 
						stmt = connection.createStatement ();
//Check for mssql or azure .........................................................
						try {
							String strVersion = "";
							java.sql.ResultSet rs1=stmt.executeQuery("SELECT @@VERSION");
							if ( rs1.next() ) {
								strVersion = rs1.getString(1);
								// Here the version string must contain "Azure" for creation to
								// continue.
								if ( (strVersion.indexOf("Azure") == -1) ) {
									finalStatus = false;
									errorString.append( (new JTSAdminError( -1035)).getMessage());
									return finalStatus;
								}
							}
							rs1.close();
						}
						catch(SQLException e){
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						PreparedStatement pstmt = connection.prepareStatement("SELECT 1 FROM SYS.DATABASES WHERE NAME = ?");
						pstmt.setString(1, cabinetName);
						java.sql.ResultSet rs = pstmt.executeQuery();
						boolean databaseExists = false;
						if(rs != null) {
							if(rs.next()) {
								databaseExists = true;
							}else{
								databaseExists = false;
							}
							rs.close();
							rs = null;
						}
						pstmt.close();
						pstmt = null;
						if (databaseExists) {
							stmt.close ();
							stmt = null;
							connection.close ();
							Properties props = new Properties();
							props.put("user", userName);
							props.put("password", userPassword);
							props.put("DatabaseName", cabinetName);
							connection = DriverManager.getConnection (driverURL, props);
							stmt = connection.createStatement ();
							finalStatus=validateDataBase(cabinetName,stmt);
						} else {
							// Azure creates the database with a direct statement; the
							// bracket-quoted name turns, for example, a]b into [a]]b].
							stmt.execute("CREATE DATABASE "+quoteBracketIdentifier(cabinetName));
							finalStatus = true;
						}
						stmt.close ();
						stmt = null;
						connection.close ();
						connection = null;
						param = null;
						if (!finalStatus) return finalStatus;
					}
	
					// Connects to the cabinet database (new or validated) with the same, possibly
					// rewritten, driverURL; every later script in the SQL Server branch runs on
					// this connection.
					Properties info = new Properties();
					info.put("user", userName);
					info.put("password", userPassword);
					info.put("DatabaseName", cabinetName);
					
					connection = DriverManager.getConnection(driverURL,info);
					stmt = connection.createStatement ();
					StringBuilder strViewQuery = new StringBuilder(); 	
					StringBuilder strViewColumns = new StringBuilder();
					
					// 'B' compiles both docdb and isrvr scripts, 'R' only docdb and 'I' only
					// isrvr; each branch sizes param only for the types that later call
					// PRTCreateCabinet.
					if (cabinetType == 'B') {
						// docdb script 2 defines the CreateTable procedure, which is called with
						// no parameters right after; its failure stops create with false.
						compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 0, true, ";");
						finalStatus = execute(serverType,connection, "CreateTable", null);
						if (!finalStatus) return finalStatus;
						compile(ld, stmt, fileSeperator + "isrvr", 'I', "1-1", 0, true, ";");
						// Eleven slots: slot 8 holds the version and slot 10 the integer OUT; the
						// remaining slots are filled just before PRTCreateCabinet.
						param = new Param[11];
						NGOFindService findService = new NGOFindService();
						param[8] = new Param(1, findService.getVersionNo());
						// Read now and written after the views exist, into the ISErrCodes row
						// whose ErrorMessage is BUILDVERSION.
						int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo(); 
						findService = null;
						param[10]= new Param(4   , "Out");
						
						// Builds a comma list of PDBGlobalIndex columns in ordinal order, e.g.
						// columns A, B, C give "A,B,C", with the first column added without a
						// leading comma.
						java.sql.PreparedStatement psmt = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? ORDER BY ORDINAL_POSITION");
						psmt.setString(1, "PDBGlobalIndex");
						java.sql.ResultSet rs2 = psmt.executeQuery();
						if(rs2 != null) {
							if(rs2.next()) {
								strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
							}
							while(rs2.next()) {
								strViewColumns.append(",");
								strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
							}
							rs2.close();
						}
						rs2 = null;
						if(psmt != null) {
							psmt.close();
							psmt = null;
						}
						// Rebuilds the builder from its own text, so the column list is unchanged.
						strViewColumns = new StringBuilder(strViewColumns.toString());	
						// Three views over PDBGlobalIndex select rows with flag G, flag D and
						// DataFieldType X; joining them with ";" lets executeScript run each view
						// statement separately.
						strViewQuery.append("CREATE VIEW PDBGTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'G'; ");
						strViewQuery.append("CREATE VIEW PDBDTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'D'; CREATE VIEW PDBXTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE  DataFieldType = 'X'");
						this.executeScript(ServerProperty.encodeData(strViewQuery.toString()),stmt,";");						

						//update the build no of isrvr
						psmt  = connection.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
						psmt.setInt(1,jtsIsrvrBuildVersionNo );
						psmt.setString(2,"BUILDVERSION" );
						psmt.executeUpdate();
						if (psmt != null){
							psmt.close();
							psmt = null;
						}
						/* Enabling Thai full-text language in the SQL Server 
						 */
						try {
							// Only the MS874 character set changes the full-text default; a
							// failure here is logged and does not affect finalStatus.
							if(DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874")) {
								stmt.execute("sp_configure 'default full-text language', 32");
								stmt.execute("RECONFIGURE");
							}
						} catch (Exception ex) {
							DatabaseTransactionServer.writeErrorLog(null, null, "",ex);	
						}
					} else if (cabinetType == 'R') {
						compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 0, true, ";");
						finalStatus = execute(serverType,connection, "CreateTable", null);
						if (!finalStatus) return finalStatus;
						param = new Param[11];
						NGOFindService findService = new NGOFindService();
						param[8] =new Param(1, findService.getVersionNo());
						findService = null;
						param[10] = new Param(4   , "Out");
						
						java.sql.PreparedStatement psmt = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? ORDER BY ORDINAL_POSITION");
						psmt.setString(1, "PDBGlobalIndex");
						java.sql.ResultSet rs2 = psmt.executeQuery();
						if(rs2!= null) {
							if(rs2.next()) {
								strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
							}
							while(rs2.next()) {
								strViewColumns.append(",");
								strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
							}
							rs2.close();
						}
						rs2 = null;
						strViewQuery.append("CREATE VIEW PDBGTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'G'; ");
						strViewQuery.append("CREATE VIEW PDBDTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'D'; ");
						strViewQuery.append("CREATE VIEW PDBXTypeGlobalIndex AS SELECT ");
						strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
						strViewQuery.append(" FROM PDBGlobalIndex WHERE  DataFieldType = 'X'");
						this.executeScript(ServerProperty.encodeData(strViewQuery.toString()),stmt,";");						
						
						/* Enabling Thai full-text language in the SQL Server 
						 */
						try {
							if(DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874")) {
								stmt.execute("sp_configure 'default full-text language', 32");
								stmt.execute("RECONFIGURE");
							}
						} catch (Exception ex) {
							DatabaseTransactionServer.writeErrorLog(null, null, "",ex);	
						}					
				 }else if(cabinetType=='I'){
					// 'I' leaves param unallocated because PRTCreateCabinet and the steps after it
					// run only for 'R' and 'B'.
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 0, true, ";");
	
							NGOFindService findService = new NGOFindService();
							int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo(); 
							java.sql.PreparedStatement psmt = null;
							//update the build no of isrvr
							psmt  = connection.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
							psmt.setInt(1,jtsIsrvrBuildVersionNo );
							psmt.setString(2,"BUILDVERSION" );
							psmt.executeUpdate();
							if (psmt != null){
								psmt.close();
								psmt = null;
							}	
						findService = null;	
				}
			}
			break;
//Oracle.......................................................................................................Oracle............................................
			case 2 : {
				// A RAC setup addresses the database by TNS name; otherwise the URL is built as
				// driverURL@host:port/service.
				String url=null;
				if(RACFlag=='Y'){
					url=driverURL+"@"+TNSNAME;
				}else{
					url=driverURL+"@"+serverIP+":"+serverPort+"/"+service;
				}
				connection = DriverManager.getConnection (url,userName,userPassword);
				stmt  = connection.createStatement ();
				//Removing Create DB stored procedure....
				try{
						//this removes the procedure if it exist
						stmt.execute("Drop procedure CreateDB");
				}catch(SQLException e){
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				}				
				// The Oracle CreateDB takes seven parameters: name, location, size, an integer
				// OUT, the cabinet user's name and password, and the admin user name.
				compile(ld, stmt, null, cabinetType != 'B' ? cabinetType : 'R', "0-0", 0, true, ";");
				param = new Param[7];
				param[0] = new Param(1 , cabinetName );
				param[1] = new Param(1 , location );
				param[2] = new Param(4    , String.valueOf (cabinetSize) );
				param[3] = new Param(4   , "Out");
				param[4] = new Param(1 , strCabinetUserName);
				param[5] = new Param(1 , strCabinetUserPassword);
				param[6] = new Param(1 , userName);
				finalStatus = execute(serverType,connection,"CreateDB",param);
				stmt.close();
				stmt= null;
				connection.close();
				connection = null;
				param = null;
				if (!finalStatus){
					return finalStatus;
				}
				// From here on the Oracle branch logs in as strCabinetUserName instead of the
				// admin account used to run CreateDB.
				connection = DriverManager.getConnection (url, strCabinetUserName, strCabinetUserPassword);
				stmt  = connection.createStatement ();

				if (cabinetType == 'B') {
					// With executeAlso 1 each script is split on ";" and run statement by
					// statement.
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, true, ";");
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "0-1", 1, true, ";");
					// Fifteen slots: slots 11 to 14 have type -10, which execute registers as
					// Oracle cursor OUT parameters.
					param = new Param[15];
					NGOFindService findService = new NGOFindService();
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					param[8] = new Param(1, findService.getVersionNo());
					findService = null;
					param[10] = new Param(4, "Out");
					param[11] = new Param(-10, "Out");
					param[12] = new Param(-10, "Out");
					param[13] = new Param(-10, "Out");
					param[14] = new Param(-10, "Out");
					
					java.sql.PreparedStatement psmt = null;
					//update the build no of isrvr
					psmt  = connection.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1,jtsIsrvrBuildVersionNo );
					psmt.setString(2,"BUILDVERSION" );
					psmt.executeUpdate();
					if (psmt != null){
						psmt.close();
						psmt = null;
					}
					
					// Each index statement has its own try, so one failing statement is logged and
					// the following ones still run.
					try {
						stmt.executeUpdate("CREATE INDEX IDX_DocumentName_Upper ON PDBDocument(UPPER(Name))");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FolderName_Upper ON PDBFolder(UPPER(Name))");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					try {
						// Oracle B-tree indexes skip rows whose key is entirely null, so indexing
						// NVL(ACL, CHR(1)) also covers rows with no ACL.
						stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_ACL ON PDBDOCUMENT(NVL(ACL, CHR(1)))");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FOLDER_ACL ON PDBFOLDER(NVL(ACL, CHR(1)))");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_LOCKBYUSER ON PDBDOCUMENT(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					try {
					    stmt.executeUpdate("CREATE INDEX IDX_FOLDER_LOCKBYUSER ON PDBFOLDER(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception e) {
					    DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
				}else if(cabinetType == 'R'){
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, true, ";");
					param = new Param[15];
					NGOFindService findService = new NGOFindService();
					// The isrvr build number is fetched but not used in the 'R' branch.
					findService.getIsrvrVersionNo();

					param[8] = new Param(1, findService.getVersionNo());
					findService = null;
					param[10] = new Param(4, "Out");
					param[11] = new Param(-10, "Out");
					param[12] = new Param(-10, "Out");
					param[13] = new Param(-10, "Out");
					param[14] = new Param(-10, "Out");
						try {
							stmt.executeUpdate("CREATE INDEX IDX_DocumentName_Upper ON PDBDocument(UPPER(Name))");
						} catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						try {
							stmt.executeUpdate("CREATE INDEX IDX_FolderName_Upper ON PDBFolder(UPPER(Name))");
						} catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						try {
							stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_ACL ON PDBDOCUMENT(NVL(ACL, CHR(1)))");
						} catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						try {
							stmt.executeUpdate("CREATE INDEX IDX_FOLDER_ACL ON PDBFOLDER(NVL(ACL, CHR(1)))");
						} catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						try {
							stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_LOCKBYUSER ON PDBDOCUMENT(NVL(LOCKBYUSER, CHR(1)))");
						} catch (Exception e) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}
						try {
						        stmt.executeUpdate("CREATE INDEX IDX_FOLDER_LOCKBYUSER ON PDBFOLDER(NVL(LOCKBYUSER, CHR(1)))");
						} catch (Exception e) {
						        DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						}

				}else if(cabinetType=='I'){
					
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 1, true, ";");

					NGOFindService findService = new NGOFindService();
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo(); 
					java.sql.PreparedStatement psmt = null;
					//update the build no of isrvr
					psmt  = connection.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1,jtsIsrvrBuildVersionNo );
					psmt.setString(2,"BUILDVERSION" );
					psmt.executeUpdate();
					if (psmt != null){
						psmt.close();
						psmt = null;
					}	
					findService = null;			
				}
				
			}
			break;
//Postgres...............................................................................................................Postgres.................................
			case 3 : {
				String url=null;
				String dbEncoding=null;
				// Postgres is first reached through template1, because the cabinet database may
				// not exist yet.
				url = driverURL + "//" + serverIP + ":" + serverPort + "/" + "template1";
				connection = DriverManager.getConnection (url,userName,userPassword);
				stmt  = connection.createStatement ();
				// Encoding: postgres7.1 uses LATIN1, or LATIN9 for the ISO8859_15_FDIS charset;
				// every other version uses UTF8.
				if (comment.equalsIgnoreCase("postgres7.1")) {
					dbEncoding="LATIN1";
					if(DatabaseTransactionServer.charSet.equalsIgnoreCase("ISO8859_1")) {
						dbEncoding="LATIN1";
					} else if(DatabaseTransactionServer.charSet.equalsIgnoreCase("ISO8859_15_FDIS")) {
						dbEncoding="\tLATIN9";
					}
				} else {
						dbEncoding="\tUTF8";
				}
				
				boolean databaseExists = false;
				PreparedStatement pstmt = connection.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
				// Lower-cased because the database is also created and connected under the
				// lower-cased name, e.g. "MyCab" is checked, created and opened as "mycab".
				pstmt.setString(1, cabinetName.toLowerCase());
				try {
						java.sql.ResultSet rs = pstmt.executeQuery();
						if(rs != null) {
							if(rs.next()) {
								databaseExists = true;
							}else{
								databaseExists = false;
							}
							rs.close();
							rs = null;
						}
				}catch(Exception e){
					// If the lookup fails, databaseExists stays false and creation is attempted
					// anyway.
					DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				} finally {
						pstmt.close();
						pstmt = null;
				}
				// An existing Postgres database is reused without the emptiness check that SQL
				// Server applies.
				if (!databaseExists) {
						// The name is double-quoted with embedded quotes doubled; the encoding and
						// location are single-quoted with embedded single quotes doubled.
						stmt.execute("Create Database "+quoteDoubleIdentifier(cabinetName.toLowerCase())+" WITH ENCODING = '"+dbEncoding.replace("'","''")+"' Location = '"+location.replace("'","''")+"'");
				}
				stmt.close ();
				connection.close ();
				url = driverURL + "//" + serverIP + ":" + serverPort + "/" + cabinetName.toLowerCase();
				Properties prop = new Properties();
				prop.put("user", userName);
				prop.put("password", userPassword);
				// Passes the server's character set to the driver for the cabinet connection.
				prop.put("charSet",DatabaseTransactionServer.charSet);
				connection = DriverManager.getConnection (url,prop);
				stmt = connection.createStatement ();
				// Postgres 7.1 needs the plpgsql handler and language registered before any
				// procedure script can compile.
				if (comment.equalsIgnoreCase("postgres7.1")) { // for Postgres Vesion 7.1
					stmt.execute("Create Function plpgsql_call_handler() Returns Opaque As '/usr/local/pgsql/lib/plpgsql.so' language 'C'");
					stmt.execute("Create Language 'plpgsql' Handler plpgsql_call_handler Lancompiler 'PL/pgSQL'");
				}
				if (cabinetType == 'B') {
					// Postgres scripts are loaded without decryption and split on ";".
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, false, ";");
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "1-1", 1, false, ";");
					// Ten slots with no OUT slot, because the Postgres call in execute registers
					// no output parameters.
					param = new Param[10];
				
				} else if (cabinetType == 'R') {	
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, false, ";");
					param = new Param[10];
				} else if(cabinetType=='I'){
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 1, false, ";");
				}				
			}
			break;
						default:
							break;
		}
		// Runs for every server type. Example: if getMaxProcedureId('R') returns 10, "4-All" runs
		// docdb scripts 4 to 9; docdb script 3 runs last, split on "~".
		if (cabinetType == 'B') {
				compile(ld, stmt, fileSeperator + "docdb", 'R', "4-All", 0, true, ";");
				compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-All", 0, true, ";");
				compile(ld, stmt, fileSeperator + "docdb", 'R', "3-3", 1, false, "~");
		}else if (cabinetType == 'R') {
				compile(ld, stmt, fileSeperator + "docdb", 'R', "4-All", 0, true, ";");
				compile(ld, stmt, fileSeperator + "docdb", 'R', "3-3", 1, false, "~");
		}else if(cabinetType=='I'){
				compile(ld, stmt, fileSeperator + "isrvr", 'I', "3-All", 0, true, ";");
		}
		//PRTCreateCabinet

		if((cabinetType == 'R')||(cabinetType == 'B')){
			// Slots 0 to 7 and 9 are set here; together with slot 8 and the OUT slots set earlier,
			// every slot of the array is filled.
			param[0] = new Param(1 , cabinetName );
			param[1] = new Param(1 , String.valueOf(cabinetType));
			param[2] = new Param(1 , null);
			param[3] = new Param(4 , String.valueOf(securityLevel));
			param[4] = new Param(1 , String.valueOf(autoVersion));
			param[5] = new Param(4 , "0");
			param[6] = new Param(1 , null);
			param[7] = new Param(1, String.valueOf(FTSEnabled));
			
			NGOFindService findService = new NGOFindService();
			param[8] = new Param(1, findService.getVersionNo());
			
			param[9] = new Param(1, strPwdAlgorithm);
			// The procedure's success is ANDed with finalStatus, so an earlier script failure
			// still makes create return false.
			finalStatus = execute(serverType,connection,"PRTCreateCabinet",param) && finalStatus;
			param = null;
			
			//calling for creating the licence 
			CreateLicense  CreateLicense = new CreateLicense();
			// Licences are written through the same cabinet connection and statement.
			CreateLicense.createLicenses(serverType, stmt, connection, noOfLicences, MaxNoOfLoginUsers,noOfFixedUser,noOfSUsers, noOfExternalPortalUser, noOfInternalPortalUser, noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic, concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays,DatabaseTransactionServer.charSet, clientName, appName, envType);
			CreateLicense = null;
			// Failures in this block are only logged; they set neither finalStatus nor errorCode.
			try{	
					int dbStatus = -1;
					CallableStatement cstmt = null;
					int randomId = 0; 
					String strSecretWord=null;
						if((strSupervisorPassword !=null)  && (!strSupervisorPassword.equals(""))){
							strSecretWord=strSupervisorPassword;
						}else{
							strSecretWord = "<default-supervisor-password>";
						}
					String strPwdSaltOrKey = null;
					String Sensitivity = "Y";
					JTSSecurity jtsSec = new JTSSecurity();
					// The trimmed secret is encoded with strPwdAlgorithm and the server character
					// set; the salt or key is read from the same JTSSecurity object right after
					// encode.
					byte []encodedSecret = jtsSec.encode(strSecretWord.trim(),strPwdAlgorithm,null,Sensitivity, ServerProperty.getReference().getCharacterSet());
					strPwdSaltOrKey = jtsSec.getPasswordSaltOrKey();
					jtsSec = null;					
					// UserIndex 2 and then UserIndex 1 get the same secret, each encoded
					// separately with its own salt; a null salt is stored as SQL NULL.
					PreparedStatement pstmt= connection.prepareStatement("UPDATE PDBUser SET Password = ?, PasswordSaltOrKey = ? WHERE UserIndex = 2");
					pstmt.setBytes(1, encodedSecret);
					if(strPwdSaltOrKey == null)
					{
						pstmt.setNull(2, java.sql.Types.CHAR);
					}
					else
					{
						pstmt.setString(2, strPwdSaltOrKey);
					}
					pstmt.executeUpdate();
					pstmt.close();
					
					if((strSupervisorPassword !=null)  && (!strSupervisorPassword.equals(""))){
						strSecretWord=strSupervisorPassword;
					}else{
						strSecretWord = "<default-supervisor-password>";
					}
					strPwdSaltOrKey = null;
					jtsSec = new JTSSecurity();
					// This second encoding is the one later passed to PRTConnectCabinet as the
					// supervisor's password.
					encodedSecret = jtsSec.encode(strSecretWord.trim(),strPwdAlgorithm,null,Sensitivity, ServerProperty.getReference().getCharacterSet());
					strPwdSaltOrKey = jtsSec.getPasswordSaltOrKey();
					jtsSec = null;
					PreparedStatement pstmt1= connection.prepareStatement("UPDATE PDBUser SET Password = ?, PasswordSaltOrKey = ?  WHERE UserIndex = 1");
		            pstmt1.setBytes(1, encodedSecret);
		            if(strPwdSaltOrKey == null)
					{
						pstmt1.setNull(2, java.sql.Types.CHAR);
					}
					else
					{
						pstmt1.setString(2, strPwdSaltOrKey);
					}
		            pstmt1.executeUpdate();
		            pstmt1.close();
		    		String url=null;
		    		switch(serverType){
		    			case 1:
		    				// On SQL Server the connection is reopened to the cabinet database
		    				// before logging in with PRTConnectCabinet.
		    				connection.close ();
		    				if(driverType.equals("4")){
		    					Properties props = new Properties();
		    					props.put("user", userName);
		    					props.put("password", userPassword);
		    					props.put("DatabaseName", cabinetName);
		    					connection = DriverManager.getConnection (driverURL, props);
		    				}else{
		    					url=driverURL+cabinetName;
		    					connection = DriverManager.getConnection (url, userName, userPassword);	
		    				}
		    				// Repeats the login while output parameter 13 returns -50141, using a
		    				// new SecureRandom session id on each attempt; the last id is reused
		    				// for PRTInitializeFTS and PRTDisconnectCabinet.
		    				do{
								cstmt = connection.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
								cstmt.setString(1, "Supervisor"); // User Name
								cstmt.setBytes(2, encodedSecret);				 // Password
		        				cstmt.setNull(3,java.sql.Types.CHAR);//answerToUsrQuest
		        				cstmt.setNull(4,java.sql.Types.CHAR);//sessionId 
		        				randomId=new SecureRandom().nextInt();
		        				cstmt.setInt(5,randomId);
		        				cstmt.setString(6, "ignore");                       //hostName 
		        				cstmt.setShort(7, (short)0);                        //ipAddress
		        				cstmt.setString(8, "S");                            //loginType=
		        				cstmt.setNull(9,java.sql.Types.CHAR);   //loginHostName authString=
		        				cstmt.setNull(10,java.sql.Types.CHAR);
		        				cstmt.registerOutParameter(11, java.sql.Types.CHAR);          //userAlreadyConnected=
		        				cstmt.registerOutParameter(12, java.sql.Types.CHAR);
		        				cstmt.registerOutParameter(13, java.sql.Types.INTEGER);
		        				cstmt.registerOutParameter(14, java.sql.Types.INTEGER);
								cstmt.setNull(15,java.sql.Types.CHAR);   //hUserLangId
								cstmt.setNull(16,java.sql.Types.CHAR);   //ftsAllowed=
								cstmt.registerOutParameter(17, java.sql.Types.CHAR);
								cstmt.registerOutParameter(18,java.sql.Types.CHAR);
								cstmt.setString(19,"N"); 	// hTransactionMode
								cstmt.setString(20,"Y"); //hTransactionPersistence
								cstmt.setString(21, "Omnidocs"); // AppServer
								cstmt.setNull(22, java.sql.Types.VARBINARY); // userInfoForLicenseValidation
		        				cstmt.execute();
								// All result sets are consumed before getInt(13), since SQL Server
								// drivers deliver output parameters only after the results.
								cstmt.getResultSet();
		        				while(cstmt.getMoreResults()){
		        				}
		        				dbStatus=cstmt.getInt(13);
		        				cstmt.close();
		        			}while(dbStatus==-50141);

			        		try {
								// FTS initialisation runs only after a successful login (status
								// 0), but the disconnect below is attempted in either case.
								if(dbStatus == 0) {
				        			cstmt = connection.prepareCall("exec PRTInitializeFTS ?,?");
				        			cstmt.setInt(1, randomId);                						//sessionId 
				        			cstmt.setString(2,DatabaseTransactionServer.hostName);
				        			cstmt.execute();
				        			cstmt.close();
				        		}
			        		} catch(Exception e) {
			        			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			        		}

		        			cstmt = connection.prepareCall("exec PRTDisconnectCabinet ?,?");
		        			cstmt.setString(1, DatabaseTransactionServer.hostName);                           //hostName 
		        			cstmt.setInt(2,randomId);                						//sessionId 
		        			cstmt.execute();
		        			cstmt.close();
		        			cstmt = null;
		    				connection.close ();
		    				connection = null;
		    			break;
		    			case 2:
		    				// Oracle reconnects as the cabinet user and creates the CONTEXT text
		    				// indexes; if either statement fails, both indexes are dropped and
		    				// each drop error is logged.
		    				stmt.close ();
		    				connection.close ();
		    				if(RACFlag=='Y'){
		    					url=driverURL+"@"+TNSNAME;
		    				}else{
		    					url=driverURL+"@"+serverIP+":"+serverPort+"/"+service;
		    				}
		    				connection = DriverManager.getConnection (url, strCabinetUserName, strCabinetUserPassword);		    					
		    				stmt= connection.createStatement();

							try {	
								stmt.execute("CREATE INDEX FTSCATALOG ON PDBFtsData(Data) INDEXTYPE IS CTXSYS.CONTEXT");								
						        stmt.execute("CREATE INDEX FTSVERSIONCATALOG ON PDBFtsDataVersion(Data) INDEXTYPE IS CTXSYS.CONTEXT");
							}  catch(Exception e) {
								try {
						   	     	stmt.execute("DROP INDEX FTSCATALOG");
						        } catch(Exception excp) {
						        	DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
						   		} 
						   		try {
						        	stmt.execute("DROP INDEX FTSVERSIONCATALOG");
						        } catch(Exception excp) {
						        	DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
						   		}
							}
		    				stmt.close();				
		    				connection.close ();
		    				connection = null;
		    				stmt = null;
		    			break;
		    			case 3:
		    				// Postgres has no extra step here and only closes its resources.
		    				stmt.close ();
		    				connection.close ();
		    				connection = null;
		    				stmt = null;
		    			break;
		    		}
			}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
			
			
			
			// for misc procedure......................................................................
			String url=null;
			// Reconnects once more per server type to run the misc scripts from the loader's
			// folder plus "misc"; a failure there is logged and does not change the result.
			switch(serverType){
				case 1:
					if(driverType.equals("4")){
						Properties props = new Properties();
						props.put("user", userName);
						props.put("password", userPassword);
						props.put("DatabaseName", cabinetName);
						connection = DriverManager.getConnection (driverURL, props);
					}else{ //ODBC
						// The ODBC form appends the cabinet name to driverURL, as at master
						// creation.
						url=driverURL+cabinetName;
						connection = DriverManager.getConnection (url, userName, userPassword);
					}
					try{
						stmt = connection.createStatement ();
						executeMiscellaneous(serverType,stmt,ld.getStrFilePath().toString()+fileSeperator+"misc");
					}catch(Exception e){
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					stmt.close ();
					stmt = null;			
					connection.close ();
					connection = null;
				break;
				case 2:
					if(RACFlag=='Y'){
						url=driverURL+"@"+TNSNAME;
					}else{
						url=driverURL+"@"+serverIP+":"+serverPort+"/"+service;
					}
					connection = DriverManager.getConnection (url, strCabinetUserName, strCabinetUserPassword);
					stmt  = connection.createStatement ();
					try{
						executeMiscellaneous(serverType, stmt, ld.getStrFilePath().toString()+fileSeperator+"misc");
					}catch(Exception e){
						DatabaseTransactionServer.writeErrorLog(null,null,"",e);
					}
					stmt.close ();
					connection.close ();
					connection = null;
					stmt = null;
				break;
				case 3:					
					// Postgres again uses the lower-cased cabinet name as the database part of the
					// URL.
					url = driverURL + "//" + serverIP + ":" + serverPort + "/" + cabinetName.toLowerCase();
					connection = DriverManager.getConnection(url,userName,userPassword);
					stmt  = connection.createStatement ();
					try{
						executeMiscellaneous(serverType,stmt,ld.getStrFilePath().toString()+fileSeperator+"misc");
					}catch(Exception e){
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					stmt.close ();
					connection.close ();
				break;
			}
			// Returns the PRTCreateCabinet result unless a procedure failed to compile. 'I'
			// cabinets skip this block and return finalStatus below.
			return finalStatus;
		}
	
		} catch (SQLException e) {
			// Each catch records a code and a message and returns true, but the finally block then
			// throws JTSException, which replaces that return value.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1003;
			errorMessage=e.getMessage();
			return true;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1012;
			errorMessage="Illegal Parameters.";
			return true;
		} catch (ClassNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1013;
			errorMessage="Driver Not Found.";
			return true;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1000;
			errorMessage = e.getMessage();
			return true;
		} finally {
			// Runs on every exit, including the early returns above, so the last statement,
			// connection and loaded procedures are always released.
			try {
			 if(stmt != null )		stmt.close ();
			 if (connection != null) connection.close ();
			 if (ld != null) ld.unloadProcedure();
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
			ld = null;
			stmt = null;
			connection = null;

			// Appends the message to errorString before throwing, so callers can read it from
			// either place.
			if (errorCode != 0){
				errorString.append(errorMessage);
				throw new JTSException(errorCode,errorMessage);
			}
		}
		return finalStatus;
	}
		
	/**
	 * counter has the form "start-end", e.g. "2-2" runs script 2 only, and "4-All" runs from 4 to
	 * getMaxProcedureId(cabinetType) - 1. Each failing script is logged, appended to errorString
	 * as "\n<id> has Error :..." and clears finalStatus, and the loop continues. executeAlso 0
	 * runs the script as one statement; any other value splits it on the delimiter.
	 */
	private void compile(LoadProcedure ld, Statement stmt,
			 				String procedurePath, char cabinetType,
			 				String counter , int executeAlso, boolean decrypt, String delimiter){
		int startProcId=0;
		int endProceId=0;
		StringTokenizer st = new StringTokenizer(counter,"-");
		// A counter without "-" makes nextToken throw outside the loop's try, so the exception
		// reaches create's catch blocks.
		startProcId = Integer.parseInt (st.nextToken().trim());
		String endProc = st.nextToken();
		st = null;
		if (endProc.equalsIgnoreCase("All")){
			endProceId = ld.getMaxProcedureId (cabinetType)-1;
		}else{
			endProceId = Integer.parseInt (endProc);
		}
		String strQuery=null;
		for (;startProcId<=endProceId;startProcId++){
			try{
				strQuery = ld.getProcedure (startProcId, procedurePath, cabinetType, decrypt);
				if (executeAlso == 0){
					stmt.execute (strQuery);
				}else{
					executeScript(strQuery,stmt,delimiter);
				}
				strQuery=null;
			}
			catch(SQLException e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "SQLException in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.getMessage());
			}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				finalStatus=false;
				DatabaseTransactionServer.writeDebugLog(null, null, "Exception in compiling :" + strQuery + ":" + e + ":");
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}catch(Error e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}
		}
	}

	/**
	 * Loads from a FileLoader with no cabinet type; a script is split only if it contains the
	 * delimiter, otherwise it runs as one statement.
	 */
	private void compile(FileLoader fld, Statement stmt,
			 String procedurePath, 
			 String counter ,boolean decrypt, String delimiter)
	{
		int startProcId=0;
		int endProceId=0;
		StringTokenizer st = new StringTokenizer(counter,"-");
		startProcId = Integer.parseInt (st.nextToken().trim());
		
		String endProc = st.nextToken();
		st=null;
		if (endProc.equalsIgnoreCase("All")){
			endProceId = fld.getMaxProcedureId ()-1;
		}else{
			endProceId = Integer.parseInt (endProc);
		}
		String strQuery=null;
		for (;startProcId<=endProceId;startProcId++){
			try{
				strQuery = fld.getProcedure (startProcId, procedurePath, decrypt);
				if (strQuery.indexOf(delimiter) > -1)
				{
					executeScript(strQuery,stmt,delimiter);
				}
				else
				{
					stmt.execute (strQuery);
				}
				strQuery=null;
			}catch(SQLException e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "SQLException in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.getMessage());
			}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				finalStatus=false;
				DatabaseTransactionServer.writeDebugLog(null, null, "Exception in compiling :" + strQuery + ":" + e + ":");
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}catch(Error e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}
		}
	}

	/**
	 * Works like the FileLoader compile but splits through executeScript1, which trims tokens and
	 * calls execute instead of executeUpdate; executeMiscellaneous runs the misc scripts through
	 * it.
	 */
	private void compile1(FileLoader fld, Statement stmt,
			 String procedurePath, 
			 String counter ,boolean decrypt, String delimiter)
	{
		int startProcId=0;
		int endProceId=0;
		StringTokenizer st = new StringTokenizer(counter,"-");
		startProcId = Integer.parseInt (st.nextToken().trim());
		
		String endProc = st.nextToken();
		st=null;
		if (endProc.equalsIgnoreCase("All")){
			endProceId = fld.getMaxProcedureId ()-1;
		}else{
			endProceId = Integer.parseInt (endProc);
		}
		String strQuery=null;
		for (;startProcId<=endProceId;startProcId++){
			try{
				strQuery = fld.getProcedure (startProcId, procedurePath, decrypt);
				if (strQuery.indexOf(delimiter) > -1)
				{
					executeScript1(strQuery,stmt,delimiter);
				}
				else
				{
					stmt.execute (strQuery);
				}
				strQuery=null;
			}catch(SQLException e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "SQLException in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.getMessage());
			}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				finalStatus=false;
				DatabaseTransactionServer.writeDebugLog(null, null, "Exception in compiling :" + strQuery + ":" + e + ":");
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}catch(Error e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + e + ":");
				finalStatus=false;
				errorString.append("\n"+startProcId+" has Error :"+e.toString());
			}
		}
	}

	/**
	 * Calls a stored procedure in the server's syntax. With three parameters SQL Server gets "exec
	 * Name ?,?,?", Oracle "{Call Name(?,?,?)}" and Postgres "Select Name(?,?,?)", or "Select
	 * Name()" with none. Failures are logged, appended to errorString and return false; OUT values
	 * are registered but never read.
	 */
	private boolean execute ( int serverType, Connection connection, String procedureName, Param[] param )
	{
		boolean returnStatus = true;
		int noOfParameters = 0;
		StringBuilder paramPlaceholders=null;
		CallableStatement cstmt=null;
		PreparedStatement pstmt = null;
		if(param != null) {
			noOfParameters = param.length;
		}
		if (noOfParameters > 0) {
			if(serverType == 1) {
				paramPlaceholders = new StringBuilder (" ");
				// Adds n - 1 "?," pieces and then one final "?", so n parameters give exactly n
				// placeholders.
				for(int k=1; k<noOfParameters; k++ ) {
					paramPlaceholders.append( "?" + ",");
				}
				paramPlaceholders.append( "?");
			} else {
				paramPlaceholders = new StringBuilder ("(");
				for(int k=1; k<noOfParameters; k++ ) {
					paramPlaceholders.append( "?" + ",");
				}
				paramPlaceholders.append( "?)");
			}
		}else{
			paramPlaceholders = new StringBuilder( "");
		}
		try{
			
			// parameter types: 1 = string, 4 = integer, -10 = cursor
			switch (serverType) {
				case 1 :
					cstmt = connection.prepareCall("exec " + procedureName + paramPlaceholders);
					for (int i = 0; i < noOfParameters; ++i) {
						switch (param[i].type) {
							case 4 :
									// Within each type, null binds SQL NULL, the literal "Out"
									// registers an output parameter, and any other value is bound
									// as input.
									if ( param[i].value == null ) {
										cstmt.setNull(i + 1,java.sql.Types.INTEGER);
									} else if ( param[i].value.equals( "Out" ) ) {
										cstmt.registerOutParameter(i + 1, java.sql.Types.INTEGER);
									} else {
										cstmt.setInt(i+1,Integer.parseInt(param[i].value));
									}
									break;
							case 1 :
									if (param[i].value ==  null) {
										cstmt.setNull(i+1,java.sql.Types.CHAR);
									} else if (param[i].value.equals("Out")) {
										cstmt.registerOutParameter(i + 1, java.sql.Types.CHAR);
									} else {
										cstmt.setString (i+1, param[i].value);
									}
									break;
							default  : break;
						}
					}
					// A timeout of 0 means no limit in JDBC, so long procedures such as CreateDB
					// can run to completion.
					cstmt.setQueryTimeout(0);
					cstmt.execute();
				break;
				case 2 :
					//This cursor object passed only when parameter used by isrvr .otherwise not need to check.
					cstmt = connection.prepareCall("{Call "+procedureName+paramPlaceholders +"}");
					for (int i = 0; i < noOfParameters; ++i) {
						switch (param[i].type) {
							case -10 :
									// Type -10 exists only on Oracle, where it is registered as a
									// cursor OUT; the other servers skip it through the default
									// case.
									cstmt.registerOutParameter(i+1,oracle.jdbc.OracleTypes.CURSOR);
							break;
							case 4 :
									if ( param[i].value == null ) {
										cstmt.setNull(i + 1,java.sql.Types.INTEGER);
									} else if ( param[i].value.equals( "Out" ) ) {
										cstmt.registerOutParameter(i + 1, java.sql.Types.INTEGER);
									} else {
										cstmt.setInt(i+1,Integer.parseInt(param[i].value));
									}
									break;
							case 1 :
									if (param[i].value ==  null) {
										cstmt.setNull(i+1,java.sql.Types.CHAR);
									} else if (param[i].value.equals("Out")) {
										cstmt.registerOutParameter(i + 1, java.sql.Types.CHAR);
									} else {
										cstmt.setString (i+1, param[i].value);
									}
									break;
							default  : break;
						}
					}
					cstmt.setQueryTimeout(0);
					cstmt.execute();
				break;
				case 3 :
					// The Postgres path has no "Out" handling: every value is bound as input.
					pstmt = connection.prepareStatement("Select " + procedureName + (paramPlaceholders.length () != 0 ? paramPlaceholders.toString(): paramPlaceholders.append("()").toString()));
					for (int i = 0; i < noOfParameters; ++i) {
						switch (param[i].type) {
							case 4 :
									if (param[i].value == null){
										pstmt.setNull(i+1,java.sql.Types.INTEGER);
									} else {
										pstmt.setInt(i+1,Integer.parseInt(param[i].value));
									}
									break;
							case 1 :
					    			if (param[i].value ==  null) {
					    				pstmt.setNull(i+1,java.sql.Types.CHAR);
					    			} else {
					    				pstmt.setString(i+1,param[i].value);
					    			}
					    			break;
							default  : break;
						}
					}
					pstmt.setQueryTimeout(0);
					pstmt.execute();
				break;
			}
		}catch(SQLException e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				errorString.append("\n"+procedureName+" has Error :"+e.getMessage());
				returnStatus =  false;
		}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				errorString.append("\n"+procedureName+" has Error :"+e.toString());
				returnStatus =  false;
		} finally {
			try {
            	// Closes whichever statement was created, even after a failure, and logs a close
            	// error instead of throwing it.
            	if(cstmt != null) {
            		cstmt.close();
            	}
            	if(pstmt != null) {
            		pstmt.close();
            	}
			} catch (Exception e) {
                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
			cstmt = null;
			pstmt = null;
		}
		return returnStatus;
	}

	/**
	 * StringTokenizer treats each character of the delimiter as a separator and drops empty
	 * tokens, so scripts whose bodies contain ";" need another delimiter such as "~". Tokens that
	 * are blank after trimming are skipped, and each failure is logged, appended to errorString
	 * and clears finalStatus, without stopping the remaining tokens.
	 */
	void executeScript1(String strQuery,  Statement stmt, String delimiter)
	{
		StringTokenizer st = new StringTokenizer(strQuery, delimiter);
		String query =  null;
		while(st.hasMoreTokens())
			{
			try{
				query = st.nextToken();
				if(query != null  && query.trim().length() >0 )
				{
					stmt.execute(query);
				}
			}catch(SQLException e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query + ": has Error :" +  e.getMessage() + ":" + e);
				finalStatus = false;
				errorString.append("\nScript has Error :" + e.getMessage());
			}catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query + ": has Error :" +  e.getMessage() + ":" + e);
				finalStatus = false;
				errorString.append("\nScript has Error :"+ e.getMessage());
			}
		}
	}
	
	/**
	 * Splits like executeScript1, but a token is not trimmed, only empty tokens are skipped, and
	 * each one runs through ServerProperty.encodeData and executeUpdate; a failing token clears
	 * finalStatus and the remaining tokens still run.
	 */
	void executeScript(String strQuery, Statement stmt, String delimiter)
	{
	StringTokenizer st = new StringTokenizer(strQuery, delimiter);
	String query =  null;
	while(st.hasMoreTokens())
		{
		try{
			query = st.nextToken();
			if(query != null  && query.length() >0 )
			{
				stmt.executeUpdate(ServerProperty.encodeData(query));
			}
		}
		catch(SQLException e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query + ": has Error :" +  e.getMessage() + ":" + e);
			finalStatus = false;
			errorString.append("\nScript has Error :" + e.getMessage());
		}
		catch(Exception e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			DatabaseTransactionServer.writeDebugLog(null, null, "Script :" + query + ": has Error :" +  e.getMessage() + ":" + e);
			finalStatus = false;
			errorString.append("\nScript has Error :"+ e.getMessage());
		}
		}
	}

	/**
	 * Loads every file in the folder; if loadFiles reports false, nothing runs. Otherwise all
	 * scripts from 0 to max-1 run without decryption, split on "~" when they contain it.
	 */
	void executeMiscellaneous(int serverType, Statement stmt, String procedurepath)
	{
		FileLoader fld = new FileLoader(procedurepath);
		boolean load = fld.loadFiles(procedurepath);
		if(load){
			compile1(fld,stmt,procedurepath,"0-All",false,"~");
		}
	}
	
	/**
	 * Used only on the SQL Server and Azure paths: an existing database is accepted only when it
	 * has no user tables (sys.tables type U) and no procedures (sys.procedures type P). Otherwise
	 * it returns false, appends the -1046 message and clears finalStatus; an SQLException is
	 * handled the same way with its own message.
	 */
	boolean validateDataBase(String cabinetName, Statement stmt){
		boolean status=true;
		int countOfUserTables=0;
		int countOfProcedures = 0;
		java.sql.ResultSet rs = null;
		
		try {
			rs = stmt.executeQuery("SELECT COUNT(*) FROM SYS.TABLES WHERE TYPE = 'U'");			
			if(rs != null) {
				if(rs.next()) {
					countOfUserTables = rs.getInt(1);
				}
				rs.close();
				rs = null;				
			}			
			if(countOfUserTables>0){
					status=false;
					errorString.append( (new JTSAdminError( -1046)).getMessage());
					finalStatus =false;
					return status;				
			}
			rs = stmt.executeQuery("SELECT COUNT(*) FROM SYS.PROCEDURES WHERE TYPE = 'P'");
			if(rs != null) {
				if(rs.next()) {
					countOfProcedures = rs.getInt(1);
				}
				rs.close();
				rs = null;				
			}
			if(countOfProcedures>0){
					status=false;
					errorString.append( (new JTSAdminError( -1046)).getMessage());
					finalStatus =false;
					return status;				
			}
		} catch(SQLException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			DatabaseTransactionServer.writeDebugLog(null, null, "Error while createing cabinet : " + e.getMessage() +":"+ e );
			finalStatus=false;
			status=false;
			errorString.append("\nError while createing cabinet :"+e.getMessage());
			return status;
		}		
		return status;
	
	}

	/**
	 * Example: name a]b gives [a]]b]; doubling "]" keeps the name inside a single bracketed
	 * identifier.
	 */
	private static String quoteBracketIdentifier(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Example: name a"b gives "a""b"; doubling the quote keeps the name inside a single quoted
	 * identifier.
	 */
	private static String quoteDoubleIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
