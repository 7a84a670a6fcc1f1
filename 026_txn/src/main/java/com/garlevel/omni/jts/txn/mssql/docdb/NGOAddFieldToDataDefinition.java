/*
 * Adds a list of fields to a data definition by calling the stored procedure PRTAddFieldListToDDI,
 * then turns its result sets into response XML. The single execute method binds all 14 parameters
 * in order: the user DB id, the server host name, an optional data definition index, the field
 * count, and the descriptors of every Field element packed into up to ten string chunks, with
 * unused chunk slots set to NULL. After execution it reads a status row; unless the status is
 * negative, it then reads a data definition row and a list of field rows. Every caught throwable
 * becomes a numeric code, which is rethrown as JTSException from the finally block after the
 * statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddFieldToDataDefinition extends NGOServerInterface {
public String execute(Connection con, XMLParser sourceXmlParser, XMLGenerator XMLGen) throws JTSException {
    CallableStatement cStmt = null;
    int returnCode = 0;
    StringBuffer outputXML = null;
    String message = null;
    ResultSet rs = null;
    try {
    cStmt = con.prepareCall("exec PRTAddFieldListToDDI ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
    // A missing or non-numeric UserDBId throws NumberFormatException, which is reported as -1012;
    // the id is also used later to look up error text.
    int m_iUserDBId=Integer.parseInt(sourceXmlParser.getValueOf("UserDBId"));
    cStmt.setInt(1, m_iUserDBId);
    cStmt.setString(2,  DatabaseTransactionServer.hostName);
    String val = sourceXmlParser.getValueOf("DataDefIndex");
    // An empty DataDefIndex is sent as SQL NULL instead of being parsed.
    if (val.equals(""))
        cStmt.setNull(3,  Types.INTEGER);
    else
        cStmt.setInt(3,  Integer.parseInt(val));
    
    // startPos and lastPos act as a cursor, so each getStartIndex call finds the next Field
    // element after the end of the previous one.
    int startPos = 0, lastPos = 0;
    // y is the next parameter to bind: chunks start at 5, and 14 is the last slot.
    int y=5;
    int noOfFields = sourceXmlParser.getNoOfFields("Field");
    if (noOfFields > 0) 
    	cStmt.setInt(4,  noOfFields);
    else
        cStmt.setNull(4,  Types.INTEGER);
    // Field descriptors are packed into chunks of at most 255 characters, one chunk per parameter 5..14
    if (noOfFields > 0) {
        StringBuffer strBuff = new StringBuffer(255); 
        StringBuffer indexInfoBuff;
        int totalLen = 0, indexInfoLen = 0;
        for (int i = 0; i < noOfFields ; i++) {
            // Each descriptor holds eight values separated by JTSConstant.Char255 and ends with
            // JTSConstant.Char252, so the procedure can split both fields and values.
            indexInfoBuff = new StringBuffer(50);
            startPos = sourceXmlParser.getStartIndex("Field", lastPos, 0);
            lastPos = sourceXmlParser.getEndIndex("Field", startPos, 0);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexId", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexName", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexType", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexLength", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexFlag", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("IndexAttribute", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("UsefulInfoFlag", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char255);
            indexInfoBuff.append(sourceXmlParser.getValueOf("UsefulInfoSize", startPos, lastPos));
            indexInfoBuff.append(JTSConstant.Char252);
            indexInfoLen = indexInfoBuff.length();
            // Example: with 200 characters already buffered, a 40-character descriptor fits (240),
            // but a 60-character one (260) flushes the current chunk to parameter y and starts a
            // new chunk with itself.
            if ((totalLen + indexInfoLen) <= 255) {
                strBuff.append(indexInfoBuff);
                totalLen += indexInfoLen;
            } else {
            	// The chunk left after the loop still needs its own slot, so flushing at 14 would
            	// leave it nowhere to go; the exception is caught by the generic handler and
            	// reported as -1000.
            	if(y == 14) throw new IllegalArgumentException("Field descriptors exceed the available chunk parameters");
            	cStmt.setString(y,strBuff.toString());
            	y++;
            	strBuff = new StringBuffer(255);  
                strBuff.append(indexInfoBuff);
                totalLen = indexInfoLen;
            }
        }
        // noOfFields > 0 here, so the last chunk holds at least one descriptor and is always
        // bound.
        cStmt.setString(y,strBuff.toString());
        y++;
    }
    // Every placeholder must be bound before execute; with no fields, parameters 5 to 14 are all
    // NULL.
    while(y <= 14) {
    	cStmt.setNull(y, Types.CHAR);
    	y++;
    }
    // The query timeout is looked up per cabinet name from the server properties.
    cStmt.setQueryTimeout(ServerProperty.getReference()
			.getQueryTimeout(sourceXmlParser.getValueOf("CabinetName")));
    cStmt.execute();
    outputXML = new StringBuffer(500);
    outputXML.append(XMLGen.createOutputFile("NGOAddFieldToDataDefinition"));
    int iStatus = 0;
    // The first result set holds the status; if it has no row, iStatus stays 0 and no Status
    // element is written.
    rs = cStmt.getResultSet();
    if (rs != null) {
		if (rs.next()) {
			iStatus = rs.getInt(1);
			outputXML.append(XMLGen.writeValueOf("Status",String.valueOf(iStatus)));
		}
		if (iStatus != 0)
			outputXML.append(XMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,m_iUserDBId)));
		// A negative status stops here; zero or a positive status goes on to read the definition
		// and field result sets.
		if (iStatus >= 0 && cStmt.getMoreResults()) {
			rs = cStmt.getResultSet();
			outputXML.append("<DataDefinition>\n");
			if(rs.next()) {
				outputXML.append(XMLGen.writeValueOf("DataDefIndex", rs.getString(1)));
				val = rs.getString(2);
				// wasNull is checked after getString so that a NULL column writes null instead of
				// calling trim on null.
				outputXML.append(XMLGen.writeValueOf("DataDefName", rs.wasNull()?null:val.trim()));
				val = rs.getString(3);
				outputXML.append(XMLGen.writeValueOf("Comment", rs.wasNull()?null:val.trim()));
				val = rs.getString(4);
				outputXML.append(XMLGen.writeValueOf("Type", rs.wasNull()?null:val.trim()));
				outputXML.append(XMLGen.writeValueOf("GroupId", rs.getString(5)));
				val = rs.getString(6);
				outputXML.append(XMLGen.writeValueOf("Extra", rs.wasNull()?null:val.trim()));
			}
			if (cStmt.getMoreResults()) {
				rs = cStmt.getResultSet();
				outputXML.append("<Fields>\n");
    			while(rs.next()) {
    				outputXML.append("<Field>\n");
    				outputXML.append(XMLGen.writeValueOf("IndexId", rs.getString(1)));
    				val = rs.getString(2);
    				outputXML.append(XMLGen.writeValueOf("IndexName", rs.wasNull()?null:val.trim()));
    				val = rs.getString(3);
    				outputXML.append(XMLGen.writeValueOf("IndexType", rs.wasNull()?null:val.trim()));
    				outputXML.append(XMLGen.writeValueOf("IndexLength", rs.getString(4)));
    				val = rs.getString(5);
    				outputXML.append(XMLGen.writeValueOf("IndexFlag", rs.wasNull()?null:val.trim()));
    				val = rs.getString(6);
    				outputXML.append(XMLGen.writeValueOf("UsefulInfoFlag", rs.wasNull()?null:val.trim()));
    				outputXML.append(XMLGen.writeValueOf("UsefulInfoSize", rs.getString(7)));
    				// IndexAttribute is written last, though it is column 8 and sits sixth in the
    				// request descriptor.
    				outputXML.append(XMLGen.writeValueOf("IndexAttribute", rs.getString(8)));
    				outputXML.append("</Field>\n");
				}
    			outputXML.append("</Fields>\n");
    		}
			outputXML.append("</DataDefinition>\n");
		}
	}
    outputXML.append(XMLGen.closeOutputFile("NGOAddFieldToDataDefinition"));
}
catch(SQLException e) {
DatabaseTransactionServer.errorlog.debug("",e);
returnCode=-1003;
// With error code 0, only SQLState 08S01 builds a message from JTSSQLError; other states leave the
// message null. A nonzero code uses the driver's message.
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
if (cStmt != null) cStmt.close();
} catch (Exception P) {}
// Throwing in finally means the output is returned only when no exception was caught; every catch
// sets a nonzero code.
if (returnCode!=0) {
throw new JTSException(returnCode,message);
}
}
return (outputXML.toString());
}
}
