/*
 * Stand-in for the maker's request-security library (com.garlevel.ibps.security.xss), which no
 * registry serves: its console logger, printing a module's message when logging is on.
 */
package com.garlevel.ibps.security.xss;

public class SECUtility
{
	public static void printConsole(boolean logger, String message, String moduleName)
	{
		if (logger)
			System.out.println("[" + moduleName + "] " + message);
	}
}
