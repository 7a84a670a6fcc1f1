/*
 * Forwards an XML request string to a remote DBClientServiceHandler bean and returns its XML
 * reply. The constructor builds a JNDI InitialContext from the factory class and provider URL held
 * by the shared DBClientProp, and copies its two logging flags. ngoExecuteCall pulls the Option
 * and EngineName values out of the request, looks up the bean's home under
 * DBClientServiceHandlerBean, creates a handler and calls execute. With the flags set, writeLog
 * appends input and output to XML.log and the option with start and end times to Transaction.log.
 * Failures inside the call are turned into a reply string by NGOExceptionHandler rather than
 * thrown.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.txn.DBClientServiceHandler;
import com.garlevel.omni.jts.txn.DBClientServiceHandlerHome;

import java.io.FileWriter;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class is used for interaction between Client & Server: <br>
 * 1. It receives the input XML from the caller through the <code>ngoExecuteCall</code> method. <br>
 * 2. It looks up the Enterprise JavaBean (EJB) on the Application Server using the configurations<br>
 *	read from <code>ngdbini/DBClientData.xml</code>. <br>
 * 3. The input and output XML are written into Log files when XML logging is enabled. <br>
 * 4. The EJB Server Object executes the <code>strInputXML</code> and the output XML is returned to the caller.
 */

public class DBEjbApi implements NGOEjbInterface {

	/**
	 * Stays null if the constructor fails before the context is created.
	 */
	private Context ctx;
	private boolean xmlFlag;
	private boolean tranFlag;
	private Properties env = null;
	private String strProviderURL = null;
	private DBClientProp clientProp = null;
	/**
	 * Static, so its value is shared by every instance of this class.
	 */
	private static boolean ctxFlag;	
	/**
	 * Constructor for <code>DBEjbApi</code> class 
	 */
	public DBEjbApi() {
		try {
			clientProp = DBClientProp.getReference();
			env = new Properties();
			strProviderURL = clientProp.getProviderUrl() + clientProp.getJndiServerName()+":"+clientProp.getJndiServerPort();
			System.out.println("DBEjbApi Provider URL "+strProviderURL);
			System.out.println("DBEjbApi Context Factory "+clientProp.getJndiContextFactory());
			env.put("java.naming.factory.initial",clientProp.getJndiContextFactory());
			env.put("java.naming.provider.url", strProviderURL);
			ctx = new InitialContext(env);
			if (ctx != null) {
				ctxFlag = true;
			} else {
				ctxFlag = false;
			}
			// The flags are copied, so a later changeClientProp on the shared properties does not
			// reach an instance already built.
			xmlFlag = clientProp.getXMLFlag();
			tranFlag = clientProp.getTranFlag();
			clientProp = null;
			env = null;
		} catch(NamingException ne) {		
			// Failures are only printed; if the context was not built, ctx stays null and both
			// flags keep their default false.
			System.out.println(JTSDBError.getMessage(-91001) + " " + ne.getMessage() + "NGEjbApi : Constructor");
		} catch (Exception e) {
			System.out.println(JTSDBError.getMessage(-94001) + " " + e.getMessage() + "NGEjbApi : Constructor");
		}
	}
	
