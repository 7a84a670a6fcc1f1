/*
 * Lists a document's annotation groups by calling the PRTGetAnnotationList stored procedure and
 * turning its status, counts and result cursor into an XML reply. Request fields from the
 * XMLParser are converted and bound as procedure parameters, with empty optional fields sent as
 * SQL NULL. After the call, a negative status becomes an Error element, except for -50112, which
 * yields an empty successful reply. On success, each cursor row becomes one AnnotationGroup
 * element. Any exception is mapped to a JTS error code and rethrown as JTSException from the
 * finally block, so the XML is returned only on success.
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
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The following class provides the implementation to retrieve the Annotation List.
 */
public class NGOGetAnnotationGroupList extends NGOServerInterface {
     
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer outXMLBuffer = null;
        CallableStatement callableStatement = null;
        ResultSet resultSet = null;
        int error = 0;
        String errorStr = null;
        int noOfRecordsToFetch = 0;
        try {
            String fieldValue = null;
            int status = 0;
            // UserDBId, DocumentIndex and PreviousAnnotationIndex have no empty-value fallback. A
            // blank or non-numeric value throws NumberFormatException and ends as error -1012
            // before any statement is prepared.
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            //For fetching minor version no values
            String versionNoStr = parser.getValueOf("VersionNo");
            // Keeps at most one digit after the decimal point. For example, "3.25" becomes "3.2"
            // (cut at the index of '.' plus 2), "4" stays "4", and an empty value becomes "0.0".
            versionNoStr = (versionNoStr.equals("")) ? "0.0" : (versionNoStr.indexOf('.') < 0 ? versionNoStr : versionNoStr.substring(0,versionNoStr.indexOf('.')+2));
            BigDecimal versionNo = new BigDecimal(versionNoStr);
            
            int docIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
            fieldValue = parser.getValueOf("PageNo");
            // -1 marks a missing page number and is bound as SQL NULL at parameter 4.
            int pageNo = (fieldValue.equals("")) ? -1 : Integer.parseInt(fieldValue);
            int prvAnnotIndex = Integer.parseInt(parser.getValueOf("PreviousAnnotationIndex"));
            
            fieldValue = parser.getValueOf("SortOrder");
            // Only the first character of SortOrder and AnnotationType is kept. '\0' stands for
            // "not given" and is bound as a NULL CHAR parameter.
            char cSortOrder = (fieldValue.equals("")) ? '\0' : fieldValue.charAt(0);
            fieldValue = parser.getValueOf("AnnotationType");
            char cAnnotationType = (fieldValue.equals("")) ? '\0' : fieldValue.charAt(0);
            
            String noOfRecordsToFetchStr = "";
            noOfRecordsToFetchStr = parser.getValueOf("NoOfRecordsToFetch");
	        if (!"".equals(noOfRecordsToFetchStr))
	        {
	        	// Parsed as a short, so a value outside -32768..32767 throws NumberFormatException
	        	// and ends as error -1012.
	        	noOfRecordsToFetch = Short.parseShort(noOfRecordsToFetchStr); 
	        }
	        else
	        {
	        	noOfRecordsToFetch = -1;
	        }
	        // Caps the requested count at the server batch size. With a batchSize of 100, a
	        // request of 250 sends 100 and one of 20 sends 20. The -1 from an empty field is below
	        // any positive batchSize, so it passes through and is bound as NULL.
	        int fetchRows = (noOfRecordsToFetch < DatabaseTransactionServer.batchSize) 
	        			? noOfRecordsToFetch : DatabaseTransactionServer.batchSize;
	        				
            // Parameters 1 to 9 are inputs bound in the order below. Parameters 10 to 13 are
            // outputs: the status code, the records fetched, the total records, and a cursor over
            // the annotation rows.
            callableStatement = connection.prepareCall("{call PRTGetAnnotationList(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            callableStatement.setInt(1, userDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
            
            // Set param value for DocumentIndex
            callableStatement.setInt(3, docIndex);
            
            // Set param value for PageNo
            if (pageNo > -1) {
                callableStatement.setInt(4, pageNo);
            } else {
                callableStatement.setNull(4, Types.INTEGER);
            }
            
            callableStatement.setBigDecimal(5, versionNo);

            // Set param value for PreviousAnnotationIndex
            callableStatement.setInt(6, prvAnnotIndex);
            
            // Set param value for SortOrder
            if (cSortOrder != '\0')
                callableStatement.setString(7, String.valueOf(cSortOrder));
            else
                callableStatement.setNull(7, Types.CHAR);
                
            // Set param value for NoOfRecordsToFetch
    		if (fetchRows < 0)
    			callableStatement.setNull(8, Types.SMALLINT);
    		else
     	    callableStatement.setInt(8, fetchRows);

            // Set param value for AnnotationType
            if (cAnnotationType != '\0')
                callableStatement.setString(9, String.valueOf(cAnnotationType));
            else
                callableStatement.setNull(9, Types.CHAR);
                
            callableStatement.registerOutParameter(10, oracle.jdbc.OracleTypes.INTEGER);
            callableStatement.registerOutParameter(11, Types.SMALLINT);
            callableStatement.registerOutParameter(12, Types.SMALLINT);
            callableStatement.registerOutParameter(13, oracle.jdbc.OracleTypes.CURSOR);
            // This is a hint for how many rows the driver pulls per round trip.
            callableStatement.setFetchSize(50);
            //For Query Time Out
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            
            callableStatement.execute();

            String annotGroupname = null;
            int nAnnotGroupIndex = 0;
            int pageno = 0;
            int nFinalizedUser = 0;
            resultSet = null;

            // Status is read before anything else. The cursor at parameter 13 is only opened when
            // the status is zero or positive.
            status = callableStatement.getInt(10);
            char[] arr = null;

            outXMLBuffer = new StringBuffer(500);
            outXMLBuffer.append(generator.createOutputFile("NGOGetAnnotationGroupList"));
			//For min max record 
	        short NoOfRecordsFetched = callableStatement.getShort(11);
	        // Both counts are read before the status is checked, but they are written only on the
	        // success path. The -50112 path writes fixed zeros instead.
	        short TotalNoOfRecords = callableStatement.getShort(12);
          
            //output to be sent in case of failure
            if (status < 0) {
            	//If there is no Annotation then it will return No Data Found,
                //and it should not be an error in this case.
            	if (status == -50112){
            		// Status -50112 is reported as status 0 with zero counts and no
            		// AnnotationGroups element, so callers see an empty list rather than an error.
            		outXMLBuffer.append(generator.writeValueOf("Status", "0"));
            		outXMLBuffer.append(generator.writeValueOf("NoOfRecordsFetched", "0"));
            	    outXMLBuffer.append(generator.writeValueOf("TotalNoOfRecords", "0"));
            	} else {
                    outXMLBuffer.append(generator.writeValueOf("Status", String.valueOf(status)));
                    // Any other negative status carries an Error element, whose text JTSDBError
                    // resolves from the code for this user's database.
                    outXMLBuffer.append(generator.writeValueOf("Error",JTSDBError.getMessage(status, connection, userDBId)));
            	}
            } else {
                //output to be sent in case of success
                outXMLBuffer.append(generator.writeValueOf("Status", String.valueOf(status)));
                resultSet = (ResultSet) callableStatement.getObject(13);
				// A null cursor skips the AnnotationGroups element, but the counts from parameters
				// 11 and 12 are still written below.
				if(resultSet != null) {

                    outXMLBuffer.append("<AnnotationGroups>");

                    while (resultSet.next()) {
                        outXMLBuffer.append("<AnnotationGroup>");
                        StringBuffer anotBufStr = new StringBuffer();
                        // Column 1 is streamed in 512-character chunks until read returns -1, so
                        // the whole annotation buffer is copied. A null reader leaves the buffer
                        // empty.
                        Reader rdr = resultSet.getCharacterStream(1);
                        if(rdr != null)
                            while (true) {
                                arr = new char[512];//Assigning 512 size array
                                int nRead = rdr.read(arr);
                                if (nRead == -1)
                                break;
                                anotBufStr.append(arr, 0, nRead);
                            }

                        // wasNull refers to column 1, the last column read, so a NULL annotation
                        // buffer is written as a null value rather than an empty string.
                        outXMLBuffer.append(generator.writeValueOf("AnnotationBuffer", (resultSet.wasNull()) ? null : anotBufStr.toString().trim()));
                        annotGroupname = resultSet.getString(2);
                        outXMLBuffer.append(generator.writeValueOf("AnnotGroupName", (resultSet.wasNull()) ? null : annotGroupname.trim()));
                        // getInt returns 0 for SQL NULL, so a NULL page number, group index or
                        // finalizing user (column 17) is written as 0.
                        pageno = resultSet.getInt(4);
                        outXMLBuffer.append(generator.writeValueOf("PageNo", String.valueOf(pageno)));
						nAnnotGroupIndex = resultSet.getInt(5);
						outXMLBuffer.append(generator.writeValueOf("AnnotGroupIndex", String.valueOf(nAnnotGroupIndex)));

                        fieldValue = resultSet.getString(6);
                        outXMLBuffer.append(generator.writeValueOf("AccessType", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        // Columns 3 and 7 to 9 are not read; output moves from column 6 straight
                        // to column 10.
                        fieldValue = resultSet.getString(10);
                        outXMLBuffer.append(generator.writeValueOf("AnnotationType", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(11);
                        outXMLBuffer.append(generator.writeValueOf("CreationDateTime", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(12);
                        outXMLBuffer.append(generator.writeValueOf("LoginUserRights", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(13);
                        outXMLBuffer.append(generator.writeValueOf("Owner", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(14);
                        outXMLBuffer.append(generator.writeValueOf("RevisedDateTime", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(15);
                        outXMLBuffer.append(generator.writeValueOf("FinalizedFlag", (resultSet.wasNull()) ? null : fieldValue.trim()));

                        fieldValue = resultSet.getString(16);
                        outXMLBuffer.append(generator.writeValueOf("FinalizedDateTime", (resultSet.wasNull()) ? null : fieldValue.trim()));
						nFinalizedUser = resultSet.getInt(17);
						outXMLBuffer.append(generator.writeValueOf("FinalizedBy", String.valueOf(nFinalizedUser)));


                        outXMLBuffer.append("</AnnotationGroup>");
                    }
                    outXMLBuffer.append("</AnnotationGroups>");
                }
                //For min max record 
		        outXMLBuffer.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(NoOfRecordsFetched)));
		        outXMLBuffer.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(TotalNoOfRecords)));
            }

            // Closes the cursor on the normal path; the statement is closed in the finally block.
            if(resultSet != null) {
              resultSet.close();
              resultSet = null;
            }

            outXMLBuffer.append(generator.closeOutputFile("NGOGetAnnotationGroupList"));
            arr = null;
            fieldValue = null;
        }catch (SQLException e) {
        DatabaseTransactionServer.errorlog.debug("",e);
            // An error code of 0 carries no vendor code, so the message is built from the SQLState
            // through JTSSQLError. Otherwise the driver's own message is used.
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
             // NumberFormatException and NullPointerException must be caught before the general
             // Exception handler. These two set only a code and leave the error text null.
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
			// Errors are also mapped to -1000, so the caller gets a JTSException instead of a raw
			// Error.
			error = -1000;
			errorStr = er.toString();
		}
        finally {
	        // A failure while closing is swallowed, so it cannot replace the error code recorded
	        // above.
	        try{	            
    	    	if(callableStatement != null)
					 callableStatement.close();
			}
			catch(Exception e){}
    	    callableStatement = null;
        	// Because of this throw, the return below is reached only when every step succeeded,
        	// which guarantees outXMLBuffer is non-null there.
        	if (error != 0) {
  	        	throw new JTSException(error, errorStr);
	  	    }
        }

        return outXMLBuffer.toString();
    }
}
