/*
 * Collects the global index fields of a document from up to seven cursors returned by
 * PRTGetGlobalIndexFromDocument and writes them as Field elements inside GlobalIndexes. execute
 * binds the document index and an optional one-character index flag, runs the call and reads the
 * status from parameter 5. writeResultSet drains and closes one cursor and returns its row count.
 * These counts are summed into NoOfRecordsFetched. The flag X or x reads only the first cursor;
 * any other flag reads cursors 6 to 12 in order. The status -50094 is reported as 0 with no
 * fields.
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

public class NGOGetGlobalIndexFromDocument extends NGOServerInterface
{
	/**
	 * Each row becomes a Field element. IndexType and IndexFlag keep only the first character of
	 * their column. Because the conditional has type char, a NULL column gives a one-character
	 * string with char code 0. An empty string would make charAt throw. The cursor is closed after
	 * the last row, and the return value is the number of rows written.
	 */
	public int writeResultSet(ResultSet rset, StringBuffer output, XMLGenerator xmlGenerator) throws SQLException 
	{
		int count = 0;
		String val = null;
		while(rset.next())
		{
			count++;
			output.append("<Field>\n");
			// getInt returns 0 for a SQL NULL id, so a missing id shows as "0".
			output.append(xmlGenerator.writeValueOf("indexId", String.valueOf(rset.getInt(1))));
			output.append(xmlGenerator.writeValueOf("IndexName",(val = rset.getString(2)) == null ? null : val.trim()));					 
			output.append(xmlGenerator.writeValueOf("IndexType",String.valueOf((val = rset.getString(3)) == null ? 0 : val.charAt(0))));	 
			output.append(xmlGenerator.writeValueOf("IndexLength",String.valueOf(rset.getInt(4))));				 
			output.append(xmlGenerator.writeValueOf("IndexFlag",String.valueOf((val = rset.getString(5)) == null ? 0 : val.charAt(0))));						 							
			output.append(xmlGenerator.writeValueOf("IndexValue",(val = rset.getString(6)) == null ? null : val.trim()));	 
			output.append("</Field>\n");
		}
		rset.close();
		return count;
	}

	public String execute(Connection con, XMLParser parser, XMLGenerator xmlGenerator) throws JTSException 
	{
        StringBuffer output = null;
		CallableStatement istmtGetGlobalIndexFromDocument = null;
		int error = 0;
		String extraInfo = null;

		try 
		{
			int userDBId			= Integer.parseInt(parser.getValueOf("UserDBId"));
			int docIndex			= Integer.parseInt(parser.getValueOf("DocumentIndex"));
   			String flagF            = parser.getValueOf("IndexFlag");
			// An empty flag becomes char code 0, which is then bound as SQL NULL. Only the first
			// character of a longer flag is used.
			char indexFlag	 	    = flagF.equals("") ? 0 : flagF.charAt(0);
		
			istmtGetGlobalIndexFromDocument = con.prepareCall("{call PRTGetGlobalIndexFromDocument(?,?,?,?,?,?,?,?,?,?,?,?)}");

			istmtGetGlobalIndexFromDocument.setInt(1, userDBId);
			istmtGetGlobalIndexFromDocument.setString(2, DatabaseTransactionServer.hostName);
			// A document index of zero or less is sent as NULL instead of the number.
			if(docIndex > 0)
			istmtGetGlobalIndexFromDocument.setInt(3, docIndex);	
			else
				istmtGetGlobalIndexFromDocument.setNull(3, Types.INTEGER);	

			if(indexFlag != 0)
				istmtGetGlobalIndexFromDocument.setString(4, String.valueOf(indexFlag));
			else
				istmtGetGlobalIndexFromDocument.setNull(4,Types.CHAR);
			istmtGetGlobalIndexFromDocument.registerOutParameter(5, Types.INTEGER);	//Status
			istmtGetGlobalIndexFromDocument.registerOutParameter(6, -10);	//OracleTypes.CURSOR
			istmtGetGlobalIndexFromDocument.registerOutParameter(7, -10);
			istmtGetGlobalIndexFromDocument.registerOutParameter(8, -10);
			istmtGetGlobalIndexFromDocument.registerOutParameter(9, -10);
			istmtGetGlobalIndexFromDocument.registerOutParameter(10, -10);
			istmtGetGlobalIndexFromDocument.registerOutParameter(11, -10);
			istmtGetGlobalIndexFromDocument.registerOutParameter(12, -10);
			istmtGetGlobalIndexFromDocument.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			istmtGetGlobalIndexFromDocument.execute();
			ResultSet rsGetGlobalIndexFromDocument = null;
			int status = istmtGetGlobalIndexFromDocument.getInt(5);
			int warningcode=0;
			// This status is reported as success, but warningcode stays negative, so no cursor is
			// read and NoOfRecordsFetched is 0.
			if (status == -50094 )
			{
				status = 0;
				warningcode = -50094;
			}
			output = new StringBuffer(500);
			output.append(xmlGenerator.createOutputFile("NGOGetGlobalIndexFromDocument"));
			output.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));

			int noOfRecordsFetched=0;
			if(status < 0) 
			{
				output.append(xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			} 
			else 
			{
				rsGetGlobalIndexFromDocument = null;
				// warningcode is either 0 or -50094, so this branch runs exactly when the status
				// was not rewritten.
				if (warningcode >= 0 )
				{
					output.append("<GlobalIndexes>\n");

					// Cursors are written in parameter order, so the Field elements come out
					// grouped by cursor. The flag X or x limits the reply to the first group.
					if(indexFlag == 'X' || indexFlag == 'x') 
					{
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(6),output,xmlGenerator);
					}
					else
					{
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(6),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(7),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(8),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(9),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(10),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(11),output,xmlGenerator);
						noOfRecordsFetched+=writeResultSet((ResultSet)istmtGetGlobalIndexFromDocument.getObject(12),output,xmlGenerator);
					}
					output.append("</GlobalIndexes>\n");
				}
                // This is the sum of the per-cursor counts. For example, 3 rows in cursor 6 and 2
                // in cursor 9 give 5.
                output.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
			}
            output.append(xmlGenerator.closeOutputFile("NGOGetGlobalIndexFromDocument"));
			// Setting the statement to null after closing it keeps the finally block from closing
			// it a second time.
			istmtGetGlobalIndexFromDocument.close();
			istmtGetGlobalIndexFromDocument = null;
		}
        catch(SQLException se) 			
		{ 
			DatabaseTransactionServer.errorlog.debug("",se);
			error = -1003;	//database error
			if (se.getErrorCode() == 0)
			{
				// With a vendor code of 0, only SQLState 08S01 gets a JTSSQLError message. Any
				// other state leaves extraInfo null.
				if(se.getSQLState().equalsIgnoreCase("08S01") == true)
				{
					JTSSQLError jtsError = new JTSSQLError(se.getSQLState());
					extraInfo = new StringBuffer().append(jtsError.getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
				}
			}
			else 
				extraInfo = se.getMessage();
		}
		catch(NumberFormatException ne) 
		{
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
			// Any close error is ignored so that the recorded error code, if any, is what gets
			// thrown.
			try { if (istmtGetGlobalIndexFromDocument != null) { istmtGetGlobalIndexFromDocument.close(); istmtGetGlobalIndexFromDocument = null; } }catch (Exception e) { }
			if(error != 0) 
				throw new JTSException(error,extraInfo);
		        
		}
			
		return output.toString();
    }
}
