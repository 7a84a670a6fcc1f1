package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.axis.wsdl.toJava.Emitter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Web-service helpers of the server: turns a WSDL into Java data structures, and writes and fills
 * the business data objects (beans) the web-service facades exchange.
 */
public class WFWebServiceHelperUtil {
	private static final WFWebServiceHelperUtil sharedInstance = new WFWebServiceHelperUtil();

	public static WFWebServiceHelperUtil getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * Generates the Java classes of the WSDL at propMap's WSDLLocation (Axis WSDL2Java) into
	 * user.dir/WFSConfig/WSTemp, through the proxy and basic-auth settings of propMap.
	 */
	public void convertWSDL(HashMap propMap, XMLParser parser) throws Exception {
		if ("true".equalsIgnoreCase((String) propMap.get("ProxyEnabled"))) {
			System.setProperty("http.proxyHost", String.valueOf(propMap.get("ProxyHost")));
			System.setProperty("http.proxyPort", String.valueOf(propMap.get("ProxyPort")));
		}
		Emitter emitter = new Emitter();
		emitter.setOutputDir(System.getProperty("user.dir") + File.separator + "WFSConfig" + File.separator + "WSTemp");
		emitter.setAllWanted(true);
		String user = (String) propMap.get("BasicAuthUser");
		if (user != null && !user.equals("")) {
			emitter.setUsername(user);
			emitter.setPassword((String) propMap.get("BasicAuthPassword"));
		}
		emitter.run((String) propMap.get("WSDLLocation"));
	}

	/** The bean as XML: an element of its class's simple name holding one element a property. */
	public String serializeWFBDO(Class clazz, Object bdo) throws Exception {
		String name = clazz.getSimpleName();
		return "<" + name + ">" + properties(clazz, bdo) + "</" + name + ">";
	}

	private String properties(Class clazz, Object bdo) throws Exception {
		StringBuilder b = new StringBuilder();
		for (PropertyDescriptor p : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors()) {
			if (p.getReadMethod() == null)
				continue;
			Object v = p.getReadMethod().invoke(bdo);
			if (v == null)
				continue;
			int n = v.getClass().isArray() ? Array.getLength(v) : 1;
			for (int i = 0; i < n; i++) {
				Object item = v.getClass().isArray() ? Array.get(v, i) : v;
				b.append('<').append(p.getName()).append('>').append(value(item)).append("</").append(p.getName()).append('>');
			}
		}
		return b.toString();
	}

	private String value(Object v) throws Exception {
		if (v == null)
			return "";
		if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character
				|| v.getClass().getName().startsWith("java."))
			return escape(String.valueOf(v));
		return properties(v.getClass(), v);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static PropertyDescriptor property(Class clazz, String name) throws Exception {
		for (PropertyDescriptor p : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors())
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	/**
	 * Follows the property names in path from index level. With setNull, the last one is set to
	 * null and the bean comes back; else the value there comes back as XML text (null when a
	 * property on the way is missing or null).
	 */
	public Object serializeWFBDOExt(Class clazz, Object bdo, int level, ArrayList path, ArrayList searchAttributes,
			boolean setNull) throws Exception {
		PropertyDescriptor p = property(clazz, (String) path.get(level));
		if (p == null)
			return setNull ? bdo : null;
		if (level == path.size() - 1) {
			if (!setNull) {
				Object v = p.getReadMethod().invoke(bdo);
				if (v == null || !v.getClass().isArray())
					return value(v);
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < Array.getLength(v); i++)
					b.append('<').append(p.getName()).append('>').append(value(Array.get(v, i))).append("</").append(p.getName()).append('>');
				return b.toString();
			}
			if (p.getWriteMethod() != null)
				p.getWriteMethod().invoke(bdo, new Object[] { null });
			return bdo;
		}
		Object child = p.getReadMethod().invoke(bdo);
		if (child == null)
			return setNull ? bdo : null;
		Object r = serializeWFBDOExt(child.getClass(), child, level + 1, path, searchAttributes, setNull);
		return setNull ? bdo : r;
	}

	/**
	 * Fills the bean from workitem attributes, each an element named like a property: text for a
	 * simple property (converted to its type; empty text leaves it as it is), child elements for a nested bean.
	 */
	public Object setResponseBDO(Class clazz, Object bdo, ArrayList attribs) throws Exception {
		if (attribs == null)
			return bdo;
		for (Object a : attribs)
			if (a instanceof Element)
				set(clazz, bdo, (Element) a);
		return bdo;
	}

	private void set(Class clazz, Object bdo, Element e) throws Exception {
		PropertyDescriptor p = property(clazz, e.getLocalName() != null ? e.getLocalName() : e.getNodeName());
		if (p == null || p.getWriteMethod() == null)
			return;
		Class type = p.getPropertyType();
		Object v;
		if (type == String.class)
			v = e.getTextContent();
		else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class) {
			if (e.getTextContent().trim().isEmpty())
				return;
			v = convert(type, e.getTextContent().trim());
		}
		else {
			v = p.getReadMethod() != null ? p.getReadMethod().invoke(bdo) : null;
			if (v == null)
				v = type.getDeclaredConstructor().newInstance();
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					set(type, v, (Element) c);
		}
		p.getWriteMethod().invoke(bdo, v);
	}

	private static Object convert(Class type, String s) {
		if (type == int.class || type == Integer.class) return Integer.valueOf(s);
		if (type == long.class || type == Long.class) return Long.valueOf(s);
		if (type == short.class || type == Short.class) return Short.valueOf(s);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(s);
		if (type == char.class || type == Character.class) return Character.valueOf(s.charAt(0));
		if (type == double.class || type == Double.class) return Double.valueOf(s);
		if (type == float.class || type == Float.class) return Float.valueOf(s);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
		return new java.math.BigDecimal(s);
	}
}
