/*
 * Connects to one configured cabinet database and runs each line of sqlquery.sql as its own SQL
 * statement, echoing the results to the console and to QueryResult.txt. The constructor takes the
 * driver, URL and credentials from ServerProperty and loads the driver class. main opens the
 * output file and the connection. For each statement it then either dumps every column of every
 * row by its JDBC type or reports the update count. One charset field decodes the query file,
 * encodes the output file and turns byte columns into text.
 */
package com.garlevel.omni.jts.srvr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

public class ConnectionTest {
      /**
       * Filled once by the constructor; the static main reads them through the instance. sqlquery
       * holds the current line of the query file.
       */
      private String DriverName, DriverUrl, userid, pwd, charset, cabinetName;
      private String sqlquery;
      Properties info;
      /**
       * Connection settings are those of the cabinet named (or else the first one) in Server.xml
       * of the working folder, and the Properties keys are passed to the driver as given. Loading
       * the driver class registers it with DriverManager. If the class is missing, only a message
       * is printed and getConnection fails later.
       */
      public ConnectionTest(String cabinet) throws Exception {
            ServerProperty server = ServerProperty.getReference();
            server.setReference();
            if (cabinet == null)
                    cabinet = (String) server.getCabinetList().keys().nextElement();
            DatabaseInfo db = server.getCabinetProperty(cabinet);
            userid = db.getUserID();
            pwd = db.getPassword();
            // Fixed rather than taken from the cabinet settings; it is also passed to the driver
            // as the charSet property.
            charset = "UTF-8";
            DriverName = db.getDriverName();
            DriverUrl = db.getDriverURL();
            cabinetName = db.getCabinetName();
            info = new Properties();
            info.put("user",userid);
            info.put("password",pwd);
            info.put("charSet",charset);
            info.put("DatabaseName",cabinetName);

            try {
                    Class.forName(DriverName);
            }
            catch(ClassNotFoundException cnfe) {
                    System.out.println("Driver Class not Found");
            }
      }

