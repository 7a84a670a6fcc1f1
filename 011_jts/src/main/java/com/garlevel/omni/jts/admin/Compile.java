/*
 * Compiles stored procedures into a cabinet's database by executing the SQL text that
 * LoadProcedure supplies for numbered procedures in a docdb set ('R') and an isrvr set ('I').
 * Either public entry first picks a LoadProcedure for the database kind and cabinet type. It then
 * runs compileAll when the input is "All", or compileNotAll for a list of ids. Both workers read
 * the shared connection, loadProcedure and cabinetType, so an entry must set these before a worker
 * runs. status is set to true at the start of each worker run and is cleared by any procedure that
 * fails to create; the entry returns it.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.LoadProcedure;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class Compile {
	char cabinetType;
    LoadProcedure loadProcedure;
    Connection connection;
    /**
     * Result of the latest run: reset to true when compileAll or compileNotAll starts, and set
     * false by any create failure or statement error.
     */
    boolean status = true;
    /**
     * Collects one message per failed procedure; it is recreated at the start of each public call.
     */
    StringBuffer errorBuffer;

    /**
     * The cabinet's settings come from ConnectionHandler, which throws -1011 for an unknown
     * cabinet; this form opens its own connection and frees it afterwards.
     */
    public boolean compileProcedures(String cabinetName, String procedureNames) throws JTSException {
		try {
		    ConnectionHandler connectionHandler = new ConnectionHandler(cabinetName);
		    cabinetType = connectionHandler.dbInfo.cabinetType;
		    errorBuffer = new StringBuffer();
		    // database kind for LoadProcedure: 1 = MSSQL, 2 = Oracle, 3 = any other
		    if (connectionHandler.dbInfo.databaseType.equalsIgnoreCase("mssql"))
				loadProcedure = new LoadProcedure(1, cabinetType);
		    else if (connectionHandler.dbInfo.databaseType.equalsIgnoreCase("oracle"))
				loadProcedure = new LoadProcedure(2, cabinetType);
		    else loadProcedure = new LoadProcedure(3, cabinetType);
	
			connection = connectionHandler.getConnection();
			try {
				if (procedureNames.equalsIgnoreCase("All")) compileAll();
				else compileNotAll(procedureNames);
			}
			finally {
				// Runs even when compiling throws, so the connection opened above is closed on
				// every path.
				connectionHandler.freeConnection();
			}
		}
		catch (JTSException jtsEx) { throw jtsEx; }
		catch (Exception ex) {
			ex.printStackTrace();
			// A JTSException passes through unchanged; anything else, such as a non-numeric id in
			// the list, is printed and rethrown as -1001.
			throw new JTSException(-1001, ex.getMessage());
		}
		return status;
    }
	
	/**
	 * Works like the cabinet-name form but takes the caller's connection and cabinet type, and
	 * leaves that connection open for the caller.
	 */
	public boolean compileProcedures(Connection connection, String databaseType, char cabinetType, String procedureNames) throws JTSException {
		try {
		    this.cabinetType = cabinetType;
		    this.connection = connection;
		    errorBuffer = new StringBuffer();
		    // database kind for LoadProcedure: 1 = MSSQL, 2 = Oracle, 3 = any other
		    if (databaseType.equalsIgnoreCase("mssql"))
				loadProcedure = new LoadProcedure(1, this.cabinetType);
		    else if (databaseType.equalsIgnoreCase("oracle"))
				loadProcedure = new LoadProcedure(2, this.cabinetType);
		    else loadProcedure = new LoadProcedure(3, this.cabinetType);
	
		    if (procedureNames.equalsIgnoreCase("All")) compileAll();
		    else compileNotAll(procedureNames);
		}
		catch (JTSException jtsEx) { throw jtsEx; }
		catch (Exception ex) {
		    ex.printStackTrace();
		    throw new JTSException(-1001, ex.getMessage());
		}
		return status;
    }	
    
    /**
     * Creates every procedure of the cabinet's sets: docdb for 'R' or 'B', then isrvr for 'I' or
     * 'B'.
     */
    private boolean compileAll() {
		int procedureId1 = 0;
		int procedureId2 = 0;
		status = true;
		StringTokenizer seperateInCommandText = null;
		try {
			Statement statement = connection.createStatement();
			if (cabinetType == 'B' || cabinetType == 'R') {
				int maxProcedureId1 = loadProcedure.getMaxProcedureId('R');
				procedureId1 = 1;
				// The first docdb procedure is a multi-statement script, so it is split on ';' and
				// each piece is run alone; a failure there is only printed and leaves status
				// unchanged.
				seperateInCommandText = new StringTokenizer(loadProcedure.getProcedure(procedureId1++, File.separator + "docdb", 'R'), ";");
				while (seperateInCommandText.hasMoreTokens()) {
				    try { statement.execute(seperateInCommandText.nextToken().trim()); }
				    catch (SQLException sqlEx) {
						sqlEx.printStackTrace();
				    }
				}
				// After the post-increment procedureId1 is 2; these two increments make it 4, so
				// the loop below starts at id 4.
				++procedureId1;
				++procedureId1;
				// Runs each id up to maxProcedureId1 - 1; a failure is recorded and the loop goes
				// on with the next id.
				while (procedureId1 < maxProcedureId1) {
				    try {
						statement.execute(loadProcedure.getProcedure(procedureId1, File.separator + "docdb", 'R').trim());
				    }
				    catch (SQLException ex) {
						ex.printStackTrace();
						status = false;
						errorBuffer.append("Procedure " + procedureId1 + "has Error : " + ex.getMessage());
				    }
				    procedureId1++;
				}
			}
			if (cabinetType == 'B' || cabinetType == 'I') {
				StringTokenizer st = null;
				int maxProcedureId2 = loadProcedure.getMaxProcedureId('I');
				// For 'B' the isrvr script starts at id 0, for 'I' at 1. Trace for 'B': id 0 is
				// split and run, the counter moves to 1, the increment below makes it 2, and the
				// loop runs ids 2 to maxProcedureId2 - 1; for 'I' the loop starts at 3.
				procedureId2 = (cabinetType == 'B') ? 0 : 1;
				st = new StringTokenizer(loadProcedure.getProcedure(procedureId2++, File.separator + "isrvr", 'I').trim(), ";");
				while (st.hasMoreTokens()) {
				    try {
						statement.execute(st.nextToken().trim());
				    } catch (SQLException eex) {
						eex.printStackTrace();
						// procedureId2 was already advanced by the post-increment, so subtracting
						// one names the script that failed.
						System.out.println("error in compilation of i:"+(procedureId2-1)+":");
				    }
				}
				++procedureId2;
				while (procedureId2 < maxProcedureId2) {
					try {
						statement.execute(loadProcedure.getProcedure(procedureId2, File.separator + "isrvr", 'I').trim());
					}
					catch (SQLException eex) {
						eex.printStackTrace();
						status = false;
						errorBuffer.append("Procedure " + procedureId2 + "has Error : " + eex.getMessage());
					}
					procedureId2++;
				}
			}
			statement.close();
		}
		catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			// An error creating or closing the statement ends the run with status false.
			status = false;
			errorBuffer.append("Error : " + sqlEx.getMessage());
		}
		return status;
    }

    /**
     * Creates only the listed procedures, dropping each one first.
     */
    private boolean compileNotAll(String procedureNames) throws JTSException {
		int currentProcedureId = 0;
		StringTokenizer seperateInCommandText = null;
		String docdbProcedureIds = null,isrvrProcedureIds=null;
		status = true;
		
		try {
		    if (cabinetType == 'R') docdbProcedureIds = procedureNames;
		    else if (cabinetType == 'I') isrvrProcedureIds = procedureNames;
		    else {
		        // For 'B', or any type other than 'R' and 'I', docdb ids and isrvr ids are
		        // separated by '#'. The '#' is returned as a token so the two sides can be told
		        // apart.
		        seperateInCommandText = new StringTokenizer(procedureNames, "#", true);
		        // Examples: "1,2#5" gives three tokens, docdb "1,2" and isrvr "5"; "#5" gives
		        // isrvr "5"; "1,2#" and "1,2" give docdb "1,2" only. An empty input has no tokens,
		        // so the final nextToken throws and the caller reports -1001.
		        if (seperateInCommandText.countTokens() == 3) {
		            docdbProcedureIds = seperateInCommandText.nextToken();
		            seperateInCommandText.nextToken();
		            isrvrProcedureIds = seperateInCommandText.nextToken();
		        }
		        else if (seperateInCommandText.countTokens() == 2) {
		            String firstToken = seperateInCommandText.nextToken();
		            if (firstToken.equals("#")) isrvrProcedureIds = seperateInCommandText.nextToken();
		            else docdbProcedureIds = firstToken;
		        }
		        else docdbProcedureIds = seperateInCommandText.nextToken();
		    }
	
		    Statement statement = connection.createStatement();
	
		    if (docdbProcedureIds != null) {
		        seperateInCommandText = new StringTokenizer(docdbProcedureIds, ",");
		        while (seperateInCommandText.hasMoreTokens()) {
		            // Ids are comma separated, with surrounding spaces allowed. A non-number
		            // throws NumberFormatException, which ends the whole run and reaches the
		            // caller as -1001.
		            currentProcedureId = Integer.parseInt(seperateInCommandText.nextToken().trim());
		            // The drop runs first and its failure is only printed, so an id whose
		            // procedure does not yet exist is still created.
		            try { statement.execute(loadProcedure.getDropScript(currentProcedureId, statement, 'R').trim()); }
		            catch (SQLException ex1) { ex1.printStackTrace(); }
	
		            // A create failure clears status and is logged, but it does not stop the
		            // remaining ids.
		            try { statement.execute(loadProcedure.getProcedure(currentProcedureId, File.separator + "docdb", 'R').trim()); }
		            catch (SQLException ex) {
		                ex.printStackTrace();
		                status = false;
		                errorBuffer.append("Procedure " + currentProcedureId + "has Error : " + ex.getMessage());
		            }
		        }
		    }
	
		    // isrvr ids are handled after all docdb ids, with the same drop-then-create steps.
		    if (isrvrProcedureIds != null) {
		        seperateInCommandText = new StringTokenizer(isrvrProcedureIds, ",");
		        while (seperateInCommandText.hasMoreTokens()) {
		            currentProcedureId = Integer.parseInt(seperateInCommandText.nextToken().trim());
		            try { statement.execute(loadProcedure.getDropScript(currentProcedureId, statement, 'I').trim()); }
		            catch (SQLException e) { e.printStackTrace(); }
	
		            try { statement.execute(loadProcedure.getProcedure(currentProcedureId, File.separator + "isrvr", 'I').trim()); }
		            catch (SQLException e) {
						e.printStackTrace();
						status = false;
						errorBuffer.append("Procedure " + currentProcedureId + "has Error : " + e.getMessage());
		            }
		        }
		    }
		    statement.close();
		}
		catch (SQLException sqlEx) {
		    sqlEx.printStackTrace();
		    status = false;
		    errorBuffer.append("Error : " + sqlEx.getMessage());
		}
		return status;
    }
}
