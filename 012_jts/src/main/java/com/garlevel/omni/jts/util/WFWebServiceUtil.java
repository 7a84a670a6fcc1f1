package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Calls one operation of a web service through Axis 1. The endpoint, the SOAP action and the
 * request element (document/literal part element, else the operation in the rpc namespace) are
 * read from the service's WSDL; the parameters go in as child elements of the request element.
 */
public class WFWebServiceUtil {
	private static final WFWebServiceUtil sharedInstance = new WFWebServiceUtil();
	private boolean debug = false;

	public static WFWebServiceUtil getSharedInstance() {
		return sharedInstance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** One Parameter element of a WFInvokeWebService request (031 form). */
	public class WFMethodParam {
		public int parameterIndex;
		public String paramName;
		public String className;
		public int paramType;
		public String mapType;
		public int dataStructureId;
		public int parentDataStructureId;
		public String mappedFieldName;
		public String mappedFieldCategory;
		public String occurrence;
		public String value;
		public String queryStr;
		public LinkedHashMap<String, String> mappings = new LinkedHashMap<String, String>();
		public LinkedHashMap<String, String> filters = new LinkedHashMap<String, String>();

		public void addMapping(String columnName, String propertyName, Object type) {
			mappings.put(columnName, propertyName);
		}

		public void addFilter(String columnName, String propertyName, Object type) {
			filters.put(columnName, propertyName);
		}
	}

	public WFMethodParam createWFMethodParam(int parameterIndex, String paramName, String className, int paramType,
			String mapType, int dataStructureId, int parentDataStructureId, String mappedFieldName,
			String mappedFieldCategory, String occurrence, String value, String queryStr, Object child) {
		WFMethodParam p = new WFMethodParam();
		p.parameterIndex = parameterIndex;
		p.paramName = paramName;
		p.className = className;
		p.paramType = paramType;
		p.mapType = mapType;
		p.dataStructureId = dataStructureId;
		p.parentDataStructureId = parentDataStructureId;
		p.mappedFieldName = mappedFieldName;
		p.mappedFieldCategory = mappedFieldCategory;
		p.occurrence = occurrence;
		p.value = value;
		p.queryStr = queryStr;
		return p;
	}

	/**
	 * 031 form: the forward (F) parameters of the top level are sent with their Value; each return
	 * parameter other than Fault/FaultDesc sets its mapped field from the answer's element of the
	 * same name.
	 */
	public String invokeMethod(HashMap ids, LinkedHashMap paramsF, HashMap paramsN) throws Exception {
		XMLGenerator gen = new XMLGenerator();
		StringBuilder in = new StringBuilder();
		for (Iterator it = paramsF.values().iterator(); it.hasNext();) {
			WFMethodParam p = (WFMethodParam) it.next();
			if (p.parentDataStructureId == 0)
				in.append(gen.writeValueOf(p.paramName, p.value));
		}
		Element answer = call(ids, in.toString());
		StringBuilder out = new StringBuilder(header(ids)).append("<Attributes>");
		for (Iterator it = paramsN.values().iterator(); it.hasNext();) {
			WFMethodParam p = (WFMethodParam) it.next();
			if (p.paramName.equalsIgnoreCase("Fault") || p.paramName.equalsIgnoreCase("FaultDesc"))
				continue;
			Element e = find(answer, p.paramName);
			out.append("<Attribute>").append(gen.writeValueOf("Name", p.mappedFieldName))
					.append(gen.writeValueOf("Value", e == null ? "" : e.getTextContent())).append("</Attribute>");
		}
		out.append("</Attributes>");
		return gen.writeValueOf("Response", out.toString());
	}

	/** EngineName, ProcessDefId, ActivityId, ProcessInstanceId and WorkitemId of the request. */
	String header(Map ids) {
		XMLGenerator gen = new XMLGenerator();
		StringBuilder b = new StringBuilder();
		for (String tag : new String[] { "EngineName", "ProcessDefId", "ActivityId", "ProcessInstanceId", "WorkitemId" })
			b.append(gen.writeValueOf(tag, String.valueOf(ids.get(tag))));
		return b.toString();
	}

	/** The first element below e (or e itself) whose local name matches, ignoring case. */
	static Element find(Element e, String name) {
		String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
		if (local.equalsIgnoreCase(name))
			return e;
		for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) {
				Element f = find((Element) c, name);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Sends the request element built from the WSDL with paramsXml as its content and returns the
	 * first element of the answer's body. A fault or a failed connection comes out as AxisFault.
	 */
	public Element call(Map props, String paramsXml) throws Exception {
		String method = (String) props.get("MethodName");
		Document wsdl = XMLUtils.newDocument((String) props.get("WSDLLocation"));
		String targetNs = wsdl.getDocumentElement().getAttribute("targetNamespace");
		String address = null, action = "", ns = targetNs, local = method;
		NodeList list = wsdl.getElementsByTagNameNS("*", "address");
		if (list.getLength() > 0)
			address = ((Element) list.item(0)).getAttribute("location");
		list = wsdl.getElementsByTagNameNS("*", "operation");
		String message = null;
		for (int i = 0; i < list.getLength(); i++) {
			Element op = (Element) list.item(i);
			if (!method.equals(op.getAttribute("name")))
				continue;
			for (org.w3c.dom.Node c = op.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element) {
					Element ce = (Element) c;
					if ("operation".equals(ce.getLocalName()) && ce.hasAttribute("soapAction"))
						action = ce.getAttribute("soapAction");
					if ("input".equals(ce.getLocalName()) && ce.hasAttribute("message"))
						message = ce.getAttribute("message").replaceFirst("^.*:", "");
				}
		}
		list = wsdl.getElementsByTagNameNS("*", "message");
		for (int i = 0; i < list.getLength(); i++) {
			Element m = (Element) list.item(i);
			NodeList parts = m.getElementsByTagNameNS("*", "part");
			if (m.getAttribute("name").equals(message) && parts.getLength() > 0
					&& ((Element) parts.item(0)).hasAttribute("element")) {
				Element part = (Element) parts.item(0);
				String qname = part.getAttribute("element");
				int colon = qname.indexOf(':');
				ns = colon < 0 ? targetNs : part.lookupNamespaceURI(qname.substring(0, colon));
				local = qname.substring(colon + 1);
			}
		}
		String request = "<m:" + local + " xmlns:m=\"" + ns + "\">" + paramsXml + "</m:" + local + ">";
		if (debug)
			WFSUtil.printOut("[WFWebServiceUtil] " + address + " " + action + " " + request);
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(address));
		call.setUseSOAPAction(true);
		call.setSOAPActionURI(action);
		int timeout = Integer.parseInt(String.valueOf(props.getOrDefault("TimeOutInterval", "0")).trim());
		if (timeout > 0)
			call.setTimeout(Integer.valueOf(timeout * 1000));
		String user = (String) props.get("BasicAuthUser");
		if (user != null && !user.equals("")) {
			call.setUsername(user);
			call.setPassword((String) props.get("BasicAuthPassword"));
		}
		Vector answer = (Vector) call.invoke(new Object[] { new SOAPBodyElement(
				XMLUtils.newDocument(new InputSource(new StringReader(request))).getDocumentElement()) });
		Element result = ((SOAPBodyElement) answer.get(0)).getAsDOM();
		if (debug)
			WFSUtil.printOut("[WFWebServiceUtil] answer " + XMLUtils.ElementToString(result));
		return result;
	}

	/**
	 * Asynchronous invocation: the answer (or fault) XML goes to the queue WFWSResQueue, looked
	 * up with the connection factory through the server's JNDI settings (jndi.properties).
	 */
	public void sendToResQueue(HashMap ids, String xml) throws Exception {
		InitialContext ctx = new InitialContext();
		try {
			QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup("ConnectionFactory");
			Queue queue = (Queue) ctx.lookup("queue/WFWSResQueue");
			QueueConnection con = factory.createQueueConnection();
			try {
				QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				session.createSender(queue).send(session.createTextMessage(xml));
			} finally {
				con.close();
			}
		} finally {
			ctx.close();
		}
	}
}
