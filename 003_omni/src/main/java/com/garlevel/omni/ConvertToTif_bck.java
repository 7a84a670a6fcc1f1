/*
 * Checks image files in a configured input folder, converts each to a .tif in the output folder,
 * and moves the source into an archive folder. initParams loads the four folder paths into static
 * fields that every method reads. checkForImage calls initParams, so a file checked there leaves
 * the paths set for convertTIFF, which never loads them itself. convertTIFF picks a path by the
 * detected format: formats 0 and 1 are copied byte for byte under a .tif name, format 3 is filled
 * into a buffer and saved through Tif6, and other formats are re-encoded by bit depth. Each path
 * archives the source only after its copy succeeds or its output file exists.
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

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConvertToTif_bck {
	
	public static String inpPath = null;
	public static String outPath = null;
	public static String archivePath = null;
	public static String errorPath= null;

	/**
	 * Each call overwrites the values from the previous call.
	 */
	public static void initParams() throws Exception
	{		
		inpPath = ConfProperty.getProperty("imagesinputpath");
		outPath = ConfProperty.getProperty("imagesoutputpath");
		archivePath = ConfProperty.getProperty("imagesarchivepath");
		errorPath = ConfProperty.getProperty("imageserrorpath");
	}
	
	/**
	 * Expects a bare file name inside inpPath that contains a dot, which checkForImage guarantees.
	 * Exceptions are printed and swallowed, so a caller sees failure only as a missing .tif with
	 * the source still in inpPath.
	 */
	public static void convertTIFF(String imageFileName) throws Exception
	{
	
		RandomInputStreamSource inputSource = null;
		RandomOutputStreamSource outputSource = null;
		RandomOutputStream out = null;
		Image img = null;
		String fileName= null;
		String oldFile =null;
		String newFileName=null;
		String archivedFileName=null;
		int format=0;
	    
		try
		{
  
			// The base name runs up to the first dot: "scan.v2.jpg" gives "scan", so the output is
			// "scan.tif".
			fileName = imageFileName.substring(0,imageFileName.indexOf("."));
			NG_BufferedImageOperations ngBuff = new NG_BufferedImageOperations();
			File outFile = null;
			inputSource=new RandomInputStreamSource(inpPath+File.separatorChar + imageFileName);
			
			oldFile = inpPath+File.separatorChar + imageFileName;
			// The format is read before decoding, so the headless handler below can still let
			// formats 0 and 1 continue.
			format = NIPLJ.getFileFormat(inputSource);
			LogMessages.statusLog.info(format+"");
			System.out.println("Head....");
			
			try
			{
			
				GraphicsEnvironment.getLocalGraphicsEnvironment();
				System.out.println("Headless mode 1: " + GraphicsEnvironment.isHeadless());
				System.setProperty("java.awt.headless", "true");
				GraphicsEnvironment.getLocalGraphicsEnvironment();
				System.out.println("Headless mode 2: " + GraphicsEnvironment.isHeadless());
				// If decoding throws HeadlessException, the exception is only printed and img
				// stays null. Only formats 0 and 1, which do not use img, continue below.
				img=NIPLJ.decodeToImage(inputSource,new DecodeParam(1,0));
			}
			catch(HeadlessException he)
			{
				System.out.println("Error :: " + he.getMessage());
				he.printStackTrace();
				if(format!=1 && format!=0)
					return;
			}
			
			System.out.println("After catch");
			
			
			if(format==3)
			{
				try
				{
					// Headless mode is switched off before FillInImage. A HeadlessException here
					// is only printed, and the save still proceeds.
					System.setProperty("java.awt.headless", "false");
					GraphicsEnvironment.getLocalGraphicsEnvironment();
					System.out.println("Headless mode 3: " + GraphicsEnvironment.isHeadless());
					ngBuff.FillInImage(img,true);
				}
				catch(HeadlessException he)
				{
					System.out.println("Error :: " + he.getMessage());
					he.printStackTrace();
				}
				
				System.out.println("After catch 11111");
				
				outputSource = new RandomOutputStreamSource(outPath+File.separatorChar + fileName + ".tif");
			
				out=outputSource.getStream();
		
				Tif6.saveIntoJpeg7CompressedTif(ngBuff,out);	
				out.close();
				
				if(inputSource != null)
				{
					try 
					{
						inputSource.getStream().close();
					}
					catch (IOException e) 
					{
						LogMessages.errorLog.info("Error :: " + e.getMessage());
						e.printStackTrace();
					}	
				}
				
				// A failed save leaves no .tif, so the source stays in inpPath.
				outFile =new File(outPath+File.separatorChar + fileName + ".tif");
				if(outFile.exists())
				{	
					archivedFileName = archivePath + File.separatorChar + imageFileName;
					moveFile(oldFile, archivePath);
				}
				Thread.sleep(3000);
			}
			else if(format==1 || format==0) 
			{	
			
				newFileName = outPath+File.separatorChar + fileName + ".tif";
				// If the copy throws, the IOException skips the move and the source stays in
				// inpPath.
				copyFileUsingStream(oldFile, newFileName);
				
				if(inputSource != null)
				{
					try 
					{
						inputSource.getStream().close();
					}
					catch (IOException e) 
					{
						System.out.println("Error :: "+ e.getMessage());
						e.printStackTrace();
					}
					
				}	
				moveFile(oldFile, archivePath);
				
			}
			
			
			else if(format!= 0)
			{	
				
				// BitsPerPixel is read from the filled buffer. Depths other than 1, 8 and 24 write
				// nothing and leave the source in place.
				ngBuff.FillInImage(img,true);
				
				int bits = 0;
				bits = ngBuff.BitsPerPixel;
				System.out.println("bits :: " + bits);
				Tif6EncodeParam tif;
			
			
				if(bits==1)
				{
					tif = new Tif6EncodeParam(3); // for binary image
				
				
				NIPLJ.encodeFromImage(img,outPath+File.separatorChar + fileName + ".tif",tif);
				
				if(inputSource != null)
					{
						try 
						{
							inputSource.getStream().close();
						}
						catch (IOException e) 
						{
							System.out.println("Error :: "+ e.getMessage());
							e.printStackTrace();
						}
					}
				
					outFile =new File(outPath+File.separatorChar + fileName+ ".tif");
					if(outFile.exists())
					{	
						archivedFileName = archivePath + File.separatorChar + imageFileName;
						moveFile(oldFile, archivePath);
					}
					Thread.sleep(3000);
				
				}
				
				else  if ( bits == 8 || bits == 24 )
				{
					tif = new Tif6EncodeParam(5); // for 8 or 24 bit image
				
					NIPLJ.encodeFromImage(img,outPath+File.separatorChar + fileName + ".tif",tif);
				
					if(inputSource != null)
					{
						try 
						{
							inputSource.getStream().close();
						}
						catch (IOException e) 
						{
							System.out.println("Error :: "+ e.getMessage());
							e.printStackTrace();
						}
						
					}	
				
					outFile =new File(outPath+File.separatorChar + fileName + ".tif");
					if(outFile.exists())
					{	
						archivedFileName = archivePath + File.separatorChar + imageFileName;
						moveFile(oldFile, archivePath);
					}
					Thread.sleep(3000);
				}
			}
		}
		catch(IOException ioe)
		{
			System.out.println("Error :: " + ioe.getMessage());
			ioe.printStackTrace();
		}
		catch(NGIMException ngime)
		{
			System.out.println("Error :: " + ngime.getMessage());
			ngime.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println("Error :: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs on every exit, including the early return after a HeadlessException, so both
			// streams are closed even when a branch has already closed them.
			if(inputSource != null)
			{
				try 
				{
					inputSource.getStream().close();
				}
				catch (IOException e) 
				{
					System.out.println("Error :: "+ e.getMessage());
					e.printStackTrace();
				}
			}
			if(out != null)
			{
				try 
				{
					out.close();
				}
				catch (IOException e) 
				{
					System.out.println("Error :: "+ e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Returns true only when inpPath is a folder, the file exists, its name has a dot, the text
	 * after the first dot is a listed extension in any case, and the size is above zero. A file
	 * that fails the dot, extension or size test is moved to errorPath. A missing file or missing
	 * folder is only logged.
	 */
	public static boolean checkForImage(String imageFileName) throws Exception
	{
    
		try
		{
			// The paths are reloaded on every check. A failure is logged, and the check goes on
			// with the paths that were set before.
			initParams();
		}
		catch(Exception e)
		{
			LogMessages.errorLog.info("Error :: " + e.getMessage());
		}
		
		File inpDir = null;
		inpDir = new File(inpPath);
		
		String ImageExt = "";
		
		File imageFile = new File(inpPath + File.separator + imageFileName);
		
		if(inpDir.isDirectory())
		{
			
			if(imageFile.exists())
			{
				if(imageFileName.indexOf(".")!=-1)
				{
				
					// "scan.v2.jpg" gives "v2.jpg", which matches no listed name, so the file goes
					// to errorPath.
					ImageExt=imageFileName.substring(imageFileName.indexOf(".")+1,imageFileName.length());
				
					if(ImageExt.equalsIgnoreCase("JPG") || ImageExt.equalsIgnoreCase("BMP") || ImageExt.equalsIgnoreCase("JPEG") || ImageExt.equalsIgnoreCase("TIFF") || ImageExt.equalsIgnoreCase("TIF") || ImageExt.equalsIgnoreCase("GIF") || ImageExt.equalsIgnoreCase("JB2") || ImageExt.equalsIgnoreCase("JBIG2"))
					{
						if(imageFile.length()>0)
							return true;
						else
						{
							LogMessages.errorLog.info(imageFile.length()+" file size is not valid.");
							moveFile(inpPath + File.separator + imageFileName,errorPath);
							return false;
						}
					}
					else
					{
						LogMessages.errorLog.info(imageFileName+" is not a valid file type. Only BMP,JPEG,TIFF,GIF,JB2 are permitted.");
						moveFile(inpPath + File.separator + imageFileName,errorPath);
						return false;
					}
					
				}
				else
				{
					LogMessages.errorLog.info(imageFileName+" does not contain any extension");
					moveFile(inpPath + File.separator + imageFileName,errorPath);
					return false;
				}
			}
			else
			{
				LogMessages.errorLog.info(imageFile +" does not exists");
				return false;
			}
		}
		else
		{
			LogMessages.errorLog.info(inpPath+" does not exists");
			return false ;
		}
		
	}
	
	/**
	 * Copies in 1 KB chunks until read signals the end of the file. FileOutputStream truncates an
	 * existing destination.
	 */
	private static void copyFileUsingStream(String oldFile, String newFileName) throws IOException
	{
		
    	File source = new File(oldFile);
		File dest = new File(newFileName);
		InputStream is = null;
    	OutputStream os = null;

    	try 
    	{
    	    is = new FileInputStream(source);
    	    os = new FileOutputStream(dest);
    	    byte[] buffer = new byte[1024];
    	    int length;
    	    while ((length = is.read(buffer)) > 0) 
    	    {
    	        os.write(buffer, 0, length);
    	    }
    	} 
    	finally 
    	{
    		if (is != null)
    			is.close();
    		if (os != null)
    			os.close();
    	}

    }
	
	/**
	 * Moves oldFile into the folder path under its own name, creating the folder first and
	 * deleting any file already there. With separator "/", oldFile "in/a.jpg" and path "arch" give
	 * "arch/a.jpg", because the slice keeps the leading separator. A name with no separator makes
	 * the slice throw. renameTo reports failure as false, and both cases return false.
	 */
	public static boolean moveFile(String oldFile, String path) throws Exception 
	{
		try 
		{
			String newFileName = path+ oldFile.substring(oldFile.lastIndexOf(File.separator),oldFile.length());  
			File oldfile =new File(oldFile);
			File newfile =new File(newFileName);
			File folder = new File(path); 
			
			if (!folder.exists()) 
			{
				folder.mkdirs();
			}
			
			if(newfile.exists())
			{
				newfile.delete();
			}
			
			if (oldfile.renameTo(newfile)) 
			{
				LogMessages.statusLog.info("Moving file " +  oldFile  + " to processed area "+path+newFileName+ " succesful");
				return true;		
			} 
			else 
			{
				LogMessages.errorLog.info("Moving file " + oldFile +  " to processed area " +path+newFileName+ " failed");
				return false;		
			}
		} 
		catch (Exception e) 
		{ 
			LogMessages.errorLog.info("Exception in moving file to processed area :" + e);
			return false;	
		}
		
		 
	}
	
	/**
	 * Takes a full file path, unlike moveFile, which takes a source file and a target folder.
	 */
	public static void deleteFile(String path)
	{
		File file = new File(path);
		LogMessages.statusLog.info("file :" + file);
		file.delete();
		LogMessages.statusLog.info("File has been deleted from Input path.");
	}

}
