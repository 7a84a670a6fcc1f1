package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.ejb.EJBLocalObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class WFCustomClientServiceHandlerBean extends NGOServerInterface {
private static ServerProperty srvrProp ;// Variable for Server Properties
/**
* Cached home object of the custom transaction bean
*/
private static Object customTransactionHome = null;

/**
* Naming context used for the bean look up
*/
private static Context ctx;

static {
	try {
		new DatabaseTransactionServer().init();// Loading Server Properties
		ctx = new InitialContext();
		
	} catch (Exception e) {
		WFSUtil.printErr("", e);
	}
	// The property reference is taken even if init or the naming context failed, so later calls
	// may see a partly set up server.
	srvrProp = ServerProperty.getReference();
}

public WFCustomClientServiceHandlerBean() {
	super();
}

/**
* This method performs Dynamic Bean Look Up on arrival of Input.
* It decides which Options and Method the Client has requested for. It decides at runtime.
* @param String strInputXML
* @return String (Result of the Requested Option/Method is returned in this String)
* @exception JTSException
*/
@Override
public String execute(String strInputXML) throws JTSException {
	String strReturn = "";// String to be returned
	String strCabinetName = null;// Cabinet Name
	XMLParser inputXml = new XMLParser(strInputXML);// Input XMl parser Object
	String strOption = inputXml.getValueOf("Option", "", false);// OPtion
																// Name
	XMLGenerator outputXml = null;
	// start Log
	long startTime = 0, endTime = 0;
	int error = 0;
	Connection conn = null;
	try {
		strCabinetName = inputXml.getValueOf("EngineName", "", true);
		outputXml = new XMLGenerator();			
		// - Logging Time -
		startTime = System.currentTimeMillis();
			conn = NGDBConnection.getDBConnection(strCabinetName, strOption);
			if (conn == null) {
				// Status -1011 is returned when no connection is obtained for the cabinet named in
				// EngineName.
				strReturn = generalError(strOption, strCabinetName, outputXml, -1011, "Cabinet : " + strCabinetName + " Not Found");
			} else {
				
					strReturn = execute(strOption, strCabinetName, conn, inputXml, outputXml);
					// Any work the custom transaction left uncommitted is rolled back here, so a
					// transaction must commit its own changes. Auto-commit is restored before the
					// connection goes back.
					if (!conn.getAutoCommit()) {
						conn.rollback();
						conn.setAutoCommit(true);
					}	
				
				NGDBConnection.closeDBConnection(conn, strOption);
				// Clearing the reference stops the finally block from closing the same connection
				// a second time.
				conn = null;
			}
		
	} catch (WFSException e) {
		// A WFSException is not rethrown. The caller gets an error XML whose Status is the main
		// error code.
		WFSUtil.printErr("WFS Exception Occured at time "+(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date()))+" with message "+e.getMessage());
		error=e.getMainErrorCode();
		strReturn = generalError(strOption, strCabinetName, outputXml,
				e.getMainErrorCode(), e.getSubErrorCode(), e.getTypeOfError(),
				e.getErrorMessage(), e.getErrorDescription());
	} catch (JTSException nge) {		
		WFSUtil.printErr("", nge);
		// A category "1" failure keeps category "1". Every other category is reported as "4".
		if (nge.getCategory().equals("1")) {
			throw new JTSException("1", nge.getMessage(),
					"" + nge.getErrorCode(), "WFCustomClientServiceHandler : "
							+ strOption, "");
		}
		throw new JTSException("4", nge.getMessage(),
				"" + nge.getErrorCode(), "WFCustomClientServiceHandler : "
						+ strOption, "");
	} catch (Exception e) {
		WFSUtil.printErr("", e);
		throw new JTSException("4", e.getMessage(), "-94001",
				"WFCustomClientServiceHandler : " + strOption, "");
	}
	finally {
		try {
			// This is reached with an open connection only when an exception skipped the close
			// above. Pending work is rolled back before the connection is closed.
			if (conn != null && !conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
				
			}
		} catch (Exception e) {
			WFSUtil.printErr("", e);
		}
		try {
			if (conn != null) {
				NGDBConnection.closeDBConnection(conn, strOption);
				conn = null;
			}
		} catch (JTSException e) {

		} catch (Exception e) {
			WFSUtil.printErr("", e);
		}
		//log methods
		try{
			endTime = System.currentTimeMillis();// --Logging Time--
			conn=null;
			// Logging failures are swallowed so they cannot replace the result or the exception of
			// the request.
			WFSUtil.writeLog("WFCustomClientServiceHandlerBean", strOption, startTime, endTime, error);
			WFSUtil.writeLog(strInputXML,strReturn);
		}catch (Exception e) {}
	}
	return strReturn;
}

/**
* This method returns the Error XML if any Exception Occurs
* @param String txnName (Name of the Option)
* @param String cabinetName (cabinetName)
* @param XMLGenerator generator (Object of XMLGenerator Class)
* @param int error (Code of the Error)
* @param String errorMessage (Error Message)
* @return String (Error XML)
*/
String generalError(String txnName, String cabinetName,
XMLGenerator generator, int error, String errorMessage) {
	StringBuffer strOutputBuffer = new StringBuffer();
	try {
		strOutputBuffer.append(generator.createOutputFile(txnName));
		strOutputBuffer.append(generator
				.writeValueOf("Status", String.valueOf(error)));
		strOutputBuffer.append(generator.writeValueOf("Error", errorMessage));
		strOutputBuffer.append(generator.closeOutputFile(txnName));
	} catch (Exception e) {
		// On failure the partly built buffer is returned as is, possibly empty.
		WFSUtil.printErr("General Exception Occured(In Function generalError(JTS)) at time "+(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date()))+" with message "+e.getMessage());
	}
	return strOutputBuffer.toString();
}

