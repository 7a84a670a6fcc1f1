/*
 * Calls the stored procedure PRTGetAliasList to page through keywords and their aliases, and
 * renders them as XML grouped by keyword. execute binds the user id, host name, group index, a
 * delimited keyword list, a start position and a clamped fetch size. It then reads status, fetched
 * count and total count from output parameters 7 to 9, and the rows from cursor 10. Consecutive
 * rows with the same keyword in column 1 merge into one KeywordProperty with several Alias
 * entries, so the grouping needs equal keywords to arrive next to each other. Caught failures
 * become a JTSException once the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOGetAliasList extends NGOServerInterface
{

/**
 * Returns the XML string only when no handler has set errCode; otherwise the finally block throws
 * JTSException.
 */
public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException  
    {
		int errCode = 0;
        String errMsg = null;
        StringBuffer outputXML = null;
        CallableStatement callStmt = null;
        
		try
		{
			String procName = "PRTGetAliasList(?,?,?,?,?,?,?,?,?,?)";
			
			callStmt = con.prepareCall("{call "+ procName + "}");
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			callStmt.setInt(1,userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			
			String strGroupIndex = parser.getValueOf("GroupIndex");
			// An empty GroupIndex binds 0.
			short groupIndex = Short.parseShort((strGroupIndex.equals("") ? "0" : strGroupIndex));
			callStmt.setShort(3,groupIndex);
			
			StringBuffer sbKeys = null;
			
			String strKeys = null;
			
			// All Keyword fields are joined into one string, each followed by JTSConstant.Char255;
			// e.g. A and B give A, Char255, B, Char255. With no Keyword field, parameter 4 is
			// bound as SQL NULL.
			int k = parser.getNoOfFields("Keyword");
			if( k > 0 )
  	    	{
				sbKeys = new StringBuffer(500);
  				sbKeys.append(parser.getFirstValueOf("Keyword"));
  				sbKeys.append(JTSConstant.Char255);
  				// The loop starts at 1 because getFirstValueOf already read the first field;
  				// getNextValueOf then walks the remaining k-1 in order.
  				for( int i=1; i<k; ++i )
  				{
  					sbKeys.append(parser.getNextValueOf("Keyword"));
  					sbKeys.append(JTSConstant.Char255);
  				}
  				
				strKeys = sbKeys.toString();
  				callStmt.setString(4, strKeys);
  			}
  			else
  			{
  				callStmt.setNull(4,Types.LONGVARCHAR);
  			}
  			
  			// StartPos is required; zero or a negative value binds SQL NULL.
  			short strtPos =  Short.parseShort(parser.getValueOf("StartPos"));
			if( strtPos > 0 )
				callStmt.setShort(5,strtPos);
			else
				callStmt.setNull(5,Types.SMALLINT);

			String recordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
			if(recordsToFetch.equals(""))
				callStmt.setShort(6,(short)DatabaseTransactionServer.batchSize);
			else
			{
				short noOfRecordsToFetch = Short.parseShort(recordsToFetch);
				// An empty or out-of-range size falls back to batchSize; e.g. with batchSize 100,
				// a request of 500 or -1 becomes 100, while 20 stays 20.
				if(noOfRecordsToFetch < 0 || noOfRecordsToFetch > (short)DatabaseTransactionServer.batchSize)
					noOfRecordsToFetch = (short)DatabaseTransactionServer.batchSize;
				 callStmt.setShort(6,noOfRecordsToFetch);
			}
			callStmt.registerOutParameter(7,Types.INTEGER);
			callStmt.registerOutParameter(8,Types.INTEGER);
			callStmt.registerOutParameter(9,Types.INTEGER);
			callStmt.registerOutParameter(10,OracleTypes.CURSOR);
			
			/*
				* Get the Query Timeout time of the Cabinet
				* and set it to the current statement
			*/
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			
			callStmt.execute();
			
			int retVal = callStmt.getInt(7);
			int recordsFetched = 0;
			String strTotalRecords="0";
			// Status -50112 is rewritten to 0, so it produces the same reply as success.
			if(retVal == -50112) retVal = 0;
			outputXML = new StringBuffer(500);
	    	outputXML.append(gen.createOutputFile("NGOGetAliasList"));
	    	
	    	outputXML.append(gen.writeValueOf("Status", String.valueOf(retVal)));
			if(retVal < 0)
			{
				outputXML.append(gen.writeValueOf("Error", JTSDBError.getMessage(retVal, con, userDBId)));
			}
			else
	  		{
				recordsFetched = callStmt.getInt(8);
                outputXML.append(gen.writeValueOf("NoOfRecordsFetched", String.valueOf(recordsFetched)));
			  	strTotalRecords = callStmt.getString(9);
                outputXML.append(gen.writeValueOf("TotalNoOfRecords", strTotalRecords));
	  			// Get the Resultset
	  			ResultSet rs = (ResultSet) callStmt.getObject(10);
	  			
				String subTag = "";
				String prevKeyword = null;
  				// The cursor is read only when the procedure reports rows fetched; with 0, no
  				// Keywords element is written.
  				if(recordsFetched > 0 )
  				{
  					outputXML.append("<Keywords>\n");
  					// The first row opens the first group so the loop only compares with
  					// prevKeyword; e.g. rows (K1,a), (K1,b), (K2,c) give K1 with aliases a and b,
  					// then K2 with c.
  					if(rs.next())
  					{
  						outputXML.append("<KeywordProperty>\n");
		    			prevKeyword = rs.getString(1);
  						outputXML.append(gen.writeValueOf("Keyword", (rs.wasNull()?null:prevKeyword)));
  						outputXML.append("<Aliases>\n");
  						outputXML.append(gen.writeValueOf("Alias", (rs.wasNull()?null:rs.getString(3))));
  					}
  					
					while(rs.next())
					{
		    			// A matching keyword adds another Alias to the open group; a different one
		    			// closes that group and opens a new one.
		    			if(rs.getString(1).equals(prevKeyword))
		    			{
  							outputXML.append(gen.writeValueOf("Alias", (rs.wasNull()?null:rs.getString(3))));
					    }
					    else
					    {
					    	// Start a new group for the next keyword
					    	prevKeyword = rs.getString(1);
  							outputXML.append("</Aliases>\n");
  							outputXML.append("</KeywordProperty>\n");
  							outputXML.append("<KeywordProperty>\n");
  							outputXML.append(gen.writeValueOf("Keyword", (rs.wasNull()?null:prevKeyword)));
  							outputXML.append("<Aliases>\n");
  							outputXML.append(gen.writeValueOf("Alias", (rs.wasNull()?null:rs.getString(3))));
					    }

					}
					rs.close();
					// Closes the group left open by the last row, then the Keywords element.
					outputXML.append("</Aliases>\n");
					outputXML.append("</KeywordProperty>\n");
       				outputXML.append("</Keywords>\n");
  				}
			}					
			outputXML.append(gen.closeOutputFile("NGOGetAliasList"));
		}
		//The JTSSQLError class takes as a parameter the SQLState of the
		//SQLException.
		catch (SQLException sqle)
		{
		    DatabaseTransactionServer.errorlog.debug("", sqle);
		    errCode = -1003;
		    // A zero vendor code builds the message from the SQL state through JTSSQLError; any
		    // other code uses the driver's message.
		    if (sqle.getErrorCode() == 0)
		    {
		        errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage())
		        				.append("(SQL State : ")
		        				.append(sqle.getSQLState())
		        				.append(")").toString();

		    }
		    else
		    	errMsg = sqle.getMessage();
		}

		catch (NumberFormatException nfe)
		{
		    DatabaseTransactionServer.errorlog.debug("", nfe);
		    errCode = -1012;
		    errMsg = nfe.toString();
		}

		catch (NullPointerException nfe)
		{
		    DatabaseTransactionServer.errorlog.debug("", nfe);
		    errCode = -1001;
		    errMsg = nfe.toString();
		}

		catch (Exception e)
		{
		    DatabaseTransactionServer.errorlog.debug("", e);
		    errCode = -1000;
		    errMsg = e.toString();
		}
		catch (Error e)
		{
		    DatabaseTransactionServer.errorlog.debug("", e);
		    errCode = -1000;
		    errMsg = e.toString();
		}
		
		finally
		{
			try 
			{
				if(callStmt!=null) callStmt.close();
			}
			catch (Exception e) {}
			
			// Thrown after the close, so the statement is released before the caller sees errCode
			// and errMsg.
			if (errCode != 0)
			throw new JTSException(errCode, errMsg);
		}


		
		return outputXML.toString();
    }

}
