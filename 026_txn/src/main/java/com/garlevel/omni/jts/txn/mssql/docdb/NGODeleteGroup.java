/*
 * Deletes a user group through the PRTDeleteGroup stored procedure and returns the status as XML.
 * execute first reads the maker-checker flag from PDBLicense and then calls the procedure with the
 * user id, host name and group index. When the flag is on and the status is non-negative, the
 * second column is an action id, and the request XML is saved against it in PDBMakerCheckerInfo.
 * The id is then returned in the reply. Failures become numeric codes and are rethrown as
 * JTSException.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGODeleteGroup extends NGOServerInterface
{
	String cabinetName;

	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement callableStmt = null;
		int mainCode= 0;
		String subject= null;
		ResultSet resultSet=null;
		int actionId=0;
		PreparedStatement prpStmt = null;
		String operationXML = null;

		try 
		{
			// Parse Input XML 
			int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			Statement st =  con.createStatement();
			// The flag stays N when the PDBLicense query fails or returns no row, because those
			// errors are swallowed.
			String isMakerCheckerEnabled = "N";
			try{
				ResultSet rs = st.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if(rs.next()){
					// The value is trimmed and then compared case-insensitively with Y below.
					isMakerCheckerEnabled = rs.getString(1).trim();
					rs.close();
				}
			}catch(Exception ex){}
			st.close();
			// The value is parsed as a short, so a value above 32767 throws NumberFormatException
			// and ends as -1012.
			short groupIndex=Short.parseShort(xmlParser.getValueOf("GroupIndex"));

			callableStmt= con.prepareCall("exec " + "PRTDeleteGroup"+" ?,?,?");

			// Set input-parameter(s)
			callableStmt.setInt(1,userDBId);
			callableStmt.setString(2,DatabaseTransactionServer.hostName);
			// A zero or negative group index is sent as NULL.
			if(groupIndex > 0)
				callableStmt.setShort(3,groupIndex);
			else
				callableStmt.setNull(3,java.sql.Types.SMALLINT);

			callableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callableStmt.execute();

			// get output-parameter
			int retVal=-1;

			if((resultSet= callableStmt.getResultSet()) != null)
			{
				// Only the first result row is read.
				if(resultSet.next())
				{
					retVal=resultSet.getInt(1);
					// Both the flag and a non-negative status are required; a negative status
					// skips reading the action id and saving the request.
					if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && retVal >= 0)
					{
						actionId = resultSet.getInt(2);
						// The parser's text form is taken as the request to store against the
						// action id.
						operationXML = xmlParser.toString();
						
						// Failures storing the operation XML end the call in an error instead
						// of the procedure's status and action id.
						try
						{
							prpStmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
							// Stores the request from its first "<NGO" onward. If that tag is
							// absent, substring throws and the call ends in an error.
							prpStmt.setString(1,operationXML.substring(operationXML.indexOf("<NGO")));
							prpStmt.setInt(2,actionId);
							prpStmt.executeUpdate();
							prpStmt.close();
						}
						catch(Exception ex) { throw ex; }					
					}
				}
			}

			resultSet.close(); resultSet=null;

			// generate output xml
			outputXml=new StringBuffer(500);				
			outputXml.append(xmlGen.createOutputFile("NGODeleteGroup"));
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// This is the same condition as above, so ActionId appears only after the request was
			// saved; for example, flag Y with status 0 writes Status 0 and ActionId.
			if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && retVal >= 0)
				outputXml.append(xmlGen.writeValueOf("ActionId", String.valueOf(actionId)));
			// Only negative statuses get an Error element, and positive ones are returned as a
			// plain status.
			if(retVal < 0)
				outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(retVal,con,userDBId)));		
			outputXml.append(xmlGen.closeOutputFile("NGODeleteGroup"));
			callableStmt.close(); callableStmt= null;
		}		
		catch (SQLException sqlExc)
		{
			// The mapping matches the other handlers: -1003 for SQL errors, with a subject only
			// for state 08S01 or a non-zero vendor code.
			mainCode= -1003;
			DatabaseTransactionServer.errorlog.debug("",sqlExc);			
			if(sqlExc.getErrorCode() == 0)
			{
				if( sqlExc.getSQLState().equalsIgnoreCase("08S01") )				
					subject = new StringBuffer().append(new JTSSQLError(sqlExc.getSQLState()).getMessage()).append("(SQL State : ").append(sqlExc.getSQLState()).append(")").toString();
			}	
			else
				subject= sqlExc.getMessage();						
		} 
		catch (NumberFormatException nfntExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nfntExc);			
			mainCode= -1012;
		}		
		catch (NullPointerException nullPtrExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nullPtrExc);	
			mainCode= -1001;
		}
		catch (Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);	
			mainCode= -1000;
			subject= exp.toString();
		}
		catch(Error er)
		{
			DatabaseTransactionServer.errorlog.debug("",er);
			mainCode= -1000;
			subject= er.toString(); 
		}
		finally
		{
			// Both statements are closed here on every path; prpStmt is still open only if the
			// update threw before its own close.
			try { if(callableStmt != null) { callableStmt.close(); callableStmt= null; } if(prpStmt != null) { prpStmt.close(); prpStmt= null; } } catch (Exception  exp) { }
		}
		if(mainCode != 0 )	{ throw new JTSException(mainCode, subject); }
		return outputXml.toString();
	}
}
