/*
 * Implements the DMS operations against a document server reached by host and port, which every
 * method receives as arguments. Most methods pass the caller's request XML unchanged to
 * DMSXmlWrapper.execute and return its reply string. getDocument reads a stored document's bytes
 * with CPISDocumentTxn.GetDocInFile_MT and can decompress text documents. addDocument,
 * addDocumentToImageServer and checkInNewVersion upload a local file with
 * CPISDocumentTxn.AddDocument_MT, compressing it first through a Temp folder under the working
 * directory when the COMPRESS_DOC setting is Y. After uploading, they report the image index,
 * either forwarded inside a request XML or returned in XML they build themselves. The class holds
 * no fields, so calls share no state and need no set order.
 */
package com.garlevel.omni.wf.util.xml.api.dms;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.misc.WFUtility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.DMSXmlWrapper;
import com.garlevel.omni.wf.util.xml.api.WFDms;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Holds no state, so one instance can serve any number of calls and needs no setup before the
 * first one.
 */
public class OD implements DMS {

    /**
     * Like most methods here, sends the request XML untouched to the server at strJtsIp:nJtsPort
     * and hands back the reply as is, including whatever execute returns when the call fails.
     */
    public String changeFolderProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getDataDefProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getDataDefIdForName(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String addFolder(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String copyDocument(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String addGlobalIndex(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String changeDocumentProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getUsersForRole(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getIDForName(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String searchDocument(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Behaves exactly like searchDocument: execute receives only host, port and XML, so the method
     * name cannot change what the server is asked to do.
     */
    public String SearchDocument(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Same forwarding as addGlobalIndex; the operation the server runs is chosen by the request
     * XML, not by which of the two names is called.
     */
    public String AddGlobalIndex(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Returns the execute result directly, which is the same as the other forwarding methods with
     * their local variable left out.
     */
    public String Login(String strJtsIp, int nJtsPort, String strInputXml) {
        return DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
    }

    public String DeleteFolder(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }


    public String MoveFolder(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Reads a stored document into memory using the cabinet, site, volume and image index taken
     * from the request XML, and returns the raw bytes, or null on any failure.
     */
    public byte[] getDocument(String strJtsIp, int nJtsPort, String strInputXml) {

        // Receives the document content streamed by GetDocInFile_MT, so the whole document is held
        // in memory before it is returned.
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
        XMLParser docData = new XMLParser(strInputXml);
        String strDocExt =  docData.getValueOf("DocExt");
        JPDBString siteName = new JPDBString();
        try
        {
            // SiteId and VolIndex are parsed as shorts and ImgIndex as an int; a missing,
            // non-numeric or out-of-range value such as SiteId 40000 throws NumberFormatException,
            // which lands in the general catch and makes the method return null.
            CPISDocumentTxn.GetDocInFile_MT(null,strJtsIp,(short)nJtsPort,
                docData.getValueOf("CabinetName"),
                Short.parseShort(docData.getValueOf("SiteId")),
                Short.parseShort(docData.getValueOf("VolIndex")),
                Integer.parseInt(docData.getValueOf("ImgIndex")), null, boutStream, siteName);

            // Only documents whose DocExt is txt, in any letter case, are candidates for
            // decompression, matching addDocument, which compresses only txt uploads.
            if (strDocExt.equalsIgnoreCase("txt")) {
                ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();
                // The COMPRESS_DOC setting is read at the time of the call, so it must hold the
                // same value as when the text was stored, or compressed bytes are returned as they
                // are.
                if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                    // If decompression reports failure, boutStream is left alone and the bytes are
                    // returned exactly as fetched from the server.
                    if (WFUtility.decompressFile(boutStream.toByteArray(), byteArrStream)) {
                        boutStream = byteArrStream;
                    }
                }
            }
            return boutStream.toByteArray();

        }
        catch (JPISException ex)
        {
            // Server-side errors and all other exceptions are only logged, and both paths fall
            // through to the null return below.
            ex.printStackTrace();
            System.out.println("JPISException : " + ex.getMessage());
        } catch (Exception ex) {
            System.out.println("Error in getdocument : " + ex.toString());
            ex.printStackTrace();
        }
        // Null is the single failure signal, so callers must check for it before using the bytes.
        return null;

    }

    public String getAnnotations(String strJtsIp, int nJtsPort, String strInputXml) {

        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Forwards annotation writes unchanged; any document or annotation identifiers must already be
     * present in the caller's XML.
     */
    public String setAnnotations(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Uploads the file named by FilePath, adds the resulting image index, page count, document
     * type and size to the caller's request XML, and forwards that XML to the server. Any failure
     * is reduced to an NGOAddDocument reply with status 4005. On success, and when the upload call
     * fails, the local file is deleted.
     */
    public String addDocument(String strJtsIp, int nJtsPort, String strInputXml) {

        String strSiteId = "1";

        XMLParser inputXml = new XMLParser(strInputXml);
        // The file named here is read and later deleted by this method, so callers must not expect
        // it to remain on disk afterwards.
        String strFileName = inputXml.getValueOf("FilePath");
        File inputFile = new File(strFileName);

        String strCabinetName = inputXml.getValueOf("CabinetName");
        JPISIsIndex IsIndex = new  JPISIsIndex();
        // 'I' marks image formats and 'N' covers everything else; the value is stored in the
        // recovery data and also reported back as DocumentType.
        char cDocumentType = 'N';
        int nDocumentSize = 0;
        // Starts at one page for non-TIFF files; only TIFF files get a real count, and a failed
        // count is reported as 0 pages.
        int nNoOfPages =1;
        String strDocImageIndex = "";
        String strOutputXml = "";
        String strFoldVolId=inputXml.getValueOf("VolumeIndex");
        String fileExt = "";
        try {
            // A non-empty CreatedByAppName wins; otherwise the extension is the text after the
            // last dot, so "scan.v2.TIF" yields "TIF" and gives type 'I', while a name without a
            // dot leaves "" and gives type 'N'.
            fileExt = inputXml.getValueOf("CreatedByAppName");
            if(fileExt.equals("")){
                int index = strFileName.lastIndexOf(".");
                if(index != -1){
                    fileExt = strFileName.substring(index+1);
                }
            }
            if(fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff") || fileExt.equalsIgnoreCase("bmp") ||
            fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jif") ||
            fileExt.equalsIgnoreCase("gif")) {
                cDocumentType = 'I';
            }
            else {
                cDocumentType = 'N';
            }

            // File.length returns 0 for a missing file, so a wrong path ends in the size check
            // below. The size is taken before any compression, so the size recorded is the
            // original one.
            long byte_size = inputFile.length();
            System.out.println("inputFile " + inputFile.getName()+ "  length "+byte_size); 
            // Only non-empty TIFF files are opened to count their pages; other image types keep
            // the default of 1.
            if(byte_size>0 && (fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff"))) {
                try {
                    nNoOfPages = Tif6.getPageCount(strFileName);
                    System.gc();
                }
                catch(Exception ipex) {
                    ipex.printStackTrace();
                    nNoOfPages = 0;
                }
            }
            // Only text files are compressed. Errors in this block are only logged, and the upload
            // then continues with whatever file and path were set when the error occurred.
            if(fileExt.equalsIgnoreCase("txt")) {
                try{
                    // compress the input file before adding the document
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success = true;

                    // The Temp folder sits under the JVM working directory; if it cannot be
                    // created, compression is skipped and the original file is uploaded.
                    if (!tempDir.exists()) {
                        success = tempDir.mkdirs();
                    }

                    if (success && NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                        // The prefix is the current time in milliseconds, and createTempFile adds
                        // its own unique part, so two uploads in the same millisecond still get
                        // different files.
                        File tempFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), null, tempDir);

                        // The original is deleted only after compression succeeds, and from then
                        // on inputFile refers to the compressed copy. That copy is the file
                        // uploaded and later deleted.
                        success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                        if (success) {
                            inputFile.delete();
                            inputFile = tempFile;
                        }
                    }
                    // Set whether or not compression happened, so the upload always uses an
                    // absolute path.
                    strFileName = inputFile.getAbsolutePath();

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            // Carries the type, the original size and the target volume into AddDocument_MT;
            // VolumeIndex must parse as a short, or the outer catch returns status 4005.
            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = cDocumentType;
            oRecoverDocData.m_nDocumentSize = (int)byte_size;
            oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

            // An empty or missing file is rejected only here, after the optional compression step,
            // and ends in the generic 4005 reply.
            if(byte_size==0) {
                throw (new Exception("Error in adding document!!!!!!"));
            }

            try{
                // On success, AddDocument_MT fills IsIndex with the new document index and volume
                // id, which are read below.
                CPISDocumentTxn.AddDocument_MT(null,strJtsIp,(short)nJtsPort,
                    strCabinetName,Short.parseShort(strFoldVolId),
                    strFileName,oRecoverDocData,"",IsIndex);

            }
            catch (JPISException ex) {
                // Deletes whichever file was being uploaded (the original, or the compressed copy)
                // before rethrowing, so a failed upload leaves no local copy.
                inputFile.delete();
                ex.printStackTrace();
                throw (new Exception("Error in adding document!!!!!!"));
            }
            catch(Exception ex1) {
                inputFile.delete();
                ex1.printStackTrace();
                throw (new Exception("Error in adding document!!!!!!"));
            }

            // The size is read back from the recovery data after the call, so the value reported
            // is whatever the upload left there.
            nDocumentSize = oRecoverDocData.m_nDocumentSize;

            // Builds the image index as "docIndex#volumeId#"; for example, a document index of
            // 1045 on volume 3 gives "1045#3#".
            strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex) + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";
            // The caller's own request, with these four values added, is what reaches the server;
            // no new request is built.
            inputXml.insertValue("ISIndex",strDocImageIndex);
            inputXml.insertValue("NoOfPages",nNoOfPages+"");
            inputXml.insertValue("DocumentType",cDocumentType+"");
            inputXml.insertValue("DocumentSize",nDocumentSize+"");
            strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, inputXml.toString());
            // The local file is removed only after the server has answered the forwarded request.
            inputFile.delete();
        }
        catch(Exception e) {
            // Every failure ends here, from parsing errors to upload errors, with a fixed header
            // and status 4005, and the cabinet name is echoed back as EngineName.
            strOutputXml = "";
            XMLGenerator generator = new XMLGenerator(false);
            generator.createXMLHeader((float)1.0);
            generator.writeBeginCall("NGOAddDocument");
            generator.writeElement("EngineName",strCabinetName);
            generator.writeStartTag("Exception");
            generator.writeElement("Status", "4005");
            generator.writeEndTag("Exception");
            generator.writeEndCall("NGOAddDocument");
            strOutputXml = generator.getXml().toString();
        }
        return strOutputXml;
    }

    /**
     * Forwards unchanged; addDocumentToImageServer returns an ISIndex string that a caller could
     * place in this request's XML.
     */
    public String AssociateDocumentWithIndex(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getFolderList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getAncestorList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getDocumentList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getFolderProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Uploads a file and returns only its image index, without forwarding any request to the
     * server afterwards. The reply always has Status 0, and success or failure is carried by
     * errorCode: empty on success, 4005 for a compression or upload error, 4006 for an empty or
     * missing file.
     */
    public String addDocumentToImageServer(String strJtsIp, int nJtsPort, String strInputXml) {

        String errorCode = "";
        String strOutputXml = null;
        String strSiteId = "1";

        String strDocImageIndex = "";
        XMLParser inputXml = new XMLParser(strInputXml);
        String strFileName = inputXml.getValueOf("FilePath");
        File inputFile = new File(strFileName);
        String strCabinetName = inputXml.getValueOf("CabinetName");
        // The size is measured before compression and sent as the document size, even when the
        // compressed copy is what gets uploaded.
        long byte_size = inputFile.length();

        JPISIsIndex IsIndex = new JPISIsIndex();
        String strFoldVolId=inputXml.getValueOf("VolumeIndex");
        // Here the type is always 'N' and no page count is taken, whatever the file's extension.
        char cDocumentType = 'N';
        JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
        oRecoverDocData.m_cDocumentType = cDocumentType;
        oRecoverDocData.m_nDocumentSize = (int)byte_size;
        // Parsed outside any try block, so a non-numeric VolumeIndex throws NumberFormatException
        // straight to the caller instead of producing an errorCode.
        oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

        // Zero covers both an empty file and a missing one, and either gives errorCode 4006 with
        // no upload attempted.
        if(byte_size!=0) {
            try{
                // compress the input file before adding the document
                String curDir = System.getProperty("user.dir");
                String tmpPath = "Temp";
                String path = curDir + File.separator + tmpPath;
                File tempDir = new File(path);
                boolean success = true;

                if (!tempDir.exists()) {
                    success = tempDir.mkdirs();
                }

                // If the Temp folder cannot be created, nothing is uploaded, and the reply carries
                // an empty ISIndex and an empty errorCode.
                if (success) {
                    // Unlike addDocument, any file type is compressed here when COMPRESS_DOC is Y,
                    // not only text files.
                    if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                        // code to compressFile
                        File tempFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), null, tempDir);

                        success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                        if (success) {
                            inputFile.delete();
                            inputFile = tempFile;
                        }
                    }
                    strFileName = inputFile.getAbsolutePath();
                    // Uploads the compressed copy when compression succeeded, and the original
                    // file otherwise.
                    CPISDocumentTxn.AddDocument_MT(null,strJtsIp,(short)nJtsPort,
                        strCabinetName,Short.parseShort(strFoldVolId),
                        strFileName,oRecoverDocData,"",IsIndex);
                    strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex) + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";
                }
            }catch(JPISException ex) {
                // Deletes the file being processed and records 4005; unlike addDocument, errors
                // during compression also end here and stop the upload.
                inputFile.delete();
                errorCode = "4005";
            }catch(Exception ex1) {
                inputFile.delete();
                ex1.printStackTrace();
                errorCode = "4005";
            }
        }
        else {
            errorCode = "4006";
        }

        // Runs on every path, including 4006 and success, so the local file (or its compressed
        // copy) never survives this method.
        inputFile.delete();
        strOutputXml = "";

        XMLGenerator generator = new XMLGenerator(false);
        generator.createXMLHeader((float)1.0);
        generator.writeBeginCall("AddDocumentToImageServer");
        // Status stays 0 even on failure; callers must read errorCode to learn the outcome.
        generator.writeElement("Status","0");
        generator.writeElement("ISIndex",strDocImageIndex);
        generator.writeElement("errorCode",errorCode);
        generator.writeEndCall("AddDocumentToImageServer");
        strOutputXml = generator.getXml().toString();
        return strOutputXml;
    }

    public String getDataDefList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getGlobalIndexList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getPickList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getKeywordList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getUserList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getGroupList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String SearchFolder(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String getDocumentProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Forwards a check-in request that the caller has already built; checkInNewVersion builds the
     * same NGOCheckInCheckOutExt call itself after uploading a file.
     */
    public String CheckInCheckOutExt(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Uploads a file as a new version of an existing document, then builds an
     * NGOCheckInCheckOutExt request of its own from the request fields and forwards it. The type,
     * extension, page count and compression steps match addDocument. Any failure becomes a
     * CheckInNewVersion reply with status 4005.
     */
    public String checkInNewVersion(String strJtsIp, int nJtsPort, String strInputXml) {

        String strSiteId = "1";

        // Request values are read through getVal on a WFXmlResponse here, instead of the XMLParser
        // used by the other upload methods.
        WFXmlResponse inputXml = new WFXmlResponse(strInputXml);

        String strFileName = inputXml.getVal("FilePath");
        File inputFile = new File(strFileName);

        String strCabinetName = inputXml.getVal("CabinetName");
        JPISIsIndex IsIndex = new  JPISIsIndex();
        char cDocumentType = 'N';
        int nDocumentSize = 0;
        int nNoOfPages =1;
        String strOutputXml = "";
        String strFoldVolId=inputXml.getVal("VolumeIndex");
        String fileExt="";
        try {
            // Works out the extension the same way as addDocument, and the result is also passed
            // on into the version entry below.
            fileExt = inputXml.getVal("CreatedByAppName");
            if(fileExt.equals("")){
                int index = strFileName.lastIndexOf(".");
                if(index != -1){
                    fileExt = strFileName.substring(index+1);
                }
            }
            if(fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff") || fileExt.equalsIgnoreCase("bmp") ||
               fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jif") ||
               fileExt.equalsIgnoreCase("gif")) {
                cDocumentType = 'I';
            }
            else {
                cDocumentType = 'N';
            }

            long byte_size = inputFile.length();
            // TIFF page counting as in addDocument: 1 by default, the real count for non-empty
            // TIFFs, 0 if counting fails.
            if(byte_size>0 && (fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff"))) {
                try {
                    nNoOfPages = Tif6.getPageCount(strFileName);
                    System.gc();
                }
                catch(Exception ipex) {
                    ipex.printStackTrace();
                    nNoOfPages = 0;
                }
            }
            // Only text files are compressed, as in addDocument, and errors here are logged while
            // the upload goes ahead.
            if(fileExt.equalsIgnoreCase("txt")) {
                try{
                    // compress the input file before adding the document
                    String curDir = System.getProperty("user.dir");
                    String tmpPath = "Temp";
                    String path = curDir + File.separator + tmpPath;
                    File tempDir = new File(path);
                    boolean success = true;

                    if (!tempDir.exists()) {
                        success = tempDir.mkdirs();
                    }

                    // Here strFileName changes only when the Temp folder exists or was just
                    // created; otherwise the original relative or absolute path is uploaded as
                    // given.
                    if (success) {
                        if (NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y")) {
                            File tempFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), null, tempDir);

                            success = WFUtility.compressFile(inputFile.getAbsolutePath(), tempFile.getAbsolutePath());
                            if (success) {
                                inputFile.delete();
                                inputFile = tempFile;
                            }
                        }
                        strFileName = inputFile.getAbsolutePath();
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = cDocumentType;
            oRecoverDocData.m_nDocumentSize = (int)byte_size;
            oRecoverDocData.m_sVolumeId = Short.parseShort(strFoldVolId);

            // An empty or missing file is rejected after the compression step and ends in the
            // status 4005 reply.
            if(byte_size==0) {
                throw (new Exception(("Error in Check In new Version")));
            }

            try{
                // Stores the file as a new image and fills IsIndex. The existing document is tied
                // to this image only by the check-in request built below.
                CPISDocumentTxn.AddDocument_MT(null,strJtsIp,(short)nJtsPort,
                                               strCabinetName,Short.parseShort(strFoldVolId),
                                               strFileName,oRecoverDocData,"",IsIndex);
            }
            catch (JPISException ex) {
                // Deletes whichever file was being uploaded before rethrowing into the outer
                // catch.
                inputFile.delete();
                ex.printStackTrace();
                throw (new Exception("Error in Check In new Version"));
            }
            catch(Exception ex1) {
                inputFile.delete();

                ex1.printStackTrace();
                throw (new Exception("Error in Check In new Version"));
            }

            // As in addDocument, the size reported is whatever the upload call left in the
            // recovery data.
            nDocumentSize = oRecoverDocData.m_nDocumentSize;

            // DocumentIndex names the existing document being versioned, and VersionComment is
            // attached to the new version.
            String strDocumentIndex = inputXml.getVal("DocumentIndex");
            String strVersionComment = inputXml.getVal("VersionComment");
            String strDocImageIndex = String.valueOf(IsIndex.m_nDocIndex) + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";
            // Builds the Documents payload from the existing document index, the new
            // "docIndex#volumeId#" image index, the comment, the type, the page count, the size
            // and the extension.
            String documentList = WFDms.getCheckinCheckoutIndexList(strJtsIp, nJtsPort,strDocumentIndex, strDocImageIndex, strVersionComment, cDocumentType+"",
                                                                nNoOfPages+"", nDocumentSize+"", fileExt);
            //code for calling OD API

            XMLGenerator generator = new com.garlevel.omni.wf.util.xml.XMLGenerator();

            // Unlike addDocument, a fresh request is built here and copies only the listed fields
            // from the input. Any other input field is not passed on.
            generator.writeBeginCall("NGOCheckInCheckOutExt");
            generator.writeElement("Option", "NGOCheckInCheckOutExt");
            // CabinetName is read from the request a second time rather than reusing
            // strCabinetName; both reads give the same value.
            generator.writeElement("CabinetName", inputXml.getVal("CabinetName"));
            generator.writeElement("UserDBId", inputXml.getVal("UserDBId"));
            generator.writeElement("CurrentDateTime", inputXml.getVal("CurrentDateTime"));
            generator.writeElement("LimitCount", inputXml.getVal("LimitCount"));
            generator.writeElement("CheckInOutFlag", inputXml.getVal("CheckInOutFlag"));
            generator.writeElement("SupAnnotVersion", inputXml.getVal("SupAnnotVersion"));
            generator.writeElement("Documents", documentList);
            generator.writeElement("VolumeIndex", inputXml.getVal("VolumeIndex"));
            generator.writeEndCall("NGOCheckInCheckOutExt");

            // The server's reply to the check-in is returned as is, and the local file is deleted
            // only after that reply arrives.
            strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, generator.getXml().toString());
            inputFile.delete();
        }
        catch(Exception e) {
            // This failure reply has no XML header, unlike addDocument's, and the exception is
            // printed before the reply is built.
            e.printStackTrace();
            XMLGenerator generator = new XMLGenerator(false);
            generator.writeBeginCall("CheckInNewVersion");
            generator.writeElement("Option", "CheckInNewVersion");
            generator.writeElement("EngineName",strCabinetName);
            generator.writeStartTag("Exception");
            generator.writeElement("Status", "4005");
            generator.writeEndTag("Exception");
            generator.writeEndCall("CheckInNewVersion");
            strOutputXml = generator.getXml().toString();
        }
        return strOutputXml;
    }

    /**
     * Forwards unchanged; the versions listed include those added by checkInNewVersion.
     */
    public String GetVersionList(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String ProcessLocks(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String SetAsLatestVersion(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Forwards unchanged and uploads no file, so any image index the new version refers to must
     * come from the caller's XML.
     */
    public String CreateDocumentVersion(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String ModifyDocumentVersion(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String DeleteDocumentVersion(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String GetServerDateTime(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    public String ChangeUserProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

    /**
     * Forwards unchanged, like the other simple operations in this class.
     */
    public String GetUserProperty(String strJtsIp, int nJtsPort, String strInputXml) {
        String strOutputXml = DMSXmlWrapper.execute(strJtsIp, nJtsPort, strInputXml);
        return strOutputXml;
    }

}
