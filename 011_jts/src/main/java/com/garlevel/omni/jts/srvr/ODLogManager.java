package com.garlevel.omni.jts.srvr;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Where the server runs under an application server whose log4j repository is a bridge, the
 * loggers and the repository to configure are the ones that repository serves.
 */
public class ODLogManager
{
	public static Logger getLogger(String loggerName)
	{
		return LogManager.getLoggerRepository().getLogger(loggerName);
	}

	public static LoggerRepository getLoggerRepository()
	{
		return LogManager.getLoggerRepository();
	}
}
