/*
 * Lists the attachments of a document page by calling the PRTGetAttachment stored procedure and
 * writing each returned row as an Attachment XML element. The request's document index, page,
 * version and optional attachment name are bound as inputs. After the call, a negative status adds
 * an Error element; otherwise the cursor rows are copied and counted into NoOfAttachments.
 * Exceptions are mapped to JTS error codes and rethrown as JTSException from the finally block.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class provides the implementation for getting the attributes of the Attachments of a document.
 */
public class NGOGetAttachment extends NGOServerInterface {	  
   
    public String execute(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException {
        StringBuffer outXMLBuffer = null;
        CallableStatement callableStatement = null;
        int error = 0;
        String errorStr = null;
        try {
            // UserDBId, DocumentIndex and PageNo are all parsed without an empty fallback, so a
            // blank or non-numeric value fails with -1012.
            int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            int nDocIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
            int nPageNo = Integer.parseInt(parser.getValueOf("PageNo"));
			String objName =parser.getValueOf("AttachmentName");
            
            //For fetching minor version no values
            String versionNoStr = parser.getValueOf("VersionNo");
            // Keeps one digit after the point, with Math.min stopping the cut at the string's end.
            // For example, "2.75" becomes "2.7", "5." stays "5.", "7" stays "7", and an empty
            // value becomes "0.0".
            versionNoStr = (versionNoStr.equals("")) ? "0.0" : (versionNoStr.indexOf('.') < 0 ? versionNoStr : versionNoStr.substring(0,Math.min(versionNoStr.length(),versionNoStr.indexOf('.')+2)));
            BigDecimal nVersionNo = new BigDecimal(versionNoStr);

	 
            callableStatement = connection.prepareCall("{call PRTGetAttachment(?,?,?,?,?,?,?,?)}");
            
            callableStatement.setInt(1, userDBId);
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
			// An empty attachment name is sent as NULL CHAR.
			if (objName.equals("")) 
				callableStatement.setNull(3, Types.CHAR);
			else
				callableStatement.setString(3, objName);

            callableStatement.setBigDecimal(4, nVersionNo);
			
            // A DocumentIndex of 0 or less is sent as NULL. PageNo is sent as NULL only when
            // negative, so page 0 is passed as a value.
            if (nDocIndex > 0)
                callableStatement.setInt(5, nDocIndex);
            else
                callableStatement.setNull(5, Types.INTEGER);
			if (nPageNo >= 0)
                callableStatement.setInt(6, nPageNo);
            else
                callableStatement.setNull(6, Types.INTEGER);

            
            // Parameter 7 receives the status and parameter 8 the attachment cursor.
            callableStatement.registerOutParameter(7, oracle.jdbc.OracleTypes.INTEGER);
            callableStatement.registerOutParameter(8, oracle.jdbc.OracleTypes.CURSOR);
            
            //For Query Time Out
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
            
            callableStatement.execute();

            ResultSet rs = null;
            int status = 0;
	    	int nAttachs = 0;
            
            status = callableStatement.getInt(7);
       		rs = null;

            //Create the output xml
            outXMLBuffer = new StringBuffer(500);
            outXMLBuffer.append(generator.createOutputFile("NGOGetAttachment"));
          
            outXMLBuffer.append(generator.writeValueOf("Status", String.valueOf(status)));

            if (status < 0) {
                outXMLBuffer.append(generator.writeValueOf("Error",JTSDBError.getMessage(status, connection, userDBId)));
            } else {
           	 // The cursor is opened only when the status is zero or positive.
           	 rs = (ResultSet)callableStatement.getObject(8);
		     if(rs != null){				 				 
					 
					 outXMLBuffer.append("<Attachments>\n");
                     String str;
                     while(rs.next()) {
                        // nAttachs counts the rows written and becomes NoOfAttachments. It is
                        // written as 0 when the cursor is null.
                        nAttachs++;
			            outXMLBuffer.append("<Attachment>\n");
                        // Column 1 is not read; output starts at column 2.
                        str = rs.getString(2);
                        outXMLBuffer.append(generator.writeValueOf("ObjectIndex", (rs.wasNull()) ? null : str.trim()));

                        str = rs.getString(3);
                        outXMLBuffer.append(generator.writeValueOf("ObjectType", (rs.wasNull()) ? null : str.trim()));
							  
			            str = rs.getString(4);
                        outXMLBuffer.append(generator.writeValueOf("PageNo", (rs.wasNull()) ? null : str.trim()));
			            // ISIndex is built from columns 5 and 6 joined by '#'
			            str = rs.getString(5);
			            // Joins columns 5 and 6 with '#', so "12" and "3" give "12#3". wasNull
			            // below reflects only column 6, the last column read.
			            String isIndex = str + "#";
                        str = rs.getString(6);
						isIndex+=str;
                        outXMLBuffer.append(generator.writeValueOf("ISIndex", (rs.wasNull()) ? null : isIndex.trim()));

                        str = rs.getString(7);
                        outXMLBuffer.append(generator.writeValueOf("AttachmentName", (rs.wasNull()) ? null : str.trim()));

         				outXMLBuffer.append("</Attachment>\n");
                     }
					 outXMLBuffer.append("</Attachments>\n");
	            }
				outXMLBuffer.append(generator.writeValueOf("NoOfAttachments", String.valueOf(nAttachs)));
            }
		    // The cursor is closed here; the statement is closed in the finally block.
		    if(rs != null) {
                rs.close();
                rs = null;
            }
           
            outXMLBuffer.append(generator.closeOutputFile("NGOGetAttachment"));
            rs= null;      
         }
         catch (SQLException e) {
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
            error = -1012; // JTS_INVALID_FORMAT
         }
         catch(NullPointerException exception){
            error = -1001; // JTS_NULL_POINTER_EXCEPTION
         }
         catch (Exception exception) {
            error = -1000;
            errorStr = exception.toString();
        }
		catch (Error er) {
			error = -1000;
			errorStr = er.toString();
		}
        finally {
			try{
	        	if(callableStatement != null)
	        		 callableStatement.close();
	        }
	        catch(Exception e){}
			// The throw means the return below is reached only when no error was recorded, so
			// outXMLBuffer is set there.
			if (error != 0) {
        	    throw new JTSException(error, errorStr);
	        }
        }

        return outXMLBuffer.toString();
    }
}
