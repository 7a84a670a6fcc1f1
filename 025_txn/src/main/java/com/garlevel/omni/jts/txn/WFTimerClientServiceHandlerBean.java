/*
 * Serves timer-client requests given as XML. It reads the Option and, unless that option is on the
 * connection-less list, opens a database connection for the EngineName cabinet and resolves the
 * session's user. The work itself is delegated by reflection to a WFTimerTransaction bean. That
 * bean is created from a home object looked up through JNDI and cached in a static field.
 * Afterwards any uncommitted work is rolled back, the connection is closed and the call is logged
 * with timings. WFSException failures become an XML error response, while other failures are
 * rethrown as JTSException.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.ejb.EJBLocalObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class WFTimerClientServiceHandlerBean extends NGOServerInterface {

	/**
	 * Cached WFTimerTransactionHome shared by all instances; getHomeObject sets it while it is
	 * null and reuses it afterwards.
	 */
	private static Object customTransactionHome = null;
	/**
	 * Upper-cased option names that run without a database connection; isTransactionFreeCall
	 * compares against them case-insensitively.
	 */
	private static final ArrayList<String> transactionFreeCalls = new ArrayList<String>();

	private static Context ctx;
	private static ServerProperty srvrProp;

	static {
		transactionFreeCalls.add("WFGetServicesStatusForMonitor".toUpperCase());
		// If server init or the naming context fails, the error is only printed and ctx stays
		// null, so later home lookups through it fail.
		try {
			new DatabaseTransactionServer().init();
			ctx = new InitialContext();
		} catch (Exception e) {
			WFSUtil.printErr("", "", e);
		}

		srvrProp = ServerProperty.getReference();
	}

	public String execute(String strInputXML) throws JTSException {
		String strReturn = "";

		String strCabinetName = null;
		XMLParser inputXml = new XMLParser(strInputXML);
		String strOption = inputXml.getValueOf("Option", "", false);

		XMLGenerator outputXml = null;

		long startTime = 0;
		long endTime = 0;
		int error = 0;

		Connection conn = null;

		long connectionEndTime = 0;
		int sessionID = 0;
		int userID = 0;

		try {

			// Connection-less options skip the cabinet lookup and session check; the delegate gets
			// an empty engine name and a null connection.
			if (isTransactionFreeCall(strOption)) {
				startTime = System.currentTimeMillis();
				outputXml = new XMLGenerator();
				strReturn = execute(strOption, "", null, inputXml,
						outputXml);
			}
			else{
				strCabinetName = inputXml.getValueOf("EngineName", "",
						true);

				outputXml = new XMLGenerator();

				startTime = System.currentTimeMillis();
				// The span from startTime to connectionEndTime is logged as the time taken to
				// obtain the connection.
				conn = NGDBConnection.getDBConnection(strCabinetName, strOption);
				connectionEndTime = System.currentTimeMillis();

				if (conn == null) {
					// A missing cabinet is returned as a normal response with status -1011, not
					// thrown.
					strReturn = generalError(strOption, strCabinetName,
							outputXml, -1011,"Cabinet : " + strCabinetName
									+ " Not Found");
				} else {

					sessionID = inputXml.getIntOf("SessionId", 0, true);
					
					// SessionId 0 skips the session check; an unknown session leaves userID at 0,
					// which is used here only for logging.
					if(sessionID != 0) {
						WFParticipant participant = WFSUtil.WFCheckSession(conn,sessionID);
						
						if(participant != null){
							userID = participant.getid();
						}
					}
					
					strReturn = execute(strOption, strCabinetName, conn,
							inputXml, outputXml);
					
					// Discards whatever the transaction left uncommitted and restores autocommit
					// before the connection is closed, so later users of the connection do not
					// inherit open work.
					if(!conn.getAutoCommit()) {
						conn.rollback();
						conn.setAutoCommit(true);
					}					
					NGDBConnection.closeDBConnection(conn, strOption);
					// Cleared so the finally block does not close the connection a second time.
					conn = null;

				}
				
				inputXml = null;
			}
		}  catch (WFSException e) {
			WFSUtil.printErr(strCabinetName,"WFS Exception Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",Locale.US).format(new Date()) + " with message " + e.getMessage());
			// Kept for the log; the caller receives an XML error response instead of an exception.
			error = e.getMainErrorCode();
			strReturn = generalError(strOption, strCabinetName, outputXml,
					e.getMainErrorCode(), 
					e.getSubErrorCode(), 
					e.getTypeOfError(), 
					e.getErrorMessage(),
					e.getErrorDescription()
					);
		} catch (JTSException nge) {
			WFSUtil.printErr(strCabinetName, "", nge);
			// Category 1 is kept, and every other category is rethrown as 4, with the option named
			// as the source.
			if (nge.getCategory().equals("1")) {
				throw new JTSException("1", nge.getMessage(), "" + nge.getErrorCode(), "WFTimerClientServiceHandler : "
						+ strOption, "");
			} else {
				throw new JTSException("4", nge.getMessage(), ""+ nge.getErrorCode(), "WFTimerClientServiceHandler : "
						+ strOption, "");
			}

		} catch (Exception e) {
			WFSUtil.printErr(strCabinetName, "", e);
			// Unexpected failures are wrapped as category 4 with code -94001.
			throw new JTSException("4", e.getMessage(), "-94001","WFTimerClientServiceHandler : " + strOption, "");
		} finally {

			try {
				// Only reached with a live connection when the normal path did not close it, that
				// is, after an exception.
				if (conn != null && !conn.getAutoCommit()) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
			} catch (Exception e) {
				WFSUtil.printErr(strCabinetName, "", e);
			}

			try {
				if (conn != null) {
					NGDBConnection.closeDBConnection(conn, strOption);
					conn = null;
				}
			} catch (JTSException e) {				
			} catch (Exception e) {
				WFSUtil.printErr(strCabinetName, "", e);
			}
			// Logging failures are swallowed so they never replace the result or an exception
			// already in flight.
			try {
				endTime = System.currentTimeMillis();
				conn = null;

				// The log form is chosen by WFTransactionFree's check; the longer form adds the
				// cabinet, connection time, session and user.
				if (WFTransactionFree.isTransactionFreeCall(strOption)) {
					WFSUtil.writeLog("WFTimerClientServiceHandlerBean",
							strOption, startTime, endTime, error,
							outputXml.toString());
					WFSUtil.writeLog(strInputXML, strReturn);
				} else {
					WFSUtil.writeLog("WFTimerClientServiceHandlerBean",
							strOption, startTime, endTime, error,
							outputXml.toString(), strCabinetName, true,
							(connectionEndTime - startTime), sessionID, userID);
					WFSUtil.writeLog(strInputXML, strReturn, strCabinetName,
							true);
				}
				outputXml = null;
			} catch (Exception e) {
			}
		}

		return strReturn;
	}

	/**
	 * Builds a response holding only Status and a plain Error text; if building fails, it logs the
	 * failure and returns whatever was appended so far.
	 */
	String generalError(String txnName, String cabinetName,
			XMLGenerator generator, int error, String errorMessage) {
		StringBuffer strOutputBuffer = new StringBuffer();
		try {
			strOutputBuffer.append(generator.createOutputFile(txnName));
			strOutputBuffer.append(generator.writeValueOf("Status", String
					.valueOf(error)));
			strOutputBuffer.append(generator.writeValueOf("Error",
					errorMessage));
			strOutputBuffer.append(generator.closeOutputFile(txnName));
		} catch (Exception e) {
			WFSUtil.printErr(
					cabinetName,"General Exception Occured(In Function generalError(JTS)) at time "
					+ new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",Locale.US).format(new Date()) + " with message " + e.getMessage());
		}
		return strOutputBuffer.toString();
	}

	/**
	 * Writes the exception details inside hand-written Error and Exception tags, with Status equal
	 * to the main code; exceptions are ignored, so the output may be partial or empty.
	 */
	String generalError(String txnName, String engineName, XMLGenerator generator, int mainErrorCode,int subErrorCode, String typeOfError,String errorMessage, String errorDescription) {
		StringBuffer strOutputBuffer = new StringBuffer();
		try {

			strOutputBuffer.append(generator.createOutputFile(txnName));

			strOutputBuffer.append(generator.writeValueOf("Status",String.valueOf(mainErrorCode)));

			strOutputBuffer.append("<Error>");
			strOutputBuffer.append("<Exception>");
			strOutputBuffer.append(generator.writeValueOf("MainCode",String.valueOf(mainErrorCode)));
			strOutputBuffer.append(generator.writeValueOf("SubErrorCode",String.valueOf(subErrorCode)));
			strOutputBuffer.append(generator.writeValueOf("TypeOfError",String.valueOf(typeOfError)));
			strOutputBuffer.append(generator.writeValueOf("Subject",String.valueOf(errorMessage)));
			strOutputBuffer.append(generator.writeValueOf("Description",String.valueOf(errorDescription)));
			strOutputBuffer.append("</Exception>");
			strOutputBuffer.append("</Error>");

			strOutputBuffer.append(generator.closeOutputFile(txnName));
		} catch (Exception e) {
		}
		return strOutputBuffer.toString();
	}

	/**
	 * Looks up a fixed JNDI name whatever the option or app name is, and narrows the result to
	 * WFTimerTransactionHome; while the cache is null, each call retries the lookup.
	 */
	public Object getHomeObject(String strOption,Context ctx, String appName, String engineName) {
		Object home = null;

		String lookupName = "";
		lookupName = "java:comp/env/WFServiceManagerBean";

		try {
			if (customTransactionHome == null) {

				try {
					home = ctx.lookup(lookupName);
				} catch (NamingException ne) {
					WFSUtil.printErr(engineName, "", ne);
				}
				customTransactionHome = PortableRemoteObject.narrow(home,
						Class.forName("com.garlevel.omni.jts.txn.WFTimerTransactionHome"));

			}

		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
		}

		return customTransactionHome;
	}

	public String execute(String option, String engine, Connection con,
			XMLParser parser, XMLGenerator gen) throws Exception {
		String strReturn = "";
		String AppName = "WFServiceManagerBean";

		String toLookUp = option.trim();

		Object home = getHomeObject(toLookUp, ctx, AppName, engine);

		// Reflection calls create() on the home, then execute(Connection, XMLParser, XMLGenerator)
		// on the new bean, whose return string becomes this method's result.
		Object transaction = Class
				.forName("com.garlevel.omni.jts.txn.WFTimerTransactionHome")
				.getMethod("create").invoke(home);

		EJBLocalObject JTSTxn = null;

		JTSTxn = (EJBLocalObject) PortableRemoteObject.narrow(transaction, Class
				.forName("com.garlevel.omni.jts.txn.WFTimerTransaction"));
		strReturn = (String) Class
				.forName("com.garlevel.omni.jts.txn.WFTimerTransaction")
				.getMethod(
						"execute",
						new Class[] { Connection.class, XMLParser.class,
								XMLGenerator.class }).invoke(JTSTxn,
						new Object[] { con, parser, gen });

		// Removes the bean instance after a successful call, since each request creates its own.
		JTSTxn.remove();

		return strReturn;
	}

	private boolean isTransactionFreeCall(final String txnName) {
		// Upper-casing both sides makes the match case-insensitive; for example,
		// wfgetservicesstatusformonitor matches.
		return transactionFreeCalls.contains(txnName.toUpperCase());
	}
}
