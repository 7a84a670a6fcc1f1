/*
 * Serves document-management requests for the workflow server. execute reads the Option value and
 * hands the connection, parser and generator to one of four methods, or returns an error result
 * for an unknown option. Each method checks the session with WFSUtil.WFCheckSession, loads a
 * WFDMSImpl backend by class name through reflection, calls it with the request parser and the DMS
 * credentials, and turns the backend's XML reply into the response body. Only WFAddFolder reads
 * the WFUnderlyingDMS table to choose between two backends; the other three always load
 * SharePointOperation. All four share one error pattern: failures fill mainCode, subCode, errType,
 * subject and descr, and the finally block throws them as a WFSException, so a method returns a
 * string only when mainCode stayed 0.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.wfdms.WFDMSImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields, so each call works only on its arguments and local variables, and calls share no
 * state.
 */
public class WFDms extends NGOServerInterface {

    public WFDms() {}
    
	/**
	 * Option is read with an empty-string default and matched with case-sensitive equals, so a
	 * differently cased or absent option falls through to the error branch.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

		String outputXml=null;
		String option = parser.getValueOf("Option","",false);
		
		if (option.equals("WFAddFolder"))
		{
			outputXml = this.WFAddFolder(con, parser, gen);
		}
		else if (option.equals("WFGetDocumentList"))
		{
			outputXml = this.WFGetDocumentList(con, parser, gen);
		}
		else if (option.equals("WFGetSharePointMetaDataInfo"))
		{
			outputXml = this.WFGetSharePointMetaDataInfo(con, parser, gen);
		}
		else if (option.equals("WFUpdateDocumentMetaData"))
		{
			outputXml = this.WFUpdateDocumentMetaData(con, parser, gen);
		}
		else
		{
			// Unlike the four methods, an unknown option does not throw: it returns the error XML
			// that writeError builds with main code 105 and that code's message text.
			outputXml = gen.writeError("WFDms", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);			
		}
		
		return outputXml;
	}
	
  	/**
  	 * Creates a folder through the DMS backend named in WFUnderlyingDMS and answers with a Folder
  	 * element describing it. Backend failure, an invalid session or any caught exception ends in a
  	 * WFSException thrown from the finally block instead of a return value.
  	 */
  	public String WFAddFolder(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
  	{
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;		
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String dmsResponse = null;
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		// Stays false when WFUnderlyingDMS has no row or a DMSType other than 2, and false selects
		// the ODOperation backend.
		boolean isSharepoint = false;
		
		String engine = "";
		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);		 																						
            engine = parser.getValueOf("EngineName");			
			// dbType is used only to pick the lock hint appended to the DMSType query.
			int dbType = ServerProperty.getReference().getDBType(engine);
			StringBuffer folderXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);			
			// These request values must be read before the parser is switched to the backend reply
			// below, because setInputXML replaces what the parser reads afterwards.
			String parentFolderIndex = parser.getValueOf("ParentFolderIndex", "", true);
			parser.getValueOf("FolderName", "", false);
			String dmsUserName = parser.getValueOf("DMSUserName", "", true);
			String dmsPassword = parser.getValueOf("DMSPassword", "", true);		
					
