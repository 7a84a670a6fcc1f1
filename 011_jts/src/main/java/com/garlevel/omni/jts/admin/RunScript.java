/*
 * Runs a semicolon-separated SQL script against a cabinet, on a connection opened through
 * ConnectionHandler and closed by try-with-resources.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class RunScript {
	boolean status = true;
	int errorCode;
	String errorMessage;

	public boolean runUpdateScript(String cabinetName, String script) throws JTSException {
		try {
			try (Connection connection = new ConnectionHandler(cabinetName).getConnection();
					Statement statement = connection.createStatement()) {
			// Every ';' splits the script, even inside a quoted literal or procedure body, and
			// empty pieces are skipped; the first failing statement stops the rest.
			StringTokenizer seperateInCommandText = new StringTokenizer(script, ";");
			while (seperateInCommandText.hasMoreTokens()) statement.execute(seperateInCommandText.nextToken());
			statement.close();
			connection.close();
			}
		}
		catch (SQLException sqlEx) {
		    status = false;
			sqlEx.printStackTrace();
			// SQL errors become -1003 and any other exception -1001, and the error is thrown from
			// finally.
			errorCode = -1003;
			errorMessage = sqlEx.getMessage();
		}
	    catch (Exception ex) {
		    status = false;
			ex.printStackTrace();
			errorCode = -1001;
			errorMessage = ex.getMessage();
		}finally{if(errorCode!=0)throw new JTSException(errorCode, errorMessage);}
		return status;
	}
}
