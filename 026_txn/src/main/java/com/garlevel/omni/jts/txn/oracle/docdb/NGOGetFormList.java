/*
 * Lists the forms of one data definition, one page at a time, through the PRTGetFormList stored
 * procedure, and returns them as XML. execute parses the user id, data definition index and paging
 * values, caps the page size at the server batch size, runs the call and reads the status from
 * parameter 6. The status -50112 is reported as an empty success with zero counts. Other negative
 * values produce an Error element. On success the cursor in parameter 9 is written as Form
 * elements inside Forms, followed by the fetched and total counts from parameters 7 and 8.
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

public class NGOGetFormList extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator xmlGenerator) throws JTSException 
	{
        StringBuffer output = null;
		CallableStatement istmtGetFormList = null;
		int error = 0;
		String extraInfo = null;

		try 
		{
			int userDBId			= Integer.parseInt(parser.getValueOf("UserDBId"));
			int dataDefIndex		= Integer.parseInt(parser.getValueOf("DataDefIndex"));		
			// The paging values are parsed as short, so text outside -32768..32767 throws
			// NumberFormatException and is reported as -1012.
			short startFrom		    = Short.parseShort(parser.getValueOf("StartFrom"));
			short noOfRecordsToFetch= Short.parseShort(parser.getValueOf("NoOfRecordsToFetch"));

			// The page size is the smaller of the request and the server batch size. For example,
			// a request for 100 with a batch size of 50 asks for 50, and a request for 20 asks for
			// 20.
			short batchLimit = noOfRecordsToFetch < (short) DatabaseTransactionServer.batchSize ? noOfRecordsToFetch : (short)DatabaseTransactionServer.batchSize;
     
			istmtGetFormList = con.prepareCall("{call PRTGetFormList(?,?,?,?,?,?,?,?,?)}");

			istmtGetFormList.setInt(1, userDBId);
			istmtGetFormList.setString(2, DatabaseTransactionServer.hostName);
			istmtGetFormList.setInt(3, dataDefIndex);
			istmtGetFormList.setShort(4, startFrom);
			istmtGetFormList.setShort(5, batchLimit);
			istmtGetFormList.registerOutParameter(6, Types.INTEGER);	//Status
			istmtGetFormList.registerOutParameter(7, Types.SMALLINT); //NoOfRecordsFetched
			istmtGetFormList.registerOutParameter(8, Types.SMALLINT);	//TotalNoOfRecords
			istmtGetFormList.registerOutParameter(9, -10);//OracleTypes.CURSOR
		
			// This makes the driver pull cursor rows 50 at a time; it does not limit how many rows
			// are returned.
			istmtGetFormList.setFetchSize(50);
			istmtGetFormList.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			istmtGetFormList.execute();

			String val = null;
			int status = istmtGetFormList.getInt(6);
			ResultSet rsGetFormList = null;

			output = new StringBuffer(500);
			output.append(xmlGenerator.createOutputFile("NGOGetFormList"));

			if(status < 0) 
			{
				// This status is rewritten into a normal reply with Status 0 and both counts 0,
				// with no Forms block and no Error element.
				if(status == -50112 )
				{
					output.append(xmlGenerator.writeValueOf("Status", "0"));
					output.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", "0"));					
					output.append(xmlGenerator.writeValueOf("TotalNoOfRecords", "0"));					
				}
				else
				{
					// Every other negative status is passed through together with the message
					// JTSDBError resolves for it on this connection.
					output.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
					output.append(xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
				}
			} 
			else 
			{
				output.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
				// The Forms wrapper is written only when the cursor is non-null. An empty cursor
				// still yields an empty Forms element.
				rsGetFormList = (ResultSet)istmtGetFormList.getObject(9);
				if(rsGetFormList != null)
				{
					output.append("<Forms>\n");
					while(rsGetFormList.next()) 
					{
						output.append("<Form>\n");
						// Columns are read by position: 1 to 9 and then 11 to 15, so column 10 is
						// not read. Each value is trimmed, and NULL passes through as null.
						output.append(xmlGenerator.writeValueOf("FormIndex",(val = rsGetFormList.getString(1)) == null ? null : val.trim()));	//FormIndex
						output.append(xmlGenerator.writeValueOf("FormName",(val = rsGetFormList.getString(2)) == null ? null : val.trim())); //FormName				
						output.append(xmlGenerator.writeValueOf("FormType",(val = rsGetFormList.getString(3)) == null ? null : val.trim()));				 //FormType
						output.append(xmlGenerator.writeValueOf("Owner",(val = rsGetFormList.getString(4)) == null ? null : val.trim()));						  //Owner
						output.append(xmlGenerator.writeValueOf("CreationDateTime",(val = rsGetFormList.getString(5)) == null ? null : val.trim()));
						output.append(xmlGenerator.writeValueOf("RevisedDateTime",(val = rsGetFormList.getString(6)) == null ? null : val.trim()));				  
						output.append(xmlGenerator.writeValueOf("AccessedDateTime",(val = rsGetFormList.getString(7)) == null ? null : val.trim()));				  
						output.append(xmlGenerator.writeValueOf("DataDefIndex",(val = rsGetFormList.getString(8)) == null ? null : val.trim()));		//DataDefIndex
						output.append(xmlGenerator.writeValueOf("Comment",(val = rsGetFormList.getString(9)) == null ? null : val.trim())); //Comment
						output.append(xmlGenerator.writeValueOf("DataDefName",(val = rsGetFormList.getString(11)) == null ? null : val.trim()));				 //DataDefName
						output.append(xmlGenerator.writeValueOf("LockByUser",(val = rsGetFormList.getString(12)) == null ? null : val.trim()));				 //LockByUser
						output.append(xmlGenerator.writeValueOf("Locked",(val = rsGetFormList.getString(13)) == null ? null : val.trim()));				 //Locked
						output.append(xmlGenerator.writeValueOf("LockedBy",(val = rsGetFormList.getString(14)) == null ? null : val.trim()));				 //LockedBy
						output.append(xmlGenerator.writeValueOf("LockMessage",(val = rsGetFormList.getString(15)) == null ? null : val.trim()));				 //LockMessage
						output.append("</Form>\n");
					}
					output.append("</Forms>\n");
				}
                // The counts are the procedure's own out values and are not counted from the rows
                // written above. They are read after the cursor has been consumed.
                output.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(istmtGetFormList.getShort(7)))); //NoOfRecordsFetched
				output.append(xmlGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(istmtGetFormList.getShort(8))));	  //TotalNoOfRecords
			}

			if(rsGetFormList != null)
			{
				rsGetFormList.close();
				rsGetFormList = null;
			}

            output.append(xmlGenerator.closeOutputFile("NGOGetFormList"));
		}
		catch(SQLException se) 			
		{ 
			// For a vendor code of 0 the text comes from the SQLState through JTSSQLError.
			// Otherwise the driver message is used.
			error = -1003;	//database error
			if (se.getErrorCode() == 0)
			{
				JTSSQLError jtsError = new JTSSQLError(se.getSQLState());
				extraInfo = new StringBuffer().append(jtsError.getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			}
			else 
				extraInfo = se.getMessage();

		}
		catch(NumberFormatException ne) 
		{
			// Parsing errors carry no extra text, so only the code reaches the caller.
			error = -1012;	//invalid number
		}
		catch(NullPointerException npe) 
		{
			error = -1001;	//null pointer
		}
        catch(Exception e) 
		{
			error = -1000;	//unexpected error
			extraInfo = e.toString();
        }
        catch(Error e) 
		{
			error = -1000;	//unexpected error
			extraInfo = e.toString();
        }
		finally
		{
			// The statement is closed in every case, and a recorded error is thrown only after the
			// close, so a successful reply is returned only when error is still 0.
			try { if (istmtGetFormList != null) istmtGetFormList.close(); }catch (Exception e) { }

			if(error != 0) 
				throw new JTSException(error,extraInfo);
		}

		return output.toString();
    }

}
