/*
 * Registers an add-on by running each procedure script named in a configuration file against the
 * connection. The ConfigFile path from the request goes to LoadProcedure for the mssql dialect,
 * which reports how many procedures it holds for 'R'. Each is then fetched by index and executed
 * on one shared Statement. A script that fails is logged and skipped, so the reply's Status is O
 * whenever the loop finishes. unloadProcedure is called after the loop, and exceptions outside the
 * loop become a JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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

public class NGORegisterAddon extends NGOServerInterface{


	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator geno ) throws JTSException {
		
		int iMainCode = 0;
		Statement stmt = null;
		StringBuffer outputXML = null;
		// Starts as an empty string, so codes -1012 and -1001, which set no message, throw with
		// empty text rather than null.
		String sMessage =new String();

		try{
			String str_file_path = sXMLParser.getValueOf("ConfigFile");
			stmt=con.createStatement();
			
			LoadProcedure loadProcedure = new LoadProcedure(str_file_path,"mssql");
			int iCount = loadProcedure.getMaxProcedureId('R');
			
			for (int index=0;index<iCount;index++){

				// The inner catch keeps one failing script from stopping the rest. Since it
				// catches Exception, SQL errors here never reach the outer SQLException handler.
				try{
					stmt.execute(loadProcedure.getProcedure(index,null,'R',true));
				}catch(Exception exp1){
					DatabaseTransactionServer.errorlog.debug("",exp1);
				}
			}
		
			loadProcedure.unloadProcedure();
			
			outputXML=new StringBuffer(500);
			outputXML.append(geno.createOutputFile("NGORegisterAddon"));
			// Status is the fixed string O and carries no count of scripts that failed.
			outputXML.append(geno.writeValueOf("Status","O"));
			outputXML.append(geno.closeOutputFile("NGORegisterAddon"));
			
		 }catch(SQLException exp2){
				DatabaseTransactionServer.errorlog.debug("",exp2);
				iMainCode = -1003;
				if(exp2.getErrorCode() == 0) {
					sMessage = new JTSSQLError (exp2.getSQLState()).getMessage () + "(SQL State : " + exp2.getSQLState () + ")";
				} else
					sMessage=exp2.getMessage();
			} catch (NumberFormatException exp3){
				DatabaseTransactionServer.errorlog.debug("",exp3);
				iMainCode=-1012;
			} catch (NullPointerException exp4) {
				DatabaseTransactionServer.errorlog.debug("",exp4);
				iMainCode=-1001;
			} catch (Exception exp5) {
				DatabaseTransactionServer.errorlog.debug("",exp5);
				iMainCode=-1000;
				sMessage=exp5.toString();
			} catch (Error err) {
				iMainCode=-1000;
				sMessage=err.toString();
			} finally {
				try{
					if(stmt!=null){
						stmt.close();
						stmt = null;
					}
				}catch(Exception exp){}
			    if (iMainCode != 0){
			    	throw new JTSException(iMainCode, sMessage);
			    }
			}

		    return outputXML.toString();
	}
}
