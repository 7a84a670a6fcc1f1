/*
 * Sets up a divert for a cabinet user by passing request values to the PRTSetDivert stored
 * procedure and wrapping the integer status it returns in an NGOSetDivert output document. execute
 * reads each field from the parser and binds it in procedure order. Empty numeric fields become 0,
 * empty dates become SQL NULL and empty flags become a NUL character. A negative status adds an
 * Error element looked up through JTSDBError. Any exception is mapped to a JTSException code after
 * the statement is closed.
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

public class NGOSetDivert extends NGOServerInterface
{
   /**
	*
	* Internal procedure to execute the related SQL calls.
	*
	* @param conObj java.sql.Connection
	* @param xmlParserObject XMLParser
	* @param xmlGenObject XMLGenerator
	* @return      String
	* @exception   JTSException
	******************************************************************	
	*/
	public String execute(Connection conObj, XMLParser xmlParserObject ,XMLGenerator xmlGenObject)
														throws JTSException
	{
		//Local variable Declarations	
		StringBuffer outputXml = null;
		int errorNo = 0;
		String errString = null;
		CallableStatement stmt = null;
		try
		{			
			//Read the input value from the input file.
			int nUserDBId  = Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));

			// Thirteen placeholders: twelve inputs bound below in order, and out parameter 13,
			// which carries the procedure's status.
			stmt 			   = conObj.prepareCall("{call PRTSetDivert(?,?,?,?,?,?,?,?,?,?,?,?,?)}");			
						
			//The Input Parameters Values are stored in the xml variables
            stmt.setInt(1,nUserDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);

			String sCabinetUserIndex = xmlParserObject.getValueOf("UserIndex");
			// An empty user index becomes "0". The value is bound as a short, so text outside
			// -32768..32767, such as "40000", throws NumberFormatException and ends as error
			// -1012.
			if(sCabinetUserIndex.equals("")) sCabinetUserIndex="0";
		
			stmt.setShort(3,Short.parseShort(sCabinetUserIndex));

			String sDataDefIndex = xmlParserObject.getValueOf("DataDefIndex");
			if(sDataDefIndex.equals(""))sDataDefIndex="0";
			stmt.setInt(4,Integer.parseInt(sDataDefIndex));

			String sDiverteeUserIndex = xmlParserObject.getValueOf("DivertedUserIndex");
			if(sDiverteeUserIndex.equals("")) sDiverteeUserIndex="0";
			stmt.setShort(5,Short.parseShort(sDiverteeUserIndex));

			stmt.setString(6,xmlParserObject.getValueOf("DurationFlag"));
						
			String sFromDate = xmlParserObject.getValueOf("FromDate");
			// An empty date goes to the procedure as a NULL of type CHAR rather than as an empty
			// string.
			if(!sFromDate.equals(""))
			stmt.setString(7,sFromDate);
			else
			stmt.setNull(7,java.sql.Types.CHAR);

			String sToDate = xmlParserObject.getValueOf("ToDate");
			if(!sToDate.equals(""))
			stmt.setString(8,sToDate);
			else
			stmt.setNull(8,java.sql.Types.CHAR);		

			String sIncludeCurrent=xmlParserObject.getValueOf("IncludeCurrent");
			// Only the first character of each flag is sent, so "Yes" binds "Y". An empty flag
			// leaves the char at 0 and binds a one-character string holding NUL.
			char cIncludeCurrent = 0;
			if(!sIncludeCurrent.equals(""))
				cIncludeCurrent =  sIncludeCurrent.charAt(0);
			stmt.setString(9,String.valueOf(cIncludeCurrent));

			String sLeaveCopy=xmlParserObject.getValueOf("LeaveCopy");
			char cLeaveCopy = 0;
			if(!sLeaveCopy.equals(""))
				cLeaveCopy =  sLeaveCopy.charAt(0);
			stmt.setString(10,String.valueOf(cLeaveCopy));

			String sConfidential=xmlParserObject.getValueOf("Confidential");
			char cConfidential = 0;
			if(!sConfidential.equals(""))
				cConfidential =  sConfidential.charAt(0);
			stmt.setString(11,String.valueOf(cConfidential));  
			
			String sInformByEmail=xmlParserObject.getValueOf("InformByEmail");
			char cInformByEmail = 0;
			if(!sInformByEmail.equals(""))
				cInformByEmail =  sInformByEmail.charAt(0);
			stmt.setString(12,String.valueOf(cInformByEmail));  	
			stmt.registerOutParameter(13,java.sql.Types.INTEGER);
			
			// The timeout comes from the server settings for the cabinet named in the request.
			stmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( xmlParserObject.getValueOf("CabinetName") ) ); 
			stmt.execute();			
			outputXml = new StringBuffer(500);			
			outputXml.append( xmlGenObject.createOutputFile("NGOSetDivert") );
			int resStatusNo = 0;
			resStatusNo	= stmt.getInt(13);		
			outputXml.append(xmlGenObject.writeValueOf( "Status", String.valueOf(resStatusNo)));
			// Status is always written. An Error message follows only for negative codes, so zero
			// or positive codes produce just the Status element.
			if(resStatusNo < 0)		
			outputXml.append(xmlGenObject.writeValueOf("Error",JTSDBError.getMessage(resStatusNo,conObj, nUserDBId)));
			
			// Append the Closed Output Tag to the output xml.
			outputXml.append(  xmlGenObject.closeOutputFile("NGOSetDivert")  );
			// Closing here and nulling the reference keeps the finally block from closing the
			// statement a second time.
			stmt.close();
			stmt = null;			
		}
		catch(SQLException sqleObject)
		{
			DatabaseTransactionServer.errorlog.debug("",sqleObject);
			errorNo		=	-1003;
				// A zero vendor code with SQLState 08S01 gets a JTSSQLError message tagged with
				// the state. Any other state with code 0 leaves errString null, so the
				// JTSException carries only -1003.
				int nErrVal = sqleObject.getErrorCode();
				if(nErrVal == 0)
				{
					String strSqlState = sqleObject.getSQLState();
	
					if (strSqlState.equalsIgnoreCase("08S01"))
						errString = new StringBuffer().append(new JTSSQLError(strSqlState).getMessage()).append("(SQL State : ").append(strSqlState).append(")").toString();
				}
				else
				{
					errString	= 	sqleObject.getMessage();
				}
		}	
		catch (NumberFormatException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo			=   -1012;
		}
		catch (NullPointerException Exception)
		{
			// Null pointer failures map to -1001 and carry no message text.
			errorNo			=   -1001;
		}
		catch (Exception Exception)
		{
			errorNo			=   -1000;
			errString		=   Exception.toString();
		}
		catch (java.lang.Error er)
		{			
			errorNo			=   -1000;
			errString		=   er.toString();
		}			
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception Exception)
			{			
			}
			//If some error occurred during the processing, throw it with its error code and description
			if (errorNo != 0)
			{					
				// Thrown from finally, after the statement is released, so the caller sees only
				// the JTSException code and text.
				throw new JTSException(errorNo,errString);
			}
		}
	// Reached only when errorNo stayed 0, which means outputXml has been fully built.
	return outputXml.toString();
	}// End of execute
}
