/*
 * Deletes a user's address lists by calling the PRTDeleteAddressLists stored procedure and returns
 * an XML reply holding the status it reports. execute reads UserDBId, packs every AddressList
 * entry's ListIndex and ListName into one delimited string, and binds that string with the host
 * name. It then runs the call with a cabinet-specific timeout and reads the first column of the
 * first row as the status. Any exception is mapped to a negative error code and rethrown as a
 * JTSException from the finally block, after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGODeleteAddressLists extends NGOServerInterface
{
	public NGODeleteAddressLists(){}
   
	public String execute(Connection con,XMLParser parser,XMLGenerator generator)throws JTSException
	{
		CallableStatement handle = null;
		int err = 0;
        String errStr = null;
		ResultSet resultSetHandle = null;
        StringBuffer strbXMLOutput = null;
        int userDBId = 0;

        try
        {
            // A missing or non-numeric UserDBId ends up in the NumberFormatException branch with
            // code -1012.
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			handle = con.prepareCall("exec PRTDeleteAddressLists ?,?,?");
		    handle.setInt(1,userDBId);
			handle.setString(2,DatabaseTransactionServer.hostName);

			// The first pair is read with getFirstValueOf and the loop reads the other count minus
			// one pairs with getNextValueOf, so the cursor calls must stay in this order; e.g.
			// three lists give index1, Char255, name1, Char252, then the same for the second and
			// third.
			int a_listcount = parser.getNoOfFields("AddressList");

            // each entry is written as ListIndex, Char255, ListName, Char252
            StringBuffer strInputAddrList = new StringBuffer();

			strInputAddrList.append(parser.getFirstValueOf("ListIndex"));
			strInputAddrList.append(JTSConstant.Char255);
			strInputAddrList.append(parser.getFirstValueOf("ListName"));
			strInputAddrList.append(JTSConstant.Char252);

			for (int index=0; index<a_listcount-1; index++)
			{
				strInputAddrList.append(parser.getNextValueOf("ListIndex"));
				strInputAddrList.append(JTSConstant.Char255);
				strInputAddrList.append(parser.getNextValueOf("ListName"));
				strInputAddrList.append(JTSConstant.Char252);
			}
            // With no entries the built string is not sent, and parameter 3 is bound as a
            // LONGVARCHAR null instead.
            if(a_listcount == 0)
                handle.setNull(3,java.sql.Types.LONGVARCHAR);
			else
                handle.setCharacterStream(3,new StringReader(strInputAddrList.toString()),strInputAddrList.length());
            // The timeout is looked up per CabinetName from the server properties.
            handle.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			handle.execute();
            resultSetHandle = handle.getResultSet();
            // Status stays -1 when the procedure returns no result set or no row, so the reply
            // then also carries an Error.
            int status = -1;
            
			if(resultSetHandle != null && resultSetHandle.next())
				status =resultSetHandle.getInt(1);

			strbXMLOutput = new StringBuffer(500);
			strbXMLOutput.append(generator.createOutputFile("NGODeleteAddressLists"));
			strbXMLOutput.append(generator.writeValueOf("Status", String.valueOf(status)));
			// A negative status gets its message from JTSDBError, which is given the connection
			// and the user id.
			if(status<0)
				strbXMLOutput.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));

			strbXMLOutput.append(generator.closeOutputFile("NGODeleteAddressLists"));
			handle.close();
			handle = null;
        }
        catch(SQLException SQLExp)
        {
            DatabaseTransactionServer.errorlog.debug("",SQLExp);
            err = -1003;
            // A SQLException with error code 0 and SQL state 08S01 gets the JTSSQLError message
            // plus the state; any other zero-code case leaves errStr null, so only the code -1003
            // is reported.
            if(SQLExp.getErrorCode()==0)
            {
                if(SQLExp.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError sqlerrobj = new JTSSQLError(SQLExp.getSQLState());
                    errStr = (new StringBuffer().append(sqlerrobj.getMessage()).append("(SQL State : ").append(SQLExp.getSQLState()).append(")")).toString();
                }
            }
            else
            {
                errStr = SQLExp.getMessage();
            }
        }
        catch(NumberFormatException t)
        {
            DatabaseTransactionServer.errorlog.debug("",t);
            err = -1012;
        }
        catch(NullPointerException excep)
        {
            DatabaseTransactionServer.errorlog.debug("",excep);
            err = -1001;
            DatabaseTransactionServer.errorlog.debug("",excep);
        }
        catch(Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("",e);
            err = -1000;
            errStr = e.toString();
        }
        catch(java.lang.Error objError)
        {
            err = -1000;
            errStr = objError.toString();
        }
        finally
        {
            // This block decides the outcome on every path: a failure while closing is ignored,
            // and a nonzero err becomes a JTSException in place of the XML reply.
            try
            {
                if(handle!=null)
                {
                    handle.close();
                    handle = null;
                }
            }
            catch(Exception exp){}
            if (err!=0)
                throw new JTSException(err,errStr);
            else
                return strbXMLOutput.toString();
        }
    }
}
