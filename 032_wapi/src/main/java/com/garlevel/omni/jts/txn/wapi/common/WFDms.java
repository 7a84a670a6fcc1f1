/*
 * Serves document-management requests by dispatching on the request's Option value to one of four
 * handlers. Each handler loads the SharePointOperation implementation by name as a WFDMSImpl and
 * passes it the request and the DMS credentials read from it. It then parses the XML reply and
 * checks its Status, and on success wraps a response body between createOutputFile and
 * closeOutputFile. Every failure is recorded in mainCode, subCode, errType, subject and descr, and
 * the finally block turns these into a thrown WFSException, so no handler returns partial XML.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.wfdms.WFDMSImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WFDms extends NGOServerInterface {

	/**
	 * The same parser is handed on so each handler reads its own fields from the request. Matching
	 * is exact and case-sensitive, and an unknown option produces an error document with code 105
	 * that is returned, not thrown.
	 */
	public String execute(XMLParser parser) throws JTSException, WFSException {
		XMLGenerator gen = new XMLGenerator();
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;

		if (option.equals("WFAddFolder")) {
			outputXml = WFAddFolder(parser, gen);

		} else if (option.equals("WFGetDocumentList")) {
			outputXml = WFGetDocumentList(parser, gen);

		} else if (option.equals("WFGetSharePointMetaDataInfo")) {
			outputXml = WFGetSharePointMetaDataInfo(parser, gen);

		} else if (option.equals("WFUpdateDocumentMetaData")) {
			outputXml = WFUpdateDocumentMetaData(parser, gen);

		} else {
			outputXml = gen.writeError("WFDms", 105, 0,
					"TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}
		return outputXml;
	}

	/**
	 * Creates a folder through the SharePoint implementation and, on success, returns a Folder
	 * element whose attributes are mostly fixed values. Only the index, parent index, owner name
	 * and timestamps vary.
	 */
	public String WFAddFolder(XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String outputXml = null;
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		boolean isSharepoint = false;
		String engine = "";
		try {
			StringBuffer tempXml = new StringBuffer(100);
			engine = parser.getValueOf("EngineName");

			String parentFolderIndex = parser.getValueOf("ParentFolderIndex", "", true);
			String folderName = parser.getValueOf("FolderName", "", false);
			String dmsUserName = parser.getValueOf("DMSUserName", "", true);
			String dmsPassword = parser.getValueOf("DMSPassword", "", true);

			// A missing class, a failed instantiation or a class that is not a WFDMSImpl all fall
			// into the generic catch below and surface as 400/804.
			wfDms = (WFDMSImpl) Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
			outputXml = wfDms.addFolder(parser, dmsUserName, dmsPassword);
			// Resets the request parser to the reply, so request values can no longer be read from
			// it. That is why parentFolderIndex and dmsUserName are read earlier and kept in
			// locals.
			parser.setInputXML(outputXml);
			int status = parser.getIntOf("Status", 0, false);

			// A non-zero status becomes error 958. If the reply still carries a GUID, the
			// description is replaced by a FolderIndex element holding it, so the caller learns
			// the id even though the call failed.
			if (status != 0) {
				descr = parser.getValueOf("Error", "", true);
				String folderGUID = parser.getValueOf("GUID", "", true);

				mainCode = 958;
				subCode = 958;
				errType = "TEMPORARY";
				subject = WFSErrorMsg.getMessage(mainCode);
				if (!(folderGUID == null || folderGUID.equalsIgnoreCase(""))) {
					descr = "<FolderIndex>" + folderGUID + "</FolderIndex>";

				}
			} else {
				// One timestamp from the server clock, in the default time zone, fills the
				// creation, revised and access times, so all three are equal.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String currentDate = dateFormat.format(date);

				folderIndex = parser.getValueOf("Output");

				tempXml.append(gen.writeValueOf("FolderIndex", folderIndex));
				tempXml.append(gen.writeValueOf("ParentFolderIndex", parentFolderIndex));
				// userId is never reassigned in this method, so OwnerIndex is always written as 0.
				tempXml.append(gen.writeValueOf("OwnerIndex", String.valueOf(userId)));
				tempXml.append(gen.writeValueOf("CreationDateTime", currentDate));
				tempXml.append(gen.writeValueOf("RevisedDateTime", currentDate));
				tempXml.append(gen.writeValueOf("AccessDateTime", currentDate));
				tempXml.append(gen.writeValueOf("DataDefinitionIndex", "0"));
				tempXml.append(gen.writeValueOf("AccessType", "I"));
				tempXml.append(gen.writeValueOf("ImageVolumeIndex", "1"));
				tempXml.append(gen.writeValueOf("FolderType", "G"));
				tempXml.append(gen.writeValueOf("FolderLock", "N"));
				tempXml.append(gen.writeValueOf("Location", "G"));
				// The deleted, expiry and finalized date-times all use the same fixed literal
				// rather than a value from the reply.
				tempXml.append(gen.writeValueOf("DeletedDateTime", "2112-01-10 11:00:50.53"));
				tempXml.append(gen.writeValueOf("VersionFlag", "N"));
				tempXml.append(gen.writeValueOf("ExpiryDateTime", "2112-01-10 11:00:50.53"));
				tempXml.append(gen.writeValueOf("Comment", "Not Defined"));
				tempXml.append(gen.writeValueOf("FinalizedFlag", "N"));
				tempXml.append(gen.writeValueOf("FinalizedDateTime", "2112-01-10 11:00:50.53"));
				tempXml.append(gen.writeValueOf("ACLMoreFlag", "N"));
				tempXml.append(gen.writeValueOf("EnableFTSFlag", "N"));
				tempXml.append(gen.writeValueOf("OwnerInheritance", "N"));
				tempXml.append(gen.writeValueOf("Owner", dmsUserName));
				tempXml.append(gen.writeValueOf("LockByUser", "NULL"));
				tempXml.append(gen.writeValueOf("FinalizedBy", "NULL"));
				tempXml.append(gen.writeValueOf("NoOfSubFolders", "0"));
				tempXml.append(gen.writeValueOf("NoOfDocuments", "0"));
				tempXml.append(gen.writeValueOf("NoOfReferencedDocuments", "0"));
			}
			// Output is built only when no error was recorded. On the 958 path outputXML stays
			// empty and the finally block throws instead.
			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFAddFolder"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				// The rights string is a constant, the same for every user.
				outputXML.append("<LoginUserRights>11111111111</LoginUserRights>");
				outputXML.append("<Folder>");
				outputXML.append(tempXml);
				outputXML.append("</Folder>");
				outputXML.append(gen.closeOutputFile("WFAddFolder"));
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}

			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			// Throwing from finally means the return below is reached only when mainCode is still
			// 0. Any status failure or caught exception leaves the method as a WFSException.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Lists the documents the SharePoint implementation returns and maps each one to a Document
	 * element. The name is split at its last dot into name and extension, and most other
	 * attributes are fixed.
	 */
	public String WFGetDocumentList(XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String outputXml = null;
		XMLParser parser1 = null;
		String userName = null;
		String engine="";
		try {
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);
			engine = parser.getValueOf("EngineName");
			StringBuffer tempXML = new StringBuffer(100);
			wfDms = (WFDMSImpl) Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
			outputXml = wfDms.getDocumentList(parser, dmsUserName, dmsPassword);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String currentDate = dateFormat.format(date);
			// The reply goes into a separate parser so the request parser passed in stays
			// unchanged.
			parser1 = new XMLParser();
			parser1.setInputXML(outputXml);
			// Finds the bounds of the Output element and counts the Document elements inside it.
			// That count drives the loop below.
			int startTable = parser1.getStartIndex("Output", 0, 0);
			int deadendTable = parser1.getEndIndex("Output", startTable, 0);
			int noOfAttTable = parser1.getNoOfFields("Document", startTable, deadendTable);
			int endTable = 0;
			int status = parser1.getIntOf("Status", 0, false);
			String desciption = parser1.getValueOf("Error", "", true);

			if (status == 0) {
				tempXML.append("<Documents>");
				// Each search for the next Document starts at the previous one's end index,
				// beginning at 0, so documents are visited in reply order without re-reading the
				// same one.
				for (int count1 = 0; count1 < noOfAttTable; count1++) {
					startTable = parser1.getStartIndex("Document", endTable, 0);
					endTable = parser1.getEndIndex("Document", startTable, 0);
					String docName = parser1.getValueOf("Name", startTable, endTable);
					String id = parser1.getValueOf("ID", startTable, endTable);
					tempXML.append("<Document>");
					tempXML.append(gen.writeValueOf("DocumentIndex", id));
					tempXML.append(gen.writeValueOf("VersionNumber", "1.0"));
					// Splits at the last dot. For example, "report.v2.pdf" gives name "report.v2"
					// and type "pdf", "README" keeps its whole name with an empty type, and
					// "notes." gives name "notes" with an empty type.
					int dotIndex = docName.lastIndexOf(".");
					tempXML.append(gen.writeValueOf("DocumentName", dotIndex < 0 ? docName : docName.substring(0, dotIndex)));
					tempXML.append(gen.writeValueOf("OwnerIndex", "1"));
					tempXML.append(gen.writeValueOf("CreationDateTime", currentDate));
					// The Comment field repeats the document ID rather than carrying a real
					// comment.
					tempXML.append(gen.writeValueOf("Comment", id));
					String docType = dotIndex < 0 ? "" : docName.substring(dotIndex + 1);
					tempXML.append(gen.writeValueOf("CreatedByAppName", docType));
					tempXML.append(gen.writeValueOf("ISIndex", "0#0"));
					// Image extensions are reported as image documents, everything else as native
					if (docType.equalsIgnoreCase("tif") || docType.equalsIgnoreCase("tiff")
							|| docType.equalsIgnoreCase("bmp") || docType.equalsIgnoreCase("jpeg")
							|| docType.equalsIgnoreCase("jpg") || docType.equalsIgnoreCase("jif")
							|| docType.equalsIgnoreCase("gif"))
						tempXML.append(gen.writeValueOf("DocumentType", "I"));
					else
						tempXML.append(gen.writeValueOf("DocumentType", "N"));
					// Checkout status, page count and size are constants, not values from the
					// reply.
					tempXML.append(gen.writeValueOf("CheckoutStatus", "N"));
					tempXML.append(gen.writeValueOf("NoOfPages", "1"));
					tempXML.append(gen.writeValueOf("DocumentSize", "0"));
					tempXML.append("</Document>");
				}
				tempXML.append("</Documents>");
			} else {
				// A non-zero status becomes error 958 carrying the reply's Error text as its
				// description.
				mainCode = 958;
				subCode = 958;
				errType = "TEMPORARY";
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = desciption;
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFGetDocumentList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXML);
				outputXML.append(gen.closeOutputFile("WFGetDocumentList"));
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// As in WFAddFolder, this throw replaces the return whenever any path recorded an
			// error.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Fetches the SharePoint column definitions and returns each one as a SharePointDataField
	 * holding its Name and Type. It uses the same reply parsing and error handling as
	 * WFGetDocumentList.
	 */
	public String WFGetSharePointMetaDataInfo(XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		XMLParser parser1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String outputXml = null;
		String userName = null;
		String engine="";
		try {
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);
			engine = parser.getValueOf("EngineName");
			StringBuffer tempXML = new StringBuffer(100);
			wfDms = (WFDMSImpl) Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
			outputXml = wfDms.getSharePointMetaData(parser, dmsUserName, dmsPassword);
			// The full reply is logged before it is parsed, so a malformed reply still appears in
			// the log.
			WFSUtil.printOut(engine, "<WFGetSharePointMetaDataInfo>outputXml::"+ outputXml); 
			parser1 = new XMLParser();
			parser1.setInputXML(outputXml);

			int startTable = parser1.getStartIndex("Output", 0, 0);
			int deadendTable = parser1.getEndIndex("Output", startTable, 0);
			// Counts the Column elements inside Output, which sets how many fields the loop emits.
			int noOfAttTable = parser1.getNoOfFields("Column", startTable, deadendTable);
			int endTable = 0;

			int status = parser1.getIntOf("Status", 0, false);
			String desciption = parser1.getValueOf("Error", "", true);

			if (status == 0) {
				tempXML.append("<SharePointMetaData>");
				for (int count1 = 0; count1 < noOfAttTable; count1++) {
					// Uses the same cursor pattern as the document loop: each search starts where
					// the previous Column ended.
					startTable = parser1.getStartIndex("Column", endTable, 0);
					endTable = parser1.getEndIndex("Column", startTable, 0);

					tempXML.append("<SharePointDataField>");
					tempXML.append(gen.writeValueOf("Name", parser1.getValueOf("Name", startTable, endTable)));
					tempXML.append(gen.writeValueOf("Type", parser1.getValueOf("Type", startTable, endTable)));
					tempXML.append("</SharePointDataField>");
				}
				tempXML.append("</SharePointMetaData>");
			} else {
				// A failed status yields error 958 with the reply's Error text, and no partial
				// metadata is returned.
				mainCode = 958;
				subCode = 958;
				errType = "TEMPORARY";
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = desciption;
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFGetSharePointMetaDataInfo"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXML);
				outputXML.append(gen.closeOutputFile("WFGetSharePointMetaDataInfo"));
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Sends a metadata update through the SharePoint implementation. On success it returns only
	 * the zero-code exception block, with no data from the reply.
	 */
	public String WFUpdateDocumentMetaData(XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = new StringBuffer(500);
		String outputXml = null;
		int mainCode = 0;
		XMLParser parser1 = new XMLParser();
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String userName = null;
		String engine="";
		try {
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);
			engine = parser.getValueOf("EngineName");
			wfDms = (WFDMSImpl) Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
			outputXml = wfDms.updateDocument(parser, dmsUserName, dmsPassword);

			
			parser1 = new XMLParser();
			parser1.setInputXML(outputXml);
			// Logs the raw reply before its status is checked, so failed updates are traceable.
			WFSUtil.printOut(engine, "<WFUpdateSharePointDocument>outputXml::"+ outputXml);
			int status = parser1.getIntOf("Status", 0, false);
			String desciption = parser1.getValueOf("Error", "", true);

			if (status == 0) {
				if (mainCode == 0) {
					outputXML.append(gen.createOutputFile("WFUpdateDocumentMetaData"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXML.append(gen.closeOutputFile("WFUpdateDocumentMetaData"));
				}
			} else {
				// A non-zero status maps to error 958 with the reply's Error text as the
				// description.
				mainCode = 958;
				subCode = 958;
				errType = "TEMPORARY";
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = desciption;
			}
		} catch (NumberFormatException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {

			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Thrown from finally, so a failed update never returns the empty outputXML.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}
}
