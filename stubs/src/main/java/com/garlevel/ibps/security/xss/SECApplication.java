/*
 * Stand-in for the maker's request-security library (com.garlevel.ibps.security.xss), which no
 * registry serves: the settings of one protected web module (its name, white-listing mode "D",
 * "PC" or "C", and whether messages are logged). SECFilter keeps it in the servlet context under
 * "sECApplication".
 */
package com.garlevel.ibps.security.xss;

public class SECApplication
{
	private final String m_strModuleName;
	private final String m_strWhiteListingMode;
	private final boolean m_bNGLogger;

	public SECApplication(String moduleName, String whiteListingMode, boolean logger)
	{
		m_strModuleName = moduleName;
		m_strWhiteListingMode = whiteListingMode;
		m_bNGLogger = logger;
	}

	public String getM_strModuleName() { return m_strModuleName; }
	public String getM_strWhiteListingMode() { return m_strWhiteListingMode; }
	public boolean isM_bNGLogger() { return m_bNGLogger; }
}
