/*
 * Lists stored procedures for a cabinet as XML fragments. getAllProcList gives the ones defined in
 * Procedure.xml for the database type, and getExistProcList gives the ones present in the
 * database. The cabinet-name constructor takes the database and cabinet type from
 * ConnectionHandler and keeps the handler for getExistProcList. The other constructor takes both
 * values directly and creates no handler. Both methods write into the shared outputList and report
 * failure through errorCode, which is thrown as a JTSException.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GetProcedureList {
    ConnectionHandler conHandler;
	char cabinetType;
    String databaseType;
	int errorCode;
	String errorMessage;
	/**
	 * Holds the output. getAllProcList replaces it after reading the file, while getExistProcList
	 * appends to whatever it already holds.
	 */
	StringBuffer outputList;

	public GetProcedureList(String cabinetName) throws JTSException {
		conHandler = new ConnectionHandler(cabinetName);
		cabinetType = conHandler.dbInfo.cabinetType;
		databaseType = conHandler.dbInfo.databaseType;
		outputList = new StringBuffer(100);
	}
	/**
	 * @param databaseType "MSSQL", "ORACLE", or any other value for PostgreSQL
	 * @param cabinetType 'R', 'I', or any other value for both
	 * @throws JTSException if databaseType is empty.
	 */
	public GetProcedureList(String databaseType , char cabinetType) throws JTSException{
		this.cabinetType = cabinetType;
		this.databaseType = databaseType;
		// The fields are set before this check; a null databaseType throws NullPointerException
		// rather than JTSException.
		if(databaseType.equals(""))
			throw new JTSException(-1012, "Illegal Parameters.");
		outputList = new StringBuffer(100);
	}

	
	public String getAllProcList() throws JTSException {
		try {
			// The file is read from the process working directory in blocks of up to 1024
			// characters, appending only the count actually read.
			BufferedReader bufInp = new BufferedReader(new FileReader(System.getProperty("user.dir") + File.separatorChar +"Procedure.xml"));
			char[] block = null;
			while (true) {
				block = new char[1024];
				int readCount = bufInp.read(block, 0, 1024);
				if (readCount == -1)
					break;
				else { outputList.append(block, 0, readCount); block = null; }
			}
			bufInp.close();
			XMLParser parser = new XMLParser(outputList.toString());
			// The start and end indexes found for databaseType are passed to every getValueOf call
			// below.
			int startIndex = parser.getTagStartIndex(databaseType, 0, 0);
			int endIndex = parser.getTagEndIndex(databaseType, 0, 0);
			// The file text is discarded and the buffer is reused for the result.
			outputList  = new StringBuffer(100);
			if (cabinetType == 'R') {
				outputList.append("<" + "DOCDB" + ">");
				outputList.append(parser.getValueOf("DOCDB", startIndex, endIndex));
				outputList.append("</" + "DOCDB" + ">");
			}
			else if (cabinetType == 'I') {
				outputList.append("<" + "ISRVR" + ">");
				// Only this branch trims the ISRVR value; the branch for other types appends it as
				// found.
				outputList.append(parser.getValueOf("ISRVR", startIndex, endIndex).trim());
				outputList.append("</" + "ISRVR" + ">");
			}
			else {
				outputList.append("<" + "DOCDB" + ">");
				outputList.append(parser.getValueOf("DOCDB", startIndex, endIndex));
				outputList.append("</" + "DOCDB" + ">");
				outputList.append("<" + "ISRVR" + ">");
				outputList.append(parser.getValueOf("ISRVR", startIndex, endIndex));
				outputList.append("</" + "ISRVR" + ">");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			errorCode = -1001;
			errorMessage  = e.getMessage();
		}finally{if(errorCode!=0)throw new JTSException(errorCode, errorMessage);}
		return outputList.toString();
	}

	public String getExistProcList() throws JTSException {
		Statement statement = null;
		ResultSet resultSet = null;
		String scriptToExecute = null;
		try {
			// Needs the cabinet-name constructor, which is the one that sets conHandler.
			statement = conHandler.getConnection().createStatement();

			if (databaseType.equalsIgnoreCase("MSSQL")) scriptToExecute = "Select * From Sysobjects Where xtype IN ('P', 'TR', 'FN')";
			else if (databaseType.equalsIgnoreCase("ORACLE")) scriptToExecute = "Select object_Name From user_objects Where object_type in ('FUNCTION','PROCEDURE','PACKAGE','PACKAGEBODY', 'TRIGGER') AND status = 'VALID'";
			else {
				// For any other database the PL/pgSQL language row is read first, and its value
				// plus one is then used to filter PG_PROC.
				resultSet = statement.executeQuery("Select lanplcallfoid From PG_LANGUAGE Where Upper(Trim(Lanname)) = 'PLPGSQL'");
				if (resultSet != null) { if (resultSet.next()) scriptToExecute = "Select proname From PG_PROC Where Prolang = " + (resultSet.getInt(1) + 1) + " Order By proname"; }
			}

			resultSet = statement.executeQuery(scriptToExecute);
			if (resultSet != null) {
				// Each first-column value becomes one Name element, appended after any content
				// outputList already holds.
				while (resultSet.next()) {
					outputList.append("<" + "Name" + ">");
					outputList.append(resultSet.getString(1));
					outputList.append("</" + "Name" + ">");
				}
			}
		}
		catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			errorCode  = -1001;
			errorMessage = sqlEx.getMessage();
		}finally{
			if (resultSet != null) { try { resultSet.close(); } catch (SQLException e) { } }
			if (statement != null) { try { statement.close(); } catch (SQLException e) { } }
			// The result set and statement are closed before the error, if any, is thrown.
			if(errorCode!=0)throw new JTSException(errorCode, errorMessage);}
		return outputList.toString();
	}
}
