/*
 * Reads UserDBId, ObjectType, ObjectIndex and MainGroupIndex from the parsed request and calls the
 * stored procedure PRTGetNameFromId with them and the server host name. The first row of the
 * returned result set becomes an XML reply holding Status and then either Error or ObjectName.
 * Empty optional inputs are sent as SQL NULL, or as 0 for ObjectIndex. Any exception is logged and
 * mapped to a negative code, which the finally block throws as a JTSException after closing the
 * statement.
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
import java.sql.Types;

/**
 * <i>NGOGetNameFromId</i> class effectively executes Transaction
 * PRTGetNameFromId. It extends NGOServerInterface class.
 * 
 */

public class NGOGetNameFromId extends NGOServerInterface {
	
		/**
		 * This method executes PRTGetNameFromId transaction by passing
		 * 
		 * UserDBId
		 * ObjectType
		 * ObjectIndex
		 * MainGroupIndex
		 * fetches the appropriate data according to the above inputs
		 * and finally forms an xml output.
		 * <p>
		 * 
		 * @param conn,
		 *            Connection Object
		 * @param Parser,
		 *            Parser holding the xml input.
		 * @param xmlGen,
		 *            Generator used to form the xml output.
		 * 
		 * @return String value 
		 * 
		 * @exception JTSException
		 * 
		 * 
		 */

	@Override
	public String execute(Connection conn, XMLParser Parser,XMLGenerator xmlGen) throws JTSException{
		// Stays null unless the whole try block finishes, and it is only returned when no error
		// code was set.
		StringBuffer XMLOutput = null;
		CallableStatement  objCallableSt = null; 
		int errCode = 0;
		String errString = null;
	try {		
		
		/***************** Reading the Input *****************************/
		
		int userDBId = Integer.parseInt(Parser.getValueOf("UserDBId"));
		String objType = Parser.getValueOf("ObjectType");
		// Only the first character of ObjectType is used, so "FO" is sent as 'F'. An empty value
		// gives char 0, which is later sent as SQL NULL.
		char objectType = objType.equals("") ? 0 : objType.charAt(0);
		String objIndex = Parser.getValueOf("ObjectIndex");
	    // An empty ObjectIndex is sent as the integer 0, not as NULL.
	    int objectIndex = objIndex.equals("") ? 0 : Integer.parseInt(objIndex);
	    String mainGrpIndex = Parser.getValueOf("MainGroupIndex");
        // -1 marks an absent MainGroupIndex. An explicit input of -1 is therefore also sent as
        // NULL.
        int mainGroupIndex = mainGrpIndex.equals("") ? -1 : Integer.parseInt(mainGrpIndex);

		// **************** Allocating the required Objects dynamically ****************
        objCallableSt = conn.prepareCall("exec PRTGetNameFromId ?,?,?,?,?");
		// *********** Setting the IN parameters ********* 

		objCallableSt.setInt(1, userDBId);
		// The second parameter is the host name held by the server, not a value from the request.
		objCallableSt.setString(2, DatabaseTransactionServer.hostName);
		if(objectType != 0) 
			objCallableSt.setString(3, String.valueOf(objectType));
		else
			objCallableSt.setNull(3, Types.CHAR);
		objCallableSt.setInt(4, objectIndex);
	    if(mainGroupIndex != -1)
	       objCallableSt.setInt(5, mainGroupIndex);
	    else
	       objCallableSt.setNull(5, Types.INTEGER);
		
		// The timeout is looked up for the cabinet named in the request.
		objCallableSt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(Parser.getValueOf("CabinetName"))); 
		objCallableSt.execute();

	    // This can be null when the first result is not a result set. In that case no Status is
	    // written and the reply holds only the opening and closing elements.
	    ResultSet rsGetName = objCallableSt.getResultSet();
		/************************************************************/
		// declarations

		int lErrRet = 0;
		String szObjectName = null;
		String szNull = null;	
		
		/******************* Generating XML Output ************************/
		XMLOutput=new StringBuffer(50);
		XMLOutput.append(xmlGen.createOutputFile("NGOGetNameFromId"));

		// Only the first row is read. Any further rows are ignored.
		if(rsGetName != null && rsGetName.next()){
			lErrRet = rsGetName.getInt(1);
			XMLOutput.append(xmlGen.writeValueOf("Status",String.valueOf(lErrRet)));
			// A negative status is turned into a message by JTSDBError, which uses the same
			// connection and user database id.
			if(lErrRet < 0)
			{
				szNull=JTSDBError.getMessage(lErrRet, conn, userDBId);
				XMLOutput.append(xmlGen.writeValueOf("Error",szNull));
			}
			else
			{
				szObjectName = rsGetName.getString(2);
				// wasNull must be called right after getString(2). It keeps trim from being called
				// on a NULL name.
				boolean bQueryWasNull = rsGetName.wasNull();
				XMLOutput.append(xmlGen.writeValueOf("ObjectName",(bQueryWasNull ? null : szObjectName.trim())));
			}
		}
		/*************************************************************************/
		XMLOutput.append(xmlGen.closeOutputFile("NGOGetNameFromId")); 
		
	 } catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("",se);
			errCode = -1003;
			// With vendor error code 0 the text is built from the SQL state, for example "...(SQL
			// State : 08S01)". Otherwise the driver's message is used.
			if (se.getErrorCode() == 0)
				errString=new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
			else
				errString=se.getMessage();
	} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// Raised, for example, by a non-numeric UserDBId. errString stays null for this code.
			errCode = -1012;
	} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
	} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errString=e.toString();
	} catch (Error err) {
		// Errors are mapped to -1000 like other failures but are not logged here.
		errCode=-1000;
		errString=err.toString();
	} finally { 
		try {
			if ( objCallableSt != null) {
				objCallableSt.close();
			}
		} catch (Exception ignored) {
		}
		// Thrown only after the close attempt, so the statement is released on both the success
		// path and the failure path.
		if(errCode!=0)
		   throw new JTSException(errCode,errString);
	}
	
	// Reached only when errCode is 0, and by then XMLOutput has been filled.
	return XMLOutput.toString();
    	
	  }
}
