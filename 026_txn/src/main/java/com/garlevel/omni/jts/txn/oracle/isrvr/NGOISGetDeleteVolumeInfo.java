/*
 * Fetches deletion details for one volume through the stored procedure
 * ISOraReportPkg.DBGetDeleteVolumeInfo and renders them as an XML reply. execute binds VolumeIndex
 * as the only input, registers six outputs and runs the call under the cabinet's query timeout. It
 * writes Status first, then the scalar outputs, and adds one ISIdPath element per cursor row only
 * when Status is 0. Failures become a negative code, thrown as JTSException once the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOISGetDeleteVolumeInfo extends NGOServerInterface
{
	public String execute(Connection con,XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException
	{
		int 	err_code							=	0;
		String 	err_msg  							= 	null;
		StringBuffer strXMLOutput					=	null;
		ResultSet objResultSet						=	null;
		CallableStatement objCallableStatement	=	null;
		
		try
		{
			int	 			nVolumeIndex		=	0;
			int				nStatus				=	0;

			String strCabinetName = objXMLParser.getValueOf("CabinetName");
			
			String strQuery = "{call ISOraReportPkg.DBGetDeleteVolumeInfo(?,?,?,?,?,?,?)}" ;
			objCallableStatement = con.prepareCall(strQuery);
		       
			// A null, non-numeric or out-of-range value (outside -32768..32767) makes parseShort
			// throw NumberFormatException, which is reported as -1012 with no message.
			nVolumeIndex	=	  Short.parseShort(objXMLParser.getValueOf("VolumeIndex"));
	    
			objCallableStatement.setShort(1,(short)nVolumeIndex);
	    
			objCallableStatement.registerOutParameter(2,Types.SMALLINT);
			objCallableStatement.registerOutParameter(3,Types.CHAR);
			objCallableStatement.registerOutParameter(4,Types.SMALLINT);
			objCallableStatement.registerOutParameter(5,Types.INTEGER);
			// The Oracle cursor type lets getObject(6) later be cast to a ResultSet holding the id
			// and path rows.
			objCallableStatement.registerOutParameter(6,OracleTypes.CURSOR);
			objCallableStatement.registerOutParameter(7,Types.INTEGER);
				
			objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			objCallableStatement.execute();
	
			strXMLOutput    =   new    StringBuffer(500);
			strXMLOutput.append(objXMLGen.createOutputFile("NGOISGetDeleteVolumeInfo"));
       
			// Status is the last out parameter. A non-zero value such as 3 adds an Error element
			// carrying JTSDBError's message for 3, but the scalar fields below are still written.
			nStatus		=	objCallableStatement.getInt(7);
			strXMLOutput.append(objXMLGen.writeValueOf("Status",String.valueOf(nStatus)));
	     
			if(nStatus != 0)  
				strXMLOutput.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(nStatus)));
		    
			// getShort and getInt yield 0 for SQL NULL, so a null HomeSite, PortId or NoOfBlocks
			// appears as 0.
			strXMLOutput.append(objXMLGen.writeValueOf("HomeSite",String.valueOf(objCallableStatement.getShort(2))));
	    
			String siteAddress  =  objCallableStatement.getString(3);
			// wasNull refers to the most recent getter, so it must directly follow getString(3). A
			// null address is passed on as null instead of being trimmed.
			strXMLOutput.append(objXMLGen.writeValueOf("SiteAddress",objCallableStatement.wasNull()?null:siteAddress.trim()));
			strXMLOutput.append(objXMLGen.writeValueOf("PortId",String.valueOf(objCallableStatement.getShort(4))));
			strXMLOutput.append(objXMLGen.writeValueOf("NoOfBlocks",String.valueOf(objCallableStatement.getInt(5))));
		    
			if( nStatus == 0 )
			{
				objResultSet = (ResultSet)objCallableStatement.getObject(6);
				if ( objResultSet != null )
				{
					String strPath =    "";
		        
					while (objResultSet.next())
					{
						strXMLOutput.append("<ISIdPath>\n");
						strXMLOutput.append(objXMLGen.writeValueOf("Id",String.valueOf(objResultSet.getShort(1))));
		        
						strPath =    objResultSet.getString(2);
						// Unlike the site address, a null path is written as an empty Path
						// element.
						strXMLOutput.append(objXMLGen.writeValueOf("Path" ,(objResultSet.wasNull() ? "" : strPath.trim())));
		        
						strXMLOutput.append("</ISIdPath>\n");
					}
					objResultSet.close();
				}
			}
	      
			strXMLOutput.append(objXMLGen.closeOutputFile("NGOISGetDeleteVolumeInfo"));
		}//end of try
		catch( SQLException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex );
			err_code	=	-1003;
			err_msg		=	ex.getMessage();
		}
		catch( NumberFormatException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex );
			err_code	=	-1012;
		}
		catch( NullPointerException ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex );
			err_code	=	-1001;
		}
		catch( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex );
			err_code	=	-1000;
			err_msg		=	ex.toString();
		}
		catch( Error ex )
		{
			DatabaseTransactionServer.errorlog.debug("", ex );
			err_code	=	-1000;
			err_msg		=	ex.toString();
		}
		finally
		{
			try
			{
				if (objCallableStatement!= null)
				{
					objCallableStatement.close();
			       	objCallableStatement = null;
				}
			}
			catch( SQLException ex )
			{
			}
		}
		// This runs after finally. A zero code means the try block finished, so strXMLOutput is
		// non-null. err_msg stays null for the -1012 and -1001 cases.
		if( err_code != 0 )
			throw	new	JTSException(err_code,err_msg);
		return  strXMLOutput.toString();
	}
}
