/*
 * Hands out JDBC connections per cabinet and closes them with any open transaction rolled back.
 * getDBConnection fills a shared table of DataSources from JNDI on a call that finds it empty,
 * then serves each request from that table. Callers hand the connection back to a
 * closeDBConnection overload; the first detects SQL Server from driver metadata, the second from a
 * dbType string, and both roll back leftover work, restore auto-commit and close.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Class to Create DB Connection
 */
public class NGDBConnection {
	/**
	 * Maps each cabinet key from the server's cabinet list to the DataSource found for it; filled
	 * under its own monitor, and Hashtable also synchronizes the later reads.
	 */
	private static Hashtable dataSourceTable = new Hashtable() ;
	private static ServerProperty srvrProp = ServerProperty.getReference();

	/**
	 * Returns an auto-commit connection, or null when no DataSource is held under the lower-cased
	 * name. Throws JTSException -1040 if no JNDI context can be made, -1039 if no cabinets are
	 * configured, -1041 if the requested cabinet's lookup failed, and -1003 if the DataSource
	 * gives no connection.
	 */
	public static Connection getDBConnection(String cabinetName, String userName) throws JTSException{
		// A null cabinetName throws NullPointerException here. The table read below matches only
		// keys stored in lower case, while the lookup-failure check ignores case.
		cabinetName = cabinetName.toLowerCase();
		Connection connection = null ;
		Context ctx = null ;
		DataSource dataSource  = null;
		synchronized(dataSourceTable) {
		// Loading runs only while the table is empty: if every lookup failed, the next call tries
		// again, but once any cabinet is stored, a failed cabinet is not looked up again.
		if(dataSourceTable.size() == 0) {
			try {
				ctx = new InitialContext();
			} catch(NamingException n) {
				DatabaseTransactionServer.errorlog.debug("",n);
				throw new JTSException(-1040, new JTSSQLError("-1040").getMessage());
			}
			if(srvrProp.getNoOfCabinet()==0) {
				// no cabinets configured
				throw new JTSException(-1039, new JTSSQLError("-1039").getMessage());
			}
			boolean cabinetLookupFailed = false;
			// Each JNDI name is the DataSourceUrl setting with the cabinet key appended, so a
			// prefix jdbc/ and key sales give jdbc/sales.
			Enumeration enu = srvrProp.getCabinetList().keys();
			while(enu.hasMoreElements()) {
				Object keyCab = enu.nextElement();
				try {
					dataSource = (DataSource)ctx.lookup(srvrProp.getIniValue("DataSourceUrl")+(String)keyCab);
				} catch(NamingException n) {
					DatabaseTransactionServer.errorlog.debug("",n);
					// A failed lookup is only logged here, so one bad cabinet does not stop the
					// rest from loading; a failure of the requested cabinet is reported afterwards.
					if(cabinetName.equalsIgnoreCase((String)keyCab)) {
						cabinetLookupFailed = true;
					}
				}
				if( dataSource != null) {
					dataSourceTable.put( keyCab, dataSource);	
					// Reset so that a later failed lookup cannot store this DataSource under the
					// next key.
					dataSource = null ;
				}
			}
			// Thrown only after the loop, so the other cabinets stay loaded even when the
			// requested one failed.
			if(cabinetLookupFailed) {
				// cabinet not found
				throw new JTSException(-1041, new JTSSQLError("-1041").getMessage());
			}
		}
		}
		dataSource = (DataSource)dataSourceTable.get(cabinetName);
		if(dataSource == null) {
			return null;
		}
		try {
			connection = dataSource.getConnection(); 
			// Each connection starts in auto-commit mode; callers that turn it off rely on
			// closeDBConnection to roll back and restore it.
			connection.setAutoCommit(true);
				return connection ; 
		} catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			throw new JTSException(-1003, e.getMessage());
		}
	}
	
	/**
	 * A null connection is ignored; SQL failures are logged and rethrown as JTSException -1003.
	 */
	public static void closeDBConnection(Connection connection,String cabinetName) throws JTSException {
		int splid = 0 ;
		int spperstatinner = 0 ;
		try {
			if(connection != null) {
				// On SQL Server, an explicit ROLLBACK TRAN is issued whenever @@Trancount is above
				// zero, which covers transactions the server counts whatever JDBC's auto-commit
				// flag says.
				if(connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server")) {
					/* Request send from SqlServer So We Have To Check Transaction Count */					
					Statement stmt = connection.createStatement();
					ResultSet rst = null;
					rst = stmt.executeQuery("SELECT @@Trancount, @@SPID ");						
					if(rst != null) {
						if(rst.next()) {
							// splid receives @@Trancount and spperstatinner receives @@SPID, which
							// is used only in the log line.
							splid = rst.getInt(1);
							spperstatinner= rst.getInt(2);
							if(splid > 0) {
								stmt.execute("ROLLBACK TRAN") ;
								if(!connection.getAutoCommit()) {
									connection.setAutoCommit(true);
								}
								DatabaseTransactionServer.errorlog.debug("Information.." + " SPID :: " + spperstatinner + " Rolled Back ");
							}
						}
						rst.close();
					}
					stmt.close();
				}else {
					// Elsewhere, only a connection with auto-commit off can hold uncommitted work,
					// so only that case is rolled back.
					if (!connection.getAutoCommit()) {
						connection.rollback() ;
						connection.setAutoCommit(true) ;
					}
				}
				connection.close();
				// Nulling the local tells the finally block that cleanup succeeded, so it does
				// nothing.
				connection =  null;
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			throw new JTSException(-1003, e.getMessage());
		} finally {
			// Reached with a live connection only when the try block threw before closing; the
			// cleanup is tried once more, and if it fails, its JTSException replaces the one
			// thrown by the catch.
			if(connection != null) {
				try {
					if(connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server")) {
						/* Request send from SqlServer So We Have To Check Transaction Count */					
						Statement stmt = connection.createStatement();
						ResultSet rst = null;
						rst = stmt.executeQuery("SELECT @@Trancount, @@SPID ");						
						if(rst != null) {
							if(rst.next()) {
								splid = rst.getInt(1);
								spperstatinner= rst.getInt(2);
								if(splid > 0) {
									stmt.execute("ROLLBACK TRAN") ;
									if(!connection.getAutoCommit()) {
										connection.setAutoCommit(true);
									}
									DatabaseTransactionServer.errorlog.debug("Information.." + " SPID :: " + spperstatinner + " Rolled Back In Finally ");
							}
							}
							rst.close();
						}
						stmt.close();
					}else {
						if (!connection.getAutoCommit()) {
							connection.rollback() ;
							connection.setAutoCommit(true) ;
						}
					}
					connection.close();
					connection = null;
				} catch (SQLException e) {
					connection = null;
					DatabaseTransactionServer.errorlog.debug("",e);
					throw new JTSException(-1003, e.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * @param connection
	 * @param cabinetName
	 * @param dbType
	 * @throws JTSException
	 * Closes the connection, rolling back any open transaction first.
	 */
	public static void closeDBConnection(Connection connection,String cabinetName,String dbType) throws JTSException {
		int splid = 0 ;
		int spperstatinner = 0 ;
		try {
			if(connection != null) {
				// SQL Server is chosen when dbType equals mssql in any case, with no metadata
				// call; dbType must not be null whenever connection is not null.
				if(dbType.equalsIgnoreCase("mssql")) {
					/* Request send from SqlServer So We Have To Check Transaction Count */
					PreparedStatement preparedStatement = connection.prepareCall("SELECT @@Trancount, @@SPID ");
					// prepareCall returns a CallableStatement, a kind of PreparedStatement;
					// execute leaves the query's rows in getResultSet.
					preparedStatement.execute();					
					ResultSet rst = null;
					rst = preparedStatement.getResultSet();
					if(rst != null) {
						if(rst.next()) {
							splid = rst.getInt(1);
							spperstatinner= rst.getInt(2);
							if(splid > 0) {
								Statement stmt = connection.createStatement();
								stmt.execute("ROLLBACK TRAN") ;
								if(!connection.getAutoCommit()) {
									connection.setAutoCommit(true);
								}
								stmt.close();
								DatabaseTransactionServer.errorlog.debug("Information.." + " SPID :: " + spperstatinner + " Rolled Back ");
							}
						}
						rst.close();
					}
					preparedStatement.close();
				}else {
					if (!connection.getAutoCommit()) {
						connection.rollback() ;
						connection.setAutoCommit(true) ;
					}
				}
				connection.close();
				connection =  null;
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			throw new JTSException(-1003, e.getMessage());
		} finally {
			// As in the other overload, this retry runs only when the try block threw before
			// closing.
			if(connection != null) {
				try {
					if(dbType.equalsIgnoreCase("mssql")) {
						/* Request send from SqlServer So We Have To Check Transaction Count */	
						PreparedStatement preparedStatement = connection.prepareCall("SELECT @@Trancount, @@SPID ");
						preparedStatement.execute();					
						ResultSet rst = null;
						rst = preparedStatement.getResultSet();
						if(rst != null) {
							if(rst.next()) {
								splid = rst.getInt(1);
								spperstatinner= rst.getInt(2);
								if(splid > 0) {
									Statement stmt = connection.createStatement();
									stmt.execute("ROLLBACK TRAN") ;
									if(!connection.getAutoCommit()) {
										connection.setAutoCommit(true);
									}
									stmt.close();
									DatabaseTransactionServer.errorlog.debug("Information.." + " SPID :: " + spperstatinner + " Rolled Back In Finally ");
								}
							}
							rst.close();
						}
						preparedStatement.close();
					}else {
						if (!connection.getAutoCommit()) {
							connection.rollback() ;
							connection.setAutoCommit(true) ;
						}
					}
					connection.close();
					connection = null;
				} catch (SQLException e) {
					connection = null;
					DatabaseTransactionServer.errorlog.debug("",e);
					throw new JTSException(-1003, e.getMessage());
				}
			}
		}
	}	
}
