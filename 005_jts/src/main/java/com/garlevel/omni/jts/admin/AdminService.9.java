package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.PropertyConfigurator;

/**
 * adminError and strErrorMessage hold per-call state. UpgradeCabinet and UnlockUser reset them at
 * the start, and their finally blocks turn a nonzero code into a JTSException.
 */
public class AdminService {
	int adminError=0;
    String strErrorMessage=null;
    private String PropPath;

    public String UpgradeCabinet(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        XMLParser cabparser = new XMLParser(strInputXML);
        try {
            String cabName = cabparser.getValueOf("CabinetName").trim();
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            BufferedReader br = null;
            String str = null;
            int startIndex = 0;
            String existingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                StringBuilder driverBuff = new StringBuilder();
                // The driver list is read from the ini directory under PropPath. A missing file is
                // reported as -1001 with the file error's message.
                br = new BufferedReader(new FileReader(PropPath + File.separator + ServerProperty.getReference().getIniPath() + File.separator + "DatabaseDriver.xml"));
                do {
                    str = br.readLine();
                    if (str != null)
                        driverBuff.append(str);
                    // A newline follows every line, and the final null read adds one more trailing
                    // newline.
                    driverBuff.append("\n");
                } while (str != null);
                br.close();
                br = null;
                XMLParser driverParser = new XMLParser(driverBuff.toString());
                int noOfFields = driverParser.getNoOfFields("DriverInfo");
                String strDriverName = null;
                String strDriverURL = null;
                String strDriverType = null;
                String strOdbcDriverName = null;
                ConnectionHandler conHandler = new ConnectionHandler(cabName);
                String strUserName = conHandler.dbInfo.getUserName().trim();
                String strUserSecretWord = conHandler.dbInfo.getPassword().trim();
                String strDatabaseType = conHandler.dbInfo.DatabaseType.trim();
                String strComment = conHandler.dbInfo.getComment().trim();
                char chCabinetType = conHandler.dbInfo.CabinetType;
                if (noOfFields > 0) {
                    int startDriverIndex = 0;
                    int endDriverIndex = 0;
                    // ODBC driver name: "SQL Server" for mssql, empty for oracle and postgres, and
                    // null for any other type.
                    if (strDatabaseType.equals("mssql"))
                        strOdbcDriverName = "SQL Server";
                    else if (strDatabaseType.equals("oracle"))
                        strOdbcDriverName = "";
                    else if (strDatabaseType.equals("postgres"))
                        strOdbcDriverName = "";
                    while (noOfFields > 0) {
                        startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
                        endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);
                        if (!(driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex).equalsIgnoreCase(strDatabaseType))) continue;
                        strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
                        strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
                        strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex);
                        // For DriverType 3, the DSN named after the cabinet is deleted and
                        // recreated from the stored IP and credentials. A failed create sets
                        // -1026, which also skips the mssql URL build below.
                        if (strDriverType.equals("3")) {
                            DSNOperation.deleteDSN(cabName, strOdbcDriverName);
                            boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName, conHandler.dbInfo.IP.trim(), strUserName, strUserSecretWord);
                            if (!(finalStatus))
                                adminError = -1026;
                        }
                        break;
                    }
                    if (adminError == 0 && strDatabaseType.equals("mssql")) {
                        if (strDriverType.equals("4")) {
                            String matchingString = "servername";
                            int index = strDriverURL.toLowerCase().indexOf(matchingString);
                            if (index != -1) {
                                String prefixString = strDriverURL.substring(0, index);
                                String suffixString = strDriverURL.substring(index + matchingString.length());
                                strDriverURL = prefixString + conHandler.dbInfo.IP.trim() + suffixString;
                            }
                        } else
                            strDriverURL = strDriverURL + cabName;
                    } else if (strDatabaseType.equals("oracle")) {
                        if (strComment.equals("OracleRAC"))
                            strDriverURL = strDriverURL + "@" + conHandler.dbInfo.TNSNAME.trim();
                        else
                            strDriverURL = strDriverURL + "@" + conHandler.dbInfo.IP.trim() + ":" + conHandler.dbInfo.port + "/" + conHandler.dbInfo.Service.trim();
                    } else if (strDatabaseType.equals("postgres")) {
                        strDriverURL = strDriverURL + "//" + conHandler.dbInfo.IP.trim() + ":" + conHandler.dbInfo.port + "/" + cabName;
                    }
                }
                Class.forName(strDriverName);
                Connection con = null;
                try {
                    if (strDatabaseType.equals("mssql")) {
                        Properties connectionInfo = new Properties();
                        connectionInfo.put("user", strUserName);
                        connectionInfo.put("password", strUserSecretWord);
                        connectionInfo.put("DatabaseName", cabName);
                        con = DriverManager.getConnection(strDriverURL, connectionInfo);
                    } else
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    if (con == null)
                        adminError = -1021;
                    else {
                        // Cabinet types R, B and 7 run the PRT scripts and I, B and 7 run the SQL
                        // scripts. For B and 7 the SQL scripts run only if the PRT main script
                        // succeeded, because a failure sets -1029 before the check at the SQL
                        // step.
                        if (adminError == 0) {
                            if (chCabinetType == 'R' || chCabinetType == 'B' || chCabinetType == '7') {
                                boolean status = false;
                                try {
                                    // Pre and Post scripts are best effort: their exceptions are
                                    // swallowed and never set adminError. Only the main script's
                                    // status decides -1029 and whether the Post scripts run.
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPre", 'R', 'N', "~");
                                } catch (Exception exp) {
                                }
                                try {
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPre", 'R', 'N', "~");
                                } catch (Exception exp) {
                                }
                                status = new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScript", 'R', 'Y');
                                if (!(status))
                                    adminError = -1029;
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPost", 'R', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPost", 'R', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                            }
                        }
                        if (adminError == 0) {
                            if (chCabinetType == 'I' || chCabinetType == 'B' || chCabinetType == '7') {
                                boolean status = false;
                                try {
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScriptPre", 'I', 'N', "~");
                                } catch (Exception exp) {
                                }
                                status = new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScript", 'I', 'Y');
                                if (!(status))
                                    adminError = -1029;
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScriptPost", 'I', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                            }
                        }
                    }
                } catch (JTSException jtsE) {
                    // A JTSException keeps its own error code. Any other failure is logged and
                    // reported as -1021, the connection error.
                    adminError = jtsE.getErrorCode();
                } catch (Exception exp) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
                    adminError = -1021;
                }
                // The connection is closed only on paths that reach this line.
                if (con != null)
                    con.close();
            }
        } catch (FileNotFoundException fileE) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", fileE);
            adminError = -1001;
            strErrorMessage = fileE.getMessage();
        } catch (IOException ioE) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", ioE);
            adminError = -1001;
            strErrorMessage = ioE.getMessage();
        } catch (Exception exp) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
            adminError = -1001;
            strErrorMessage = exp.getMessage();
        } finally {
            // Throwing here means the success reply is returned only when adminError stayed 0.
            // -1021 gets a fixed message, -1001 keeps the caught exception's message, and any
            // other code takes its text from JTSAdminError.
            if (adminError != 0) {
                if (adminError == -1021)
                    strErrorMessage = "Error in connecting to the specified cabinet";
                else if (adminError != -1001)
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }

        }
        return generateXML("UpgradeCabinet");
    }

    public String UnlockUser(String strInputXML) throws JTSException
	{
		adminError=0;
		strErrorMessage=null;
		ResultSet rs=null;
		Statement stmt=null;
        StringBuilder outputXML=new StringBuilder();
	  try
	  {
		XMLParser cabParser = new XMLParser(strInputXML);
		String strCabinetName = cabParser.getValueOf("CabinetName");
		String strUserNameIn=cabParser.getValueOf("UserName");
		String strUserSecretWordIn=cabParser.getValueOf("UserPassword");

        StringBuilder svrXml = ServerXML.getXML();
        XMLParser toParse = new XMLParser(svrXml.toString());
		int startIndex = 0;
        String strExistingCabinet;
		do{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
		  }while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

		if(startIndex==-1)
		{ 
			adminError = -1019;
		}
		else
		{
			Connection con = null;
			String strUserName = toParse.getValueOf("UserName", startIndex, 0);
			// The stored password is EncodeImage-encoded JTSSecurity data and is read back as
			// UTF-8 text.
			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
            byte[] decodedArray = EncodeImage.decodeImageData(encodedSecret);
            String strUserSecretWord = new String(JTSSecurity.decode(decodedArray), "UTF-8");
            String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
			String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
			String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			byte[] s;
			Class.forName(strDriverName);
			if(strDatabaseType.equalsIgnoreCase("mssql"))
			{
				Properties props = new Properties();
      	       	props.put("user", strUserName);
       	     	props.put("password", strUserSecretWord);
       	     	// The mssql connection also gets the server charset and the cabinet as
       	     	// DatabaseName.
       	     	props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName",strCabinetName);
				con=DriverManager.getConnection(strDriverURL,props);
			}
			else
				con=DriverManager.getConnection(strDriverURL,strUserName,strUserSecretWord);
			if(con == null){
				adminError = -1021;	// no connection to the cabinet
			}

        	int UserIndex = -1;
			stmt=con.createStatement();
			rs=null;
			String strSecretWordSensitivity=null;
			String strSecretWordAlgorithm=null;
			if(strDatabaseType.equalsIgnoreCase("mssql"))
			{
                // The user name is trimmed and upper-cased, and its single quotes are doubled. The
                // column is compared after RTRIM and UPPER, so trailing spaces and case do not
                // matter. mssql uses an N'' literal for Unicode.
                rs=stmt.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'" + strUserNameIn.trim().toUpperCase().replace("'","''") + "'");
			}
			else
			{
                rs=stmt.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '" + strUserNameIn.trim().toUpperCase().replace("'","''") + "'");
			}

			if(rs.next())
			{
				UserIndex = rs.getInt(1);
				s = rs.getBytes(2);
				String strSecretWordSalt = rs.getString(3);
				strSecretWordAlgorithm = rs.getString(4);
                // Sensitivity comes from PDBLicense. If the licence table has several rows, the
                // last row read wins.
                rs=stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");	
				if(rs!=null)
                {
					while(rs.next())
                    {
						strSecretWordSensitivity = rs.getString(1); 
						// the user's own algorithm wins over the licence default
						if("".equals(strSecretWordAlgorithm) || strSecretWordAlgorithm==null)
						{
							strSecretWordAlgorithm = rs.getString(2);
						}
                    }
					rs.close();
                }
                JTSSecurity jtsSec=new JTSSecurity();
                // The entered password is encoded with the same algorithm, salt, sensitivity and
                // character set as the stored value, then compared byte for byte below.
                byte[] bytSecr = jtsSec.encode(strUserSecretWordIn, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                jtsSec=null;
			   rs.close();
				stmt.close();
               if(!(Arrays.equals(s,bytSecr)))
					adminError = -1020;	// invalid user name or password
				else{
						if(strDatabaseType.equalsIgnoreCase("mssql")){
						stmt=con.createStatement();
						// An unlock clears the lock flag, zeroes LoggedInAttempts and stamps
						// LastUnlockTime with each database's current-time function.
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0,LastUnlockTime=GetDate() where UserIndex = " + UserIndex);
					}
					else if(strDatabaseType.equalsIgnoreCase("oracle")){
						stmt=con.createStatement();
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0,LastUnlockTime=SYSDATE1 where UserIndex = " + UserIndex);
					}else{
						stmt=con.createStatement();
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0, LastUnlockTime=NOW() where UserIndex = " + UserIndex);
				}               
            }
			}
			else
			 	adminError = -1020;	// invalid user name
		  // The connection is closed only on the paths that reach this line.
		  con.close();
		}
		}
		catch(SQLException sq){
            DatabaseTransactionServer.writeErrorLog(null, null, "", sq);
            adminError=-1001;
            strErrorMessage=sq.getMessage();
        }catch(Exception e){
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError=-1001;
        	strErrorMessage=e.getMessage();
        }finally{
        	if(adminError!=0){
                // Every code except -1001 replaces the message with the JTSAdminError text.
                if(adminError!=-1001)
	                strErrorMessage=new JTSAdminError(adminError).getMessage();
            	throw new JTSException(adminError,strErrorMessage);
        	}
        }
		return generateXML("UnlockUser");
	}
	public String EnableDisableXML(String strInputXML)throws JTSException{
		String outputList;       
        StringBuilder outputXML=new StringBuilder(100);
		try{
			String xmlLogger;            
            XMLParser cabparser = new XMLParser(strInputXML);
			outputList = cabparser.getValueOf("EnableDisableFlag");                                            			
            StringBuilder svrXml = ServerXML.getXML();
            String newXML=null;
            XMLParser toParse = new XMLParser(svrXml.toString());			
			int startIndex = 0;
           	startIndex = toParse.getStartIndex("XMLLog", startIndex, 0);
            int endIndex = toParse.getEndIndex("XMLLog", startIndex, 0);	                                  
            Properties prop=new Properties();
            prop.load(new FileInputStream(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties"));
            xmlLogger=prop.getProperty("log4j.logger.xmllog");
            // The logger value is expected as "LEVEL,appender". The level token is dropped and the
            // appender is kept, so "OFF,XMLFILE" becomes "DEBUG,XMLFILE" when the flag is Y.
            StringTokenizer token=new StringTokenizer(xmlLogger,",");	
            token.nextToken();
            String appenderName=token.nextToken();
                	if(outputList.equalsIgnoreCase("Y")){                	
						prop.put("log4j.logger.xmllog","DEBUG,"+appenderName);
                    	// The text between the XMLLog start and end indexes is replaced with True
                    	// or False, and the surrounding server XML is trimmed at the splice.
                    	newXML=svrXml.toString().substring(0, startIndex).trim() + "True" +svrXml.toString().substring(endIndex).trim(); 
                    	ServerXML.setServerXML(newXML);
					}
                    // A flag other than Y or N changes nothing, but the properties file is still
                    // rewritten and log4j is reconfigured.
                    if(outputList.equalsIgnoreCase("N")){					
                    	prop.put("log4j.logger.xmllog","OFF,"+appenderName);
                    	newXML=svrXml.toString().substring(0, startIndex).trim() + "False" +svrXml.toString().substring(endIndex).trim(); 
                    	ServerXML.setServerXML(newXML);					
					}
			prop.store(new FileOutputStream(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties"),null);
    		// Reloading the file makes the new level take effect in the running server.
    		PropertyConfigurator.configure(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties");				
            XMLGenerator generator=new XMLGenerator();
        	outputXML.append(generator.createOutputFile("EnableDisableXML",'A'));
        	outputXML.append(generator.writeValueOf("Status","0"));
        	outputXML.append(generator.closeOutputFile("EnableDisableXML"));
		}catch(Exception e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            adminError=-1001;
            strErrorMessage=e.getMessage();
		}
		return outputXML.toString();	
	}
	/**
	 * This builds the success reply with Status 0. Callers reach it only after their error checks
	 * pass. If generation fails, whatever was built so far is returned.
	 */
	public String generateXML(String serviceName){
		StringBuilder outputXML=new StringBuilder();
		try{
			XMLGenerator generator=new XMLGenerator();
            outputXML.append(generator.createOutputFile(serviceName,'A'));
            outputXML.append(generator.writeValueOf("Status",String.valueOf(0)));
            outputXML.append(generator.closeOutputFile(serviceName));
		}catch(Exception ex){
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		}
		return outputXML.toString();
	}
}
