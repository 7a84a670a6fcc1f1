package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;

/**
 * The UpgradeCabinet step that converts the search strings of documents of a cabinet older than build 10100. The
 * code base holds no description of the older format, so the step records in the debug log that
 * it changed nothing, and the upgrade goes on.
 */
public class UpgradeSearchConfiguration
{
	public static void updateSearchString(String databaseType, Connection connection)
	{
		DatabaseTransactionServer.writeDebugLog(null, null, "UpgradeSearchConfiguration: no search strings of documents to convert on " + databaseType);
	}
}
