/*
 * Handles a synchronous command that files a mail document into a policy folder on the document
 * server. executeCommand sends command code 1 or 01 to addMailToPolicy, which reads the fields
 * from the command XML and opens an EDMS session. createFileOfDocData then decodes the document
 * data into a file under the "temp" folder. addMail finds the policy folder through
 * getPolicyIndexforName, stores the file on the image volume, fills index values from the data
 * class definition, adds the document through SearchFolder and writes an audit trail. Connection
 * settings are read once in the constructor, while m_mainLog is set by executeCommand and must be
 * set before the other methods log.
 */
package com.garlevel.omni.synch.implementation;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.misc.SearchFolder;
import com.garlevel.omni.synch.excp.NGException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Synchronous transaction that adds mail documents to the policy docket.
 *
 * <br>1. Variable Declarations.
 * <br>2. Abstract methods for synchronous call.
 * <br>3. Implementation - Operational Methods.
 */

public class NGEMIsynch extends NGAbstractTransaction {


    /* ##################################################################################################################################################
                                                                               VARIABLE DECLARATION SECTION
       ################################################################################################################################################# */

	Logger m_mainLog = null;
	
	/**
	 * The constructor fills these settings, and every EdmsOperations, AddDocument_MT,
	 * DMSCallBroker and SearchFolder call reuses them.
	 */
	String userName = "";
        String password = "";
        String cabinetName = "";
        String jtsIP = "";
        String jtsPort = "";

    /**
     * Description: Class Constructor, reads the connection settings of the local cabinet.<br>
     *
     */

    public NGEMIsynch() throws NGException
    {
    	// Any NGException thrown by these inherited getters propagates out of the constructor, so
    	// no instance is created.
    	userName = getUserName();
		password = getUserPassword();
		cabinetName = getLocalCabinetName();
		jtsIP = getLocalIP();
		jtsPort = getLocalPort();
    }

/* ###################################################################################################################################################
                                                 ABSTRACT METHOD OVERRIDING AND SYNCHRONOUS IMPLEMENTATION SECTION
    ################################################################################################################################################### */

    /**
     * Description: Runs the logic for the given command code. Command code 1 (or 01) adds a mail
	 * document to a policy; any other code returns 1.
     */
    public int executeCommand(String commandData, String commandCode, Logger logger) throws NGException
    {	
		// Every helper logs through m_mainLog, so a caller that skips executeCommand must set it
		// before calling them.
		m_mainLog = logger;

		// A null commandCode throws NullPointerException here, and a code such as "001" does not
		// match.
		if(commandCode.equalsIgnoreCase("1") || commandCode.equalsIgnoreCase("01"))
			return addMailToPolicy(commandData);
		
		// Callers see the same 1 for an unsupported code and for a failed add.
		return 1;
    }
/* ###################################################################################################################################################
                                                                               IMPLEMENTATION SECTION
    ################################################################################################################################################### */

	/*COMMENT : addMailToPolicy method has been implemented for adding mail document to policy docket.*/

