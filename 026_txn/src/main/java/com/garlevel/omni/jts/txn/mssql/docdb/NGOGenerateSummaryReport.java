/*
 * Runs a summary report through the PRTGenerateSummaryReport procedure and returns its rows inline
 * in the XML reply rather than as a file. Request values are read with the XMLParser and bound to
 * 15 parameters: empty values become SQL NULL, the folder and level default to 0, and repeated
 * criteria tags are packed into delimited strings. The first result set gives a status, and a
 * negative status adds an Error value. Otherwise the next result set is copied into a ReportData
 * element, with its column names and one Rows element per row. Failures are mapped to JTSException
 * codes after the statement is closed.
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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOGenerateSummaryReport extends NGOServerInterface {

       /**
        * Returns the generated XML; when a failure was caught, the finally block throws
        * JTSException instead, so the return runs only while mainCode is still 0.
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
              String[] columns=null;

              try {
                     cabinetName = parser.getValueOf("CabinetName");
                     // All 15 parameters are bound before execute, and each optional one is set
                     // either to its value or to NULL.
                     cs = con.prepareCall("exec PRTGenerateSummaryReport ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ");
                     // A missing or non-numeric UserDBId raises NumberFormatException, reported as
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
                     if (!docTypeStr.equals(""))
                            cs.setString(5, docTypeStr);
                     else
                            cs.setNull(5, Types.CHAR);

                     // An empty LookInFolder is sent as 0, not NULL; a non-numeric one ends the
                     // call with code -1012.
                     String folderIndex = parser.getValueOf("LookInFolder");
                     if (!folderIndex.equals(""))
                            cs.setInt(6, Integer.parseInt(folderIndex));
                     else
                            cs.setInt(6, 0);

                     String includeSubFolder = parser.getValueOf("IncludeSubFolder");
                     if (includeSubFolder.equals(""))
                            cs.setNull(7, Types.CHAR);
                     else
                            cs.setString(7,includeSubFolder);

                     // With 0,0 the parser finds the whole GlobalIndexCriterion block, and the
                     // count and each tag search are limited to it.
                     int startIndex = parser.getStartIndex("GlobalIndexCriterion", 0, 0);
                     int endIndex = parser.getEndIndex("GlobalIndexCriterion", 0, 0);
                     int noOfFields = parser.getNoOfFields("GlobalIndexCriteria", startIndex, endIndex);
                     if (noOfFields > 0) {
                            int count = 0;
                            int searchStartIndex;
                            int searchEndIndex;
                            outputXML = new StringBuffer(255);
                            // Each pass finds the next GlobalIndexCriteria tag after startIndex,
                            // then advances startIndex to that tag's end, so two criteria give two
                            // distinct entries rather than one entry repeated.
                            while (noOfFields-- > 0) {
                                   // Find the start and end index of the next GlobalIndexCriteria tag
                                   searchStartIndex = parser.getStartIndex("GlobalIndexCriteria", startIndex, endIndex);
                                   searchEndIndex = parser.getEndIndex("GlobalIndexCriteria", searchStartIndex, endIndex);
                                   // An entry is IndexType=IndexId, Char255, Operator, Char255,
                                   // value, Char248, JoinCondition, Char252, and entries are
                                   // appended in request order.
                                   outputXML.append(parser.getValueOf("IndexType", searchStartIndex, searchEndIndex)).append("=").append(parser.getValueOf("IndexId", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                                   outputXML.append(parser.getValueOf("Operator", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                                   // After convertToSQLString, each '*' in the value becomes the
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

                     String str = parser.getValueOf("DataDefIndex");
                     if (str.equals(""))
                            cs.setNull(9,Types.INTEGER);
                     else
                            cs.setInt(9, Integer.parseInt(str.trim()));

                     startIndex = parser.getStartIndex("DataDefCriterion", 0, 0);
                     endIndex = parser.getEndIndex("DataDefCriterion", 0, 0);
                     // Parameter 10 is NULL when the block is absent (its end not after its
                     // start), or when the block holds no DataDefCriteria tags and the buffer
                     // stays empty.
                     if (endIndex > startIndex) {
                            outputXML = new StringBuffer(500);
                            noOfFields = parser.getNoOfFields("DataDefCriteria", startIndex, endIndex);
                            if (noOfFields > 0) {
                                   int searchStartIndex;
                                   int searchEndIndex;
                                   while (noOfFields-- > 0) {
                                          searchStartIndex = parser.getStartIndex("DataDefCriteria", startIndex, endIndex);
                                          searchEndIndex = parser.getEndIndex("DataDefCriteria", searchStartIndex, endIndex);
                                          startIndex = searchEndIndex;
                                          outputXML.append(parser.getValueOf("IndexId", searchStartIndex,searchEndIndex)).append(JTSConstant.Char255);
                                          outputXML.append(parser.getValueOf("Operator", searchStartIndex, searchEndIndex)).append(JTSConstant.Char255);
                                          // Unlike the global criteria, the value here is closed
                                          // with Char255, so all four parts share that separator.
                                          outputXML.append(parser.convertToSQLString(parser.getValueOf("IndexValue", searchStartIndex, searchEndIndex)).replace('*','%')).append(JTSConstant.Char255);
                                          outputXML.append(parser.getValueOf("JoinCondition", searchStartIndex, searchEndIndex)).append(JTSConstant.Char252);
                                   }
                            }
                            if (outputXML.length() > 0) {
                                   cs.setString(10, outputXML.toString());
                            } else {
                                   cs.setNull(10, Types.CHAR);
                            }
                     } else {
                            cs.setNull(10,Types.CHAR);
                     }
                     String includeLeafFlag = parser.getValueOf("IncludeLeafFlag");
                     if (!includeLeafFlag.equals(""))
                            cs.setString(11, includeLeafFlag);
                     else
                            cs.setNull(11, Types.CHAR);

                     String folderPathFlag = parser.getValueOf("FolderPathFlag");
                     if (!folderPathFlag.equals(""))
                            cs.setString(12, folderPathFlag);
                     else
                            cs.setNull(12, Types.CHAR);

                     // Unlike the file report, ReportType is bound as given, without upper-casing.
                     String reportType = parser.getValueOf("ReportType");
                     if (!reportType.equals(""))
                            cs.setString(13, reportType);
                     else
                            cs.setNull (13, Types.CHAR);

                      String level = parser.getValueOf("Level");
                      // An empty Level is sent as 0, so "" gives 0 and "3" gives 3; a non-numeric
                      // Level raises NumberFormatException, reported as -1012.
                      cs.setInt(14,Integer.parseInt(level.equals("")?"0":level));                   
                      
                      String groupList = parser.getValueOf("GroupList");
                     if (!groupList.equals(""))
                          cs.setString(15, groupList);
                     else
                          cs.setNull (15, Types.CHAR);

                     cs.execute();

                     // rc starts at 10. If the procedure returns no first result set, or that set
                     // has no row, the status reported is 10, which is non-negative, so the report
                     // data is still read.
                     int rc=10;                 	 
                     rs6 = cs.getResultSet();
         			 if(rs6 != null){
                     	if (rs6.next()) {
                     		// The status is read as a string and parsed, so a non-numeric status
                     		// also ends the call with code -1012.
                     		rc=Integer.parseInt(rs6.getString(1));
                     	}
                     }

                     outputXML = new StringBuffer(500);
                     outputXML.append(generator.createOutputFile("NGOGenerateSummaryReport"));
                     outputXML.append(generator.writeValueOf("Status", String.valueOf(rc)));
                     if (rc < 0) {
                            outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(rc, con, userDbId)));
                     } else if (cs.getMoreResults()) {
                    	 rs6 = cs.getResultSet(); 
                    	 outputXML.append("<ReportData>");
                    	 ResultSetMetaData resultSetMetaData = rs6.getMetaData();
                    	 int numColumns=0;
                    	 String searchStr = "";
                    	 // The column count comes from this second result set's metadata, so the
                    	 // reply carries whatever columns the procedure returns.
                    	 int columnCount = resultSetMetaData.getColumnCount();
                    	 if (resultSetMetaData != null) { 
	                	 		
	                    	 // The Columns header lists each name upper-cased, while columns[]
	                    	 // keeps the names as returned, for naming the row values below.
	                    	 outputXML.append("<Columns>");
	                    	 columns=new String[columnCount];
	                    				
	                    		for (int i = 0; i < columnCount; i++) 
	                    		{
	                    			columns[i]=resultSetMetaData.getColumnName(i + 1);
	                    			outputXML.append(generator.writeValueOf("Column", resultSetMetaData.getColumnName(i + 1).toUpperCase()));
	                    		}
                    		outputXML.append("</Columns>");
	                	}
                    	 // Each row becomes one Rows element holding one value per column, in
                    	 // column order.
                    	 while (rs6.next()) {
	                    		outputXML.append("<Rows>");
	                    		for (int i = 0; i < columnCount; i++) 
	                    		{
	                    			// String.valueOf turns a SQL NULL into the text "null", so
	                    			// wasNull is checked afterwards, and in that case the value is
	                    			// replaced with an empty one.
	                    			String value = String.valueOf(rs6.getObject(i + 1)).trim();
	                    			if (rs6.wasNull()) 
	                    			{
	                    				value = "";
	                    			} else {
	                    				value = value.trim(); 
	                    			}
	                    			
	                    			// Values are written under the original column names, so a
	                    			// column AbC is listed as ABC in the header but as AbC in each
	                    			// row.
	                    			outputXML.append(generator.writeValueOf(columns[i],value));
	                    			
	                    		}
	                    		
	                    		outputXML.append("</Rows>");
             			}
                    	 outputXML.append("</ReportData>");
                     }
                     outputXML.append(generator.closeOutputFile("NGOGenerateSummaryReport"));
                     subject = null;
              } catch (SQLException e) {
                     DatabaseTransactionServer.errorlog.debug("", e);
                     // SQL errors map to -1003. With vendor code 0 the message is built from
                     // JTSSQLError for the SQL state, plus the state in parentheses; otherwise the
                     // driver's message is used.
                     mainCode = -1003;
                     if (e.getErrorCode() == 0) {
                            subject = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
                     } 
                     else {
                            subject = e.getMessage();
                     }
              }         
              catch (NumberFormatException e) { 
                     DatabaseTransactionServer.errorlog.debug("", e); 
                     mainCode = -1012;
              }          
              catch (NullPointerException npe) { 
                     // NullPointerException maps to -1001 with no message; other Exceptions and
                     // Errors map to -1000 with their toString as the message.
                     DatabaseTransactionServer.errorlog.debug("", npe); 
                     mainCode = -1001;
              }          
              catch (Exception e) {
                     DatabaseTransactionServer.errorlog.debug("", e); 
                     mainCode = -1000;
                     subject = e.toString();
              }          
              catch (Error e) {
                     DatabaseTransactionServer.errorlog.debug("", e);     
                     mainCode = -1000;
                     subject = e.toString();
              }
              finally
              {
                     // Free database resources...
                     try
                     {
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
                     }catch (Exception e) {
                     }
                     // Close errors are swallowed above so they cannot replace this exception; for
                     // the -1012 and -1001 codes, subject is still null.
                     if (mainCode != 0)
                     {
                            throw new JTSException(mainCode, subject);
                     }
              }
              return outputXML.toString();
       }
}
