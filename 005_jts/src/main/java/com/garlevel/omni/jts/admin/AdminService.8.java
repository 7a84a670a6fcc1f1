package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService {

    int adminError = 0;
    String strErrorMessage = null;

    public String GetListOfLoginUsers(String strInputXML) throws JTSException {

        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String strCabinetName = null;

        XMLParser cabParser = null;
        XMLParser toParse = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        StringBuilder svrXml = null;
        String encodedSecret = null;
        String strExistingCabinet = null;
        String strUserType = null;

        try {
            cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");
            strUserType = cabParser.getValueOf("UserType");
            if (strUserType.equals("All")) {
                strUserType = "('U',";
                strUserType += " '" + 'S' + "'" + ")";
            } else {
                strUserType = "('" + strUserType.replace("'", "''") + "'" + ")";
            }
            svrXml = ServerXML.getXML();
            toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                Connection con = null;
                String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Properties props = null;
                int dbType = 0;
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                } else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                Statement stmt = con.createStatement();
                ResultSet rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;
                byte[] s = null;
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                } else {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                }
                if (rs.next()) {
                    s = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    byte[] bytSecr = null;
                    JTSSecurity jtsSec = new JTSSecurity();
                    bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    if (!Arrays.equals(s, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                rs = null;

                if (adminError == 0) {
                    XMLGenerator generator = new XMLGenerator();
                    rs = stmt.executeQuery("SELECT A.UserIndex, RTRIM(A.UserName), RandomNumber, RTRIM(HostName),"
                            + "UserLoginTime,AccessDateTime,usertype,RTRIM(ApplicationName),RTRIM(ApplicationInfo)"
                            + " FROM PDBUser A, PDBConnection B WHERE A.UserIndex = B.UserIndex and usertype in  " + strUserType);
                    outputXML.append(generator.createOutputFile("GetListOfLoginUsers", 'A'));
                    outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
                    outputXML.append("<Users>\n");
                    while (rs.next()) {
                        outputXML.append("<User>");
                        outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)));
                        outputXML.append(generator.writeValueOf("UserName", rs.getString(2)));
                        outputXML.append(generator.writeValueOf("UserDBId", rs.getString(3)));
                        outputXML.append(generator.writeValueOf("HostName", rs.getString(4)));
                        outputXML.append(generator.writeValueOf("UserLoginTime", rs.getString(5)));
                        outputXML.append(generator.writeValueOf("AccessDateTime", rs.getString(6)));
                        outputXML.append(generator.writeValueOf("UserType", rs.getString(7)));
                        outputXML.append(generator.writeValueOf("ApplicationName", rs.getString(8)));
                        outputXML.append(generator.writeValueOf("ApplicationInfo", rs.getString(9)));
                        outputXML.append("</User>\n");
                    }
                    outputXML.append("</Users>\n");
                    outputXML.append(generator.closeOutputFile("GetListOfLoginUsers"));
                    rs.close();
                }
                stmt.close();
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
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

    public String DisconnectUsers(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        Connection con = null;
        String strCabinetName = null;
        XMLParser cabParser = null;
        try {
            cabParser = new XMLParser(strInputXML);
            String strLoginUserName = cabParser.getValueOf("UserName");
            String strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String str = null;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Properties props = null;
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                Statement stmt = con.createStatement();
                int dbType = 0;
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                } else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    con.setAutoCommit(false);
                    dbType = 3;
                }
                ResultSet rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;
                byte[] s = null;
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                if (dbType == 1) {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                } else {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                }
                if (rs.next()) {
                    s = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    byte[] bytSecr = null;
                    JTSSecurity jtsSec = new JTSSecurity();
                    bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    if (!Arrays.equals(s, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                stmt.close();

                if (adminError == 0) {
                    int noOfUsers = cabParser.getNoOfFields("User");
                    if (noOfUsers > 0) {
                        CallableStatement cstmt = null;
                        PreparedStatement pstmt = null;
                        int start = cabParser.getStartIndex("User", 0, 0);
                        int end = cabParser.getEndIndex("User", start, 0);
                        for (int i = 0; i < noOfUsers; i++) {
                            switch (dbType) {
                                case 1:
                                    cstmt = con.prepareCall("exec PRTDisconnectCabinet ?,?");
                                    str = cabParser.getValueOf("HostName", start, end);
                                    str = (str.equals("")) ? DatabaseTransactionServer.hostName : str.trim();
                                    cstmt.setString(1, str);
                                    cstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    cstmt.execute();
                                    cstmt.close();
                                    break;
                                case 2:
                                    cstmt = con.prepareCall("{call PRTDisconnectCabinet(?,?)}");
                                    str = cabParser.getValueOf("HostName", start, end);
                                    str = (str.equals("")) ? DatabaseTransactionServer.hostName : str.trim();
                                    cstmt.setString(1, str);
                                    cstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    cstmt.execute();
                                    cstmt.close();
                                    break;
                                case 3:
                                    pstmt = con.prepareStatement("select PRTDisconnectCabinet(?,?)");
                                    str = cabParser.getValueOf("HostName", start, end);
                                    str = (str.equals("")) ? DatabaseTransactionServer.hostName : str.trim();
                                    pstmt.setString(1, str);
                                    pstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    pstmt.execute();
                                    pstmt.close();
                                    break;
                            }
                            start = cabParser.getStartIndex("User", end, 0);
                            end = cabParser.getEndIndex("User", start, 0);
                        }
                    }
                }
                if (dbType == 3) {
                    con.commit();
                }
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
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
        return generateXML("DisconnectUsers");
    }

    public String Compile(String strInputXML) throws JTSException {
        boolean status = false;
        try {
            adminError = 0;
            XMLParser cabparser = new XMLParser(strInputXML);
            cabparser.getValueOf("CabinetName").trim();
            status = new Compile().compileProcedures(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("ProcedureList"));
            if (!status) {
                adminError = -1027;
            }
        } catch (JTSException e) {
            throw e;
        } finally {
            if (adminError != 0) {
                throw new JTSException(adminError, new JTSAdminError(adminError).getMessage());
            }
        }
        return generateXML("Compile");
    }

    public String RunScript(String strInputXML) throws JTSException {
        boolean status = false;
        try {
            adminError = 0;
            XMLParser cabparser = new XMLParser(strInputXML);
            cabparser.getValueOf("CabinetName").trim();
            status = new RunScript().runUpdateScript(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("Script"));
            if (!status) {
                adminError = -1029;
            }
        } catch (JTSException e) {
            throw e;
        }
        return generateXML("RunScript");
    }

    public String GetGlobalProcedureList(String strInputXML) throws JTSException {
        StringBuilder outputXML = new StringBuilder(100);
        try {
            XMLParser cabparser = new XMLParser(strInputXML);
            String outputList = new GetProcedureList(cabparser.getValueOf("DatabaseType"),
                    cabparser.getValueOf("CabinetType").charAt(0)).getAllProcList();
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetGlobalProcedureList", 'A'));
            outputXML.append(generator.writeValueOf("Status", "0"));
            outputXML.append(generator.writeValueOf("Procedures", outputList));
            outputXML.append(generator.closeOutputFile("GetGlobalProcedureList"));
        } catch (JTSException e) {
            throw e;
        }
        return outputXML.toString();
    }

    public String GetExistingProcedureList(String strInputXML) throws JTSException {
        StringBuilder outputXML = new StringBuilder(100);
        try {
            XMLParser cabparser = new XMLParser(strInputXML);
            String outputList = new GetProcedureList(cabparser.getValueOf("CabinetName")).getExistProcList();
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetExistingProcedureList", 'A'));
            outputXML.append(generator.writeValueOf("Status", "0"));
            outputXML.append(generator.writeValueOf("Procedures", outputList));
            outputXML.append(generator.closeOutputFile("GetExistingProcedureList"));
        } catch (JTSException e) {
            throw e;
        }
        return outputXML.toString();
    }
}