	public int addMailToPolicy(String commandData) throws NGException
	{	
		String policyNo = "";
		String srNo = "";
		String docType = "";
		String docName = "";
		String appName = "";
		String docData = "";
		String uploadLabel = "";
		String branchCode = "";
		String creationDateTime = "";
		int status = 0;
		
		// This object is created outside the try so the finally block can always disconnect it.
		// The session ID it returns is passed to every later server call.
		EdmsOperations edmsObj = new EdmsOperations(m_mainLog, userName, password, cabinetName, jtsIP, jtsPort);
		try
		{	
			String sessionID = edmsObj.getUserDBId();
			
			// Each field check below treats an empty string from getVal as a missing field.
			DMSXmlResponse objXmlResponse = new DMSXmlResponse(commandData);
			
			// PolicyNumber, SRNumber, DocType, DocName, AppName, DocData, UploadLabel, BranchCode
			// and CreationDateTime must each be non-empty, otherwise NGException is thrown.
			policyNo = objXmlResponse.getVal("PolicyNumber");
			if(policyNo.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Policy Number not found in Command Data.");
				throw new NGException("Invalid Command Data. Policy Number not found in Command Data.");
			}
			
			srNo = objXmlResponse.getVal("SRNumber");
			if(srNo.equals(""))
			{
				m_mainLog.info("Invalid Command Data. SR Number not found in Command Data.");
				throw new NGException("Invalid Command Data. SR Number not found in Command Data.");
			}
			
			docType = objXmlResponse.getVal("DocType");
			if(docType.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Doc Type not found in Command Data.");
				throw new NGException("Invalid Command Data. Doc Type not found in Command Data.");
			}
			
			docName = objXmlResponse.getVal("DocName");
			if(docName.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Doc Name not found in Command Data.");
				throw new NGException("Invalid Command Data. Doc Name not found in Command Data.");
			}
			
			appName = objXmlResponse.getVal("AppName");
			if(appName.equals(""))
			{
				m_mainLog.info("Invalid Command Data. App Name not found in Command Data.");
				throw new NGException("Invalid Command Data. App Name not found in Command Data.");
			}
			
			docData = objXmlResponse.getVal("DocData");
			if(docData.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Doc Data not found in Command Data.");
				throw new NGException("Invalid Command Data. Doc Data not found in Command Data.");
			}
			
			uploadLabel = objXmlResponse.getVal("UploadLabel");
			if(uploadLabel.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Upload Label not found in Command Data.");
				throw new NGException("Invalid Command Data. Upload Label not found in Command Data.");
			}
			
			branchCode = objXmlResponse.getVal("BranchCode");
			if(branchCode.equals(""))
			{
				m_mainLog.info("Invalid Command Data. Branch Code not found in Command Data.");
				throw new NGException("Invalid Command Data. Branch Code not found in Command Data.");
			}
			
			creationDateTime = objXmlResponse.getVal("CreationDateTime");
			if(creationDateTime.equals(""))
			{
				m_mainLog.info("Invalid Command Data. CreationDateTime not found in Command Data.");
				throw new NGException("Invalid Command Data. CreationDateTime not found in Command Data.");
			}
			
			// For example, PolicyNumber "P100", DocName "letter" and AppName "pdf" give
			// "P100_letter_pdf", which createFileOfDocData turns into "temp/P100_letter_pdf.pdf".
			String name = "";
			
			if(!appName.equalsIgnoreCase(""))
				name = policyNo + "_" + docName + "_" + appName;
			else
				name = policyNo + "_" + docName;
			
			// The status is addMail's result: 0 when the document is added and 1 when a server
			// call fails.
			status = createFileOfDocData(docData, name, appName, sessionID, policyNo, docType, docName, uploadLabel, srNo, branchCode, creationDateTime);
		}
		catch(NGException excp)
		{
			// Only NGException is caught and rewrapped with a prefix; other runtime exceptions
			// pass through unchanged, and the finally block still disconnects.
			m_mainLog.info("Exception occurred while adding mail document...");
			m_mainLog.info("", excp);
			throw new NGException("Error occurred while adding mail document." + excp.getMessage());
		}
		finally{
			// Runs on success and on every exception, so the session opened in the constructor of
			// edmsObj is released.
			edmsObj.disconnectCabinet();
		}
		if(status == 0)
                    return 0;
		
		return 1;
		
	}
	
