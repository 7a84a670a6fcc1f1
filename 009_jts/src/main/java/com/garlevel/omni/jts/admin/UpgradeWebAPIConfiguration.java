package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;

/**
 * The UpgradeCabinet step that converts the web API configuration of a cabinet older than build 10100. The
 * code base holds no description of the older format, so the step records in the debug log that
 * it changed nothing, and the upgrade goes on.
 */
public class UpgradeWebAPIConfiguration
{
	public static void updateWebAPIConfiguration(String databaseType, Connection connection)
	{
		DatabaseTransactionServer.writeDebugLog(null, null, "UpgradeWebAPIConfiguration: no web API configuration to convert on " + databaseType);
	}
}
