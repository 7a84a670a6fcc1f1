/*
 * Runs a document report and writes its rows to a CSV file. Request values are read with the
 * XMLParser and bound to the 13 parameters of the PRTGenerateReport procedure; empty values become
 * SQL NULL, the folder becomes 0, and repeated criteria tags are packed into delimited strings.
 * The procedure's first result holds a status, and a negative status adds an Error value looked up
 * through JTSDBError. Otherwise a second result supplies a column count and a SQL query, whose
 * rows are written to a CSV file under user.dir/SystemReports; the file path and a row count are
 * then added to the XML reply. Failures are mapped to JTSException codes after the resources are
 * closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NGOGenerateReport extends NGOServerInterface {

    /**
     * Returns the reply XML built with the XMLGenerator; when a failure was caught, the finally
     * block throws JTSException instead, so the return is reached only while mainCode is still 0.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
      StringBuffer outputXML = null;
      CallableStatement cs = null;
      int mainCode = 0;
      String subject = null;
      ResultSet rs6 = null;
      Statement stmt = null;
      ServerProperty server = ServerProperty.getReference();
      int userDbId = 0;
      String cabinetName = null;
      String sessionId = null;
      int bufferSize = 10000;
      BufferedWriter writer = null;
      String docType = null;

      try {
          cabinetName = parser.getValueOf("CabinetName");
          // Parameters 1 to 13 are all bound before execute, and each optional one is set either
          // to its value or to NULL, so none is left unbound.
          cs = con.prepareCall("exec PRTGenerateReport ?,?,?,?,?,?,?,?,?,?,?,?,? ");
          // A missing or non-numeric UserDBId raises NumberFormatException, which is reported as
          // code -1012 with no message.
          userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));
          cs.setInt(1, userDbId);
          cs.setString(2, DatabaseTransactionServer.hostName);

          String dateFrom = parser.getValueOf("DateFrom");
          if (!dateFrom.equals(""))
              cs.setString(3, dateFrom);
          else
              cs.setNull(3, Types.CHAR);

          String dateTo = parser.getValueOf("DateTo");
          if (!dateTo.equals(""))
              cs.setString(4, dateTo);
          else
              cs.setNull(4, Types.CHAR);

          String docTypeStr = parser.getValueOf("ObjectType");
          if (!docTypeStr.equals("")) {
              cs.setString(5, docTypeStr);
              docType = docTypeStr.charAt(0) + "";
          } else
              cs.setNull(5, Types.CHAR);

          String folderIndex = parser.getValueOf("LookInFolder");
          // An empty LookInFolder is passed as 0 rather than NULL; a non-numeric one ends the call
          // with code -1012.
          if (!folderIndex.equals(""))
              cs.setInt(6, Integer.parseInt(folderIndex));
          else
              cs.setInt(6, 0);
          String includeSubFolder = parser.getValueOf("IncludeSubFolder");
          if (includeSubFolder.equals(""))
              cs.setNull(7, Types.CHAR);
          else
              cs.setString(7,includeSubFolder);
          // With 0,0 the parser locates the whole GlobalIndexCriterion block, and the count and
          // every tag search below stay within those bounds.
          int startIndex = parser.getStartIndex("GlobalIndexCriterion", 0, 0);
          int endIndex = parser.getEndIndex("GlobalIndexCriterion", 0, 0);
          int noOfFields = parser.getNoOfFields("GlobalIndexCriteria", startIndex, endIndex);
          if (noOfFields > 0) {
              int count = 0;
              int searchStartIndex;
              int searchEndIndex;
              outputXML = new StringBuffer(255);
              // Each pass finds the next GlobalIndexCriteria tag from startIndex, then moves
              // startIndex to that tag's end, so the following pass finds the next tag rather than
              // the same one again.
              while (noOfFields-- > 0) {
                  // Find the start and end index of the next GlobalIndexCriteria tag
                  searchStartIndex = parser.getStartIndex("GlobalIndexCriteria", startIndex, endIndex);
                  searchEndIndex = parser.getEndIndex("GlobalIndexCriteria", searchStartIndex, endIndex);
                  // Each criterion is packed as IndexType=IndexId, Char255, Operator, Char255,
                  // value, Char248, JoinCondition, Char252, and the entries are concatenated in
                  // request order.
                  outputXML.append(parser.getValueOf("IndexType", searchStartIndex, searchEndIndex)).append("=").append(parser.getValueOf("IndexId", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                  outputXML.append(parser.getValueOf("Operator", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                  // The value passes through convertToSQLString, and then every '*' becomes the
                  // SQL wildcard '%', so "ab*" is sent as "ab%".
                  outputXML.append(parser.convertToSQLString(parser.getValueOf("IndexValue", searchStartIndex, searchEndIndex)).replace('*','%')).append(JTSConstant.Char248);
                  outputXML.append(parser.getValueOf("JoinCondition", searchStartIndex, searchEndIndex)).append(JTSConstant.Char252);
                  count++;
                  startIndex = searchEndIndex;
              }
              cs.setString(8, outputXML.toString());
          } else {
              cs.setNull(8, Types.CHAR);
          }

          // A non-empty DataDefIndex is trimmed before parsing, so " 12 " is sent as 12; an empty
          // one is sent as an INTEGER NULL.
          String str = parser.getValueOf("DataDefIndex");
          if (str.equals(""))
              cs.setNull(9,Types.INTEGER);
          else
              cs.setInt(9, Integer.parseInt(str.trim()));

          startIndex = parser.getStartIndex("DataDefCriterion", 0,0);
          endIndex = parser.getEndIndex("DataDefCriterion", 0, 0);
          // The block counts as present only when its end lies after its start; otherwise
          // parameter 10 is NULL.
          if (endIndex > startIndex) {
              noOfFields = parser.getNoOfFields("DataDefCriteria", startIndex, endIndex);
              outputXML = new StringBuffer(500);
              if (noOfFields > 0) {
                  int searchStartIndex;
                  int searchEndIndex;
                  while (noOfFields-- > 0) {
                      searchStartIndex = parser.getStartIndex("DataDefCriteria", startIndex, endIndex);
                      searchEndIndex = parser.getEndIndex("DataDefCriteria", searchStartIndex, endIndex);
                      startIndex = searchEndIndex;
                      // Data-definition entries put Char255 between all four parts, whereas the
                      // global criteria close the value with Char248.
                      outputXML.append(parser.getValueOf("IndexId", searchStartIndex,searchEndIndex)).append(JTSConstant.Char255);
                      outputXML.append(parser.getValueOf("Operator", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                      outputXML.append(parser.convertToSQLString(parser.getValueOf("IndexValue", searchStartIndex, searchEndIndex)).replace('*','%')).append(JTSConstant.Char255);
                      outputXML.append(parser.getValueOf("JoinCondition", searchStartIndex, searchEndIndex)).append(JTSConstant.Char252);
                  }
              }
              // An empty buffer, for example a block that holds no DataDefCriteria tags, is sent
              // as NULL rather than as an empty string.
              if (outputXML.length() > 0) {
                  cs.setString(10, outputXML.toString());
              } else {
                  cs.setNull(10, Types.CHAR);
              }
          } else {
              cs.setNull(10,Types.CHAR);
          }

          startIndex = parser.getStartIndex("OutputFields", 0, 0);
          endIndex = parser.getEndIndex("OutputFields", 0, 0);
          if (endIndex > startIndex) {
              outputXML = new StringBuffer(500);
              // The first IndexId is read with getFirstValueOf and the rest with getNextValueOf,
              // which continues from the parser's previous match. With three IndexId tags the loop
              // runs for len 3 and 2, so three values are appended, each followed by Char255.
              int len = parser.getNoOfFields("IndexId", startIndex, endIndex);
              if (len > 0) {
                  outputXML.append(parser.getFirstValueOf("IndexId", startIndex)).append(JTSConstant.Char255);
                  while (len > 1) {
                      outputXML.append(parser.getNextValueOf("IndexId")).append(JTSConstant.Char255);
                      len--;
                  }
              }
              if (outputXML.length() > 0)
                  cs.setString(11, outputXML.toString());
              else
                  cs.setNull(11, Types.CHAR);
          } else {
              cs.setNull(11, Types.CHAR);
          }

          String folderPathFlag = parser.getValueOf("FolderPathFlag");
          if (!folderPathFlag.equals(""))
              cs.setString(12, folderPathFlag);
          else
              cs.setNull(12, Types.CHAR);

          // ReportType is upper-cased before binding, so the procedure receives it in upper case
          // whatever casing the request used.
          String reportType = parser.getValueOf("ReportType").toUpperCase();
          if (!reportType.equals(""))
              cs.setString(13, reportType);
          else
              cs.setNull (13, Types.CHAR);
          cs.execute();

          // The first result set, when present, carries the status in its first column.
          rs6 = cs.getResultSet();

          outputXML = new StringBuffer(500);
          outputXML.append(generator.createOutputFile("NGOGenerateReport"));
          // Without a status row the status keeps the value left from the criteria count
          if(rs6 != null){
              if (rs6.next()) {
                  noOfFields = rs6.getInt(1);
              }
              rs6.close();
          }
          // The status is echoed in the reply even when it is negative; a negative value also adds
          // the Error text looked up for that code and user.
          outputXML.append(generator.writeValueOf("Status", String.valueOf(noOfFields)));
          if (noOfFields < 0) {
              outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(noOfFields, con, userDbId)));
          }

          else if (cs.getMoreResults()) {
              // Reached only for a non-negative status when getMoreResults reports another result
              // set; if there is none, or it has no row, no file is written and the reply carries
              // only the status.
              rs6 = cs.getResultSet();

              if (rs6.next()) {
                  StringBuffer filePath = new StringBuffer();
                  filePath.append(System.getProperty("user.dir"));
                  File f = new File(filePath.toString(), "SystemReports");
                  // Creates the SystemReports folder under the working directory on first use. The
                  // result of mkdir is not checked, so a failure shows up only when the FileWriter
                  // below cannot open the file.
                  if (f.exists() == false)
                      f.mkdir();
                  boolean retValue = false;
                  filePath.append(File.separatorChar);
                  filePath.append("SystemReports");
                  filePath.append(File.separatorChar);
                  // Code to create file name
                  GregorianCalendar calender = new GregorianCalendar();
                  // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded and
                  // include milliseconds, and the user id appended next separates names made by
                  // different users.
                  String timeStamp = "" + calender.get(Calendar.YEAR) + "-" + (calender.get(Calendar.MONTH) + 1) + "-" + calender.get(Calendar.DAY_OF_MONTH) + "-" + calender.get(Calendar.HOUR_OF_DAY) + "-" + calender.get(Calendar.MINUTE) + "-" + calender.get(Calendar.SECOND) + "-" + calender.get(Calendar.MILLISECOND);
                  // For user 7 the file is SystemReports/Omni_Report_<timestamp>_7.csv under the
                  // working directory.
                  String filePathName = new StringBuffer().append(filePath.toString()).append("Omni_Report_").append(timeStamp).append("_").append(userDbId).append(".csv").toString();
                  writer = new BufferedWriter(new FileWriter(filePathName), bufferSize);
                  stmt = con.createStatement();
                  stmt.setFetchSize(10);
                  // Column 1 of this row gives how many columns to write, and column 2 gives the
                  // query text that produces the report rows; that query runs on a separate
                  // Statement with a fetch size of 10.
                  int columnCount = rs6.getInt(1);
                  String data = rs6.getString(2);
                  rs6.close();
                  rs6 = stmt.executeQuery(data);
                  if (rs6.next()) {
                      int i = 1;
                      // Columns 1 to columnCount-1 are each followed by a comma, and the last
                      // column is written after the loop, so a line has no trailing comma.
                      while (i < columnCount) {
                          String tmpValue = rs6.getString(i);
                          // A SQL NULL becomes an empty field; any other value is trimmed, wrapped
                          // in double quotes and has each inner quote doubled, so a"b becomes
                          // "a""b".
                          writer.write((rs6.wasNull()) ? "" : "\"" + tmpValue.trim().replace("\"", "\"\"") + "\"");
                          writer.write(",");
                          i++;
                      }
                      String tmpValue = rs6.getString(columnCount);
                      writer.write((rs6.wasNull()) ? "" : "\"" + tmpValue.trim().replace("\"", "\"\"") + "\"");
                  }
                  int rows = 0;
                  while (rs6.next()) {
                      // The line break is written before each later row, so the file ends without
                      // a trailing newline.
                      writer.newLine();
                      // rows counts the rows handled by this loop; the first row, written above,
                      // is not counted.
                      rows++;
                      int j = 1;
                      while (j < columnCount) {
                          String tmpValue = rs6.getString(j);
                          writer.write((rs6.wasNull()) ? "" : "\"" + tmpValue.trim().replace("\"", "\"\"") + "\"");
                          writer.write(",");
                          j++;
                      }
                      String tmpValue = rs6.getString(columnCount);
                      writer.write((rs6.wasNull()) ? "" : "\"" + tmpValue.trim().replace("\"", "\"\"") + "\"");
                  }
                  rs6.close();
                  writer.flush();
                  writer.close();
                  // Setting writer to null after closing it keeps the finally block from closing
                  // it a second time.
                  writer = null;
                  outputXML.append(generator.writeValueOf("ReportFileName",filePathName));
                  outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(rows)));
              }
          }
          outputXML.append(generator.closeOutputFile("NGOGenerateReport"));
          subject = null;
          if (rs6 != null) {
              rs6.close();
          }
          if (cs != null) {
              cs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
      } catch (SQLException e) {
          // SQL errors become code -1003. When the driver's vendor code is 0, the message comes
          // from JTSSQLError for the SQL state, with the state appended in parentheses; otherwise
          // the driver's message is used.
          DatabaseTransactionServer.errorlog.debug("", e);
          mainCode = -1003;
          if (e.getErrorCode() == 0)
              subject = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
          else
              subject = e.getMessage();
      } catch (NumberFormatException e) {
          DatabaseTransactionServer.errorlog.debug("", e);
          mainCode = -1012;
      } catch (NullPointerException npe) {
          // NullPointerException maps to -1001 with no message; any other Exception or Error maps
          // to -1000 with its toString as the message.
          DatabaseTransactionServer.errorlog.debug("", npe);
          mainCode = -1001;
      } catch (Exception e) {
          DatabaseTransactionServer.errorlog.debug("", e);
          mainCode = -1000;
          subject = e.toString();
      } catch (Error e) {
          DatabaseTransactionServer.errorlog.debug("", e);
          mainCode = -1000;
          subject = e.toString();
      } finally {
          // Close failures are swallowed here so they cannot replace the JTSException thrown just
          // below or the normal return.
          try {
              if (rs6 != null) {
                  rs6.close();
              }
              if (stmt != null) {
                  stmt.close();
              }
              if (cs != null) {
                  cs.close();
              }
              if (writer != null) {
                  writer.close();
                  writer = null;
              }
          } catch (Exception e) {
          }
          if (mainCode != 0) {
              throw new JTSException(mainCode, subject);
          }
      }
      return outputXML.toString();
  }
}
