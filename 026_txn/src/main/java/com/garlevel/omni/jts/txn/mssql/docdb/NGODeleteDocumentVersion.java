/*
 * Deletes a document version through the stored procedure PRTDeleteDocVersion. It sends the user
 * DB id, host name, document index, a version number cut to one decimal digit and a DeleteOlder
 * flag, and registers parameter 6 as an INTEGER output. The last row of the first result set
 * supplies the status. On a non-negative status, the second set is joined into an ImageVolumeIndex
 * string and the third into an ISIndex string. Failures are mapped to JTSException codes after the
 * statement is closed.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 
 * This class is used to create Delete Document Version Transaction.
 * It extends NGOServerInterface base class.
 * Document Delete
 */
public class NGODeleteDocumentVersion extends NGOServerInterface
{
	public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sGenerateXML) throws JTSException
    {
    	StringBuffer sOutputXMLBuffer = null;
        CallableStatement stmt = null;
        int nDocumentIndex=0;
        String strVolumeIndex = null;
        String strIsIndex = null;
        String strErr = null;
		// -1 is the status reported when the procedure returns no status row.
		int nStatus = -1;
		int nRetCode = 0;        
		int sUserDBId = 0;
        try{
			sUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String tempDocumentIndex = sXMLParser.getValueOf("DocumentIndex");
		 	// Any integer is accepted, zero and negatives included, and is sent unchanged.
		 	nDocumentIndex = Integer.parseInt(tempDocumentIndex);
			
			String tempVersionNo = sXMLParser.getValueOf("VersionNo");
			// Keeps one digit after the first '.': "2.35" becomes "2.3". A value without a '.',
			// such as "12", is used whole. An empty value throws and is reported as -1012.
			if(tempVersionNo.indexOf('.') >= 0)
				tempVersionNo = tempVersionNo.substring(0,tempVersionNo.indexOf('.')+2);
			// A value ending in '.', such as "2.", makes the substring run past the end; that
			// exception is reported as -1000. "2.3" becomes a BigDecimal with scale 1.
			BigDecimal nVersionNo = new BigDecimal(tempVersionNo);
		 	// An empty DeleteOlder gives '\0' and is sent as NULL below.
		 	String tempDeleteOlder = sXMLParser.getValueOf("DeleteOlder");
		 	char cDeleteOlder = tempDeleteOlder.length() > 0 ? tempDeleteOlder.charAt(0) : '\0';
			stmt = con.prepareCall("exec PRTDeleteDocVersion ?,?,?,?,?,?");
			stmt.setInt(1,sUserDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setInt(3, nDocumentIndex);
			stmt.setBigDecimal(4, nVersionNo);
			if(cDeleteOlder != '\0')
				stmt.setString(5, String.valueOf(cDeleteOlder));
			else
				stmt.setNull(5, Types.CHAR);
			// The output parameter must be registered before execute.
			stmt.registerOutParameter(6, Types.INTEGER);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			stmt.execute();
			// The reset keeps -1 when no result set or no row comes back, so the reply then
			// carries an Error.
			nStatus = -1;
			ResultSet outResultSet;
			outResultSet = stmt.getResultSet();
			if(outResultSet != null)
			{
				// Only the last row's column 1 is kept.
				while(outResultSet.next()) 
				{
		 			nStatus= outResultSet.getInt(1);
				}
			}
			StringBuffer varVolumeIndexes = new StringBuffer();
	 		// Each row adds "volume#value," with both parts trimmed and NULLs left empty. Rows (1,
	 		// "5") and (NULL, "6") give "1#5,#6,".
	 		if((nStatus >= 0) && (stmt.getMoreResults()))
	 		{
	 		 	outResultSet=stmt.getResultSet();
		 		while(outResultSet.next())
		 		{
			 		String tempVolumeIndex = outResultSet.getString(1);
			 		if(outResultSet.wasNull() == true)
		 				varVolumeIndexes.append("");
		 			else
		 				varVolumeIndexes.append(tempVolumeIndex.trim());
					varVolumeIndexes.append("#");
		 			String tempValue = outResultSet.getString(2);
		 			if(outResultSet.wasNull() == true)
			 			varVolumeIndexes.append("");
		 			else
			 			varVolumeIndexes.append(tempValue.trim());
		 			varVolumeIndexes.append(",");
		 		}
	 		}
	 		strVolumeIndex=new String(varVolumeIndexes);
			StringBuffer varIsIndexes = new StringBuffer();
	 		// This third set is reached only through the call above; each IS index is followed by
	 		// "#", giving for example "10#11#".
	 		if((nStatus >= 0) && (stmt.getMoreResults()))
	 		{
	 		 	outResultSet=stmt.getResultSet();
		 		while(outResultSet.next())
		 		{
		 			String tempIsIndex = outResultSet.getString(1);
		 			if(outResultSet.wasNull() == true)
			 			varIsIndexes.append("");
		 			else
			 			varIsIndexes.append(tempIsIndex.trim());
		 			varIsIndexes.append("#");
		 		}
	 		}
	 		strIsIndex=new String(varIsIndexes);
			sOutputXMLBuffer=new StringBuffer(500);
			sOutputXMLBuffer.append(sGenerateXML.createOutputFile("NGODeleteDocumentVersion"));
	 		sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Status",String.valueOf(nStatus)));
			// On success both strings are written even when empty.
			if(nStatus < 0)
			{
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Error",JTSDBError.getMessage(nStatus,con,sUserDBId)));
			}else {
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("ImageVolumeIndex",strVolumeIndex));
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("ISIndex",strIsIndex));
			}
            sOutputXMLBuffer.append(sGenerateXML.closeOutputFile("NGODeleteDocumentVersion"));
            
            // Nulling the reference keeps the finally block from closing the statement again.
            stmt.close();stmt = null;
        }catch(SQLException esql)
        {
        	DatabaseTransactionServer.errorlog.debug("", esql);
            nRetCode = -1003;
    	    // With a zero vendor error code, a message is built only for SQL state 08S01; other
    	    // states leave strErr null.
    	    if(esql.getErrorCode() == 0) {
    	    	if(((esql.getSQLState()).equalsIgnoreCase("08S01"))){
    	    		strErr = new StringBuffer().append(new JTSSQLError(esql.getSQLState()).getMessage()).append("(SQL State : ").append(esql.getSQLState()).append(")").toString();
    	    	}
    	    }
    	    else
    	    	strErr = esql.getMessage();
    	}catch(NumberFormatException ne)
        {
        	DatabaseTransactionServer.errorlog.debug("", ne);
            nRetCode = -1012;
    	}catch(NullPointerException ne)
        {
        	DatabaseTransactionServer.errorlog.debug("", ne);
            nRetCode = -1001;
    	}catch(Exception e)
        {
        	DatabaseTransactionServer.errorlog.debug("", e);
            nRetCode = -1000;
            strErr = e.toString();
    	}catch(Error er){
    		nRetCode = -1000;
            strErr = er.toString();
    	}finally{
    		try{
    			if(stmt != null){ 
    				stmt.close();stmt = null;
    			}
		    }catch(Exception e){}
    		// Throwing from finally means the return below runs only after a complete reply.
    		if(nRetCode != 0)
	 			throw new JTSException(nRetCode,strErr);
    	}
		return sOutputXMLBuffer.toString();
    }
}