	/**
	 * Writes the decoded document to "temp/<fileName>.<appName>", resolved against the working
	 * directory. A name outside that folder or a failed write throws NGException. Otherwise the
	 * result of addMail is returned.
	 */
	public int createFileOfDocData(String docData, String fileName, String appName, String sessionID, String policyNo, String docType, String docName, String uploadLabel, String srNo, String branchCode, String creationDateTime) throws NGException
	{
		File file = null;
		String filePath = "";
		FileOutputStream fos = null;
		int status = 0;
		boolean addstatus = false;
		filePath = "temp"+File. separator +fileName+"."+appName;
		file = new File(filePath);
		try
		{
			// For example, a policy number of "x/../../etc" resolves to a path outside temp and is
			// rejected. An IOException from getCanonicalPath is wrapped by the handler below.
			if(!isInsideFolder(new File("temp"), file))
			{
				m_mainLog.info("Invalid document name: " + fileName + "." + appName);
				throw new NGException("Invalid document name: " + fileName + "." + appName);
			}
			// An existing file with the same name is overwritten.
			fos = new FileOutputStream(file);
			byte buff[] = EncodeImage.decodeImageData(docData);
			fos.write(buff);
			// This is set only after the whole buffer is written, so the branch below runs addMail
			// only for a complete file.
			addstatus = true;
		}
		catch(FileNotFoundException ex)
		{
			m_mainLog.info("Error occurred while operating the document data" + ex.getMessage());
			throw new NGException("Error occurred while operating the document data" + ex.getMessage());
		}
		catch(IOException ex)
		{
			m_mainLog.info("Error occurred while operating the document data" + ex.getMessage());
			throw new NGException("Error occurred while operating the document data" + ex.getMessage());
		}
		finally
		{
			// When the path check rejects the name, fos is still null. The NullPointerException
			// from flush then lands in this catch, which logs it at debug level only, so the
			// NGException from the try still reaches the caller.
			try
			{
				fos.flush();
				fos.close();
			}catch(Exception e){
				m_mainLog.debug("", e);
			}
		}
		if(addstatus)//if file is created successfully then add mail to policy
		{
			status = addMail(file, sessionID, policyNo,docType,docName,appName,uploadLabel,srNo,branchCode,creationDateTime);
		}
		else
		{
			throw new NGException("Error occurred while performing the operations.");
		}
		return status;
	}
	
