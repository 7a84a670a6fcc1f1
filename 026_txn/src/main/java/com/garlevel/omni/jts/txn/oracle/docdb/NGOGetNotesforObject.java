/*
 * Calls PRTGetNotesforObject for an object index and type, then writes each returned note link as
 * a LinkObject element of an XML reply. The two optional inputs are sent as SQL NULL when empty. A
 * non-negative status writes the list and a count made while reading the rows; a negative status
 * writes an Error element. Exceptions map to numeric codes, and the finally block closes the
 * cursor and the statement before throwing a JTSException.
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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetNotesforObject extends NGOServerInterface {

	/**
	 * This method calls 'PRTGetNotesforObject' to get a list of Notes for an Object
	 * It requires the following input values from XML
	 * UserDBId,ObjectIndex,ObjectType
	 * 
	 * @param	con
	 * 			RDBMS Connection Object
	 * @param	inputParser
	 * 			holds XML i/p String
	 * @param	generator
	 * 			to generate XML o/p String
	 * @return	outputXML
	 * 		 	contains the fields that are got from 'PRTGetNotesforObject'
	 */
	public String execute(Connection con, XMLParser inputParser, XMLGenerator generator) throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		ResultSet innerResultSet = null;
		int errorCode = 0;
		String errorMessage = null;

		try{
			String		objIndStr;
			int			userDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			int			objectIndex;
			objIndStr = inputParser.getValueOf("ObjectIndex"); 
			// An empty ObjectIndex becomes 0 and is sent as NULL, so an explicit 0 is also sent as
			// NULL.
			objectIndex = objIndStr.equals("")? 0 : Integer.parseInt(objIndStr.trim());
			String 		objectTypeStr = inputParser.getValueOf("ObjectType");
			// Only the first character of ObjectType is used. The char 0 stands for "not given".
			char 		objectType = objectTypeStr.equals("")? ((char) 0) : objectTypeStr.charAt(0) ;

			stmt = con.prepareCall("{call PRTGetNotesforObject(?,?,?,?,?,?)}");

			//set the params.
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);

			if (objectIndex == 0)
				stmt.setNull(3, java.sql.Types.INTEGER);
			else
				stmt.setInt(3, objectIndex);
			
			if (objectType == ((char) 0))
				stmt.setNull(4, java.sql.Types.CHAR);
			else
				stmt.setString(4, String.valueOf(objectType));

			//register out parameters
			stmt.registerOutParameter(5, java.sql.Types.INTEGER);	//status.
			// OUT 5 is the status and OUT 6 is the cursor. No count OUT parameter exists, so the
			// rows are counted while reading.
			stmt.registerOutParameter(6, oracle.jdbc.OracleTypes.CURSOR);	//the notedata

			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
			stmt.execute();
			
			int status = stmt.getInt(5);
			//getting the cursor returned
			innerResultSet = null;

			String columnValue = null;
			int noOfRecs = 0;

			//Now create the outputXML
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetNotesforObject"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));

			if (status >= 0){
				// The cursor is fetched only for a non-negative status, which keeps innerResultSet
				// null on the error path.
				innerResultSet = (ResultSet)stmt.getObject(6);
				outputXML.append("<LinkObjects>\n");

				while(innerResultSet.next()){
					// noOfRecs rises once per row, so NoOfObjects equals the number of LinkObject
					// elements written.
					noOfRecs++;
					outputXML.append("<LinkObject>\n");

					columnValue = innerResultSet.getString(1);
					outputXML.append(generator.writeValueOf("ObjectIndex", (innerResultSet.wasNull()? null : columnValue.trim())));
					// NoteIndex is written as getString returns it, with no trim and no wasNull
					// check.
					outputXML.append(generator.writeValueOf("NoteIndex", innerResultSet.getString(2)));

					columnValue = innerResultSet.getString(3);
					outputXML.append(generator.writeValueOf("ObjectType", (innerResultSet.wasNull()? null : columnValue.trim())));

					columnValue = innerResultSet.getString(4);
					outputXML.append(generator.writeValueOf("NoteNo", (innerResultSet.wasNull()? null : columnValue.trim())));

					columnValue = innerResultSet.getString(5);
					outputXML.append(generator.writeValueOf("NoteDocID", (innerResultSet.wasNull()? null : columnValue.trim())));

					columnValue = innerResultSet.getString(6);
					outputXML.append(generator.writeValueOf("NoteFolID", (innerResultSet.wasNull()? null : columnValue.trim())));

					outputXML.append("</LinkObject>\n");
				}

				outputXML.append("</LinkObjects>\n");
				outputXML.append(generator.writeValueOf("NoOfObjects", String.valueOf(noOfRecs)));
			}else{
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}

			// releasing resources
			if (innerResultSet != null) {
				// Setting the field to null after closing keeps the finally block from closing the
				// cursor again. If an exception occurs after the cursor is opened, the finally
				// block closes it.
				innerResultSet.close();
				innerResultSet = null;
			}
			outputXML.append(generator.closeOutputFile("NGOGetNotesforObject"));
			columnValue = null;
		}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1003;
			// A vendor error code of 0 means the message is built from JTSSQLError's text for the
			// SQLState, followed by the state itself. Otherwise the driver message is used.
			if(e.getErrorCode()==0)
			{
				JTSSQLError error = new JTSSQLError(e.getSQLState()); 
				errorMessage  = new StringBuffer().append(error.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errorMessage=e.getMessage();
		}
		catch(NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			// No message is set here, so the JTSException carries only the code -1012.
			errorCode	= -1012;
		}
		catch(NullPointerException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		catch(Error e){
			// An Error is converted to code -1000 with its text, but unlike the handlers above it
			// is not logged.
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		finally{
			try{
				if (innerResultSet != null)	innerResultSet.close();
			}catch(Exception e){}
			try{
				if (stmt != null)	stmt.close();
			}catch(Exception e){}
			// The throw comes after both resources have been released, so the return below runs
			// only on success.
			if (errorCode != 0) throw new JTSException(errorCode, errorMessage);
		}
		return outputXML.toString();
	}
}
