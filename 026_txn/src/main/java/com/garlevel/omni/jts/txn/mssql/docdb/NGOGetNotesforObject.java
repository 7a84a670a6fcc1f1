/*
 * Fetches the note links for one object by calling the PRTGetNotesforObject procedure and turns
 * the result into an XML response. The user database id, object index and object type from the
 * request become three of the four procedure parameters, and the server host name is the second;
 * empty inputs are sent as SQL NULL. The first result set carries a status. A negative status
 * yields an Error element; otherwise the next result set is written as LinkObject elements,
 * followed by their count. Any caught failure becomes a JTSException with a numeric code, thrown
 * after the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetNotesforObject extends NGOServerInterface 
{
	public String execute(Connection con,XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException

	{
		StringBuffer std_out=null;
		CallableStatement callStmt=null;
		ResultSet rset=null;

		int ret_code=0;
		String retType=null;

		try
		{
			int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String objIndex=xmlParser.getValueOf("ObjectIndex");
			// An empty ObjectIndex and an explicit 0 both become 0 here, so both are sent as a
			// NULL third parameter below.
			int objectIndex=objIndex.equals("")?0:Integer.parseInt(objIndex.trim());
			String objType=xmlParser.getValueOf("ObjectType");
			// Only the first character of ObjectType is used, so "DOC" is sent as "D". Empty input
			// becomes the NUL character, which means SQL NULL below.
			char objectType=objType.equals("")?'\0':objType.charAt(0);

			callStmt=con.prepareCall("exec PRTGetNotesforObject ?,?,?,?");
			callStmt.setInt(1,userDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);
			if(objectIndex==0)
				callStmt.setNull(3,Types.INTEGER);
			else
				callStmt.setInt(3,objectIndex);
			if(objectType=='\0')
				callStmt.setNull(4,Types.CHAR);
			else
				callStmt.setString(4,String.valueOf(objectType));

			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callStmt.execute();

			int status=0;
			java.sql.SQLWarning war=null;

			rset=callStmt.getResultSet();
			if (rset!=null) 
			{
				// If the status set has several rows, the first column of the last row is kept.
				while(rset.next())
				{
					status=rset.getInt(1);
				}
			}

			std_out= new StringBuffer(500);
			std_out.append(xmlGen.createOutputFile("NGOGetNotesforObject"));
			std_out.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			if(status < 0)
			{
				// The error text is looked up from the negative status on the same connection for
				// this user database.
				std_out.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			else
			{
				int noOfObjects=0;

				// The link rows come from the result set after the status set. If there is none,
				// no LinkObjects element is written and NoOfObjects is 0.
				if(callStmt.getMoreResults())
				{
					rset=callStmt.getResultSet();
					std_out.append("<LinkObjects>\n");
					while(rset.next())
					{
						noOfObjects++;
						std_out.append("<LinkObject>\n");

						String temp=rset.getString(1);
						// wasNull is checked right after getString on the same column, so trim is
						// never called on a SQL NULL value.
						std_out.append(xmlGen.writeValueOf("ObjectIndex",rset.wasNull()?null:temp.trim()));
						std_out.append(xmlGen.writeValueOf("NoteIndex", rset.getString(2)));		
						temp	=	rset.getString(3);
						std_out.append(xmlGen.writeValueOf("ObjectType",rset.wasNull()?null:temp.trim()));
						temp	=	rset.getString(4);
						std_out.append(xmlGen.writeValueOf("NoteNo",rset.wasNull()?null:temp.trim()));
						temp	=	rset.getString(5);
						std_out.append(xmlGen.writeValueOf("NoteDocID", rset.wasNull()?null:temp.trim()));
						temp	=	rset.getString(6);
						std_out.append(xmlGen.writeValueOf("NoteFolID", rset.wasNull()?null:temp.trim()));
						std_out.append("</LinkObject>\n");
					}
					std_out.append("</LinkObjects>\n");
				}
				std_out.append(xmlGen.writeValueOf("NoOfObjects",String.valueOf(noOfObjects)));
			}
			rset.close();
			rset = null;
			std_out.append(xmlGen.closeOutputFile("NGOGetNotesforObject"));
			xmlParser = null;
			xmlGen = null;
		}
		catch(SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			ret_code=-1003;
			// A vendor error code of 0 means the driver gave no server error number, so the
			// message is built from the SQLState text instead.
			if(ex.getErrorCode()==0)
				retType=new StringBuffer().append((new JTSSQLError(ex.getSQLState())).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
			else
				retType=ex.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			ret_code=-1012;
		}
		catch(NullPointerException nEX) 
		{
			DatabaseTransactionServer.errorlog.debug("",nEX);
			ret_code = -1001;
		}
		catch(Exception exception) 
		{
			DatabaseTransactionServer.errorlog.debug("",exception);
			ret_code = -1000;
			retType=exception.toString();
		}
		catch(Error err)
		{
			ret_code = -1000;
			retType=err.toString();
		}
		finally
		{
			try
			{
				if (callStmt!=null)
					callStmt.close();
			}
			catch (Exception ex){}

			// Because this throws from finally, the return below runs only when nothing was
			// caught, and std_out is then always set.
			if(ret_code!=0)
				throw (new JTSException(ret_code,retType));
		}
		return  std_out.toString();

	}
}