	public String ngoExecuteCall(String strInputXML) {
		String engine = "";
		System.out.println("In ngoExecuteCall:");
		if (xmlFlag) {
			// The context's string form heads each log entry.
			writeLog('X', ctx.toString(), "INPUT XML :" + strInputXML, "", null);
		}
		String strReturn = new String();
		// 8 is the length of "<Option>", so this takes the text between the tags, e.g.
		// "<Option>Get</Option>" gives "Get"; being outside the try, a request missing either tag
		// throws out of the method.
		String strOption = strInputXML.substring(strInputXML.indexOf("<Option>") + 8, strInputXML.indexOf("</Option>"));
		try{
			// 12 is the length of "<EngineName>"; a missing tag is ignored, leaving engine empty,
			// and engine is only printed.
			engine=strInputXML.substring(strInputXML.indexOf("<EngineName>") + 12, strInputXML.indexOf("</EngineName>"));
			System.out.println("engine name :"+engine);
		}catch(Exception e){}
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		try {
			// A new context is created when the shared flag says none was made or this instance has none.
			if(!ctxFlag || ctx == null){
				ctx = new InitialContext(env);
				if (ctx != null) {
					ctxFlag = true;
				} else {
					ctxFlag = false;
				}

			}
					
				System.out.println("DBEjbApi..Before Looking up com.garlevel.omni.jts.txn.DBClientServiceHandlerHome ");
				System.out.println("ctx"+ctx);
				// Each call looks up the home and creates a new handler; nothing is kept between
				// calls.
				Object objref = ctx.lookup("DBClientServiceHandlerBean");
				
				System.out.println("DBEjbApi..Before converting object to DBClientServiceHandlerHome ");
				System.out.println("DBEjbApi..:"+objref.getClass().getName());								
				// narrow checks and converts the remote reference; a wrong type surfaces as
				// ClassCastException, answered below with code -92001.
				DBClientServiceHandlerHome clientServiceHandlerHome  = (DBClientServiceHandlerHome) PortableRemoteObject.narrow(objref, DBClientServiceHandlerHome.class);
				System.out.println("Before converting clientServiceHandlerHome to  clientServiceHandlerbean");
				DBClientServiceHandler clientServiceHandler = (DBClientServiceHandler) PortableRemoteObject.narrow(clientServiceHandlerHome.create(), DBClientServiceHandler.class);
				System.out.println("Before exec");
				strReturn = clientServiceHandler.execute(strInputXML);				
				System.out.println("after exec");
			 
			// endTime is taken before logging, so the timing covers lookup, creation and execution
			// but not the log writes.
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), "", "OUTPUT XML: " + strReturn, null);
			}		
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime + "", endTime + "");
			}
			return strReturn;
		} catch(NamingException ne) {
			ne.printStackTrace();
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), strInputXML, strReturn, null);
			}
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime +"", endTime + "");
			}
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			// The first JTSException argument marks the branch: 1 for naming, 2 for cast, 4 for
			// any other exception or throwable, while a JTSException from the bean is passed on as
			// it is.
			return oExceptionHandler.HandleException(new JTSException("1",JTSDBError.getMessage(-91001) + " " + ne.getMessage(),"-91001","NGEjbApi : " + strOption, ""), strOption);
		} catch (ClassCastException ce) {
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), strInputXML, strReturn, null);
			}
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime + "", endTime + "");
			}
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("2",JTSDBError.getMessage(-92001) + " " + ce.getMessage(),"-92001","NGEjbApi : " + strOption, ""), strOption);
		} catch (JTSException nge) {
			nge.printStackTrace();
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), strInputXML, strReturn, null);
			}
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime + "", endTime + "");
			}
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();			
			return oExceptionHandler.HandleException(nge, strOption);
		} catch (Exception e) {
			e.printStackTrace();
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), strInputXML, strReturn, null);
			}
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime + "", endTime + "");
			}
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("4",JTSDBError.getMessage(-94001) + " " + e.getMessage(),"-94001","NGEjbApi : " + strOption, ""), strOption);
		} catch (Throwable e) {
			e.printStackTrace();
			endTime = System.currentTimeMillis();
			if (xmlFlag) {
				writeLog('X', ctx.toString(), strInputXML, strReturn, null);
			}
			if (tranFlag) {
				writeLog('T', ctx.toString(), strOption, startTime + "", endTime + "");
			}
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("4",JTSDBError.getMessage(-94001) + " " + e.getMessage(),"-94001","NGEjbApi : " + strOption, ""), strOption);
		}
	}

	/**
	 * flag selects the format: X writes data1 to data3 on separate lines to XML.log, T writes
	 * data1 then one line with the transaction and both times to Transaction.log, and any other
	 * flag writes nothing. Files open in append mode and every write error is swallowed, so a log
	 * failure does not change the reply.
	 */
	private void writeLog(char flag, String data1, String data2, String data3, String data4) {
		if (flag == 'X') {
			StringBuffer strOutputBuffer = new StringBuffer();
			FileWriter fileWriter = null;
			try {
				strOutputBuffer.append("\n");
				strOutputBuffer.append(data1);
				strOutputBuffer.append("\n");
				strOutputBuffer.append(data2);
				strOutputBuffer.append("\n");
				strOutputBuffer.append(data3);
				fileWriter = new FileWriter("XML.log", true);
				fileWriter.write(strOutputBuffer.toString());
				fileWriter.flush();
			} catch (Exception e) {
			} finally {
				try {
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception e) {
				}
			}
		}
		if (flag == 'T') {
			StringBuffer strOutputBuffer = new StringBuffer();
			FileWriter fileWriter = null;
			try {
				// E.g. data2 "Get", data3 "100" and data4 "250" append the line " Transaction: Get
				// StartTime: 100 EndTime: 250" after the context line.
				strOutputBuffer.append("\n");
				strOutputBuffer.append(data1);
				strOutputBuffer.append("\n");
				strOutputBuffer.append(" Transaction: ");
				strOutputBuffer.append(data2);
				strOutputBuffer.append(" StartTime: ");
				strOutputBuffer.append(data3);
				strOutputBuffer.append(" EndTime: ");
				strOutputBuffer.append(data4);
				fileWriter = new FileWriter("Transaction.log", true);
				fileWriter.write(strOutputBuffer.toString());
				fileWriter.flush();
			} catch (Exception e) {
			} finally {
				try {
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
