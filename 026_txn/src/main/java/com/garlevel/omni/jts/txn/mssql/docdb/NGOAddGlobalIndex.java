/*
 * Registers a global index by calling the stored procedure PRTAddGlobalIndex with seven parameters
 * taken from the request: user DB id, host name, index name, type, length, flag and an optional
 * check-existence character. It then reports the returned status and index id as XML. An empty
 * index name and an empty check flag are sent as SQL NULL. Caught throwables become numeric codes,
 * which are rethrown as JTSException after the statement is closed.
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

public class NGOAddGlobalIndex extends NGOServerInterface {
public String execute(Connection con, XMLParser sourceXmlParser, XMLGenerator XMLGen) throws JTSException {
StringBuffer outputXML = null;
CallableStatement cStmt = null;
int returnCode = 0;
String message = null;
ResultSet rs = null;
try {
    	cStmt = con.prepareCall("exec PRTAddGlobalIndex ?,?,?,?,?,?,?");
    	int m_iUserDBId=Integer.parseInt(sourceXmlParser.getValueOf("UserDBId"));
    	cStmt.setInt(1, m_iUserDBId);
        cStmt.setString(2,  DatabaseTransactionServer.hostName);
        String val = sourceXmlParser.getValueOf("CheckExistenceOnly");
        // (char)0 marks an absent flag; otherwise only the first character is sent, so "Yes" is
        // passed as "Y".
        char checkExistanceFlag = (val.equals("") ? (char)0 : val.charAt(0));
    	val =  sourceXmlParser.getValueOf("IndexName");
        if (!val.equals(""))
            cStmt.setString(3,  val);
        else
            cStmt.setNull(3,  java.sql.Types.CHAR);
        cStmt.setString(4,  sourceXmlParser.getValueOf("IndexType")); 
        // IndexLength is required: an empty or non-numeric value throws NumberFormatException,
        // which is reported as -1012.
        cStmt.setInt(5,  Integer.parseInt(sourceXmlParser.getValueOf("IndexLength")));
        cStmt.setString(6,  sourceXmlParser.getValueOf("IndexFlag"));
        if (checkExistanceFlag == 0)
            cStmt.setNull(7,  java.sql.Types.CHAR);
        else
            cStmt.setString(7 , String.valueOf(checkExistanceFlag));
        cStmt.setQueryTimeout(ServerProperty.getReference()
    			.getQueryTimeout(sourceXmlParser.getValueOf("CabinetName")));
        cStmt.execute();
        // The -1 defaults are reported when there is no result set or it has no rows.
        int iStatus = -1, iIndexid = -1;
        rs = cStmt.getResultSet();
        if (rs != null) {
            // If several rows come back, only the values from the last row are kept.
            while (rs.next()) {
                iStatus = rs.getInt(1);
                iIndexid = rs.getInt(2);
            }
        }
        outputXML = new StringBuffer(500);
        outputXML.append(XMLGen.createOutputFile("NGOAddGlobalIndex"));
        outputXML.append(XMLGen.writeValueOf("Status", String.valueOf(iStatus)));
        // Only a negative status adds an Error element; zero and positive statuses report the
        // status and index id alone.
        if (iStatus < 0)
        	outputXML.append(XMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,m_iUserDBId)));
        outputXML.append(XMLGen.writeValueOf("IndexId", String.valueOf(iIndexid)));
        outputXML.append(XMLGen.closeOutputFile("NGOAddGlobalIndex"));
        
    // Nulling after close stops the finally block from closing the statement a second time.
    cStmt.close();
    cStmt = null;
}
catch(SQLException e) {
DatabaseTransactionServer.errorlog.debug("",e);
returnCode=-1003;
if (e.getErrorCode() == 0) {
	if( (e.getSQLState()).equalsIgnoreCase("08S01")){
JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
message = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
	}
} else
message = e.getMessage();
}
catch(NumberFormatException e){
DatabaseTransactionServer.errorlog.debug("",e);
returnCode=-1012;
}
catch(NullPointerException e) {
DatabaseTransactionServer.errorlog.debug("",e);
returnCode=-1001;
}
catch(Exception e) {
DatabaseTransactionServer.errorlog.debug("",e);
returnCode=-1000;
message=e.toString();
}
catch(Error e) {
returnCode=-1000;
message=e.toString();
}
finally
{
	try {
		if (cStmt!=null) {
			cStmt.close();
			cStmt = null;
		}
	} catch (Exception P) {}
// Output is returned only when returnCode is still 0; otherwise the code and any message are
// thrown after cleanup.
if (returnCode!=0) {
throw new JTSException(returnCode,message);
}
}
return (outputXML.toString());
}
}
