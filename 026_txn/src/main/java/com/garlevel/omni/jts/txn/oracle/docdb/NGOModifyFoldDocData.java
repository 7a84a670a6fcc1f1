/*
 * Sends a batch of index field values for one object to the PRTModifyFolDocData stored procedure
 * and reports its status as XML. execute walks the request's Field elements in order and packs
 * each IndexId and IndexValue pair into one delimited string, then binds it with the object type,
 * object index and field count. On a negative status it adds the error text and, for one status, a
 * field name returned by the procedure. Caught failures become a JTSException thrown from finally
 * after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOModifyFoldDocData extends NGOServerInterface{
	/**
	* Executes the input XML to update Folder/Document Data
	*@param con Connection
	*@param inputXML The input XML
	*@param p The XMLGenrator object
	*@return The generated Output XML
	*@exception Throws an exception 
	*/ 
	public String execute(Connection con, XMLParser inputXML,XMLGenerator p )throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		int mainCode = 0;
		String subErrCode = null;

		try{
			int userDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			// Only the first character is sent, so "XY" binds "X"; an empty ObjectType makes
			// charAt(0) throw, reported as -1000.
			char objectType = new String(inputXML.getValueOf("ObjectType")).charAt(0);
			int objectIndex = Integer.parseInt(inputXML.getValueOf("ObjectIndex"));
			int fldCount,startIndex,endIndex;
			// The count is bound as parameter 5 and bounds the loop below.
			int noOfFields = inputXML.getNoOfFields("Field");
			// Parameters 1 to 6 are inputs; 7 returns a field name and 8 the status.
			cs = con.prepareCall("{call PRTModifyFolDocData(?,?,?,?,?,?,?,?)}");

			cs.setInt(1,userDBId);
			cs.setString(2,DatabaseTransactionServer.hostName);
			cs.setString(3,String.valueOf(objectType));
			cs.setInt(4,objectIndex);
			cs.setInt(5,noOfFields);
			if (noOfFields > 0){
					fldCount = 0; 	
					endIndex = 0;
					StringBuffer indexValue;
					indexValue = new StringBuffer(255);
					// Each search starts at the previous field's end, so fields are read once each
					// in document order and packed as id, Char255, value, Char252.
					while(fldCount < noOfFields){
						startIndex = inputXML.getStartIndex("Field",endIndex,0);
						endIndex = inputXML.getEndIndex("Field",startIndex,0);
						indexValue.append(inputXML.getValueOf("IndexId",startIndex,endIndex));
						indexValue.append(JTSConstant.Char255);
						indexValue.append(inputXML.getValueOf("IndexValue",startIndex,endIndex));
						indexValue.append(JTSConstant.Char252);
						fldCount++;
					}
					cs.setString(6,indexValue.toString());
			}
			else
				cs.setNull(6,Types.CHAR);
			cs.registerOutParameter(7,Types.CHAR);
			cs.registerOutParameter(8,Types.INTEGER);
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
			cs.execute();

			// The status here is parameter 8, not the first output.
			int ret = cs.getInt(8);  
			String fieldName;

			outputXML = new StringBuffer(100);
			outputXML.append(p.createOutputFile("NGOModifyFoldDocData"));
			outputXML.append(p.writeValueOf("Status",String.valueOf(ret)));
			if( ret < 0 )	{
				outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)));
				// status reporting an unfilled mandatory field returns its name
				if (ret == -50137){
					fieldName = cs.getString(7);
					// wasNull reports on parameter 7, read just before; a NULL name is written as
					// a null value.
					outputXML.append(p.writeValueOf("FieldName",(cs.wasNull())? null: fieldName.trim()));
				}
			}
			outputXML.append(p.closeOutputFile("NGOModifyFoldDocData"));
		}
		catch(SQLException sqlex){	
			DatabaseTransactionServer.errorlog.debug("" , sqlex );
			mainCode = -1003;
			// When the driver gives no vendor code, the sub-code is built from the SQLState text
			// and raw state; otherwise it is the driver message.
			if (sqlex.getErrorCode()==0)	subErrCode = new StringBuffer().append(
					(new JTSSQLError(sqlex.getSQLState())).getMessage()).append("(SQL State : ").append(sqlex.getSQLState()).append(")") .toString();
			else	subErrCode =sqlex.getMessage();
		}
		catch(java.lang.NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1012;
		}	
		catch(NullPointerException e){	
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1000;
			subErrCode = e.toString();
		}
		catch(Error e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1000;
			subErrCode = e.toString();
		}
		finally{
			
			try{ 
				if( cs != null ) 
					cs.close();
			}
			catch(Exception e){}
			// Nothing is rolled back here; the mapped code and sub-code go out in the exception.
			if (mainCode != 0)
				throw new JTSException(mainCode,subErrCode);
		}
		// Reached only when mainCode is 0, so outputXML has been built.
		return outputXML.toString();
	}
}
