/*
 * Sends a document's version number and optional comment to the PRTModifyDocumentVersion stored
 * procedure and reports its status as XML. execute parses the user, document and version values,
 * binds them, and reads three outputs: the status, then a locking user and message that are read
 * only for the listed lock codes. Any negative status adds an Error element; a status of zero or
 * more yields Status alone. Caught failures become a JTSException with a numeric code, thrown from
 * finally after the statement is closed.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOModifyDocumentVersion extends NGOServerInterface{
	/**
	* Executes the input XML to modify Document version
	*@param con Connection
	*@param inputXML The input XML
	*@param p The XMLGenrator object
	*@return The generated Output XML
	*@exception Throws an exception 
	*/ 
	public String execute(Connection con, XMLParser inputXML,XMLGenerator p )throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		
		String subErrCode = null;
		int mainCode = 0;
		
		try{
			
			int userDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(inputXML.getValueOf("DocumentIndex"));
			String verNo = inputXML.getValueOf("VersionNo");
			// The version is cut one digit after the point, so "1.25" becomes "1.2"; an empty
			// VersionNo makes new BigDecimal("") throw, reported as -1012.
			BigDecimal versionNumber = new BigDecimal(verNo.indexOf(".") < 0 ? verNo : verNo.substring(0,verNo.indexOf(".")+2));
			String verComment = inputXML.getValueOf("VersionComment",true);
						
			// Parameters 1 to 5 are inputs; 6 is the status, 7 the locking user and 8 the lock
			// message.
			cs = con.prepareCall("{call PRTModifyDocumentVersion(?,?,?,?,?,?,?,?)}");

			cs.setInt(1,userDBId);
			cs.setString(2,DatabaseTransactionServer.hostName);
			cs.setInt(3,docIndex);
			cs.setBigDecimal(4, versionNumber);
						
			// An empty comment is sent as NULL.
			if (verComment.equals("")) 
				cs.setNull(5, Types.CHAR);
			else
				cs.setString(5, verComment);
			
			cs.registerOutParameter(6, Types.INTEGER);
			cs.registerOutParameter(7, Types.INTEGER);
			cs.registerOutParameter(8, Types.CHAR);
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
			
			cs.execute();
			int ret = cs.getInt(6);

			outputXML = new StringBuffer();
			
			outputXML.append(p.createOutputFile("NGOModifyDocumentVersion"));
			outputXML.append(p.writeValueOf("Status",String.valueOf(ret)));
			
			if(ret < 0 ){
				// lock related status codes carry the locking user and message
				if(ret == -50021 || ret == -50026 || ret == -50147 || ret == -50190){
					int lockByUser =  cs.getInt(7);
					outputXML.append(p.writeValueOf("LockByUser",String.valueOf(lockByUser)));
					String lockMessage =  cs.getString(8);
					// wasNull reports on parameter 8, read just before; a NULL message is written
					// as a null value.
					outputXML.append(p.writeValueOf("LockMessage",(cs.wasNull())? null: lockMessage.trim()));
					// Without a lock message, the error text comes from JTSDBError for the status
					// code.
					if (lockMessage == null)
						outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)) );
					else
						outputXML.append(p.writeValueOf("Error",lockMessage.trim()) );
				}
				else										   
					outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)));
			}
			outputXML.append(p.closeOutputFile("NGOModifyDocumentVersion"));
		}
		catch(SQLException sqlex){
			DatabaseTransactionServer.errorlog.debug("" , sqlex );
			mainCode = -1003;
			// When the driver gives no vendor code, the sub-code is built from the SQLState text
			// and raw state; otherwise it is the driver message.
			if (sqlex.getErrorCode()==0)	
				subErrCode = new StringBuffer().append(
					(new JTSSQLError(sqlex.getSQLState())).getMessage()).append("(SQL State : ").append(sqlex.getSQLState()).append(")") .toString();
			else
				subErrCode =sqlex.getMessage();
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
			
			try{ if( cs != null ) cs.close();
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
