/*
 * Asks the PRTCanDeleteVolume procedure whether the volume given by VolumeIndex can be deleted and
 * returns the answer as XML. The procedure reports through two output parameters, a status in
 * parameter 4 and a CHAR flag in parameter 5. A negative status yields an Error message; otherwise
 * the trimmed flag is written as DeleteVolumeFlag. Input and database failures become a
 * JTSException with a numeric code.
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
import java.sql.SQLException;

/**
* This class implements the interface to check if a particular volume can be deleted.
**/


public class NGOCanDeleteVolume extends NGOServerInterface {
	public NGOCanDeleteVolume() {
		super();
	}

	public String execute(Connection p_connection, XMLParser p_xmlParser, XMLGenerator p_xmlGenerator) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;

		try {

			String sqlquery = "exec PRTCanDeleteVolume ?,?,?,?,?";
			// The call is prepared before the input is parsed, so a bad UserDBId or VolumeIndex
			// still leaves a statement for finally to close; such values raise
			// NumberFormatException, which is reported as -1012 with the exception text.
			cstmt = p_connection.prepareCall(sqlquery);

			int status = 0;
			int userDBId = Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			int volumeIndex = Integer.parseInt(p_xmlParser.getValueOf("VolumeIndex"));
			cstmt.setInt(3,volumeIndex);
			cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5,java.sql.Types.CHAR);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(p_xmlParser.getValueOf("CabinetName")));
			cstmt.execute();

			status = cstmt.getInt(4);
			outputXML = new StringBuffer(500);
			outputXML.append(p_xmlGenerator.createOutputFile("NGOCanDeleteVolume"));
			outputXML.append(p_xmlGenerator.writeValueOf("Status", String.valueOf(status)));

			// Status 0 and positive statuses both take the flag branch, and parameter 5 is read
			// only in that branch.
			if(status < 0)
				outputXML.append(p_xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status, p_connection, userDBId)));
			else {
				String data = cstmt.getString(5);
				outputXML.append(p_xmlGenerator.writeValueOf("DeleteVolumeFlag", data.trim()));
			}
			outputXML.append(p_xmlGenerator.closeOutputFile("NGOCanDeleteVolume"));
		}
		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1003;
			int iscode=e.getErrorCode();
			// A vendor code of 0 builds the description from the SQL state via JTSSQLError, and
			// any other code uses the driver's message.
			if (iscode == 0)
				errDesc = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1012;
			errDesc = e.toString();
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1001;
			errDesc = e.toString();
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errDesc = e.toString();
		}
		finally {
			// Close failures are ignored so that the code set by a catch block is still thrown.
			try {
				if(cstmt != null )
					cstmt.close();
			}
			catch(Exception e) {
				//do nothing
			}
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return outputXML.toString();
	}
}