      /** args[0], if given, names the cabinet. */
      public static void main(String args[]) throws Exception {
              // The single optional argument chooses the cabinet; any further arguments are
              // ignored.
              ConnectionTest ct = new ConnectionTest(args.length > 0 ? args[0] : null);
              Writer output = null;
              Connection conn = null;
              try {
                // The output file is opened before the connection; if opening it fails, no
                // connection is attempted and both variables stay null.
                output = new BufferedWriter( new OutputStreamWriter( new FileOutputStream ( "QueryResult.txt" ), ct.charset ) );
                conn = DriverManager.getConnection(ct.DriverUrl,ct.info);
              } catch (SQLException e) {
                        System.out.println("Cannot Establish Connection" + e);
                        e.printStackTrace();
              } catch (IOException ioe) {
                        System.out.println("Ioexception: " + ioe);
                        ioe.printStackTrace();
              }
              // If the block above failed, output or conn is still null, and the loop throws
              // NullPointerException, which neither catch below handles, so main ends with it.
              try {
                PreparedStatement pStmt = null;

                // get a <tt>BufferedReader</tt>to read in the file
                InputStreamReader in = new InputStreamReader(new FileInputStream("sqlquery.sql"), ct.charset);
                // getEncoding reports the reader's own name for the charset, which may be spelled
                // differently from the name passed in.
                String encoding = in.getEncoding();
                BufferedReader br = new BufferedReader(in);
                System.out.println(encoding);
                // read in lines of text
                while ( ( ct.sqlquery = br.readLine() ) != null ) {
                        pStmt = conn.prepareStatement( ct.sqlquery);
                        System.out.println( ct.sqlquery );
                        // true means the first result is a result set, which chooses between the
                        // row dump and the update-count branch.
                        final boolean isResultSet = pStmt.execute();
                        if (isResultSet) {
                                ResultSetMetaData rsmd = pStmt.getMetaData();
                                int totalColCount = rsmd.getColumnCount();
                                ResultSet pStmtRs = pStmt.getResultSet();
                                // MyOutput collects only character column values, two spaces
                                // apart, across all rows of this statement; ctr, ZipCode and
                                // Description are only initialised here.
                                int ctr = 0;String ZipCode = "";String Description = "";String MyOutput = "";
                                while (pStmtRs.next()) {
                                        for (int i = 1; i <= totalColCount; i++) {
                                                System.out.println(rsmd.getColumnName(i));
                                            int type = rsmd.getColumnType(i);
                                            // Each value goes on its own line and is followed by
                                            // type= and the type code with no line break, so the
                                            // next value starts on that same line.
                                            switch (type) {
                                                    case java.sql.Types.INTEGER:
                                                              // getInt gives 0 for SQL NULL, so a null INTEGER
                                                              // column is written as 0.
                                                              int myInt = pStmtRs.getInt(i);
                                                              String IntValue = myInt + "";
                                                              System.out.println(myInt);
                                                              output.write(IntValue+"\n");
                                                              break;
                                                    // NUMERIC is read as a BigDecimal so fractions and large values are kept.
                                                    case java.sql.Types.NUMERIC:
                                                              java.math.BigDecimal myDecimal = pStmtRs.getBigDecimal(i);
                                                              String DecimalValue = myDecimal + "";
                                                              System.out.println(myDecimal);
                                                              output.write(DecimalValue+"\n");
                                                              break;
                                                    case java.sql.Types.FLOAT:
                                                            float myFlt = pStmtRs.getFloat( i );
                                                            System.out.println(myFlt);
                                                            String FltValue = myFlt+"";
                                                            output.write(FltValue+"\n");
                                                            break;
                                                    case java.sql.Types.DATE:
                                                            Date myDate = pStmtRs.getDate( i );
                                                            System.out.println(myDate);
                                                            // A null date or timestamp is written as the text
                                                            // null by the string concatenation.
                                                            String DateValue = myDate+"";
                                                            output.write(DateValue+"\n");
                                                            break;
                                                    case java.sql.Types.TIMESTAMP:
                                                            Timestamp myTimeStamp = pStmtRs.getTimestamp( i );
                                                            System.out.println(myTimeStamp);
                                                            String TSValue = myTimeStamp + "";
                                                            output.write(TSValue+"\n");
                                                            break;
                                                    case java.sql.Types.CHAR:
                                                    case java.sql.Types.VARCHAR:
                                                    case java.sql.Types.LONGVARCHAR:
                                                            // A null value becomes the text null, both in the
                                                            // file and in MyOutput.
                                                            String VCVALUE = pStmtRs.getString( i );
                                                            System.out.println( VCVALUE );
                                                            output.write(VCVALUE+"\n");
                                                            MyOutput = MyOutput + VCVALUE + "  " ;
                                                            break;
                                                    case java.sql.Types.BINARY:
                                                    case java.sql.Types.VARBINARY:
                                                              // Raw bytes are decoded with the same charset; a
                                                              // null column writes an empty line.
                                                              byte[] bytes = pStmtRs.getBytes( i );
                                                              String strVal = "";
                                                              if ( bytes != null )
                                                              {
                                                                strVal = new String( bytes, ct.charset );
                                                              }
                                                              else
                                                              {
                                                                strVal = "";
                                                              }
                                                              System.out.println( strVal );
                                                              output.write(strVal+"\n");
                                                              break;
                                                    // BLOB columns write no value, but they still get
                                                    // their type= entry.
                                                    case java.sql.Types.BLOB:
                                                            break;
                                                    default:
                                                            String value=null;
                                                            // Any other type is read as bytes and decoded; null
                                                            // or zero-length data writes an empty line.
                                                            byte[] rawBytes = pStmtRs.getBytes(i);
                                                            if ( rawBytes != null && rawBytes.length != 0 ) {
                                                                StringBuffer buffer = new StringBuffer();
                                                                value = new String(rawBytes, ct.charset);
                                                                buffer.append(value);
                                                                value = buffer.toString();
                                                            }
                                                            else value = "";
                                                            System.out.println( value );
                                                            output.write(value+"\n");
                                                            break;
                                                }
                                                System.out.println( "type=" + type );
                                                output.write("type="+type);
                                        }
                                }
                                pStmtRs.close();
                                // Passes this statement's collected character values to ShowString
                                // with a fixed title; it is built even when no rows came back,
                                // with an empty string.
                                ShowString objShowString = new ShowString(MyOutput,"Conversion Demo");
                        }
                      else {
                              // getUpdateCount returns -1 when there is no update count, and this
                              // branch reports that as a created table; 0 or more is reported as a
                              // row count.
                              int status = pStmt.getUpdateCount();
                              if (status == -1) {
                                System.out.println("Created the table");
                                output.write("Created the table");
                              } else {
                                System.out.println("updated " + status + " rows");
                                output.write("Updated " + status + " rows");

                              }

                     }
                        // Flushed after each statement, so QueryResult.txt already holds the
                        // finished statements if a later one fails.
                        output.flush();
                        pStmt.close();
                }
                // These closes run only after the last line of the query file has been processed.
                output.close();
                br.close();
                conn.close();
            } catch (SQLException sqle) {
                        System.out.println("SQL Error" + sqle);
                        sqle.printStackTrace();
            } catch (IOException ioe) {
                        System.out.println("Ioexception: " + ioe);
                        ioe.printStackTrace();
            }
      }
}
