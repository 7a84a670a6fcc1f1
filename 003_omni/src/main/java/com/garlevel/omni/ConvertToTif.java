/*
 * Converts one image from the configured input folder into a .tif in the output folder and then
 * moves the source into the archive folder, while checkForImage screens candidate files and moves
 * rejected ones to the error folder. Both public entry points first call initParams, so the four
 * static path fields are shared state that is rewritten on every call. convertTIFF reads the
 * format code through NIPLJ and chooses a branch from it: format 3 is written through
 * NG_BufferedImageOperations, formats 1 and 0 are byte-copied, and the rest are encoded according
 * to bits per pixel. moveFile performs every relocation as a copy followed by a delete.
 */
package com.garlevel.omni;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <br>This class is used to convert various Image format into .tif format to further processing
 */
public class ConvertToTif {
	/**
	 * Static folders shared by all callers; initParams overwrites them from the configuration on
	 * each conversion or check.
	 */
	public static String inpPath = null;

	public static String outPath = null;

	public static String archivePath = null;
	
	public static String errorPath = null;

	/**
	 * <br>This method is used to initialize the Image path , archive path and error path
	 * @throws Exception
	 */
	public static void initParams() throws Exception {

		// getProperty throws at the first missing key, so the later fields keep their previous
		// values, or null before any successful load.
		inpPath = ConfProperty.getProperty("imagesinputpath");
		outPath = ConfProperty.getProperty("imagesoutputpath");
		archivePath = ConfProperty.getProperty("imagesarchivepath");
		errorPath = ConfProperty.getProperty("imageserrorpath");
	}
	/**
	 *<br>This method is used to convert the Image into .tif format
	 * @param imageFileName 
	 * @return - returns true if Image conversion sucessful otherwise returns false
	 * @throws Exception
	 */

