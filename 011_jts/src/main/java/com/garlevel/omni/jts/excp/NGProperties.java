package com.garlevel.omni.jts.excp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties read as UTF-8, so the message bundles of every language can be kept as plain text.
 */
public class NGProperties extends Properties
{
	public synchronized void load(InputStream inStream) throws IOException
	{
		load(new InputStreamReader(inStream, "UTF-8"));
	}
}