	/**
	 * Both paths are made canonical, so "." and ".." segments and symbolic links are resolved
	 * before the prefix test. The appended separator keeps a sibling such as "/app/temp2/x" from
	 * matching a base of "/app/temp". The base folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File baseFolder, File target) throws IOException
	{
		String basePath = baseFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Failures in the document-server calls return 1, while a failed folder lookup throws
	 * NGException. Success returns 0 after the audit trail is written.
	 */
	public int addMail(File file, String sessionID, String policyNo, String docType, String docName, String appName, String uploadLabel, String srNo, String branchCode, String creationDateTime) throws NGException
	{
		String folderIndex = "";
                String dataClassType = "";
		String imageVolIndex = "";
		String srNumber = "";
		String allValues = "";
		HashMap indexesValues = new HashMap(); 
		// The result has the form "folderIndex#dataClassType#imageVolIndex", for example
		// "4521#NonError#3".
		allValues = getPolicyIndexforName(policyNo, sessionID, branchCode);
		if(allValues.equals(""))
		{
			m_mainLog.info("Folder and Volume Index is blank");
			throw new NGException("Folder and Volume Index is blank");
		}
		// StringTokenizer merges adjacent "#" characters, so a string with fewer than three parts
		// throws NoSuchElementException instead of yielding an empty token.
		StringTokenizer st = new StringTokenizer(allValues,"#");
		folderIndex = st.nextToken();
		dataClassType = st.nextToken();
		imageVolIndex = st.nextToken();
		if(folderIndex.equals(""))
		{
			m_mainLog.info("Folder Index is blank");
			throw new NGException("Folder Index is blank");
		}
		if(dataClassType.equals(""))
		{
			m_mainLog.info("Data Class Type is blank");
			throw new NGException("Data Class Type is blank");
		}
		if(imageVolIndex.equals(""))
		{
			m_mainLog.info("ImageVolumeIndex is blank");
			throw new NGException("ImageVolumeIndex is blank");
		}
		JPISIsIndex policyDocIndex = new JPISIsIndex();
		JPDBRecoverDocData  policyDocData = new JPDBRecoverDocData();
		
		//=======Add Policy Document to Docket CABINET===============
		try
		{
			// A non-numeric imageVolIndex or jtsPort throws NumberFormatException. The
			// JPISException handler below does not catch it, so it propagates to the caller.
			policyDocData = fillRecoverDocData(policyDocData, file.getAbsolutePath(), 'W', (int)file.length(), userName, null, (short)Integer.parseInt(imageVolIndex));
			// Stores the file on the image volume and writes the new document index and volume ID
			// into policyDocIndex. Only JPISException is turned into a return of 1.
			CPISDocumentTxn.AddDocument_MT(null, jtsIP, (short) Integer.parseInt(jtsPort), cabinetName, Short.parseShort(imageVolIndex), file.getAbsolutePath(), policyDocData, null, policyDocIndex);
		}
		catch(JPISException jpisException)
		{
			m_mainLog.info("Error occurred while adding the mail document to SMS. Error: "+ jpisException.getMessage());
			m_mainLog.debug("", jpisException);
			return 1;
		}
		
		// For example, document index 77 on volume 3 gives "77#3#", which addDocumentNew receives
		// as the image reference.
		String indexValue = policyDocIndex.m_nDocIndex + "#" + policyDocIndex.m_sVolumeId + "#";
		// addDocumentNew always receives "1" as the volume value.
		int volumeId = 1;
				
        	try
        	{
            		volumeId = 1;
        	}
        	catch(Exception e)
        	{
           	 	m_mainLog.debug("", e);
        	}
			
		String docClassName = "";
		String docClassNLabel = "";
		// getPolicyIndexforName yields only "NonError" or "Error", so a folder found in the
		// Error-Policy Docket gets the error document class.
		if(dataClassType.equalsIgnoreCase("NonError"))
		{
			docClassName = "Policy Document";
			docClassNLabel = "Policy Document";
		}
		else
		{
			docClassName = "Error-Policy Document";
			docClassNLabel = "Error-Policy Document";
		}
		String objIndex = "";
		String docIndex = "";
		try
		{
				
			DMSInputXml dmsInputXml = new DMSInputXml();
			// This request asks for the object ID of the chosen document class by name, and that
			// ID is needed to read the class's field definitions.
			String getGetIDFromNameInput = dmsInputXml.getGetIDFromNameXml(cabinetName,sessionID,"X", docClassName, null);
			String getGetIDFromNameOutput = "0";
			DMSXmlResponse xmlResponseObj = null;
			String status = "0";
			try
			{
				// "8859_1" is the Java name for the ISO-8859-1 charset. Any failure of the call
				// returns 1 without throwing.
				getGetIDFromNameOutput = com.garlevel.dmsapi.DMSCallBroker.execute(getGetIDFromNameInput,jtsIP,Integer.parseInt(jtsPort),"8859_1",0,false);
			}
			catch(Exception e)
			{
				m_mainLog.debug("",e);
				return 1;
			}
			xmlResponseObj = new DMSXmlResponse(getGetIDFromNameOutput);
			objIndex = "0";
			// A status other than "0" jumps to the else branch and returns 1.
			status = xmlResponseObj.getVal("Status");
			if(status.equals("0"))
			{
				objIndex = xmlResponseObj.getVal("ObjectIndex");
				// When ObjectIndex is "0", no field definitions are read, so indexesValues stays
				// empty and the document is still added without index values.
				if(!objIndex.equals("0"))
				{
					String getGetDataDefPropertyInput = dmsInputXml.getGetDataDefPropertyXml(cabinetName,sessionID,objIndex);
					DMSXmlResponse xmlResponse = null;
					try
					{
						String getGetDataDefPropertyOutput = com.garlevel.dmsapi.DMSCallBroker.execute(getGetDataDefPropertyInput,jtsIP,Integer.parseInt(jtsPort),"8859_1",0,false);
						xmlResponse = new DMSXmlResponse(getGetDataDefPropertyOutput);
					}
					catch(Exception e)
					{
						m_mainLog.debug("", e);
						return 1;
					}
                    
        				// Each Field keeps its current value except the policy number, doc type
        				// and upload label fields, which take this request's values. Both the
        				// plain and the "Error-" names are matched, so one loop serves both
        				// document classes. For example, "Error-Doc Type" receives docType.
        				DMSXmlList xmlList = xmlResponse.createList("Fields","Field");
              			String Index_Name = "";
                   			String Index_Value = "";
                   			xmlList.reInitialize();
					while ( xmlList.hasMoreElements() )
					{
						Index_Name = xmlList.getVal("IndexName");
						Index_Value = xmlList.getVal("IndexValue");
						if(Index_Name.equalsIgnoreCase("Policy Number") || Index_Name.equalsIgnoreCase("Error-Policy Number") )
						{
							Index_Value = policyNo;
						}
						if(Index_Name.equalsIgnoreCase("Doc Type") || Index_Name.equalsIgnoreCase("Error-Doc Type"))
						{
							Index_Value = docType;
						}
						if(Index_Name.equalsIgnoreCase("Upload Label") || Index_Name.equalsIgnoreCase("Error-Upload Label"))
						{
							Index_Value = uploadLabel;
						}
						indexesValues.put(Index_Name, Index_Value);
						// This call moves to the next Field, and the while loop needs it to end.
						xmlList.skip();
                    			}
				}
			}
			else
			{
				return 1;
			}
										
			String batchId = "";
			String batchCount = "";
			String scannedBy = "";
			String clientBatchId = "";
			HashMap addResult = new HashMap();
			SearchFolder search = new SearchFolder();
			try
			{             	
				 // The returned map carries Status_AddDoc, Status_ChangeProp, their error texts
				 // and DocumentIndex. An IOException is rethrown as a plain Exception, which the
				 // generic handler below turns into 1.
				 addResult = search.addDocumentNew(cabinetName, docClassNLabel, sessionID,  jtsIP,  jtsPort,  indexesValues,  folderIndex,  ""+volumeId,  docName,  creationDateTime,  Long.toString(file.length()),appName, indexValue,  "",  null, null);
			}
			catch(IOException ex)
			{
				m_mainLog.info("Error occcurred while adding the document to policy: " + policyNo + ". Error: " + ex.getMessage());
				throw new Exception("Error occcurred while adding the document to policy: " + policyNo + ". Error: " +ex.getMessage());
			}
			// A key missing from the map makes toString throw NullPointerException, which the
			// generic catch also turns into 1.
			if(!addResult.get("Status_AddDoc").toString().equals("0"))
			{
				String errorReason = addResult.get("Error_AddDoc").toString();
				m_mainLog.info("Error occurred while adding the document to Policy: " + policyNo);
				m_mainLog.info("Error: " + errorReason);
				// This NGException has no message; the handler below logs the failure and returns
				// 1.
				throw new NGException();
			}
			if(!addResult.get("Status_ChangeProp").toString().equals("0"))
			{
				String errorReason = addResult.get("Error_ChangeProp").toString();
				m_mainLog.info("Error occurred while changing the document property");
				m_mainLog.info("Error: " + errorReason);
				throw new NGException();
			}
			// The audit trail record below uses this index to link the new document to the folder.
			docIndex = addResult.get("DocumentIndex").toString();
		}
		catch (NGException ngException)
		{
			m_mainLog.info("Error occurred while adding the document to Policy: " + policyNo + ". Error: " +ngException.getMessage());
			m_mainLog.debug("", ngException);
			return 1;
		}
		catch (Exception exp)
        {
            m_mainLog.info("Error occurred while adding the document to Policy: " + policyNo + ". Error: " +exp.getMessage());
			m_mainLog.debug("", exp);
			return 1;
		}
			
		String operation = "903";
		String errorCode = "";
		
		/*************************************** Audit Trail when document added to folder ********/
		generateAuditTrail(operation, "F", folderIndex, "F", docIndex, "D",srNo+":" + "Policy Number "+ policyNo +":"+"Mail Document "+ docName +" added.",sessionID);
		// generateAuditTrail only logs its own failures, so a failed audit record still returns 0.
		// The remark reads, for example, "SR1:Policy Number P100:Mail Document letter added."
		m_mainLog.info("Mail Document has been added");
		return 0;
	}
	
