/*
 * Keeps NGSAPDocLocatorTable in step with a document add. executeIn parses the request XML and,
 * only when its Comment value starts with "SAPDOCID=", inserts one row. That row carries
 * DocumentIndex 0, the document's image index, page count, size, name, extension and parent
 * folder, plus the fields packed after the prefix. executeOut parses the response XML and, once a
 * positive DocumentIndex is present, writes it into the row matched by SAPDocId and CompId, so
 * executeIn must run first. Both methods take their connection from hookObject and return the XML
 * they received unchanged. Any failure sets status -99999 and a message on hookObject.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Keeps no fields, so the only link between executeIn and executeOut is the SAPDocId and CompId
 * values stored in the inserted row.
 */
public class HOOKAddDocument extends HookHandler{

	public String executeIn(String strInputXML) {

		String strOut = strInputXML ;
		Statement statement = null;
		WFSUtil.writeLog("[HookAdddocument]>> Input Xml >> ", strInputXML);
		
		try{
			XMLParser parser = new XMLParser(strInputXML);
			Connection con = hookObject.getConnection();
		

			String sapDocId = parser.getValueOf("Comment");
			String cabinetName = parser.getValueOf("CabinetName");
			String compId = null;
			// Defaults used when no '#' follows the prefix: compId stays null, deletionFlag "0",
			// docProt "rcud".
			String deletionFlag = "0";
			String docProt = "rcud";
			
			if(sapDocId.startsWith("SAPDOCID=")){
				// replace removes every occurrence of the prefix, not only the leading one.
				sapDocId = sapDocId.replace("SAPDOCID=", "");
				
				// A '#' at position 0 means an empty id, which skips the split. Example:
				// "ABC#C1#1#rw" splits into [ABC, C1, 1, rw]. With fewer than four parts, the
				// array access throws and lands in the catch, so nothing is inserted.
				int indexOfHash = sapDocId.indexOf("#");
				if(indexOfHash > 0)
				{
					String strArray[] = sapDocId.split("#");
					sapDocId = strArray[0]; //sapDocId
					compId = strArray[1];   //compId
					deletionFlag = strArray[2];  
					WFSUtil.writeLog("[HookAdddocument]>> sapDocId in Input Xml >> ", strArray[0]);
					WFSUtil.writeLog("[HookAdddocument]>> compId in Input Xml >> ", strArray[1]);
					WFSUtil.writeLog("[HookAdddocument]>> deletionFlag in Input Xml >> ", strArray[2]);
					WFSUtil.writeLog("[HookAdddocument]>> docProt in Input Xml >> ", strArray[3]);
					
					// docProt is replaced only by a non-empty value other than "NULL" in any case;
					// "ABC#C1#1#null" keeps "rcud".
					if(strArray[3] != null && !strArray[3].equals("") && !strArray[3].equalsIgnoreCase("NULL"))
						docProt = strArray[3];
				}
				
				// Placeholder index; executeOut overwrites it once the created document's index
				// appears in the response XML.
				String documentIndex = "0";
				String imageIndex = parser.getValueOf("ISIndex");
				String noOfPages = parser.getValueOf("NoOfPages");
				String documentSize = parser.getValueOf("DocumentSize");
				String documentName = parser.getValueOf("DocumentName");
				String documentExt = parser.getValueOf("CreatedByAppName");
				String parentFolderIndex = parser.getValueOf("ParentFolderIndex");
				
				statement = con.createStatement();
				
				WFSUtil.writeLog("[HookAdddocument]>> sapDocId >> ", sapDocId);
				WFSUtil.writeLog("[HookAdddocument]>> imageIndex >> ", imageIndex);
				WFSUtil.writeLog("[HookAdddocument]>> noOfPages >> ", noOfPages);
				WFSUtil.writeLog("[HookAdddocument]>> documentSize >> ", documentSize);
				WFSUtil.writeLog("[HookAdddocument]>> documentName >> ", documentName);
				WFSUtil.writeLog("[HookAdddocument]>> documentExt >> ",	documentExt);
				WFSUtil.writeLog("[HookAdddocument]>> documentIndex >> ", documentIndex);
				WFSUtil.writeLog("[HookAdddocument]>> parentFolderIndex >> ", parentFolderIndex);
				WFSUtil.writeLog("[HookAdddocument]>> compId >> ", compId);
				WFSUtil.writeLog("[HookAdddocument]>> deletionFlag >> ", deletionFlag);
				WFSUtil.writeLog("[HookAdddocument]>> docProt >> ", docProt);
				
				Integer result = null;

				// The statement is built as text: single quotes in sapDocId are doubled, and the
				// other text fields are formatted by WFSUtil.TO_STRING for the cabinet's database
				// type.
				StringBuffer strBuffQuery = new StringBuffer(100);
				int dbType = ServerProperty.getReference().getDBType(cabinetName);

				strBuffQuery.append("Insert   ");
				strBuffQuery.append("into ");
				strBuffQuery.append("NGSAPDocLocatorTable ");
				strBuffQuery.append("( ");
				strBuffQuery.append("SAPDocID ");
				strBuffQuery.append(", ");
				
				strBuffQuery.append("documentIndex ");
				strBuffQuery.append(", ");
				strBuffQuery.append("imageIndex ");
				strBuffQuery.append(", ");
				strBuffQuery.append("noOfPages ");
				strBuffQuery.append(", ");
				strBuffQuery.append("documentSize ");
				strBuffQuery.append(", ");
				strBuffQuery.append("documentName ");
				strBuffQuery.append(", ");
				strBuffQuery.append("documentExt ");
				strBuffQuery.append(", ");
				strBuffQuery.append("parentFolderIndex ");
				strBuffQuery.append(", ");
				strBuffQuery.append("compId ");
				strBuffQuery.append(", ");
				strBuffQuery.append("deletionFlag ");
				strBuffQuery.append(", ");
				strBuffQuery.append("docProt ");				
				
				strBuffQuery.append(") ");

				strBuffQuery.append(" VALUES ("); 
				strBuffQuery.append("N'").append(sapDocId.replace("'", "''")).append("'"); 
				strBuffQuery.append(", ");				
				strBuffQuery.append(documentIndex);
				strBuffQuery.append(", ");
				strBuffQuery.append(WFSUtil .TO_STRING(imageIndex, true, dbType));
				strBuffQuery.append(", ");
				// numericValue rejects non-numeric page counts or sizes with an exception before
				// anything is executed.
				strBuffQuery.append(numericValue(noOfPages));
				strBuffQuery.append(", ");
				strBuffQuery.append(numericValue(documentSize));
				strBuffQuery.append(", ");
				strBuffQuery.append(WFSUtil .TO_STRING(documentName, true, dbType));
				strBuffQuery.append(", ");
				strBuffQuery .append(WFSUtil.TO_STRING(documentExt, true,dbType));
				strBuffQuery.append(", ");
				// An empty parent folder is stored as 0 instead of going through numericValue.
				strBuffQuery .append((parentFolderIndex != null && !parentFolderIndex.equals("")) ? numericValue(parentFolderIndex) : "0");
				strBuffQuery.append(", ");
				strBuffQuery.append(WFSUtil .TO_STRING(compId, true,dbType));
				strBuffQuery.append(", ");
				strBuffQuery.append(WFSUtil .TO_STRING(deletionFlag, true,dbType));
				strBuffQuery.append(", ");
				strBuffQuery.append(WFSUtil .TO_STRING(docProt, true,dbType));
				strBuffQuery.append(")");
				
				WFSUtil.writeLog("[HookAdddocument]>> strBuffQuery Before Execute >> ", strBuffQuery.toString());
				result = statement.executeUpdate(strBuffQuery.toString());
				WFSUtil.writeLog("[HookAdddocument]>> strBuffQuery Execute Result : ", result.toString());

				// Setting the field to null stops the finally block from closing the statement a
				// second time.
				if (statement != null) {
					statement.close();
					statement = null;
				}
			}
			

		}catch (Exception e) {
			// Any parse or SQL error ends up here; the input XML is still returned after status
			// and message are set.
			e.printStackTrace();
			hookObject.setStatus(-99999);
			hookObject.setMessage("Exception in executing pre hook for NGOAddDocument >> "+ e.getMessage());

		}finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
				statement = null;
			}
		}

		WFSUtil.writeLog("[HookAdddocument] ExecuteIn>>  : ", "End");
	
		return strOut;
		
		}
	
	/**
	 * Fills in the real DocumentIndex on the row that executeIn inserted with 0.
	 */
	public String executeOut(String strOutputXML) {

		String strOut = strOutputXML;
		Statement statement = null;
		WFSUtil.writeLog("[HookAdddocument]>> Output Xml >> ", strOutputXML);
		try {
			XMLParser parser = new XMLParser(strOutputXML);
			Connection con = hookObject.getConnection();

			String sapDocId = parser.getValueOf("Comment");
			String compId = null;
			int documentIndex = 0;
			String strDocumentIndex = parser.getValueOf("DocumentIndex");
			// Empty or "0" leaves documentIndex at 0, so the update below is skipped; a
			// non-numeric value throws and reaches the catch.
			if (strDocumentIndex != null && !strDocumentIndex.equals("")&& !strDocumentIndex.equalsIgnoreCase("0"))
				documentIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));

		
			if (sapDocId.startsWith("SAPDOCID=") && documentIndex > 0) 
			{
				sapDocId = sapDocId.replace("SAPDOCID=", "");
				int indexOfHash = sapDocId.indexOf("#");
				
				// Example: "ABC#C1#1#rw" gives afterSapDocId "C1#1#rw", sapDocId "ABC" and compId
				// "C1". A single '#' with no second one makes indexOf return -1, and substring
				// throws.
				if (indexOfHash > 0)
				{
				String afterSapDocId = sapDocId.substring(sapDocId.indexOf("#") + 1);
				sapDocId = sapDocId.substring(0,sapDocId.indexOf("#")); // sapDoc Id
				compId = afterSapDocId.substring(0, afterSapDocId.indexOf("#")); // compId	
				}				

				statement = con.createStatement();

				Integer result = null;

				StringBuffer strBuffQuery = new StringBuffer(100);;
				strBuffQuery.append("Update NGSAPDocLocatorTable SET DocumentIndex = ");
				strBuffQuery.append(documentIndex);
				strBuffQuery.append(" WHERE SAPDocId = ");
				strBuffQuery.append("N'").append(sapDocId.replace("'", "''")).append("'");
				strBuffQuery.append("AND ");
				// Without a '#', compId stays null and the row is matched with CompId IS NULL
				// instead of an equality test.
				strBuffQuery.append(compId != null ? "CompId = " : "CompId IS NULL");
				strBuffQuery.append(compId != null ? "N'" + compId.replace("'", "''") + "'" : "");
				WFSUtil.writeLog("[HookAdddocument]>> strBuffQuery Before Execute >> ",strBuffQuery.toString());

				result = statement.executeUpdate(strBuffQuery.toString());
				WFSUtil.writeLog("[HookAdddocument]>> strBuffQuery Execute Result : ",result.toString());

			}

			if (statement != null) {
				statement.close();
				statement = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			hookObject.setStatus(-99999);
			hookObject.setMessage("Exception in executing pre hook for NGOAddDocument >> "
							+ e.getMessage());

		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
				statement = null;
			}
		}

		WFSUtil.writeLog("[HookAdddocument] executeOut>>  : ", "End");

		return strOut;

	}

	/**
	 * Trims the value and parses it as a long, returning its plain decimal text, for example "
	 * 0042 " becomes "42". Null stays null, which StringBuffer appends as the text null.
	 * Non-numeric text throws NumberFormatException.
	 */
	private static String numericValue(String value) {
		return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
	}


}
