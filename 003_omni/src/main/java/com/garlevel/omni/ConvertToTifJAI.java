/*
 * Validates incoming image files in a configured input folder and turns each one into a TIFF file
 * in an output folder. initParams fills the four static path fields from ConfProperty.
 * checkForImage calls initParams before its checks, while convertTIFF reads those fields without
 * loading them, so initParams has to have run first. Files that fail a check are moved to the
 * error folder, and the reason goes into InsertInEWServices.insertError. Every move copies the
 * bytes to the target folder and then deletes the source.
 */
package com.garlevel.omni;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConvertToTifJAI {
	/**
	 * These paths are shared by every static method and stay null until initParams runs.
	 */
	public static String inpPath = null;
	public static String outPath = null;
	public static String archivePath = null;
	public static String errorPath = null;

	// Read Properties file
	public static void initParams() throws Exception {
		// Each path comes from a separate key, so the input, output, archive and error folders can
		// all differ.
		inpPath = ConfProperty.getProperty("imagesinputpath");
		outPath = ConfProperty.getProperty("imagesoutputpath");
		archivePath = ConfProperty.getProperty("imagesarchivepath");
		errorPath = ConfProperty.getProperty("imageserrorpath");
	}

	/**
	 * Returns true only when a file named after the input with a .tif extension ends up in the
	 * output folder, or is already there. Each caught failure is logged and returns false. For
	 * example, "scan.JPG" gives fileName "scan", fileExt "JPG" and target outPath/scan.tif. A name
	 * with no dot makes substring(0, -1) throw, which the final catch turns into false.
	 */
	public static boolean convertTIFF(String imageFileName) throws Exception {
		try {
			String fileName = imageFileName.substring(0, imageFileName.lastIndexOf("."));
			String fileExt = (imageFileName.substring(imageFileName.lastIndexOf(".") + 1, imageFileName.length()));
			File inputFile = new File(inpPath + File.separatorChar + imageFileName);
			File outFile = new File(outPath + File.separatorChar + fileName + ".tif");

			// An existing output counts as success; the source is archived without reconverting,
			// and the result of moveFile is ignored.
			if (outFile.exists()) {
				LogMessages.statusLog.info("File :: " + imageFileName + " already exists at output path.");
				moveFile(inpPath + File.separatorChar + imageFileName, archivePath);
				return true;
			} else {
				// TIF and TIFF sources are not decoded. A .tiff file is renamed to .tif while
				// moved, and a .tif file is moved under its own name straight to the output folder
				// rather than to the archive.
				if (fileExt.equalsIgnoreCase("TIF") || fileExt.equalsIgnoreCase("TIFF")) {
					if (fileExt.equalsIgnoreCase("TIFF")) {
						if (!moveTIFFFile(inpPath + File.separatorChar + imageFileName, outPath)) {
							LogMessages.errorLog.info("Error in moving TIFF File :: " + imageFileName);
							return false;
						}
					} else {
						if (!moveFile(inpPath + File.separatorChar + imageFileName, outPath)) {
							LogMessages.statusLog
									.info("Error in moving TIF File----> :: " + imageFileName + "-->" + fileExt);
							LogMessages.errorLog.info("Error in moving TIF File :: " + imageFileName);
							return false;
						}
					}

					// The move helpers already report failure, and this extra check confirms the
					// file exists under the exact name outFile expects.
					if (outFile.exists()) {
						LogMessages.statusLog.info("TIF File :: " + imageFileName + " moved successfully.");
						return true;
					} else {
						LogMessages.errorLog.info("Error in moving TIF File :: " + imageFileName);
						return false;
					}
				}

				else {
						// The reader is chosen from the file's content rather than its extension,
						// and the first matching reader is used.
						ImageInputStream iis = ImageIO.createImageInputStream(inputFile);
						Iterator iter;
						iter = ImageIO.getImageReaders(iis);
						if (!iter.hasNext()) {
							LogMessages.errorLog.info("No reader for this format");
							iis.close();
							return false;
						}
						ImageReader reader = (ImageReader) iter.next();
						reader.setInput(iis);
						// Read the source resolution (dots per inch) from the standard
						// metadata tree, where pixel sizes are given in millimetres
						int oldxDPI = 0;
						int oldyDPI = 0;
						try {

						// In the standard metadata tree, HorizontalPixelSize and VerticalPixelSize
						// give millimetres per pixel, so dpi = 25.4 / size. For example, 0.084666
						// mm gives 25.4 / 0.084666 ≈ 300. The value is taken from the node's first
						// attribute.
						IIOMetadata meta = reader.getImageMetadata(0);
						IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_1.0");
						NodeList nodes = root.getElementsByTagName("HorizontalPixelSize");

						if (nodes.getLength() > 0) {
							IIOMetadataNode dpcWidth = (IIOMetadataNode) nodes.item(0);
							NamedNodeMap nnm = dpcWidth.getAttributes();
							Node item = nnm.item(0);
							oldxDPI = Math.round(25.4F / Float.parseFloat(item.getNodeValue()));
						}
						// The vertical size is read only when a horizontal node was found;
						// otherwise oldyDPI stays 0.
						if (nodes.getLength() > 0) {
							nodes = root.getElementsByTagName("VerticalPixelSize");
							IIOMetadataNode dpcHeight = (IIOMetadataNode) nodes.item(0);
							NamedNodeMap nnm = dpcHeight.getAttributes();
							Node item = nnm.item(0);
							oldyDPI = Math.round(25.4F / Float.parseFloat(item.getNodeValue()));
						}
						} finally {
							// The reader and stream are released even when metadata parsing
							// throws, and the exception still reaches the outer catch blocks.
							reader.dispose();
							iis.close();
						}

						LogMessages.statusLog.info("oldxDPI::" + oldxDPI + "for Image::" + imageFileName);
						LogMessages.statusLog.info("oldyDPI::" + oldyDPI + "for Image::" + imageFileName);

						// The file is opened a second time and fully decoded into memory, which is
						// where an OutOfMemoryError caught below can arise.
						BufferedImage bmp = ImageIO.read(new File(inputFile.getAbsolutePath()));
						TIFFEncodeParam params = new TIFFEncodeParam();
						params.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
						TIFFField[] extras = new TIFFField[2];
						// TIFF tags 282 and 283 are XResolution and YResolution, stored as
						// rationals, so {300, 1} means 300 / 1 = 300 dpi.
						extras[0] = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1,
								new long[][] { { oldxDPI, 1 }, { 0, 0 } });
						extras[1] = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1,
								new long[][] { { oldyDPI, 1 }, { 0, 0 } });
						// The resolution tags are written only when both values are positive, so
						// an image without pixel-size metadata is encoded without them.
						if (oldxDPI > 0 && oldyDPI > 0)
							params.setExtraFields(extras);
						// The stream is closed in finally so the output file is released even if
						// encoding fails.
						FileOutputStream os = new FileOutputStream(outFile);
						try {
							JAI.create("encode", bmp, os, "TIFF", params);
						} finally {
							os.close();
						}

					// After a successful encode the source goes to the archive folder; a failed
					// archive move does not change the true result.
					if (outFile.exists()) {
						LogMessages.statusLog.info("File :: " + imageFileName + " converted successfully.");
						moveFile(inpPath + File.separatorChar + imageFileName, archivePath);
						return true;
					} else {
						LogMessages.errorLog.info("Error in converting File :: " + imageFileName);
						return false;
					}
				}
			}
		} catch (UTFDataFormatException utf) {
			LogMessages.errorLog.info("Error while converting image : " + imageFileName);
			LogMessages.errorLog.info("Error : " + utf);
			LogMessages.errorLog.info("Error : " + utf.getMessage());
			return false;
		}

		catch (OutOfMemoryError out) {
			LogMessages.errorLog.info("Error while converting image : " + imageFileName);
			LogMessages.errorLog.info("Error : " + out);
			LogMessages.errorLog.info("Error : " + out.getMessage());
			out.printStackTrace();
			return false;
		} catch (Exception e) {
			LogMessages.errorLog.info("Error while converting image : " + imageFileName);
			LogMessages.errorLog.info("Error : " + e);
			LogMessages.errorLog.info("Error : " + e.getMessage());
			return false;
		}
	}

	// This method checks whether image exists at given path or not
	public static boolean checkForImage(String imageFileName) throws Exception {
		// The paths are reloaded on every call. A loading failure is only logged, and the checks
		// then run with whatever the fields already hold.
		try {
			initParams();
		} catch (Exception e) {
			LogMessages.errorLog.info("Error :: " + e.getMessage());
		}
		File inpDir = null;

		// set directory param
		inpDir = new File(inpPath);
		String ImageExt = "";
		File imageFile = new File(inpPath + File.separator + imageFileName);

		// The checks run in this order: folder, file existence, a dot in the name, allowed
		// extension, non-zero size. A missing folder or file only records the error. The later
		// three failures also move the file to errorPath; for example "notes.txt" is moved there,
		// while "photo.JPE" passes.
		if (inpDir.isDirectory()) {
			if (imageFile.exists()) {
				if (imageFileName.indexOf(".") != -1) {
					ImageExt = imageFileName.substring(imageFileName.lastIndexOf(".") + 1, imageFileName.length());
					if (ImageExt.equalsIgnoreCase("JPG") || ImageExt.equalsIgnoreCase("BMP")
							|| ImageExt.equalsIgnoreCase("JPEG") || ImageExt.equalsIgnoreCase("TIFF")
							|| ImageExt.equalsIgnoreCase("TIF") || ImageExt.equalsIgnoreCase("GIF")
							|| ImageExt.equalsIgnoreCase("PNG") || ImageExt.equalsIgnoreCase("JPE")) {
						if (imageFile.length() > 0) {
							return true;
						} else {
							LogMessages.errorLog.info(imageFile.length() + " file size is not valid.");
							moveFile(inpPath + File.separator + imageFileName, errorPath);
							// The static insertError field carries the rejection reason back for
							// the caller to read.
							InsertInEWServices.insertError = imageFileName + " : Size of Image File is 0 bytes";
							return false;
						}

					} else {
						LogMessages.errorLog.info(imageFileName
								+ " is not a valid file type. Only BMP,JPEG,TIFF,GIF,PNG are permitted.");
						moveFile(inpPath + File.separator + imageFileName, errorPath);
						InsertInEWServices.insertError = imageFileName
								+ " is not a valid file type. Only BMP,JPEG,TIFF,GIF,PNG are permitted";
						return false;
					}
				} else {
					LogMessages.errorLog.info(imageFileName + " does not contain any extension");
					moveFile(inpPath + File.separator + imageFileName, errorPath);
					InsertInEWServices.insertError = imageFileName + " does not contain any extension";
					return false;
				}
			} else {
				LogMessages.errorLog.info(imageFile + " does not exists");
				InsertInEWServices.insertError = imageFileName + " Not Found";
				return false;
			}
		} else {
			LogMessages.errorLog.info(inpPath + " does not exists");
			InsertInEWServices.insertError = imageFile + " Path Not Found";
			return false;
		}
	}

	/**
	 * Copies the source byte for byte in 1 KB chunks and leaves it in place. read returns -1 at
	 * end of file, which ends the loop.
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

	// This method moves the file from one folder to the another
	public static boolean moveFile(String oldFile, String path) throws Exception {
		try {
			LogMessages.statusLog.info("moveFile---> " + oldFile);
			String newFileName;
			// The substring starts at the last separator and keeps it. For example, "in/a.jpg"
			// moved to "arch" becomes "arch/a.jpg". A path with no separator makes substring(-1)
			// throw, which ends in false.
			newFileName = path + oldFile.substring(oldFile.lastIndexOf(File.separator), oldFile.length());

			File oldfile = new File(oldFile);
			File newfile = new File(newFileName);
			File folder = new File(path);

			// mkdirs also creates any missing parent folders of the destination.
			if (!folder.exists()) {
				folder.mkdirs();
			}

			InputStream inStream = null;
			OutputStream outStream = null;

			try {
				inStream = new FileInputStream(oldfile);
				outStream = new FileOutputStream(newfile);

				byte[] buffer = new byte[1024];

				int length;

				while ((length = inStream.read(buffer)) > 0) {

					outStream.write(buffer, 0, length);

				}
			} finally {
				// Each stream is closed only if it was opened, and both are closed before the
				// source is deleted below.
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			}

			// delete the original file
			if (!oldfile.delete()) {
				LogMessages.errorLog.info("Deleting file " + oldFile + " failed");
				// When the delete fails after a complete copy, the file sits in both folders and
				// the method returns false.
				return false;
			}

			else {
				LogMessages.statusLog.info("Deleting file " + oldFile + " succesful");
				return true;
			}
		} catch (Exception e) {

			// Any failure to open, copy or create the destination is logged and reported as false
			// instead of being thrown.
			LogMessages.errorLog.info("Exception in moving file to processed area :" + e);
			return false;
		}
	}

	// Moves the file to the given folder, renaming its extension to .tif
	public static boolean moveTIFFFile(String oldFile, String path) throws Exception {
		String newFileName;
		try {
			// The new name drops everything after the last dot and adds ".tif". For example,
			// "in/scan.tiff" moved to "out" becomes "out/scan.tiff", then "out/scan", then
			// "out/scan.tif".
			newFileName = path + oldFile.substring(oldFile.lastIndexOf(File.separator), oldFile.length());
			newFileName = newFileName.substring(0, newFileName.lastIndexOf("."));
			newFileName = newFileName + ".tif";

			File oldfile = new File(oldFile);
			File newfile = new File(newFileName);
			File folder = new File(path);

			if (!folder.exists()) {
				folder.mkdirs();
			}
			InputStream inStream = null;
			OutputStream outStream = null;

			inStream = new FileInputStream(oldfile);
			outStream = new FileOutputStream(newfile);
			byte[] buffer = new byte[1024];

			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			// These closes run only when the copy loop finishes without an exception, and they
			// come before the delete of the source.
			inStream.close();
			outStream.close();

			if (!oldfile.delete()) {
				LogMessages.errorLog.info("Deleting file " + oldFile + " failed");
				return false;
			}

			else {
				LogMessages.statusLog.info("Deleting file " + oldFile + " succesful");
				return true;
			}
		} catch (Exception e) {

			LogMessages.errorLog.info("Exception in moving file to processed area :" + e);
			return false;
		}
	}

	public static void deleteFile(String path) {
		// File.delete reports failure by returning false rather than throwing. That result is
		// discarded here, so the second log line is written either way.
		File file = new File(path);
		LogMessages.statusLog.info("file :" + file);
		file.delete();
		LogMessages.statusLog.info("File has been deleted from Input path.");
	}
}