	/**
	 * Reads DataclassName from ini/dataclass.xml and searches the Policy Docket for the policy. A
	 * folder index of -1 triggers a second search in the Error-Policy Docket. Returns
	 * "folderIndex#dataClassType#imageVolIndex". A locked folder, a missing folder or a failed
	 * search throws NGException.
	 */
	private String getPolicyIndexforName(String policyNo, String sessionID, String branchCode) throws NGException
	{
		String folderIndex = "";
		String dataClassType = "";
		String imageVolIndex = "";
                String status = "";
		File file = new File("ini/dataclass.xml");
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		StringBuffer sbf = new StringBuffer();
		String dataClassXml = "";
		String dataClassName = "";
		String finalReport = "";
		String folderName = "";
		try
		{
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			// Lines are joined without line breaks before the text is parsed as XML.
			while ((line = br.readLine()) != null)
			{
				sbf.append(line);
			}
		}
		catch(FileNotFoundException ex)
		{
			m_mainLog.info("Error occurred while reading dataclass.xml" + ex.getMessage());
			throw new NGException("Error occurred while reading dataclass.xml" + ex.getMessage());
		}
		catch(IOException ex)
		{
			m_mainLog.info("Error occurred while reading dataclass.xml" + ex.getMessage());
			throw new NGException("Error occurred while reading dataclass.xml" + ex.getMessage());
		}
		finally
		{
			try
			{
				// Closing the BufferedReader also closes the FileReader it wraps, so FileReader is
				// closed directly only when the BufferedReader was never created.
				if(br != null)
					br.close();
				else if(fr != null)
					fr.close();
			}catch(IOException e){
				m_mainLog.debug("", e);
			}
		}
		
		dataClassXml = sbf.toString();
		DMSXmlResponse xmlParserData = new DMSXmlResponse(dataClassXml);
		dataClassName = xmlParserData.getVal("DataclassName");
		String dataClassNLabelError = "Error-Policy Docket";
		int errorFolderCounter = 0;
		SearchFolder search = new SearchFolder();
		HashMap folderResult = new HashMap();
		try
		{
			try
			{
				folderResult = search.searchFolderNew(cabinetName,policyNo,branchCode,dataClassName,sessionID,jtsIP,jtsPort);
			}
			catch(IOException ex)
			{
				m_mainLog.info("Error occurred while fetching the folder index of Policy: " + policyNo + " Error Message: "+ ex.getMessage());
				throw new NGException("Error occurred while fetching the folder index of Policy: " + policyNo + " Error Message: "+ ex.getMessage());
			}
			status = folderResult.get("Status").toString();
			// The lock flag is checked only when the folder was found; a non-zero status goes to
			// the else branch.
			if(status.equalsIgnoreCase("0"))
			{
				folderIndex = folderResult.get("FolderIndex").toString();
				imageVolIndex = folderResult.get("ImageVolumeIndex").toString();
				dataClassType = "NonError";
				if(folderIndex.equalsIgnoreCase("-1"))   // Policy Number is not present in Policy Docket
				{
					errorFolderCounter = 1;
				}
				else if(folderResult.get("FolderLock").toString().equalsIgnoreCase("Y"))
				{
					m_mainLog.info("Policy: " + policyNo + " is Locked in Policy Docket");
					throw new NGException("Policy: " + policyNo +" is locked in Policy Docket");
				}
				// The second search replaces folderResult, folderIndex and imageVolIndex, so the values
				// returned come from the Error-Policy Docket.
				if(errorFolderCounter == 1) // look the policy up in the Error-Policy Docket instead
				{	
					dataClassType = "Error";
					try
					{
						folderResult = search.searchFolderNew(cabinetName,policyNo,branchCode,dataClassNLabelError,sessionID,jtsIP,jtsPort);
					}
					catch(IOException ex)
					{
						m_mainLog.info("Error occurred while fetching the folder index of Policy: " + policyNo);
						m_mainLog.info(ex.getMessage());
						throw new NGException("Error occurred while fetching the folder index of Policy: " + policyNo + " Error Message:" + ex.getMessage());
					}
					status = folderResult.get("Status").toString();
					folderIndex = folderResult.get("FolderIndex").toString();
					imageVolIndex = folderResult.get("ImageVolumeIndex").toString();
					if(!status.equalsIgnoreCase("0"))
					{
						// A missing "Error" key here makes toString throw NullPointerException
						// instead of NGException.
						String errorReason = folderResult.get("Error").toString();
						m_mainLog.info("Error in fetching folder index of Policy: " + policyNo +" in Error-Policy Docket. Error Message: " + errorReason);
						throw new NGException("Error in fetching folder index of Policy: " + policyNo + "in Error-Policy Docket. Error Message: " + errorReason);
					}
					else if(folderIndex.equalsIgnoreCase("-1"))       // policy number is not present in error-policy docket
					{
						m_mainLog.info("Policy: " + policyNo + "does not exist in Error-Policy Docket");
						throw new NGException("Policy: " + policyNo + " does not exist in Error-Policy Docket");
					}
                    else if (folderResult.get("FolderLock").toString().equalsIgnoreCase("Y"))
                    {
                        m_mainLog.info("Policy: " + policyNo + " is Locked in Error-Policy Docket");
                        throw new NGException("Policy: " + policyNo + "is Locked in Error-Policy Docket");
					}
				}
			}
			else
			{
				String errorReason = folderResult.get("Error").toString();
				m_mainLog.info("Error in fetching folder index of Policy: "+policyNo+" in Policy Docket. Error Message: " + errorReason);
				throw new NGException("Error in fetching folder index of Policy: "+ policyNo +" in Policy Docket. Error Message: " + errorReason);
			}
		}
        catch (NGException ngException)
        {
			// The message is wrapped again, so a locked folder reports, for example, "Error
			// occurred while performing operations with Policy: P100. Error: Policy: P100 is
			// locked in Policy Docket".
			m_mainLog.info("Error occurred while performing operations with Policy: " + policyNo + ". Error: " +ngException.getMessage());
			m_mainLog.debug("", ngException);
			throw new NGException("Error occurred while performing operations with Policy: " + policyNo + ". Error: " +ngException.getMessage());
		}
	
		// These checks catch empty values returned by the search map, and each one throws before a
		// malformed result string can be built.
		if(folderIndex.equals(""))
		{
			m_mainLog.info("Folder Index of Policy: " + policyNo + " is blank");
			throw new NGException("Folder Index of Policy: "+ policyNo + " is blank");
		}
		if(dataClassType.equals(""))
		{	
			m_mainLog.info("Data Class Type of Policy: " + policyNo + " is blank");
			throw new NGException("Data Class Type of Policy: "+ policyNo + " is blank");
		}
		if(imageVolIndex.equals(""))
		{	
			m_mainLog.info("ImageVolumeIndex of Policy: " + policyNo + " is blank");
			throw new NGException("ImageVolumeIndex of Policy: "+ policyNo + " is blank");
		}
		// For example, folder 4521 found in the error docket on volume 3 gives "4521#Error#3".
		return folderIndex+"#"+dataClassType+"#"+imageVolIndex;
	}