			// A null participant means the session failed the check; the method then skips the
			// backend and ends with main code 11.
			if (participant!=null)
			{
				userId = participant.getid();
				
				pstmt = con.prepareStatement("Select DMSType FROM WFUnderlyingDMS"+ WFSUtil.getTableLockHintStr(dbType));
				rs = pstmt.executeQuery();
				// Only the first row is read, so with several rows the first one returned decides
				// the backend.
				if(rs.next())
				{
					int dmsType = rs.getInt("DMSType");
					// DMS type 2 is SharePoint
					if(dmsType == 2)
						isSharepoint = true;
				}
				// Closed and set to null at once so the finally block does not close them again;
				// its null checks then skip them.
				if (rs != null) { rs.close(); rs = null;}
				if (pstmt != null) { pstmt.close(); pstmt = null;}
				
				// newInstance needs a public no-argument constructor; a missing class or a failed
				// cast is caught by the generic Exception handler as sub code 804.
				if(isSharepoint)
					wfDms = (WFDMSImpl)Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
				else
					wfDms = (WFDMSImpl)Class.forName("com.garlevel.omni.wf.wfdms.ODOperation").newInstance();
				
				// The backend receives the request parser itself, so it reads the folder fields
				// from the request while the parser still holds it.
				dmsResponse = wfDms.addFolder(parser, dmsUserName, dmsPassword);
				
				// From here on parser reads the backend reply: Status, GUID, Output and Folder all
				// come from it, not from the request.
				parser.setInputXML(dmsResponse);
				// Status 0 means success; any other value takes the error branch.
				int status = parser.getIntOf("Status", 0, true);
				if(status != 0)
				{
					if(isSharepoint)
					{
						// When the reply carries a non-empty GUID, descr holds it wrapped as a
						// FolderIndex element, so the caller gets the folder id inside the
						// exception description; otherwise descr is the message for sub code 108.
						String folderGUID = parser.getValueOf("GUID","",true);
						mainCode = 400;
						subCode = 108;
						errType = "TEMPORARY";
						subject = WFSErrorMsg.getMessage(mainCode);	
						if(!folderGUID.equalsIgnoreCase("") && !folderGUID.equalsIgnoreCase(null))
							descr = "<FolderIndex>" + folderGUID + "</FolderIndex>";
						else
							descr = WFSErrorMsg.getMessage(subCode);					
					}
					else
					{
						// The other backend's failure uses sub code 109 and passes no folder id.
						mainCode = 400;
						subCode = 109;
						errType = "TEMPORARY";
						subject = WFSErrorMsg.getMessage(mainCode);	
						descr = WFSErrorMsg.getMessage(subCode);
					}
				}
				else
				{
					// On success the branches fill folderXml differently: the dmsType 2 branch
					// builds the folder record field by field, the other copies the reply's Folder
					// element as it stands.
					if(isSharepoint)
					{
						// Formatted once, so the creation, revised and access times in the record
						// are equal.
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						String currentDate = dateFormat.format(date);
						
						// The new folder's index is the reply's Output value.
						folderIndex = parser.getValueOf("Output");
						
						folderXml.append(gen.writeValueOf("FolderIndex", folderIndex));
						folderXml.append(gen.writeValueOf("ParentFolderIndex", parentFolderIndex));
						// OwnerIndex is the workflow user id taken from the session, while Owner
						// below is the DMS user name taken from the request.
						folderXml.append(gen.writeValueOf("OwnerIndex", String.valueOf(userId)));
						folderXml.append(gen.writeValueOf("CreationDateTime", currentDate));
						folderXml.append(gen.writeValueOf("RevisedDateTime", currentDate));
						folderXml.append(gen.writeValueOf("AccessDateTime", currentDate));
						// The remaining fields are fixed values written for every folder this
						// branch creates, not read from the backend.
						folderXml.append(gen.writeValueOf("DataDefinitionIndex", "0"));
						folderXml.append(gen.writeValueOf("AccessType", "I"));
						folderXml.append(gen.writeValueOf("ImageVolumeIndex", "1"));
						folderXml.append(gen.writeValueOf("FolderType", "G"));
						folderXml.append(gen.writeValueOf("FolderLock", "N"));
						folderXml.append(gen.writeValueOf("Location", "G"));
						folderXml.append(gen.writeValueOf("DeletedDateTime", "2112-01-10 11:00:50.53"));
						folderXml.append(gen.writeValueOf("VersionFlag", "N"));
						folderXml.append(gen.writeValueOf("ExpiryDateTime", "2112-01-10 11:00:50.53"));
						folderXml.append(gen.writeValueOf("Comment", "Not Defined"));
						folderXml.append(gen.writeValueOf("FinalizedFlag", "N"));
						folderXml.append(gen.writeValueOf("FinalizedDateTime", "2112-01-10 11:00:50.53"));
						folderXml.append(gen.writeValueOf("ACLMoreFlag", "N"));
						folderXml.append(gen.writeValueOf("EnableFTSFlag", "N"));				
						folderXml.append(gen.writeValueOf("OwnerInheritance", "N"));
						folderXml.append(gen.writeValueOf("Owner", dmsUserName));
						folderXml.append(gen.writeValueOf("LockByUser", "NULL"));
						folderXml.append(gen.writeValueOf("FinalizedBy", "NULL"));
						folderXml.append(gen.writeValueOf("NoOfSubFolders", "0"));
						folderXml.append(gen.writeValueOf("NoOfDocuments", "0"));
						folderXml.append(gen.writeValueOf("NoOfReferencedDocuments", "0"));				
					}
					else
						folderXml.append(parser.getValueOf("Folder"));		
				}
			}
			else 
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// mainCode is still 0 here only when the session was valid and the backend reported
			// status 0.
			if(mainCode == 0)
			{														
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFAddFolder"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				// The rights string is a fixed value, not looked up for the user.
				outputXML.append("<LoginUserRights>11111111111</LoginUserRights>");
				outputXML.append("<Folder>");
				outputXML.append(folderXml);
				outputXML.append("</Folder>");
				outputXML.append(gen.closeOutputFile("WFAddFolder"));
			}
		}
		catch(SQLException e)
		{
			// Database errors are the only ones marked FATAL. descr is set when the driver gives a
			// nonzero vendor code, or when that code is 0 and the SQL state equals 08S01; any
			// other state leaves descr null.
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else {
				descr = e.getMessage();
			}  
		}
		catch(NumberFormatException e) 
		{
			// Narrower catches come before Exception, as Java requires. Each maps to its own sub
			// code: 802 here, 803 for null pointers, the JTSException's own code, and 804 for
			// other exceptions and for Errors.
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			// The sub code comes from the exception itself rather than a fixed value.
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.getMessage();    
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch (java.lang.Error e) {
			// Errors are turned into a WFSException too, with the same codes as general
			// exceptions.
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the result or the error being
			// reported.
			try	{ if (rs != null) { rs.close(); rs = null;} }catch(Exception e) {}
			try { if (pstmt != null) { pstmt.close(); pstmt = null;} }catch(Exception e) {}			
			// The handlers only record the error in these variables; this throw is what reports it
			// to the caller.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		// Reached only with mainCode 0, where outputXML was always built.
		return outputXML.toString();
  	}

  	/**
  	 * Lists the documents the SharePointOperation backend returns and rewrites each into a
  	 * Document element with mostly fixed attribute values.
  	 */
  	public String WFGetDocumentList(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
  	{
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;		
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String dmsResponse = null;
		XMLParser responseParser = null;
		String userName = null;
		String engine = "";
		// control character 21 separates the parts of the ISIndex value
		char sep = (char) 21;
		String separator = "" + sep;
		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);		 																						
            engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);
			
			StringBuffer documentsXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);			
			
			if (participant!=null)
			{
				userName = participant.getname();
				// Always the SharePointOperation backend; WFUnderlyingDMS is not consulted here.
				wfDms = (WFDMSImpl)Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();	
				dmsResponse = wfDms.getDocumentList(parser, dmsUserName, dmsPassword);	
				
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String currentDate = dateFormat.format(date);
				
				// A separate parser reads the reply, so the request parser stays unchanged.
				responseParser = new XMLParser();
				responseParser.setInputXML(dmsResponse);
				// The count of Document fields inside Output sets how many times the loop below
				// runs.
				int startIndex = responseParser.getStartIndex("Output", 0, 0);
				int endIndex = responseParser.getEndIndex("Output", startIndex, 0);
				int noOfDocuments = responseParser.getNoOfFields("Document", startIndex, endIndex);
		
				// p is a search cursor: the first document is found from position 0, then p moves
				// to that document's end so the next search finds the following one. With two
				// documents, the second search starts where the first ends.
				int p = 0;
				documentsXml.append("<Documents>");
				for(int i=0; i < noOfDocuments; i++)
				{
					startIndex = responseParser.getStartIndex("Document", p, 0);
					endIndex = responseParser.getEndIndex("Document", startIndex, 0);
					p = endIndex;
					
					// Name and ID are read only within this document's bounds.
					String docName = responseParser.getValueOf("Name", startIndex, endIndex);			
					String id = responseParser.getValueOf("ID", startIndex, endIndex);
					
					documentsXml.append("<Document>");
					documentsXml.append(gen.writeValueOf("DocumentIndex", id));
					// VersionNumber and OwnerIndex are fixed values, not taken from the backend or
					// the session user.
					documentsXml.append(gen.writeValueOf("VersionNumber", "1.0"));
					// The name loses everything from the last dot on. For example, "report.v2.pdf"
					// gives "report.v2". A name with no dot is kept whole.
					int dotIndex = docName.lastIndexOf(".");
					documentsXml.append(gen.writeValueOf("DocumentName", dotIndex >= 0 ? docName.substring(0, dotIndex) : docName));
					documentsXml.append(gen.writeValueOf("OwnerIndex", "1"));
					documentsXml.append(gen.writeValueOf("CreationDateTime", currentDate));				
					// Comment repeats the document ID.
					documentsXml.append(gen.writeValueOf("Comment", id));
					// Takes the text after the last dot: "report.v2.pdf" gives "pdf". A name with
					// no dot gives lastIndexOf -1, plus 1 is 0, so the whole name, such as
					// "README", becomes the type.
					String docType = docName.substring(docName.lastIndexOf(".") + 1);
					documentsXml.append(gen.writeValueOf("CreatedByAppName", docType));
					// The value is three characters: "0", the separator, "0".
					documentsXml.append(gen.writeValueOf("ISIndex", "0" + separator + "0"));
					// The match ignores case, so "scan.JPG" gives type I, while "memo.pdf" or a
					// name with no dot gives N.
					if(docType.equalsIgnoreCase("tif") || docType.equalsIgnoreCase("tiff") || docType.equalsIgnoreCase("bmp") || docType.equalsIgnoreCase("jpeg") || docType.equalsIgnoreCase("jpg") || docType.equalsIgnoreCase("jif") || docType.equalsIgnoreCase("gif"))
					documentsXml.append(gen.writeValueOf("DocumentType", "I"));
					else
						documentsXml.append(gen.writeValueOf("DocumentType", "N"));
					documentsXml.append(gen.writeValueOf("CheckoutStatus", "N"));
					documentsXml.append(gen.writeValueOf("NoOfPages", "1"));
					// Page count and size are fixed and do not reflect the actual file.
					documentsXml.append(gen.writeValueOf("DocumentSize", "0"));
					documentsXml.append("</Document>");
				}
				// With no documents in Output the body is an empty Documents element.
				documentsXml.append("</Documents>");			
			}
			else 
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0)
			{														
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetDocumentList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				outputXML.append(documentsXml);
				outputXML.append(gen.closeOutputFile("WFGetDocumentList"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else {
				descr = e.getMessage();
			}  
		}
		catch(NumberFormatException e) 
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.getMessage();    
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch (java.lang.Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}
		finally
		{		
			// No statement or result set is opened here, so finally only throws.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
  	}

  	/**
  	 * Reads the column definitions the SharePointOperation backend returns and lists each as a
  	 * name and type pair.
  	 */
  	public String WFGetSharePointMetaDataInfo(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
  	{
		StringBuffer outputXML = null;
		XMLParser responseParser = null;
		int mainCode = 0;
		int subCode = 0;		
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String dmsResponse = null;
		String userName = null;
		String engine = "";
		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);		 																						
            engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);
			
			StringBuffer metaDataXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);			
			
			if (participant!=null)
			{
				userName = participant.getname();
				wfDms = (WFDMSImpl)Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();	
				dmsResponse = wfDms.getSharePointMetaData(parser, dmsUserName, dmsPassword);	
				// The raw reply is logged before it is parsed.
				WFSUtil.printOut(engine,"<WFGetSharePointMetaDataInfo>outputXml::" + dmsResponse);				
				
				responseParser = new XMLParser();
				responseParser.setInputXML(dmsResponse);
				// Same cursor walk as the document list: each Column search starts at the end of
				// the previous column.
				int startIndex = responseParser.getStartIndex("Output", 0, 0);
				int endIndex = responseParser.getEndIndex("Output", startIndex, 0);
				int noOfColumns = responseParser.getNoOfFields("Column", startIndex, endIndex);		
				int p = 0;
				metaDataXml.append("<SharePointMetaData>");
				for(int i=0; i < noOfColumns; i++)
				{
					startIndex = responseParser.getStartIndex("Column", p, 0);
					endIndex = responseParser.getEndIndex("Column", startIndex, 0);					
					p = endIndex;
					metaDataXml.append("<SharePointDataField>");
					// Name and Type are copied as the backend gives them, one SharePointDataField
					// per Column.
					metaDataXml.append(gen.writeValueOf("Name", responseParser.getValueOf("Name", startIndex, endIndex)));
					metaDataXml.append(gen.writeValueOf("Type", responseParser.getValueOf("Type", startIndex, endIndex)));
					metaDataXml.append("</SharePointDataField>");
				}
				// Zero columns yield an empty SharePointMetaData element.
				metaDataXml.append("</SharePointMetaData>");					
			}
			else 
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0)
			{														
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetSharePointMetaDataInfo"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				outputXML.append(metaDataXml);
				outputXML.append(gen.closeOutputFile("WFGetSharePointMetaDataInfo"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else {
				descr = e.getMessage();
			}  
		}
		catch(NumberFormatException e) 
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.getMessage();    
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch (java.lang.Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}
		finally
		{		
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
  	}

  	/**
  	 * Passes a document update to the SharePointOperation backend and answers with an empty
  	 * success result.
  	 */
  	public String WFUpdateDocumentMetaData(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
  	{
		StringBuffer outputXML = null;
		String dmsResponse = null;
		int mainCode = 0;
		int subCode = 0;		
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		WFDMSImpl wfDms = null;
		String userName = null;		
		String engine = "";
		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);		 																						
            engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			
			String dmsUserName = parser.getValueOf("DMSUserName", "", false);
			String dmsPassword = parser.getValueOf("DMSPassword", "", false);			
			
			WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);			
			
			if (participant!=null)
			{
				userName = participant.getname();
				wfDms = (WFDMSImpl)Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();	
				// The reply is only logged, never parsed for a status, so the method reports
				// success whenever this call returns without throwing.
				dmsResponse = wfDms.updateDocument(parser, dmsUserName, dmsPassword);
				
				WFSUtil.printOut(engine,"<WFUpdateSharePointDocument>outputXml::" + dmsResponse);
			}
			else 
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0)
			{														
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFUpdateDocumentMetaData"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				// The body holds nothing beyond the success exception block.
				outputXML.append(gen.closeOutputFile("WFUpdateDocumentMetaData"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else {
				descr = e.getMessage();
			}  
		}
		catch(NumberFormatException e) 
		{
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch(JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.getMessage();    
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}catch (java.lang.Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);	
			errType = "TEMPORARY";
			descr = e.toString();    
		}
		finally
		{		
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
  	}
}
