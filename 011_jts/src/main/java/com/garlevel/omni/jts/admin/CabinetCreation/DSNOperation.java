/*
 * Declares two native static methods that create or delete a DSN, each returning a boolean success
 * flag.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

public class DSNOperation
{
	native public static boolean createDSN (String dsnName,String oracleSid,String server,String ODBCDriver, String error);
	native public static boolean deleteDSN(String dsnName,String ODBCDriver);
}
