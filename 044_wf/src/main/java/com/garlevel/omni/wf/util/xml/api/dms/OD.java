/*
 * Connects workflow requests to a document management server and an image server, taking and
 * returning XML strings. Most methods pass the request XML unchanged to DMSXmlWrapper.execute,
 * using the connection in RegistrationInfo, and return its reply. The upload methods read
 * FilePath, CabinetName, VolumeIndex and CreatedByAppName from the request. They mark the file as
 * image 'I' or other 'N', count TIFF pages, may compress it into a temp copy, store it with
 * CPISDocumentTxn.AddDocument_MT, and pass the resulting "docIndex#volumeId#" string onward.
 * getDocument fetches a stored file to a local path and rethrows its errors; the upload paths turn
 * most failures into a status 4005 reply.
 */
package com.garlevel.omni.wf.util.xml.api.dms;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.misc.WFUtility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.DMSXmlWrapper;
import com.garlevel.omni.wf.util.xml.api.WFDms;

import java.io.File;

/**
 * The only instance state is the optional logger, so connection details reach each method through
 * its RegistrationInfo argument or through explicit host and port arguments rather than through
 * fields.
 */
public class OD implements DMS {

    	/**
    	 * Read only by checkInNewVersion, which hands it to Utility.printErr; every other method
    	 * logs through regInfo.getServiceLogger() instead.
    	 */
    	private WFServiceLogger logger;

	/**
	 * Leaves logger unassigned, so checkInNewVersion passes a null logger to Utility.printErr on
	 * an instance built this way.
	 */
	public OD() {
		
	}
	
