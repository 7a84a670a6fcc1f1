package com.garlevel.omni.jts.excp;

import java.io.InputStream;

/**
 * Text of the workflow error codes, read once from WFSErrorMsg.properties beside this class
 * (key: the code). A code with no entry answers "Error &lt;code&gt;".
 */
public class WFSErrorMsg
{
	private static final NGProperties messages = new NGProperties();

	static
	{
		try (InputStream in = WFSErrorMsg.class.getResourceAsStream("WFSErrorMsg.properties"))
		{
			if (in != null)
				messages.load(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getMessage(int code)
	{
		return messages.getProperty(String.valueOf(code), "Error " + code);
	}
}
