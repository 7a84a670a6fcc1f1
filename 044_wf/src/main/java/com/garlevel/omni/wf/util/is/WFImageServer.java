/*
 * Fetches a stored document from an image server by an index of the form "docIndex#volumeId",
 * writes its bytes to a file in a local directory and returns that file's path. Both constructors
 * capture the server address, port, engine (cabinet) name and the RegistrationInfo, which later
 * supplies the call broker target and the service logger. getDocument parses the index, prepares
 * the directory and resolves the site id through initializeSiteId. It then fetches the document
 * into memory with CPISDocumentTxn.GetDocInFile_MT. Text documents are passed through
 * decompressFile when the COMPRESS_DOC setting is "Y", and siteId is instance state that later
 * calls reuse.
 */
package com.garlevel.omni.wf.util.is;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import reduce32.Reduce32;

public class WFImageServer
{        
	private String strIP;
	private int iPort;
	private String strEngineName;	
	private RegistrationInfo regInfo = null;
	/**
	 * Zero means "not yet resolved"; initializeSiteId queries the server only while it is still 0,
	 * so a failed or non-zero-status lookup is retried on the next getDocument call.
	 */
	private short siteId = 0;
    /**
    * WFImageServer constructor sets the IP address and the Port of the Image Server
    * and the engine name from the registration info
    */
    public WFImageServer(RegistrationInfo regInfo)
	{
		this.regInfo = regInfo;
		strIP = regInfo.wfsIP;
		iPort = regInfo.wfsPort;
		strEngineName = regInfo.getEngineName();
	}
    /**
     * Takes the server address and engine name explicitly instead of reading them from regInfo,
     * which is still kept for the broker call and logging.
     */
    public WFImageServer(String ip, int port, String engine, RegistrationInfo regInfo) throws JPISException
    {
        strIP = ip;
        iPort = port;
        strEngineName = engine;
        this.regInfo = regInfo;
    } 
    /**
     * Resolves the preferred site id of a volume by sending an NGOISGetVolumeAttributes XML
     * request through WFCallBroker, and does nothing once siteId is non-zero.
     */
    private void initializeSiteId(short volumeIndex)
    {
        if(siteId == 0)
        {
            
             String outputXML = null;
             String inputXML = null;
             XMLParser xmlParser = new XMLParser();
             inputXML = " <NGOISGetVolumeAttributes_Input>"
                                + "  <Option>NGOISGetVolumeAttributes</Option>" 
								+ "  <CabinetName>"+strEngineName+"</CabinetName> "
								+ " <VolumeIndex>" + volumeIndex + "</VolumeIndex> " 
								+ " </NGOISGetVolumeAttributes_Input> " ;

			try 
			{
				outputXML = WFCallBroker.makeCall(regInfo , inputXML);
				xmlParser.setInput(outputXML);                        
				// A missing or non-numeric Status throws here, is caught below and logged, and
				// leaves siteId at 0.
				int status = Integer.parseInt(xmlParser.getStringValueOf("Status", 0, Integer.MAX_VALUE, true, null));
				if(status == 0)
                {
                    siteId = Short.parseShort(xmlParser.getStringValueOf("PreferredSiteId", 0, Integer.MAX_VALUE, true,""));                 
                }
                else
                {
                    regInfo.getServiceLogger().printOut(" return status of NGOISGetVolumeAttributes is not zero  , Status: " +status);
                }
			}
			catch (Exception exp) 
			{
				 regInfo.getServiceLogger().printOut("Error in makecall for [NGOISGetVolumeAttributes] in initializeSiteId()" );

			}
                         
         }   
           
    }
    