	/**
	 * Keeps the logger that checkInNewVersion uses to report its compression, storage and general
	 * failures.
	 */
	public OD(WFServiceLogger logger) {
		this.logger = logger;
	}
    /**
     * Method changeFolderProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String changeFolderProperty(RegistrationInfo regInfo,
            String strInputXml) {
        // Sends the request XML unchanged to the server named by regInfo and returns the reply
        // text as received, so any error status arrives inside the XML rather than as an exception
        // from this method.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getDataDefProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getDataDefProperty(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getDataDefIdForName
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getDataDefIdForName(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method addFolder
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String addFolder(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method copyDocument
     *
     * @param regInfo
     * @param strInputXml
     * @param isSourceFlag
     * @return String
     */
    public String copyDocument(RegistrationInfo regInfo, String strInputXml,
            boolean isSourceFlag) {
        // Uses the execute overload that also takes isSourceFlag, passing the caller's flag
        // through unchanged along with the request.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml,
                isSourceFlag);
        return strOutputXml;
    }

    /**
     * Method addGlobalIndex
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String addGlobalIndex(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method changeDocumentProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String changeDocumentProperty(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getUsersForRole
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getUsersForRole(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getIDForName
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getIDForName(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method searchDocument
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String searchDocument(RegistrationInfo regInfo, String strInputXml) {
        // Java treats this method and SearchDocument as separate methods because names are
        // case-sensitive; both reach the same execute call, so they behave the same.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method SearchDocument
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String SearchDocument(RegistrationInfo regInfo, String strInputXml) {
        // Same forwarding as searchDocument; both spellings stay callable, and they must stay
        // identical if either one changes.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method AddGlobalIndex
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String AddGlobalIndex(RegistrationInfo regInfo, String strInputXml) {
        // Twin of addGlobalIndex under a capitalised name, with the same single execute call.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method Login
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String Login(RegistrationInfo regInfo, String strInputXml) {
        // Returns the execute result directly; whatever login reply the server sends comes back as
        // XML for the caller to parse.
        return DMSXmlWrapper.execute(regInfo, strInputXml);
    }

    /**
     * Method DeleteFolder
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String DeleteFolder(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method MoveFolder
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String MoveFolder(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getDocument
     *
     * @param regInfo
     * @param strInputXml
     * @exception JPISException
     * @exception AppGenericException
     */
    public void getDocument(RegistrationInfo regInfo, String strInputXml)
            throws JPISException, AppGenericException {

        // The request must carry CabinetName, SiteId, VolIndex, ImgIndex and FilePath; the numeric
        // ones are parsed inside the try below.
        XMLParser docData = new XMLParser(strInputXml);

        String strDocExt = docData.getValueOf("DocExt");

        // FilePath names the local file that the stored document is written into, not a source
        // file.
        String strFileName = docData.getValueOf("FilePath");

        // Holder object passed as the last argument to GetDocInFile_MT.
        JPDBString siteName = new JPDBString();

        try {
            // Fetches the stored image addressed by SiteId, VolIndex and ImgIndex from the cabinet
            // on regInfo's host and port. The casts to short keep only the low 16 bits, so a port
            // of 40000 arrives as -25536. An empty or non-numeric SiteId, VolIndex or ImgIndex
            // throws NumberFormatException, which the second catch wraps.
            CPISDocumentTxn.GetDocInFile_MT(null, regInfo.wfsIP,
                    (short) regInfo.wfsPort,
                    docData.getValueOf("CabinetName"), Short
                    .parseShort(docData.getValueOf("SiteId")),
                    Short.parseShort(docData.getValueOf("VolIndex")), Integer
                    .parseInt(docData.getValueOf("ImgIndex")), null,
                    strFileName, siteName);
        } catch (JPISException ex) {
            // Logs the server error code m_nError and the message, then rethrows the same
            // JPISException so callers can still read its code.
            regInfo.getServiceLogger().printErr(
                    "JPISException errorcode >> " + ex.m_nError
                    + " JPISException Message : "
                    + ex.getMessage());
            regInfo.getServiceLogger().printErr(ex);

            throw ex;
        } catch (Exception ex) {
            // Any other failure, including a number parse error on the request fields, is logged
            // and rethrown wrapped in AppGenericException.
            regInfo.getServiceLogger().printErr(
                    "Error in getdocument : " + ex.toString());
            regInfo.getServiceLogger().printErr(ex);
            throw new AppGenericException(ex);
        }
    }

    /**
     * Method getAnnotations
     *
     * @param regInfo
     * @param strInputXml
     * @param isSourceFlag
     * @return String
     */
    public String getAnnotations(RegistrationInfo regInfo, String strInputXml,
            boolean isSourceFlag) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml,
                isSourceFlag);
        return strOutputXml;
    }

    /**
     * Method setAnnotations
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String setAnnotations(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method addDocument
     *
     * @param regInfo
     * @param strAppType
     * @param strInputXml
     * @param isSourceCab
     * @return String
     */
    public String addDocument(RegistrationInfo regInfo, String strAppType,
            String strInputXml, Boolean isSourceCab) {

        String strSiteId = "1";
        // Request fields are read once up front; CabinetName is kept outside the try so the error
        // reply in the outer catch can echo it as EngineName.
        XMLParser inputXml = new XMLParser(strInputXml);
        String strFileName = inputXml.getValueOf("FilePath");
        // The File object is replaced by the compressed temp copy when compression succeeds, so
        // every later delete and the upload refer to that copy.
        File inputFile = new File(strFileName);
        String strCabinetName = inputXml.getValueOf("CabinetName");
        // Output holder: AddDocument_MT fills m_nDocIndex and m_sVolumeId, which later form the
        // ISIndex string and, on a failed DMS status, name the entry to delete.
        JPISIsIndex IsIndex = new JPISIsIndex();
        char cDocumentType = 'N';
        int nDocumentSize = 0;
        // Starts at 1 so every non-TIFF file reports one page; only the TIFF branch changes it.
        int nNoOfPages = 1;
        String strOutputXml = "";
        String strFoldVolId = inputXml.getValueOf("VolumeIndex");
        String fileExt = "";

        try {
            // CreatedByAppName takes precedence as the extension; only when it is empty is the
            // text after the last dot of FilePath used, so "scan.v2.TIF" gives "TIF" and a path
            // with no dot leaves the extension empty.
            fileExt = inputXml.getValueOf("CreatedByAppName");
            if (fileExt.equals("")) {
                int index = strFileName.lastIndexOf(".");
                if (index != -1) {
                    fileExt = strFileName.substring(index + 1);

                }
            }
            // Seven image extensions, matched case-insensitively, mark the document 'I'; anything
            // else, including an empty extension, gives 'N'. For example "Jpg" yields 'I' and
            // "pdf" yields 'N'.
            if (!(fileExt.equalsIgnoreCase("tif")
                    || fileExt.equalsIgnoreCase("tiff")
                    || fileExt.equalsIgnoreCase("bmp")
                    || fileExt.equalsIgnoreCase("jpeg")
                    || fileExt.equalsIgnoreCase("jpg")
                    || fileExt.equalsIgnoreCase("jif") || fileExt
                    .equalsIgnoreCase("gif"))) {
                cDocumentType = 'N';
            } else {
                cDocumentType = 'I';
            }
            // Size is taken before any compression, so a compressed upload still reports the
            // original byte count. File.length returns 0 for a missing path, which leads to the
            // zero-size exception below.
            long byte_size = inputFile.length();
            regInfo.getServiceLogger().printOut("inputFile " + inputFile.getName() + "  length " + byte_size);
            // Pages are counted only for non-empty tif or tiff files; if Tif6 fails, the count
            // becomes 0 and the upload continues instead of aborting.
            if ((byte_size > 0)
                    && (fileExt.equalsIgnoreCase("tif") || fileExt
                    .equalsIgnoreCase("tiff"))) {
                try {
                    nNoOfPages = Tif6.getPageCount(strFileName);
                } catch (Exception ipex) {
                    regInfo.getServiceLogger().printErr(ipex);
                    nNoOfPages = 0;
                }
            }
            // text documents may be compressed into a temp file before upload
            if (fileExt.equalsIgnoreCase("txt")) {
                try {
                    // The temp folder is Temp under the process working directory, created on
                    // first use; if it cannot be created, the original file is uploaded
                    // uncompressed.
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success;
                    if (tempDir.exists()) {
                        success = true;
                    } else {
                        success = tempDir.mkdirs();
                    }
                    if (success) {
                        // Compression also requires COMPRESS_DOC in the wfgeneral bundle to equal
                        // Y, ignoring case. After compression succeeds, the original file is
                        // deleted and replaced by the temp copy; on failure the original stays in
                        // use.
                        if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                            File tempFile = File.createTempFile("doc", "", tempDir);
                            success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                            if (success) {
                                boolean result = inputFile.delete();
                                if (!result) {
                                    result = true;
                                }
                                inputFile = tempFile;
                            }
                        }
                    }
                    // strFileName is set to the absolute path of whichever file is current, so the
                    // upload reads the compressed copy when one was made. Errors in this block are
                    // only logged, and the upload continues.
                    strFileName = inputFile.getAbsolutePath();
                } catch (Exception ex) {
                    regInfo.getServiceLogger().printErr(ex);
                }
            }
            // Recovery data carries the type, size and volume to the store call. The size is cast
            // to int, so a 3,000,000,000-byte file is recorded as -1,294,967,296.
            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = cDocumentType;
            oRecoverDocData.m_nDocumentSize = (int) byte_size;
            // VolumeIndex must parse as a short; an empty or non-numeric value throws, and the
            // outer catch returns the 4005 reply.
            oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

            // A zero length, meaning an empty or missing file, stops the upload before any server
            // call and ends in the 4005 reply.
            if (byte_size == 0) {
                throw new AppGenericException(
                        "Error in adding document as document Size is 0 !!!!!!");
            }
            try {
                // A non-null strAppType selects the AddDocument_MT overload that takes an
                // application type; null uses the overload without it. Both target regInfo's host
                // and port.
                if (strAppType != null) {
                    CPISDocumentTxn.AddDocument_MT(null, regInfo.wfsIP,
                            (short) regInfo.wfsPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", strAppType, IsIndex);
                } else {
                    CPISDocumentTxn.AddDocument_MT(null, regInfo.wfsIP,
                            (short) regInfo.wfsPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", IsIndex);
                }
            } catch (JPISException ex) {
                // On a store failure the current local file, which may be the compressed copy, is
                // deleted before the error is rethrown as AppGenericException for the outer catch
                // to convert.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed");
                }
                regInfo.getServiceLogger().printErr(ex);
                throw new AppGenericException(
                        "JPISException in adding document!!!!!!");
            } catch (Exception ex1) {
                // Non-server failures from the store call, such as a bad VolumeIndex, follow the
                // same delete, log and wrap path.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed1");
                }
                regInfo.getServiceLogger().printErr(ex1);
                throw new AppGenericException(
                        "Exception in adding document!!!!!!");
            }
            // The size is read back from the recovery object after the store call rather than
            // taken from byte_size.
            nDocumentSize = oRecoverDocData.m_nDocumentSize;
            // Index format is document index, hash, volume id, hash; document 1052 on volume 3
            // gives "1052#3#".
            String strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex)
                    + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";

            // The stored image's index, page count, type and size are added to the caller's
            // request XML, which then becomes the DMS request.
            inputXml.insertValue("ISIndex", strDocImageIndex);
            inputXml.insertValue("NoOfPages", nNoOfPages + "");
            inputXml.insertValue("DocumentType", cDocumentType + "");
            inputXml.insertValue("DocumentSize", nDocumentSize + "");

            // This DMS call runs only after the image server accepted the file, so its result
            // decides whether that stored entry is kept.
            strOutputXml = DMSXmlWrapper.execute(regInfo, inputXml
                    .toString(), isSourceCab);
            XMLParser addDocumentParser = new XMLParser();
            addDocumentParser.setInput(strOutputXml);

            // Status must be numeric; a missing or non-numeric Status throws NumberFormatException
            // into the outer catch, which returns the 4005 reply instead of the server's text.
            int status = Integer.parseInt(addDocumentParser.getValueOf(
                    "Status"));

            // roll back the image server entry if the DMS call failed
            if (status != 0) {
                // DeleteDoc_MT removes the image-server entry named by IsIndex. A failure here is
                // only logged, and the DMS reply with its non-zero status is still returned.
                try {
                    CPISDocumentTxn.DeleteDoc_MT(null, regInfo.wfsIP,
                            (short) regInfo.wfsPort, strCabinetName,
                            IsIndex);

                } catch (JPISException ex) {

                    regInfo.getServiceLogger().printOut(
                            "DeleteDocument method failed");
                    regInfo.getServiceLogger().printOut(
                            "DeleteDocument Error Code >> "
                            + ex.m_nError + " meassage >> "
                            + ex.m_strMsg);
                }
            }
            // The local file, original or compressed, is deleted after the DMS call whatever
            // status it returned.
            boolean result = inputFile.delete();
            if (!result) {
                regInfo.getServiceLogger().printOut("File Deletion Failed2");
            }
        } catch (Exception e) {
            // Any exception in the upload path is logged and replaced by an NGOAddDocument reply
            // holding the cabinet as EngineName and Status 4005 inside an Exception element, so
            // callers check the XML rather than catch exceptions.
            regInfo.getServiceLogger().printOut("Inside catch : addDocument :");
            regInfo.getServiceLogger().printErr(e);

            strOutputXml = "";
            XMLGenerator generator = new XMLGenerator(false);
            generator.createXMLHeader((float) 1.0);
            generator.writeBeginCall("NGOAddDocument");
            generator.writeElement("EngineName", strCabinetName);
            generator.writeStartTag("Exception");
            generator.writeElement("Status", "4005");
            generator.writeEndTag("Exception");

            generator.writeEndCall("NGOAddDocument");
            strOutputXml = generator.getXml().toString();
        }
        return strOutputXml;

    }

    /**
     * Method addDocument
     *
     * @param regInfo
     * @param strAppIp
     * @param strAppPort
     * @param strAppServerType
     * @param strAppType
     * @param strInputXml
     * @param strUserName
     * @param strUserPassword
     * @return String
     */
    public String addDocument(RegistrationInfo regInfo, String strAppIp,
            int strAppPort, String strAppServerType, String strAppType,
            String strInputXml, String strUserName, String strUserPassword) {
        // Follows the same steps as the other addDocument, but connects to strAppIp and strAppPort
        // given by the caller and sends the DMS request with the supplied user name and password.
        XMLParser inputXml = new XMLParser(strInputXml);
        String strFileName = inputXml.getValueOf("FilePath");
        File inputFile = new File(strFileName);
        String strCabinetName = inputXml.getValueOf("CabinetName");
        JPISIsIndex IsIndex = new JPISIsIndex();
        char cDocumentType = 'N';
        int nDocumentSize = 0;
        int nNoOfPages = 1;
        String strOutputXml = "";
        String strFoldVolId = inputXml.getValueOf("VolumeIndex");
        
        String fileExt = "";

        try {
            // Extension rule as in the other overload: CreatedByAppName first, then the text after
            // the last dot of FilePath.
            fileExt = inputXml.getValueOf("CreatedByAppName");
            if (fileExt.equals("")) {
                int index = strFileName.lastIndexOf(".");
                if (index != -1) {
                    fileExt = strFileName.substring(index + 1);
                    
                }
            }
            if (!(fileExt.equalsIgnoreCase("tif")
                    || fileExt.equalsIgnoreCase("tiff")
                    || fileExt.equalsIgnoreCase("bmp")
                    || fileExt.equalsIgnoreCase("jpeg")
                    || fileExt.equalsIgnoreCase("jpg")
                    || fileExt.equalsIgnoreCase("jif") || fileExt
                    .equalsIgnoreCase("gif"))) {
                cDocumentType = 'N';
            } else {
                cDocumentType = 'I';
            }
            // Measured before compression; 0 for a missing file, which triggers the exception
            // below.
            long byte_size = inputFile.length();

            regInfo.getServiceLogger().printOut("inputFile " + inputFile.getName() + "  length " + byte_size);
            if ((byte_size > 0)
                    && (fileExt.equalsIgnoreCase("tif") || fileExt
                    .equalsIgnoreCase("tiff"))) {
                try {
                    nNoOfPages = Tif6.getPageCount(strFileName);
                } catch (Exception ipex) {
                    regInfo.getServiceLogger().printErr(ipex);
                    nNoOfPages = 0;
                }
            }
            // Only txt files go through compression here, and only when the temp folder exists or
            // can be made and COMPRESS_DOC is Y.
            if (fileExt.equalsIgnoreCase("txt")) {
                try {
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success;
                    if (tempDir.exists()) {
                        success = true;
                    } else {
                        success = tempDir.mkdirs();
                    }
                    if (success) {
                        if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                            File tempFile = File.createTempFile("doc", "", tempDir);
                            success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                            if (success) {
                                boolean result = inputFile.delete();
                                if (!result) {
                                    regInfo.getServiceLogger().printOut("File Deletion Failed4");
                                }
                                inputFile = tempFile;
                            }
                        }
                    }
                    strFileName = inputFile.getAbsolutePath();
                } catch (Exception ex) {
                    regInfo.getServiceLogger().printErr(ex);
                }
            }
            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = cDocumentType;
            oRecoverDocData.m_nDocumentSize = (int) byte_size;
            // An empty or non-numeric VolumeIndex throws here and the outer catch turns it into
            // the 4005 reply.
            oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

            // Zero bytes aborts before contacting the image server.
            if (byte_size == 0) {
                throw new AppGenericException("Error in adding document!!!!!!");
            }
            try {
                // A non-null strAppServerType chooses the overload that takes a type; the
                // connection uses the caller's IP and the port cast to short, so values above
                // 32767 wrap negative.
                if (strAppServerType != null) {
                    CPISDocumentTxn.AddDocument_MT(null, strAppIp, (short) strAppPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", strAppServerType, IsIndex);
                } else {
                    CPISDocumentTxn.AddDocument_MT(null, strAppIp, (short) strAppPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", IsIndex);
                }
            } catch (JPISException ex) {
                // The local file is removed before the failure is wrapped and rethrown to the
                // outer catch.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed5");
                }
                regInfo.getServiceLogger().printErr(ex);
                throw new AppGenericException(
                        "JPISException in adding document!!!!!!");
            } catch (Exception ex1) {
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed6");
                }
                regInfo.getServiceLogger().printErr(ex1);
                throw new AppGenericException(
                        "Exception in adding document!!!!!!");
            }
            nDocumentSize = oRecoverDocData.m_nDocumentSize;
            // Same "docIndex#volumeId#" format, for example "7#1#" for document 7 on volume 1.
            String strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex)
                    + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";

            inputXml.insertValue("ISIndex", strDocImageIndex);
            inputXml.insertValue("NoOfPages", nNoOfPages + "");
            inputXml.insertValue("DocumentType", cDocumentType + "");
            inputXml.insertValue("DocumentSize", nDocumentSize + "");

            // The DMS call goes to the caller-supplied host, port and server type with explicit
            // credentials rather than only the connection held in regInfo.
            strOutputXml = DMSXmlWrapper.execute(regInfo,
                    strAppIp,
                    strAppPort,
                    strAppServerType,
                    inputXml.toString(), strUserName, strUserPassword);
            XMLParser addDocumentParser = new XMLParser();
            addDocumentParser.setInput(strOutputXml);
            // Status is compared as text: an empty or "0" Status keeps the stored image, while any
            // other value, such as "-50146", triggers the rollback below.
            String status = addDocumentParser.getValueOf("Status");
            // roll back the image server entry if the DMS call failed
            if (!status.equals("") && !status.equals("0")) {
                try {
                    // Rollback targets the same host and port used for the upload; its failure is
                    // logged and does not change the returned reply.
                    CPISDocumentTxn.DeleteDoc_MT(null, strAppIp,
                            (short) strAppPort, strCabinetName, IsIndex);
                } catch (JPISException ex) {
                    regInfo.getServiceLogger().printOut(
                            "DeleteDocument method failed");
                    regInfo.getServiceLogger().printOut(
                            "DeleteDocument Error Code >> "
                            + ex.m_nError + " meassage >> "
                            + ex.m_strMsg);
                }
            }
            // The current local file is removed after the DMS call whatever status it returned.
            boolean result = inputFile.delete();
            if (!result) {
                regInfo.getServiceLogger().printOut("File Deletion Failed6");
            }
        } catch (Exception e) {
            // Any exception becomes the NGOAddDocument 4005 reply, with the cabinet name echoed as
            // EngineName.
            regInfo.getServiceLogger().printOut("Inside catch of addDocument :");
            regInfo.getServiceLogger().printErr(e);

            strOutputXml = "";
            XMLGenerator generator = new XMLGenerator(false);
            generator.createXMLHeader((float) 1.0);
            generator.writeBeginCall("NGOAddDocument");
            generator.writeElement("EngineName", strCabinetName);
            generator.writeStartTag("Exception");
            generator.writeElement("Status", "4005");
            generator.writeEndTag("Exception");

            generator.writeEndCall("NGOAddDocument");
            strOutputXml = generator.getXml().toString();
        }

        return strOutputXml;
    }

    /**
     * Method AssociateDocumentWithIndex
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String AssociateDocumentWithIndex(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getFolderList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getFolderList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getAncestorList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getAncestorList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getDocumentList
     *
     * @param regInfo
     * @param strInputXml
     * @param isSourceFlag
     * @return String
     */
    public String getDocumentList(RegistrationInfo regInfo, String strInputXml,
            boolean isSourceFlag) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml,
                isSourceFlag);
        return strOutputXml;
    }

    /**
     * Method getFolderProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getFolderProperty(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method addDocumentToImageServer
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String addDocumentToImageServer(RegistrationInfo regInfo,
            String strInputXml) {
        // Passes a null application type, so the upload uses the AddDocument_MT overload without
        // one.
        return addDocumentToImageServer(regInfo, null, strInputXml);
    }

    /**
     * Method addDocumentToImageServer
     *
     * @param regInfo
     * @param strAppType
     * @param strInputXml
     * @return String
     */
    public String addDocumentToImageServer(RegistrationInfo regInfo,
            String strAppType, String strInputXml) {

        // Stays empty on success; set to 4005 when storing fails and to 4006 when the file has
        // zero length, giving callers a status in the reply.
        String errorCode = "";
        String strSiteId = "1";
        int nDocumentSize = 0;
        int nNoOfPages = 1;
        char cDocumentType = 'N';
        String fileExt = "";
        // Unlike the addDocument methods, most of this work is not inside a try, so failures
        // before the upload block reach the caller as exceptions.
        XMLParser inputXml = new XMLParser(strInputXml);
        String strFileName = inputXml.getValueOf("FilePath");
        File inputFile = new File(strFileName);
        String strCabinetName = inputXml.getValueOf("CabinetName");
        // Length is read before compression and reported as DocumentSize; a missing file gives 0
        // and the 4006 error code.
        long byte_size = inputFile.length();
        JPISIsIndex IsIndex = new JPISIsIndex();
        String strFoldVolId = inputXml.getValueOf("VolumeIndex");
        // CreatedByAppName overrides the path's extension; without it, the text after the last dot
        // is used, and a path with no dot leaves it empty.
        fileExt = inputXml.getValueOf("CreatedByAppName");
        if (fileExt.equals("")) {
            int index = strFileName.lastIndexOf(".");
            if (index != -1) {
                fileExt = strFileName.substring(index + 1);

            }
        }


        // Seven image extensions, matched case-insensitively, give type 'I'; everything else gives
        // 'N'.
        if (!(fileExt.equalsIgnoreCase("tif")
                || fileExt.equalsIgnoreCase("tiff")
                || fileExt.equalsIgnoreCase("bmp")
                || fileExt.equalsIgnoreCase("jpeg")
                || fileExt.equalsIgnoreCase("jpg")
                || fileExt.equalsIgnoreCase("jif") || fileExt
                .equalsIgnoreCase("gif"))) {
            cDocumentType = 'N';
        } else {
            cDocumentType = 'I';
        }

        // A failed page count for a non-empty TIFF is logged with its message and reported as 0
        // pages; the upload still runs.
        if ((byte_size > 0)
                && (fileExt.equalsIgnoreCase("tif") || fileExt
                .equalsIgnoreCase("tiff"))) {
            try {
                nNoOfPages = Tif6.getPageCount(strFileName);
            } catch (Exception ipex) {
                regInfo.getServiceLogger().printErr(ipex);
                regInfo.getServiceLogger().printErr(
                        "Error in getting No Of Pages for Tiff Document : "
                        + ipex.getMessage());
                nNoOfPages = 0;
            }
        }

        JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
        oRecoverDocData.m_cDocumentType = cDocumentType;
        oRecoverDocData.m_nDocumentSize = (int) byte_size;
        // This parse runs outside any try, so an empty or non-numeric VolumeIndex throws
        // NumberFormatException straight to the caller and no reply XML is built.
        oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);




        // Reported size is the original byte count cast to int, not the size of any compressed
        // copy.
        nDocumentSize = oRecoverDocData.m_nDocumentSize;
        String strOutputXml = "";
        String strDocImageIndex = "";

        if (byte_size != 0) {
            try {

                // Here compression applies to any extension, not only txt, whenever COMPRESS_DOC
                // is Y; the original is deleted and replaced by the temp copy only if compressFile
                // succeeds.
                if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                    // compress the document into a temp file before upload
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success;
                    if (tempDir.exists()) {
                        success = true;
                    } else {
                        success = tempDir.mkdirs();
                    }
                    if (success) {
                        File tempFile = File.createTempFile("doc", "", tempDir);
                        success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                        if (success) {
                            boolean result = inputFile.delete();
                            if (!result) {
                                regInfo.getServiceLogger().printOut("File Deletion Failed");
                            }
                            inputFile = tempFile;
                        }
                    }
                }
                // The absolute path of the current file, compressed or original, becomes the
                // upload source.
                strFileName = inputFile.getAbsolutePath();

                // A non-null strAppType selects the AddDocument_MT overload that takes an
                // application type; the two-argument entry point always passes null.
                if (strAppType != null) {
                    CPISDocumentTxn.AddDocument_MT(null, regInfo.wfsIP,
                            (short) regInfo.wfsPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", strAppType, IsIndex);
                } else {
                    CPISDocumentTxn.AddDocument_MT(null, regInfo.wfsIP,
                            (short) regInfo.wfsPort, strCabinetName, Short
                            .parseShort(strFoldVolId), strFileName,
                            oRecoverDocData, "", IsIndex);
                }

                // Built only after a successful store; on any failure the index string stays empty
                // in the reply.
                strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex) + "#"
                        + String.valueOf(IsIndex.m_sVolumeId) + "#";

            } catch (JPISException ex) {
                // Store failures delete the local file, record 4005 and log the server code and
                // message instead of rethrowing.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed");
                }
                errorCode = "4005";
                regInfo.getServiceLogger().printErr(ex);

                regInfo
                        .getServiceLogger()
                        .printErr(
                        "JPISException occured while adding document to SMS with Error Code : "
                        + ex.m_nError
                        + " and Message : "
                        + ex.m_strMsg);
            } catch (Exception ex1) {
                // Other failures during compression or storage are logged and reported the same
                // way, as 4005.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed");
                }
                regInfo.getServiceLogger().printErr(ex1);
                regInfo.getServiceLogger().printErr(
                        "Exception occured while adding document to SMS " + ex1);
                errorCode = "4005";
            }
        } else {
            // A zero-length or missing file skips compression and storage and returns 4006 with an
            // empty index.
            errorCode = "4006";
        }

        // Runs on every path that reaches the reply, including the zero-size case, and removes
        // whichever file is current.
        boolean result = inputFile.delete();
        if (!result) {
            regInfo.getServiceLogger().printOut("File Deletion Failed");

        }


        // The reply carries Status 0 in every case, so callers must check errorCode and an empty
        // ISIndex to detect failure. The same index is written under both ISIndex and
        // DocImageIndex, and the element name Documentype is spelled as the readers of this reply
        // expect.
        strOutputXml = "";
        XMLGenerator generator = new XMLGenerator(false);
        generator.createXMLHeader((float) 1.0);
        generator.writeBeginCall("AddDocumentToImageServer");
        generator.writeElement("Status", "0");
        generator.writeElement("ISIndex", strDocImageIndex);
        generator.writeElement("errorCode", errorCode);
        generator.writeElement("NoOfPages", nNoOfPages + "");
        generator.writeElement("Documentype", cDocumentType + "");
        generator.writeElement("DocImageIndex", strDocImageIndex);
        generator.writeElement("DocumentSize", nDocumentSize + "");
        generator.writeEndCall("AddDocumentToImageServer");
        strOutputXml = generator.getXml().toString();

        return strOutputXml;
    }

    /**
     * Method getDataDefList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getDataDefList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getGlobalIndexList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getGlobalIndexList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getPickList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getPickList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getKeywordList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getKeywordList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getUserList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getUserList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getGroupList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getGroupList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method SearchFolder
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String SearchFolder(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method getDocumentProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String getDocumentProperty(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method CheckInCheckOutExt
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String CheckInCheckOutExt(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method checkInNewVersion
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String checkInNewVersion(RegistrationInfo regInfo, String strInputXml) {
        String strSiteId = "1";
        // Reads the request through WFXmlResponse.getVal instead of XMLParser; it needs FilePath,
        // CabinetName, VolumeIndex and DocumentIndex, and it copies several check-in fields into
        // the outgoing request later.
        WFXmlResponse inputXml = new WFXmlResponse(strInputXml);
        String strFileName = inputXml.getVal("FilePath");
        File inputFile = new File(strFileName);
        String strCabinetName = inputXml.getVal("CabinetName");
        JPISIsIndex IsIndex = new JPISIsIndex();
        char cDocumentType = 'N';
        int nDocumentSize = 0;
        int nNoOfPages = 1;
        String strOutputXml = "";
        String strFoldVolId = inputXml.getVal("VolumeIndex");
        String fileExt = "";
        try {
            // Same extension rule as addDocument: CreatedByAppName first, then the text after the
            // last dot of the path.
            fileExt = inputXml.getVal("CreatedByAppName");
            if (fileExt.equals("")) {
                int index = strFileName.lastIndexOf(".");
                if (index != -1) {
                    fileExt = strFileName.substring(index + 1);
                }
            }
            // Seven image extensions, case-insensitive, give 'I'; everything else gives 'N'.
            if (!(fileExt.equalsIgnoreCase("tif")
                    || fileExt.equalsIgnoreCase("tiff")
                    || fileExt.equalsIgnoreCase("bmp")
                    || fileExt.equalsIgnoreCase("jpeg")
                    || fileExt.equalsIgnoreCase("jpg")
                    || fileExt.equalsIgnoreCase("jif") || fileExt
                    .equalsIgnoreCase("gif"))) {
                cDocumentType = 'N';
            } else {
                cDocumentType = 'I';
            }
            // Measured before compression, so the checked-in size is the original byte count; a
            // missing file reads as 0.
            long byte_size = inputFile.length();

            // Page counting failures are logged through the instance logger and give 0 pages
            // rather than aborting the check-in.
            if ((byte_size > 0)
                    && (fileExt.equalsIgnoreCase("tif") || fileExt
                    .equalsIgnoreCase("tiff"))) {
                try {

                    nNoOfPages = Tif6.getPageCount(strFileName);
                } catch (Exception ipex) {
                    Utility.printErr(logger, ipex);
                    nNoOfPages = 0;
                }
            }
            // text documents may be compressed into a temp file before upload
            if (fileExt.equalsIgnoreCase("txt")) {
                try {
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success;
                    if (tempDir.exists()) {
                        success = true;
                    } else {
                        success = tempDir.mkdirs();
                    }
                    if (success) {
                        // txt files are compressed only when COMPRESS_DOC is Y; strFileName is
                        // updated only when the temp folder is usable, otherwise the original path
                        // is kept.
                        if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                            File tempFile = File.createTempFile("doc", "", tempDir);
                            success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                            if (success) {
                                boolean result = inputFile.delete();
                                if (!result) {
                                    regInfo.getServiceLogger().printOut("File Deletion Failed8");
                                }
                                inputFile = tempFile;
                            }
                        }
                        strFileName = inputFile.getAbsolutePath();
                    }
                } catch (Exception ex) {
                    Utility.printErr(logger, ex);
                }
            }


            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = cDocumentType;
            oRecoverDocData.m_nDocumentSize = (int) byte_size;
            // An empty or non-numeric VolumeIndex throws, and the outer catch returns the
            // CheckInNewVersion 4005 reply.
            oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

            // A zero length stops the check-in before the image server is contacted.
            if (byte_size == 0) {
                throw new AppGenericException(
                        "Error in Check In new Version");
            }
            try {

                // Always uses the overload without an application type and connects to regInfo's
                // host and port.
                CPISDocumentTxn.AddDocument_MT(null, regInfo.wfsIP,
                        (short) regInfo.wfsPort, strCabinetName, Short
                        .parseShort(strFoldVolId), strFileName,
                        oRecoverDocData, "", IsIndex);

            } catch (JPISException ex) {
                // On store failure the current local file is deleted and a generic check-in error
                // is thrown for the outer catch.
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed9");
                }
                Utility.printErr(logger, ex);
                throw new AppGenericException(
                        "Error in Check In new Version");
            } catch (Exception ex1) {
                boolean result = inputFile.delete();
                if (!result) {
                    regInfo.getServiceLogger().printOut("File Deletion Failed10");
                }
                Utility.printErr(logger, ex1);
                throw new AppGenericException(
                        "Error in Check In new Version");
            }
            // Size is read back from the recovery object after storing and passed into the version
            // entry.
            nDocumentSize = oRecoverDocData.m_nDocumentSize;
            String strDocumentIndex = inputXml.getVal("DocumentIndex");
            String strVersionComment = inputXml.getVal("VersionComment");

            // Index string for the new image, for example "88#2#" for document 88 on volume 2,
            // links the new version to the stored file.
            String strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex) + "#"
                    + String.valueOf(IsIndex.m_sVolumeId) + "#";

            // WFDms builds the Documents content from the existing DocumentIndex, the new image
            // index, the comment, type, pages, size and extension; its result is written into the
            // request as is.
            String documentList = WFDms.getCheckinCheckoutIndexList(
                    regInfo, strDocumentIndex, strDocImageIndex,
                    strVersionComment, cDocumentType + "",
                    nNoOfPages + "", nDocumentSize + "", fileExt);
            // The NGOCheckInCheckOutExt request is assembled from fields copied from the input,
            // with the built document list placed under Documents, and sent with regInfo's
            // connection.
            XMLGenerator generator = new XMLGenerator();
            generator.writeBeginCall("NGOCheckInCheckOutExt");
            generator.writeElement("Option", "NGOCheckInCheckOutExt");
            generator.writeElement("CabinetName", inputXml
                    .getVal("CabinetName"));
            generator.writeElement("UserDBId", inputXml.getVal("UserDBId"));
            generator.writeElement("CurrentDateTime", inputXml
                    .getVal("CurrentDateTime"));
            generator.writeElement("LimitCount", inputXml
                    .getVal("LimitCount"));
            generator.writeElement("CheckInOutFlag", inputXml
                    .getVal("CheckInOutFlag"));
            generator.writeElement("SupAnnotVersion", inputXml
                    .getVal("SupAnnotVersion"));
            generator.writeElement("Documents", documentList);
            generator.writeElement("VolumeIndex", inputXml
                    .getVal("VolumeIndex"));
            generator.writeEndCall("NGOCheckInCheckOutExt");
            // The DMS reply is returned to the caller unchanged; unlike addDocument, its Status is
            // not examined here.
            strOutputXml = DMSXmlWrapper.execute(regInfo, generator.getXml()
                    .toString());
            // The local file is removed after the DMS call.
            boolean result = inputFile.delete();
            if (!result) {
                regInfo.getServiceLogger().printOut("File Deletion Failed");
            }
        } catch (Exception e) {
            // Any failure, including a bad VolumeIndex, is logged through the instance logger and
            // becomes a CheckInNewVersion reply with Status 4005 inside an Exception element.
            Utility.printErr(logger, e);

            XMLGenerator generator = new XMLGenerator(false);
            generator.writeBeginCall("CheckInNewVersion");
            generator.writeElement("Option", "CheckInNewVersion");
            generator.writeElement("EngineName", strCabinetName);
            generator.writeStartTag("Exception");
            generator.writeElement("Status", "4005");
            generator.writeEndTag("Exception");
            generator.writeEndCall("CheckInNewVersion");
            strOutputXml = generator.getXml().toString();
        }
        return strOutputXml;
    }

    /**
     * Method GetVersionList
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String GetVersionList(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method ProcessLocks
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String ProcessLocks(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method SetAsLatestVersion
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String SetAsLatestVersion(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method CreateDocumentVersion
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String CreateDocumentVersion(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method ModifyDocumentVersion
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String ModifyDocumentVersion(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method DeleteDocumentVersion
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String DeleteDocumentVersion(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method GetServerDateTime
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String GetServerDateTime(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method ChangeUserProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String ChangeUserProperty(RegistrationInfo regInfo,
            String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method GetUserProperty
     *
     * @param regInfo
     * @param strInputXml
     * @return String
     */
    public String GetUserProperty(RegistrationInfo regInfo, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml);
        return strOutputXml;
    }

    /**
     * Method setDocPageBinDataXml
     *
     * @param regInfo
     * @param strInputXml
     * @param isSourceCab
     * @return String
     */
    public String setDocPageBinDataXml(RegistrationInfo regInfo,
            String strInputXml, Boolean isSourceCab) {
        // Forwards isSourceCab with the request through the three-argument execute overload.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml,
                isSourceCab);
        return strOutputXml;
    }

    /**
     * Method getDocPageBinDataXml
     *
     * @param regInfo
     * @param strInputXml
     * @param isSource
     * @return String
     */
    public String getDocPageBinDataXml(RegistrationInfo regInfo,
            String strInputXml, boolean isSource) {
        // Uses the three-argument execute overload, passing the caller's isSource flag.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strInputXml,
                isSource);
        return strOutputXml;
    }

    /**
     * Method setDocPageBinDataXml
     *
     * @param regInfo
     * @param strAppIp
     * @param strAppPort
     * @param strAppServerType
     * @param username
     * @param password
     * @param inputXml
     * @return String
     */
    public String setDocPageBinDataXml(RegistrationInfo regInfo,
            String strAppIp, int strAppPort, String strAppServerType,
            String username,String password, String inputXml) {

        // Sends to the caller-supplied host, port and server type with explicit credentials.
        // Calling toString on a String returns that same string, and a null inputXml throws
        // NullPointerException here.
        String strOutputXml = DMSXmlWrapper.execute(regInfo, strAppIp,
                strAppPort, strAppServerType, inputXml.toString(),username,password);
        return strOutputXml;
    }
}
