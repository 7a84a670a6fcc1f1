/*
 * Answers requests that need no cabinet transaction: it lists the configured cabinets, reports the
 * server's current date and time, and deletes report files. execute picks a handler by method id
 * and returns the text of the shared strOutputXML buffer, which each handler rebuilds from
 * scratch. If a handler fails, it logs the error, sets the buffer to null and throws JTSException
 * -1000.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class NGOTransactionFree extends NGOServerInterface{

	/**
	 * Holds the response of the most recent handler on this instance and is replaced at the start
	 * of every handler call.
	 */
	StringBuffer strOutputXML =null;
	
	public String execute(int methodId,XMLParser parser,XMLGenerator generator)throws JTSException{

		// Only ids 1, 2 and 4 are handled; 3 and every other id reach the default case and raise
		// -1010.
		switch(methodId)
		{
		//NGOGetListOfCabinets
		case 1:
			NGOGetListOfCabinets(parser, generator);
			return strOutputXML.toString();
		
		//NGOGetServerDateTime
		case 2:
			NGOGetServerDateTime(parser, generator);
			return strOutputXML.toString();
		
		//Delete a report file (SystemReports) at Application_server level	
		case 4:
			NGODeleteFile(parser, generator);
			return strOutputXML.toString();
			
		
		default:
			throw new JTSException(-1010,new JTSSQLError("-1010").getMessage());
		}
		
		
	} // end of execute()


	private void NGOGetListOfCabinets(XMLParser parser,XMLGenerator generator)throws JTSException{

		strOutputXML = new StringBuffer(300);
		try{
			//Initialize data members
			NGDBCabinetInfo dbInfo 	= null;
			
			//Start Preparing Output XML
			strOutputXML.append(generator.createOutputFile("NGOGetListOfCabinets"));
			strOutputXML.append(generator.writeValueOf("Status","0"));

			//Get Reference for Server Property object
			ServerProperty srvrProp = ServerProperty.getReference();
			// Cabinets appear in the Hashtable's enumeration order, which is unsorted. An empty
			// table produces an empty Cabinets element.
			Hashtable cabinetList = srvrProp.getCabinetList();
			Enumeration cabinets = cabinetList.elements();
			strOutputXML.append("<Cabinets>\n");
			while(cabinets.hasMoreElements()){
				dbInfo = (NGDBCabinetInfo)cabinets.nextElement();
				strOutputXML.append("<CabinetStructure>\n");
				strOutputXML.append(generator.writeValueOf("CabinetName",dbInfo.getDatabaseName()));
				strOutputXML.append(generator.writeValueOf("DriverURL",dbInfo.getDriverURL()));				
				strOutputXML.append(generator.writeValueOf("CabinetType",String.valueOf(dbInfo.getCabinetType())));
				strOutputXML.append(generator.writeValueOf("DatabaseType",dbInfo.getDatabaseType()));
				strOutputXML.append(generator.writeValueOf("Comment",dbInfo.getComment()));
				strOutputXML.append("</CabinetStructure>\n");
			}
			strOutputXML.append("</Cabinets>\n");//End writing the cabinet information
			strOutputXML.append(generator.writeValueOf("Encoding",srvrProp.getCharacterSet()));
			strOutputXML.append(generator.closeOutputFile("NGOGetListOfCabinets"));

			//Release memory
			parser 			= null;
			generator 		= null;		
			dbInfo 			= null;
			srvrProp 		= null;
			cabinetList 	= null;
			cabinets 		= null;

		}catch(Exception e){
			// Logged with an empty cabinet name and a null parser; the caller receives only the
			// exception message inside a -1000 error.
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
			parser 			= null;
			generator 		= null;		
			strOutputXML 	= null;
			throw new JTSException(-1000,e.getMessage());
		}
	}//End NGOGetListOfCabinets JTS


	private void NGOGetServerDateTime(XMLParser parser,XMLGenerator generator)throws JTSException{
				
		strOutputXML = new StringBuffer(300);
		try{
			strOutputXML.append(generator.createOutputFile("NGOGetServerDateTime"));
			strOutputXML.append(generator.writeValueOf("Status","0"));
			// The pattern H gives an unpadded 0-23 hour, so five past nine in the morning prints
			// as 9:05:07. The time uses the JVM's default time zone.
			strOutputXML.append(generator.writeValueOf("ServerDateTime",new SimpleDateFormat("yyyy-MM-dd H:mm:ss").format(new Date())));
			strOutputXML.append(generator.closeOutputFile("NGOGetServerDateTime"));
			
			//Release memory 
			parser 		= null;
			generator 	= null;
			
		}catch(Exception e){
			DatabaseTransactionServer.writeErrorLog("", null, "" , e);
			parser 			= null;
			generator 		= null;
			strOutputXML 	= null;
			throw new JTSException(-1000,e.getMessage());
		}
	}


	private void NGODeleteFile(XMLParser parser,XMLGenerator generator)throws JTSException
	{
		strOutputXML=new StringBuffer(300);
		boolean status=true;			
		try
		{
			// Only the report files the server writes directly in SystemReports may be deleted
			File reportsDir=new File(System.getProperty("user.dir"),JTSConstant.REPORTS_DIR).getCanonicalFile();
			// An absolute name replaces the reports folder and a relative name is joined onto it.
			// For example, ../x.txt canonicalises to the reports folder's parent and then fails
			// the check.
			File delFile=reportsDir.toPath().resolve(parser.getValueOf("AbsoluteFileName").trim()).toFile().getCanonicalFile();
			// Only direct children of the reports folder pass, so sub/x.txt is refused too. If the
			// file is absent, status stays true and the request succeeds without deleting
			// anything.
			if(!reportsDir.equals(delFile.getParentFile()))
			status=false;
			else if(delFile.exists())
			status=delFile.delete();
	
	
			// Status 0 is written even when status is false; in that case the finally block throws
			// -1036 and this response is never returned.
			strOutputXML.append(generator.createOutputFile("NGODeleteFile"));			
			strOutputXML.append(generator.writeValueOf("Status","0"));			
			strOutputXML.append(generator.closeOutputFile("NGODeleteFile"));
			
			// Let's release the memory
			parser		= null;
			generator	= null;	
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog("", null, "" , e);
			parser 		= null;
			generator 	= null;
			strOutputXML=null;
			// If status was already false, the -1036 thrown from the finally block replaces this
			// -1000.
			throw new JTSException(-1000,e.getMessage());
		}
	
		finally
		{
			// A refused path or a delete that returned false becomes JTSException -1036.
			if(!status)
				throw new JTSException(-1036,new JTSAdminError(-1036).getMessage());
		}
}
}//End Transaction free
