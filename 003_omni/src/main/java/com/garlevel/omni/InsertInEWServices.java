/*
 * Loads rows from CSV files in a configured input folder into a remote table by sending XML
 * requests through a shared NGEjbClient, converting each row's images to TIF first. ReadCSV drives
 * the run: for each row it calls fieldsVerify, imagesVerify, TIFConversion and
 * insertValuesIntoTable in that order. The first of these that returns false sends the CSV and its
 * related images to error folders and records the reason through captureError. A row that inserts
 * closes any recorded error for that CSV through deletecapturedError. Two static fields carry
 * state between the methods: userDbId, set at the start of ReadCSV and sent in every request, and
 * insertError, which the checks fill in and the error-table calls read.
 */
package com.garlevel.omni;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class InsertInEWServices {
	/**
	 * Session id returned by validateSessionAndConnect; every XML request built below copies it
	 * into its UserDBId element, so it must be set before any of those methods runs, as ReadCSV
	 * does first.
	 */
	public static String userDbId ="";
	/**
	 * Reason for the latest failure. ReadCSV clears it at the start of each file, and each failing
	 * check overwrites it. insertErrorTable sends it as Remarks, and only an empty value after the
	 * last row lets the file move to the processed folder.
	 */
	public static String insertError="";
	/**
	 * Processes every CSV listed in the input folder. Any exception is logged and rethrown, so one
	 * file that throws ends the whole run.
	 */
	public void ReadCSV() throws Exception {
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ",";

		try {

			UtilityMethods utilityMethods= new UtilityMethods();
			// Must come first, since every request sent while handling rows carries the id stored
			// here.
			userDbId= utilityMethods.validateSessionAndConnect();
			// The listing comes back as one string joined with the "#" passed in, and is split
			// back into separate paths.
			String objFiles2Process[] = UtilityMethods.listFilesInDirectory(
					new File(ConfProperty.getProperty("insertcsvfilenamepath")),"#","csv").split("#");
			{
				
				for (int counter = 0; counter < objFiles2Process.length; counter++) {
					// Cleared per file, not per row, so one failed row anywhere in a file keeps
					// that file out of the processed folder.
					insertError="";
					try {
						UtilityMethods.pritntConsoleLog("Copying Records from File "
								+ objFiles2Process[counter] + " started.");
						File file = new File(objFiles2Process[counter]);
						 //check the file is empty or not
						 long length = file.length();
						 // A zero-byte file is recorded with null row values, which captureError
						 // turns into blank policy, image and code fields; ReadCSV then returns at
						 // once.
						 if (length <= 0)
						 {
			  		     	 insertError="Size of CSV file is 0 bytes";
				  				if(!moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileerrorpath")))
								{
				  					UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to error area failed");
								}
				  				if(!moveRelatedImages(objFiles2Process[counter]))
								{
				  					UtilityMethods.pritntConsoleLog("Moving images for CSV file "+objFiles2Process[counter]+" to error area failed");
								}
				  				if(!captureError(objFiles2Process[counter],null))
								{
				  					UtilityMethods.pritntConsoleLog("Error in Capturing Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
							 return;
						 			}
						br = new BufferedReader(new FileReader(
								objFiles2Process[counter]));
						// Every line, including any header line, is treated as a data row.
						while ((line = br.readLine()) != null) {
							
							// Plain comma split with no quote handling; String.split drops
							// trailing empty fields, so "1234567,a.jpg,101," yields three values.
							String[] rowValues = line.split(cvsSplitBy);
							// Row layout the checks assume: index 0 is the policy number, then
							// image names (any field containing a dot), then a three-digit code,
							// then zero or more linked policy numbers. The else-if chain stops at
							// the first check that fails, so later checks are skipped for that
							// row.
							if(!fieldsVerify(rowValues))
							{
								if(!moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileerrorpath")))
								{
									UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!moveRelatedImages(objFiles2Process[counter]))
								{
									UtilityMethods.pritntConsoleLog("Moving images for CSV file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!captureError(objFiles2Process[counter],rowValues))
								{
									UtilityMethods.pritntConsoleLog("Error in Capturing Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
									
							}
							else if(!imagesVerify(rowValues))
							{
								if(!moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileerrorpath")))
								{
									UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!moveRelatedImages(objFiles2Process[counter]))
								{
									UtilityMethods.pritntConsoleLog("Moving images for CSV file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!captureError(objFiles2Process[counter],rowValues))
								{
									UtilityMethods.pritntConsoleLog("Error in Capturing Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
							}
							else if(!TIFConversion(rowValues))
							{
								
								if(!moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileerrorpath")))
								{
									UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!moveRelatedImages(objFiles2Process[counter]))
								{
									UtilityMethods.pritntConsoleLog("Moving images for CSV file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!captureError(objFiles2Process[counter],rowValues))
								{
									UtilityMethods.pritntConsoleLog("Error in Capturing Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
								
							}
							else if(insertValuesIntoTable(rowValues))
							{
								// Only a fully inserted row reaches here; any error record left
								// for the same CSV name is marked done and archived.
								if(!deletecapturedError(objFiles2Process[counter],rowValues))
								{
									UtilityMethods.pritntConsoleLog("Error in Deleting Captured Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
							}
							else
							{
								// insertValuesIntoTable has already set insertError on every path
								// that returns false.
								UtilityMethods.pritntConsoleLog("Error in Copying Records from File "
										+ objFiles2Process[counter] + ".");
								LogMessages.errorLog.info("Error in Copying Records from File "
										+ objFiles2Process[counter] + ".");
								if(!moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileerrorpath")))
								{
									UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!moveRelatedImages(objFiles2Process[counter]))
								{
									UtilityMethods.pritntConsoleLog("Moving images for CSV file "+objFiles2Process[counter]+" to error area failed");
								}
								if(!captureError(objFiles2Process[counter],rowValues))
								{
									UtilityMethods.pritntConsoleLog("Error in Capturing Reason for insert error for CSV file "+objFiles2Process[counter]);
								}
								
							}
						}
						// The && short-circuits, so the move to the processed folder is tried only
						// when no row of this file failed.
						if(insertError.equals("") && !moveFile(objFiles2Process[counter],ConfProperty.getProperty("insertcsvfileprocesspath")))
						{
							UtilityMethods.pritntConsoleLog("Moving file "+objFiles2Process[counter]+" to processed area failed");
						}
						UtilityMethods.pritntConsoleLog("Copying Records from File "
								+ objFiles2Process[counter] + " ends.");
					} catch (FileNotFoundException e) {
						// Each handler logs and throws a new exception carrying only the message,
						// which the outer catch at the end of the method logs again and rethrows.
						LogMessages.errorLog.info("File Not Found Exception:", e);
						throw new FileNotFoundException(e.getMessage());
					} catch (IOException ioe) {
						LogMessages.errorLog.info("File IO Exception:", ioe);
						throw new IOException(ioe.getMessage());
					} catch (Exception e) {
						LogMessages.errorLog.info("Exception in Copy to table:", e);
						throw new Exception(e.getMessage());
					} finally {
						// Runs for each file, including the zero-byte return, and closes the last
						// reader opened.
						if (br != null) {
							try {
								br.close();
							} catch (IOException e) {
								e.printStackTrace();
								throw new IOException(e.getMessage());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached by any exception in the try, including those rethrown per file, so this "No
			// csv file exists" text is logged for every kind of failure.
			UtilityMethods.pritntConsoleLog("No csv file exists in input path: "
					+ ConfProperty.getProperty("insertcsvfilenamepath")+e);
			throw new Exception(e.getMessage());
		}

	}//end of ReadCSV method

	/**
	 * Turns one verified row into an insert request for the master policy and one per linked
	 * policy, all sharing the same image list and code. Example: "1234567,a.jpg,b.png,101,7654321"
	 * gives image list "a.tif,b.tif", a master insert for 1234567 with flag Y and no parent, then
	 * an insert for 7654321 with flag N and parent 1234567. It stops at the first failed insert;
	 * inserts already sent are not undone here.
	 */
	public static boolean insertValuesIntoTable(String[] rowValues) throws Exception
	
	{
		String docode ="";
		try{
			LogMessages.statusLog.info("policyNo="+rowValues[0]);
			String imageFileName="";
			int i=1;
			while(i< rowValues.length)
			{
				// A dot marks an image name; the first field without one is the code.
				if(rowValues[i].indexOf(".")!=-1)
				{
					imageFileName=imageFileName + rowValues[i];
					// Replaces the extension with .tif. Because lastIndexOf searches the whole
					// accumulated string, only the newest name changes: "a.tif,b.png" becomes
					// "a.tif,b.tif".
					imageFileName=imageFileName.substring(0, imageFileName.lastIndexOf("."))+".tif";
					imageFileName = imageFileName+ ",";
					i++;	
				}
				else
					break;
			}//end of while loop for getting all images
			
			// Drops the trailing comma left by the loop.
			imageFileName= imageFileName.substring(0,imageFileName.length() - 1);
			LogMessages.statusLog.info("file name="+imageFileName);
			// i now points at the first field without a dot, which fieldsVerify has checked is
			// three digits.
			docode = rowValues[i];
			LogMessages.statusLog.info("docode="+docode);
			i++;
			if(!insertValues(rowValues[0], imageFileName, docode,"Y","")) //Calls the function which inserts records into the table
				return false;
			// The remaining fields are linked policies, each inserted with flag N and the master
			// policy as its parent.
			while(i< rowValues.length)
			{
				LogMessages.statusLog.info("linked policy ="+rowValues[i]);
				if(!insertValues(rowValues[i], imageFileName, docode, "N", rowValues[0]))
					return false;
				i++;
			}
			
			return true;

			}catch(ArrayIndexOutOfBoundsException ex)
			{
				// An out-of-range index or any other exception becomes a false result with a
				// reason in insertError, so ReadCSV sends the file to the error folder instead of
				// stopping.
				LogMessages.errorLog.info("Exception:="+ex);
				insertError = "ArrayIndexOutOfBoundsException";
			}catch(Exception e)
			{
				LogMessages.errorLog.info("Exception:="+e);
				insertError="Exception Occured";
			}
			return false;
	}

	/**
	 * Validates the row layout: at least three fields, a policy number of seven or more digits, a
	 * code of exactly three digits after the image names, and linked numbers of seven or more
	 * digits each. Example: "1234567,a.jpg,101,7654321" passes, while "123456,a.jpg,101" fails on
	 * the policy number. Each failure sets insertError.
	 */
	public static boolean fieldsVerify(String[] rowValues) throws Exception 
	{
		try{
			String PolicyNo=""; // Stores Policy Number
			String doCode=""; // Stores Division Code
			// Fewer than three fields fails before any index past zero is read.
			if(rowValues.length<3)
			{
				UtilityMethods.pritntConsoleLog("No. of columns less than 3 is Invalid.");
				LogMessages.errorLog.info("No. of columns less than 3"+" is Invalid.");
				insertError="No. of Columns Less than 3 in CSV file is Invalid";
				return false;
			}
			else
			{
				int i= 1;
				PolicyNo = rowValues[0];
				// Skips the image names. If every field after the first has a dot, i reaches
				// rowValues.length, the read below throws, and the catch reports it.
				while(i< rowValues.length)
				{
					if(rowValues[i].indexOf(".")!=-1)
					{
						i++;
					}else{
	
						break;
					}
				}
				doCode = rowValues[i];

				// isNumeric needs the whole string to be digits, so "12345A7" fails even though it
				// has seven characters.
				if((PolicyNo==null || PolicyNo.length()<7) || !isNumeric(PolicyNo)) // Checks for valid policy number
				{
					UtilityMethods.pritntConsoleLog("Policy Number : "+PolicyNo+" is Invalid.");
					LogMessages.errorLog.info("Policy Number : "+PolicyNo+" is Invalid.");
					insertError="Policy Number is Invalid";
					return false;
				}
				else if((doCode==null || doCode.length() != 3) || (!isNumeric(doCode))) // Checks for valid Division Code
				{
					UtilityMethods.pritntConsoleLog("Division Code : "+doCode+" is Invalid.");
					LogMessages.errorLog.info("Division Code : "+doCode+" is Invalid.");
					insertError="Division Code is Invalid";
					return false;
				}
				else
				{
					// Moves past the code to the linked policy numbers; a row with none is valid.
					i++;
					while(i<rowValues.length)
					{
						if(rowValues[i] == null || rowValues[i].length()<7 || !isNumeric(rowValues[i]))
						{
							UtilityMethods.pritntConsoleLog("Linked Policy Number : "+rowValues[i]+" is Invalid.");
							LogMessages.errorLog.info("Linked Policy Number : "+rowValues[i]+" is Invalid.");
							insertError="Linked Policy Number : " + rowValues[i]+" is Invalid";
							return false;
						}
						i++;
					}//end of while loop for all linked policy
				}//end of else
			}

		}catch(ArrayIndexOutOfBoundsException ae)
		{
			LogMessages.errorLog.info("ArrayIndexOutOfBoundsException"+ae);
			insertError = "ArrayIndexOutOfBoundsException";
			return false;
		}
		return true;
	}//End of function fiedlsverify

	/**
	 * Asks ConvertToTifJAI.checkForImage about each image name in turn and fails on the first one
	 * it rejects, naming that image in insertError. It stops at the first field without a dot, so
	 * the code and linked numbers are never checked as images.
	 */
	public static boolean imagesVerify(String[] rowValues) throws Exception 
	{
		int i=1;
		while(i< rowValues.length)
		{
			if(rowValues[i].indexOf(".")!=-1)
			{
				if(!ConvertToTifJAI.checkForImage(rowValues[i]))
				{
					UtilityMethods.pritntConsoleLog("Image "+rowValues[i]+" not found/Invalid.");
					LogMessages.errorLog.info("Image "+rowValues[i]+" not found/Invalid.");
					insertError="Image "+rowValues[i]+" not found/Invalid";
					return false;
				}
				i++;
			}
			else
				break;
		}
		return true;

	}//End of funciton imagesverify
	/**
	 * Converts each image name to TIF and stops at the first failure. The extension is the text
	 * after the last dot, compared without regard to case. For "scan.Jpeg" it is "Jpeg", so
	 * ConvertToTif is tried first and ConvertToTifJAI only if that fails. Any other extension goes
	 * to ConvertToTifJAI alone. A failure names the image in insertError.
	 */
	public static boolean TIFConversion(String[] rowValues) throws Exception
	{
		int i=1;
		while(i< rowValues.length )
		{
			if(rowValues[i].indexOf(".")!=-1)
			{
				String ImageExt = rowValues[i].substring(rowValues[i].lastIndexOf(".")+1, rowValues[i].length());
				if(ImageExt.equalsIgnoreCase("JPG")||ImageExt.equalsIgnoreCase("JPEG")||ImageExt.equalsIgnoreCase("JPE"))
				{
					if(!ConvertToTif.convertTIFF(rowValues[i]))
					{
						UtilityMethods.pritntConsoleLog("Image "+rowValues[i]+" not converted to TIF. Trying using JAI.");
						LogMessages.errorLog.info("Image "+rowValues[i]+" not converted to TIF. Trying using JAI.");
						if(!ConvertToTifJAI.convertTIFF(rowValues[i]))
						{
							UtilityMethods.pritntConsoleLog("Image "+rowValues[i]+" not converted to TIF.");
							LogMessages.errorLog.info("Image "+rowValues[i]+" not converted to TIF using JAI.");
							insertError= rowValues[i] + " Failed to Convert To TIF";
							return false;
						}
					}
				}
				else
				{
					// Extensions other than the three JPEG forms get a single attempt.
					if(!ConvertToTifJAI.convertTIFF(rowValues[i]))
					{
						UtilityMethods.pritntConsoleLog("Image "+rowValues[i]+" not converted to TIF.");
						LogMessages.errorLog.info("Image "+rowValues[i]+" not converted to TIF using JAI.");
						insertError= rowValues[i] + " Failed to Convert To TIF";
						return false;
					}
				}
				
				i++;
			}
			else
				break;
		}
		return true;
	}
	/**
	 * matches tests the whole string, so "[0-9]+" accepts only one or more ASCII digits: "0012"
	 * passes, while "" and "12 " fail. A null value throws; fieldsVerify checks for null before
	 * calling.
	 */
	public static boolean isNumeric(String value) throws Exception
	{
		String regex = "[0-9]+";
		return value.matches(regex);
	}//end of function isNumeric

	/**
	 * Replaces the five characters XML reserves, so "A&B" becomes "A&amp;B". Null is returned as
	 * null, which string concatenation writes as "null".
	 */
	private static String escapeXml(String value)
	{
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int k = 0; k < value.length(); k++)
		{
			char c = value.charAt(k);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Sends one NGOInsert_eServicesRequest for a policy. isMaster is "Y" for the row's own policy
	 * and "N" for linked ones, and ParentDocket holds the master number or is empty. Returns true
	 * only when the call succeeds, the response Status is "0" and no <Error> element appears;
	 * otherwise it sets insertError and returns false.
	 */
	public static boolean insertValues(String PolicyNo, String FileName, String doCode, String isMaster,String ParentDocket) throws Exception
	{
		NGEjbClient ngEJBClient = null;
	 	ngEJBClient = NGEjbClient.getSharedInstance();
		StringBuffer xmlBuilder=new StringBuffer();
		xmlBuilder.append("<?xml version=\"1.0\"?>");
		xmlBuilder.append("<NGOInsert_eServicesRequest_Input>");
		xmlBuilder.append("<Option>NGOInsert_eServicesRequest</Option>");
		xmlBuilder.append("<CabinetName>"+ConfProperty.cabinetName+"</CabinetName>");
		xmlBuilder.append("<EngineName>"+ConfProperty.cabinetName+"</EngineName>");
		xmlBuilder.append("<UserDBId>"+userDbId +"</UserDBId>");
		
		xmlBuilder.append("<PolicyNumber>"+escapeXml(PolicyNo)+"</PolicyNumber>");
		xmlBuilder.append("<ImageFileName>"+escapeXml(FileName)+"</ImageFileName>");
		xmlBuilder.append("<DOCode>"+escapeXml(doCode)+"</DOCode>");
		// These elements go out empty on every insert.
		xmlBuilder.append("<DOIP></DOIP>");
		xmlBuilder.append("<ValidationFlag></ValidationFlag>");
		xmlBuilder.append("<ArchivalFlag></ArchivalFlag>");
		xmlBuilder.append("<RequestDateTime></RequestDateTime>");
		xmlBuilder.append("<RequestUpdateSateTime></RequestUpdateSateTime>");
		xmlBuilder.append("<Remarks></Remarks>");
		xmlBuilder.append("<IsMasterDocket>"+escapeXml(isMaster)+"</IsMasterDocket>");
		xmlBuilder.append("<ParentDocket>"+escapeXml(ParentDocket)+"</ParentDocket>");		
		xmlBuilder.append("</NGOInsert_eServicesRequest_Input>");

		String StrRmsConfinpxml = xmlBuilder.toString();
		LogMessages.statusLog.debug("Insert XML input::"+StrRmsConfinpxml);
		
		String RmsConfOutputXml ="";

		try{
			LogMessages.statusLog.info("Inside InsertVALUES--->"+StrRmsConfinpxml);
			// The response is logged here, and its status is checked below as for the
			// error-table calls.
			RmsConfOutputXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, StrRmsConfinpxml);
			LogMessages.statusLog.info("Inside InsertVALUES OP xml--->"+RmsConfOutputXml);
		}
		catch(Exception ex)
		{
			LogMessages.errorLog.info("Exception:="+ex);
			LogMessages.errorLog.info("Insert XML input::"+StrRmsConfinpxml);
			LogMessages.errorLog.info("Insert XML output::"+RmsConfOutputXml);
			insertError="Error occured while Inserting Record in Table";
			return false;
		}

		LogMessages.statusLog.debug("Insert XML output::"+RmsConfOutputXml);
		// Both the parsed Status value and a plain text search for "<Error>" in the raw reply must
		// pass.
		DMSXmlResponse res = new DMSXmlResponse(RmsConfOutputXml);
		if(!res.getVal("Status").equalsIgnoreCase("0") || RmsConfOutputXml.indexOf("<Error>")!=-1)
		{
			LogMessages.errorLog.info("Insert XML output::"+RmsConfOutputXml);
			insertError="Error occured while Inserting Record in Table";
			return false;
		}
	
		return true;

	}//End of insertValues method
	
	/**
	 * Moves the images that belong to a failed CSV to the image error folder. The key is the CSV
	 * name up to and including its first underscore: for "/in/1234567_batch.csv" it is "1234567_",
	 * which is passed to listFilesInDirectory1 for the image input folder. A name without an
	 * underscore is logged and reported as a failure, and the loop stops at the first image that
	 * can't be moved.
	 */
	public static boolean moveRelatedImages(String csvpath) throws Exception
	{
		LogMessages.statusLog.info("csvpath="+csvpath);
		// Taking the text after the last separator also works when there is no separator, since
		// lastIndexOf gives -1 and the substring then starts at 0.
		String csvName = csvpath.substring(csvpath.lastIndexOf(File.separator)+1,csvpath.length());
		LogMessages.statusLog.info("csvName="+csvName);
		if(csvName.indexOf("_")!=-1)
		{
			String polNo = csvName.substring(0,csvName.indexOf("_")+1);
			try
			{
				String objimgFiles2Process[] = UtilityMethods.listFilesInDirectory1(
						new File(ConfProperty.getProperty("imagesinputpath")),"#",polNo).split("#");
				
				for (int counter = 0; counter < objimgFiles2Process.length; counter++)
				{
					LogMessages.statusLog.info("Image file to move :"+objimgFiles2Process[counter]);
					if(!ConvertToTifJAI.moveFile(objimgFiles2Process[counter],ConfProperty.getProperty("imageserrorpath")))
					{
						LogMessages.errorLog.info("Error in moving :"+objimgFiles2Process[counter]+" to path :"+ConfProperty.getProperty("imageserrorpath"));
						return false;
					}
				}
				// A NullPointerException or any other exception during listing or moving is logged
				// and becomes false.
				return true;
			}catch(NullPointerException ne)
			{
				LogMessages.errorLog.info("Error in moving releated images"+ne);
				return false;
			}
			catch(Exception e)
			{
				LogMessages.errorLog.info("Error in moving releated images"+e);
				return false;
			}
		}
		else
		{
			LogMessages.errorLog.info("InValid CSV file name:"+csvName+" ,hence can't move images.");
			return false;
		}
	}
	/**
	 * Moves oldFile into the folder path by rename and keeps its name. The name is taken from the
	 * last separator onward, separator included, so "/in/a.csv" moved into "/err" gives
	 * "/err/a.csv". Creates the folder if needed, catches any exception, and returns false when
	 * the rename fails.
	 */
	public static boolean moveFile(String oldFile, String path) throws  Exception {
		try{
			String newFileName =path+oldFile.substring(oldFile
					.lastIndexOf(File.separator),oldFile.length());
	
			File oldfile = new File(oldFile);
			File newfile = new File(newFileName);
			File folder = new File(path);
			if(!folder.exists()) {
				folder.mkdirs();
			}
			// Deleted first because File.renameTo onto an existing file can fail on some
			// platforms.
			if (newfile.exists())
				newfile.delete();
			if (oldfile.renameTo(newfile)) {
				LogMessages.statusLog.info("Moving file " + oldFile
						+ " to processed area " + newFileName + " succesful");
				
				return true;
			} else {
				LogMessages.errorLog.info("Moving file " + oldFile
						+ " to processed area " + newFileName + " failed");
				
				return false;
			}
		}catch (Exception e) {
			LogMessages.errorLog.info("Exception in moving file to processed area :"
					+ e);
			return false;
		}
	}//end of  method moveFile
	/**
	 * Records why a CSV failed in the error table, keyed by CSV file name. Image names are kept as
	 * written in the row, not changed to .tif. With null values or fewer than three fields, the
	 * policy, images, code and linked numbers are sent empty. If readErrorTable finds exactly one
	 * record, that record is updated with flag N and the current insertError; otherwise a new
	 * record is inserted, whose Remarks also come from insertError.
	 */
	public static boolean captureError(String csvpath,String[] rowValues) throws Exception
	{
		String csvName = csvpath.substring(csvpath.lastIndexOf(File.separator)+1,csvpath.length());
		LogMessages.statusLog.info("csvName="+csvName);
		String policyNumber ="";
		String imageFileName="";
		String docode ="";
		String linkedDockets="";
		try{
			if(rowValues != null && rowValues.length >= 3)
			{
				policyNumber = rowValues[0];
				int i= 1;
				while(i< rowValues.length)
				{
					if(rowValues[i].indexOf(".")!=-1)
					{
						imageFileName=imageFileName + rowValues[i];
						imageFileName = imageFileName+ ",";
						i++;
					}
					else
						break;
				}
				// A row with no image names leaves the list empty, so there is no trailing comma
				// to drop.
				if(!imageFileName.equals(""))
					imageFileName = imageFileName.substring(0,imageFileName.length() - 1);
				// Throws when every later field has a dot; the catch then returns false without
				// touching the table.
				docode= rowValues[i];
				i++;
				while(i< rowValues.length)
				{
					linkedDockets=linkedDockets+rowValues[i];
					linkedDockets=linkedDockets + ",";
					i++;
				}if(!linkedDockets.equals(""))
					linkedDockets= linkedDockets.substring(0,linkedDockets.length() - 1);
			}
		}catch(ArrayIndexOutOfBoundsException ae)
		{
			LogMessages.errorLog.info("ArrayIndexOutOfBoundsException :: "+ae);
			return false;
		}
		// readErrorTable also returns false when its call fails or more than one record matches,
		// and both cases lead to an insert here.
		if(readErrorTable(csvName))
		{
			if(!updateErrorTable(csvName, policyNumber, imageFileName, docode, linkedDockets,"N",insertError))
			{
				LogMessages.errorLog.info("Error in Updating Error table for Insert Records.");
				return false;
			}
		}
		else{
			if(!insertErrorTable(csvName, policyNumber, imageFileName, docode, linkedDockets))
			{
				LogMessages.errorLog.info("Error in Inserting in Error table for Insert Records.");
				return false;
			}
		}
		
		
			return true;
	}
	/**
	 * After a row inserts, closes out any error record for the same CSV. If exactly one exists, it
	 * is updated with flag Y and the remark "Successfully Inserted", then moved to the archive by
	 * archiveErrorTable. When no record matches, nothing is sent and the result is true.
	 */
	public static boolean deletecapturedError(String csvpath,String[] rowValues) throws Exception
	{
		String csvName = csvpath.substring(csvpath.lastIndexOf(File.separator)+1,csvpath.length());
		LogMessages.statusLog.info("csvName="+csvName);
		String policyNumber ="";
		String imageFileName="";
		String docode ="";
		String linkedDockets="";
		try{
			if(rowValues != null && rowValues.length >= 3)
			{
				policyNumber = rowValues[0];
				int i= 1;
				while(i< rowValues.length)
				{
					if(rowValues[i].indexOf(".")!=-1)
					{
						imageFileName=imageFileName + rowValues[i];
						imageFileName = imageFileName+ ",";
						i++;
					}
					else
						break;
				}
				imageFileName = imageFileName.substring(0,imageFileName.length() - 1);
				docode= rowValues[i];
				i++;
				while(i< rowValues.length)
				{
					linkedDockets=linkedDockets+rowValues[i];
					linkedDockets=linkedDockets + ",";
					i++;
				}if(!linkedDockets.equals(""))
					linkedDockets= linkedDockets.substring(0,linkedDockets.length() - 1);
			}
		}catch(ArrayIndexOutOfBoundsException ae)
		{
			LogMessages.errorLog.info("ArrayIndexOutOfBoundsException :: "+ae);
			return false;
		}
		
		// The update must succeed before the archive call is made; a failed update skips the
		// archive and returns false.
		if(readErrorTable(csvName))
		{
			if(!updateErrorTable(csvName, policyNumber, imageFileName, docode, linkedDockets,"Y","Successfully Inserted"))
			{
				LogMessages.errorLog.info("Error in Updating Error table for Insert Records.");
				return false;
			}
			if(!archiveErrorTable(csvName))
			{
				LogMessages.errorLog.info("Error in Moving Record for Error table for Insert.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the error records of one CSV name. Returns true only if the call succeeds, Status
	 * is "0", no <Error> appears and NoOfRecordsFetched is exactly 1. A missing or empty count is
	 * read as 0, so zero records and a failed call give the same false result.
	 */
	public static boolean readErrorTable(String csvName) throws Exception
	{
		int noOfRecords = 0;
		NGEjbClient ngEJBClient = null;
	 	ngEJBClient = NGEjbClient.getSharedInstance();
		StringBuffer xmlBuilder=new StringBuffer();
		xmlBuilder.append("<?xml version=\"1.0\"?>");
		xmlBuilder.append("<NGOGetEServicesInsertError_Input>");
		xmlBuilder.append("<Option>NGOGetEServicesInsertError</Option>");
		xmlBuilder.append("<CabinetName>"+ConfProperty.cabinetName+"</CabinetName>");
		xmlBuilder.append("<EngineName>"+ConfProperty.cabinetName+"</EngineName>");
		xmlBuilder.append("<UserDBId>"+userDbId +"</UserDBId>");
				xmlBuilder.append("<CSVFileName>"+escapeXml(csvName)+"</CSVFileName>");
		xmlBuilder.append("</NGOGetEServicesInsertError_Input>");

		String StrInsertErrorinpxml = xmlBuilder.toString();
		LogMessages.statusLog.debug("Read XML input::"+StrInsertErrorinpxml);

		String StrInsertErrorOutXml ="";
		int jport = ConfProperty.jtsPort;
		try{
			LogMessages.statusLog.info("readErrorTable--->"+StrInsertErrorinpxml);
			StrInsertErrorOutXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, StrInsertErrorinpxml);
			LogMessages.statusLog.info("readErrorTable op XML--->"+StrInsertErrorOutXml);
		}
		catch(Exception ex)
		{
			LogMessages.errorLog.info("Exception:="+ex);
			LogMessages.errorLog.info("Read XML input::"+StrInsertErrorinpxml);
			LogMessages.errorLog.info("Read XML output::"+StrInsertErrorOutXml);
			return false;
		}

		LogMessages.statusLog.debug("Read XML output::"+StrInsertErrorOutXml);
		DMSXmlResponse res = new DMSXmlResponse(StrInsertErrorOutXml);
		String noOfRecordsFetched = res.getVal("NoOfRecordsFetched");
		 // Integer.parseInt throws on a non-numeric count, and that exception leaves this method.
		 if(noOfRecordsFetched != null &&! noOfRecordsFetched.equals("")){
		        noOfRecords = Integer.parseInt(noOfRecordsFetched);
		}
		 LogMessages.statusLog.info("No. of Records found for :"+csvName+" in insert error table="+noOfRecords);
		if(res.getVal("Status").equalsIgnoreCase("0") && StrInsertErrorOutXml.indexOf("<Error>")==-1 && noOfRecords==1)
		{
			return true;
		}
		else{
			LogMessages.errorLog.info("Read XML output::"+StrInsertErrorOutXml);
			return false;
		}
	}
	
	/**
	 * Adds a new error record. Its Remarks come from the static insertError, not a parameter, so
	 * that field must hold the reason before the call, as the failing checks in ReadCSV's row
	 * chain ensure.
	 */
	public static boolean insertErrorTable(String csvName,String policyNumber,String imageFileName,String docode,String linkedDockets) throws Exception
	{
		NGEjbClient ngEJBClient = null;
		ngEJBClient = NGEjbClient.getSharedInstance();
		StringBuffer xmlBuilder=new StringBuffer();
		xmlBuilder.append("<?xml version=\"1.0\"?>");
		xmlBuilder.append("<NGOInsertEServicesInsertError_Input>");
		xmlBuilder.append("<Option>NGOInsertEServicesInsertError</Option>");
		xmlBuilder.append("<CabinetName>"+ConfProperty.cabinetName+"</CabinetName>");
		xmlBuilder.append("<EngineName>"+ConfProperty.cabinetName+"</EngineName>");
		xmlBuilder.append("<UserDBId>"+userDbId +"</UserDBId>");
		xmlBuilder.append("<CSVFileName>"+escapeXml(csvName)+"</CSVFileName>");
		xmlBuilder.append("<PolicyNumber>"+escapeXml(policyNumber)+"</PolicyNumber>");
		xmlBuilder.append("<ImageFileName>"+escapeXml(imageFileName)+"</ImageFileName>");
		xmlBuilder.append("<DOCode>"+escapeXml(docode)+"</DOCode>");
		xmlBuilder.append("<Remarks>"+escapeXml(insertError)+"</Remarks>");
		xmlBuilder.append("<LinkedDockets>"+escapeXml(linkedDockets)+"</LinkedDockets>");
		xmlBuilder.append("</NGOInsertEServicesInsertError_Input>");
			
		String StrInsertErrorinpxml = xmlBuilder.toString();
		LogMessages.statusLog.debug("Insert XML input::"+StrInsertErrorinpxml);
		
		String StrInsertErrorOutXml ="";
		
		try{
			StrInsertErrorOutXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, StrInsertErrorinpxml);
		}
		catch(Exception ex)
		{
			LogMessages.errorLog.info("Exception:="+ex);
			LogMessages.errorLog.info("Insert XML input::"+StrInsertErrorinpxml);
			LogMessages.errorLog.info("Insert XML output::"+StrInsertErrorOutXml);
			return false;
		}

		LogMessages.statusLog.debug("Insert XML output::"+StrInsertErrorOutXml);
		DMSXmlResponse res = new DMSXmlResponse(StrInsertErrorOutXml);
		if(res.getVal("Status").equalsIgnoreCase("0") && StrInsertErrorOutXml.indexOf("<Error>")==-1)
		{
			return true;
		}
		else{
			LogMessages.errorLog.info("Insert XML output::"+StrInsertErrorOutXml);
			return false;
		}
	}
	
	/**
	 * Changes the error record for a CSV name. The insertError parameter hides the static field of
	 * the same name, so Remarks carry whatever the caller passes: the current failure from
	 * captureError, or "Successfully Inserted" from deletecapturedError. Those two callers pass
	 * "N" and "Y" as insertFlag.
	 */
	public static boolean updateErrorTable(String csvName,String policyNumber,String imageFileName,String docode,String linkedDockets,String insertFlag, String insertError) throws Exception
	{
		NGEjbClient ngEJBClient = null;
		ngEJBClient = NGEjbClient.getSharedInstance();
		StringBuffer xmlBuilder=new StringBuffer();
		xmlBuilder.append("<?xml version=\"1.0\"?>");
		xmlBuilder.append("<NGOUpdateEServicesInsertError_Input>");
		xmlBuilder.append("<Option>NGOUpdateEServicesInsertError</Option>");
		xmlBuilder.append("<CabinetName>"+ConfProperty.cabinetName+"</CabinetName>");
		xmlBuilder.append("<EngineName>"+ConfProperty.cabinetName+"</EngineName>");
		xmlBuilder.append("<UserDBId>"+userDbId +"</UserDBId>");
		xmlBuilder.append("<CSVFileName>"+escapeXml(csvName)+"</CSVFileName>");
		xmlBuilder.append("<PolicyNumber>"+escapeXml(policyNumber)+"</PolicyNumber>");
		xmlBuilder.append("<ImageFileName>"+escapeXml(imageFileName)+"</ImageFileName>");
		xmlBuilder.append("<DOCode>"+escapeXml(docode)+"</DOCode>");
		xmlBuilder.append("<InsertFlag>"+escapeXml(insertFlag)+"</InsertFlag>");
		xmlBuilder.append("<Remarks>"+escapeXml(insertError)+"</Remarks>");
		xmlBuilder.append("<LinkedDockets>"+escapeXml(linkedDockets)+"</LinkedDockets>");
		
		xmlBuilder.append("</NGOUpdateEServicesInsertError_Input>");
		
		String StrInsertErrorinpxml = xmlBuilder.toString();
		LogMessages.statusLog.debug("Update XML input::"+StrInsertErrorinpxml);
		
		String StrInsertErrorOutXml ="";
		
		try{
			StrInsertErrorOutXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, StrInsertErrorinpxml);
		}
		catch(Exception ex)
		{
			LogMessages.errorLog.info("Exception:="+ex);
			LogMessages.errorLog.info("Update XML input::"+StrInsertErrorinpxml);
			LogMessages.errorLog.info("Update XML output::"+StrInsertErrorOutXml);
			return false;
		}

		LogMessages.statusLog.debug("Update XML output::"+StrInsertErrorOutXml);
		DMSXmlResponse res = new DMSXmlResponse(StrInsertErrorOutXml);
		if(res.getVal("Status").equalsIgnoreCase("0") && StrInsertErrorOutXml.indexOf("<Error>")==-1)
		{
			return true;
		}
		else{
			LogMessages.errorLog.info("Update XML output::"+StrInsertErrorOutXml);
			return false;
		}
	}
	/**
	 * Sends NGOMoveInsertErrorArchive for a CSV name; deletecapturedError calls it only after the
	 * record has been marked Y. Success needs Status "0" and no <Error> element, as for the other
	 * error-table calls.
	 */
	public static boolean archiveErrorTable(String csvName) throws Exception
	{
		NGEjbClient ngEJBClient = null;
		ngEJBClient = NGEjbClient.getSharedInstance();
		StringBuffer xmlBuilder=new StringBuffer();
		xmlBuilder.append("<?xml version=\"1.0\"?>");
		xmlBuilder.append("<NGOMoveInsertErrorArchive_Input>");
		xmlBuilder.append("<Option>NGOMoveInsertErrorArchive</Option>");
		xmlBuilder.append("<CabinetName>"+ConfProperty.cabinetName+"</CabinetName>");
		xmlBuilder.append("<EngineName>"+ConfProperty.cabinetName+"</EngineName>");
		xmlBuilder.append("<UserDBId>"+userDbId +"</UserDBId>");
		xmlBuilder.append("<CSVFileName>"+escapeXml(csvName)+"</CSVFileName>");
		xmlBuilder.append("</NGOMoveInsertErrorArchive_Input>");
		
		String StrInsertErrorinpxml = xmlBuilder.toString();
		LogMessages.statusLog.debug("Move XML input::"+StrInsertErrorinpxml);

		String StrInsertErrorOutXml ="";

		try{
			StrInsertErrorOutXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, StrInsertErrorinpxml);
		}
		catch(Exception ex)
		{
			LogMessages.errorLog.info("Exception:="+ex);
			LogMessages.errorLog.info("Move XML input::"+StrInsertErrorinpxml);
			LogMessages.errorLog.info("Move XML output::"+StrInsertErrorOutXml);
			return false;
		}

		LogMessages.statusLog.debug("Move XML output::"+StrInsertErrorOutXml);
		DMSXmlResponse res = new DMSXmlResponse(StrInsertErrorOutXml);
		if(res.getVal("Status").equalsIgnoreCase("0") && StrInsertErrorOutXml.indexOf("<Error>")==-1)
		{
			return true;
		}
		else{
			LogMessages.errorLog.info("Move XML output::"+StrInsertErrorOutXml);
			return false;
		}
	}
	
}
