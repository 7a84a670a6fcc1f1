/*
 * Writes licence counts into a cabinet database's Pdbcabinet and PDBLicense tables for SQL Server,
 * Oracle or PostgreSQL, chosen by serverType 1, 2 or 3. Each licence and login count is stored
 * beside an Encr or EncrLogin value that JTSEncryption.GetRemainder derives from the count and
 * from the database's own catalog id for the pdbcabinet table. The seven-argument and 21-argument
 * instance methods open a connection through connect. The four-argument and static overloads work
 * on a statement or connection that the caller supplies. The static overload delegates to the
 * four-argument method and then sets the flexibility count and the per-type user counts; main runs
 * the seven-argument path from the command line.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.JTSEncryption;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class CreateLicense {

	/**
	 * Chooses the catalog query, the UPDATE form and the connection URL. It stays 0 with the
	 * no-argument constructor, which the static overload uses because the four-argument method
	 * takes serverType as a parameter.
	 */
	private int serverType;
	private String jdbcDriverName,url;

    public CreateLicense() {
	}

    /**
     * Only types 2 and 3 use jdbcDriverName, in connect; type 1 loads the DriverName from
     * DatabaseDriver.xml instead, and other values leave the field null.
     */
    public CreateLicense(int serverType) {
       	this.serverType = serverType;
        switch(serverType) {
    		case 1:
    			this.jdbcDriverName = "sun.jdbc.odbc.JdbcOdbcDriver";
    			break;
    		case 2:
    			this.jdbcDriverName = "oracle.jdbc.driver.OracleDriver";
    			break;
    		case 3:
    			this.jdbcDriverName = "org.postgresql.Driver";
    			break;
       }
	}

	/**
	 * Opens its own connection, reads the catalog id of the pdbcabinet table and updates the
	 * licence columns. On failure it prints the stack trace, closes the result set, statement and
	 * connection, and then throws a plain Exception carrying only the original message.
	 */
	public void createLicenses(String cabinetName, int countOfUsers, String serverIP, int portNo,
							   String userName, String password, int noOfConLicense)
	throws Exception
	{
		Connection conn = null;
        Statement st = null;
		ResultSet rs = null;

		int errCode=0;
		String errDesc=null;
		try {
			conn = connect(cabinetName, serverIP, portNo, userName, password);
			st = conn.createStatement();
			// Each server keeps table ids in a different catalog: sysobjects, user_objects or
			// pg_class.
			switch(serverType) {
				case 1:
                    rs = st.executeQuery ("Select Id From Sysobjects Where Name = 'pdbcabinet'");
				break;
				case 2:
                    rs = st.executeQuery("select Object_id From User_objects Where UPPER(RTRIM(Object_name)) = 'PDBCABINET'");
				break;
				case 3:
                    rs = st.executeQuery("select oid From PG_Class Where relName = 'pdbcabinet'");
				break;
			}
			// The catalog id seeds GetRemainder; it stays 0 when no row is found.
			int spcColumnID = 0;
			JTSEncryption jtsencryption = new JTSEncryption ();
			if(rs.next())
				spcColumnID = rs.getInt(1);
			// PostgreSQL updates only License and Encr, while SQL Server and Oracle also write
			// MaxNoOfLoginUsers and EncrLogin. For example, countOfUsers 50 and noOfConLicense 20
			// set License 50, Encr to GetRemainder(id, 50), MaxNoOfLoginUsers 20 and EncrLogin to
			// GetRemainder(id, 20).
			if (serverType == 3) {
				st.execute ("Update Pdbcabinet set License = " + countOfUsers + " , Encr = '" +
							jtsencryption.GetRemainder(spcColumnID, countOfUsers) + "'");
			} else if (serverType == 1) {
				st.execute("Update Pdbcabinet set License = " + countOfUsers + " , Encr = N'" +
							jtsencryption.GetRemainder (spcColumnID, countOfUsers) + "',MaxNoOfLoginUsers = " + noOfConLicense + " , EncrLogin = N'" + jtsencryption.GetRemainder (spcColumnID, noOfConLicense) + "'");
			} else {
				st.execute("Update Pdbcabinet set License = " + countOfUsers + " , Encr = '" +
							jtsencryption.GetRemainder (spcColumnID, countOfUsers) + "',MaxNoOfLoginUsers = " + noOfConLicense + " , EncrLogin = '" + jtsencryption.GetRemainder (spcColumnID, noOfConLicense) + "'");
			}
		}
		catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			errCode = -1;
			errDesc = sqlEx.getMessage();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			errCode = -1;
			errDesc = ex.getMessage();
		}
		finally {
			// Resources are closed before the rethrow, and errors while closing are ignored so
			// that they never replace the original message.
			try {
				if(rs != null) rs.close();
				if(st != null) st.close();
				if(conn != null) conn.close();
			}
			catch (Exception ecp){}
			if(errCode!=0)
				throw new Exception(errDesc);
		}
	}

	/**
	 * Builds a JDBC connection for serverType 1, 2 or 3 and returns null for any other value.
	 */
	private Connection connect(String cabinetName, String serverIP, int portNo, String userName, String password)
	throws Exception
	{
		Connection conn = null;
			switch(serverType) {
				case 1:
					StringBuffer content=new StringBuffer();
					String line=null;
                    // The path is relative, so the file is resolved against the process's working
                    // directory; only the DriverInfo entry whose ServerType is mssql is used.
                    BufferedReader bufReader = new BufferedReader(new FileReader("DatabaseDriver.xml"));
                    while ((line=bufReader.readLine()) != null)
                	{
                		content.append(line);
                		content.append("\n");
                	}
                	content.append("\n");
                	bufReader.close();
					bufReader = null;
                    XMLParser cParser = new XMLParser(content.toString());
                    int iNoOfFields = cParser.getNoOfFields("DriverInfo");
                    String strDriverURL = null;
                    String strDriverName = null;
                    String strDriverType = null;
                    int iStartIndex = 0;
                    int iEndIndex = 0;
                    while(iNoOfFields-- > 0)
                    {
                        iStartIndex = cParser.getStartIndex("DriverInfo", iStartIndex, 0);
                        iEndIndex = cParser.getEndIndex("DriverInfo", iStartIndex, 0);
                        if(cParser.getValueOf("ServerType", iStartIndex, iEndIndex).equalsIgnoreCase("mssql"))
                        {
                            strDriverURL = cParser.getValueOf("DriverURL", iStartIndex, iEndIndex).trim();
                            strDriverName = cParser.getValueOf("DriverName", iStartIndex, iEndIndex).trim();
                            strDriverType = cParser.getValueOf("DriverType", iStartIndex, iEndIndex).trim();
                            break;
                        }
                    }
					if(strDriverType.equals("4"))
					{
						String strKey = "servername";
						int nIndex = strDriverURL.toLowerCase().indexOf(strKey);
						if(nIndex != -1)
						{
							String strOne = strDriverURL.substring(0, nIndex);
							String strTwo = strDriverURL.substring(nIndex + strKey.length());
							strDriverURL = strOne + serverIP + strTwo;
						}
					}
					else
						strDriverURL = strDriverURL + cabinetName;
					// The cabinet name is also sent as the DatabaseName property for both URL
					// forms.
					java.util.Properties prop = new java.util.Properties();
					prop.put ("user", userName);
					prop.put ("password", password);
					prop.put ("DatabaseName", cabinetName);
					Class.forName(strDriverName);
					conn = DriverManager.getConnection (strDriverURL, prop);
				break;
				case 2:
					Class.forName(jdbcDriverName);
					// The cabinet name serves as the SID in the thin URL: host1, port 1521 and
					// cabinet cab1 give jdbc:oracle:thin:@host1:1521:cab1.
					conn = DriverManager.getConnection("jdbc:oracle:thin:@"+serverIP+":"+portNo+":"+cabinetName,userName,password);
				break;
				case 3:
					Class.forName(jdbcDriverName);
					String url =  "jdbc:postgresql://"+serverIP+":"+portNo+"/"+cabinetName;
					java.util.Properties props=new java.util.Properties();
					props.put("user",userName);
					props.put("password",password);
					// A fixed ISO8859_1 charSet property is sent alongside the credentials.
					props.put("charSet","ISO8859_1");
					conn = DriverManager.getConnection(url,props);
				break;
			}
		return conn;
	}

	/**
	 * Runs the same catalog lookup and UPDATE as the seven-argument overload, but on the caller's
	 * statement, and writes id into License. The statement is closed in finally, and errors are
	 * printed and then rethrown as a plain Exception carrying the original message.
	 */
	public void createLicenses (int serverType, Statement st, int id, int noOfLoginUsers)
								throws Exception {
		int errCode=0;
		String errDesc=null;
		ResultSet rs=null;
		switch (serverType) {
			case 1:
				rs = st.executeQuery ("Select Id From Sysobjects Where Name = 'pdbcabinet'");
			break;
			case 2:
				rs = st.executeQuery("select Object_id From User_objects Where Object_name = 'PDBCABINET'");
			break;
			case 3:
				rs = st.executeQuery("select oid From PG_Class Where relName = 'pdbcabinet'");
			break;
		}
		int spcColumnID = 0;
		JTSEncryption jtsencryption = new JTSEncryption ();
		try {
			// If there is no matching catalog row, or a serverType outside 1 to 3 leaves rs null,
			// spcColumnID stays 0.
			if (rs != null && rs.next()) {
	            spcColumnID = rs.getInt(1);
			}

			if (serverType == 3) {
				st.execute ("Update Pdbcabinet set License = " + id + " , Encr = '" +
							jtsencryption.GetRemainder (spcColumnID, id) + "'");
			} else if (serverType == 1) {
				st.execute ("Update Pdbcabinet set License = " + id + " , Encr = N'" +
							jtsencryption.GetRemainder (spcColumnID, id) + "',MaxNoOfLoginUsers = " + noOfLoginUsers + " , EncrLogin = N'" + jtsencryption.GetRemainder (spcColumnID, noOfLoginUsers) + "'");
			} else {
				st.execute ("Update Pdbcabinet set License = " + id + " , Encr = '" +
							jtsencryption.GetRemainder (spcColumnID, id) + "',MaxNoOfLoginUsers = " + noOfLoginUsers + " , EncrLogin = '" + jtsencryption.GetRemainder (spcColumnID, noOfLoginUsers) + "'");
			}
		}
		catch (SQLException sqlEx) {
			errCode = -1;
			errDesc = sqlEx.getMessage();
			sqlEx.printStackTrace();
		}
		catch (Exception ex) {
			errCode = -1;
			errDesc = ex.getMessage();
			ex.printStackTrace();
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			}
			catch (Exception ecp){}
			if(errCode != 0)
				throw new Exception(errDesc);
		}
	}

	/**
	 * The licence upgrade of an existing cabinet: opens its own connection as the overload with
	 * seven arguments does and writes every count of the key.
	 */
	public void createLicenses(String cabinetName, int countOfUsers, String serverIP, int portNo,
			String userName, String password, int noOfConLicense, int noOfFixedUser, int noOfSUsers,
			int noOfExternalPortalUser, int noOfInternalPortalUser, int noOfDefaultSystemUser,
			int concurrentSTypeLic, int concurrentExtPortalUserLic, int concurrentIntPortalUserLic,
			int flexibilityCount, int noOfTrailDays, String charSet, String clientName, String appName,
			String envType) throws Exception
	{
		// The connection is opened before the try, so a failing connect leaves nothing to close;
		// once it is open, it is closed even when an update throws.
		Connection conn = connect(cabinetName, serverIP, portNo, userName, password);
		try {
			createLicenses(serverType, null, conn, countOfUsers, noOfConLicense,
					noOfFixedUser, noOfSUsers, noOfExternalPortalUser, noOfInternalPortalUser,
					noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic,
					concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays, charSet, clientName,
					appName, envType);
		} finally {
			conn.close();
		}
	}

	/**
	 * Writes the licence and login counts into Pdbcabinet as the overload with four arguments
	 * does, on a statement of its own so the caller's st stays open, then the flexibility count and the per-type user counts that the cabinet
	 * upgrade reads back from PDBCabinet and PDBLicense. The trial days, character set and the
	 * client, application and environment names have no column there and are not stored.
	 */
	public static void createLicenses(int serverType, Statement st, Connection con, int noOfLicences,
			int maxNoOfLoginUsers, int noOfFixedUser, int noOfSUsers, int noOfExternalPortalUser,
			int noOfInternalPortalUser, int noOfDefaultSystemUser, int concurrentSTypeLic,
			int concurrentExtPortalUserLic, int concurrentIntPortalUserLic, int flexibilityCount,
			int noOfTrailDays, String charSet, String clientName, String appName, String envType)
			throws Exception
	{
		// The new CreateLicense has serverType 0, which does not matter because the type is passed
		// in, and the four-argument method closes the fresh statement.
		new CreateLicense().createLicenses(serverType, con.createStatement(), noOfLicences, maxNoOfLoginUsers);
		// There is no WHERE clause, so the value is written to every row of PDBCabinet, as is the
		// PDBLicense update below.
		try (java.sql.PreparedStatement ps = con.prepareStatement("UPDATE PDBCabinet SET FlexibilityCount = ?")) {
			ps.setInt(1, flexibilityCount);
			ps.executeUpdate();
		}
		try (java.sql.PreparedStatement ps = con.prepareStatement("UPDATE PDBLicense SET MaxNoOfFixedUsers = ?, "
				+ "MaxNoOfSUsers = ?, MaxNoOfExternalPortalUsers = ?, MaxNoOfInternalPortalUsers = ?, "
				+ "DefaultSystemUsers = ?, MaxLoginSUsers = ?, MaxLoginExternalPortalUsers = ?, "
				+ "MaxLoginInternalPortalUsers = ?")) {
			// The array order must match the placeholder order above, since counts[i] binds
			// parameter i + 1: noOfFixedUser goes to MaxNoOfFixedUsers and
			// concurrentIntPortalUserLic goes to MaxLoginInternalPortalUsers.
			int[] counts = { noOfFixedUser, noOfSUsers, noOfExternalPortalUser, noOfInternalPortalUser,
					noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic, concurrentIntPortalUserLic };
			for (int i = 0; i < counts.length; i++)
				ps.setInt(i + 1, counts[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Positional arguments are server type, cabinet, licence count, server IP, port, user,
	 * password and login limit, for example 3 cab1 50 host1 5432 user pwd 20. With fewer than
	 * eight it prints the usage text and exits with status 0; number-format and update errors are
	 * printed, not rethrown.
	 */
	public static void main (String[] args) {
		if(args.length < 8){
			System.out.println("Invalid format given. Right format is:");
			System.out.println("java CreateLicense <ServerType(Int)> <CabinetName(String)> <NoOfLicenses(Int)> <ServerIP(String)> <ServerPort(Int)> <UserName(String)> <UserPassword(String)> <MaxNoOfLoginUsers(Int)>");
			System.exit(0);
		}
		try {
			System.out.println("Licenses updation started.");
			int args0 =Integer.parseInt(args[0].trim());
			int args2 =Integer.parseInt(args[2].trim());
			int args4 =Integer.parseInt(args[4].trim());
			int args7 =Integer.parseInt(args[7].trim());
			CreateLicense createLicense = new CreateLicense (args0);

			createLicense.createLicenses (args[1], args2, args[3],
										  args4, args[5], args[6], args7);
			System.out.println("Licenses updation completed.");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
