/*
 * Removes a document's locator rows before a delete. executeIn reads DocumentIndex from the
 * request XML and, when it is non-zero, deletes every row in NGSAPDocLocatorTable with that index;
 * executeOut only logs. Both return the XML unchanged, and failures set status -99999 on
 * hookObject.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.Statement;

public class HOOKDeleteDocument extends HookHandler {   

	public String executeIn(String strInputXML) {
		
		String strOut = strInputXML;
		Integer result = -9999;
		Statement statement = null;
		WFSUtil.writeLog("[HOOKDeleteDocument]>> InputXML >> ", strInputXML);

		try {
			XMLParser parser = new XMLParser(strInputXML);
			Connection con = hookObject.getConnection();

			int documentIndex = 0;
			String cabinetName = parser.getValueOf("CabinetName");
			String strDocumentIndex = parser.getValueOf("DocumentIndex");
			// Empty or "0" keeps documentIndex at 0 and skips the delete; a non-numeric value
			// throws NumberFormatException, which the catch turns into status -99999.
			if (strDocumentIndex != null && !strDocumentIndex.equals("") && !strDocumentIndex.equalsIgnoreCase("0"))
				documentIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));

			if (documentIndex != 0) {
				statement = con.createStatement();

				StringBuffer strBuffQuery = new StringBuffer(100);
				strBuffQuery.append("DELETE  FROM NGSAPDocLocatorTable WHERE DocumentIndex = ");
				strBuffQuery.append(documentIndex);
				WFSUtil.writeLog("[HOOKDeleteDocument]>> strBuffQuery Before Execute >> ",strBuffQuery.toString());

				// The affected row count is only logged; zero matching rows is not treated as an
				// error.
				result = statement.executeUpdate(strBuffQuery.toString());
				WFSUtil.writeLog("[HOOKDeleteDocument]>> strBuffQuery  Execute Result : ", result.toString());

				if (statement != null) {
					statement.close();
					statement = null;
				}
			}
		}catch (Exception e) {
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
	 * Nothing to undo after the delete, so the response is only logged.
	 */
	public String executeOut(String strOutputXML) {

		String strOut = strOutputXML;

		WFSUtil.writeLog("[HOOKDeleteDocument]>> OutputXML >> ", strOutputXML);

		return strOut;
	}
}
