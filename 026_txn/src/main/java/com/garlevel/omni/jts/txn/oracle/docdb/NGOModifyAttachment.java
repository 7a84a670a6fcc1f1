/*
 * Sends an attachment change to the PRTModifyAttachment stored procedure and returns its status
 * plus, on success, one Attachment element per cursor row. execute binds nine inputs from the
 * request, including an ISIndex split at '#' into two numbers, registers the status and cursor
 * outputs, and runs the call. It never changes auto-commit, commits or rolls back, so the
 * connection's current mode decides when changes persist. Failures are mapped to numeric codes and
 * rethrown as a JTSException from finally after the cursor and statement are closed.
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


public class NGOModifyAttachment extends NGOServerInterface{
	/**
	* Executes the input XML to modify Attachment
	*@param con Connection
	*@param inputXML The input XML
	*@param p The XMLGenrator object
	*@return The generated Output XML
	*@exception Throws an exception 
	*/ 
	public String execute(Connection con, XMLParser inputXML,XMLGenerator p )throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		ResultSet objset = null;
		int mainCode = 0;
		String subErrCode=null;
		try{
			// Parameters 1 to 9 are inputs; 10 is the status and 11 the result cursor.
			cs = con.prepareCall("{call PRTModifyAttachment(?,?,?,?,?,?,?,?,?,?,?)}");
			int userDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			cs.setInt(1,userDBId);
			cs.setString(2,DatabaseTransactionServer.hostName);
			// ObjectIndex and PageNo are required; empty or non-numeric values are reported as
			// -1012.
			cs.setInt(3,Integer.parseInt(inputXML.getValueOf("ObjectIndex")));
			cs.setInt(4,Integer.parseInt(inputXML.getValueOf("PageNo")));
			String attachmentName = inputXML.getValueOf("AttachmentName");
			if (attachmentName.equals(""))
				cs.setNull(5, Types.CHAR);
			else
				cs.setString(5, String.valueOf(attachmentName));
			
			String 	objType = inputXML.getValueOf("ObjectType");
			// Here only a null value selects NULL; an empty ObjectType is bound as an empty
			// string.
			if(objType == null)
					cs.setNull(6, Types.CHAR);
			else
				cs.setString(6, objType);

			String	fullISIndex = inputXML.getValueOf("ISIndex");
			// ISIndex must hold a '#': "12#3" gives separatorIndex 2, pisIndex "12" and sisIndex
			// "3"; without one, substring(0,-1) throws and the request fails with -1000.
			int separatorIndex = fullISIndex.indexOf("#");

			String pisIndex = fullISIndex.substring(0, separatorIndex);
			String sisIndex = fullISIndex.substring(separatorIndex+1, fullISIndex.length());
			
			// Zero or negative halves are sent as NULL, so "0#5" binds NULL and 5; non-numeric
			// halves fail with -1012.
			if (Integer.parseInt(pisIndex) > 0)
					cs.setInt(7,Integer.parseInt(pisIndex)); 
			else
				cs.setNull(7,Types.INTEGER); 
			
			if (Integer.parseInt(sisIndex) > 0)
					cs.setInt(8,Integer.parseInt(sisIndex)); 
			else
				cs.setNull(8,Types.INTEGER); 
			
			String newObjectName = inputXML.getValueOf("NewObjectName");
			// An empty NewObjectName is sent as NULL.
			if (!newObjectName.equals(""))
				cs.setString(9, newObjectName);
			else
				cs.setNull(9, Types.CHAR);

			cs.registerOutParameter(10,Types.INTEGER);
			cs.registerOutParameter(11,oracle.jdbc.OracleTypes.CURSOR);
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
			cs.execute();

			int ret = cs.getInt(10);  
			objset = null;
			outputXML = new StringBuffer(500);
			outputXML.append(p.createOutputFile("NGOModifyAttachment"));
			outputXML.append(p.writeValueOf("Status",String.valueOf(ret)));
			if( ret < 0 ) 
				outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)));
			else{
				objset = (ResultSet)cs.getObject(11);
				if ( objset != null ){  
					while (objset.next()){
						/**
						* OutputXML is generated here 
						**/
						outputXML.append("<Attachment>\n");
						
						// Reads columns 2 to 7; a NULL column is written as a null value.
						String strdata = objset.getString(2);
						outputXML.append(p.writeValueOf("ObjectIndex",(objset.wasNull())? null: strdata.trim()));
						
						strdata = objset.getString(3);
						outputXML.append(p.writeValueOf("ObjectType",(objset.wasNull())? null: strdata.trim()));
						
						strdata = objset.getString(4);
						outputXML.append(p.writeValueOf("PageNo",(objset.wasNull())? null: strdata.trim()));
                        
						String ISIndex;
						// This rebuilds "primary#secondary"; a NULL primary or secondary drops
						// ISIndex altogether.
						String pIndex = objset.getString(5);
						ISIndex = pIndex + "#";

						ISIndex += objset.getString(6);
						// Concatenation turns a null pIndex into the text "null", so pIndex is
						// tested directly, while wasNull here reports only on column 6.
						outputXML.append(p.writeValueOf("ISIndex",(pIndex == null || objset.wasNull())? null: ISIndex.trim()));

						strdata = objset.getString(7);
						outputXML.append(p.writeValueOf("AttachmentName",(objset.wasNull())? null: strdata.trim()));

                        outputXML.append("</Attachment>\n");
					}
				}
			}

			if(objset != null)
			{
				// Closing here and nulling the reference keeps finally from closing the cursor
				// again.
				objset.close();
				objset = null;
			}
			
			outputXML.append(p.closeOutputFile("NGOModifyAttachment"));
			objset = null;
			
		}
		catch(SQLException sqlex){	DatabaseTransactionServer.errorlog.debug("" , sqlex );
		// When the driver gives no vendor code, the sub-code is built from the SQLState text and
		// raw state; otherwise it is the driver message.
		mainCode = -1003;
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
		
		try{ if( objset != null )
			objset.close();
		}
		catch(Exception e){}
		try{ if( cs != null )
			cs.close();
		}
		catch(Exception e){}
		// Unlike the success path, nothing is rolled back here; the exception is simply thrown
		// with the mapped code.
		if (mainCode != 0)
			throw new JTSException(mainCode,subErrCode);
	}
	// Reached only when mainCode is 0, so outputXML has been built.
	return outputXML.toString();
}
}