	public static boolean convertTIFF(String imageFileName) throws Exception {
		try {
			// A configuration failure is only logged here, so the method goes on with stale or
			// null paths; a null folder turns into the text "null" in the concatenated paths
			// below.
			initParams();
		} catch (Exception e) {
			LogMessages.errorLog.info("Error :: " + e.getMessage());
			
		}

		RandomInputStreamSource riss = null;

		RandomOutputStreamSource ross = null;

		RandomOutputStream out = null;

		Image img = null;

		String fileName = null;
		
		String oldFile=null;
		
		String newFileName=null;
		
		String archivedFileName=null; 

		File[] listOfFiles = null;

		int format = 0;

		try {


			riss = null;
			ross = null;
			out = null;
			img = null;
			// Only the last extension is removed, so "scan.page.jpg" becomes "scan.page" and the
			// output is "scan.page.tif". A name without a dot makes substring(0, -1) throw, and
			// the generic catch then returns false.
			fileName = imageFileName.substring(0, imageFileName.lastIndexOf("."));

			NG_BufferedImageOperations ngBuff = new NG_BufferedImageOperations();
			
			File tifFile =null;
			

			riss = new RandomInputStreamSource(inpPath + File.separatorChar + imageFileName);
			oldFile=inpPath + File.separatorChar + imageFileName;
			
			format = NIPLJ.getFileFormat(riss);
			LogMessages.statusLog.info("format==" + format);

			// The decode runs before branching, so a decoding error returns false for every
			// format, including the copy branch that never uses img.
			img = NIPLJ.decodeToImage(riss, new DecodeParam(1,0));

			if (format == 3) {

				LogMessages.statusLog.info("format00==" + format);
				
				try {
					// If this step fails the method returns false at once; the finally block still
					// closes the input stream, and the source stays in the input folder.
					ngBuff.FillInImage(img, true);
				} catch (Exception e) {
					System.out.println("here ImageFormatException :: " + e.getMessage());
					e.printStackTrace();
					return false;
				}

				LogMessages.statusLog.info("format11==" + format);
				
				ross = new RandomOutputStreamSource(outPath + File.separatorChar + fileName + ".tif");
				LogMessages.statusLog.info("format22==" + format);
				out = ross.getStream();
				LogMessages.statusLog.info("format33==" + format);
				
				Tif6.saveIntoJpeg7CompressedTif(ngBuff, out);
				out.close();

				LogMessages.statusLog.info("format44==" + format);
			

				if (riss != null) {
					try {
						riss.getStream().close();
					} catch (IOException e) {
						LogMessages.errorLog.info("Error :: " + e.getMessage());
						e.printStackTrace();
					}
				}
				
				tifFile = new File(outPath + File.separatorChar + fileName + ".tif");
				// The source is archived only when the .tif is present on disk; otherwise true is
				// still returned and the source remains in the input folder.
				if(tifFile.exists()){
					archivedFileName = archivePath + File.separatorChar + imageFileName;
					moveFile(oldFile, archivePath);
				}
				
				// Every encoding branch waits three seconds before returning true; the copy branch
				// for formats 1 and 0 returns without waiting.
				Thread.sleep(3000);
				
				return true;
			}

			else if (format == 1 || format == 0) {

				// For formats 1 and 0 the bytes are copied unchanged under a .tif name, so input
				// "a.tif" produces output "a.tif". A failed copy throws an IOException that is
				// caught below and returns false.
				newFileName = outPath + File.separatorChar + fileName + ".tif";

				copyFileUsingStream(oldFile, newFileName);


		
				if (riss != null) {
					try {
						riss.getStream().close();
					} catch (IOException e) {
						System.out.println("Error :: " + e.getMessage());
						e.printStackTrace();
					}
				}
				// The result of moveFile is ignored, so true is returned even if the source could
				// not be deleted.
				moveFile(oldFile, archivePath);
				return true;
			} else if (format == 0) {
				
				LogMessages.errorLog.info("format="+format+" for image : "+imageFileName+" not found");

				return false;
			} else {
				// FillInImage is called here only so that BitsPerPixel can be read to pick the
				// encoder settings.
				ngBuff.FillInImage(img, false);

				int bits = ngBuff.BitsPerPixel;
				System.out.println("bits :: "+bits);
				//Bw BMP if 1
				if (bits == 1) {
					Tif6EncodeParam tif = new Tif6EncodeParam(3);
					NIPLJ.encodeFromImage(img, outPath + File.separatorChar + fileName + ".tif", tif);

					if (riss != null) {
						try {
							riss.getStream().close();
						} catch (IOException e) {
							System.out.println("Error :: " + e.getMessage());
							e.printStackTrace();
						}
					}

					tifFile = new File(outPath + File.separatorChar + fileName + ".tif");
					if(tifFile.exists()){
						archivedFileName = archivePath + File.separatorChar + imageFileName;
						moveFile(oldFile, archivePath);
					}

					Thread.sleep(3000);
					return true;
				}

				//Grayscale or colour
				else if (bits == 8 || bits == 24) {
					Tif6EncodeParam tif = new Tif6EncodeParam(5);
					NIPLJ.encodeFromImage(img, outPath + File.separatorChar + fileName + ".tif", tif);

					if (riss != null) {
						try {
							riss.getStream().close();
						} catch (IOException e) {
							System.out.println("Error :: " + e.getMessage());
							e.printStackTrace();
						}
					}

					tifFile = new File(outPath + File.separatorChar + fileName + ".tif");
					if(tifFile.exists()){
						archivedFileName = archivePath + File.separatorChar + imageFileName;
						moveFile(oldFile, archivePath);
					}

					Thread.sleep(3000);
					return true;
				} else {
					// Any other depth, for example 4 or 32 bits, returns false and leaves the
					// source unarchived.
					LogMessages.errorLog.info("Error in getting bits for file : "+imageFileName);
					return false;
				}
			}

		} catch (IOException ioe) {
			System.out.println("Error :: " + ioe.getMessage());
			ioe.printStackTrace();
			return false;

		} catch (NGIMException ngime) {
			System.out.println("Error :: " + ngime.getMessage());
			ngime.printStackTrace();
			return false;

		} catch (Exception e) {
			System.out.println("Error :: " + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, so a stream already closed in a branch is closed a second time;
			// errors from that are only logged.
			if (riss != null) {
				try {
					riss.getStream().close();
				} catch (IOException e) {
					LogMessages.errorLog.info("Error :: " + e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogMessages.errorLog.info("Error :: " + e.getMessage());
				}
			}
		}
	}


	/**
	 * Returns true only when the input folder exists, the file exists, its extension is in the
	 * accepted list, and its size is above zero. A missing file returns false and is left where it
	 * is, while a file with a bad extension or zero length is moved to the error folder.
	 */
	public static boolean checkForImage(String imageFileName) throws Exception{
		
		try {
			initParams();
		} catch (Exception e) {
			LogMessages.errorLog.info("Error :: " + e.getMessage());
			
		}
		
		File inpDir = null;
		inpDir = new File(inpPath);
		boolean existFlag = false;
		String ImageExt = "";
		File imageFile =new File(inpPath+File.separator+imageFileName);

		if (inpDir.isDirectory()) {
			if(imageFile.exists()){
				
				if(imageFileName.lastIndexOf(".") != -1){
					
					// Everything after the last dot is compared without regard to case, so
					// "photo.JPG" gives "JPG" and passes. "x." gives an empty extension, which is
					// rejected.
					ImageExt = imageFileName.substring(imageFileName.lastIndexOf(".")+1, imageFileName.length());
					
					if(ImageExt.equalsIgnoreCase("JPG") || ImageExt.equalsIgnoreCase("BMP") || ImageExt.equalsIgnoreCase("JPEG") || ImageExt.equalsIgnoreCase("TIFF") || ImageExt.equalsIgnoreCase("TIF") || ImageExt.equalsIgnoreCase("GIF") || ImageExt.equalsIgnoreCase("JB2") || ImageExt.equalsIgnoreCase("JBIG2") || ImageExt.equalsIgnoreCase("JPE")){
						
						if(imageFile.length() > 0){
							existFlag = true;
							
							return existFlag;
						}else{
							LogMessages.errorLog.info(imageFile.length()+" file size is not valid.");
							moveFile(inpPath+File.separator+imageFileName, errorPath);
							return false;						}
					}else{
						LogMessages.errorLog.info(imageFileName+" is not a valid file type. Only BMP,JPEG,TIFF,GIF,JB2 are permitted.");
						moveFile(inpPath+File.separator+imageFileName, errorPath);
						return false;
					}
					
				}else{
					LogMessages.errorLog.info(imageFileName+" does not contain any extension");
					moveFile(inpPath+File.separator+imageFileName, errorPath);
					return false;
				}
			}else{
				
				LogMessages.errorLog.info(imageFile+" does not exists");
				return existFlag;
			}
		}
		
		else {
			
			LogMessages.errorLog.info(inpPath+" does not exists");
			return false;
		}
	}

/**
 * Copies in 1024-byte chunks until read signals end of stream, and overwrites any existing
 * destination file.
 */
private static void copyFileUsingStream(String oldFile, String newFileName) throws IOException {

    File source = new File(oldFile);
    File dest = new File(newFileName);
    InputStream is = null;
    OutputStream os = null;

    try {
        is = new FileInputStream(source);
        os = new FileOutputStream(dest);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        } 

    } finally {
        is.close();
        os.close();
    }
}


/**
 * The target is the folder plus the part of the source path that starts at its last separator, so
 * "/in/a.jpg" moved to "/arch" becomes "/arch/a.jpg". A source path without a separator makes
 * substring(-1) throw, which is logged and returns false.
 */
public static boolean moveFile(String oldFile,String path) throws Exception{
	try{
	
	String newFileName = path	+ oldFile.substring(oldFile.lastIndexOf(File.separator), oldFile.length());
	File oldfile =new File(oldFile);
	
    File newfile =new File(newFileName);
    

    File folder = new File(path);
	if(!folder.exists()){
		// Creates the destination folder, including its parents, so a first archive or error move
		// also works when that folder does not exist yet.
		folder.mkdirs();
	}
    
    InputStream inStream = null;
    OutputStream outStream = null;

   
        inStream = new FileInputStream(oldfile);
        try {
        outStream = new FileOutputStream(newfile);

        byte[] buffer = new byte[1024];

        int length;
        //copy the file content in bytes 
        while ((length = inStream.read(buffer)) > 0){

          outStream.write(buffer, 0, length);

        }

        } finally {
         // The input stream is closed even when opening the output fails, and the null check
         // covers that case.
         inStream.close();
         if (outStream != null) {
             outStream.close();
         }
        }
         
        //delete the original file
        if(!oldfile.delete())
        {
        	// When the delete fails, copies exist in both places and the caller receives false.
        	LogMessages.errorLog.info("Deleting file " +oldFile+" failed");
        	return false;
        }
        else
        {
        	LogMessages.statusLog.info("Deleting file " +oldFile+" succesful");
        	return true;
        }

	}catch(Exception e){
		LogMessages.errorLog.info("Exception in moving file to processed area :" +e);
		return false;
	}

}

// Delete file of given path
public static void deleteFile(String path) {
    // File.delete returns false rather than throwing when the file is missing, so this method
    // never reports a failure.
    File file = new File(path);
    LogMessages.statusLog.info("file :"+file);
        file.delete();
        LogMessages.statusLog.info("File has been deleted from Input path.");

}
}
