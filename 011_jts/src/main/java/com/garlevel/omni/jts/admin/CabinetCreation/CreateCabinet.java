/*
 * Creates and populates a new cabinet database over JDBC on one of three servers, chosen by
 * dbType, for cabinet type 'R', 'I' or 'B'. create opens an administrative connection and builds
 * the database: through a CreateDB procedure on MSSQL and Oracle, or with CREATE DATABASE on
 * Postgres. It then reconnects to the new database and compiles numbered ranges of procedures
 * taken from a LoadProcedure. For 'R' and 'B' it runs PRTCreateCabinet, creates licenses and sets
 * up the supervisor account. The connection, statement and loader live in fields that compile,
 * execute and executeScript share. Those helpers do not throw; they set finalStatus to false and
 * append text to the static errorString.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGOFindService;

import java.io.File;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Holds the state of one cabinet creation run; create is the only entry point, and the private
 * helpers depend on the fields it sets.
 */
public class CreateCabinet
{

/**
 * Overall success flag. compile, executeScript and the early-return paths set it to false, and
 * create returns it, so one failed procedure makes the whole result false while creation carries
 * on.
 */
private boolean finalStatus = true;

	/**
	 * Replaces the static errorString, so building a new instance discards the messages recorded
	 * by any earlier instance.
	 */
	CreateCabinet()
	{
		errorString = new StringBuffer(25);
	}

