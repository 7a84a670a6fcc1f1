/*
 * Stores a local file in an image server cabinet and asks the broker for a volume's preferred
 * site. addDocumentToSMS checks the file, works out its extension, type character, byte size and
 * TIFF page count, and fills a JPDBRecoverDocData. It hands that record to
 * CPISDocumentTxn.AddDocument_MT, which fills a JPISIsIndex. The method returns a '#'-joined index
 * string on success, or the numeric error code as a string on failure. initializeSiteId stands
 * alone: it builds an NGOISGetVolumeAttributes request, runs it through OFMCCallBroker and reads
 * PreferredSiteId from the reply.
 */
package com.garlevel.omni.jts.util;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.OFMCException;
import com.garlevel.omni.jts.srvr.OFMCCallBroker;

import java.io.File;

public class OFMCArchiveUtil {

    /**
     * Returns either the index string or an error code, never both: nErrCode starts at 0, each
     * failure branch sets it, and the check at the end then replaces the index with the code. The
     * two differ in content, since an error such as "-50023" for a missing file carries no '#',
     * while a success looks like "57#1#tif#I#2048#3#".
     */
    public static String addDocumentToSMS(String arg_CabinetName,
            String arg_VolumeName, String filepath) throws JTSException,
            OFMCException {
        XMLParser sXMLParser = null;
        int nErrCode = 0;
        String sDocImageIndex = "";
        File iDocEntry = null;
        JPISIsIndex rnISIndex = new JPISIsIndex();
        boolean fileExist = true;

        try {
            iDocEntry = new File(filepath);
            if (!iDocEntry.exists()) {
                fileExist = false;
            }

            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS inputFile AbsolutePath : "
                            + iDocEntry.getAbsolutePath());
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS inputFile Name : "
                            + iDocEntry.getName());
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS inputFile lastModified : "
                            + iDocEntry.lastModified());
        } catch (Exception e) {
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS Error in reading file from location : "
                            + filepath);
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS Error in reading file from location : "
                            + filepath);
            nErrCode = -50023;

        }
        if (fileExist) {
            // Holds a char code, 'I' for the listed image extensions and 'N' for everything else;
            // it is cast back to char both in the record and in the index string.
            int nDocumentType = 'N';

            int nDocNumPages = 1;
            String sStorageUtCode = "";
            String sFileExt = "tif";
            String sJNDIServerNameArg = "";
            int sJNDIServerPort = 0;
            String sJNDIServerName = "";

            // The extension is whatever follows the last dot in the whole path, kept in its
            // original case, so "scan.TIFF" gives "TIFF". A path with no dot keeps the default
            // "tif" and is handled as a TIFF image.
            int nPos = filepath.lastIndexOf(".");
            if (nPos != -1) {
                sFileExt = filepath.substring(nPos + 1);
            }
            if (sFileExt.equalsIgnoreCase("tif")
                    || sFileExt.equalsIgnoreCase("tiff")
                    || sFileExt.equalsIgnoreCase("bmp")
                    || sFileExt.equalsIgnoreCase("jpeg")
                    || sFileExt.equalsIgnoreCase("jpg")
                    || sFileExt.equalsIgnoreCase("jif")
                    || sFileExt.equalsIgnoreCase("gif")) {

                nDocumentType = (int) 'I';
            } else {
                nDocumentType = 'N';
            }
            // An empty file has byte_size 0, so it skips both the page count and the upload and
            // ends with code 4005.
            long byte_size = iDocEntry.length();
            int nFile_Size = (int) byte_size;
            // Only non-empty .tif or .tiff files are opened by Tif6 to count pages; every other
            // file reports 1 page. A failure while counting leaves 0 pages but does not stop the
            // upload.
            if (byte_size > 0
                    && (sFileExt.equalsIgnoreCase("tif")
                    || sFileExt.equalsIgnoreCase("tiff"))) {
                try {
                    nDocNumPages = Tif6.getPageCount(filepath);
                } catch (Exception e) {
                    nDocNumPages = 0;
                    e.printStackTrace();
                }
            }
            // The record carries the type char, the byte size as an int and a volume id of 1.
            JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
            oRecoverDocData.m_cDocumentType = (char) nDocumentType;
            oRecoverDocData.m_nDocumentSize = nFile_Size;
            oRecoverDocData.m_sVolumeId = Short.parseShort("1");

            if (byte_size != 0) {
                try {
                    // On success AddDocument_MT fills rnISIndex, and its document index and volume
                    // id start the index string built below.
                    CPISDocumentTxn.AddDocument_MT(null, "192.168.6.226", (short)1099, arg_CabinetName, Short.parseShort("1"), filepath, oRecoverDocData, "", rnISIndex);
                    System.out
                            .println("ALEX VALUES"
                                            + ">>>>>jndiServerName>>"
                                            + sJNDIServerNameArg
                                            + "<<<jndiServerPort>>>"
                                            + sJNDIServerPort
                                            + "<<<oRecoverDocData.m_sVolumeId>>>>"
                                            + oRecoverDocData.m_sVolumeId
                                            + "<<<oRecoverDocData.m_cDocumentType>>>"
                                            + oRecoverDocData.m_cDocumentType
                                            + "<<<oRecoverDocData.m_nDocumentSize>>>"
                                            + oRecoverDocData.m_nDocumentSize
                                            + "<<<strFileName>>>" + filepath);
                    // Six fields are joined, each followed by '#': document index, volume id,
                    // extension, type char, byte size and page count. For example, a 2048-byte
                    // "scan.tif" with 3 pages stored as index 57 on volume 1 gives
                    // "57#1#tif#I#2048#3#".
                    sDocImageIndex = rnISIndex.m_nDocIndex + "#"
                            + rnISIndex.m_sVolumeId + "#" + sFileExt + "#"
                            + (char) nDocumentType + "#" + byte_size + "#"
                            + nDocNumPages + "#";

                    System.out.println("OFMCArchiveUtil "
                            + " <<<strDocImageIndex>>> " + sDocImageIndex);
                } catch (JPISException JPISExp) {
                    // A JPISException from the image server gives code 4006. Any other exception,
                    // including runtime ones, gives 4005, the same code as an empty file.
                    System.out
                            .println("OFMCArchiveUtil addDocumentToSMS JPIS Exception 4005");
                    System.out
                            .println("OFMCArchiveUtil addDocumentToSMS JPIS Exception 4005");
                    nErrCode = 4006;
                } catch (Exception ex) {
                    System.out
                            .println("OFMCArchiveUtil addDocumentToSMS Exception 4005"
                                    + ex.getMessage());
                    System.out
                            .println("OFMCArchiveUtil addDocumentToSMS Exception 4005"
                                    + ex.getMessage());
                    ex.printStackTrace();
                    nErrCode = 4005;
                }
            } else {
                System.out
                        .println("OFMCArchiveUtil addDocumentToSMS byte_size 0");
                System.out
                        .println("OFMCArchiveUtil addDocumentToSMS byte_size 0");
                nErrCode = 4005;
            }
        } else {
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS Document "
                            + filepath + " not found ");
            System.out
                    .println("OFMCArchiveUtil addDocumentToSMS Document "
                            + filepath + " not found ");
            nErrCode = -50023;
        }
        if (nErrCode != 0) {
            sDocImageIndex = String.valueOf(nErrCode);
        }
        return sDocImageIndex;
    }

    /**
     * Returns PreferredSiteId from the broker's reply only when its Status is 0; a non-zero
     * status, a parse failure or any exception from the call all give "". For example, volumeIndex
     * 3 on cabinet "ARCH" sends <CabinetName>ARCH</CabinetName> and <VolumeIndex>3</VolumeIndex>
     * inside the request.
     */
    public static String initializeSiteId(XMLParser xmlparser,
            String cabinetName, int volumeIndex) throws JTSException {
        XMLParser xmlParserLocal = null;
        StringBuffer strBuff = null;
        String outputXML = "";
        String siteId = "";
        strBuff = new StringBuffer();
        strBuff.append(" <NGOISGetVolumeAttributes_Input> ");
        strBuff.append(" <Option>NGOISGetVolumeAttributes</Option> ");
        strBuff.append(" <CabinetName>");
        strBuff.append(cabinetName);
        strBuff.append("</CabinetName> ");
        strBuff.append(" <VolumeIndex>");
        strBuff.append(volumeIndex);
        strBuff.append("</VolumeIndex> ");
        strBuff.append(" </NGOISGetVolumeAttributes_Input> ");
        try {
            outputXML = OFMCCallBroker.execute(strBuff.toString());
            xmlParserLocal = new XMLParser(outputXML);
            int iStatus = xmlParserLocal.getIntOf("Status", 0, false);
            if (iStatus == 0) {
                siteId = xmlParserLocal.getValueOf("PreferredSiteId", "", true);
            }

        } catch (Exception e) {

        }
        return siteId;
    }

}