    /**
    * getDocument method is used to get the document from the Image Server
    * don't pass null for the parameter ISIndex
    */
    public String getDocument(String ISIndex, String docName, String docExtension, String directory)
    {

        String DocFileName = null;
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
        if(docExtension == null)
            docExtension = "";      
            
            JPISIsIndex IsIndex = new JPISIsIndex();
            JPDBString SiteName = new JPDBString();

            // Splits the index at the first '#', so "250#1" gives document index 250 and volume 1;
            // an index with no '#' makes pos -1 and substring throws.
            int pos = ISIndex.indexOf("#", 0);
            IsIndex.m_nDocIndex = Integer.parseInt(ISIndex.substring(0, pos));
             try
	            {
		            IsIndex.m_sVolumeId = Short.parseShort(ISIndex.substring(pos + 1, ISIndex.length()));
		        }
		        catch(NumberFormatException ex1) // for the case when ISIndex is somewhat like 250#1# instead of 250#1
	            {
		            regInfo.getServiceLogger().printOut("Catching Exception for the case when ISIndex is somewhat like 250#1# instead of 250#1");
		            // Handles a trailing '#': for "250#1#", pos is 3 and pos2 is 5, so
		            // substring(4, 5) yields volume "1"; if nothing lies between the two marks the
		            // volume id keeps its initial value.
		            int pos2 = ISIndex.indexOf("#", pos+1);
		            if(pos2 > pos + 1)
	                    IsIndex.m_sVolumeId = Short.parseShort(ISIndex.substring(pos + 1, pos2));
	                else
	                    regInfo.getServiceLogger().printOut("No valid VolumeIndex found "+IsIndex+">>"+pos+">>"+pos2);		            
		        }

            // A null or blank directory falls back to a "temp" folder under the process working
            // directory.
            if(directory == null || directory.trim().equals(""))
                directory = System.getProperty("user.dir") + File.separator + "temp";

            File dir = new File(directory);          // To Create Directory if it doesn't exists
	            
		    if (dir.exists()) 
		    {
	            if(!dir.isDirectory())
                    dir.mkdirs();
	        } else 
	        {
	            dir.mkdirs();
	        }
			
            // The extension is appended after a dot even when empty, so docName "inv" with no
            // extension becomes "inv." in the chosen directory.
            DocFileName = directory + File.separator + docName + "." + docExtension;
            // Must run before the fetch because siteId is one of the arguments passed to the image
            // server call.
            initializeSiteId(IsIndex.m_sVolumeId);
            try
            {
                // The document bytes are streamed into boutStream; if this throws JPISException or
                // NumberFormatException, the catches below swallow it and the file is still
                // written with whatever boutStream holds, possibly nothing.
                CPISDocumentTxn.GetDocInFile_MT(null, strIP, (short) iPort, strEngineName, siteId, IsIndex.m_sVolumeId, IsIndex.m_nDocIndex, null, boutStream, SiteName);    
                if(docExtension.equalsIgnoreCase("txt") && NGResourceBundle.getInternationalizedString("COMPRESS_DOC", "wfgeneral").equalsIgnoreCase("Y"))
                {
                    ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();
                    // boutStream is swapped for the expanded bytes only when decompression reports
                    // success; otherwise the fetched bytes are written as they are.
                    if(decompressFile(boutStream.toByteArray() , byteArrStream))
                        boutStream = byteArrStream;
                }
            }
            catch(NumberFormatException ex1)
            {
            }
            catch(JPISException ex2)
            {
            }
            try {
                // Opened without append, so an existing file of the same name is replaced.
                FileOutputStream file = new FileOutputStream(DocFileName);
                file.write(boutStream.toByteArray());
                file.flush();
                file.close();
            } catch (java.io.IOException ex) {
                regInfo.getServiceLogger().printOut(ex.toString());
            }
        return DocFileName;
    }
 
    /**
    * This method is used to decompress a file 
    * @param byteStream is the compressed content
    * @param outStream is output stream receiving the decompressed content
    * @return true if the content was decompressed and written to outStream
    */
    public static boolean decompressFile(byte[] byteStream , OutputStream outStream)
    {
        // Expands compressed bytes through two temporary files, because NGAP_ExpandFile works on
        // file paths: the input is written to one file, expanded into a second, then read back
        // whole and copied to outStream. It returns false when the expansion result is non-zero or
        // when any exception occurs, and the finally block closes both streams and deletes both
        // temporary files whatever the outcome.
        Reduce32 reduce = new Reduce32();
        short sExpandResult = 0;
        File inputFile = null, outputFile = null;
        FileOutputStream fileoutputstream = null;
        FileInputStream fileInputStream = null;
        try
        {
            inputFile = File.createTempFile("wf_", "_omni.txt");
            fileoutputstream = new FileOutputStream(inputFile);
            // FileOutputStream is unbuffered, so the bytes are already in the file when
            // NGAP_ExpandFile reads it by path.
            fileoutputstream.write(byteStream);
            outputFile = File.createTempFile("wf_","_omni.txt");
            sExpandResult = reduce.NGAP_ExpandFile(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
            // Any non-zero result from NGAP_ExpandFile is treated as a failed expansion.
            if(sExpandResult != 0)
            {
                boolean result = inputFile.delete();
                    if (!result)
                        result = true;
                return false;
            }
            fileInputStream = new FileInputStream(outputFile.getPath());
            // The buffer is sized to the expanded file's length, and a single read call is used to
            // fill it.
            byte[] byteOutput = new byte[(int)outputFile.length()];
            int count = fileInputStream.read(byteOutput);

            if(count <= 0)
                ++count;
            outStream.write(byteOutput);
            fileoutputstream.close();
                boolean result = inputFile.delete();
                if (!result)
                    result = true;
            fileInputStream.close();
            result = outputFile.delete();
            if (!result)
                result = true;
            return true;
        }
        catch(IOException exIo)
        {
            return false;
        }
        catch(IllegalArgumentException exArg)
        {
            return false;
        }
        catch(SecurityException exSec)
        {
            return false;
        }
        catch(Exception ex)
        {
            return false;
        }
        finally
        {
            try
            {
                if(fileoutputstream != null)
                    fileoutputstream.close();
                if(fileInputStream != null)
                    fileInputStream.close();
            }
            catch(IOException ex)
            {
            }
            if(inputFile != null)
                inputFile.delete();
            if(outputFile != null)
                outputFile.delete();
        }
    }
}
