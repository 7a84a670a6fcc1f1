/*
 * Loads the database driver settings for one server type from DatabaseDriver.xml in the working
 * directory during construction, then uses them to create a cabinet. The constructor fills in the
 * driver URL, the JDBC and ODBC driver names, the driver type and the DSN flag. createCab then
 * decodes the CD key into licence counts and rejects keys it cannot read. It passes those counts,
 * together with the stored driver settings, to CreateCabinet.create. getErrorLog reads error text
 * back from a static buffer on CreateCabinet, which every instance shares.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Create
{
	private CreateCabinet createcabinet;
	private int serverType;
	private String driverURL;
	/**
	 * True only when the matched DriverInfo entry has DriverType 3; it is forwarded to
	 * CreateCabinet.create.
	 */
	private boolean createDSN;
	private String jdbcDriverName;
	/**
	 * Set to "SQL Server" for serverType 1 and to an empty string for 2 and 3; stays null for any
	 * other value.
	 */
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
            // Reads the whole file in chunks of 1024 characters. A missing or unreadable file
            // becomes an IllegalStateException, which stops construction, and failures while
            // closing the reader are ignored.
            bufReader = new BufferedReader(new FileReader(sbCurrentDir.toString() + File.separator + "DatabaseDriver.xml"));
            StringBuffer strBuf = new StringBuffer(50);
        	for(;;)
            {
	            char[] charArray = new char[1024];
				int iRead = bufReader.read(charArray,0,1024);
				if(iRead == -1)
					break;
				else
					strBuf.append(charArray, 0, iRead);
	            charArray = null;
			}
			cParser = new XMLParser(strBuf.toString());
		}
		catch (Exception exp) { throw new IllegalStateException("DatabaseDriver.xml could not be read", exp); }
		finally{try{bufReader.close();}catch(Exception e){}bufReader = null;}

		int iNoOfFields = cParser.getNoOfFields("DriverInfo");

		if (iNoOfFields > 0)
		{
			int iStartIndex = 0;
			int iEndIndex = 0;

            // Any value other than 1, 2 or 3 leaves strServerType null, and equalsIgnoreCase(null)
            // is false, so no entry can match and the driver fields keep their defaults.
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
                // The remaining count is checked before each search, so at most iNoOfFields
                // entries are examined; each search is passed the previous start index.
                if(iNoOfFields-- > 0)
                    iStartIndex = cParser.getStartIndex("DriverInfo", iStartIndex, 0);
                else
                    break;
                iEndIndex = cParser.getEndIndex("DriverInfo", iStartIndex, 0);
                // The first entry whose ServerType equals the name, ignoring case, supplies the
                // settings and ends the scan.
                if(cParser.getValueOf("ServerType", iStartIndex, iEndIndex).equalsIgnoreCase(strServerType))
				{
					driverType = cParser.getValueOf("DriverType", iStartIndex, iEndIndex);;
					if(driverType.equals("3"))
						createDSN = true;
					driverURL = cParser.getValueOf("DriverURL", iStartIndex, iEndIndex);
					jdbcDriverName = cParser.getValueOf("DriverName", iStartIndex, iEndIndex);;
					break;
				}
            }
        }
	}

	/**
	 * The admin command CreateCabinet: the counts come from the CD key as UpgradeLicense reads
	 * them (after GetCDKey). -3333 logins means the licence count is used as the login count;
	 * otherwise logins are capped at the licence count. A key any count of which does not read
	 * (-1111, -2222) stops creation with -1031.
	 */
	public boolean createCab(String name, char cabinetType, int cabinetSize, int logSize, char autoVersion,
			char ftsEnabled, int securityLevel, String serverIP, int serverPort, String userName,
			String userPassword, String location, String service, String cdKey, int maxNoOfLoginUsers,
			String comment, char racFlag, String tnsName, String pwdAlgorithm, String cabinetUserName,
			String cabinetUserPassword, String supervisorPassword) throws JTSException
	{
		String key = GetCDKey.decryptCDKey(cdKey);
		GetNoOfUsersLic lic = new GetNoOfUsersLic();
		int licences = lic.getNoOfUsers(key);
		int logins = lic.GetConUser(key);
		// Example: with 10 licences, a login count of 25 or -3333 becomes 10, while a login count
		// of 4 stays 4.
		if(logins == -3333 || logins > licences)
			logins = licences;
		// The order matters: indexes 0 to 8 map in turn to the fixed, S-type, external portal,
		// internal portal, default system, three concurrent-login and flexibility arguments of
		// CreateCabinet.create.
		int[] counts = { lic.GetFixedUser(key), lic.GetSTypeUser(key), lic.GetExternalPortalUser(key),
				lic.GetInternalPortalUser(key), lic.GetDefaultSystemUser(key), lic.GetMaxConcurrentSTypeUser(key),
				lic.GetMaxConcurrentExtPortalUser(key), lic.GetMaxConcurrentIntPortalUser(key),
				lic.GetFlexibilityCount(key) };
		boolean valid = licences >= 0 && logins >= 0;
		for(int i = 0; i < counts.length; i++)
		{
			// -3333 becomes 0, except at index 4 (default system users), where it becomes 5; any
			// other negative value marks the key invalid.
			if(counts[i] == -3333)
				counts[i] = i == 4 ? 5 : 0;
			valid &= counts[i] >= 0;
		}
		int trialDays = lic.GetEvaluation(key);
		String clientName = lic.getClientName(key), appName = lic.getApplicationName(key), envType = lic.getEnvironmentType(key);
		// A client name of -3333 does not reject the key; it is passed on as null instead.
		if(!valid || trialDays < 0 || "-3333".equals(appName) || "-3333".equals(envType))
			throw new JTSException(-1031, new JTSAdminError(-1031).getMessage());
		// Relies on serverType, createDSN and the driver fields that the constructor loaded.
		createcabinet = new CreateCabinet();
		return createcabinet.create(name, cabinetType, cabinetSize, logSize, autoVersion, ftsEnabled,
				securityLevel, serverIP, serverPort, serverType, createDSN, userName, userPassword, location,
				jdbcDriverName, odbcDriverName, driverURL, service, licences, logins, comment, driverType,
				counts[0], counts[1], racFlag, tnsName, pwdAlgorithm, counts[2], counts[3], counts[4], counts[5],
				counts[6], counts[7], counts[8], trialDays, cabinetUserName, cabinetUserPassword,
				supervisorPassword, "-3333".equals(clientName) ? null : clientName, appName, envType);
	}

	public String getErrorLog()
	{
		// errorString is static on CreateCabinet, so this returns the current contents of the
		// shared buffer, not text kept per Create instance.
		return CreateCabinet.errorString.toString();
	}

}
