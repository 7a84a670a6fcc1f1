/*
 * Copies a document's image index into NGSAPDocLocatorTable after a property change. executeIn
 * only logs the request. executeOut reads DocumentIndex and ISIndex from the response XML, trims
 * one trailing '#' from the image index and updates the row holding that DocumentIndex. Both
 * return the XML unchanged, and errors set status -99999 on hookObject.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.Statement;

public class HOOKChangeDocumentProperty extends HookHandler {


	/**
	 * Leaves the request untouched; the table is written only after the call, in executeOut.
	 */
	public String executeIn(String strInputXML) {
		
		String strOut = strInputXML;
		Integer result = -9999;
		Statement statement = null;
		WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> InputXML >> ", strInputXML);
		return strOut;
	}


	public String executeOut(String strOutputXML) {
		String strOut = strOutputXML;
		Statement statement = null;
		WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> OutputXML >> ", strOutputXML);
		System.out.println("[HOOKChangeDocumentProperty]>> OutputXML >> " + strOutputXML);
		try {
			XMLParser parser = new XMLParser(strOutputXML);
			Connection con = hookObject.getConnection();

			String sapDocId = parser.getValueOf("Comment");
			int documentIndex = 0;
			String strDocumentIndex = parser
					.getValueOf("DocumentIndex");
			String imageIndex = parser.getValueOf("ISIndex");
			WFSUtil.writeLog(
					"[HOOKChangeDocumentProperty]>> documentIndex >> ",
					strDocumentIndex);
			WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> ISIndex >> ",
					imageIndex);
			// An empty or "0" DocumentIndex leaves documentIndex at 0, and no row is updated.
			if (strDocumentIndex != null && !strDocumentIndex.equals("")
					&& !strDocumentIndex.equalsIgnoreCase("0"))
				documentIndex = Integer.parseInt(strDocumentIndex);

			// A missing or empty ISIndex is treated as an error; the exception is caught below,
			// which sets status -99999 and skips the update.
			if (imageIndex == null || imageIndex.equals("")) {
				imageIndex = "0#0#";
				throw new Exception("ISIndex is Null");
			}
			// Only one trailing '#' is removed, for example "12#3#" becomes "12#3".
			if (((imageIndex.substring(imageIndex.length()-1,imageIndex.length())).equals("#"))) {

				imageIndex = imageIndex.substring(0, imageIndex.length()-1);
				WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> imageIndex  >> ", imageIndex);
			}

			// This check comes after the ISIndex test, so an empty ISIndex still reports an error
			// even when there is no document index.
			if (documentIndex == 0) {
				WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> No DocumentIndex, update skipped >> ", strDocumentIndex);
				return strOut;
			}

			statement = con.createStatement();
			Integer result = null;
			StringBuffer strBuffQuery = new StringBuffer(100);

			// Matches on DocumentIndex, so rows still holding the placeholder 0 from
			// HOOKAddDocument.executeIn are never touched, because documentIndex is non-zero here.
			strBuffQuery.append("Update NGSAPDocLocatorTable SET ");
			strBuffQuery.append("imageIndex = ");
			strBuffQuery.append("N'").append(imageIndex.replace("'", "''")).append("'");	
			strBuffQuery.append(" WHERE DocumentIndex = ");
			strBuffQuery.append(documentIndex);
			
			WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> strBuffQuery Before Execute >> ", strBuffQuery.toString());
			result = statement.executeUpdate(strBuffQuery.toString());
			WFSUtil.writeLog("[HOOKChangeDocumentProperty]>> strBuffQuery Execute Result : ", result.toString());

			if (statement != null) {
				statement.close();
				statement = null;
			}

		} catch (Exception e) {
			// The output XML is returned as received even on failure; only hookObject's status and
			// message change.
			e.printStackTrace();
			hookObject.setStatus(-99999);
			hookObject.setMessage("Exception in executing pre hook for NGOChangeDocumentProperty >> "
							+ e.getMessage());
			return strOut;
		} finally {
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

}