	/**
	 * Returns false when DSN setup, the server-version check, CreateDB or CreateTable fails, or
	 * when any compiled procedure or script statement failed. Exceptions caught below are mapped
	 * to an error code and rethrown from the finally block as JTSException.
	 */
	public boolean create(String cabName, char cabType, int dbSize, int logSize, char currentElecSign, char maskElecSig, int maxSize,
			String serverName, int port, int dbType, boolean useDSN, String userName, String password, String dbPath,
			String driverName, String DSN, String url, String instanceName, int numDesigner, int numConcurrent, String masterDBType, String driverType) throws JTSException
	{
		Param paramList[] = null;

  	    try
		{
			// Loads the JDBC driver class; if it is absent, ClassNotFoundException is mapped to
			// code -1013 below.
			Class.forName(driverName);
			// The loader is created before any connection so the finally block can always unload
			// it.
			loader = new LoadProcedure(dbType, cabType);

			if(useDSN)
			{
				// Loaded only when a DSN is used; if the library is missing, the
				// UnsatisfiedLinkError is mapped to code -1004.
				System.loadLibrary("CreateCabinet");
			}

			switch(dbType)
			{
				case 1:			// MSSQL

		  	    	if(useDSN)
					{
						// Any DSN with this name is removed and then recreated against "master";
						// it is rebuilt against cabName once the database exists.
						DSNOperation.deleteDSN("master", DSN);
						finalStatus = DSNOperation.createDSN("master", DSN, serverName, userName, password);

						if(!finalStatus)
						{
							return finalStatus;
						}
					}

					Connection rConn = null;

					if(driverType.equals("4"))
					{
						final String SERVERNAME_STRING = "servername";
						int elem = url.toLowerCase().indexOf(SERVERNAME_STRING);
						if(elem != -1)
						{
							String tempURLString = url.substring(0, elem);
							tempURLString = tempURLString + serverName;
							tempURLString = tempURLString + url.substring(elem + SERVERNAME_STRING.length());
							url = tempURLString;

							Properties prop = new Properties();
							prop.put("user", userName);
							prop.put("password", password);
							prop.put("DatabaseName", "master");

							connection = DriverManager.getConnection(url, prop);
						}
					}
					else
					{
						// Other driver types take the database name appended directly to url.
						connection = DriverManager.getConnection(url + "master", userName, password);
					}

					stmt = connection.createStatement();

					try
					{
						// Clears any CreateDB left from an earlier run so that the compile after
						// this switch can recreate it; a failure here is ignored.
						String dropString = "Drop procedure CreateDB";
						stmt.execute(dropString);
					}
					catch(SQLException _ex)
					{
					}
					try
					{
						// An edition whose version string contains both "Desktop" and "Engine"
						// must be declared "msde", and any other must be "mssql". A mismatch
						// records the -1035 message and returns false without throwing, while an
						// SQLException skips the check entirely.
						ResultSet rs = stmt.executeQuery("SELECT @@VERSION");
						if(rs.next())
						{
							String version = rs.getString(1);
							if(version.indexOf("Desktop") > -1 && version.indexOf("Engine") > -1)
							{
								if(!masterDBType.equalsIgnoreCase("msde"))
								{
									finalStatus = false;
									JTSAdminError failNGOErr = new JTSAdminError(-1035);
									errorString.append( failNGOErr.getMessage() );
									return finalStatus;
								}
							}
							else if(!masterDBType.equalsIgnoreCase("mssql"))
							{
								finalStatus = false;
								JTSAdminError failNGOErr = new JTSAdminError(-1035);
								errorString.append( failNGOErr.getMessage() );
								return finalStatus;
							}
						}

						rs.close();
						rs = null;
					}
					catch(SQLException _ex)
					{
					}
				// MSSQL does its database creation in the dbType == 1 block after this switch.
				break;

				case 2:			// Oracle oracle_thin
					// Example: url "jdbc:oracle:thin:", server "h", port 1521 and instance "orcl"
					// give "jdbc:oracle:thin:@h:1521:orcl".
					String urlString = url + "@" + serverName + ":" + port + ":" + instanceName;
					connection = DriverManager.getConnection(urlString, userName, password);

					stmt = connection.createStatement();

					try
					{
						String dropString = "Drop procedure CreateDB";
						stmt.execute(dropString);
					}
					catch(SQLException _ex) {}

					// Procedure 0 of the 'R' set is compiled for 'B' as well. A null file part and
					// execMethod 0 send it as a single statement.
					compile(loader, stmt, null, cabType == 'B' ? 'R' : cabType, "0-0", 0);

					// CreateDB parameters in order: name, path, size, an integer OUT parameter,
					// and the name again; the OUT value is never read.
					paramList = new Param[5];
					paramList[0] = new Param(1,cabName);
					paramList[1] = new Param(1,dbPath);
					paramList[2] = new Param(4, String.valueOf(dbSize));
					paramList[3] = new Param(4, "Out");
					paramList[4] = new Param(1,cabName);

					finalStatus = execute(dbType, connection, "CreateDB", paramList);

					// The administrative connection is closed before reconnecting to the new
					// schema.
					stmt.close();
					stmt = null;
					connection.close();
					connection = null;
					paramList = null;

					if(!finalStatus)
					{
						return finalStatus;
					}

					// Reconnects using cabName as both user name and password.
					connection = DriverManager.getConnection(urlString, cabName, cabName);
					stmt = connection.createStatement();

					// Oracle 'B' runs both docdb ranges and isrvr 0-1 through executeScript
					// (execMethod 1), which splits each procedure text on ';'.
					if(cabType == 'B')
					{
						compile(loader, stmt, fileSeperator + "docdb", 'R', "2-2", 1);
						compile(loader, stmt, fileSeperator + "docdb", 'R', "3-3", 1);
						compile(loader, stmt, fileSeperator + "isrvr", 'I', "0-1", 1);

						// Slots 8-13 are filled here and slots 0-7 just before PRTCreateCabinet.
						// Type -10 is handled only by the Oracle branch of execute, which
						// registers it as an OUT parameter.
						paramList = new Param[14];

						NGOFindService findService = new NGOFindService();

						paramList[8] = new Param(1,findService.getVersionNo());
						paramList[9] = new Param(4, "Out");
						paramList[10] = new Param(-10, "Out");
						paramList[11] = new Param(-10, "Out");
						paramList[12] = new Param(-10, "Out");
						paramList[13] = new Param(-10, "Out");

					}
					else if(cabType == 'R')
					{
						compile(loader, stmt, fileSeperator + "docdb", 'R', "2-2", 1);
						compile(loader, stmt, fileSeperator + "docdb", 'R', "3-3", 1);

						paramList = new Param[14];

						NGOFindService findService = new NGOFindService();

						paramList[8] = new Param(1,findService.getVersionNo());
						paramList[9] = new Param(4, "Out");
						paramList[10] = new Param(-10, "Out");
						paramList[11] = new Param(-10, "Out");
						paramList[12] = new Param(-10, "Out");
						paramList[13] = new Param(-10, "Out");
					}
					else if(cabType == 'I')
					{
						// For 'I', paramList stays null, because the PRTCreateCabinet step only
						// runs for 'R' and 'B'.
						compile(loader, stmt, fileSeperator + "isrvr", 'I', "1-1", 1);
					}

				break;

				case 3:			// Postgres

					// Connects to template1 to create the database under its lowercased, quoted
					// name; e.g. My"Cab becomes "my""cab".
					urlString = url + "//" + serverName + ":" + port + "/" + "template1";
					connection = DriverManager.getConnection(urlString, userName, password);

					stmt = connection.createStatement();
					stmt.execute("Create Database " + quoteIdentifier(cabName.toLowerCase()));

					stmt.close();
					connection.close();

					// Reconnects to the new database, lowercased to match the name it was created
					// with, and passes a charSet property.
					urlString = url + "//" + serverName + ":" + port + "/" + cabName.toLowerCase();
					Properties prop = new Properties();
					prop.put("user",userName);
					prop.put("password",password);
					prop.put("charSet","ISO8859_1");

					connection = DriverManager.getConnection(urlString, prop);
					stmt = connection.createStatement();
					// The PL/pgSQL handler and language are registered before any procedure is
					// compiled into this database.
					stmt.execute("Create Function plpgsql_call_handler() Returns Opaque As '/usr/local/pgsql/lib/plpgsql.so' language 'C'");
					stmt.execute("Create Language 'plpgsql' Handler plpgsql_call_handler Lancompiler 'PL/pgSQL'");

					if(cabType == 'B')
					{
						compile(loader, stmt, fileSeperator + "docdb", 'R', "2-2", 1);
						compile(loader, stmt, fileSeperator + "isrvr", 'I', "1-1", 1);

						// Nothing is placed in the eight slots here; all of them are filled before
						// PRTCreateCabinet.
						paramList = new Param[8];
					}
					else if(cabType == 'R')
					{
						compile(loader, stmt, fileSeperator + "docdb", 'R', "2-2",	1);
						paramList = new Param[8];
					}
					else if(cabType == 'I')
					{
						compile(loader, stmt, fileSeperator + "isrvr", 'I', "2-2", 1);
					}
				break;
			}

			// database creation and table setup only run here for MSSQL
			if(dbType == 1)
			{
				// stmt is still bound to the master connection, so this procedure is compiled
				// there and not in the new database.
				compile(loader, stmt, null, cabType == 'B' ? 'R' : cabType, "0-0", 0);

				// MSSQL CreateDB takes name, name, path, two null strings, data size, log size and
				// an integer OUT parameter. execute turns this into "exec CreateDB
				// ?,?,?,?,?,?,?,?".
				paramList = new Param[8];
				paramList[0] = new Param(1, cabName);
				paramList[1] = new Param(1, cabName);
				paramList[2] = new Param(1, dbPath);
				paramList[3] = new Param(1, null);
				paramList[4] = new Param(1, null);
				paramList[5] = new Param(4, String.valueOf(dbSize));
				paramList[6] = new Param(4, String.valueOf(logSize));
				paramList[7] = new Param(4, "Out");

				finalStatus = execute(dbType, connection, "CreateDB", paramList);

				// The master connection is closed even when CreateDB failed, so an early return
				// leaves no connection open.
				stmt.close();
				stmt = null;
				connection.close();
				connection = null;
				paramList = null;

				if(!finalStatus)
				{
					return finalStatus;
				}

				if(useDSN)
				{
					DSNOperation.deleteDSN("master", DSN);
					finalStatus = DSNOperation.createDSN(cabName, DSN, serverName, userName, password);

			  	    if(!finalStatus)
					{
						return finalStatus;
					}
				}

				Properties prop = new Properties();
				prop.put("user", userName);
				prop.put("password", password);
				prop.put("DatabaseName", cabName);
				// For type "4" the servername in url was already substituted, and the DatabaseName
				// property selects the new database.
				connection = DriverManager.getConnection(driverType.equals("4") ? url : url + cabName, prop);

				stmt = connection.createStatement();

  	    		StringBuffer viewBuff = new StringBuffer();

				if(cabType == 'B')
				{
					// CreateTable takes no parameters, so it is issued as "exec CreateTable". It
					// must succeed before the later ranges are compiled, which is why a failure
					// returns at once.
					compile(loader,stmt,fileSeperator + "docdb",'R',"2-2",0);
  	    		    finalStatus = execute(dbType, connection, "CreateTable",null);
				  	if(!finalStatus)
						return finalStatus;

				 	compile(loader,stmt,fileSeperator + "docdb",'R',"3-3",0);
					compile(loader,stmt,fileSeperator + "isrvr",'I',"1-1",0);

					// Slot 8 carries the version, slot 9 an integer OUT parameter, and slots 0-7
					// are filled later; execute generates ten placeholders for PRTCreateCabinet.
					paramList = new Param[10];

					NGOFindService findService = new NGOFindService();

					paramList[8] = new Param(1,findService.getVersionNo());
					// This isrvr version number is written into the BUILDVERSION row of ISErrCodes
					// further down.
					int dummyERR = findService.getIsrvrVersionNo();
					paramList[9] = new Param(4, "Out");

					// The three views are joined with ';' so executeScript can split them, which
					// means no view text may contain a ';' of its own.
					viewBuff.append(
						"CREATE VIEW PDBGTypeGlobalIndex AS " +
						"SELECT DataFieldIndex, DataFieldName, DataFieldType, " +
					   	"DataFieldLength, GlobalOrDataFlag, MainGroupId " +
						"\tFROM PDBGlobalIndex " +
						"WHERE globalordataflag = 'G'; ");
					viewBuff.append(
						"CREATE VIEW PDBDTypeGlobalIndex AS " +
						"SELECT DataFieldIndex, DataFieldName, DataFieldType, " +
					   	"DataFieldLength, GlobalOrDataFlag, MainGroupId " +
						"FROM PDBGlobalIndex " +
						"WHERE globalordataflag = 'D'; ");
					viewBuff.append(
						"CREATE VIEW PDBXTypeGlobalIndex AS " +
						"SELECT DataFieldIndex, DataFieldName, DataFieldType," +
					   	"\tDataFieldLength, GlobalOrDataFlag, MainGroupId " +
						"\tFROM PDBGlobalIndex " +
						"WHERE  DataFieldType = 'X'");

					executeScript(viewBuff.toString(), stmt);
					viewBuff = null;

					// Turns on the sp_dboption "select into/bulkcopy" setting for the new
					// database; an SQLException here reaches create's handler as -1003.
					setBulkCopyOption(connection, cabName);

					StringBuffer sqlBuff = new StringBuffer();
					sqlBuff.append("UPDATE ISErrCodes SET ErrorCode = ").append(dummyERR)
										   .append(" WHERE ErrorMessage = ").append("'BUILDVERSION'");
					stmt.executeUpdate(sqlBuff.toString());

					try
					{
						// Only for the MS874 charset, the server-wide default full-text language
						// is set to 32 and applied with RECONFIGURE. Any failure, including a null
						// charSet, is ignored.
						if (DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874"))
						{
							try
							{
								stmt.execute("sp_configure 'default full-text language', 32");
								stmt.execute("RECONFIGURE");
							}
						 	catch (Exception exe)	{ }
						}
					}
					catch (Exception exp)	{ }
				}
				else if(cabType == 'R')
				{
					// 'R' follows the same sequence as 'B' without the isrvr procedures or the
					// BUILDVERSION update.
					compile(loader,stmt,fileSeperator + "docdb",'R',"2-2",0);

					finalStatus = execute(dbType, connection, "CreateTable", null);

					if(finalStatus)
					{
						compile(loader,stmt,fileSeperator + "docdb",'R',"3-3",0);

						paramList = new Param[10];

						NGOFindService findService = new NGOFindService();

						paramList[8] = new Param(1,findService.getVersionNo());
						paramList[9] = new Param(4, "Out");

						viewBuff.append(
							"CREATE VIEW PDBGTypeGlobalIndex AS " +
							"SELECT DataFieldIndex, DataFieldName, DataFieldType, " +
							   "DataFieldLength, GlobalOrDataFlag, MainGroupId " +
							"\tFROM PDBGlobalIndex " +
							"WHERE globalordataflag = 'G'; ");
						viewBuff.append(
							"CREATE VIEW PDBDTypeGlobalIndex AS " +
							"SELECT DataFieldIndex, DataFieldName, DataFieldType, " +
							   "DataFieldLength, GlobalOrDataFlag, MainGroupId " +
							"FROM PDBGlobalIndex " +
							"WHERE globalordataflag = 'D'; ");
						viewBuff.append(
							"CREATE VIEW PDBXTypeGlobalIndex AS " +
							"SELECT DataFieldIndex, DataFieldName, DataFieldType," +
							   "\tDataFieldLength, GlobalOrDataFlag, MainGroupId " +
							"\tFROM PDBGlobalIndex " +
							"WHERE  DataFieldType = 'X'");

						executeScript(viewBuff.toString(), stmt);
						viewBuff = null;

						setBulkCopyOption(connection, cabName);

						try
						{
							if (DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874"))
							{
								try
								{
									stmt.execute("sp_configure 'default full-text language', 32");
									stmt.execute("RECONFIGURE");
								}
							 	catch (Exception exe)	{ }
							}
						}
						catch (Exception exp)	{ }
					}
					else
					{
						return finalStatus;
					}
				}
				else if(cabType == 'I')
				{
					// 'I' has no CreateTable step; only isrvr procedure 1 is compiled and the
					// build version recorded.
					compile(loader,stmt,fileSeperator + "isrvr",'I',"1-1",0);
					NGOFindService findService = new NGOFindService();

					int NGOerr = findService.getIsrvrVersionNo();

					StringBuffer sqlBuff = new StringBuffer();
					sqlBuff.append("UPDATE ISErrCodes SET ErrorCode = ").append(NGOerr)
										   .append(" WHERE ErrorMessage = ").append("'BUILDVERSION'");
					stmt.executeUpdate(sqlBuff.toString());
					paramList = null;
				}
			}
			// The remaining procedures, from a fixed start up to the loader's highest id, are
			// compiled on every database type through the connection to the new database. Any
			// other cabType compiles nothing here.
			switch(cabType)
			{
				case 'B':
					compile(loader,stmt,fileSeperator + "docdb",'R',"4-All",0);
					compile(loader,stmt,fileSeperator + "isrvr",'I',"2-All",0);
				break;

				case 'R':
					compile(loader,stmt,fileSeperator + "docdb",'R',"4-All",0);
				break;

				case 'I':
					compile(loader,stmt,fileSeperator + "isrvr",'I',"3-All",0);
				break;
			}

			// Slots 0-7 complete the array sized earlier for this database type; e.g. maxSize 100
			// becomes Param(4, "100").
			if(cabType == 'R' || cabType == 'B')
			{
				paramList[0] = new Param(1, cabName);
				paramList[1] = new Param(1, String.valueOf(cabType));
				paramList[2] = new Param(1, null);
				paramList[3] = new Param(4,String.valueOf(maxSize));
				paramList[4] = new Param(1, String.valueOf(currentElecSign));
				paramList[5] = new Param(4, "0");
				paramList[6] = new Param(1, null);
				paramList[7] = new Param(1, String.valueOf(maskElecSig));

				// execute is called first, so PRTCreateCabinet still runs after earlier compile
				// failures; the && then keeps those failures in the result.
				finalStatus = execute(dbType, connection, "PRTCreateCabinet", paramList) && finalStatus;
				paramList = null;

				// License creation and the supervisor steps below are inside a try whose
				// exceptions are only printed.
				CreateLicense license = new CreateLicense();
				license.createLicenses(dbType,stmt,numDesigner,numConcurrent);
				license = null;

				try
				{
					int setParticipantRetVal = -1;
					CallableStatement setParticipant = null;
  	    	       	PreparedStatement updUser = null;
					// Updating Password for the user with index 1
					byte userPassword[] = JTSSecurity.encode("SUPERVISOR_PASSWORD").getBytes(DatabaseTransactionServer.charSet);
					// The encoded bytes are produced with the server charset from
					// DatabaseTransactionServer and stored for the user with index 1.
					updUser = connection.prepareStatement("UPDATE PDBUser SET Password = ? WHERE UserIndex = 1");
					updUser.setBytes(1, userPassword);
					updUser.executeUpdate();
					updUser.close();
					switch(dbType)
					{
			  	    	case 1:			// MSSQL
							// A fresh connection to the new database is opened for the supervisor
							// session.
							connection.close();
							if(driverType.equals("4"))
							{
								Properties prop2 = new Properties();
								prop2.put("user",userName);
								prop2.put("password",password);
								prop2.put("DatabaseName",cabName);

								connection = DriverManager.getConnection(url, prop2);
							}
							else
							{
								connection = DriverManager.getConnection(url + cabName, userName, password);
							}

							int sessionId = 0;
							// Each attempt prepares a new call and draws a new random session id.
							// Extra results are drained before output parameter 11 is read as the
							// status, since JDBC makes OUT values available only after the results
							// are consumed.
							do
							{
								setParticipant = connection.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?");
								setParticipant.setString(1,"Supervisor");
								setParticipant .setBytes(2, userPassword);
								setParticipant.setNull(3, java.sql.Types.CHAR);
								setParticipant.setNull(4, java.sql.Types.CHAR);
								Random r = new SecureRandom();

								sessionId = r.nextInt();
								setParticipant.setInt(5, sessionId);
								setParticipant.setString(6,"cabinetadmin");
								setParticipant.setShort(7, (short)0);
								setParticipant.setString(8,"S");
								setParticipant.setNull(9, java.sql.Types.CHAR);
								setParticipant.registerOutParameter(10,java.sql.Types.CHAR);
								setParticipant.registerOutParameter(11,java.sql.Types.CHAR);
								setParticipant.registerOutParameter(12,java.sql.Types.INTEGER);
								setParticipant.registerOutParameter(13,java.sql.Types.INTEGER);
								setParticipant.execute();
								ResultSet setParticipantRS = setParticipant.getResultSet();
								while(setParticipant.getMoreResults()){}

								setParticipantRetVal = setParticipant.getInt(11);
								setParticipant.close();
								setParticipant = null;
							}
							while(setParticipantRetVal == -50141); // retry while the connect call returns -50141
							try
							{
								// Full-text initialisation runs only when the connect call
								// returned 0, and its errors are only printed.
								if (setParticipantRetVal == 0 )
								{
									setParticipant = connection.prepareCall("exec PRTInitializeFTS ?,?");
									setParticipant.setInt(1, sessionId);
									setParticipant.setString(2, DatabaseTransactionServer.hostName);
									setParticipant.execute();
									setParticipant.close();
									setParticipant = null;
								}
							}
							catch(Exception exp)
							{
								exp.printStackTrace();
							}
							// Disconnect runs with the last session id even when the connect call
							// did not return 0.
							setParticipant = connection.prepareCall("exec PRTDisconnectCabinet ?,?");
							setParticipant.setString(1,DatabaseTransactionServer.hostName);
							setParticipant.setInt(2,sessionId);
							setParticipant.execute();
							setParticipant.close();

							sessionId = 0;
							connection.close();
							connection = null;

						break;

						case 2:			// Oracle
							// Reconnects as the cabinet user to create two CTXSYS.CONTEXT indexes.
							// If either fails, both are dropped, each in its own try so the second
							// drop is still attempted.
							stmt.close();
							connection.close();
							String urlString = url + "@" + serverName + ":" + port + ":" + instanceName;
							connection = DriverManager.getConnection(urlString, cabName, cabName);
							stmt = connection.createStatement();
							try
							{
								String indexStr = "CREATE INDEX FTSCATALOG ON PDBFtsData(Data) INDEXTYPE IS CTXSYS.CONTEXT";
								stmt.execute(indexStr);
								indexStr = "CREATE INDEX FTSVERSIONCATALOG ON PDBFtsDataVersion(Data) INDEXTYPE IS CTXSYS.CONTEXT";
								stmt.execute(indexStr);
							}
							catch(Exception exp)
							{
								try
								{
									String dropString = "DROP INDEX FTSCATALOG";
									stmt.execute(dropString);
								}
								catch(Exception exp1)
								{
									exp1.printStackTrace();
								}
								try
								{
									String dropString = "DROP INDEX FTSVERSIONCATALOG";
									stmt.execute(dropString);
								}
								catch(Exception exp1)
								{
									exp1.printStackTrace();
								}
							}
							stmt.close();
							connection.close();

							connection = null;
							stmt = null;

						break;

						// Postgres needs no further step after licensing.
						case 3:			// Postgres
						break;
					}
				}
				catch(Exception expLicense)
				{
					expLicense.printStackTrace();
				}
				// 'R' and 'B' return the status of PRTCreateCabinet and of the procedures compiled
				// before it here. License and supervisor-setup errors are only printed and do not
				// change that status.
				return finalStatus;
			}
		}
		catch(SQLException sExp)
		{
			// Each catch sets errorCode and errorMessage; the finally block then turns them into a
			// JTSException.
			sExp.printStackTrace();
			errorCode = -1003;
			errorMessage = sExp.getMessage();
		}
		catch(NullPointerException nExp)
		{
			nExp.printStackTrace();
			errorCode = -1012;
			errorMessage = "Illegal Parameters.";
		}
		catch(UnsatisfiedLinkError link)
		{
			link.printStackTrace();
			errorCode = -1004;
			errorMessage = link.getMessage();
		}
		catch(ClassNotFoundException cnfe)
		{
  	      cnfe.printStackTrace();
  	      errorCode = -1013;
  	      errorMessage = "Driver Not Found.";
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			errorCode = -1000;
			errorMessage = exp.getMessage();
		}
		finally
		{
  	    	// stmt, then connection, then the loader are released inside a single try, so an
  	    	// exception from an earlier close skips the later ones.
  	    	try
			{
				if(stmt != null)
				{
					stmt.close();
				}

				if(connection != null)
				{
					connection.close();
				}

				if(loader != null)
				{
					loader.unloadProcedure();
				}
			}
			catch(Exception _ex4) {}

			loader = null;
			stmt = null;
			connection = null;

			// A throw from finally replaces any return value, so create reports a caught exception
			// only as JTSException.
			if(errorCode != 0)
			{
				errorString.append( errorMessage );
				throw new JTSException( errorCode, errorMessage);
			}
		}
		// Reached by 'I' cabinets and by any path that does not return earlier without an
		// exception. False when a procedure failed to compile.
		return finalStatus;
	}

	/**
	 * Parses loopLimit as "from-to", where "All" means getMaxProcedureId(type) - 1; e.g. "4-All"
	 * with a maximum of 20 runs ids 4 to 19, and "2-2" runs only id 2. A malformed limit throws
	 * out of compile into create's general handler (-1000).
	 */
	private void compile(LoadProcedure loadProcedure, Statement stmt, String fileNamePart, char type, String loopLimit, int execMethod)
	{
		int from = 0;
		int to = 0;
		StringBuffer compileBuff = null;
 	    PreparedStatement compile = null;
		StringTokenizer tokenizer = new StringTokenizer(loopLimit, "-");
		from = Integer.parseInt(tokenizer.nextToken().trim());

		String upperLimit = tokenizer.nextToken();
		tokenizer = null;
		if(upperLimit.equalsIgnoreCase("All"))
		{
			to = loadProcedure.getMaxProcedureId(type) - 1;
		}
		else
		{
			to = Integer.parseInt(upperLimit);
		}
		upperLimit = null;

		// Each id is tried separately: a failure records "\n<id> has Error :..." and clears
		// finalStatus, but the loop continues. When from exceeds to, nothing runs.
		for(int loop = from; loop <= to; loop++)
		{
			try
			{
				String procedure = loadProcedure.getProcedure(loop, fileNamePart, type);

				if(execMethod == 0)
				{
					// execMethod 0 sends the whole trimmed procedure text as one statement; any
					// other value splits it on ';'.
					stmt.execute(procedure.trim());
				}
				else
				{
					executeScript(procedure, stmt);
				}
				compile = null;
			}
			catch(SQLException sExp)
			{
				sExp.printStackTrace();
				finalStatus = false;
				compileBuff = new StringBuffer();
				compileBuff.append("\n").append(loop).append(" has Error :").append(sExp.getMessage());
				errorString.append(compileBuff.toString());
				compileBuff = null;
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
				finalStatus = false;
				compileBuff = new StringBuffer();
				compileBuff.append("\n").append(loop).append(" has Error :").append(exp.toString());
				errorString.append(compileBuff.toString());
			}
			catch(Error err)
			{
				err.printStackTrace();
				finalStatus = false;
				compileBuff = new StringBuffer();
				compileBuff.append("\n").append(loop).append(" has Error :").append(err.toString());
				errorString.append(compileBuff.toString());
			}
		}
	}

	/**
	 * Calls procName with positional parameters and returns false, with a message in errorString,
	 * on any exception. "Out" values register OUT parameters, but the results are never read.
	 */
	private boolean execute(int dbType,Connection connection, String procName, Param param[])
  	 {
		boolean executeStatus = true;
		PreparedStatement executeProc = null;
		CallableStatement executeProcedure = null;
 		Param rParam[] = null;
		int len = 0;
		StringBuffer buff = null;

		if(param != null)
			len = param.length;

		if(len > 0)
		{

			// With three parameters MSSQL gets "exec P ?,?,?", Oracle "{Call P(?,?,?)}" and
			// Postgres "Select P(?,?,?)". With none they get "exec P", "{Call P}" and "Select
			// P()".
			if(dbType == 1)
			{
				buff = new StringBuffer(" ");
				for(int noP = 1; noP < len; noP++)
				{
					buff.append("?,");
				}
				buff.append("?");
			}
			else
			{
				buff = new StringBuffer("(");
				for(int noP = 1; noP < len; noP++)
				{
					buff.append("?,");
				}
				buff.append("?)");
			}
		}
		else
		{
			buff = new StringBuffer("");
		}

		try
		{
			switch(dbType)
			{
				case 1:			// MSSQL
					executeProcedure = connection.prepareCall("exec " + procName + buff.toString());

					for(int noParam = 0; noParam < len; noParam++)
					{
						// A Param type matched by no case leaves its placeholder unset, which
						// makes the call fail.
						switch(param[noParam].type)
						{
							case 1: // STRING
 								if(param[noParam].value == null)
 								{
 									executeProcedure.setNull(noParam + 1, java.sql.Types.CHAR);
 								}
								else if(param[noParam].value.equals("Out")) // OUT PARAMETER
								{
									executeProcedure.registerOutParameter(noParam + 1, java.sql.Types.CHAR);
								}
								else
								{
									executeProcedure.setString(noParam + 1, param[noParam].value);
								}
							break;

							case 4: // INTEGER
  								if(param[noParam].value == null)
 								{
 									executeProcedure.setNull(noParam + 1, java.sql.Types.INTEGER);
 								}
 								else if(param[noParam].value.equals("Out")) // OUT PARAMETER
								{
									executeProcedure.registerOutParameter(noParam + 1, java.sql.Types.INTEGER);
								}
								else
								{
									executeProcedure.setInt(noParam + 1, Integer.parseInt(param[noParam].value));
								}
							break;
						}
					}
					// Each call is limited to 60 seconds.
					executeProcedure.setQueryTimeout(60);
					executeProcedure.execute();
				break;

				case 2:			// Oracle
					executeProcedure = connection.prepareCall("{Call " + procName + buff.toString() + "}");
					for(int noParam = 0; noParam < len; noParam++)
					{
						switch(param[noParam].type)
						{
							case 1: // STRING
								if(param[noParam].value == null)
 								{
 									executeProcedure.setNull(noParam + 1, java.sql.Types.CHAR);
 								}
								else if(param[noParam].value.equals("Out")) // OUT PARAMETER
								{
									executeProcedure.registerOutParameter(noParam + 1, java.sql.Types.CHAR);
								}
								else
								{
									executeProcedure.setString(noParam + 1, param[noParam].value);
								}
							break;

							case 4: // INTEGER
  								if(param[noParam].value == null)
 								{
 									executeProcedure.setNull(noParam + 1, java.sql.Types.INTEGER);
 								}
								else if(param[noParam].value.equals("Out")) // OUT PARAMETER
								{
									executeProcedure.registerOutParameter(noParam + 1, java.sql.Types.INTEGER);
								}
								else
								{
									executeProcedure.setInt(noParam + 1, Integer.parseInt(param[noParam].value));
								}
							break;

							case -10: // CURSOR
								executeProcedure.registerOutParameter(noParam + 1, -10);
							break;
						}
					}
					executeProcedure.setQueryTimeout(60);
					executeProcedure.execute();
				break;

				case 3:			// Postgres
					// The Postgres branch has no "Out" handling, so an integer "Out" value fails
					// parseInt and the call returns false.
					executeProc = connection.prepareStatement("Select " + procName + (buff.length() != 0 ? buff.toString() : buff.append("()").toString()));

					for(int noParam = 0; noParam < len; noParam++)
					{
						switch(param[noParam].type)
						{
							case 1: // STRING
 								if(param[noParam].value == null)
 								{
 									executeProc.setNull(noParam + 1,java.sql.Types.CHAR);
 								}
								else
								{
									executeProc.setString(noParam + 1, param[noParam].value);
								}
							break;

							case 4: // INTEGER
  								if(param[noParam].value == null)
 								{
 									executeProc.setNull(noParam + 1, java.sql.Types.INTEGER);
 								}
								else
								{
									executeProc.setInt(noParam + 1, Integer.parseInt(param[noParam].value));
								}
							break;
						}
					}
					executeProc.setQueryTimeout(60);
					executeProc.execute();
				break;
			}
		}
		catch(SQLException sExp)
		{
			sExp.printStackTrace();
			StringBuffer compileBuff = new StringBuffer();
			compileBuff.append("\n").append(procName).append(" has Error :").append(sExp.getMessage());
			errorString.append(compileBuff.toString());
			executeStatus = false;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			StringBuffer compileBuff = new StringBuffer();
			compileBuff.append("\n").append(procName).append(" has Error :").append(exp.toString());
			errorString.append(compileBuff.toString());
			executeStatus = false;
		}
		finally
		{
			try
			{
				if(executeProcedure != null)
					executeProcedure.close();
				if(executeProc != null)
					executeProc.close();
			}
			catch(Exception exp) {}
			executeProc = null;
			executeProcedure = null;
		}

		return executeStatus;
	}

	/**
	 * Callers must pass a connection to an MSSQL database. The statement is closed in finally,
	 * while the SQLException still propagates.
	 */
	private void setBulkCopyOption(Connection conn, String dbName) throws SQLException
	{
		CallableStatement dbOption = conn.prepareCall("exec sp_dboption ?, ?, ?");
		try
		{
			dbOption.setString(1, dbName);
			dbOption.setString(2, "select into/bulkcopy");
			dbOption.setString(3, "true");
			dbOption.execute();
		}
		finally
		{
			dbOption.close();
		}
	}

	/**
	 * Wraps the name in double quotes and doubles any embedded quote so that it stays one
	 * identifier.
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * StringTokenizer merges consecutive ';' into a single separator, so empty pieces are skipped.
	 * Each statement is run separately, and a failure clears finalStatus without stopping the
	 * others.
	 */
	void executeScript(String script, Statement stmt ) {
		StringTokenizer tok = new StringTokenizer( script, ";" );
		while( tok.hasMoreTokens( ) ) {
			try {
				String sqlStatement = tok.nextToken( ).trim( );
				stmt.executeUpdate( sqlStatement );
			} catch( SQLException e ) {
				finalStatus = false;
				StringBuffer failBuffer=new StringBuffer();
				failBuffer.append("\nScript has Error :").append(e.getMessage());
				errorString.append(failBuffer.toString());

			} catch( Exception e1 ) {
				finalStatus = false;
				StringBuffer failBuffer=new StringBuffer();
				failBuffer.append("\nScript has Error :").append(e1.getMessage());
				errorString.append(failBuffer.toString());
			}
		}
	}

	/**
	 * Set only by create's catch blocks; a nonzero value makes create throw.
	 */
	private int 		errorCode;
	/**
	 * Shared by create, compile and executeScript; it always belongs to the current connection.
	 */
	private Statement 	stmt ;
	private LoadProcedure loader;
	/**
	 * Prefix joined to the "docdb" and "isrvr" file parts passed to the loader.
	 */
	private char 		fileSeperator = File.separatorChar;
	private String 		errorMessage;
  	private Connection 	connection;

	/**
	 * Static, so it is shared by every instance; it collects the compile, script and execute
	 * messages that callers can read after create returns.
	 */
	public static StringBuffer errorString;
}
