/*
 * Fetches one form through the PRTGetForm stored procedure and renders the result as an XML reply.
 * execute reads the user id, optional current date-time, form index and cabinet name from the
 * parsed request, binds them with the server host name, runs the call and reads the integer status
 * from parameter 5. A negative status produces an Error element. Otherwise each row of the cursor
 * in parameter 6 becomes a Form element, with its blob decoded to text. Any exception is turned
 * into a numeric code and rethrown as a JTSException from the finally block, after the statement
 * is closed.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetForm extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator xmlGenerator) throws JTSException 
	{
        StringBuffer output = null;
		CallableStatement istmtGetForm = null;
		int error = 0;
		String extraInfo = null;

		try 
		{
			// Both numeric inputs are parsed before any statement is prepared, so non-numeric text
			// fails early with NumberFormatException and is reported as -1012.
			int userDBId			= Integer.parseInt(parser.getValueOf("UserDBId"));
			String currentDateTime	= parser.getValueOf("CurrentDateTime");
			int formIndex			= Integer.parseInt(parser.getValueOf("FormIndex"));
			
			istmtGetForm = con.prepareCall("{call PRTGetForm(?,?,?,?,?,?)}");
			
			istmtGetForm.setInt(1, userDBId);
			istmtGetForm.setString(2, DatabaseTransactionServer.hostName);
			// An empty CurrentDateTime is bound as SQL NULL. If getValueOf returned null, equals
			// would throw and the request would fail with -1001.
			if(currentDateTime.equals(""))
				istmtGetForm.setNull(3, Types.CHAR);
			else
				istmtGetForm.setString(3, currentDateTime);
			istmtGetForm.setInt(4, formIndex);
			istmtGetForm.registerOutParameter(5, Types.INTEGER); //Status
			istmtGetForm.registerOutParameter(5, Types.INTEGER); //Status
			istmtGetForm.registerOutParameter(6, -10);//OracleTypes.CURSOR
					
			// The timeout is looked up by cabinet name, so each cabinet can have its own limit.
			istmtGetForm.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));	
			istmtGetForm.execute();
					
			byte[] buffer = new byte[512];
            InputStream is = null;
            StringBuffer finalBuffer = null;
			ResultSet rsGetForm = null;

			// The status is always written right after the root element, on both the success path
			// and the error path.
			int status = istmtGetForm.getInt(5);
			output = new StringBuffer(500);
			output.append(xmlGenerator.createOutputFile("NGOGetForm"));
			output.append(xmlGenerator.writeValueOf("Status",String.valueOf(status)));

			// On a negative status the cursor in parameter 6 is never opened, so the reply holds
			// only Status and Error.
			if(status < 0) 
			{ 
				output.append(xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			else
			{
				// The cursor comes back as a generic object and is cast to ResultSet. If it is
				// null, the reply holds Status with no Form elements.
				rsGetForm = (ResultSet)istmtGetForm.getObject(6);
				if(rsGetForm != null)
				{
					while(rsGetForm.next()) 
					{
						output.append("<Form>\n");
						java.sql.Blob formBlob = rsGetForm.getBlob(1);	//Form
						finalBuffer = null;
						// Reads the form data in 512-byte chunks until read returns -1, then decodes
						// all of it at once with the server character set. An empty blob gives an empty
						// FormBuffer, a NULL one none.
						if (formBlob != null)
						{
							is = formBlob.getBinaryStream();
							ByteArrayOutputStream formBytes = new ByteArrayOutputStream();
							try
							{
								while (true) 
								{ 
							    	// read may return fewer than 512 bytes, so only the first
							    	// length bytes are copied. For example, a 1200-byte blob is
							    	// read as 512, 512 and 176 bytes, and then -1 ends the loop.
							    	buffer = new byte[512];
							    	int length;
							    	if ((length = is.read(buffer)) == -1) 
							    		break;
									formBytes.write(buffer,0,length);
								}
							}
							finally
							{
								// Closing in finally releases the blob stream even when read
								// throws partway through.
								is.close();
							}
							finalBuffer = new StringBuffer(new String(formBytes.toByteArray(),DatabaseTransactionServer.charSet));
						}
						// The decoded text is passed with the "Binary" argument, and null is
						// passed when the blob column was NULL.
						output.append(xmlGenerator.writeValueOf("FormBuffer",finalBuffer == null ? null : finalBuffer.toString(),"Binary"));	//Form
						String val;

						// Columns 2 to 15 map by position to fixed element names, so the
						// procedure's cursor column order must match. Each value is trimmed, and a
						// NULL column is passed as null.
						output.append(xmlGenerator.writeValueOf("FormIndex",(val = rsGetForm.getString(2)) == null ? null : val.trim()));	//FormIndex
						output.append(xmlGenerator.writeValueOf("FormName",(val = rsGetForm.getString(3)) == null ? null : val.trim())); //FormName				
						output.append(xmlGenerator.writeValueOf("FormType",(val = rsGetForm.getString(4)) == null ? null : val.trim()));				 //FormType
						output.append(xmlGenerator.writeValueOf("Owner",(val = rsGetForm.getString(5)) == null ? null : val.trim()));						  //Owner

						output.append(xmlGenerator.writeValueOf("CreationDateTime",(val = rsGetForm.getString(6)) == null ? null : val.trim()));
						output.append(xmlGenerator.writeValueOf("RevisedDateTime",(val = rsGetForm.getString(7)) == null ? null : val.trim()));				  
						output.append(xmlGenerator.writeValueOf("AccessedDateTime",(val = rsGetForm.getString(8)) == null ? null : val.trim()));				  
						output.append(xmlGenerator.writeValueOf("DataDefIndex",(val = rsGetForm.getString(9)) == null ? null : val.trim()));		//DataDefIndex
						output.append(xmlGenerator.writeValueOf("Comment",(val = rsGetForm.getString(10)) == null ? null : val.trim())); //Comment

						output.append(xmlGenerator.writeValueOf("DataDefName",(val = rsGetForm.getString(11)) == null ? null : val.trim()));				 //DataDefName
						output.append(xmlGenerator.writeValueOf("LockedBy",(val = rsGetForm.getString(12)) == null ? null : val.trim())); //LockedBy
						output.append(xmlGenerator.writeValueOf("LockByUser",(val = rsGetForm.getString(13)) == null ? null : val.trim()));				   //LockByUser
						output.append(xmlGenerator.writeValueOf("LockMessage",(val = rsGetForm.getString(14)) == null ? null : val.trim()));				   //LockMessage
 						output.append(xmlGenerator.writeValueOf("Locked",(val = rsGetForm.getString(15)) == null ? null : val.trim())); //Locked
						
						output.append("</Form>\n");
					}
				}
			}

			// The result set is closed here only on the normal path. The statement itself is
			// closed in the finally block.
			if(rsGetForm != null)
			{
				rsGetForm.close();
				rsGetForm = null;
			}
            output.append(xmlGenerator.closeOutputFile("NGOGetForm"));
		}
		catch(SQLException se) 			
		{ 
			// A vendor error code of 0 carries no database message, so the text is built from the
			// SQLState through JTSSQLError and suffixed with "(SQL State : <state>)". Otherwise
			// the driver message is used.
			DatabaseTransactionServer.errorlog.debug("",se);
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
			DatabaseTransactionServer.errorlog.debug("",ne);
			error = -1012;	//invalid number
		}
		catch(NullPointerException npe) 
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			error = -1001;	//null pointer
		}
        catch(Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1000;	//unexpected error
			extraInfo = e.toString();
        }
        catch(Error e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			error = -1000;	//unexpected error
			extraInfo = e.toString();
        }
		finally
		{
			// The statement is closed before the exception is thrown, and close failures are
			// ignored so the original error code is what the caller sees.
			try { if (istmtGetForm != null) istmtGetForm.close(); }catch (Exception e) { }

			if(error != 0) 
				throw new JTSException(error,extraInfo);
		}

		// This line is only reached when error is 0, so output was fully built and closed.
		return output.toString();
    }

}
