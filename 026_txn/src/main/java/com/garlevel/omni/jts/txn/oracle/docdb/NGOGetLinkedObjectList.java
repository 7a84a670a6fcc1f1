/*
 * Lists the objects linked to one or more notes. It gathers every NoteIndex value from the request
 * into a comma-separated list of integers and passes that list to PRTGetLinkedObjectList. Each row
 * of the returned cursor is written as a LinkObject element, followed by a count. A negative
 * status gets an error message instead of rows. Any failure is mapped to a main code and thrown as
 * a JTSException after the statement is closed.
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
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOGetLinkedObjectList extends NGOServerInterface {
    public String execute(Connection con, XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject) throws JTSException {
		StringBuffer outputXml = null;
		int mainCode = 0;
		int userDbId = 0;
		String subCode = null;
		CallableStatement getLinkedObjectListProcedure = null;

		try {
		String userDBId=xmlParserObject.getValueOf("UserDBId");
			userDbId = Integer.parseInt(userDBId);
			int noOfObjects;
			// The field count drives the loop below. The first value comes from getFirstValueOf
			// and the rest from getNextValueOf, so they are read in the parser's order.
			noOfObjects = xmlParserObject.getNoOfFields("NoteIndex");
			StringBuffer noteIndex = new StringBuffer();
			String index = xmlParserObject.getFirstValueOf("NoteIndex");
			// Each value is parsed as an int before it is appended, so a non-numeric entry fails
			// with -1012 and numbers are normalised. For example, 12, 007 and 40 give "12,7,40".
			noteIndex.append(Integer.parseInt(index));
			// The loop starts at 1 because the first value is already appended.
			for(int i=1;i<noOfObjects;i++){
				noteIndex.append(",");
				index = xmlParserObject.getNextValueOf("NoteIndex");
				noteIndex.append(Integer.parseInt(index));
			}
			getLinkedObjectListProcedure = con.prepareCall("{call PRTGetLinkedObjectList(?,?,?,?,?,?)}");
			getLinkedObjectListProcedure.setInt(1,userDbId);
			getLinkedObjectListProcedure.setString(2,DatabaseTransactionServer.hostName);
			if (noteIndex.equals(""))
				getLinkedObjectListProcedure.setNull(3,Types.LONGVARCHAR);
			else
				getLinkedObjectListProcedure.setString(3,noteIndex.toString());
			// Parameter 4 is read as the status, parameter 5 is not read, and parameter 6 is the
			// cursor.
			getLinkedObjectListProcedure.registerOutParameter(4,Types.INTEGER);
			getLinkedObjectListProcedure.registerOutParameter(5,Types.INTEGER);
			getLinkedObjectListProcedure.registerOutParameter(6,OracleTypes.CURSOR);

			getLinkedObjectListProcedure.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));

			getLinkedObjectListProcedure.execute();

			int returnCode = getLinkedObjectListProcedure.getInt(4);
			int totalRecs = 0;
			ResultSet getLinkedObjectList= null;

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGeneratorObject.createOutputFile("NGOGetLinkedObjectList"));
			outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(returnCode)));
			// The cursor is opened only for a non-negative status. Otherwise getLinkedObjectList
			// stays null, and the close check below skips it.
			if (returnCode >= 0){
				getLinkedObjectList = (ResultSet) getLinkedObjectListProcedure.getObject(6);
				outputXml.append("<LinkObjects>\n");
				// There is no paging: every cursor row is written, and totalRecs counts them for
				// NoOfObjects.
				while (getLinkedObjectList.next()) {
					++totalRecs;
					outputXml.append("<LinkObject>\n");
					// All six columns are read as strings and trimmed. A SQL NULL, detected
					// through wasNull, is passed to writeValueOf as null instead.
					String noteIdx = getLinkedObjectList.getString(1); 
					outputXml.append(xmlGeneratorObject.writeValueOf("NoteIndex",getLinkedObjectList.wasNull()?null:noteIdx.trim()));
					String objIdx = getLinkedObjectList.getString(2); 
					outputXml.append(xmlGeneratorObject.writeValueOf("ObjectIndex",getLinkedObjectList.wasNull()?null:objIdx.trim()));
					String objType = getLinkedObjectList.getString(3); 
					outputXml.append(xmlGeneratorObject.writeValueOf("ObjectType",getLinkedObjectList.wasNull()?null:objType.trim()));
					String noteNo = getLinkedObjectList.getString(4); 
					outputXml.append(xmlGeneratorObject.writeValueOf("NoteNo",getLinkedObjectList.wasNull()?null:noteNo.trim()));
					String docID = getLinkedObjectList.getString(5); 
					outputXml.append(xmlGeneratorObject.writeValueOf("NoteDocID",getLinkedObjectList.wasNull()?null:docID.trim()));
					String folID = getLinkedObjectList.getString(6); 
					outputXml.append(xmlGeneratorObject.writeValueOf("NoteFolID",getLinkedObjectList.wasNull()?null:folID.trim()));
					outputXml.append("</LinkObject>\n");
				}
				outputXml.append("</LinkObjects>\n");
				outputXml.append(xmlGeneratorObject.writeValueOf("NoOfObjects", String.valueOf(totalRecs)));
			}else{
				outputXml.append(
					xmlGeneratorObject.writeValueOf(
						"Error",
						JTSDBError.getMessage(returnCode,con,userDbId)));
			}
			// The cursor is closed only on this success path. The finally block closes only the
			// statement.
			if (getLinkedObjectList != null){
				getLinkedObjectList.close();
				getLinkedObjectList = null;
			}
			outputXml.append(xmlGeneratorObject.closeOutputFile("NGOGetLinkedObjectList"));
			xmlParserObject = null;
			xmlGeneratorObject = null;
			con = null;
		} catch (SQLException e) {
			mainCode = -1003;
			// An error code of 0 means the driver gave no vendor code, so the text is built from
			// the SQLState through JTSSQLError, with the state appended.
			if(e.getErrorCode()==0){
				subCode = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage())
					.append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}else{
				subCode = e.getMessage();
			}
		}  catch (NumberFormatException e) {
			mainCode = -1012;
		} catch (NullPointerException e) {
			mainCode = -1001;
		} catch (Exception e) {
			mainCode = -1000;
			subCode = e.toString();
		} catch (Error e) {
			mainCode = -1000;
			subCode = e.toString();
		}finally{
			// Close errors are ignored so that the recorded main code is what gets thrown.
			try{
			if(getLinkedObjectListProcedure!=null)
				getLinkedObjectListProcedure.close();
			}catch(Exception e){}
			if (mainCode != 0){
				throw new JTSException(mainCode,subCode);
			}
		}
		
		// This line is reached only when no failure was recorded, so outputXml is set.
		return outputXml.toString();
    }
}
