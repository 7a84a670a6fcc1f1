/*
 * Serves the server's SAP integration options: execute hands the request parser to
 * executeTranactionFree, which picks a handler by the Option value. Each handler reads host,
 * client, instance, language, user and password from the request into a WFSAPConnectData. It then
 * reads SAPJCoVersion from the server's SAP properties, gets a call broker for that version from
 * CyteRiaUtil, and wraps the broker's result in an output envelope that ends with MainCode 0.
 * Failures become main code 400 with a sub code. Five handlers throw them as a WFSException from a
 * finally block, while WFSAPInvokeFunction writes them into its response. getTypeXml recursively
 * describes structure and table fields for the parameter-detail response.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.data.WFSAPExceptionInfo;
import com.garlevel.omni.util.data.WFSAPFieldInfo;
import com.garlevel.omni.util.sapconnector.WFSAPConnectData;
import com.garlevel.omni.util.sapconnector.CyteRiaUtil;
import com.garlevel.omni.util.sapconnector.WFSAPException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * The class declares no fields, so every handler works only on its parser and generator arguments
 * and nothing carries over from one request to the next.
 */
public class WFSAPIntegration extends NGOServerInterface {

	/** The server hands every option here; none of them needs the cabinet connection. */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException {
		// Only the parser is passed on. executeTranactionFree creates its own XMLGenerator, so the
		// generator given here plays no part in the response.
		return executeTranactionFree(parser);
	}

