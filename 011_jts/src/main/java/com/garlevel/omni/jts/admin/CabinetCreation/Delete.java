package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

/**
Deletes a cabinet permanently by dropping its database (SQL Server, PostgreSQL) or its tablespace (Oracle).
Note : the drop cannot be undone. Use caution!
*/

public class Delete
{


	private short serverType;
	private String driverURL;
	private String driverType;
	private boolean createDSN = false;


	private String jdbcDriverName;
	private String odbcDriverName;

	/**
	Reads DatabaseDriver.xml from the working directory and takes the driver settings for the given server type.
	*/
	public Delete(short serverType)
	{
		String serverTypeName = null;
		XMLParser xmlParserObj = null;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer(25);
		
		this.serverType = serverType;

		sb.append(System.getProperty("user.dir"));

		try
		{
			reader = new BufferedReader ( new FileReader(sb.toString() + File.separator + "DatabaseDriver.xml"));
			char block[] = new char[ 1024 ];
			StringBuffer driverXml = new StringBuffer(50);

			int read;
			while((read = reader.read(block, 0, 1024)) != -1)
			{
					driverXml.append(block, 0, read);
					// fresh buffer so a short read leaves no characters from the previous block
					block = new char[ 1024 ];
			}
			xmlParserObj = new XMLParser(driverXml.toString());

		}
		catch ( Exception e)
		{
			throw new IllegalStateException("Could not read DatabaseDriver.xml", e);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e) { }
		}
		 //find the DriverInfo entry matching the server type
		int noOfDrivers =  xmlParserObj.getNoOfFields("DriverInfo");
		if(noOfDrivers > 0)
		{
			int startIndex = 0, endIndex = 0;
			for(; noOfDrivers > 0; noOfDrivers--)
			{
				startIndex  = xmlParserObj.getStartIndex("DriverInfo",startIndex,0);
				endIndex        = xmlParserObj.getEndIndex("DriverInfo",startIndex,0);
				String serverTypeValue  = xmlParserObj.getValueOf("ServerType",startIndex,endIndex);
				// The mapping is rebuilt on every pass. Only 1, 2 and 3 are mapped; any other type
				// leaves serverTypeName null, equalsIgnoreCase(null) is false, and the driver
				// fields stay null.
				switch(serverType)
				{
					case 1:
					{
						serverTypeName = "mssql";
						odbcDriverName = "SQL Server";
						break;
					}
					case 2:
					{
						serverTypeName = "oracle";
						odbcDriverName = "";
						break;
					}
					case 3:
					{
						serverTypeName = "postgres";
						odbcDriverName = "";
						break;
					}
				}
				if(serverTypeValue.equalsIgnoreCase(serverTypeName))
				{
					driverType = xmlParserObj.getValueOf("DriverType", startIndex, endIndex);
					// DriverType "3" turns on the DSN path in deleteCab: native library load and a
					// temporary "master" DSN.
					if(driverType.equals("3"))
					{
						createDSN = true;
					}
					driverURL  = xmlParserObj.getValueOf("DriverURL",startIndex,endIndex);
					jdbcDriverName  = xmlParserObj.getValueOf("DriverName", startIndex, endIndex);					
					// Only the first matching entry is used.
					break;
				}
			}
		}
	}



	/**
	@param cabinetName		String,	It contains the name of the cabinet that is to be deleted.
	@param serverName		String,	It contains the host name of the database server.
	@param port				integer,	It contains the port number of the database server.
	@param userName			String, The database server login.
	@param password			String, Password for the database server login.
	@exception JTSException, If any error occurs.
	@return	boolean			false if the DSN could not be created, true otherwise.
	*/
	public boolean deleteCab(String cabinetName , String serverName, int port, String userName, String password) throws JTSException
	{
		int errorCode = 0;
		Statement stmt = null;
        String errorMessage = null;
		Connection con = null;
		boolean flag = true;
		String baseURL = driverURL;
		try
		{
			if(createDSN)
			{
				System.loadLibrary("CreateCabinet");
			}
			// If no entry matched, jdbcDriverName is null and this throws NullPointerException,
			// reported as -1012.
			Class.forName(jdbcDriverName);

			switch(serverType)
			{
				case 1: // SQL Server
				{
					if(createDSN)
					{
						// Any leftover "master" DSN is removed before it is created again. If
						// creation fails, no drop runs and false is returned.
						DSNOperation.deleteDSN("master", odbcDriverName);
						flag = DSNOperation.createDSN("master", odbcDriverName, serverName, userName, password);
						if(!flag)
						{
							break;
						}
					}
					if(driverType.equals("4"))
					{
						String serverNamePlaceholder = "servername";
						int index = driverURL.toLowerCase().indexOf(serverNamePlaceholder);
						if(index != -1)
						{
							String urlHead = driverURL.substring(0, index);
							String urlTail = driverURL.substring(index + serverNamePlaceholder.length());
							driverURL = urlHead + serverName + urlTail;
						}
					}
					else
					{
						driverURL = driverURL + "master";
					}
					Properties prop = new Properties();
					prop.put("user", userName);
					prop.put("password", password);
					// The connection goes to master because a database cannot be dropped while
					// connected to it.
					prop.put("DatabaseName", "master");
					System.out.println("URL = "+driverURL);
					con = DriverManager.getConnection(driverURL,prop);
					stmt = con.createStatement();
					// SQL Server brackets the name and doubles any ']' in it, so "a]b" becomes
					// "[a]]b]".
					stmt.execute("Drop Database " + quoteIdentifier(cabinetName, "[", "]"));
					break;
				}

				case 2: // Oracle
				{
					// For Oracle the URL comes from the cabinet's own properties, not from
					// DatabaseDriver.xml.
					driverURL = ServerProperty.getReference().getCabinetProperty(cabinetName).driverURL;
					con = DriverManager.getConnection(driverURL,userName,password);
					stmt = con.createStatement();
					// The full-text indexes go first. Failures are only printed, so a missing
					// index does not stop the tablespace drop.
					try
					{
						stmt.execute("DROP INDEX FTSCATALOG");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						stmt.execute("DROP INDEX FTSVERSIONCATALOG");
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

					// Quoted Oracle names are case-sensitive, and unquoted names are stored in
					// upper case, hence the upper-casing.
					stmt.execute("Drop TableSpace "+quoteIdentifier(cabinetName.toUpperCase(Locale.ENGLISH), "\"", "\"")+" Including Contents Cascade Constraints");
					break;
				}

				case 3: // PostgreSQL
				{
					// template1 is used because PostgreSQL cannot drop the database of the current
					// session. Unquoted names fold to lower case, hence the lower-casing below.
					driverURL = driverURL+"//"+serverName+":"+port+"/template1";
					con = DriverManager.getConnection(driverURL,userName,password);
					stmt = con.createStatement();
					stmt.execute("Drop Database "+ quoteIdentifier(cabinetName.toLowerCase(Locale.ENGLISH), "\"", "\""));
					break;
				}
			}
		}
		catch(SQLException sqlEx)
		{
			sqlEx.printStackTrace();
			errorCode = -1003;
			errorMessage = sqlEx.getMessage();
		}
		catch(NullPointerException npex)
		{
			npex.printStackTrace();
			errorCode = -1012;
			errorMessage = "Null Pointer Exception.";
		}
		catch(UnsatisfiedLinkError be)
		{
			be.printStackTrace();
			errorCode = -1004;
			errorMessage = "Unsatisfied Link Error. "+be.getMessage();
		}
		catch(ClassNotFoundException ce)
		{
			ce.printStackTrace();
			errorCode = -1013;
			errorMessage = "Driver Not Found.";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			errorCode = -1001;
			errorMessage = ex.getMessage();
		}
		finally
		{
			try
			{
				if ( stmt != null )
					stmt.close();
				if (con != null)
					con.close();
				// The DSN is removed even when the drop failed. Close errors are ignored.
				if(createDSN)
				{
					DSNOperation.deleteDSN("master", odbcDriverName);
				}
			}
			catch (Exception e) { }
			stmt = null;
			con = null;
			driverURL = baseURL;
			if(errorCode != 0)
			{
				// Any caught error leaves here as JTSException with its code, so the return is
				// reached only on success or failed DSN creation.
				throw new JTSException(errorCode,errorMessage);
			}
		}
		return flag;
	}

	/**
	Encloses a database object name in the server's identifier delimiters, doubling any closing delimiter in the name.
	*/
	private static String quoteIdentifier(String name, String open, String close)
	{
		return open + name.replace(close, close + close) + close;
	}

}
