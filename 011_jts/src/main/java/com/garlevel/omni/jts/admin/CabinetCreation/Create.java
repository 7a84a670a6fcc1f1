package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Resolves the JDBC/ODBC settings for one server type from DatabaseDriver.xml, then hands cabinet
 * creation to CreateCabinet along with those settings.
 */
public class Create
{
	private CreateCabinet createcabinet;
	private int serverType;
	private String driverURL;
	private boolean createDSN;
	private String jdbcDriverName;
	private String odbcDriverName;
	private String driverType;

	public Create(int serverType)
	{
		this.serverType = serverType;
		String strServerType 		= null;
		XMLParser cParser 			= null;
        BufferedReader bufReader 	= null;
		StringBuffer sbCurrentDir 	= new StringBuffer(25);

		sbCurrentDir.append(System.getProperty("user.dir"));
		try
		{
            // The file is looked up in the directory given by user.dir, so the process's working
            // directory decides which driver list is used.
            bufReader = new BufferedReader(new FileReader(sbCurrentDir.toString() + File.separator + "DatabaseDriver.xml"));
            StringBuffer strBuf = new StringBuffer(50);
        	for(;;)
            {
	            char[] charArray = new char[1024];
				if(bufReader.read(charArray,0,1024) == -1)
					break;
				else
					strBuf.append(charArray);
	            charArray = null;
			}
			cParser = new XMLParser(strBuf.toString());
		}
		catch (Exception exp) {}
		finally{try{bufReader.close();}catch(Exception e){}bufReader = null;}

		int iNoOfFields = cParser.getNoOfFields("DriverInfo");

		if (iNoOfFields > 0)
		{
			int iStartIndex = 0;
			int iEndIndex = 0;

            // Server type codes are 1 mssql, 2 oracle and 3 postgres. Only mssql gets an ODBC
            // driver name.
            switch(serverType)
		    {
				case 1:
					strServerType = "mssql";
				  	odbcDriverName = "SQL Server";
					break;
				case 2:
					strServerType = "oracle";
					odbcDriverName = "";
					break;
				case 3:
					strServerType = "postgres";
					odbcDriverName = "";
					break;
		    }

            while(true)
            {
                if(iNoOfFields > 0)
                    iStartIndex = cParser.getStartIndex("DriverInfo", iStartIndex, 0);
                else
                    break;
                iEndIndex = cParser.getEndIndex("DriverInfo", iStartIndex, 0);
                // ServerType is matched case-insensitively, and the first matching DriverInfo
                // block supplies all values.
                if(cParser.getValueOf("ServerType", iStartIndex, iEndIndex).equalsIgnoreCase(strServerType))
				{
					driverType = cParser.getValueOf("DriverType", iStartIndex, iEndIndex);;
					// DriverType "3" turns on createDSN for CreateCabinet.
					if(driverType.equals("3"))
						createDSN = true;
					driverURL = cParser.getValueOf("DriverURL", iStartIndex, iEndIndex);
					jdbcDriverName = cParser.getValueOf("DriverName", iStartIndex, iEndIndex);;
					break;
				}
            }
        }
	}

	public boolean createCab(String name, char mode, int license, int noOfLoginUsers, char security, char reserved, int prifile,
							  String password, int adminRight, String odbcName, String server, String strDSN, String strLoginName, String strLoginPass, int nPort, String strOracleSID )
								throws JTSException
	{
		createcabinet = new CreateCabinet();
		GetNoOfUsersLic usrobj = new GetNoOfUsersLic();
		int nLicenseCount = usrobj.getNoOfUsers(strLoginPass);
		int nNoOfLoginCount = new GetNoOfUsersLic().GetConUser(strLoginPass);
		// -3333 means the licence count is used as the login count. Otherwise logins are capped at
		// the licence count, so licences 50 and logins 80 give 50.
		if(nNoOfLoginCount == -3333)
			nNoOfLoginCount = nLicenseCount;
		else if(nNoOfLoginCount > nLicenseCount)
			nNoOfLoginCount = nLicenseCount;
		// A licence count of -1111 or a login count of -2222 stops creation with error -1031.
		if(!(nLicenseCount == -1111 || nNoOfLoginCount == -2222))
			return createcabinet.create(name, mode, license, noOfLoginUsers, security, reserved, prifile,
							  password, adminRight, serverType, createDSN, odbcName, server, strDSN,
							  jdbcDriverName, odbcDriverName, driverURL, strLoginName, nLicenseCount, nNoOfLoginCount, strOracleSID, driverType);
		else
		{
			JTSAdminError error=new JTSAdminError(-1031);
			String strMessage="";
			strMessage=error.getMessage();
			throw new JTSException(-1031, strMessage);
		}
	}

	public String getErrorLog()
	{
		// errorString is static, so every Create instance reports the same log.
		return CreateCabinet.errorString.toString();
	}

}
