package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The WSInfo form of a web-service call (what the web-service invoker sends): its settings, its
 * out parameters and the mapping of an answer onto workitem attributes.
 */
public class WFWebServiceUtilAxis2 {
	private static final WFWebServiceUtilAxis2 sharedInstance = new WFWebServiceUtilAxis2();

	public static WFWebServiceUtilAxis2 getSharedInstance() {
		return sharedInstance;
	}

	static Element parse(String xml) throws Exception {
		return XMLUtils.newDocument(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** Each simple element of WSInfo (workitem, service, AppServerInfo, ProxySettings) by its name. */
	public HashMap preparePropMap(String inputXML) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		Element info = WFWebServiceUtil.find(parse(inputXML), "WSInfo");
		collect(info, map);
		return map;
	}

	private static void collect(Element e, Map<String, String> map) {
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && !c.getNodeName().endsWith("Params")) {
				if (((Element) c).getElementsByTagName("*").getLength() == 0)
					map.put(c.getNodeName(), c.getTextContent());
				else
					collect((Element) c, map);
			}
	}

	/** OutParams: each return parameter's name with the attribute template the invoker wrote for it. */
	public LinkedHashMap prepareOutParams(String inputXML, String engineXML) throws Exception {
		LinkedHashMap<String, Element> map = new LinkedHashMap<String, Element>();
		Element out = WFWebServiceUtil.find(parse(inputXML), "OutParams");
		if (out != null)
			for (Node c = out.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					map.put(c.getNodeName(), (Element) c);
		return map;
	}

	/**
	 * The WFSetAttributes body for an answer: the workitem of propMap and, for each out parameter
	 * (Fault and FaultDesc aside), its mapped attribute (the template's element marked
	 * isMapped="true") set to the text of the answer's element of the parameter's name.
	 */
	public String deserializeWSResponse(HashMap propMap, LinkedHashMap outParams, String response, String engineXML)
			throws Exception {
		XMLGenerator gen = new XMLGenerator();
		Element answer = parse(response);
		StringBuilder b = new StringBuilder(WFWebServiceUtil.getSharedInstance().header(propMap));
		b.append("<Attributes>");
		for (Iterator it = outParams.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			if (name.equalsIgnoreCase("Fault") || name.equalsIgnoreCase("FaultDesc"))
				continue;
			Element value = WFWebServiceUtil.find(answer, name);
			for (Node c = ((Element) entry.getValue()).getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element && "true".equals(((Element) c).getAttribute("isMapped")))
					b.append(gen.writeValueOf(c.getNodeName(), value == null ? "" : value.getTextContent()));
		}
		return b.append("</Attributes>").toString();
	}
}
