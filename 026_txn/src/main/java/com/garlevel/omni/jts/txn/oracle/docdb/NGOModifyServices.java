/*
 * Modifies one service entry by calling PRTModifyServices with values read from the request, and
 * replies with the procedure's status. ServiceType, HostName and DBName are sent as SQL NULL when
 * empty, and Comment is sent as a character stream or a NULL LONGVARCHAR. A negative status adds
 * an Error text to the reply. Any exception is logged where a handler does so, mapped to a
 * negative code and rethrown as JTSException after the statement is closed.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOModifyServices extends NGOServerInterface{
	public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	{ 
		StringBuffer xmlData 		= null; 
		
		CallableStatement cstmt  		= null;
		int userDBId					= 0;
		int status						= 0;
		String sdata					= null;
		String errDesc					= null;

		int errorCode 					= 0;
		String errorMsg					= null;
		
		  
		  
		
		  
		 try
    	  {
				cstmt	= con.prepareCall("{call PRTModifyServices(?,?,?,?,?,?,?,?,?)}");
				
				userDBId=  Integer.parseInt(parser.getValueOf("UserDBId"));
				cstmt.setInt(1,userDBId);
				
				cstmt.setString(2,DatabaseTransactionServer.hostName);
				
				// ServiceIndex must fit a short. A value such as 40000, or a non-numeric one,
				// throws NumberFormatException and ends with -1012.
				cstmt.setShort(3,Short.parseShort(parser.getValueOf("ServiceIndex")));
				sdata=parser.getValueOf("ServiceType");
				// For each optional text, an empty value is bound as SQL NULL of type CHAR instead
				// of an empty string.
				if(sdata.equals(""))
					cstmt.setNull(4,Types.CHAR);
				else
					cstmt.setString(4,sdata);
				sdata=parser.getValueOf("HostName");
				if(sdata.equals(""))
					cstmt.setNull(5,Types.CHAR);
				else
					cstmt.setString(5,sdata);
				sdata=parser.getValueOf("DBName");
			    if(sdata.equals(""))
			    		cstmt.setNull(6,Types.CHAR);
				else
			    		cstmt.setString(6,sdata);
				sdata=parser.getValueOf("Comment");
				// A non-empty Comment is streamed with its length, and an empty one becomes NULL
				// LONGVARCHAR.
				if(!sdata.equals("")){
					cstmt.setCharacterStream(7,new StringReader(sdata),sdata.length());
				    }
				else
				    cstmt.setNull(7,Types.LONGVARCHAR);
				
				cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
				// -10: Oracle cursor type
				cstmt.registerOutParameter(9, -10);
				
				cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
				cstmt.execute();
	
				// The status comes from parameter 8. The reply holds only Status, plus Error when
				// the status is negative.
				status=cstmt.getInt(8);
				xmlData=new StringBuffer();
				xmlData.append(generator.createOutputFile("NGOModifyServices"));
				xmlData.append(generator.writeValueOf("Status", String.valueOf(status)));
				
				if(status<0){
					errDesc=JTSDBError.getMessage(status,con,userDBId);
					xmlData.append(generator.writeValueOf("Error", errDesc));
				}
				xmlData.append(generator.closeOutputFile("NGOModifyServices"));
    		}
			catch(SQLException sqle)
    		{
				DatabaseTransactionServer.errorlog.debug("", sqle);
    			errorCode = -1003;

    			// A vendor error code of 0 gives the JTSSQLError text for the SQLState plus the
    			// state in parentheses; any other code keeps the driver message.
    			if(sqle.getErrorCode()==0)
    				errorMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
    			else
    				errorMsg = sqle.getMessage();
    		}

    		catch(NumberFormatException nfe)
    		{
				DatabaseTransactionServer.errorlog.debug("", nfe);
    			errorCode = -1012;
    		}
    		catch(NullPointerException npe)
    		{
				DatabaseTransactionServer.errorlog.debug("", npe);
    			errorCode = -1001;
    		}
    		catch(Exception exp)
    		{
				DatabaseTransactionServer.errorlog.debug("", exp);
    			errorCode = -1000;  
    			errorMsg  = exp.toString();    			
    		}
    		catch(Error err)
    		{
    			// Unlike the other handlers, an Error is not logged here; it is only mapped to
    			// -1000 with its text.
    			errorCode = -1000;
	          
    			errorMsg  = err.toString();
    		}
    		finally
    		{
    			try
    			{
    				if(cstmt != null) cstmt.close();
    			}
    			catch(Exception excp){}

    			// Because this throws from finally, the return below runs only when no handler set
    			// an error code.
    			if(errorCode != 0)
    				throw new JTSException(errorCode , errorMsg);
    		}
		return xmlData.toString();
	}
}
