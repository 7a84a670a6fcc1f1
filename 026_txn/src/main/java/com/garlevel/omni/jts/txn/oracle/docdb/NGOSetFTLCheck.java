/*
 * Sets the FTLCheck column of PDBLICENSE to Y or N, on behalf of a user who belongs to group 2.
 * execute first resolves the caller through PRTCheckUser, which yields the cabinet user index and
 * a status. A zero status triggers a PDBGroupMember lookup, and a missing membership becomes
 * status -50012. When the status is not negative the license table is updated; otherwise an Error
 * element is written. The Status element and closing tag are appended in the finally block, and a
 * JTSException follows when an exception was mapped to a code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOSetFTLCheck extends NGOServerInterface 
{

	/**
	*
	* Internal procedure to execute the related SQL calls.
	*
	* @param conObj java.sql.Connection
	* @param objXMLParser XMLParser
	* @param xmlGenObject XMLGenerator
	* @return      String
	* @exception   JTSException
	******************************************************************	
	*/

	public String execute(Connection conObj, XMLParser objXMLParser ,XMLGenerator xmlGenObject)
													throws JTSException 
	{

		//Local variable Declarations	
		StringBuffer strOutputXmL = null;
		String errString = null;
		CallableStatement cStmt = null;

		ResultSet rs = null;
		ResultSet rs1 = null;
		Statement stmt1=null;

		Object objRs = null;
		int errorCode	=	0;
		int resStatusNo	=	0;
		
		try
		{
			int nCabinetUserIndex		= 0;

			cStmt = conObj.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			
			int nUserDBId	 = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));

			// After trimming, anything but Y in either case becomes N, so only those two letters
			// reach the update text.
			String BypassSPFTLCheck = objXMLParser.getValueOf("FTLCheck").trim().toUpperCase();
			if(!BypassSPFTLCheck.equalsIgnoreCase("Y"))BypassSPFTLCheck = "N";		

			cStmt.setInt(1,nUserDBId);
			cStmt.setString(2,DatabaseTransactionServer.hostName);
			// Out parameter 3 is the cabinet user index used in the membership query and out
			// parameter 5 is the status. Parameter 4 is registered but not read here.
			cStmt.registerOutParameter(3,java.sql.Types.INTEGER);
			cStmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cStmt.registerOutParameter(5,java.sql.Types.INTEGER);
			cStmt.execute();
			nCabinetUserIndex	= cStmt.getInt(3);
			resStatusNo			= cStmt.getInt(5);				
		
			strOutputXmL = new StringBuffer(100);			
			strOutputXmL.append( xmlGenObject.createOutputFile("NGOSetFTLCheck") );
			stmt1 = conObj.createStatement();
					
			// Only a zero status runs the membership lookup; a negative status goes straight to
			// the Error element.
			if(resStatusNo == 0)
			{
				// Only members of group 2 may change the FTL check
				rs = stmt1.executeQuery("SELECT UserIndex FROM PDBGroupMember WHERE UserIndex = "+nCabinetUserIndex+" AND GroupIndex = 2" );
				if(!rs.next())
				{
					resStatusNo = -50012;
				}
				else
				{
					rs.close();
				}
			}

			if(resStatusNo < 0)
			strOutputXmL.append(xmlGenObject.writeValueOf("Error",JTSDBError.getMessage(resStatusNo,conObj, nUserDBId)));
			else
			{			
				// Without a WHERE clause this sets FTLCheck on every row of PDBLICENSE.
				stmt1.executeUpdate("Update PDBLICENSE set FTLCheck = '"+BypassSPFTLCheck+"'");
				
			}
		
			objRs = null;
			errString = null;


			// Resources are closed here on success and again in finally. Under JDBC, closing an
			// already closed result set or statement has no effect.
			if (rs != null)
			{
				rs.close();
			}
			if (rs1 != null)
			{
				rs1.close();
			}
			if (stmt1 != null)
			{
				stmt1.close();
			}
			if (cStmt != null)
			{
				cStmt.close();
			}
			
		}//End Try Block
		catch (SQLException sqleObject)
		{
			DatabaseTransactionServer.errorlog.debug("",sqleObject);
			errorCode = -1003;				

			// Any SQLState with vendor code 0 is turned into a JTSSQLError message followed by the
			// state in parentheses.
			if(sqleObject.getErrorCode() == 0)
			{
				errString = new StringBuffer().append(new JTSSQLError(sqleObject.getSQLState()).getMessage()).append("(SQL State : ").append(sqleObject.getSQLState()).append(")").toString();						
			}
			else
			{
				errString = sqleObject.getMessage();
			}
		}
		catch (NumberFormatException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorCode			=   -1012;
		}
		catch (NullPointerException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorCode			=   -1001;

		}
		catch (Exception Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorCode			=   -1000;
			errString		=   Exception.toString();
		}
		catch (java.lang.Error er)
		{			
			DatabaseTransactionServer.errorlog.debug("",er);
			errorCode			=   -1000;
			errString		=   er.toString();
		}
		finally
		{
			// If the failure came before strOutputXmL was created, appending Status throws a
			// NullPointerException that the inner catch swallows, and the JTSException below is
			// still thrown. On success the Error element, when present, comes before Status in the
			// output.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (rs1 != null)
				{
					rs1.close();
				}
				if (stmt1 != null)
				{
					stmt1.close();
				}
				if (cStmt != null)
				{
					cStmt.close();
				}
					//Returning  the output or generating  the errors
					strOutputXmL.append(xmlGenObject.writeValueOf( "Status", String.valueOf(resStatusNo)));
					strOutputXmL.append(xmlGenObject.closeOutputFile("NGOSetFTLCheck"));
				}
			catch (Exception Exception)
			{
				//Eat Exception
			}	
		}//End Finally

		// Thrown after finally, so any partly built document is discarded.
		if (errorCode != 0)
		{
			
			throw new JTSException(errorCode,errString);
		}
		
		return strOutputXmL.toString();
	} //End Execute
}
