/*
 * Handles one lock request by calling the stored procedure PRTProcessLocks and turning its result
 * rows into response XML. The request is parsed first: user id, lock time, lock type, version,
 * object type and index, and message. These are bound to the procedure along with the static
 * server host name, and the query timeout is taken from the cabinet's server property. Each
 * returned row yields a Status element, followed either by an Error (plus lock owner and message
 * for some codes) or by the lock Type. Any exception becomes a numeric code, and after the
 * statement is closed it is rethrown as JTSException.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOProcessLocks extends NGOServerInterface
{
	public String execute( Connection con,XMLParser objInXMLParser, XMLGenerator objXMLGen)
	throws JTSException
	{
	 	StringBuffer outputXML = null;
	 	CallableStatement cstmt = null;
	 	int errCode =0;
	 	String errDesc = null;

	 	try
		{
			int userDBId = Integer.parseInt(objInXMLParser.getValueOf("UserDBId"));
			String lockdatetime	= objInXMLParser.getValueOf("CurrentDateTime");
	 	 	String alloyLockType = objInXMLParser.getValueOf("Type");
			String versionNo = objInXMLParser.getValueOf("VersionNo");
			String scale = "0.0";
			// Example: "3.25" has its dot at index 1, so substring(0,3) gives "3.2"; "4" has no
			// dot and stays "4". An empty version leaves scale at "0.0".
			if (!versionNo.equals(""))
			{
				// keep one digit after the decimal point
			            versionNo = (versionNo.indexOf('.') < 0 ? versionNo : versionNo.substring(0,versionNo.indexOf('.')+2));
			
                            scale=versionNo;
		}
			// A non-numeric version makes BigDecimal throw NumberFormatException, which is
			// reported as -1012.
			BigDecimal versionNumber = new BigDecimal(scale);
			// Only the first character is used. An empty ObjectType makes charAt throw, and that
			// lands in the generic Exception branch as -1000.
			char objectType = objInXMLParser.getValueOf("ObjectType").charAt(0);
			int objectIndex = Integer.parseInt(objInXMLParser.getValueOf("ObjectIndex"));
	 	 	String lockMessage = objInXMLParser.getValueOf("LockMessage");

	 	 	cstmt = con.prepareCall("exec PRTProcessLocks ?,?,?,?,?,?,?,?");

			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// An empty CurrentDateTime is bound as SQL NULL rather than as an empty string.
			if(!lockdatetime.equals(""))
				cstmt.setString(3,lockdatetime);
			else
				cstmt.setNull(3,Types.CHAR);
			cstmt.setBigDecimal(4,versionNumber);
			// Both single-character codes are sent with a trailing space, so "W" goes out as "W ".
			cstmt.setString(5,alloyLockType + " ");
			cstmt.setString(6,objectType + " ");
			cstmt.setInt(7,objectIndex);
			cstmt.setString(8,lockMessage);
	 	 	cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInXMLParser.getValueOf("CabinetName")));
	 	 	cstmt.execute();

			ResultSet rs = null;
			String alloyLockedBy,sLockMessage;
			int dbStatus;

			outputXML = new StringBuffer(500);

			outputXML.append(objXMLGen.createOutputFile("NGOProcessLocks"));
			// Only the first result set is read. Every row appends its own Status, so two rows
			// give two Status elements.
			rs = cstmt.getResultSet();
	 	 	if(rs!=null)
			{
				while(rs.next())
				{
					dbStatus = rs.getInt(1);
					outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(dbStatus)));
					alloyLockType = rs.getString(2);
					// The Error text comes from JTSDBError, looked up by status code on the same
					// connection for this user.
					if(dbStatus < 0)
					{
						outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
						//if lock already exist/lock already released in other session
						if(dbStatus== -50021 || dbStatus==-50026 || dbStatus== -50147|| dbStatus== -50190 || dbStatus==-50192)
						{
							alloyLockedBy = rs.getString(3);
							// wasNull is checked straight after each getString, so a NULL column
							// is written as null instead of being trimmed.
							outputXML.append(objXMLGen.writeValueOf("LockByUser", rs.wasNull()?null:alloyLockedBy.trim()));
							sLockMessage  = rs.getString(4);
							outputXML.append(objXMLGen.writeValueOf("LockMessage", rs.wasNull()?null:sLockMessage.trim()));
						}
					}else {
						// On success, column 2 replaces the request's lock type. A NULL there is
						// written as the literal text "null".
						if(alloyLockType == null)
							outputXML.append(objXMLGen.writeValueOf("Type", "null"));
						else
							outputXML.append(objXMLGen.writeValueOf("Type", alloyLockType.trim()));
					}	
				}
			}
			if(rs!=null)
				rs.close();
			rs = null;
			outputXML.append(objXMLGen.closeOutputFile("NGOProcessLocks"));
		}catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// SQLException maps to -1003. With vendor code 0 the text is built from the SQL state,
			// otherwise the driver message is used.
			errCode = -1003;
			if (sqle.getErrorCode()== 0)
			{
			errDesc = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")" ;
					}else{
			 		errDesc = sqle.getMessage(); 		
						}
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode=-1001;
		}
	 	catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errDesc = ex.toString();
		}
		catch (Error ex)
		{
			errCode = -1000;
			errDesc = ex.toString();
		}
		finally
		{
			try
			{
				if (cstmt != null)
					cstmt.close();
			}catch (Exception ex){}
			// The exception is thrown from finally, after the statement is closed, so the return
			// below runs only when nothing failed.
			if(errCode!=0)
			{
	 			throw new JTSException(errCode,errDesc);
			}
		}
		return outputXML.toString();
	}
}
