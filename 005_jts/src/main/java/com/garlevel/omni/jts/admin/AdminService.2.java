package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reports cabinet lists, cabinet properties and server settings as XML.
 */
public class AdminService {

    private String PropPath;
    int adminError = 0;
    String strErrorMessage = null;

    public String GetCabinetList(String strInputXML) throws JTSException {
        // The error fields are instance state, so they are reset at the start of every call to
        // keep an earlier call's code from being rethrown.
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try {
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            
            outputXML.append(generator.createOutputFile("GetCabinetList", 'A'));
            outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
            outputXML.append("<CabinetList>");
            // The CabinetList content is copied from the server XML as-is between freshly written
            // tags.
            outputXML.append(toParse.getValueOf("CabinetList"));
            outputXML.append("</CabinetList>\n");
            outputXML.append(generator.closeOutputFile("GetCabinetList"));
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
        	// The throw inside finally means the caller sees either the XML or a JTSException,
        	// never the original exception. -1001 keeps the caught exception's message, and every
        	// other code takes its text from JTSAdminError.
        	if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
	            throw new JTSException(adminError, strErrorMessage);
            } 
        }

        return outputXML.toString();
    }

    public String GetCabinetProperty(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String cabName = null;

        try {
            XMLParser cabparser = new XMLParser(strInputXML);
            // The requested name is trimmed before the case-insensitive comparison with each
            // stored CabinetName.
            cabName = cabparser.getValueOf("CabinetName").trim();
            
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String existingCabinet;

            // Walk the CabinetInfo entries until the requested cabinet is found
            do {
                // Each pass starts searching from the previous match. The loop stops on a
                // case-insensitive name match or when no further CabinetInfo is found (-1).
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

            // A cabinet name not in the server XML is reported as -1019, and its message comes
            // from JTSAdminError.
            if (startIndex == -1) {
            	adminError = -1019;
            } else {
                Connection con = null;
                Statement stmt = null;
                ResultSet rs = null;
                String strUserName, strUserSecretWord;
                String strDriverName, strDriverURL, strDatabaseType;
                String strSecretWordAlgorithm = null;

                try {
                    strUserName = toParse.getValueOf("UserName", startIndex, 0);
                    String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                    strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                    strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                    strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                    strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                    Class.forName(strDriverName);

                    // For mssql the cabinet name is passed as the DatabaseName property. Other
                    // types connect with just the URL and credentials.
                    if (strDatabaseType.equalsIgnoreCase("mssql")) {
                        Properties props = new Properties();
                        props.put("user", strUserName);
                        props.put("password", strUserSecretWord);
                        props.put("charSet", DatabaseTransactionServer.charSet);
                        props.put("DatabaseName", cabName);
                        con = DriverManager.getConnection(strDriverURL, props);
                    } else {
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    }

                    stmt = con.createStatement();
                    rs = stmt.executeQuery("SELECT PasswordAlgorithm " +
                            "FROM PDBLicense");

                    // Only the first row of PDBLicense is read.
                    if (rs != null && rs.next()) {
                        strSecretWordAlgorithm = rs.getString(1);
                    }
                } catch (SQLException e) {
        	        strSecretWordAlgorithm = "";
            	} finally {
            		if (rs != null) {
		                rs.close();
		                rs = null;
            		}
            		
            		if (stmt != null) {
		        	    stmt.close();
		        	    stmt = null;
            		}
            		
	                if (con != null) {
            			con.close();
            			con = null;
	                }
            	}

                // Step back over the opening <CabinetInfo> tag
                startIndex = (startIndex - 13);
                XMLGenerator generator = new XMLGenerator();

                outputXML.append(generator.createOutputFile("GetCabinetProperty", 'A'));
                outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
                outputXML.append("<CabinetInfo>");
                
                String newStr = alterCabinetProperty(toParse, toParse.getFirstValueOf("CabinetInfo", startIndex));
                outputXML.append(newStr);
                outputXML.append("<PasswordAlgorithm>" + strSecretWordAlgorithm + "</PasswordAlgorithm>");
                outputXML.append("</CabinetInfo>\n");
                outputXML.append(generator.closeOutputFile("GetCabinetProperty"));
            }
        } catch (Exception e) {
        	DatabaseTransactionServer.writeErrorLog(cabName, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
                throw new JTSException(adminError, strErrorMessage);
            } 
        }
        
        return outputXML.toString();
    }

    public String GetServerProperty(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try {
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();

            Properties pLog4j = new Properties();
            try (FileInputStream log4jIn = new FileInputStream(PropPath + File.separator + "ngdbini" + File.separator + "log4j.properties")) {
                pLog4j.load(log4jIn);
            }

            // A missing logger or appender property fails later on a null value and is reported as
            // -1001.
            String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
            String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
            String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
            // The logger value is "LEVEL, appender", so the first token is the level and the
            // second is the appender name. For example, "ERROR, errfile" looks up
            // log4j.appender.errfile.MaxFileSize.
            StringTokenizer token = new StringTokenizer(errorLogger, ",");
            token.nextToken();
            
            String errorName = token.nextToken();
            String errorFileSize = pLog4j.getProperty("log4j.appender." + errorName + ".MaxFileSize");
            
            // Only an "MB" suffix is stripped, so "10MB" becomes "10". Other units pass through
            // unchanged.
            if (errorFileSize.endsWith("MB")) {
            	errorFileSize = errorFileSize.substring(0, errorFileSize.length() - 2);
            }

            String errorBackupIndex = pLog4j.getProperty(("log4j.appender." + errorName + ".MaxBackupIndex"));

            outputXML.append(generator.createOutputFile("GetServerProperty", 'A'));
            outputXML.append(generator.writeValueOf("Status", String.valueOf(0)));
            outputXML.append("<ServerInfo>");
            outputXML.append(generator.writeValueOf("DataSourceUrl", toParse.getValueOf("DataSourceUrl")));
            outputXML.append(generator.writeValueOf("IniPath", toParse.getValueOf("IniPath")));
            outputXML.append(generator.writeValueOf("ServerPort", toParse.getValueOf("ServerPort")));
            outputXML.append(generator.writeValueOf("AdminPort", toParse.getValueOf("AdminPort")));
            outputXML.append(generator.writeValueOf("SocketTimeout", toParse.getValueOf("SocketTimeout")));
            outputXML.append(generator.writeValueOf("BatchSize", toParse.getValueOf("BatchSize")));
            outputXML.append("<Debug>");

            // A logger whose level starts with OFF is reported as disabled. Any other level counts
            // as enabled.
            if (xmlLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("XMLLog", "False"));
            else
                outputXML.append(generator.writeValueOf("XMLLog", "True"));

            outputXML.append(generator.writeValueOf("ConnectionLog", toParse.getValueOf("ConnectionLog")));

            if (transLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("TransactionLog", "false"));
            else
                outputXML.append(generator.writeValueOf("TransactionLog", "True"));

            if (errorLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("ErrorLog", "false"));
            else
                outputXML.append(generator.writeValueOf("ErrorLog", "True"));

            outputXML.append(generator.writeValueOf("ErrorLogSize", errorFileSize));
            outputXML.append(generator.writeValueOf("LogCount", errorBackupIndex));
            outputXML.append("</Debug>");
            outputXML.append(generator.writeValueOf("CharacterSet", toParse.getValueOf("CharacterSet")));
            outputXML.append("</ServerInfo>");
            outputXML.append(generator.closeOutputFile("GetServerProperty"));
        } catch (Exception e) {
        	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
        	if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
	            throw new JTSException(adminError, strErrorMessage);
            } 
        }
        
        return outputXML.toString();
    }

}
