/*
 * Runs every 'R' procedure described by a configuration file against the database, then answers
 * with a fixed Status of O. The file path comes from the request's ConfigFile value. A
 * LoadProcedure built on it for Oracle gives a count and the SQL text of each procedure by index,
 * and all of them run on one shared Statement. A failing procedure is logged and skipped, so the
 * rest still run. Errors outside that loop become a numeric main code and a text sub code,
 * rethrown as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.admin.CabinetCreation.LoadProcedure;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class NGORegisterAddon extends NGOServerInterface
{
	/**
	 * Executes the <code>NGORegisterAddon</code> server interface.
	 * <code>NGORegisterAddon</code> runs the registration procedures listed in the configuration file.
	 * @param dbCon DB connection object to be used.
	 * @param parser XMLParser object for parsing the input XMLParser
	 * @param generator XMLGenerator object for generating output XML.
	 * @return String XML string.
	 * @exception JTSException JTSException.
	 */

	public String execute(Connection dbCon, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML = null;
		Statement statement 	= null;
		int mainCode 			= 0; 
		String subCode 			= new String();

		try 
		{
			String xmlFile = parser.getValueOf("ConfigFile");
			statement = dbCon.createStatement();
			LoadProcedure objLoadProc = new LoadProcedure(xmlFile, "oracle");
			// Indexes 0 to nCount-1 run in that order; a count of zero runs nothing and still
			// reports Status O.
			int nCount = objLoadProc.getMaxProcedureId('R');

			for (int i = 0; i < nCount; i++)
			{
				try
				{
					statement.execute(objLoadProc.getProcedure(i, null, 'R', true));
				} 
				catch (Exception e)
				{
					DatabaseTransactionServer.errorlog.debug("", e);
				}
			}

			objLoadProc.unloadProcedure();
						
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGORegisterAddon"));
			outputXML.append(generator.writeValueOf("Status", "O"));
			outputXML.append(generator.closeOutputFile("NGORegisterAddon"));
		}
		catch (SQLException se) 
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			mainCode 	= -1003;
			// With vendor error code 0 the sub code is built from the SQL state, e.g. state 08S01
			// gives the JTSSQLError text followed by "(SQL State : 08S01)".
			if(se.getErrorCode() == 0)
				subCode		= new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
			else
				subCode		= se.getMessage();
		}
		catch (NumberFormatException ne) 
		{
			// Unlike the other cases, the sub code stays the empty string set at the top.
			mainCode 	= -1012;		
		} 
		catch (NullPointerException npe) 
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode 	= -1001;		
		} 
		catch (Exception e) 
		{
			mainCode 	= -1000;
			subCode		= e.toString();
			
		} catch (Error ae) {
			mainCode 	= -1000;
			subCode		= ae.toString();
		}
		finally 
		{
			//Close the statement
			try 
			{
				if (statement != null) 
				{
					statement.close();
					statement = null;
				}
			} 
			catch (Exception ignored) 
			{
			}
			// The throw sits in finally so the statement is closed first; a zero mainCode means
			// the try body finished and outputXML is set for the return below.
			if(mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
	    
		return outputXML.toString();
	}


}
