/*
 * Runs the PRTGenerateSummaryReport stored procedure with the same search filters as the detailed
 * report plus leaf, level and group options, and returns the resulting rows inline in the XML
 * reply rather than in a file. Seventeen positional parameters are bound: inputs at 1 to 13, 16
 * and 17, the status output at 14 and an Oracle cursor output at 15. Absent inputs become NULL, or
 * 0 for the folder and the level. On a non-negative status the cursor's column names form a
 * Columns list, and each row becomes a Rows element whose child tags are those column names.
 * Failures map to numeric codes and are rethrown as JTSException once the cursor and call are
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOGenerateSummaryReport extends NGOServerInterface
{
    /**
     * Returns the complete reply only on success. Otherwise it throws JTSException with -1003 for
     * SQL errors, -1012 for bad numbers, -1001 for null pointers and -1000 for the rest, raised
     * from finally after cleanup.
     */
    public String execute(Connection con, XMLParser parser,XMLGenerator generator) throws JTSException
    {
        StringBuffer outputXML                  = null;
        CallableStatement cs                    = null;
        int mainCode                            = 0;
        String subject                          = null;
        ResultSet rs                            = null;
        ResultSetMetaData resultSetMetaData		   = null;
        Statement  stmtQuery                =  null;
        ServerProperty.getReference();
        String tempString                       = null;
        int iStatus                 =    0;
        int iSubGroupFlag           =    0;
        String[] headerColName                     = null;

        try
        {
            String sCabName = parser.getValueOf("CabinetName");
            // The two outputs, 14 and 15, sit between the inputs, so parameters 16 and 17 are
            // bound after the outputs are registered. All seventeen must be set or registered
            // before execute.
            cs = con.prepareCall("{call PRTGenerateSummaryReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // An empty or non-numeric UserDBId throws NumberFormatException and ends the request
            // with -1012.
            int iUserDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            cs.setInt(1,iUserDBId);
            cs.setString(2,DatabaseTransactionServer.hostName);
           
            tempString = parser.getValueOf("DateFrom");
            if(!tempString.equals(""))
            {
                cs.setString(3,tempString);
            }
            else
                cs.setNull(3,java.sql.Types.CHAR);
            tempString = parser.getValueOf("DateTo");
            if(!tempString.equals(""))
            {
                cs.setString(4,tempString);
            }
            else
                cs.setNull(4,java.sql.Types.CHAR);

            tempString=null;
            tempString = parser.getValueOf("ObjectType");
            if(!tempString.equals(""))
            {
                cs.setString(5,tempString);
            }
            else
                cs.setNull(5,java.sql.Types.CHAR);

            tempString=null;
            tempString = parser.getValueOf("LookInFolder");
            if(!tempString.equals(""))
            {
                // An absent folder is sent as 0, not NULL; non-numeric text fails with -1012.
                cs.setInt(6,Integer.parseInt(tempString));
            }
            else
                cs.setInt(6,0);

            tempString=null;
            tempString = parser.getValueOf("IncludeSubFolder");
            if(tempString.equals(""))
            {
                cs.setNull(7,java.sql.Types.CHAR);
            }
            else
            {
                cs.setString(7,tempString);
            }

            tempString=null;
            int iStartIndexCriterions = parser.getStartIndex("GlobalIndexCriterion",0, 0);
            int iEndIndexCriterions = parser.getEndIndex("GlobalIndexCriterion", 0, 0);
            int iStartIndexCriterion, iEndIndexCriterion;
            // Criteria are counted within the GlobalIndexCriterion bounds, and each
            // GlobalIndexCriteria block is then located inside those bounds.
            int iNumOfCriteria = parser.getNoOfFields("GlobalIndexCriteria", iStartIndexCriterions, iEndIndexCriterions);
            int iIterator = 0;

            tempString=null;

            if(iNumOfCriteria > 0)
            {
                outputXML=new StringBuffer(255);
                // Each iteration reads one block and advances iStartIndexCriterions to its end so
                // the next search starts after it. Fields are joined as IndexType=IndexId,
                // Char255, Operator, Char255, value, Char248, JoinCondition, Char252. A value of
                // 12* passes through convertToSQLString and then has * replaced by %, giving 12%.
                while(iNumOfCriteria-->0)
                {
                    iStartIndexCriterion = parser.getStartIndex("GlobalIndexCriteria", iStartIndexCriterions, iEndIndexCriterions);
                    iEndIndexCriterion = parser.getEndIndex("GlobalIndexCriteria", iStartIndexCriterion, iEndIndexCriterions);
                    outputXML.append(parser.getValueOf("IndexType", iStartIndexCriterion, iEndIndexCriterion));
                    outputXML.append("=");
                    outputXML.append(parser.getValueOf("IndexId", iStartIndexCriterion, iEndIndexCriterion));
                    outputXML.append(JTSConstant.Char255);
                    outputXML.append(parser.getValueOf("Operator", iStartIndexCriterion, iEndIndexCriterion));
                    outputXML.append(JTSConstant.Char255);
                    outputXML.append((parser.convertToSQLString(parser.getValueOf("IndexValue", iStartIndexCriterion, iEndIndexCriterion))).replace('*','%'));
                    outputXML.append(JTSConstant.Char248);
                    outputXML.append(parser.getValueOf("JoinCondition", iStartIndexCriterion, iEndIndexCriterion));
                    outputXML.append(JTSConstant.Char252);
                    iStartIndexCriterions = iEndIndexCriterion;
                }
                cs.setString(8,outputXML.toString());
            }
            else
                cs.setNull(8,java.sql.Types.CHAR);

            tempString=null;
            tempString = parser.getValueOf("DataDefIndex");
            if(tempString.equals(""))
                cs.setNull(9,java.sql.Types.INTEGER);
            else
            {
                tempString = tempString.trim();
                // Trimming lets padded numbers parse; any other non-numeric text gives -1012.
                cs.setInt(9, Integer.parseInt(tempString));
            }

            iIterator = 0;
            int iStartIndex = parser.getStartIndex("DataDefCriterion", 0, 0);
            int iEndIndex = parser.getEndIndex("DataDefCriterion", 0, 0);
            tempString=null;
            // These criteria omit IndexType and use Char255 rather than Char248 before
            // JoinCondition. Parameter 10 becomes NULL when the DataDefCriterion bounds are empty
            // or no criterion text is built.
            if(iEndIndex > iStartIndex)
            {
                iNumOfCriteria = parser.getNoOfFields("DataDefCriteria", iStartIndex, iEndIndex);
                outputXML=new StringBuffer(500);
                if(iNumOfCriteria > 0)
                {
                    while(iNumOfCriteria-->0)
                    {
                        iStartIndexCriterion = parser.getStartIndex("DataDefCriteria", iStartIndex, iEndIndex);
                        iEndIndexCriterion = parser.getEndIndex("DataDefCriteria", iStartIndexCriterion, iEndIndex);
                        outputXML.append(parser.getValueOf("IndexId", iStartIndexCriterion, iEndIndexCriterion));
                        outputXML.append(JTSConstant.Char255);
                        outputXML.append(parser.getValueOf("Operator", iStartIndexCriterion, iEndIndexCriterion));
                        outputXML.append(JTSConstant.Char255);
                        outputXML.append(parser.convertToSQLString(parser.getValueOf("IndexValue", iStartIndexCriterion, iEndIndexCriterion)).replace('*','%'));
                        outputXML.append(JTSConstant.Char255);
                        outputXML.append(parser.getValueOf("JoinCondition", iStartIndexCriterion, iEndIndexCriterion));
                        outputXML.append(JTSConstant.Char252);
                        iStartIndex = iEndIndexCriterion;
                    }
                }
                if(outputXML.length() > 0)
                {
                    cs.setString(10,outputXML.toString());
                }
                else
                    cs.setNull(10,java.sql.Types.CHAR);
            }
            else
                cs.setNull(10,java.sql.Types.CHAR);

            tempString= null;
            // Slot 11 carries IncludeLeafFlag here, where the detailed report sends its output
            // field list.
            tempString = parser.getValueOf("IncludeLeafFlag");
            if(!tempString.equals(""))
            {
                cs.setString(11,tempString);
            }
            else
                cs.setNull(11,java.sql.Types.CHAR);

            tempString=null;
            tempString = parser.getValueOf("FolderPathFlag");
            if(!tempString.equals(""))
            {
                cs.setString(12,tempString);
            }
            else
                cs.setNull(12,java.sql.Types.CHAR);

            tempString=null;
            tempString = parser.getValueOf("ReportType");
            String sReportType = tempString;
            if(!tempString.equals(""))
            {
                cs.setString(13,tempString);
            }
            else
                cs.setNull(13,java.sql.Types.CHAR);
            cs.registerOutParameter(14,java.sql.Types.INTEGER);
            // Registering a CURSOR output uses the Oracle JDBC driver's type constant. After
            // execute, the rows are read through getObject(15).
            cs.registerOutParameter(15,oracle.jdbc.OracleTypes.CURSOR);
            // Level Information
            tempString = parser.getValueOf("Level");
            // A missing Level defaults to 0; non-numeric text throws NumberFormatException and
            // gives -1012.
            if(tempString.equals(""))
                tempString = "0";
            cs.setInt(16, Integer.parseInt(tempString));
            // GroupList is passed through unchanged, or as NULL when empty.
            tempString = parser.getValueOf("GroupList");
            if((tempString.equals("")))
                cs.setNull(17, java.sql.Types.CHAR);
            else
                cs.setString(17, tempString);

            cs.execute();

            // A negative status is an error code translated by JTSDBError; zero or above means the
            // cursor holds the report rows.
            iStatus = cs.getInt(14);  
            outputXML=new StringBuffer(500);
            outputXML.append(generator.createOutputFile("NGOGenerateSummaryReport"));

            outputXML.append(generator.writeValueOf("Status",String.valueOf(iStatus)));
            if(iStatus >= 0)
            {
            	// ReportData wraps the Columns list followed by one Rows element per result row;
            	// with zero rows only the Columns list appears.
            	outputXML.append("<ReportData>");
                rs = (ResultSet)cs.getObject(15);
                resultSetMetaData   = rs.getMetaData();
                int iColumnType                       = 0;
                int iColumnCount = resultSetMetaData.getColumnCount();
                
                if (resultSetMetaData!=null)
                {
                	outputXML.append("<Columns>");                	
                	// The column names are kept in headerColName so each row value can later be
                	// written under the tag of its own column.
                	headerColName=new String[iColumnCount];
                	for(int iLoop=0;iLoop<iColumnCount;iLoop++)
                	{
                		headerColName[iLoop]=resultSetMetaData.getColumnName(iLoop+1);
                		outputXML.append(generator.writeValueOf("Column",resultSetMetaData.getColumnName(iLoop+1))); 	
                	}
                	outputXML.append("</Columns>");
                }
                String sCData                      = "";
                while(rs.next())
                {
                	outputXML.append("<Rows>");                	
                	// For columns NAME and TOTAL, a row (abc, 3) produces a Rows element holding
                	// NAME with abc and TOTAL with 3, in column order.
                	for(int iLoop=0;iLoop<iColumnCount;iLoop++)
                	{
                		// String.valueOf turns a SQL NULL into the text "null", so wasNull is
                		// checked after getObject and an empty value is written instead. Other
                		// values are trimmed.
                		String sValue = String.valueOf(rs.getObject(iLoop + 1)).trim();
                		if(rs.wasNull())
                			sCData ="";
                		else
                			sCData = sValue.trim();
                		outputXML.append(generator.writeValueOf(headerColName[iLoop],sCData));
                	}//for loop ends 
                	outputXML.append("</Rows>");
                }//While loop ends
                outputXML.append("</ReportData>");
            }
            else
            {
                // The failure message comes from JTSDBError for this status, connection and user.
                outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId))); 
            }
            outputXML.append(generator.closeOutputFile("NGOGenerateSummaryReport"));
            mainCode=0;
            subject=null;
        }

        catch(SQLException error)
        {
            DatabaseTransactionServer.errorlog.debug("",error);
            mainCode=-1003;
            // When the vendor error code is 0, the message is derived from the SQLState through
            // JTSSQLError and the state is appended in brackets.
            if (error.getErrorCode() == 0) {
                 subject = new JTSSQLError(error.getSQLState()).getMessage()+"(SQL State : "+error.getSQLState()+")";
            }
            else
            {
                 subject = error.getMessage();
            }
        }
        catch(NumberFormatException error)
        {
            DatabaseTransactionServer.errorlog.debug("",error);
            mainCode=-1012;
        }
        catch(NullPointerException error)
        {
            DatabaseTransactionServer.errorlog.debug("",error);
            mainCode=-1001;
        }
        catch(Exception error)
        {
            DatabaseTransactionServer.errorlog.debug("",error);
            mainCode=-1000;
            subject = error.toString();
        }
        catch(Error error)
        {
            DatabaseTransactionServer.errorlog.debug("",error);
            mainCode=-1000;
            subject = error.toString();
        }
		
        finally
        {
            // Close failures are swallowed so they cannot replace the code already recorded.
            try
            {
                if(rs != null)
                    rs.close();
                if(stmtQuery != null)
                    stmtQuery.close();
                if(cs != null)
                    cs.close();
            }
            catch(Exception e){}
            // A nonzero code set by any catch block is rethrown here, after the cursor and call
            // have been released.
            if(mainCode != 0)
            {
                throw new JTSException(mainCode,subject);
            }
        }
        // This is reached only when mainCode is 0, by which point the reply has been fully built
        // and closed with closeOutputFile.
        return outputXML.toString();
    }

}
