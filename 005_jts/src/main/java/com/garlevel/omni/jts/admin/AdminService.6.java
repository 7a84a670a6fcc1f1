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
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Administrative requests for a configured cabinet: lock processing, connectivity test, socket
 * test and user listing. Each request names a cabinet that must appear as a CabinetInfo entry in
 * the server XML.
 */
public class AdminService {

    /**
     * Holds the outcome of the current call: 0 on success, otherwise an error code. Each public
     * method resets it first, so one instance must not run two calls at once.
     */
    int adminError = 0;

    /**
     * With -1001 this holds the exception message; for other codes it is replaced by the
     * JTSAdminError text before throwing.
     */
    String strErrorMessage = null;

    /**
     * This method processes the locks listed in the input XML for the cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String ProcessLocks(String strInputXML) throws JTSException {
        // Reset the shared fields so a previous call's error cannot leak into this one.
        adminError = 0;
        strErrorMessage = null;
        
        StringBuilder tempBuff = new StringBuilder();
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String encodedSecret = null;
        String strSecretWordAlgorithm = null;
        String strSecretWordSalt = null;
        String strSecretWordSensitivity = null;
        byte[] bytSecr = null;
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        int dbType = 0;
        int lockCount = 0;
        int start = 0;
        int end = 0;
        int seqNo = 0;
        String str = null;
        CallableStatement cstmt1 = null;
        CallableStatement cstmt2 = null;
        PreparedStatement cstmt3 = null;
        int i;
        byte[] s = null;
        
        try {
            XMLParser cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");

            tempBuff = ServerXML.getXML();
            XMLParser toParse = new XMLParser(tempBuff.toString());
            int startIndex = 0;
            String strExistingCabinet;
            // Walk the CabinetInfo entries until the name matches, ignoring case, or no entry is
            // left (-1). All later reads of the entry use the matched startIndex.
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet))&&(startIndex != -1));

            // An unknown cabinet raises -1019 before any database work.
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                // The stored database secret is held encoded. It is unwrapped in two steps and
                // read as UTF-8, and is used only to open the connection.
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                // Only mssql (1), oracle (2) and postgres (3) are recognised. Any other type
                // leaves dbType at 0, so no connect or lock procedure runs, though login is still
                // checked.
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                }else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
        
                Class.forName(strDriverName);
                // For mssql the target database is chosen by the DatabaseName property, set to the
                // cabinet name. Other types take it from the driver URL alone.
                if (dbType == 1) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    // If the license table has several rows, the last row's values win. If it has
                    // none, both values stay null and are passed to encode as null.
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }

                // The lookup matches case-insensitively and ignores trailing blanks in the stored
                // name. The input name is trimmed on both sides and uppercased to match.
                PreparedStatement userStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
                userStmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = userStmt.executeQuery();

                // The typed password is hashed with the cabinet's algorithm, sensitivity and the
                // user's salt, then compared byte for byte with the stored value. A mismatch or an
                // unknown user both give -1020.
                if (rs.next()) {
                    s = rs.getBytes(1);
                    strSecretWordSalt = rs.getString(2);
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
                userStmt.close();
                stmt.close();
                if (adminError == 0) {
                    // With no Lock elements nothing else runs: no session is opened and the call
                    // returns success.
                    lockCount = cabParser.getNoOfFields("Lock");
                    seqNo = 0;
                    
                    if(lockCount > 0) {
                        switch (dbType) {
                            case 1:
                                // Opens a session so the lock procedures can identify the caller.
                                // The stored hash bytes are sent, not the typed password. An empty
                                // typed password sends NULL instead.
                                cstmt1 = con.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

                                cstmt1.setString(1, strLoginUserName);
                                if (strSecretWord.equals("")) {
                                    cstmt1.setNull(2, java.sql.Types.VARBINARY);
                                } else {
                                    cstmt1.setBytes(2, s);
                                }
                                cstmt1.setNull(3, java.sql.Types.CHAR);
                                cstmt1.setNull(4, java.sql.Types.CHAR);
                                // A random int, possibly negative, names this session. Every
                                // PRTProcessLocks call below must pass the same seqNo and host
                                // name, so this connect step has to run first.
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt1.setInt(5, seqNo);
                                cstmt1.setString(6, DatabaseTransactionServer.hostName);
                                cstmt1.setShort(7, (short) 0);
                                cstmt1.setString(8, "S");
                                cstmt1.setNull(9, java.sql.Types.CHAR);
                                cstmt1.setNull(10, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(11, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(12, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(13, java.sql.Types.INTEGER);
                                cstmt1.registerOutParameter(14, java.sql.Types.INTEGER);
                                cstmt1.setNull(15, java.sql.Types.CHAR);
                                cstmt1.setString(16, "Y");
                                cstmt1.registerOutParameter(17, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(18, java.sql.Types.CHAR);
                                cstmt1.setNull(19, java.sql.Types.CHAR);
                                cstmt1.setNull(20, java.sql.Types.CHAR);

                                cstmt1.execute();
                                cstmt1.close();
                                break;
                                
                            case 2:
                                // Same session open as for mssql, with Oracle's longer parameter
                                // list. Several outputs are ref cursors, which need the Oracle
                                // driver type.
                                cstmt2 = con.prepareCall("{call PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

                                cstmt2.setString(1, strLoginUserName);
                                if (strSecretWord.equals("")) {
                                    cstmt2.setNull(2, java.sql.Types.VARBINARY);
                                } else {
                                    cstmt2.setBytes(2, s);
                                }
                                cstmt2.setNull(3, java.sql.Types.CHAR);
                                cstmt2.setNull(4, java.sql.Types.CHAR);
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt2.setInt(5, seqNo);
                                cstmt2.setString(6, DatabaseTransactionServer.hostName);
                                cstmt2.setShort(7, (short) 0);
                                cstmt2.setString(8, "S");
                                cstmt2.registerOutParameter(9, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(10, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(11, java.sql.Types.INTEGER);
                                cstmt2.registerOutParameter(12, oracle.jdbc.driver.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(13, oracle.jdbc.driver.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(14, oracle.jdbc.driver.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(15, oracle.jdbc.driver.OracleTypes.CURSOR);
                                cstmt2.setNull(16, java.sql.Types.CHAR);
                                cstmt2.setNull(17, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(18, java.sql.Types.INTEGER);
                                cstmt2.setNull(19, java.sql.Types.CHAR);
                                cstmt2.setString(20, "Y");
                                cstmt2.setNull(21, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(22, oracle.jdbc.driver.OracleTypes.CURSOR);
                                cstmt2.setNull(23, java.sql.Types.CHAR);

                                cstmt2.execute();
                                int outStatus1 = cstmt2.getInt(11);
                                cstmt2.close();
                                break;
                                
                            case 3:
                                // Auto-commit is off, so the session open and all lock calls are
                                // committed together by the commit after the loop.
                                con.setAutoCommit(false);
                                // Unlike the other two databases, the postgres function takes the
                                // typed password as text rather than the stored hash.
                                cstmt3 = con.prepareStatement("select PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?)");
                                cstmt3.setString(1,strLoginUserName);
                                if(strSecretWord.equals(""))
                                    cstmt3.setNull(2, java.sql.Types.CHAR);
                                else
                                    cstmt3.setString(2, strSecretWord);
                                cstmt3.setNull(3, java.sql.Types.CHAR);
                                cstmt3.setNull(4, java.sql.Types.CHAR); 
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt3.setInt(5, seqNo);
                                cstmt3.setString(6, DatabaseTransactionServer.hostName);
                                cstmt3.setShort(7, (short)0);
                                cstmt3.setString(8, "S");
                                cstmt3.setNull(9, java.sql.Types.CHAR);
                                cstmt3.setNull(10, java.sql.Types.CHAR);
                                cstmt3.execute();
                                rs = cstmt3.getResultSet();
                                if(rs != null && rs.next())
                                {
                                    String rc = rs.getString(1);
                                    if(!rc.equals(""))
                                    {
                                        StringTokenizer st = new StringTokenizer(rc, "\u00FF");
                                        int errCode = Integer.parseInt(st.nextToken().trim());
                                    }
                                }
                                rs.close();
                                break;
                        }

                        // start and end bound the current Lock element, so every getValueOf below
                        // reads fields of that lock only.
                        start = cabParser.getStartIndex("Lock", 0, 0);
                        end = cabParser.getEndIndex("Lock", start, 0);

                        for (i = 0; i < lockCount; ++i) {
                            switch (dbType) {
                                case 1:
                                    cstmt1 = con.prepareCall("exec PRTProcessLocks ?,?,?,?,?,?,?,?");

                                    cstmt1.setInt(1, seqNo);
                                    cstmt1.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt1.setNull(3, java.sql.Types.CHAR);
                                    // VersionNo is cut to one digit after the dot, e.g. "1.25"
                                    // becomes "1.2" and "3.0" stays "3.0". An empty value becomes
                                    // "0.0".
                                    str = cabParser.getValueOf("VersionNo", start, end);
                                    str = (str.equals("")) ? "0.0" : str.substring(0, str.indexOf('.') + 2);
                                    cstmt1.setBigDecimal(4, new BigDecimal(str));
                                    str = cabParser.getValueOf("ObjectType", start, end);
                                    // S and A are passed as the object type with no name. Any
                                    // other value is passed as type "N", with the raw value in the
                                    // next parameter.
                                    if (str.equalsIgnoreCase("S") || str.equalsIgnoreCase("A")) {
                                        cstmt1.setString(5, str);
                                        cstmt1.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt1.setString(5, "N");
                                        cstmt1.setString(6, str);
                                    }
                                    // ObjectIndex must be a decimal int. A blank or non-numeric
                                    // value throws and ends the call with -1001; locks already
                                    // sent are not rolled back here.
                                    cstmt1.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt1.setNull(8, java.sql.Types.CHAR);
                                    cstmt1.execute();
                                    cstmt1.close();
                                    break;
                                case 2:
                                    cstmt2 = con.prepareCall("{call PRTProcessLocks(?,?,?,?,?,?,?,?,?,?,?)}");
                                    cstmt2.setInt(1, seqNo);
                                    cstmt2.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt2.setNull(3, java.sql.Types.CHAR);
                                    str = cabParser.getValueOf("VersionNo", start, end);
                                    str = (str.equals("")) ? "0.0" : str.substring(0, str.indexOf('.') + 2);
                                    cstmt2.setBigDecimal(4, new BigDecimal(str));
                                    str = cabParser.getValueOf("ObjectType", start, end);
                                    if (str.equalsIgnoreCase("S") || str.equalsIgnoreCase("A")) {
                                        cstmt2.setString(5, str);
                                        cstmt2.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt2.setString(5, "N");
                                        cstmt2.setString(6, str);
                                    }
                                    cstmt2.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt2.registerOutParameter(8, java.sql.Types.INTEGER);
                                    cstmt2.setNull(9, java.sql.Types.CHAR);
                                    cstmt2.registerOutParameter(10, java.sql.Types.INTEGER);
                                    cstmt2.registerOutParameter(11, java.sql.Types.CHAR);
                                    cstmt2.execute();
                                    cstmt2.close();
                                    break;
                                case 3:
                                    cstmt3 = con.prepareStatement("Select PRTProcessLocks(?,?,?,?,?,?,?,?)");
                                    cstmt3.setInt(1, seqNo);
                                    cstmt3.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt3.setNull(3,java.sql.Types.CHAR);
                                    str = cabParser.getValueOf("VersionNo", start, end);
                                    str = (str.equals("")) ? "0.0" : str.substring(0, str.indexOf('.') + 2);
                                    cstmt3.setBigDecimal(4, new BigDecimal(str));
                                    str = cabParser.getValueOf("ObjectType", start, end);
                                    if (str.equalsIgnoreCase("S") || str.equalsIgnoreCase("A")) {
                                        cstmt3.setString(5, str);
                                        cstmt3.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt3.setString(5, "N");
                                        cstmt3.setString(6, str);
                                    }
                                    cstmt3.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt3.setNull(8, java.sql.Types.CHAR);
                                    cstmt3.execute();
                                    cstmt3.close();
                                    break;
                            }
                            // The next Lock is searched from the end of the current one, so each
                            // element is visited once, in document order.
                            start = cabParser.getStartIndex("Lock", end, 0);
                            end = cabParser.getEndIndex("Lock", start, 0);
                        }
                    }
                }
                // Only postgres ran with auto-commit off, so only it needs an explicit commit.
                // This line is reached only when no exception was thrown.
                if(dbType == 3)
                    con.commit();
                
                con.close();
            }
        } catch (SQLException e) {
            // All failures, database or otherwise, are logged against the cabinet and reported as
            // -1001 with the exception's own message.
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            // Any non-zero code is raised as a JTSException from here. Codes other than -1001 get
            // their text from JTSAdminError.
            if (adminError != 0) {
                if (adminError != -1001) {
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        // Reached only when adminError is 0.
        return generateXML("ProcessLocks");
    }

    /**
     * This method will check connectivity for the cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String TestCabinet(String strInputXML) throws JTSException {
        // Reset the shared fields so a previous call's error cannot leak into this one.
        adminError = 0;
        strErrorMessage = null;
        
        StringBuilder tempBuff = new StringBuilder();
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String encodedSecret = null;
        Connection con = null;
        try {
            XMLParser cabParser = new XMLParser(strInputXML);
            strCabinetName = cabParser.getValueOf("CabinetName");

            tempBuff = ServerXML.getXML();
            XMLParser toParse = new XMLParser(tempBuff.toString());
            int startIndex = 0;
            String strExistingCabinet;
            // Same cabinet lookup as in ProcessLocks. An unknown cabinet gives -1019.
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet) )&&(startIndex != -1));

            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Class.forName(strDriverName);
                // Connection setup mirrors ProcessLocks: mssql selects the database by property,
                // other types by URL.
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                if(con == null)
                    adminError = -1021;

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
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        return generateXML("TestCabinet");
    }

    /**
     * This method returns a status response for the TestClientSocket call.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String TestClientSocket(String strInputXML) throws JTSException {
        return generateXML("TestClientSocket");
    }

    /**
     * This method returns the list of all the users from the Cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String GetUserList(String strInputXML) throws JTSException {
        // Reset the shared fields so a previous call's error cannot leak into this one.
        adminError = 0;
        strErrorMessage = null;
        
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String encodedSecret = null;
        String strSecretWordAlgorithm = null;
        String strSecretWordSalt = null;
        String strSecretWordSensitivity = null;
        int dbType = 0;
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        
        StringBuilder outputXML = new StringBuilder();
        
        try {
            XMLParser cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");

            StringBuilder tempBuff = ServerXML.getXML();
            XMLParser toParse = new XMLParser(tempBuff.toString());
            int startIndex = 0;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet))&&(startIndex != -1));

            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                // Sets dbType, though the branch below chooses the connection style from the type
                // string directly.
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                }else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
        
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }

                PreparedStatement userStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
                userStmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = userStmt.executeQuery();

                // A wrong password or unknown user gives -1020 and no list is built.
                if (rs.next()) {
                    byte[] s = rs.getBytes(1);
                    strSecretWordSalt = rs.getString(2);
                    JTSSecurity jtsSec = new JTSSecurity();
                    byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;

                    if (!Arrays.equals(s, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                userStmt.close();

                if (adminError == 0) {
                    XMLGenerator generator = new XMLGenerator();
                    // Reuses the statement that read the license table; it is closed only after
                    // this query.
                    rs = stmt.executeQuery("SELECT UserIndex, RTRIM(UserName) FROM PDBUser");
                    
                    // Status is written as 0 here, since this block runs only when no error was
                    // set.
                    outputXML.append(generator.createOutputFile("GetUserList", 'A'));
                    outputXML.append("\n"+generator.writeValueOf("Status", String.valueOf(adminError))+"\n");
                    outputXML.append("<Users>\n");
                    while(rs.next()){
                        outputXML.append("<User>");
                        outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)));
                        // Names are right-trimmed by the query, so stored padding does not reach
                        // the output.
                        outputXML.append(generator.writeValueOf("UserName", rs.getString(2)));
                        outputXML.append("</User>\n");
                    }
                    outputXML.append("</Users>\n");
                    outputXML.append(generator.closeOutputFile("GetUserList"));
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
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        // On success this holds the complete response. On error the finally block throws before
        // this line is reached.
        return outputXML.toString();
    }
}
