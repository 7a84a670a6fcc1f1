/*
 * Builds an XML list of the objects linked to one or more notes, by calling the
 * PRTGetLinkedObjectList stored procedure and reading up to three result sets in order. The first
 * set's status decides the path: a negative status gives an Error element, while otherwise the
 * second set yields one LinkObject per row plus a count, and the third yields NoOfRecordsFetched.
 * Any caught exception or error becomes a return code, which the finally block throws as a
 * JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class reads the xml input and writes the output in xml format.
 */
public class NGOGetLinkedObjectList extends NGOServerInterface{
    
    public String execute(Connection con,XMLParser inputXML,XMLGenerator XMLGen)throws JTSException{

        CallableStatement callableStatement=null;
        ResultSet recordSet=null;
        StringBuffer outputXML = null;
        int status=0;
        int retCode=0;
        String retMessage=null;

        try{
			int userDBId=Integer.parseInt(inputXML.getValueOf("UserDBId")); 
	        int noteIndexCount=inputXML.getNoOfFields("NoteIndex"); 
			StringBuffer noteIndexBuffer = new StringBuffer();
			// The first NoteIndex must be read with getFirstValueOf before the loop's
			// getNextValueOf calls. Each value is parsed as an int, so a non-numeric value ends in
			// return code -1012. For inputs 12 and 40 the buffer becomes "12,40".
			noteIndexBuffer.append(Integer.parseInt(inputXML.getFirstValueOf("NoteIndex")));
            
			for(int i=1;i<noteIndexCount;i++){
				noteIndexBuffer.append(",");
				noteIndexBuffer.append(Integer.parseInt(inputXML.getNextValueOf("NoteIndex")));
			}
            
			callableStatement = con.prepareCall("exec PRTGetLinkedObjectList ?,?,?");
            
			callableStatement.setInt(1,userDBId);
			// Parameters are bound by position: user database id, then the server host name, then
			// the joined note index list.
			callableStatement.setString(2,DatabaseTransactionServer.hostName);

			if(noteIndexBuffer.equals("")) callableStatement.setNull(3,java.sql.Types.LONGVARCHAR);
			else callableStatement.setString(3,noteIndexBuffer.toString());

			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));

            callableStatement.execute();
            
			int totalLink = 0;
			recordSet = callableStatement.getResultSet();
			// Only the first row of the first result set is read. If that set is missing or empty,
			// status stays 0 and the request takes the success path.
			if(recordSet!=null && recordSet.next())
			{
					status=recordSet.getInt(1);
			}
            
			outputXML = new StringBuffer(500);
			
			outputXML.append(XMLGen.createOutputFile("NGOGetLinkedObjectList"));
                outputXML.append(XMLGen.writeValueOf("Status",String.valueOf(status)));        
            if (status<0)
            {
                    // The error text is looked up from the status code for this user's database.
                    outputXML.append(XMLGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
            }
            else{
                //2nd RECORD SET FOR LINK DOCUMENT DETAILS.... 
				if(callableStatement.getMoreResults())
				{
					// recordSet is reused for each later result set, so only the last one opened
					// is closed below.
					recordSet = callableStatement.getResultSet();
					
					outputXML.append("<LinkObjects>\n");
					while(recordSet.next())
					{
						// totalLink counts the rows written and is emitted as NoOfObjects after
						// the closing LinkObjects tag.
						totalLink++;
						outputXML.append("<LinkObject>\n");
						                                
						String tempnoteIndex=recordSet.getString(1);
						// The six columns are read by position and written in this order, each
						// trimmed when not SQL NULL; wasNull must be checked straight after its
						// own getString.
						outputXML.append(XMLGen.writeValueOf("NoteIndex",(recordSet.wasNull()?null:tempnoteIndex.trim())));
                                
						String tempobjectIndex=recordSet.getString(2);
						outputXML.append(XMLGen.writeValueOf("ObjectIndex",(recordSet.wasNull()?null:tempobjectIndex.trim())));
                                
						String tempobjectType=recordSet.getString(3);
						outputXML.append(XMLGen.writeValueOf("ObjectType",(recordSet.wasNull()?null:tempobjectType.trim())));
                                
						String tempNoteNo=recordSet.getString(4);
						outputXML.append(XMLGen.writeValueOf("NoteNo",(recordSet.wasNull()?null:tempNoteNo.trim())));
                                
						String tempnoteDocID=recordSet.getString(5);
						outputXML.append(XMLGen.writeValueOf("NoteDocID",(recordSet.wasNull()?null:tempnoteDocID.trim())));
                                
						String tempnoteFolID=recordSet.getString(6);
						outputXML.append(XMLGen.writeValueOf("NoteFolID",(recordSet.wasNull()?null:tempnoteFolID.trim())));
						                                                        
						outputXML.append("</LinkObject>\n");  
					}
					outputXML.append("</LinkObjects>\n");
					outputXML.append(XMLGen.writeValueOf("NoOfObjects",String.valueOf(totalLink)));
				}
				if(callableStatement.getMoreResults())
				{
					recordSet = callableStatement.getResultSet();
					
					// Only the first row of the third result set is used, and its first column
					// becomes NoOfRecordsFetched.
					if(recordSet.next())
					{
						String tempslipNo=recordSet.getString(1);
						outputXML.append(XMLGen.writeValueOf("NoOfRecordsFetched",(recordSet.wasNull()?null:tempslipNo.trim())));
					}
				}
			}
            
			if(recordSet!=null) recordSet.close();
			recordSet=null;
			outputXML.append(XMLGen.closeOutputFile("NGOGetLinkedObjectList"));
		}
        catch(SQLException sqlException){ 
			DatabaseTransactionServer.errorlog.debug("",sqlException);
			retCode=-1003;
			// With a vendor error code of 0, the message is built from the SQL state instead of
			// the driver message.
			if(sqlException.getErrorCode()==0){
				JTSSQLError sqlError = new JTSSQLError(sqlException.getSQLState());
				retMessage = sqlError.getMessage() + "(SQL State : " + sqlException.getSQLState() + ")";
			}
			else retMessage = sqlException.getMessage();
        }
        catch(NumberFormatException numberFormatException){ 
			DatabaseTransactionServer.errorlog.debug("",numberFormatException);
			retCode=-1012;
        }
        catch(NullPointerException nullPointerException){
			DatabaseTransactionServer.errorlog.debug("",nullPointerException);
			retCode=-1001;
        }
        catch(Exception exception){
			DatabaseTransactionServer.errorlog.debug("",exception);
			retCode=-1000;
			retMessage = exception.toString();
        }
        catch(Error error){
			retCode=-1000;
			retMessage = error.toString();
        }
        finally{
			try{
				if(callableStatement!=null){
					callableStatement.close(); 
				}               
			}
			catch(Exception exception){
				
			}
			// The exception is thrown only after the statement is closed, so callers get the XML
			// only when every step succeeded.
			if(retCode != 0) throw new JTSException(retCode, retMessage);
        }
        return ( outputXML.toString()) ;
    }

}
