/*
 * Asks stored procedure PRTCanDeleteVolume whether a volume may be deleted and returns the answer
 * as XML. The user id, host name and volume index are inputs, and the procedure returns a status
 * and a flag. Failures are logged, mapped to negative codes, and thrown as JTSException after the
 * statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Calls procedure PRTCanDeleteVolume and reports whether the volume can be deleted.
 */
public class NGOCanDeleteVolume extends NGOServerInterface {
    public String execute(Connection con, XMLParser objParserMain, XMLGenerator objGeneratorMain) throws JTSException {
		
		CallableStatement objCStmt = null;
		StringBuffer sbOutput = null;
		int intERROR = 0;
		String strErrDesc = null;
		
		try{
			//Mandatory parameter from user exit
			objCStmt = con.prepareCall("{call PRTCanDeleteVolume(?,?,?,?,?)}");
			String strUserDBId = objParserMain.getValueOf("UserDBId"); //Mandatory
			int intUserDBId = Integer.parseInt(strUserDBId);
			objCStmt.setInt(1 ,intUserDBId);

			objCStmt.setString(2,DatabaseTransactionServer.hostName); //Mandatory
			
			// VolumeIndex is mandatory; an empty or non-numeric value throws NumberFormatException
			// and gives -1012.
			objCStmt.setInt(3, Integer.parseInt(objParserMain.getValueOf("VolumeIndex"))); //Mandatory
			// Output 4 holds the procedure status and output 5 the single-character delete flag.
			objCStmt.registerOutParameter(4,java.sql.Types.INTEGER); //DBStatus
			objCStmt.registerOutParameter(5,java.sql.Types.CHAR); //Flag

			String strCabinetname = objParserMain.getValueOf("CabinetName");
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetname));
			
			objCStmt.execute();

			//Collect output from procedure
			int intStatus = objCStmt.getInt(4);
			sbOutput = new StringBuffer(500);
			sbOutput.append(objGeneratorMain.createOutputFile("NGOCanDeleteVolume"));
			// Status is always written; the flag is read only when the status is zero or positive.
			sbOutput.append(objGeneratorMain.writeValueOf("Status",String.valueOf(intStatus)));
			// A negative status replaces the flag with the Error text that JTSDBError gives for
			// that code.
			if(intStatus<0) sbOutput.append(objGeneratorMain.writeValueOf("Error",JTSDBError.getMessage(intStatus,con,intUserDBId)));
			else{
				// The CHAR output may be padded, so it is trimmed before being written as
				// DeleteVolumeFlag.
				String strCanDeleteVolumeFlg = objCStmt.getString(5);
				sbOutput.append(objGeneratorMain.writeValueOf("DeleteVolumeFlag", strCanDeleteVolumeFlg.trim()));
			}
			sbOutput.append(objGeneratorMain.closeOutputFile("NGOCanDeleteVolume"));
		}
		catch(SQLException sqlEx){
		    DatabaseTransactionServer.errorlog.debug("", sqlEx);
			intERROR = -1003;
			// A driver error code of 0 means no vendor message, so a text built from the SQL state
			// through JTSSQLError is used instead.
			if(sqlEx.getErrorCode() == 0)
				strErrDesc = new JTSSQLError(sqlEx.getSQLState()).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
			else
				strErrDesc = sqlEx.getMessage();
		} 
		catch (NumberFormatException numberEx){
		    DatabaseTransactionServer.errorlog.debug("", numberEx);
			intERROR = -1012;
			strErrDesc = numberEx.toString();
		}
		catch (NullPointerException nullEx) {
		    DatabaseTransactionServer.errorlog.debug("", nullEx);
			intERROR = -1001; //Required elements are missing
			strErrDesc = nullEx.toString();
		}
		catch (Exception exception) {
		    DatabaseTransactionServer.errorlog.debug("", exception);
			intERROR = -1000;
			strErrDesc = exception.toString();
		}
		catch (Error error) {
		    DatabaseTransactionServer.errorlog.debug("", error);
			intERROR = -1000;
			strErrDesc = error.toString();
		}
		finally {
			//Close statement
			try {
				if(objCStmt != null){
					objCStmt.close();
					objCStmt = null;
				}
			}
			catch(Exception exc){
			}

			// Throwing here, after the close, keeps the return below for the success path only.
			if(intERROR != 0)
				throw new JTSException(intERROR, strErrDesc);    
		}
		return sbOutput.toString();
    }  
}
