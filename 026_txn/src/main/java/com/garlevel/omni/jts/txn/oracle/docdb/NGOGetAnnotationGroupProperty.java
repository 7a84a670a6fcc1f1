/*
 * Fetches the properties of annotation groups by calling PRTGetAnnotationGroupProperty and writing
 * each returned row's columns as XML elements. Document index, page number and annotation index
 * are optional inputs, sent as SQL NULL when empty. After the call, the status is always written.
 * A negative status adds an Error element; otherwise the cursor rows are copied out field by
 * field. Exceptions are mapped to JTS error codes and rethrown as JTSException from the finally
 * block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The following class provides the implementation to get the properties of a particular annotation.
 */
public class NGOGetAnnotationGroupProperty extends NGOServerInterface {
   
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer outXMLBuffer = null;
        CallableStatement callablestatement = null;
        ResultSet resultSet = null;
        int error = 0;
        String errorStr = null;
        try {
            // Parameters 1 to 5 are inputs. Parameter 6 receives the status and parameter 8 the
            // property cursor.
            callablestatement = connection.prepareCall("{call PRTGetAnnotationGroupProperty(?,?,?,?,?,?,?,?)}");
            // UserDBId has no empty fallback, so a blank or non-numeric value fails with error
            // -1012.
            int userdbid = Integer.parseInt(parser.getValueOf("UserDBId"));
            callablestatement.setInt(1, userdbid);
            callablestatement.setString(2, DatabaseTransactionServer.hostName);

            String docIndex = parser.getValueOf("DocumentIndex");
            // An empty DocumentIndex, PageNo or AnnotationIndex is bound as NULL INTEGER. A
            // non-empty, non-numeric value fails with -1012.
            if (docIndex.equals(""))
                callablestatement.setNull(3, Types.INTEGER);
            else
                callablestatement.setInt(3, Integer.parseInt(docIndex));

            String str = null;
            String pageNo = parser.getValueOf("PageNo");
            if (pageNo.equals(""))
                callablestatement.setNull(4, Types.INTEGER);
            else
                callablestatement.setInt(4, Integer.parseInt(pageNo));

			String annotIndex = parser.getValueOf("AnnotationIndex");
			
			if (annotIndex.equals(""))
                callablestatement.setNull(5, Types.INTEGER);
            else
                callablestatement.setInt(5, Integer.parseInt(annotIndex));
                
            callablestatement.registerOutParameter(6, oracle.jdbc.OracleTypes.INTEGER);
            callablestatement.registerOutParameter(7, oracle.jdbc.OracleTypes.INTEGER);
            callablestatement.registerOutParameter(8, oracle.jdbc.OracleTypes.CURSOR);
            
            //For Query Time Out
            callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            
            callablestatement.execute();
            // One 512-character array serves every row. append copies only the characters read
            // each time, so reusing it does not carry data between rows.
            char[] arr = new char[512];//Assigning 512 size array

            int status = callablestatement.getInt(6);
            resultSet = null;

            outXMLBuffer = new StringBuffer(500);
            outXMLBuffer.append(generator.createOutputFile("NGOGetAnnotationGroupProperty"));

            // Status is written before branching, so it comes before either the Error element or
            // the property elements.
            outXMLBuffer.append(generator.writeValueOf("Status", String.valueOf(status)));

            // Every negative status gets an Error element resolved by JTSDBError for this user's
            // database.
            if (status < 0) {
                outXMLBuffer.append(generator.writeValueOf("Error",JTSDBError.getMessage(status, connection, userdbid)));
            } else {

                resultSet = (ResultSet) callablestatement.getObject(8);
                if(resultSet != null) {

                    // Each row's elements are appended directly, with no per-row wrapper, so
                    // several rows would follow each other at the same level.
                    while (resultSet.next()) {
                       
                        Reader rdr = resultSet.getCharacterStream(1);
                        StringBuffer anotBufStr = new StringBuffer();
                        // The loop condition also serves as the null check: a null reader skips
                        // reading and leaves the buffer empty.
                        while (rdr != null) {
                            int read = rdr.read(arr);
                            if (read == -1)
                                break;
                            
                            anotBufStr.append(arr, 0, read);
                        }
                        // wasNull refers to column 1, the last column read, so a NULL annotation
                        // buffer is written as null.
                        outXMLBuffer.append(generator.writeValueOf("AnnotationBuffer", (resultSet.wasNull()) ? null : anotBufStr.toString().trim()));
                        
                        // The remaining columns are read as strings, so SQL NULL produces a null
                        // value rather than 0. Columns 2 and 7 to 9 are not read.
                        str = resultSet.getString(3); 
                        outXMLBuffer.append(generator.writeValueOf("PageNo", (resultSet.wasNull()) ? null : str.trim()));
						
						str = resultSet.getString(4);
						outXMLBuffer.append(generator.writeValueOf("AnnotGroupIndex", (resultSet.wasNull()) ? null : str.trim()));

						str = resultSet.getString(5);
						outXMLBuffer.append(generator.writeValueOf("AnnotGroupName", (resultSet.wasNull()) ? null : str.trim()));
						
						str = resultSet.getString(6);
                        outXMLBuffer.append(generator.writeValueOf("AccessType", (resultSet.wasNull()) ? null : str.trim()));
                        					  
		               str = resultSet.getString(10);
                       outXMLBuffer.append(generator.writeValueOf("AnnotationType", (resultSet.wasNull()) ? null : str.trim()));
                        
					   str = resultSet.getString(11);
                       outXMLBuffer.append(generator.writeValueOf("CreationDateTime", (resultSet.wasNull()) ? null : str.trim()));
                       
					   str = resultSet.getString(12);
                       outXMLBuffer.append(generator.writeValueOf("LoginUserRights", (resultSet.wasNull()) ? null : str.trim()));
                       

					   str = resultSet.getString(13);
                       outXMLBuffer.append(generator.writeValueOf("RevisedDateTime", (resultSet.wasNull()) ? null : str.trim()));
                       
					   str = resultSet.getString(14);
                       outXMLBuffer.append(generator.writeValueOf("FinalizedFlag", (resultSet.wasNull()) ? null : str.trim()));
                       
					   str = resultSet.getString(15);
                       outXMLBuffer.append(generator.writeValueOf("FinalizedDateTime", (resultSet.wasNull()) ? null : str.trim()));

					   str = resultSet.getString(16);
                       outXMLBuffer.append(generator.writeValueOf("FinalizedBy", (resultSet.wasNull()) ? null : str.trim()));

					   str = resultSet.getString(17);
                       outXMLBuffer.append(generator.writeValueOf("FinalizedByUser", (resultSet.wasNull()) ? null : str.trim()));
										
                    }
                    // The cursor is closed only inside this branch; the statement is closed in the
                    // finally block.
                    resultSet.close();
                    resultSet = null;
                }
            }
            outXMLBuffer.append(generator.closeOutputFile("NGOGetAnnotationGroupProperty"));
            arr = null;
        }catch (SQLException e) {
        DatabaseTransactionServer.errorlog.debug("",e);
            // An error code of 0 means the message comes from the SQLState via JTSSQLError;
            // otherwise the driver message is used.
            error = -1003; // JTS_SQL_EXCEPTION
            if (e.getErrorCode() == 0) {
                JTSSQLError sqlError = new JTSSQLError( e.getSQLState() );
                errorStr = sqlError.getMessage() + "(SQL State : " + e.getSQLState() + ")" ;
                sqlError = null;
                }
            else {
                errorStr = e.getMessage();
            }
         }
         catch (NumberFormatException exception){
			 DatabaseTransactionServer.errorlog.debug("",exception);
             // Format and null-pointer failures set only a code, leaving the error text null.
             error = -1012; // JTS_INVALID_FORMAT
         }
         catch(NullPointerException exception){
			 DatabaseTransactionServer.errorlog.debug("",exception);
            error = -1001; // JTS_NULL_POINTER_EXCEPTION
         }
         catch (Exception exception) {
			 DatabaseTransactionServer.errorlog.debug("",exception);
            error = -1000;
            errorStr = exception.toString();
        }
		catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("",er);
			error = -1000;
			errorStr = er.toString();
		}
        finally {
	        // A close failure is swallowed so it cannot replace the recorded error. The throw
	        // below then means the return is reached only on success.
	        try{
    	    	if(callablestatement != null)
					 callablestatement.close();
			}
			catch(Exception e){}
        	if (error != 0) {
  	        	throw new JTSException(error, errorStr);
	  	    }
		}

        return outXMLBuffer.toString();
    }
}
