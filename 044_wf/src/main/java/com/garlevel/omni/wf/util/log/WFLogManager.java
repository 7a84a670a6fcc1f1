package com.garlevel.omni.wf.util.log;

import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerRepository;

/** Loggers and repository when log4j runs behind an application server's bridge: log4j's own. */
public class WFLogManager {
	public static org.apache.log4j.Logger getLogger(String name) {
		return LogManager.getLogger(name);
	}

	public static LoggerRepository getLoggerRepository() {
		return LogManager.getLoggerRepository();
	}
}