/**
* This method returns the Error XML if any Exception Occurs
* @param String txnName (Name of the Option)
* @param String engineName (Name of the Cabinet)
* @param XMLGenerator generator (Object of XMLGenerator Class)
* @param int mainErrorCode (main Code of the Error)
* @param int subErrorCode (Sub Code of the Error)
* @param String typeOfError (Type of the error)
* @param String errorMessage (Error Message)
* @param String errorDescription (Description of the error)
* @return String (Error XML)
*/
String generalError(String txnName, String engineName, XMLGenerator generator, int mainErrorCode, int subErrorCode,String typeOfError,
String errorMessage, String errorDescription) {
	StringBuffer strOutputBuffer = new StringBuffer();
	try {
		strOutputBuffer.append(generator.createOutputFile(txnName));
		strOutputBuffer.append(generator.writeValueOf("Status", String.valueOf(mainErrorCode)));
		// The Error and Exception tags are written literally so that the generated values nest
		// inside them.
		strOutputBuffer.append("<Error>");
		strOutputBuffer.append("<Exception>");
		strOutputBuffer.append(generator.writeValueOf("MainCode", String.valueOf(mainErrorCode)));
		strOutputBuffer.append(generator.writeValueOf("SubErrorCode", String.valueOf(subErrorCode)));
		// String.valueOf turns a null value into the text "null" rather than omitting the element.
		strOutputBuffer.append(generator.writeValueOf("TypeOfError", String.valueOf(typeOfError)));
		strOutputBuffer.append(generator.writeValueOf("Subject", String.valueOf(errorMessage)));
		strOutputBuffer.append(generator.writeValueOf("Description", String.valueOf(errorDescription)));
		strOutputBuffer.append("</Exception>");
		strOutputBuffer.append("</Error>");
		strOutputBuffer.append(generator.closeOutputFile(txnName));
	} catch (Exception e) {
	}
	return strOutputBuffer.toString();
}


/**
* This method returns the cached HOME OBJECT of the custom transaction bean, looking it up on first use
* @param String strOption (Name of the Option)
* @param Context ctx (Context Object)
* @param String appName (Name of the Application)
* @return Object (Home Object of the custom transaction bean)
*/
public Object getHomeObject(String strOption, Context ctx, String appName)
{
	Object home = null;
	String lookupName = "";
	lookupName = "java:comp/env/WFCustomBean";
	try {
		// The home object is static and shared by all instances. The lookup runs only while no
		// home has been cached yet.
		if (customTransactionHome == null) {
			try {													
				home = ctx.lookup(lookupName);
			} catch (NamingException ne) {
				WFSUtil.printErr("", ne);
			}
			customTransactionHome = PortableRemoteObject.narrow(home, 
			Class.forName("com.garlevel.omni.jts.txn.WFCustomTransactionHome"));
		}		
	} catch (Exception e) {
		WFSUtil.printErr("", e);
	}
	return customTransactionHome;
}

/**
* This method finds the correct Method to be Executed for the Option requested by the CLient
* @param String option (Name of the Option)
* @param String engine (Name of the Cabinet)
* @param Connection con (Connection Object)
* @param XMLParser parser (Input XML Parser Object)
* @param XMLGenerator gen (Object of XMLGenerator Class)
* @return String (Result of the Requested Option/Method is returned in this String)
* @exception Exception
*/

@SuppressWarnings("static-access")
public String execute(String option, String engine, Connection con,XMLParser parser, XMLGenerator gen) throws Exception
{
	String strReturn = "";
	String AppName = "WFCustomBean";
	EJBLocalObject JTSTxn = null;
	// The lookup key is the trimmed option and database type joined by "#" and upper-cased. For
	// example, " GetData " with "mssql" gives "GETDATA#MSSQL".
	String toLookUp = option.trim()+"#"+srvrProp.getDatabaseType(engine).trim();
	toLookUp = (toLookUp).toUpperCase();
	Object home=getHomeObject(toLookUp,ctx,AppName);
	if (home == null) {
		throw new NamingException("Home object of the custom transaction bean not found for " + toLookUp);
	}
	// The home's no-argument create() is called by reflection, so this class does not compile
	// against the custom bean types.
	Object transaction = Class.forName("com.garlevel.omni.jts.txn.WFCustomTransactionHome").getMethod("create", new Class[]{}).invoke(home, new Object[] {} );						
	JTSTxn = (EJBLocalObject) PortableRemoteObject.narrow(transaction, Class.forName("com.garlevel.omni.jts.txn.WFCustomTransaction"));
	strReturn=(String)Class.forName("com.garlevel.omni.jts.txn.WFCustomTransaction").getMethod("execute", new Class[]{Connection.class,XMLParser.class,XMLGenerator.class}).invoke(JTSTxn, new Object[] {con,parser,gen} );	
	// Each request creates a bean instance and removes it after one execute call.
	JTSTxn.remove();
	return strReturn;	
}

}
