/*
 * Reads the stored size of one document in a volume by calling ISOraReportPkg.DBGetDocSize and
 * returns it in a small XML reply. execute binds VolumeIndex and DocumentIndex and runs the call
 * under the cabinet's query timeout. It writes Status from parameter 3, an Error element when
 * Status is non-zero, and DocumentSize from parameter 4. Exceptions are mapped to negative codes
 * and rethrown as JTSException after the statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

public	class	NGOISGetDocSize	extends	NGOServerInterface
{
	public	String	 execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException
	{
		int     err_code	=	0;
		String  err_msg     =	null;
		StringBuffer    strXMLOutput	=	null;

		CallableStatement   objCallableStatement    =	null;
		try
		{
			int 	nVolumeIndex		=	0;
			int 	nDocumentIndex		=	0;
			int 	nStatus				=	0;

			String strCabinetName = objXMLParser.getValueOf("CabinetName");

			String strQuery = "{call ISOraReportPkg.DBGetDocSize(?,?,?,?)}" ;
			objCallableStatement = con.prepareCall(strQuery);

			// VolumeIndex must fit a short and DocumentIndex an int. A bad value in either throws
			// NumberFormatException, which is reported as -1012.
			nVolumeIndex	=	Short.parseShort(objXMLParser.getValueOf("VolumeIndex"));
			nDocumentIndex	=	Integer.parseInt(objXMLParser.getValueOf("DocumentIndex"));

			objCallableStatement.setShort(1,(short)nVolumeIndex);
			objCallableStatement.setInt(2,nDocumentIndex);
			objCallableStatement.registerOutParameter(3,Types.INTEGER);
			objCallableStatement.registerOutParameter(4,Types.INTEGER);

			objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));

			objCallableStatement.execute();

			strXMLOutput	=	new	StringBuffer(500);

			strXMLOutput.append(objXMLGen.createOutputFile("NGOISGetDocSize"));
			nStatus	=	0;
			nStatus	=	objCallableStatement.getInt(3);
			strXMLOutput.append(objXMLGen.writeValueOf("Status",String.valueOf(nStatus)));

			if(nStatus != 0)
				strXMLOutput.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(nStatus)));

			// DocumentSize is written even on a non-zero status. A NULL size comes out as 0
			// because getInt returns 0 for SQL NULL.
			strXMLOutput.append(objXMLGen.writeValueOf("DocumentSize",String.valueOf(objCallableStatement.getInt(4))));
			strXMLOutput.append(objXMLGen.closeOutputFile("NGOISGetDocSize"));
		}//end of try

		catch(SQLException ex)
		{
			// Only the SQLException and generic handlers set err_msg, so the JTSException for
			// -1012 or -1001 carries a null message.
			DatabaseTransactionServer.errorlog.debug("",ex );
			err_code	=	-1003;
			err_msg		=	ex.getMessage();
		}

		catch(NumberFormatException ex)
		{
			DatabaseTransactionServer.errorlog.debug("" ,ex );
			err_code	=	-1012;
		}

		catch(NullPointerException ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex );
			err_code	=	-1001;
		}

		catch(Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex );
			err_code	=	-1000;
			err_msg		=	ex.toString();
		}

		catch(Error ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex  );
			err_code	=	-1000;
			err_msg		=	ex.toString();
		}

		finally
		{
			try
			{
				// The statement is closed on every path and close errors are ignored, so any
				// pending code is still thrown below.
				if(objCallableStatement!= null)
				{
					objCallableStatement.close();
					objCallableStatement = null;
				}
			}
			catch( SQLException ex )
			{
			}
		}

		if(err_code != 0)
		{
			throw new JTSException(err_code,err_msg);
		}

		return strXMLOutput.toString();
	}
}
