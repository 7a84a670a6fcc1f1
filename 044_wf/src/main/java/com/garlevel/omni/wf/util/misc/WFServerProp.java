/*
 * Reads the call-broker settings once, at construction, from an XML file whose path comes from the
 * registration info. The four tag values are copied into a Properties object. Any read or parse
 * failure stops construction, so an instance always holds all four keys.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The server's call-broker data for a timer service: read from
 * <Omniflow_Config_Location>/<WFSConfigFolder>/<WFAppContextFile>, tags jndiServerName,
 * jndiServerPort, appServerType and ClusterName.
 */
public class WFServerProp {

	private final Properties callBrokerData = new Properties();

	public WFServerProp(RegistrationInfo regInfo) {
		// The config location and WFSConfigFolder are joined with no separator between them. The
		// location value must therefore already end in one.
		String file = new WFConfigLocator(regInfo).getPath("Omniflow_Config_Location")
				+ regInfo.WFSConfigFolder + File.separatorChar + regInfo.WFAppContextFile;
		try {
			// Reads the whole file into memory and decodes it as UTF-8 before parsing.
			XMLParser parser = new XMLParser(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
			// Properties rejects null values. If getValueOf yields null for a tag, setProperty
			// throws, and the catch below reports that as a read failure.
			for (String tag : new String[] { "jndiServerName", "jndiServerPort", "appServerType", "ClusterName" })
				callBrokerData.setProperty(tag, parser.getValueOf(tag));
		} catch (Exception e) {
			// Logs the failure to stderr and rethrows it with the cause attached, so callers never
			// get a partly filled object.
			System.err.println("[WFServerProp] cannot read " + file + ": " + e);
			throw new IllegalStateException("[WFServerProp] cannot read " + file, e);
		}
	}

	public Properties getCallBrokerData() {
		return callBrokerData;
	}
}
