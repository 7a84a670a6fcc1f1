/*
 * Builds one shared map, at class initialization, from location names to folder paths out of
 * Omniflow_Configurations.xml. getPath then only looks names up in that map.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads Omniflow_Configurations.xml (Location entries of Name and Path) from the working folder
 * and maps each location name to its path; an unknown name gives "".
 */
public final class WFConfigurationLocator
{
	private static final WFConfigurationLocator instance = new WFConfigurationLocator();
	private final Map<String, String> paths = new HashMap<>();

	private WFConfigurationLocator()
	{
		// The relative name resolves against the process's working directory.
		File file = new File("Omniflow_Configurations.xml");
		// Without the file the map stays empty, so getPath returns "" for every name.
		if (!file.exists())
			return;
		try
		{
			XMLParser parser = new XMLParser(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			int n = parser.getNoOfFields("Location");
			for (int i = 0; i < n; i++)
			{
				XMLParser loc = new XMLParser(i == 0 ? parser.getFirstValueOf("Location") : parser.getNextValueOf("Location"));
				String path = loc.getValueOf("Path");
				// Each path gets a trailing separator so callers can append a file name; on Unix
				// "/data" becomes "/data/". A repeated Name keeps its last Path.
				paths.put(loc.getValueOf("Name"), path.endsWith(File.separator) ? path : path + File.separator);
			}
		}
		catch (Exception e)
		{
			// A read or parse failure is printed, and whatever entries were added before it stay
			// in the map.
			e.printStackTrace();
		}
	}

	public static WFConfigurationLocator getSharedInstance() { return instance; }

	public String getPath(String location)
	{
		String p = paths.get(location);
		return p == null ? "" : p;
	}
}
