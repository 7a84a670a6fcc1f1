/*
 * Turns a command request into a configured command. create reads the OperationType value as the
 * id, asks WFCommandXML for the class name mapped to that id, and builds an instance through the
 * class's PSRegInfo constructor. It then hands the parser to set on that instance. Two static
 * tables shared by every caller hold one registered instance per id and, for reentrant ids only,
 * one shared instance that each later request reuses.
 */
package com.garlevel.omni.wf.data.command;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

//
// Factory for the command implementations, chosen by the operation type.
// Reentrant commands are cached and shared; non-reentrant commands are
// created anew on every request.
//
public class WFCommandFactory {
	/**
	 * Id to the first instance built by load; get uses these entries only for their class and
	 * never returns them.
	 */
	private static Hashtable instanceList = new Hashtable();
	/**
	 * Id to the single shared instance of a reentrant command, filled on the first request for
	 * that id.
	 */
	private static Hashtable cache = new Hashtable();

	public static WFCommand create(String xml, PSRegInfo regInfo)
			throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		return create(parser, regInfo);
	}

	/**
	 * For a reentrant id the returned object is the cached one, so set rewrites its state on each
	 * call.
	 */
	public static WFCommand create(XMLParser parser, PSRegInfo regInfo) throws XMLParseException {
		WFCommand command = null;
		String Id = getOperationType(parser);
		command = createIfNotFound(Id, regInfo);
		command.set(parser);
		return command;
	}

	private static String getOperationType(XMLParser parser)
			throws XMLParseException {
		return parser.getStringValueOf("OperationType", 0, Integer.MAX_VALUE,
				true, "0");
	}

	private static WFCommand createIfNotFound(String Id, PSRegInfo regInfo) {
		// Loads and registers the command implementation if it is not
		// registered yet, then returns an instance of it.
		if (!found(Id)) {
			load(Id,regInfo);
		}
		return get(Id,regInfo);
	}

	private static void load(String Id, PSRegInfo regInfo) {
		Class cmd = null;
		Object cmdObj = null;
		Constructor dynamicConstruct = null;

		try {
			// If the id has no entry, getClassName gives null. Any reflective failure is logged
			// and leaves the id out of instanceList.
			cmd = Class.forName(WFCommandXML.getReference(regInfo).getClassName(Id));
			dynamicConstruct = cmd.getConstructor(new Class[] {PSRegInfo.class });
			cmdObj = dynamicConstruct.newInstance(new Object[] {
					regInfo});

			instanceList.put(Id, cmdObj);

		} catch (IllegalAccessException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (InstantiationException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (ClassNotFoundException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (InvocationTargetException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (NoSuchMethodException ex) {
			PSUtility.writeErr(ex, regInfo);
		} finally {
			cmd = null;
			cmdObj = null;
		}
	}

	private static boolean found(String Id) {
		return (instanceList.containsKey(Id));
	}

	private static WFCommand get(String Id, PSRegInfo regInfo) {
		Class cmd = null;
		WFCommand cmdObj = null;
		Constructor dynamicConstruct = null;

		// Reached after a failed load, so an id that could not be loaded, such as 7 with the
		// default file, ends here with IllegalArgumentException.
		if (!found(Id)) {
			throw new IllegalArgumentException("Unknown operation type: " + Id);
		}

		try {
			// With the default file, id "1" (SET) gets a new object on every call. Id "8"
			// (INCREASEPRIORITY) is built once, cached, and the same object is returned
			// afterwards.
			if (!WFCommandXML.getReference(regInfo).isReentrant(Id)) {
				// User is asking for a non-reentrant instance
				// So, creating a new instance every time
				cmd = instanceList.get(Id).getClass();
				dynamicConstruct = cmd.getConstructor(new Class[] { PSRegInfo.class });
				cmdObj = (WFCommand) dynamicConstruct.newInstance(new Object[] {
						regInfo});
			} else {
				// Returning a cached instance
				WFCommand command = (WFCommand) cache.get(Id);
				if (command == null) {
					cmd = instanceList.get(Id).getClass();
					dynamicConstruct = cmd
							.getConstructor(new Class[] { PSRegInfo.class });
					cmdObj = (WFCommand) dynamicConstruct
							.newInstance(new Object[] { regInfo });
					cache.put(Id, cmdObj);
				} else {
					cmdObj = command;
				}
			}
		} catch (IllegalAccessException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (InstantiationException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (InvocationTargetException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (NoSuchMethodException ex) {
			PSUtility.writeErr(ex, regInfo);
		}

		// Null when reflective construction failed; the error has already been logged.
		return cmdObj;
	}
}
