/*
 * Registers a form through the PRTRegisterForm stored procedure in a manually committed
 * transaction and returns the procedure's status plus the rows it hands back. Request values fill
 * the input parameters, with blanks sent as SQL NULL. Parameter 9 carries the status, 10 a cursor
 * of form rows, and 8 a BLOB that is filled with the request's FormBuffer after the call. A
 * negative status rolls back and adds an Error message. Otherwise the rows become Form elements,
 * the BLOB is written and the work is committed. Failures are mapped to a main code and sub code
 * and rethrown as JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;


public class NGORegisterForm extends NGOServerInterface
{
	public String execute(Connection dbCon, XMLParser parser, XMLGenerator generator ) throws JTSException
	{
		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXML = null;
		CallableStatement callStmt = null;

		try
		{
			// Auto-commit is off so that the procedure's changes and the later BLOB write are
			// committed or rolled back together.
			dbCon.setAutoCommit(false);
			callStmt = dbCon.prepareCall("{call PRTRegisterForm(?,?,?,?,?,?,?,?,?,?,?,?)}");
			String binClassName = null;
			byte[] binByte = null;

			// The class named for this cabinet is loaded by reflection further down to write the
			// BLOB, and only when FormBuffer is non-empty.
			binClassName = ServerProperty.getReference().getBinClassName(parser.getValueOf("CabinetName"));
			// A non-numeric UserDBId raises NumberFormatException, which is reported as main code
			// -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			callStmt.setInt(1, userDBId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);

			String inputValue = parser.getValueOf("CreationDateTime");
			if (!inputValue.equals(""))
				callStmt.setString(3, inputValue);
			else
				callStmt.setNull(3, Types.CHAR);

			inputValue = parser.getValueOf("DataDefIndex");
			// A blank DataDefIndex is sent as 0 rather than NULL, e.g. "" becomes setInt(4, 0).
			callStmt.setInt(4, Integer.parseInt(inputValue.equals("") ? "0" : inputValue));

			inputValue = parser.getValueOf("FormName");
			if (!inputValue.equals(""))
			{
				callStmt.setString(5, inputValue);
			}
			else
				callStmt.setNull(5, Types.CHAR);

			inputValue = parser.getValueOf("FormType");
			if (!inputValue.equals(""))
			{
				callStmt.setString(6, inputValue);
			}
			else
				callStmt.setNull(6, Types.CHAR);

			inputValue = parser.getValueOf("Comment");
			if (!inputValue.equals(""))
			{
				callStmt.setString(7, inputValue);
			}
			else
				callStmt.setNull(7, Types.CHAR);
			

			// Duplicate name handling
			String strDupin = parser.getValueOf("DuplicateName");
			if (!strDupin.equals(""))
			{
				callStmt.setString(11, strDupin);
			}
			else
				callStmt.setNull(11, Types.CHAR);

			// When present, NameLength must parse as an int: "12" binds 12, "" binds NULL and
			// "abc" ends the request with -1012.
			String strNameLength = parser.getValueOf("NameLength");
			if (!strNameLength.equals(""))
				callStmt.setInt(12, Integer.parseInt(strNameLength));
			else
				callStmt.setNull(12, Types.INTEGER);


			// Parameters 8 to 10 are outputs; 8 is written to through SetBinaryObject after
			// execute rather than read.
			callStmt.registerOutParameter(8, Types.BLOB);
			callStmt.registerOutParameter(9, Types.INTEGER);
			callStmt.registerOutParameter(10, OracleTypes.CURSOR);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			callStmt.execute();
			
			 outputXML = new StringBuffer(500);
		     outputXML.append(generator.createOutputFile("NGORegisterForm"));
		     int result =callStmt.getInt(9);
		        
		        outputXML.append(generator.writeValueOf("Status", String.valueOf(result)));
		         // A negative status is an error code that JTSDBError turns into text for this
		         // user; the transaction is rolled back, and no rows or BLOB are handled.
		         if (result < 0) 
			 {
		         	outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(result, dbCon, userDBId)));
		         	dbCon.rollback();
		      	}
		         else
		         {
			         ResultSet rs = (ResultSet) callStmt.getObject(10);
			         if (rs != null) 
			         {
			        	 while(rs.next())
			        	 {
			        		 outputXML.append("<Form>\n");
				        	 outputXML.append(generator.writeValueOf("FormIndex", rs.getString(1)));
			        		 outputXML.append(generator.writeValueOf("FormName", rs.getString(2)));
			        		 outputXML.append(generator.writeValueOf("FormType", rs.getString(3)));
			        		 outputXML.append(generator.writeValueOf("Owner", rs.getString(4)));
			        		 outputXML.append(generator.writeValueOf("CreationDateTime", rs.getString(5)));
			        		 outputXML.append(generator.writeValueOf("RevisedDateTime",rs.getString(6)));
			        		 outputXML.append(generator.writeValueOf("AccessedDateTime",rs.getString(7)));
			        		 outputXML.append(generator.writeValueOf("DataDefIndex", rs.getString(8)));
			        		 String col	= rs.getString(9);
			        		 // wasNull is checked right after each getString, so SQL NULL in the
			        		 // optional columns 9, 10, 13 and 14 is passed on as null.
			        		 outputXML.append(generator.writeValueOf("Comment",rs.wasNull()?null:col));
			        		 col= rs.getString(10);
			        		 outputXML.append(generator.writeValueOf("DataDefName", rs.wasNull()?null:col));
			        		 outputXML.append(generator.writeValueOf("Locked",rs.getString(11)));
			        		 outputXML.append(generator.writeValueOf("LockedBy",rs.getString(12)));
			        		 col= rs.getString(13);
			        		 outputXML.append(generator.writeValueOf("LockMessage",rs.wasNull()?null:col));
			        		 col= rs.getString(14);
			        		 outputXML.append(generator.writeValueOf("LockByUser",rs.wasNull()?null:col));
			        		 outputXML.append("</Form>\n");
			        	 }
			        	 rs.close();
			         }
			                        	 
		        
                  	
		        String	parserValue = parser.getValueOf("FormBuffer", "Binary");
		        binByte = new byte[parserValue.length()];
		        // Only the byte length matters here: an empty FormBuffer gives zero bytes, so no
		        // BLOB is written but the commit still runs.
		        binByte = parserValue.getBytes(DatabaseTransactionServer.charSet); 

				try 
				{
					 if (binByte.length > 0 ) {
						 ((LargeObjectInterface) Class.forName(binClassName).newInstance()).SetBinaryObject(callStmt, 8, parserValue);

					 }
					 dbCon.commit(); 
				}				
				catch (Exception e) 
				{
					dbCon.rollback();
					throw e;
				}
		         }
	         outputXML.append(generator.closeOutputFile("NGORegisterForm"));
				 
				 if(callStmt != null)
					 callStmt.close();
				 // Clearing callStmt keeps the finally block from closing it a second time.
				 callStmt = null;
		}
		catch (SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			mainCode = -1003;
			// With error code 0, only state 08S01 gets the JTSSQLError text plus the state; any
			// other state keeps the driver's message.
			if (se.getErrorCode() == 0) 
			{
				if("08S01".equalsIgnoreCase(se.getSQLState()) ){ // describe the generic JDBC communication failure state
					subCode = new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
				}
				else
					subCode = se.getMessage();
					
			}				
			else
				subCode = se.getMessage();
		}
		catch (NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("", ne);
			mainCode = -1012;
			subCode = ne.toString();
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode = -1001;
			subCode = npe.toString();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
		}
		catch (Error ae)
		{
			DatabaseTransactionServer.errorlog.debug("", ae);
			mainCode = -1000;
			subCode = ae.toString();
			
		}
		finally
		{
			//Close the statement
			try
			{
				if (callStmt != null)
				{
					callStmt.close();
					callStmt = null;
				}
			} catch (Exception ignored) 	{
				
			}
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}

		return outputXML.toString();
	}
}
