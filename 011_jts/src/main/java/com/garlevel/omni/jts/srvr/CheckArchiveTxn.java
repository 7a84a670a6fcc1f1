/*
 * Redirects service requests aimed at archive cabinets (type "R") to their main cabinet. On first
 * use, populateLists queries each archive cabinet's PDBArchiveCabinet table and caches the main
 * cabinet name in a static map keyed by upper-cased cabinet name. getNewCabinetName triggers that
 * load and returns the cached main cabinet only for NGOIs services outside five excluded names. If
 * any cabinet fails to load, the flag stays false and the next call reloads.
 */
package com.garlevel.omni.jts.srvr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckArchiveTxn {

	private static boolean isPopulatedLists = false;

	private static ServerProperty srvrProp = null;

	private static Hashtable archiveMainMap = new Hashtable();

	/**
	 * Maps each cabinet of type "R" to its main cabinet name
	 */
	private static void populateLists() {
		srvrProp = ServerProperty.getReference();
		String cabName = null;
		Enumeration cabEnum = srvrProp.getCabinetList().keys();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean loaded = true;
		while (cabEnum.hasMoreElements()) {
			cabName = (String) cabEnum.nextElement();
			if (srvrProp.getCabinetType(cabName).equalsIgnoreCase("R")) {
				try {
					con = NGDBConnection.getDBConnection(cabName, null);
					String query = "SELECT CabinetName FROM PDBArchiveCabinet";
					stmt = con.createStatement();
					rs = stmt.executeQuery(query);
					// Only the first row is used; a cabinet whose table is empty gets no entry and
					// so keeps its own name.
					if (rs != null && rs.next()) {
						String mainCabName = rs.getString(1);
						archiveMainMap.put(cabName.toUpperCase(),
								mainCabName.trim());
					}
				} catch (Exception e) {
					// A failure on one cabinet does not stop the others; entries already stored
					// stay and are overwritten on reload.
					loaded = false;
					DatabaseTransactionServer.errorlog.debug("", e);
				} finally {
					if (rs != null) {
						try {
							rs.close();
							rs = null;
						} catch (Exception e1) {
							DatabaseTransactionServer.errorlog.debug("", e1);
						}
					}
					if (stmt != null) {
						try {
							stmt.close();
							stmt = null;
						} catch (Exception e1) {
							DatabaseTransactionServer.errorlog.debug("", e1);
						}
					}
					if (con != null) {
						try {
							NGDBConnection.closeDBConnection(con, null);
							con = null;
						} catch (Exception e2) {
							DatabaseTransactionServer.errorlog.debug("", e2);
						}
					}
				}
			}
		}
		// Set once after all cabinets, so a partial load keeps later calls retrying.
		isPopulatedLists = loaded;
	}

	/**
	 * If cabName has a main cabinet mapped and serviceName starts with
	 * NGOIs other than NGOIsAdmin, NGOIsDocExistForISIndex, NGOIsDocExists,
	 * NGOIsFolderExist, NGOIsLatestAnnotation return main cabinet else cabName
	 * 
	 * @param cabName
	 * @param serviceName
	 * @return
	 */
	public static String getNewCabinetName(String cabName, String serviceName) {
		if (!isPopulatedLists) {
			populateLists();
		}
		String mainCabName = null;
		// Upper-casing makes the prefix test case-insensitive, so "ngoisGetDoc" matches "NGOIS".
		String upperServiceName = serviceName.toUpperCase();

		if (upperServiceName.startsWith("NGOIS")) {
			if (!upperServiceName.equalsIgnoreCase("NGOIsAdmin")
					&& !upperServiceName.equalsIgnoreCase("NGOIsDocExistForISIndex")
					&& !upperServiceName.equalsIgnoreCase("NGOIsDocExists")
					&& !upperServiceName.equalsIgnoreCase("NGOIsFolderExist")
					&& !upperServiceName.equalsIgnoreCase("NGOIsLatestAnnotation")) {
				// The key is upper-cased to match how keys are stored, so "arc1" finds the entry
				// stored as "ARC1".
				mainCabName = (String) archiveMainMap.get(cabName.toUpperCase());
			}
		}

		// Null here means an unmapped cabinet, an excluded service or a non-NGOIs service, and the
		// caller's cabinet is returned as given.
		if (mainCabName != null) {
			return mainCabName.toString();
		} else {
			return cabName;
		}
	}
}
