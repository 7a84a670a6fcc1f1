/*
 * Looks up an object's index from its name. Request fields are read from the parsed XML and bound
 * to the PRTGetIDFromName stored procedure, and the procedure's status and object index are
 * wrapped in an XML reply built by the generator. Optional fields that are empty are sent as SQL
 * NULL. Any failure becomes a JTSException that carries a main code and, where one is available, a
 * detail text; the statement is closed before that exception is thrown.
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
import java.sql.Types;

public class NGOGetIDFromName extends NGOServerInterface {
	/**
	 * The call binds the user id, host name, object type, name, parent index, app name, page and
	 * main group index as parameters 1 to 8. Parameter 9 is then read as the status and parameter
	 * 10 as the object index.
	 */
	public String execute(Connection con, XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject) throws JTSException {
		StringBuffer outputXml = null;
		CallableStatement getIDFromNameProcedure = null;
		int mainCode = 0;
		String subCode = null;
		int userDbId = 0;

		try {
		String userDBId=xmlParserObject.getValueOf("UserDBId");
			// A non-numeric UserDBId makes parseInt throw NumberFormatException, which is reported
			// as main code -1012 with no detail text.
			userDbId = Integer.parseInt(userDBId);
			String objectTypeStr=xmlParserObject.getValueOf("ObjectType");
			// Only the first character of ObjectType is sent, so "DF" sends "D". An empty value
			// gives char 0, which becomes SQL NULL in parameter 3.
			char objectType = objectTypeStr.equals("")?0:objectTypeStr.charAt(0);
			String objectName = xmlParserObject.getValueOf("ObjectName");
			String indexStr = xmlParserObject.getValueOf("Index");
			// An empty Index gives -1, which is sent as SQL NULL below.
			int parentIndex = indexStr.equals("")?-1:Integer.parseInt(indexStr);
			String createdByAppName = xmlParserObject.getValueOf("CreatedByAppName");
			String pageNoStr = xmlParserObject.getValueOf("PageNo");
			// The test is on the parsed value, so an explicit -1 in PageNo, Index or
			// MainGroupIndex is also sent as NULL, the same as an empty field.
			int pageNo=pageNoStr.equals("")?-1:Integer.parseInt(pageNoStr);
			String mainGroupIndexStr = xmlParserObject.getValueOf("MainGroupIndex");
			int mainGroupIndex = mainGroupIndexStr.equals("")?-1:Integer.parseInt(mainGroupIndexStr); 

			getIDFromNameProcedure = con.prepareCall("{call PRTGetIDFromName(?,?,?,?,?,?,?,?,?,?)}");
			getIDFromNameProcedure.setInt(1,userDbId);
			getIDFromNameProcedure.setString(2,DatabaseTransactionServer.hostName);
			if (objectType != 0)
				getIDFromNameProcedure.setString(3,String.valueOf(objectType));
			else
				getIDFromNameProcedure.setNull(3,Types.CHAR);
				// If objectName were null, trim() would throw NullPointerException, which is
				// reported as main code -1001.
				getIDFromNameProcedure.setString(4,objectName.trim());
			if (parentIndex != -1)
				getIDFromNameProcedure.setInt(5,parentIndex); 
			else
				getIDFromNameProcedure.setNull(5,Types.INTEGER);
			if(!createdByAppName.equals("")){
				getIDFromNameProcedure.setString(6,createdByAppName.trim());
			}else
				getIDFromNameProcedure.setNull(6,Types.CHAR);
			if (pageNo != -1)
				getIDFromNameProcedure.setInt(7,pageNo);
			else
				getIDFromNameProcedure.setNull(7,Types.INTEGER);
			if (mainGroupIndex != -1)
				getIDFromNameProcedure.setInt(8,mainGroupIndex);
			else
				getIDFromNameProcedure.setNull(8,Types.INTEGER);
			getIDFromNameProcedure.registerOutParameter(9,Types.INTEGER);
			getIDFromNameProcedure.registerOutParameter(10,Types.INTEGER);

			// The timeout in seconds comes from the server properties for the request's
			// CabinetName.
			getIDFromNameProcedure.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));

			getIDFromNameProcedure.execute();

			// Output parameters can be read only after execute has run.
			int returnCode = getIDFromNameProcedure.getInt(9);
			int objectIndex = getIDFromNameProcedure.getInt(10);

			outputXml = new StringBuffer(50);
			outputXml.append(xmlGeneratorObject.createOutputFile("NGOGetIDFromName"));
			outputXml.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(returnCode)));
			// On a negative status the error text is looked up through JTSDBError on the same
			// connection and user id, and ObjectIndex is left out. Zero or above writes
			// ObjectIndex instead.
			if(returnCode < 0)
				outputXml.append(
					xmlGeneratorObject.writeValueOf(
						"Error",
						JTSDBError.getMessage(returnCode,con,userDbId)));
			else
				outputXml.append(xmlGeneratorObject.writeValueOf("ObjectIndex", String.valueOf(objectIndex)));
			outputXml.append(xmlGeneratorObject.closeOutputFile("NGOGetIDFromName"));
			xmlParserObject = null;
			xmlGeneratorObject = null;
			con = null;
		} catch (SQLException e) {
			mainCode = -1003;
			// An error code of 0 means the driver gave no vendor code. The message is then built
			// from the SQLState through JTSSQLError, with "(SQL State : <state>)" appended.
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
			// Close errors are swallowed so that they cannot replace the main code recorded by the
			// catch blocks.
			try{
			if(getIDFromNameProcedure!=null)
				getIDFromNameProcedure.close();
			}catch(Exception e){}
			if (mainCode != 0){
				throw new JTSException(mainCode,subCode);
			}
		}

		// This line is reached only when mainCode stayed 0, so outputXml has been built.
		return outputXml.toString();
	}
}
