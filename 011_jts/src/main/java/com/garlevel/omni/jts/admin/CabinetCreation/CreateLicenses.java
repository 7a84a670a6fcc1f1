/*
 * Sets the license count and its derived Encr value in the pdbcabinet table for one of three
 * database kinds. The constructor picks a JDBC driver class from a server-type code. The first
 * createLicenses loads that driver, opens its own connection, reads the table's object id from the
 * system catalog and writes licenseCount with JTSEncryption.GetRemainder(id, licenseCount). The
 * second does the same lookup and update through a Statement the caller supplies. main runs the
 * first with type 1 and a count of 50000.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.srvr.JTSEncryption;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class CreateLicenses
{
	public CreateLicenses()
	{
		
	}

	/**
	 * Type 1 selects the JDBC-ODBC bridge, 2 Oracle and 3 PostgreSQL; any other value leaves
	 * jdbcDriverName null, so Class.forName in createLicenses throws.
	 */
	public CreateLicenses(int RDBMS_TYPE)
	{
		serverType = RDBMS_TYPE;
		switch (RDBMS_TYPE)
		{
			case 1:
			{
				jdbcDriverName = "sun.jdbc.odbc.JdbcOdbcDriver";
				break;
			}
			case 2:
			{
				jdbcDriverName = "oracle.jdbc.driver.OracleDriver";
				break;
			}
			case 3:
			{
				jdbcDriverName = "org.postgresql.Driver";
				break;
			}
		}
	}

	private String jdbcDriverName;
	private String url;
	private int serverType;
	
	public static void main(String[] args)
	{
		// Four arguments are required: cabinet (ODBC) name, server name, user and password, with
		// "" for an empty password; otherwise it exits with status 0.
		if (args.length < 4)
		{				
			System.out.println("Invalid format given. Right format is:");
			System.out.println("updateLic <CabinetName(String)> <DSN(String)> <UserName(String)> <UserPassword(String) \"\" if blank >");
			System.exit(0);
		}
		try
		{
			System.out.println("Licenses updation started.");
			CreateLicenses createAPCabCabinet = new CreateLicenses(1);
			// args[1] becomes serverName and 1432 the port, but the type-1 branch builds its URL
			// from odbcName alone and uses neither.
			createAPCabCabinet.createLicenses(args[0], 50000, args[1], 1432, args[2], args[3]);
			System.out.println("Licenses updation completed.");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * odbcName is the ODBC DSN for type 1 and the database name for types 2 and 3; serverName and
	 * portNumber are read only by types 2 and 3.
	 */
	public void createLicenses (String odbcName, int licenseCount,String serverName,int portNumber, String userName, String userPassword) throws Exception
	{
		int count = 0;
		ResultSet rs = null;
		Connection CreateDBcon = null;
		Statement CreateDBstmt = null;
		String exceptionMsg = null;
		// set in the catch blocks so the exception is rethrown after cleanup
		int raisedFlag = 0;
		
		try
		{
			Class.forName(jdbcDriverName);
			String queryString = null;
			
			// For a serverType outside 1 to 3 no branch runs, rs stays null and rs.next() throws
			// NullPointerException, which the generic catch records and rethrows.
			switch(serverType)
			{
				case 1:
					CreateDBcon = DriverManager.getConnection("jdbc:odbc:" + odbcName, userName, userPassword);
					CreateDBstmt = CreateDBcon.createStatement();
					queryString = "Select Id From Sysobjects Where Name = 'pdbcabinet'";
					rs = CreateDBstmt.executeQuery(queryString);
					break;
				case 2:
					CreateDBcon = DriverManager.getConnection("jdbc:oracle:thin:@" + serverName + ":" + portNumber + ":" + odbcName,userName, userPassword);
					CreateDBstmt = CreateDBcon.createStatement();
					queryString = "select Object_id From User_objects Where UPPER(RTRIM(Object_name)) = 'PDBCABINET'";
					rs = CreateDBstmt.executeQuery(queryString);
					break;
				case 3:
					String urlPgPart = "jdbc:postgresql://" + serverName + ":" +  portNumber + "/" + odbcName;
					Properties pgProp = new Properties();
					pgProp.put("user",userName);
					pgProp.put("password",userPassword);
					pgProp.put("charSet","ISO8859_1");
					CreateDBcon = DriverManager.getConnection(urlPgPart, pgProp);
					CreateDBstmt = CreateDBcon.createStatement();
					queryString = "select oid From PG_Class Where relName = 'pdbcabinet'";
					rs = CreateDBstmt.executeQuery(queryString);
					break;
			}
			
			StringBuffer sbExec = new StringBuffer();
			JTSEncryption JTSEnc = new JTSEncryption();	
			// Only the first catalog row is read; with no pdbcabinet entry nothing is updated and
			// no error is raised. The UPDATE has no WHERE clause, so every row of Pdbcabinet gets
			// the same values.
			if (rs.next())
			{
				count = rs.getInt(1);				
				sbExec.append("Update Pdbcabinet set License = ");
				sbExec.append(licenseCount);
				sbExec.append(" , Encr = '");
				// Encr depends on both the catalog object id and the count, e.g. GetRemainder(id,
				// 50000) when called from main.
				sbExec.append(JTSEnc.GetRemainder(count, licenseCount));
				sbExec.append("'");
				CreateDBstmt.execute(sbExec.toString());
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			// The catch blocks only record the failure; finally rethrows it after closing
			// resources, as a plain Exception carrying just the message.
			raisedFlag = -1;
			exceptionMsg = ex.getMessage();
			System.out.println("Error Occured: " + ex.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			raisedFlag = -1;
			exceptionMsg = ex.getMessage();
			System.out.println("Error Occured: " + ex.getMessage());
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the recorded failure.
			try
			{
				if(rs!=null)
					rs.close();
				if(CreateDBstmt!=null)
					CreateDBstmt.close();
				if(CreateDBcon!=null)
					CreateDBcon.close();
			}
			catch (Exception e)
			{
			}
			if(raisedFlag!=0)
				throw new Exception(exceptionMsg);
		}
	}		
	
	/**
	 * Opens no connection and loads no driver, yet closes the caller's statement in finally. The
	 * catalog query runs before the try, so its SQLException propagates directly and that
	 * statement is not closed.
	 */
	public void createLicenses (int serverType, Statement CreatestmtForExe,int licenseCount) throws Exception
	{
		int raisedFlag = 0;
		String exceptionMsg = null;
		
		/*
		 * The remainder is calculated from the object id of the table;
		 * if no row is found, the table does not exist and nothing is updated.
		 */
		
		int count = 0;
		ResultSet rs = null;
		
		String queryString = null;

		switch (serverType)
		{
			case 1:
				queryString = "Select Id From Sysobjects Where Name = 'pdbcabinet'";
				rs = CreatestmtForExe.executeQuery(queryString);
				break;
			case 2:
				// Matches the name exactly, without the UPPER and RTRIM used by the other
				// overload.
				queryString = "select Object_id From User_objects Where Object_name = 'PDBCABINET'";
				rs = CreatestmtForExe.executeQuery(queryString);
				
				break;
			case 3:
				queryString = "select oid From PG_Class Where relName = 'pdbcabinet'";
				rs = CreatestmtForExe.executeQuery(queryString);
				break;
		}
		
		StringBuffer sbExec = new StringBuffer();
		JTSEncryption JTSEnc = new JTSEncryption();
		
		
		try
		{
			// The null check makes an unknown serverType a silent no-op here.
			if (rs != null && rs.next())
			{
				count = rs.getInt(1);
				sbExec.append("Update Pdbcabinet set License = ");
				sbExec.append(licenseCount);
				sbExec.append(" , Encr = '");
				sbExec.append(JTSEnc.GetRemainder(count, licenseCount));
				sbExec.append("'");
				CreatestmtForExe.execute(sbExec.toString());
			}
		}
		catch (SQLException ex)
		{
			raisedFlag = -1;
			exceptionMsg = ex.getMessage();
			System.out.println("Error Occured: " + ex.getMessage());
		}
		catch (Exception ex)
		{
			raisedFlag = -1;
			exceptionMsg = ex.getMessage();
			System.out.println("Error Occured: " + ex.getMessage());
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
				if(CreatestmtForExe!=null)
					CreatestmtForExe.close();
			}
			catch (Exception e)
			{
			}
			if(raisedFlag!=0)
				throw new Exception(exceptionMsg);
		}
	}		
}