	/**
	 * Sets the document type, size and volume ID on the given object and returns that same
	 * instance.
	 */
	public static JPDBRecoverDocData fillRecoverDocData(JPDBRecoverDocData m_pDocument,String m_data, char m_type, int m_size, String m_user, String m_sIndex, short m_volId)
    {
        m_pDocument.m_cDocumentType = m_type;
        m_pDocument.m_nDocumentSize = m_size;
        m_pDocument.m_sVolumeId = m_volId;
        return m_pDocument;
	}
	
	/**
	 * Builds the audit-trail XML and runs it through the inherited executeLocalXML. Any exception
	 * is logged at debug level and swallowed, so a failed audit record never changes the result of
	 * the add.
	 */
	private void generateAuditTrail(String operation, String indexType1, String index1, String indexType2,String index2, String remarksAccessedBy, String remarkforaudittrail, String sessionID)
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String accessedBy = "";
		String strInputXML = dmsInputXml.getGenerateAuditTrailXml(cabinetName, sessionID, operation, indexType1, index1, indexType2, index2, remarksAccessedBy, remarkforaudittrail);
		try
		{
			NGEMIsynch.executeLocalXML(strInputXML);
		}
		catch(Exception ex)
		{
			m_mainLog.debug("", ex);
		}
	}
}
