/*
 * Calls the PRTRegisterOmniTrack stored procedure for a user, group and folder and returns its
 * integer status, with an error message when the status is negative. Request values are parsed
 * first, each blank optional value replaced by a default. Then all ten parameters are bound and
 * the call runs with the cabinet's query timeout. Any exception is mapped to a numeric main code
 * and rethrown as JTSException after the statement is closed. Number and null-pointer failures
 * carry no sub code.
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
import java.sql.SQLException;
import java.sql.Types;


public class NGORegisterOmniTrack extends NGOServerInterface
{
	public String execute(Connection dbCon, XMLParser parser, XMLGenerator generator)throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement callStmt = null;
		int mainCode = 0 ;
		String subCode = null;
		try
		{
			//input variables
			int userDBId = 0;int folderIndex = 0 ;int actionItemFolderIndex = 0; int imageVolumeIndex = 0;
			short mainGroupIndex = 0; String userName = null;String entryDateTime=null;
			int status = 0;

				userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));

				String value = parser.getValueOf("MainGroupIndex");
				// Blank fields take defaults: MainGroupIndex 0, FolderIndex -2, ImageVolumeIndex
				// -1 and ActionItemFolderIndex -2. MainGroupIndex must fit a short, so "40000"
				// raises NumberFormatException and ends with -1012.
				mainGroupIndex = (value.equals("")?0:Short.parseShort(value));
				
				userName = parser.getValueOf("UserName");

				value = parser.getValueOf("FolderIndex");
				folderIndex = (value.equals("")?-2:Integer.parseInt(value));

				entryDateTime= parser.getValueOf("CurrentDateTime");

				value = parser.getValueOf("ImageVolumeIndex");
				imageVolumeIndex = (value.equals("")?-1:Integer.parseInt(value));

				value = parser.getValueOf("ActionItemFolderIndex");
				actionItemFolderIndex = (value.equals("")?-2:Integer.parseInt(value));


			callStmt =dbCon.prepareCall("{call PRTRegisterOmniTrack(?,?,?,?,?,?,?,?,?,?)}");
			callStmt.setInt(1,userDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);
			callStmt.setString(3,userName);
			callStmt.setShort(4,mainGroupIndex);
			callStmt.setInt(5,folderIndex);

			// A blank date is sent as SQL NULL so the procedure receives no date rather than an
			// empty string.
			if(entryDateTime.equals(""))
				callStmt.setNull(6,Types.LONGVARCHAR);
			else
				callStmt.setString(6,entryDateTime);

			// -1 marks a blank ImageVolumeIndex and is sent as SQL NULL; an explicit -1 in the
			// request is sent as NULL too.
			if(imageVolumeIndex!=-1)
				callStmt.setInt(7,imageVolumeIndex);
			else
				callStmt.setNull(7,Types.INTEGER);

			// Unlike the image volume index, the -2 default here is bound as a plain value, not
			// NULL.
			callStmt.setInt(8,actionItemFolderIndex);
			callStmt.registerOutParameter(9,Types.INTEGER);
			// unicode flag
			if(DatabaseTransactionServer.unicodeFlag)
			{
				callStmt.setString(10,"Y");
			}
			else
			{
				callStmt.setString(10,"N");
			}
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			callStmt.execute();

			status = callStmt.getInt(9);

		 	outputXML = new StringBuffer(100);
			outputXML.append(generator.createOutputFile("NGORegisterOmniTrack"));
			outputXML.append(generator.writeValueOf("Status",String.valueOf(status)));
			// Status is written even when negative; the Error element is added only below zero.
			if(status < 0)
			outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(status,dbCon,userDBId)));
			outputXML.append(generator.closeOutputFile("NGORegisterOmniTrack"));

		}

			catch(SQLException se)
			{
				mainCode = -1003;
				// With vendor error code 0 the sub code comes from the SQL state's JTSSQLError
				// text plus the state; otherwise the driver message is used.
				if(se.getErrorCode() == 0)
					subCode = new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
				else
					subCode = se.getMessage();
			}
			catch(NumberFormatException ne)
			{
				mainCode = -1012;
			}
			catch(NullPointerException npe)
			{
				mainCode = -1001;
			}
			catch(Exception e)
			{
				mainCode = -1000;
				subCode = e.toString();
			}
			catch(Error ae)
			{
				mainCode = -1000;
				subCode = ae.toString();
			}
			finally
			{
				try{
					if(callStmt!=null)
						callStmt.close();
					}
				catch(Exception ignored)
				{}
				// outputXML is null only when an exception was caught, and then this throw keeps
				// the return below from being reached.
				if(mainCode!=0)
					throw new JTSException(mainCode,subCode);
			}
			return outputXML.toString();
		}
	}
