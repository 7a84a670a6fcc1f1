/*
 * Deletes a document's locator rows before a delete, like HOOKDeleteDocument, but only when the
 * request XML also carries a ParentFolderIndex that is neither empty nor "0". Log lines reuse the
 * "[HOOKDeleteDocument]" tag and are also printed to standard output. executeOut only logs. Both
 * return the XML unchanged, and failures set status -99999.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.Statement;

public class HOOKDeleteDocumentExt extends HookHandler {   

	public String executeIn(String strInputXML) {
		
		String strOut = strInputXML;
		Integer result = -9999;
		Statement statement = null;
		WFSUtil.writeLog("[HOOKDeleteDocument]>> InputXML >> ", strInputXML);
		System.out.println("[HOOKDeleteDocument]>> InputXML >> "+strInputXML);
		try {
			XMLParser parser = new XMLParser(strInputXML);
			Connection con = hookObject.getConnection();

			// DocumentIndex goes straight to parseInt, so an empty or non-numeric value throws
			// here and the catch sets status -99999 without deleting.
			int documentIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
			String parentFolderIndex = parser.getValueOf("ParentFolderIndex");
			String cabinetName = parser.getValueOf("CabinetName");

			// Both conditions must hold: for example, DocumentIndex 55 with ParentFolderIndex "0"
			// deletes nothing.
			if (documentIndex != 0 && (parentFolderIndex != null && !parentFolderIndex.equals("") && !parentFolderIndex.equalsIgnoreCase("0"))) {
				statement = con.createStatement();

				StringBuffer strBuffQuery = new StringBuffer(100);
				strBuffQuery.append("DELETE  FROM NGSAPDocLocatorTable WHERE DocumentIndex = ");
				strBuffQuery.append(documentIndex);
				WFSUtil.writeLog("[HOOKDeleteDocument]>> strBuffQuery Before Execute >> ",strBuffQuery.toString());
				System.out.println("[HOOKDeleteDocument]>> strBuffQuery Before Execute >> "+strBuffQuery.toString());

				result = statement.executeUpdate(strBuffQuery.toString());
				WFSUtil.writeLog("[HOOKDeleteDocument]>> strBuffQuery  Execute Result : ", result.toString());
				System.out.println("[HOOKDeleteDocument]>> strBuffQuery  Execute Result : "+ result.toString());

				if (statement != null) {
					statement.close();
					statement = null;
				}
			}
		}catch (Exception e) {
			// The request XML is still returned; only hookObject's status and message record the
			// failure.
			e.printStackTrace();
			hookObject.setStatus(-99999);
			hookObject.setMessage("Exception in executing pre hook for NGODeleteDocument >> "+ e.getMessage());
			return strOut;
		} 
		finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
				statement = null;
			}
		}
		return strOut;
	}

	/**
	 * Only logs the response; no table change follows the delete.
	 */
	public String executeOut(String strOutputXML) {

		String strOut = strOutputXML;

		WFSUtil.writeLog("[HOOKDeleteDocument]>> OutputXML >> ", strOutputXML);
		System.out.println("[HOOKDeleteDocument]>> OutputXML >> "+strOutputXML);
		return strOut;
	}
}
