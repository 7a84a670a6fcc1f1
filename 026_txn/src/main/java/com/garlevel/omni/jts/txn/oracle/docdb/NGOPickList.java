/*
 * Fetches one page of pick-list values for a data-definition field through the PRTPickList stored
 * procedure and returns them as XML. execute binds 8 inputs and registers 4 outputs at the
 * positions fixed by the constants below, runs the call once, and then writes the counts and the
 * values from the returned cursor. The procedure status selects one of three reply shapes, and any
 * exception is logged and rethrown as a JTSException with a numeric code.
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

public class NGOPickList extends NGOServerInterface
{
	public String execute(Connection con, XMLParser inputData, XMLGenerator output) throws JTSException
	{
		CallableStatement callStmt = null;
		ResultSet rs = null;
		int errCode = 0;
		String errMsg = null;
		StringBuffer outputBuf = null;
	
		try
		{	
			callStmt = con.prepareCall("{call PRTPickList(?,?,?,?,?,?,?,?,?,?,?,?)}");
	
			// UserDBId, DataDefIndex and FieldIndex are required integers. An empty or non-numeric
			// value fails the request with -1012.
			int userDBId = Integer.parseInt(inputData.getValueOf("UserDBId"));
			callStmt.setInt(IN_USERDBID,userDBId); //userid
			callStmt.setString(IN_COMPUTERNAME, DatabaseTransactionServer.hostName); //host name
			callStmt.setInt(IN_DATADEFINDEX, Integer.parseInt(inputData.getValueOf("DataDefIndex"))); //Data Definition Index
			callStmt.setString(IN_OBJECTTYPE, inputData.getValueOf("ObjectType")); //object type
			callStmt.setInt(IN_FIELDINDEX, Integer.parseInt(inputData.getValueOf("FieldIndex"))); //Index Id
	
			String prefixString = inputData.getValueOf("PrefixString");
			// Each '?' becomes '_' and each '*' becomes '%', which are the single- and
			// multi-character wildcards of SQL LIKE, so "AB*?" is sent as "AB%_". An empty prefix
			// is sent as NULL.
			if(!prefixString.equals(""))
				callStmt.setString(IN_PREFIXSTRING, prefixString.replace('?','_').replace('*','%')); //Index Value
			else
				callStmt.setNull(IN_PREFIXSTRING, Types.CHAR); //Index Value
	
			String startFrom = inputData.getValueOf("StartFrom");
			// StartFrom must fit in a short when given; an empty value is sent as NULL.
			if(!startFrom.equals(""))
				callStmt.setShort(IN_STARTFROM, Short.parseShort(startFrom));
			else
				callStmt.setNull(IN_STARTFROM, Types.INTEGER);
	
			String noOfRecordsToFetch = inputData.getValueOf("NoOfRecordsToFetch");
			if(noOfRecordsToFetch.equals(""))
				callStmt.setInt(IN_NOOFRECORDSTOFETCH,DatabaseTransactionServer.batchSize);
			else	
			{
				int noOfRecordsFetched = Integer.parseInt(noOfRecordsToFetch);
				// The fetch size is capped at the server batchSize. With a batchSize of 100, "250"
				// and "-5" both send 100, "40" sends 40, "0" sends 0, and an empty value sends
				// 100.
				if((noOfRecordsFetched < 0) || (noOfRecordsFetched > DatabaseTransactionServer.batchSize))	
					noOfRecordsFetched = DatabaseTransactionServer.batchSize;
				
				callStmt.setInt(IN_NOOFRECORDSTOFETCH,noOfRecordsFetched); //No of records to be fetched
			}
				
			callStmt.registerOutParameter(OUT_NOOFRECORDSFETCHED, Types.SMALLINT);//no of records fetched
			callStmt.registerOutParameter(OUT_TOTALNOOFRECORDS, Types.SMALLINT); //total no of records
			callStmt.registerOutParameter(OUT_STATUS, Types.INTEGER); //Status ,successful or failure
			callStmt.registerOutParameter(OUT_FIELDVALUES, ORACLE_CURSOR_TYPE); //the Pick List Values
	
			//Timeout value for the Statement
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputData.getValueOf("CabinetName")));
			callStmt.execute();
			outputBuf = new StringBuffer(500);
			outputBuf.append(output.createOutputFile("NGOPickList"));
			int status = callStmt.getInt(OUT_STATUS);
			// Any non-negative status is reported as "0". The two counts are read as strings from
			// their SMALLINT outputs.
			if(status >= 0)
			{
				outputBuf.append(output.writeValueOf("Status", "0"));
				outputBuf.append(output.writeValueOf("NoOfRecordsFetched", callStmt.getString(OUT_NOOFRECORDSFETCHED)));
				outputBuf.append(output.writeValueOf("TotalNoOfRecords", callStmt.getString(OUT_TOTALNOOFRECORDS)));
	
				rs = (ResultSet)callStmt.getObject(OUT_FIELDVALUES);
				// A null cursor leaves out the Fields element but keeps the counts.
				if(rs != null)
				{
					outputBuf.append("<Fields>\n");
					while (rs.next())
					{	
						String fieldValue = rs.getString(1); //Index Value
						outputBuf.append(output.writeValueOf("FieldValue", (rs.wasNull() ? null : fieldValue)));
					}
					outputBuf.append("</Fields>\n");
					rs.close();
				}
			}
			else if(status == -50112)
			{
				// Status -50112 is turned into a successful reply with zero records and no Error
				// element.
				outputBuf.append(output.writeValueOf("Status", "0"));
				outputBuf.append(output.writeValueOf("NoOfRecordsFetched", "0"));
				outputBuf.append(output.writeValueOf("TotalNoOfRecords", "0"));
			}
			else
			{
				// Any other negative status carries its code and the text JTSDBError looks up for
				// this user.
				outputBuf.append(output.writeValueOf("Status", String.valueOf(status)));
				outputBuf.append(output.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
	
			outputBuf.append(output.closeOutputFile("NGOPickList"));
			// Closing here and setting the reference to null keeps finally from closing the
			// statement a second time.
			callStmt.close();
			callStmt = null;
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// A driver code of 0 with SQLState 08S01 gets its message from JTSSQLError, followed
			// by the state. A code of 0 with any other state leaves the message null, and a
			// nonzero code uses the driver message.
			if( e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					errMsg = (new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage())).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errMsg = e.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;
			errMsg = e.toString();
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
			errMsg = e.toString();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error e)
		{
			errCode = -1000;
			errMsg = e.toString();
		}
		finally
		{
			try
			{
				if(callStmt != null)
					callStmt.close();
			}
			catch(Exception e){}
			// The exception is raised after the close, so the statement is released first; the
			// return below runs only when no catch fired.
			if(errCode != 0)
				throw new JTSException(errCode, errMsg);
		}
		return outputBuf.toString();
	}

	/**
	 * Positions 1 to 8 are inputs and 9 to 12 are outputs, matching the 12 placeholders in order.
	 */
	private final static int IN_USERDBID = 1;
	private final static int IN_COMPUTERNAME = 2;
	private final static int IN_DATADEFINDEX = 3;
	private final static int IN_OBJECTTYPE = 4;
	private final static int IN_FIELDINDEX = 5;
	private final static int IN_PREFIXSTRING = 6;
	private final static int IN_STARTFROM = 7;
	private final static int IN_NOOFRECORDSTOFETCH = 8;
	private final static int OUT_NOOFRECORDSFETCHED = 9;
	private final static int OUT_TOTALNOOFRECORDS = 10;
	private final static int OUT_STATUS = 11;
	private final static int OUT_FIELDVALUES = 12;

	//Oracle cursor type (OracleTypes.CURSOR)
	private final static int ORACLE_CURSOR_TYPE = -10;
}
