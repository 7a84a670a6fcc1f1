package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService
{
	int adminError = 0;
	String strErrorMessage = null;
	public String AuthenticateUser(String strInputXML) throws JTSException
	{
		// These are instance fields, so each call clears the previous call's result.
		adminError = 0;
		strErrorMessage = null;
		new StringBuilder();
		String strCabinetName = null;
		try
		{
			XMLParser cabparser = new XMLParser(strInputXML);
			String strLoginUserName = cabparser.getValueOf("UserName");
            		String strSecretWord = cabparser.getValueOf("Password");
			strCabinetName = cabparser.getValueOf("CabinetName");
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCabinet;

			// Look up the requested cabinet in the server configuration
			do
			{
				// Scans CabinetInfo blocks until a name matches case-insensitively or none remain,
				// which leaves startIndex at -1.
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			}
			while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1)
				adminError = -1019;
			else
			{				
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
            			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);

            			String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

				Class.forName(strDriverName);

				if(strDatabaseType.equalsIgnoreCase("mssql"))
				{
					Properties props = new Properties();
                    			props.put("user", strUserName);
					props.put("password", strUserSecretWord);
                    			props.put("charSet", DatabaseTransactionServer.charSet);
			    	    		// Only SQL Server is given the cabinet name as DatabaseName; other
			    	    		// database types connect with the URL alone.
			    	    		props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				Statement stmt = con.createStatement();
				ResultSet rs = null;
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;

				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");

				if(rs != null)
				{
					// If PDBLicense has several rows, the last row's settings are used.
					while(rs.next())
					{
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}

					rs.close();
				}

				PreparedStatement pstmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				// The stored name is uppercased and right-trimmed and the input trimmed and
				// uppercased, so matching ignores case and trailing spaces.
				pstmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = pstmt.executeQuery();

                		if(rs.next())
				{
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();					
					// The typed password is encoded with the license's algorithm and sensitivity
					// plus this user's salt, so the byte comparison below succeeds only on an
					// identical encoding.
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;

					if(!Arrays.equals(s,bytSecr))
						adminError = -1020;
				}
                		else
					adminError = -1020;

				rs.close();
				pstmt.close();
				stmt.close();
				con.close();
			}
		}
		catch(SQLException e)
		{			
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			// Any nonzero code is rethrown as JTSException; -1001 keeps the caught exception's
			// message, other codes take their text from JTSAdminError.
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("AuthenticateUser");
	}
}
