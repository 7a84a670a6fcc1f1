/*
 * Writes binary data for one document page in two steps. First it calls PRTSetDocPageBinData to
 * check the request and obtain a BLOB out parameter. If the returned status is not negative, it
 * loads a per-cabinet class implementing LargeObjectInterface, which writes the request's
 * AnnotationData into that BLOB. Auto-commit is switched off before the call so the procedure's
 * work and the binary write commit together. On any error the finally block rolls back, restores
 * auto-commit and throws a JTSException with a mapped code. The output document holds the status
 * and, for negative codes, an Error message.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOSetDocPageBinData extends NGOServerInterface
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


	public String execute(Connection conObj, XMLParser xmlParserObject, XMLGenerator xmlGenObject)
													throws JTSException
	{
	
		//Local variable Declarations	
		StringBuffer outputXml = null;
		int errorNo = 0;
		String errString = null;
		CallableStatement stmt = null;
        // The BigDecimal version sent to the procedure, derived from the VersionNo field.
        BigDecimal dbVerNo;
		LargeObjectInterface setInterface = null;

		try
		{			
			// Input parameters variable		
			int nUserDBId	=	0;
			int	nDocumentIndex	=	0;
			int nPageNo	=	0;
			int	resStatusNo	=	0;
			String sDocumentIndex = "";
			String	sPageNo = "";
			String	sVersionNo	=	""; 
			String		sAnnotationData = "";

			//Read the input value from the input file.
			nUserDBId       =  Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));

			sDocumentIndex	=	xmlParserObject.getValueOf("DocumentIndex");
			if (sDocumentIndex.equals(""))
				sDocumentIndex = "0";
			nDocumentIndex	=	Integer.parseInt(sDocumentIndex);

			sPageNo         =  xmlParserObject.getValueOf("PageNo");
			if(sPageNo.equals(""))
				sPageNo = "0";
			nPageNo			=  Integer.parseInt( sPageNo );
			
			sVersionNo		=	xmlParserObject.getValueOf("VersionNo");
			// An empty version becomes 0. Otherwise only one digit after the decimal point is
			// kept, so "2.35" becomes "2.3". A value ending at the point, such as "2.", asks for
			// substring(0,3) of a two-character string and fails into error -1000.
			if(sVersionNo.equals(""))
				sVersionNo	=	"0";
			else
				sVersionNo = (sVersionNo.indexOf('.') < 0 ? sVersionNo : sVersionNo.substring(0,sVersionNo.indexOf('.') + 2));
			dbVerNo = new BigDecimal(sVersionNo);

			// The binary-writer class name is configured per cabinet and is instantiated only
			// after a non-negative status.
			String binClassName			=	ServerProperty.getReference().getBinClassName(xmlParserObject.getValueOf("CabinetName"));
						
			stmt = conObj.prepareCall("{call PRTSetDocPageBinData(?,?,?,?,?,?,?)}");

            stmt.setInt                         (1,nUserDBId);
			stmt.setString(2,DatabaseTransactionServer.hostName);

			stmt.setInt               (3,nDocumentIndex);
			stmt.setInt               (4,nPageNo);
			// Auto-commit goes off before execute so that the procedure's changes and the later
			// write through the BLOB out parameter form one transaction. That transaction is
			// committed at the end of the try block or rolled back in finally.
			conObj.setAutoCommit(false);
            stmt.setBigDecimal        (5,dbVerNo);
			stmt.registerOutParameter(6,java.sql.Types.INTEGER);
			// Out parameter 6 is the status; out parameter 7 is the BLOB that the binary data is
			// written into.
			stmt.registerOutParameter(7,java.sql.Types.BLOB);

			stmt.setQueryTimeout( ServerProperty.getReference().getQueryTimeout( xmlParserObject.getValueOf("CabinetName") ) ); 
			stmt.execute();						
			outputXml = new StringBuffer(500);			
			outputXml.append( xmlGenObject.createOutputFile("NGOSetDocPageBinData") );
			resStatusNo = 0;
	
			resStatusNo	=	stmt.getInt(6);		
			outputXml.append(xmlGenObject.writeValueOf( "Status", String.valueOf(resStatusNo)));
			if(resStatusNo < 0)
			{			
				outputXml.append(xmlGenObject.writeValueOf("Error",JTSDBError.getMessage(resStatusNo,conObj, nUserDBId)));
			}
			else
			{				
				sAnnotationData = xmlParserObject.getValueOf("AnnotationData", "Binary");
				// Loaded by name through its no-argument constructor. A missing or incompatible
				// class raises an exception mapped to -1000, which triggers the rollback.
				setInterface = (LargeObjectInterface)Class.forName( binClassName ).newInstance();				
				setInterface.SetBinaryObject(stmt,7,sAnnotationData);
			}

			outputXml.append( xmlGenObject.closeOutputFile("NGOSetDocPageBinData") );
			// The statement is closed and nulled before the commit so finally does not close it
			// again.
			stmt.close();
			stmt = null;

			//Commit changes
			conObj.commit();
			
			// The commit also runs for negative statuses, where no binary data was written.
			// Auto-commit is restored here only on success; the error path restores it in finally.
			conObj.setAutoCommit(true);
		}	
		catch(SQLException sqleObject) 
		{
			DatabaseTransactionServer.errorlog.debug("",sqleObject);
			errorNo		= -1003;
			
			int nErrVal = sqleObject.getErrorCode();
			// A vendor code of 0 with SQLState 08S01 gets the JTSSQLError text plus the state.
			// Other states with code 0 leave errString null.
			if(nErrVal == 0)
			{
				String strSqlState = sqleObject.getSQLState();

				if (strSqlState.equalsIgnoreCase("08S01"))
					errString = new StringBuffer().append(new JTSSQLError(strSqlState).getMessage()).append("(SQL State : ").append(strSqlState).append(")").toString();
			}
			else
			{
				errString	= sqleObject.getMessage();
			}
		}	
		catch(NumberFormatException Exception) 
		{     
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo			=   -1012;
		}
		catch (NullPointerException Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo			=   -1001;

		}
		catch (Exception Exception)
		{
			DatabaseTransactionServer.errorlog.debug("",Exception);
			errorNo			=   -1000;
			errString		=   Exception.toString();
		}
		catch (java.lang.Error er)
		{			
			DatabaseTransactionServer.errorlog.debug("",er);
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
				// Rollback and the auto-commit reset are best effort: their failures are ignored,
				// so the original error code still reaches the caller.
				try
				{
					//Rollback changes in case of error
					conObj.rollback();
					//Put the connection in the original state				
					conObj.setAutoCommit(true);
				}
				catch(Exception ce)
				{
				}

				throw new JTSException(errorNo,errString);
			}
		}

		return outputXml.toString();

	}//END OF EXECUTE
}
