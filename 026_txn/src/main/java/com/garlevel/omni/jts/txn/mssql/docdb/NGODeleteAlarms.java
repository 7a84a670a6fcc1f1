/*
 * Deletes alarms by index through PRTDeleteAlarmList, which takes the user id, the host name and
 * ten string parameters of comma-separated alarm indexes. execute joins every AlarmIndex value
 * into one comma-terminated string, then regroups the tokens into chunks kept within 255
 * characters. The first ten chunks are bound to parameters 3 to 12, and CHAR nulls are bound to
 * the parameters left without a chunk. The first column of the first result row becomes the Status
 * in the XML reply. Errors are mapped to negative codes and thrown as JTSException after the
 * statement is closed.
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
import java.util.StringTokenizer;

public class NGODeleteAlarms extends NGOServerInterface
{
	public NGODeleteAlarms(){}
   
	public String execute(Connection con,XMLParser parser,XMLGenerator generator)throws JTSException
	{
		StringBuffer            sb 								= null;
		StringBuffer			strInputAlarmIndex				= null;

        CallableStatement       handleExecuteQuery				= null;
        ResultSet				resultSet						= null;
        int 					dwError 						= 0;
        int 					userDBId 						= 0;
        String 		 			errMessage 						= null;
		
		try
		{
			// A missing or non-numeric UserDBId leads to code -1012.
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			
			int a_alarmcount = parser.getNoOfFields("AlarmIndex");

			// Every index is followed by a comma; e.g. indexes 4, 17 and 9 give "4,17,9,", and the
			// tokenizer below skips the empty text after the trailing comma.
			strInputAlarmIndex = new StringBuffer(parser.getFirstValueOf("AlarmIndex"));
			strInputAlarmIndex.append(",");
			for (int index=1; index<a_alarmcount; index++)
			{
				strInputAlarmIndex.append(parser.getNextValueOf("AlarmIndex"));
				strInputAlarmIndex.append(",");
			}
			
			
			// Parameters 1 and 2 are the user id and host name; 3 to 12 take the chunks.
			handleExecuteQuery = con.prepareCall("exec PRTDeleteAlarmList ?,?,?,?,?,?,?,?,?,?,?,?");
			handleExecuteQuery.setInt(1,userDBId);
			handleExecuteQuery.setString(2,DatabaseTransactionServer.hostName);
			String delim = ",";
			// group the indexes into chunks of less than 255 characters, separated by '·'
			StringTokenizer st = new StringTokenizer(new String(strInputAlarmIndex),delim);
			StringBuffer sb2 = new StringBuffer();
			StringBuffer listIndex = new StringBuffer();
			while(st.hasMoreElements())
			{
				String strTempIndx = st.nextToken();
				// A token joins the current chunk only while the chunk length plus the token
				// length is under 255. The comma added after it is not counted, so a chunk can
				// reach 255 characters including that comma. E.g. a 250-character chunk and a
				// 5-character token give 255, which is not under 255, so the chunk is closed with
				// '·' and the token starts a new one.
				if(sb2.length()+strTempIndx.length()<255)
				{
					sb2.append(strTempIndx);
					sb2.append(delim);
				}
				else
				{
					listIndex.append(sb2.toString());
					listIndex.append('·');
					sb2=new StringBuffer();
					sb2.append(strTempIndx);
					sb2.append(delim);
				}
			}
			// The last open chunk is closed the same way. When there were no tokens at all,
			// listIndex is only '·', the tokenizer below yields nothing, and parameters 3 to 12
			// are all bound as null.
			listIndex.append(sb2.toString());
			listIndex.append('·');
			// The ten blocks below take the chunks in order for parameters 3 through 12; once the
			// chunks run out, each remaining parameter is bound as a CHAR null.
			st=  new StringTokenizer(listIndex.toString(), "·");
			String strToken = null;
			String strTemp= new String();
			strTemp="";
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(3,strToken);
				else
					handleExecuteQuery.setNull(3,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(3,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(4,strToken);
				else
					handleExecuteQuery.setNull(4,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(4,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(5,strToken);
				else
					handleExecuteQuery.setNull(5,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(5,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(6,strToken);
				else
					handleExecuteQuery.setNull(6,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(6,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(7,strToken);
				else
					handleExecuteQuery.setNull(7,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(7,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(8,strToken);
				else
					handleExecuteQuery.setNull(8,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(8,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(9,strToken);
				else
					handleExecuteQuery.setNull(9,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(9,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(10,strToken);
				else
					handleExecuteQuery.setNull(10,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(10,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(11,strToken);
				else
					handleExecuteQuery.setNull(11,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(11,java.sql.Types.CHAR);
			if(st.hasMoreElements()) 
			{
				if((strToken = st.nextToken()) != strTemp)
					handleExecuteQuery.setString(12,strToken);
				else
					handleExecuteQuery.setNull(12,java.sql.Types.CHAR);
			}
			else
				handleExecuteQuery.setNull(12,java.sql.Types.CHAR);
			// The timeout is looked up per CabinetName.
			handleExecuteQuery.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			handleExecuteQuery.execute();
			resultSet = handleExecuteQuery.getResultSet();			
			String strLastIndex = "";
			// Status stays 0 when the call returns no result set or no row, so the reply then
			// carries no Error.
			int status = 0;
			if( resultSet != null && resultSet.next() )
			{	
			    status = resultSet.getInt(1);
			}
			sb = new StringBuffer(500);
			sb.append(generator.createOutputFile("NGODeleteAlarms"));
			sb.append(generator.writeValueOf("Status", String.valueOf(status)));
			// A negative status gets its text from JTSDBError, which uses the connection and the
			// user id.
			if(status<0)
				sb.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			sb.append(generator.closeOutputFile("NGODeleteAlarms"));
			handleExecuteQuery.close();
			handleExecuteQuery = null;
		
		}
		catch( SQLException SQLExp )
		{
            DatabaseTransactionServer.errorlog.debug("",SQLExp);
			dwError = -1003;
			// An error code of 0 with SQL state 08S01 gets the JTSSQLError message plus the state.
			// Other zero-code errors leave errMessage null, and a nonzero code passes the driver
			// message through; the code is always -1003.
			if(SQLExp.getErrorCode()==0)
			{
				if(SQLExp.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlerrobj = new JTSSQLError(SQLExp.getSQLState());
					errMessage =  (new StringBuffer().append(sqlerrobj.getMessage()).append("(SQL State : ").append(SQLExp.getSQLState()).append(")")).toString();
				}
			}
			else
			{
				errMessage = SQLExp.getMessage();
			}
		}
        catch(NumberFormatException t)
        {
            DatabaseTransactionServer.errorlog.debug("",t);
			dwError = -1012;
        }
		catch( NullPointerException NullExp )
		{
            DatabaseTransactionServer.errorlog.debug("",NullExp);
			dwError = -1001;
		}
		catch( Exception e)
		{
            DatabaseTransactionServer.errorlog.debug("",e);
			dwError = -1000;
			errMessage = e.toString();
		}
		catch (java.lang.Error objError)
		{
			dwError = -1000;
			errMessage = objError.toString();
		}
		finally
		{
			// A failure while closing is ignored here. A nonzero dwError then replaces the reply
			// with a JTSException.
			try
			{
				if( handleExecuteQuery != null )
				{
					handleExecuteQuery.close();
					handleExecuteQuery = null;
				}
			}
            catch(Exception E1)
            {}

			if( dwError != 0 )
			{
				throw new JTSException(dwError,errMessage);			
			}
			else
			{
				return sb.toString();
			}
		}
	}
	
}