	/**
	 * Picks a handler by exact, case-sensitive comparison of the Option value and returns that
	 * handler's XML. An unrecognised Option, including an empty one, does not throw; it yields an
	 * error document built by gen.writeError with code 105 and the matching WFSErrorMsg text.
	 * Exceptions thrown by the handlers pass straight through to the caller.
	 */
	public String executeTranactionFree(XMLParser parser)
			throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		XMLGenerator gen = new XMLGenerator();
		String outputXml = null;
		Connection con = null;
		if (option.equals("WFSAPGetFunModList")) {
			outputXml = WFSAPGetFunModList(parser, gen);
		} else if (option.equals("WFSAPGetFunParamDetail")) {
			outputXml = WFSAPGetFunParamDetail(parser, gen);
		} else if (option.equals("WFSAPGetBusinessObjectList")) {
			outputXml = WFSAPGetBusinessObjectList(parser, gen);
		} else if (option.equals("WFSAPGetBusinessObjectABAPFunList")) {
			outputXml = WFSAPGetBusinessObjectABAPFunList(parser, gen);
		} else if (option.equals("WFSAPInvokeFunction")) {
			outputXml = WFSAPInvokeFunction(parser, gen);
		} else if (option.equals("WFSAPTestCredentials")) {
			outputXml = WFSAPTestCredentials(parser, gen);
		} else {
			outputXml = gen.writeError("WFSAPIntegration", 105, 0,
					"TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}
		return outputXml;
	}

	/**
	 * Returns the SAP function module names the broker lists for the given logon, each written as
	 * a SAPFunctionModule element inside SAPFunctionModules and followed by an Exception block
	 * with MainCode 0. The request fields and connectData are read before the try, so a failure
	 * there propagates as thrown instead of becoming a 400 WFSException.
	 */
	private String WFSAPGetFunModList(XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(100);
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String engine = "";

		engine = parser.getValueOf("EngineName");
		String errType = "TEMPORARY";
		String jCoVersion = "";
		String hostName = parser.getValueOf("SAPHostName", "", false);
		String sapClient = parser.getValueOf("SAPClient", "", false);
		String systemNumber = parser.getValueOf("SAPInstance", "", false);
		String language = parser.getValueOf("SAPLanguage", "", false);
		String userName = parser.getValueOf("SAPUserName", "", false);
		String password = parser.getValueOf("SAPPassword", "", false);

		WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
				userName, password, language, hostName, systemNumber);
		try {
			// The envelope opened by createOutputFile is closed by closeOutputFile with the same
			// name, and that happens only at the end of the success path.
			outputXML.append(gen.createOutputFile("WFSAPGetFunModList"));
			outputXML.append("<SAPFunctionModules>\n");
			// The JCo version is looked up on every call and decides which broker getSAPCallBroker
			// returns for the call below.
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");
			ArrayList functionModules = CyteRiaUtil.getSharedInstance()
					.getSAPCallBroker(jCoVersion)
					.WFSAPGetFunModList(connectData);
			// An empty list still gives an SAPFunctionModules element, with no children.
			Iterator itr = functionModules.iterator();
			while (itr.hasNext()) {
				String functionModule = (String) itr.next();
				outputXML.append(gen.writeValueOf("SAPFunctionModule", functionModule));
			}
			outputXML.append("</SAPFunctionModules>\n");
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WFSAPGetFunModList"));

			WFSUtil.printOut(engine,
					"The WFSAPGetFunModList_Output XML is >>"
							+ outputXML.toString());

		} catch (WFSAPException e) {
			// A WFSAPException supplies its own error code and message as the sub code and
			// description. The other branches use fixed sub codes 802, 803 and 804 with the
			// exception's toString text. The more specific catches have to stay above Exception,
			// or the compiler rejects them as unreachable.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Every catch sets mainCode to 400, so any caught failure leaves the method here as a
			// WFSException. The return below runs only on success, and the partly built outputXML
			// is dropped.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Describes one function module's interface. With the usual four-element array from the
	 * broker, entries 0 to 2 are walked as field maps and entry 3 as the exception map. Each field
	 * becomes a Parameter element in ParameterDetails. Each structure or table field also adds a
	 * type description to Types, which is appended after ParameterDetails closes.
	 */
	private String WFSAPGetFunParamDetail(XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer();
		// Parameters and their type descriptions are gathered in separate buffers so that the
		// Types block can be written after the complete ParameterDetails block instead of
		// interleaving with it.
		StringBuffer parameterDetailsXml = new StringBuffer("<ParameterDetails>");
		StringBuffer typesXml = new StringBuffer("<Types>");
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String functionName = "";
		String sapHostName = "";
		String sapInstance = "";
		String sapClient = "";
		String sapUserName = "";
		String sapPassword = "";
		String language = "";
		String jCoVersion = "";
		String parameterType = "";
		String engine = "";

		engine = parser.getValueOf("EngineName");
		// the SAP password is masked before the input is logged
		WFSUtil.printOut(engine, "WFSAPGetFunParamDetail_Input XML >> "
				+ String.valueOf(parser).replaceAll(
						"(?s)<SAPPassword>.*?</SAPPassword>",
						"<SAPPassword>****</SAPPassword>"));
		try {
			functionName = parser.getValueOf("SAPFunctionName", "", false);
			sapHostName = parser.getValueOf("SAPHostName", "", false);
			sapInstance = parser.getValueOf("SAPInstance", "", false);
			sapClient = parser.getValueOf("SAPClient", "", false);
			sapUserName = parser.getValueOf("SAPUserName", "", false);
			sapPassword = parser.getValueOf("SAPPassword", "", false);
			language = parser.getValueOf("SAPLanguage", "", false);
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");

			WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
					sapUserName, sapPassword, language, sapHostName,
					sapInstance);
			HashMap maps[] = CyteRiaUtil.getSharedInstance()
					.getSAPCallBroker(jCoVersion)
					.WFSAPGetFunParamDetail(connectData, functionName);
			// The Index counter runs across all maps, exceptions included. For example, two
			// inputs, one output and two exceptions get indexes 1 and 2, then 3, then 4 and 5.
			int j = 1;
			for (int i = 0; i < maps.length - 1; i++) {
				HashMap paramMap = maps[i];
				// A null map is skipped without advancing the index.
				if (paramMap != null) {
					Iterator itr = paramMap.entrySet().iterator();
					// The code depends only on the array position: 0 gives I, 1 gives O, and any
					// later position gives T.
					if (i == 0)
						parameterType = "I";
					else if (i == 1)
						parameterType = "O";
					else
						parameterType = "T";

					while (itr.hasNext()) {
						Map.Entry entry = (Map.Entry) itr.next();
						WFSAPFieldInfo wfSapFieldInfo = (WFSAPFieldInfo) entry
								.getValue();
						parameterDetailsXml.append("<Parameter>");
						parameterDetailsXml.append(gen.writeValueOf("Index", j + ""));
						parameterDetailsXml.append(gen.writeValueOf("Name",
								wfSapFieldInfo.getFieldName()));
						parameterDetailsXml.append(gen.writeValueOf("Type",
								wfSapFieldInfo.getFieldType()));
						parameterDetailsXml.append(gen.writeValueOf("TypeName",
								wfSapFieldInfo.getFieldTypeName()));
						parameterDetailsXml.append(gen.writeValueOf("Unbounded",
								wfSapFieldInfo.isIsTable() ? "Y" : "N"));
						parameterDetailsXml.append(gen.writeValueOf("Optional",
								wfSapFieldInfo.isIsOptional() ? "Y" : "N"));
						parameterDetailsXml.append(gen.writeValueOf("ParameterType",
								parameterType));
						parameterDetailsXml.append("</Parameter>");
						// Top-level fields pass an empty parent type. getTypeXml returns an empty
						// string for fields that are neither structures nor tables, so simple
						// fields add nothing to Types.
						typesXml.append(getTypeXml(wfSapFieldInfo, "", gen,
								parser));
						j++;
					}
				}
			}
			typesXml.append("</Types>");
			// Entry 3 has to exist. A shorter array raises ArrayIndexOutOfBoundsException, which
			// the Exception branch reports with sub code 804.
			HashMap exceptionMap = maps[3];
			if (exceptionMap != null) {
				Iterator itr = exceptionMap.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					WFSAPExceptionInfo wfSapExceptionInfo = (WFSAPExceptionInfo) entry
							.getValue();
					parameterDetailsXml.append("<Parameter>");
					parameterDetailsXml.append(gen.writeValueOf("Index", j + ""));
					parameterDetailsXml.append(gen.writeValueOf("Name",
							wfSapExceptionInfo.getException()));
					// Exception entries carry no WFSAPFieldInfo, so fixed values are written
					// instead: Type 10, Unbounded N, Optional N, parameter type E, and no
					// TypeName. They add nothing to Types.
					parameterDetailsXml.append(gen.writeValueOf("Type", "10"));
					parameterDetailsXml.append(gen.writeValueOf("Unbounded", "N"));
					parameterDetailsXml.append(gen.writeValueOf("Optional", "N"));
					parameterDetailsXml.append(gen.writeValueOf("ParameterType", "E"));
					parameterDetailsXml.append("</Parameter>");
					j++;
				}
			}
			parameterDetailsXml.append("</ParameterDetails>");
			// Types sits as a sibling right after the closing ParameterDetails tag, and both go
			// between the envelope's opening and the MainCode 0 block.
			parameterDetailsXml.append(typesXml);
			outputXML.append(gen.createOutputFile("WFSAPGetFunParamDetail"));
			outputXML.append(parameterDetailsXml);
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WFSAPGetFunParamDetail"));
			WFSUtil.printOut(engine, "WFSAPGetFunModList_Output XML >> "
					+ outputXML);

		} catch (WFSAPException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Follows the same flow as the function module list, but writes the broker's business object
	 * names as SAPBusinessObject elements inside SAPBusinessObjects. Here too the inputs and
	 * connectData are read before the try, so failures in them are not turned into a 400
	 * WFSException.
	 */
	private String WFSAPGetBusinessObjectList(XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(100);
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String jCoVersion = "";
		String engine = "";

		engine = parser.getValueOf("EngineName");
		String hostName = parser.getValueOf("SAPHostName", "", false);
		String sapClient = parser.getValueOf("SAPClient", "", false);
		String systemNumber = parser.getValueOf("SAPInstance", "", false);
		String language = parser.getValueOf("SAPLanguage", "", false);
		String userName = parser.getValueOf("SAPUserName", "", false);
		String password = parser.getValueOf("SAPPassword", "", false);

		WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
				userName, password, language, hostName, systemNumber);
		try {
			outputXML.append(gen.createOutputFile("WFSAPGetBusinessObjectList"));
			outputXML.append("<SAPBusinessObjects>\n");
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");
			ArrayList businessObjects = CyteRiaUtil.getSharedInstance()
					.getSAPCallBroker(jCoVersion)
					.WFSAPGetBusinessObjectList(connectData);
			// Each element is cast to String. A non-String element raises ClassCastException,
			// which the Exception branch reports with sub code 804.
			Iterator itr = businessObjects.iterator();
			while (itr.hasNext()) {
				String businessObject = (String) itr.next();
				outputXML.append(gen.writeValueOf("SAPBusinessObject", businessObject));
			}
			outputXML.append("</SAPBusinessObjects>\n");
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WFSAPGetBusinessObjectList"));
			WFSUtil.printOut(engine,
					"WFSAPGetBusinessObjectList_Input XML >> "
							+ outputXML.toString());

		} catch (WFSAPException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Lists the methods of one business object type together with the ABAP function behind each.
	 * The requested type is echoed in SAPObjectType. Each entry of the broker's map then becomes
	 * an ABAPFunction element, with the key as MethodName and the value as ABAPFunName.
	 */
	private String WFSAPGetBusinessObjectABAPFunList(XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(100);
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String jCoVersion = "";
		Map.Entry entry = null;
		String engine = "";

		engine = parser.getValueOf("EngineName");
		String hostName = parser.getValueOf("SAPHostName", "", false);
		String sapClient = parser.getValueOf("SAPClient", "", false);
		String systemNumber = parser.getValueOf("SAPInstance", "", false);
		String language = parser.getValueOf("SAPLanguage", "", false);
		String userName = parser.getValueOf("SAPUserName", "", false);
		String password = parser.getValueOf("SAPPassword", "", false);
		String objectType = parser.getValueOf("SAPObjectType", "", false);

		WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
				userName, password, language, hostName, systemNumber);
		try {
			outputXML
					.append(gen.createOutputFile("WFSAPGetBusinessObjectABAPFunList"));
			outputXML.append("<SAPObjectType>\n");
			// The object type is appended directly rather than through writeValueOf, so it is
			// escaped here to keep request text containing < or & from breaking the response
			// markup.
			outputXML.append(escapeXmlText(objectType));
			outputXML.append("</SAPObjectType>\n");
			outputXML.append("<ABAPFunctions>\n");
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");
			HashMap map = CyteRiaUtil.getSharedInstance()
					.getSAPCallBroker(jCoVersion)
					.WFSAPGetBusinessObjectABAPFunList(connectData, objectType);
			// Entries come out in whatever order the returned map iterates, and a plain HashMap
			// gives no fixed order.
			Iterator itr = map.entrySet().iterator();
			while (itr.hasNext()) {
				entry = (Map.Entry) itr.next();
				outputXML.append("<ABAPFunction>\n");
				outputXML.append(gen.writeValueOf("MethodName",
						(String) entry.getKey()));
				outputXML.append(gen.writeValueOf("ABAPFunName",
						(String) entry.getValue()));
				outputXML.append("</ABAPFunction>\n");
			}
			outputXML.append("</ABAPFunctions>\n");
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen
					.closeOutputFile("WFSAPGetBusinessObjectABAPFunList"));
			WFSUtil.printOut(engine,
					"WFSAPGetBusinessObjectABAPFunList_Input XML >> "
							+ outputXML.toString());

		} catch (WFSAPException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Calls a named SAP function with the caller's parameter XML and places the broker's result
	 * string between the envelope opening and a MainCode 0 block. Unlike the other handlers it
	 * does not throw on a caught failure; it writes an Error element into the returned document
	 * instead.
	 */
	private String WFSAPInvokeFunction(XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		String outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String jCoVersion = "";
		String errType = "TEMPORARY";
		String engine = "";

		engine = parser.getValueOf("EngineName");
		StringBuffer strOutputBuffer = new StringBuffer(100);
		String functionName = parser.getValueOf("SAPFunctionName", "", false);
		String hostName = parser.getValueOf("SAPHostName", "", false);
		String sapClient = parser.getValueOf("SAPClient", "", false);
		String systemNumber = parser.getValueOf("SAPInstance", "", false);
		String language = parser.getValueOf("SAPLanguage", "", false);
		String userName = parser.getValueOf("SAPUserName", "", false);
		String password = parser.getValueOf("SAPPassword", "", false);
		WFSAPConnectData connectData = new WFSAPConnectData(sapClient,
				userName, password, language, hostName, systemNumber);
		try {
			// The content of the request's Parameters element is rewrapped in a fresh Parameters
			// root before it goes to the broker together with the function name.
			StringBuffer paramXML = new StringBuffer(500);
			paramXML.append("<Parameters>");
			paramXML.append(parser.getValueOf("Parameters", "", true));
			paramXML.append("</Parameters>");
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");
			strOutputBuffer.append(gen.createOutputFile("WFSAPInvokeFunction"));
			outputXML = CyteRiaUtil.getSharedInstance()
					.getSAPCallBroker(jCoVersion)
					.WFSAPInvokeFunction(connectData, functionName, paramXML.toString());
			// The broker's string is appended verbatim, with no escaping, so it lands in the
			// response as markup.
			strOutputBuffer.append(outputXML);
			strOutputBuffer
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			strOutputBuffer.append(gen.closeOutputFile("WFSAPInvokeFunction"));
			WFSUtil.printOut(engine,
					"WFSAPInvokeFunction_Output XML >> "
							+ strOutputBuffer.toString());

		} catch (WFSAPException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// On failure the buffer keeps whatever was appended before the error, normally the
			// opening from createOutputFile. It then gets an Error block with main code 400, the
			// sub code, type, subject and description, followed by the envelope's closing. Values
			// go in through String.valueOf, so a null subject or description shows as the text
			// null.
			if (mainCode != 0) {
				strOutputBuffer.append("<Error><Exception>");
				strOutputBuffer.append("\t<MainCode>"
						+ String.valueOf(mainCode) + "</MainCode>\n");
				strOutputBuffer.append("\t<SubErrorCode>"
						+ String.valueOf(subCode) + "</SubErrorCode>\n");
				strOutputBuffer.append("\t<TypeOfError>"
						+ String.valueOf(errType) + "</TypeOfError>\n");
				strOutputBuffer.append("\t<Subject>" + String.valueOf(subject)
						+ "</Subject>\n");
				strOutputBuffer.append("\t<Description>"
						+ String.valueOf(descr) + "</Description>\n");
				strOutputBuffer.append("</Exception></Error>");
				strOutputBuffer.append(gen.closeOutputFile("WFSAPInvokeFunction"));
			}
		}
		return strOutputBuffer.toString();
	}

	/**
	 * Null becomes an empty string, and the five XML special characters become entities. For
	 * example, A&B<1> becomes A&amp;B&lt;1&gt;.
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return "";
		}
		// The buffer starts at the input length and grows as entities make the result longer.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Every character other than the five listed is copied unchanged.
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Builds the type description of a structure or table field and, depth-first, of every
	 * structure nested in it. The block is an element named after the field's type name. It holds
	 * ParentType and an Attributes list with one Attribute per child field. Blocks for structure
	 * children follow it, each given this field's name as its parent. For example, a structure
	 * field addr of type ADDR with children city and geo of type GEO gives an ADDR block with two
	 * attributes, then a GEO block whose ParentType is addr.
	 */
	private String getTypeXml(WFSAPFieldInfo wfSapFieldInfo, String parentType,
			XMLGenerator gen, XMLParser parser) {
		StringBuffer strBuf = new StringBuffer();
		StringBuffer tempXml = new StringBuffer();
		ArrayList complexChilds = new ArrayList();
		String engine = "";
		engine = parser.getValueOf("EngineName");
		try {
			// Any other field returns an empty string, which is how simple parameters drop out of
			// the Types section.
			if (wfSapFieldInfo.isIsStructure() || wfSapFieldInfo.isIsTable()) {
				LinkedHashMap childFieldInfoMap = wfSapFieldInfo
						.getChildFieldInfoMap();
				Iterator itr = childFieldInfoMap.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					WFSAPFieldInfo childFieldInfo = (WFSAPFieldInfo) entry
							.getValue();
					// Only structure children are queued for a block of their own. A table child
					// is listed as an attribute with Unbounded Y but gets no block here unless it
					// is also flagged as a structure.
					if (childFieldInfo.isIsStructure()) {
						complexChilds.add(childFieldInfo);
					}
					tempXml.append(gen.writeValueOf("Name",
							childFieldInfo.getFieldName()));
					tempXml.append(gen.writeValueOf("Type",
							childFieldInfo.getFieldType()));
					tempXml.append(gen.writeValueOf("TypeName",
							childFieldInfo.getFieldTypeName()));
					tempXml.append(gen.writeValueOf("Unbounded",
							childFieldInfo.isIsTable() ? "Y" : "N"));
					tempXml.append(gen.writeValueOf("Optional",
							childFieldInfo.isIsOptional() ? "Y" : "N"));
					strBuf.append(gen.writeValueOf("Attribute",
							tempXml.toString()));
					// tempXml is reset after each child so every Attribute holds only that child's
					// five values.
					tempXml = new StringBuffer();
				}
				tempXml.append(gen.writeValueOf("Attributes",
						strBuf.toString()));
				// strBuf is reused. Its attribute list has already been moved into tempXml, so it
				// is cleared to receive the finished block, and insert(0, ...) puts ParentType
				// ahead of Attributes inside it.
				strBuf = new StringBuffer();
				strBuf.append(gen.writeValueOf(wfSapFieldInfo.getFieldTypeName(),
						tempXml.insert(0, gen.writeValueOf("ParentType", parentType))
								.toString()));
				ListIterator listItr = complexChilds.listIterator();
				// The recursion runs only after the parent block is written, so nested types
				// always follow their parent in the output.
				while (listItr.hasNext()) {
					WFSAPFieldInfo childFieldInfo = (WFSAPFieldInfo) listItr
							.next();
					strBuf.append(getTypeXml(childFieldInfo,
							wfSapFieldInfo.getFieldName(), gen, parser));
				}
			}
		} catch (Exception ex) {
			// A failure is only logged. The method returns whatever strBuf holds at that point,
			// and the caller goes on building its response.
			WFSUtil.printErr(engine, ex);
		}
		return strBuf.toString();
	}
	
	 /**
	  * Checks that the supplied logon reaches the SAP system by asking the broker to ping it.
	  * Success gives the envelope with only a MainCode 0 block inside, and any failure comes back
	  * as a 400 WFSException. Unlike the list handlers, this one reads the request fields inside
	  * the try.
	  */
	 private String WFSAPTestCredentials(XMLParser parser, XMLGenerator gen)
		throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer();
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		// errType starts as null, but every catch sets it, so the thrown WFSException never
		// carries a null type.
		String errType = null;
		int connectFlag = 0;
		String jCoVersion = "";
		String engine = "";
		
		engine = parser.getValueOf("EngineName");
		try {

			String hostName = parser.getValueOf("SAPHostName", "", false);
			String sapClient = parser.getValueOf("SAPClient", "", false);
			String systemNumber = parser.getValueOf("SAPInstance", "", false);
			String language = parser.getValueOf("SAPLanguage", "", false);
			String userName = parser.getValueOf("SAPUserName", "", false);
			String password = parser.getValueOf("SAPPassword", "", false);
			outputXML.append(gen.createOutputFile("WFSAPTestCredentials"));
			WFSAPConnectData connectData = new WFSAPConnectData(sapClient,userName,password,language,hostName,systemNumber);
			jCoVersion = WFServerProperty.getSharedInstance().getSAPData()
					.getProperty("SAPJCoVersion");
			CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).pingSAPServer(connectData);
			// connectFlag is still 0, so mainCode stays 0 and the finally block does not throw.
			mainCode = connectFlag;
			outputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WFSAPTestCredentials"));
		} catch (WFSAPException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}

}
