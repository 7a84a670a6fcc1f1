/*
 * Checks that a stored TIFF document downloads whole, records the documents that fail, and exports
 * the recorded failures as per-branch CSV reports. DownloadDocuments pulls the document bytes from
 * the document server and passes them to CheckImageCorrectness. That method walks the TIFF IFD
 * chain through getPageCount, checkTiffHeader and findNextPageOffset, compares the page count with
 * the database value, then decodes and extracts every page. Failures go through UpdateErrorTable,
 * which resolves policy, batch, branch and upload label from metadata tables before inserting a
 * row. generateOutputFile later dumps imageverificationreport per branch with copyTable, and
 * modifyTempFiles turns each dump into a numbered CSV.
 */
package com.garlevel.omni.verifyimage.utility;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VerifyImages
{
	/**
	 * Static cache shared by every call, mapping data class id plus field name (for example 12 and
	 * "policy number" give the key "12policy number") to the datafieldindex string found by
	 * getDataFieldId.
	 */
	static HashMap fieldIds = new HashMap();
	/**
	 * Lower-case fragments of data field names; getDataFieldId matches them with a lower-cased
	 * LIKE, optionally with an "error-" prefix.
	 */
	final static String policyNumber = "policy number";
	final static String batchNumer = "batch number";
	final static String bocode = "branch code";
	final static String doctype = "doc type";
	final static String uploadlabel = "upload label";
	
	/**
	 * Used only to run chmod on a newly created report directory.
	 */
	private final static Runtime runTime = Runtime.getRuntime();	

	/**
	 * Verifies one document when appType is "tif" or "tiff", ignoring case; for any other type the
	 * method returns without doing anything. The page count comes as a string, and the failure
	 * table is imageverificationreport.
	 */
	public void DownloadDocuments(Connection conn, String docIndex, String volIndex, 
			String ImgId, String DBNoOfPages, String cabName, String cabIp,String appType,
			String docName, int datadefinitionindex	 )
			throws Exception 
	{
		String siteid = GetPropertyValue.getProperty("siteid");

		String jtsPort = GetPropertyValue.getProperty("jtsPort");
	

		String tableName = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();


		if (appType.equalsIgnoreCase("tif") || appType.equalsIgnoreCase("tiff")) {
			
			tableName = "imageverificationreport";
			
			// Property parsing and the download both sit inside this try, so a missing or
			// non-numeric siteid or jtsPort is recorded in the error table like a download
			// failure.
			try {							

				JPDBString siteName = new JPDBString();

				String encStr = "";

				// The (short) cast keeps only the low 16 bits of the port, so 40000 becomes
				// -25536. The whole document is written into byteStream in memory.
				CPISDocumentTxn.GetDocInFile_MT(null, cabIp, (short) Integer.parseInt(jtsPort), cabName, new Short(siteid), new Short(
						volIndex), new Integer(ImgId), null, byteStream, siteName);
				
				// A null page count becomes 0, so only an image whose IFD walk yields 0 pages
				// passes the page comparison.
				int intDBNoOfPages = 0;
				if(DBNoOfPages !=null) 
					intDBNoOfPages = Integer.parseInt(DBNoOfPages);
				
				boolean corruptFlag = CheckImageCorrectness(byteStream.toByteArray(),intDBNoOfPages,docIndex, conn, docName, datadefinitionindex);
				
				if(corruptFlag){
					GetPropertyValue.serviceLog.info("Document with Index : " + docIndex + " is corrupt.");
				}else{
					GetPropertyValue.serviceLog.info("Document with Index : " + docIndex + " is successfully verified.");
				}


			
			} catch (JPISException ex) {
				// Any failure, including the exceptions CheckImageCorrectness throws, adds a row
				// to imageverificationreport and is then rethrown. If UpdateErrorTable itself
				// throws, that exception propagates instead of the wrapped one.
				GetPropertyValue.serviceErrorLog.info("Download Documents failed." + "JPISException caught." + docIndex);
				GetPropertyValue.serviceErrorLog.info("Download Documents failed." + "JPISException caught." + docIndex + " " + ex);
				
				UpdateErrorTable(conn, docIndex,ex.getMessage(), docName, tableName, datadefinitionindex);
				
				throw new Exception("Download Documents failed." + "JPISException caught."+ ex.getMessage());
			} catch (Exception ex) {
				GetPropertyValue.serviceErrorLog.info("Download Documents failed." + docIndex);
				GetPropertyValue.serviceErrorLog.info("Download Documents failed." + docIndex + " " + ex);
				
				UpdateErrorTable(conn, docIndex,ex.getMessage(), docName, tableName, datadefinitionindex);
				
				throw new Exception("Download Documents failed." + docIndex + " "+ ex.getMessage());
			} finally {
				byteStream.close();
			}
		}
		
	}
	
	/**
	 * Opens the bytes twice: once to count pages and once to decode and extract each page. It
	 * throws on a bad header, a repeated IFD offset, a page count mismatch, a decoder error or an
	 * unrecognised extraction error. Two known extraction offset errors are only recorded, and
	 * checking continues with the next page.
	 */
	public static boolean CheckImageCorrectness(byte[] fileByteArray, int intDBNoOfPages, String docIndex, Connection conn, String docName, int datadefinitionindex)
		throws Exception 
	{
		RandomInputStream					ris = null;
		int pages = 0;
		Image img=null;
		boolean 							corruptFlag = false;
		// Offset errors found during page extraction go to this table, not to the caller's table.
		String tableName = "tempimageverifyreport_offseterror"; //records page retrieval offset errors

		try {
				ris = null;
				try 
				{	
					ris = new RandomInputStream(fileByteArray);
				} 
				catch (Exception e) {
					GetPropertyValue.serviceErrorLog.info("Exception while getting RandomInputStream : " + e);
					throw new Exception("Exception while getting RandomInputStream : " + e);
				}
				try
				{
					pages = getPageCount(ris);
				}
				catch (NGIMException e) {
					GetPropertyValue.serviceErrorLog.info("Exception in getPageCount ::" + e.getMessage());
					throw new Exception("Exception in getPageCount ::" + e.getMessage());
				}
				catch (IOException io) {
					GetPropertyValue.serviceErrorLog.info("IOException in getPageCount ::" + io.getMessage());
					throw new Exception("IOException in getPageCount ::" + io.getMessage());
				}
				finally
				{
					// getPageCount moves the stream position, and for a repeated offset it closes
					// the stream, so a fresh stream is opened before decoding.
					ris.close();
					ris = null;
				}

				// -9990 is what getPageCount returns when an IFD offset repeats.
				if(pages == -9990)	{
					GetPropertyValue.serviceErrorLog.info("Wang Tiff error");
					throw new Exception("Wang Tiff error");
				}
				// Example: an image whose IFD chain has 3 pages fails here when the database says
				// 4.
				if(pages != intDBNoOfPages)	{
					GetPropertyValue.serviceErrorLog.info("Number of pages found in image is " + pages + ", is not equal to no. of pages in Database(" + intDBNoOfPages + ")");
					throw new Exception("Number of pages found in image is " + pages + ", is not equal to no. of pages in Database(" + intDBNoOfPages + ")");
				}	

				//Check decoding of every page
				try 
				{
					ris = new RandomInputStream(fileByteArray);
				} 
				catch (Exception e) {
					GetPropertyValue.serviceErrorLog.info("Exception while getting RandomInputStream : " + e);
					throw new Exception("Exception while getting RandomInputStream : " + e);
				}
				for (int i = 1; i <= pages; i++) {
					try
					{
						// A non-null buffer holds JPEG data for page i, which the AWT toolkit
						// decodes. Otherwise the page is decoded by NIPLJ. The catch clauses run
						// from the specific exceptions to the general one, so only NGIM and
						// file-not-found errors abort.
						byte[] buffer = Tif6.isTifJpegCompressed(ris, i);
						if(buffer == null)
							img = NIPLJ.decodeToImage(ris, new DecodeParam(i, 0));
						else
							img = Toolkit.getDefaultToolkit().createImage(buffer);

					}
					catch(NGIMException e)
					{
						GetPropertyValue.serviceErrorLog.info("NGIMException in decodeToImage ::" + e.getMessage());
						throw new Exception("NGIMException in decodeToImage ::" + e.getMessage());
					}
					catch(FileNotFoundException e)
					{
						GetPropertyValue.serviceErrorLog.info("FileNotFoundException in decodeToImage ::" + e.getMessage());
						throw new Exception("FileNotFoundException in decodeToImage ::" + e.getMessage());
					}
					catch(Exception e)
					{
						// other decoding failures are ignored
					}

					try
					{
						 // The page is extracted into an in-memory stream that is then discarded;
						 // only whether extraction throws matters.
						 ByteArrayOutputStream bout = new ByteArrayOutputStream();
						 RandomOutputStreamSource ross = new RandomOutputStreamSource(bout);

						Tif6.retrieveTif6Page(ris, i, ross.getStream());
						ross.getStream().close();
						ross = null;
						bout.close();
						bout = null;
						
					}
					catch(Exception e)
					{
						// Messages are trimmed and lower-cased before matching, so case
						// differences still match. A matched error is recorded, and the loop moves
						// on to the next page.
						if(e.getMessage() != null && e.getMessage().trim().toLowerCase().indexOf("offset accessed is") != -1 && e.getMessage().trim().toLowerCase().indexOf("whereas maximum possible offset is") != -1 ) //case for major error
						{
							GetPropertyValue.serviceErrorLog.info("Exception in retrieve page ::" + e.getMessage());
							UpdateErrorTable(conn, docIndex,e.getMessage(), docName, tableName, datadefinitionindex);							
						}	
						else if(e.getMessage() != null && e.getMessage().trim().toLowerCase().indexOf("read failed (data offsets exceeds stream size") != -1) // case for minor error
						{
							GetPropertyValue.serviceErrorLog.info("Exception in retrieve page ::" + e.getMessage());
							UpdateErrorTable(conn, docIndex,e.getMessage(), docName, tableName, datadefinitionindex);
						}
						else
						{
							// Any other extraction error, including one with a null message,
							// aborts the check.
							GetPropertyValue.serviceErrorLog.info("Exception in retrieve page ::" + e.getMessage());
							throw new Exception("Exception in retrieve page ::" + e.getMessage());
						}
					}
				}

			}finally
			{
				if (ris != null) {
					ris.close();
				}
				ris = null;
			}
			
		return corruptFlag;
	}


	/**
	 * Builds one report row by following documentindex to parentfolderindex, then to the folder's
	 * data definition, then to its ddt_ table for policy, batch and branch code. It then reads the
	 * upload label from the document's own data definition, given by datadefinitionindex. A
	 * missing row at any step throws, and no row is inserted. SQLExceptions are rethrown
	 * unchanged; all other errors are wrapped.
	 */
	public static void UpdateErrorTable(Connection conn, String docIndex, String errorMessage , String docName, String tableName, int datadefinitionindex	) throws SQLException, Exception {
		
		ResultSet rs = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		ResultSet rs4 = null;
		ResultSet rs5 = null;
		ResultSet rsNamedoc = null;
		int defindex = 0;
		String xmlname = null;
		String documentdataClassName = null;
		ResultSet rsName = null;
		String polfieldindex = null;
		String batchfieldindex = null;
		String bocodefieldindex = null;
		String uploadlabelindex = null;
		String suploadLabel=null;	
		String batchNum=null;
		String boCode=null;
		String docdatadefName="";
		String uploadLabel=null;
		String datadefName="";	
		
		try {
		
			GetPropertyValue.serviceLog.info("With New Jar");
			String getFolIndexQuery = "select parentfolderindex from pdbdocumentcontent where documentindex=" + docIndex ;

			GetPropertyValue.serviceLog.info("getFolIndexQuery=" + getFolIndexQuery);
			rs1 = execQuery(conn, getFolIndexQuery);
			if (rs1 != null && rs1.next()) {
				
				int folderindex = rs1.getInt(1);
				GetPropertyValue.serviceLog.info("folderindex=" + folderindex);
				rs1.close();
				
				String query1 = "select datadefinitionindex from pdbfolder where folderindex=" +folderindex;
				GetPropertyValue.serviceLog.info("query1=" + query1);
				rs = execQuery(conn, query1);
				if (rs != null && rs.next()) {
					int datadefindex = rs.getInt(1);
					GetPropertyValue.serviceLog.info("datadefindex=" + datadefindex);
					rs.close();
					
					String querydatadefName = "select datadefname from pdbdatadefinition where datadefindex="+datadefindex+";";
					GetPropertyValue.serviceLog.info("querydatadefName=" + querydatadefName);
					rsName = execQuery(conn, querydatadefName);
					if(rsName !=null && rsName.next())
					{
						datadefName = rsName.getString(1).toLowerCase().trim();
						GetPropertyValue.serviceLog.info("datadefName=" + datadefName);
						rsName.close();
						
						// A data definition whose lower-cased name contains "error" stores its
						// fields under names prefixed "error-", such as "error-policy number".
						if(datadefName.indexOf("error") !=-1)
						{
							polfieldindex = getDataFieldId(conn, "error-"+ policyNumber, datadefindex);
							batchfieldindex = getDataFieldId(conn, "error-"+ batchNumer, datadefindex);
							bocodefieldindex = getDataFieldId(conn, "error-"+ bocode, datadefindex);
							
						}
						else
						{
							polfieldindex = getDataFieldId(conn, policyNumber, datadefindex);
							batchfieldindex = getDataFieldId(conn, batchNumer, datadefindex);
							bocodefieldindex = getDataFieldId(conn, bocode, datadefindex);
							
						}
						
						// Field indexes become column names. For example, indexes 5, 6 and 7 with
						// definition 12 give "select field_5,field_6,field_7 from ddt_12".
						String query2 = "select field_" + polfieldindex + ",field_"+batchfieldindex+",field_"+bocodefieldindex+" from ddt_" + datadefindex + " where folddocindex=" + folderindex;
						GetPropertyValue.serviceLog.info("query2=" + query2);
						rs2 = execQuery(conn, query2);
						if (rs2 != null && rs2.next()) {
							// getInt returns 0 for an SQL NULL, so a missing policy number is
							// inserted as 0.
							int policyNo = rs2.getInt(1);
							batchNum = rs2.getString(2);
							boCode = rs2.getString(3);
							rs2.close();
							
							String querydocdatadefName = "select datadefname from pdbdatadefinition where datadefindex="+datadefinitionindex+";";
							GetPropertyValue.serviceLog.info("querydocdatadefName=" + querydocdatadefName);
							rsNamedoc = execQuery(conn, querydocdatadefName);
							if(rsNamedoc !=null && rsNamedoc.next())
							{
								docdatadefName = rsNamedoc.getString(1).toLowerCase().trim();
								
								rsNamedoc.close();
								
								// The document's data definition can differ from the folder's, so
								// the "error" prefix rule is applied to it separately.
								if(docdatadefName.indexOf("error") !=-1)
								{
									polfieldindex = getDataFieldId(conn, "error-"+ policyNumber, datadefinitionindex);
									uploadlabelindex = getDataFieldId(conn, "error-"+uploadlabel, datadefinitionindex);
									
									String uploadLabelQuery = "select field_"+ uploadlabelindex +" from ddt_"+datadefinitionindex 
											+" where folddocindex='"+ docIndex+"' and field_"
											+polfieldindex+"='" + policyNo+"'";
									GetPropertyValue.serviceLog.info("queryx_error=" + uploadLabelQuery);
									rs3 = execQuery(conn, uploadLabelQuery);
									if (rs3 != null && rs3.next()) {
									 suploadLabel = rs3.getString(1);
									 GetPropertyValue.serviceLog.info("suploadLabel_error=" + suploadLabel);
									
									 // A null, empty or literal "null" label is stored as "Verify
									 // Manually".
									 if(suploadLabel==null || suploadLabel.equals("") || suploadLabel.equalsIgnoreCase("null")){
										 suploadLabel="Verify Manually";
									 }
									 GetPropertyValue.serviceErrorLog.info("suploadLabel=" + suploadLabel);
									
									}else{
										throw new Exception("Error in fetching uploadlabel.");
									}
								
									
								}
								else
								{
									polfieldindex = getDataFieldId(conn, policyNumber, datadefinitionindex);
									uploadlabelindex = getDataFieldId(conn, uploadlabel, datadefinitionindex);
									String uploadLabelQuery = "select field_"+ uploadlabelindex +" from ddt_"+datadefinitionindex 
											+" where folddocindex='"+ docIndex+"'  and field_"
											+polfieldindex+"='" + policyNo+"'";
									GetPropertyValue.serviceLog.info("queryy_normal=" + uploadLabelQuery);
										
									rs5 = execQuery(conn, uploadLabelQuery);
									if (rs5 != null && rs5.next()) {
										 suploadLabel = rs5.getString(1);
										 GetPropertyValue.serviceLog.info("suploadLabel_normal=" + suploadLabel);
										
										 if(suploadLabel==null || suploadLabel.equals("") || suploadLabel.equalsIgnoreCase("null")){
											 suploadLabel="Verify Manually";
										 }
									
									}else{
										throw new Exception("Error in fetching uploadlabel.");
									}
									
								}
							 
								// Values are positional, so the target table's columns must be in
								// this order: policy, batch, document name, folder, document,
								// timestamp, error message, branch code, upload label. now() is
								// evaluated by the database.
								String query="insert into "+tableName+" values ("+policyNo+",'"+escapeSql(batchNum)+"','"+escapeSql(docName)+"',"+ folderindex + "," +docIndex+ ",now(),'"+escapeSql(errorMessage)+"','"+ escapeSql(boCode)+ "','"+ escapeSql(suploadLabel)+ "');";
								GetPropertyValue.serviceLog.info("Insertquery=" + query);
								
								
								try
								{

									execUpdateQuery(conn, query);

								}catch(Exception e)
								{
										GetPropertyValue.serviceErrorLog.info("Error while inserting the " + tableName);
										
										throw new Exception("Error while inserting the " + tableName);	
								}

							}else
							{
								throw new Exception("Error in fetching datadefname.");
							}
							 
						}
						else 
						{
							throw new Exception("Error in fetching policy number and batch number.");
						}
					}else
					{
						throw new Exception("Error in fetching datadefname.");
					}
					
				} else {
					throw new Exception("Error in fetching datadefinitionindex.");
				}
				
			}  else {

				throw new Exception("Error in fetching folderindex.");
			}
		} catch (SQLException se) {
			GetPropertyValue.serviceErrorLog.info("SQLException occurred while updating error table :" + se.getMessage());
			throw se;
		} catch (Exception e) {
			GetPropertyValue.serviceErrorLog.info("Exception occurred while updating error table :" + e);
			throw new Exception("SQLException occurred while updating error table :" + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (rs2 != null) {
					rs2.close();
				}
				if (rsName != null) {
					rsName.close();
				}
				if (rs3 != null) {
					rs3.close();
				}
				if (rs5 != null) {
					rs5.close();
				}
				if (rsNamedoc != null) {
					rsNamedoc.close();
				}

			} catch (SQLException e) {

				e.printStackTrace();

				GetPropertyValue.serviceErrorLog.error("Finally Block : SQLException Occured --" + e);
			}
		}

	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeSql(String value)
	{
		// String.valueOf turns a null argument into the text "null", so null values are stored as
		// the string null.
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * Returns false only when execUpdateQuery reports -1. Deleting zero rows counts as success.
	 */
	public static boolean deleteFromErrorTable(Connection connection,
			 int documentIndex) {

		
		GetPropertyValue.serviceLog.info("Deleting record from imageverificationreport table where documentIndex="+documentIndex);
	
		
		String Query = "delete from imageverificationreport where " +
							"documentindex="+documentIndex+";";
		
		if (execUpdateQuery(connection, Query) < 0) {

			GetPropertyValue.serviceErrorLog.info("Error occured in deleting record from table - imageverificationreport where documentIndex="+documentIndex);
			
			return false;
		}
		return true;
	}




	/**********************************************************************
	 * Method: getDataFieldId(String fieldname, int DataClassid)
	 * 
	 * Description: This method is used to get field id
	 **********************************************************************/
	public static String getDataFieldId(Connection conn, String FieldName, int DataClassId) throws Exception
	{
		ResultSet rs = null;
		String query1=null;
		String fieldindex = null;
		try

		{
			// The key is a plain concatenation without a separator.
			String key = DataClassId + FieldName;
			

			fieldindex = (String) fieldIds.get(key);

			// A cached empty string is treated as a cache miss and looked up again.
			if (fieldindex == null || fieldindex.equals("")) {

				// The match is a substring LIKE on the lower-cased name, so "policy number" also
				// matches "error-policy number". The first row returned wins.
				query1 = "select A.datafieldindex from pdbglobalindex A INNER JOIN pdbdatafieldstable B ON A.datafieldindex=B.datafieldindex and B.datadefindex=" + DataClassId	+ " and lower(A.datafieldname) like '%" + FieldName + "%'";


				GetPropertyValue.serviceLog.info("query1=" + query1);
				rs = execQuery(conn, query1);
				if (rs != null && rs.next()) {
					fieldindex = rs.getString(1);
					rs.close();
					
					// Only successful lookups are cached; failures throw every time.
					fieldIds.put(key, fieldindex);

				} else {
					throw new Exception("Error in fetching datafieldindex for " + FieldName + " " + DataClassId);
				}
			}

		}

		 catch (SQLException se) {
				GetPropertyValue.serviceErrorLog.info("SQLException occurred while getting datadefinition index :" + se);
	
				throw new Exception("SQLException occurred while getting datadefinition index :" + se.getMessage());
			} catch (Exception e) {
				GetPropertyValue.serviceErrorLog.info("Exception occurred while getting datadefinition index :" + e);
	
				throw new Exception("SQLException occurred while getting datadefinition index :" + e.getMessage());
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
	
					e.printStackTrace();
	
					GetPropertyValue.serviceErrorLog.error("Finally Block : SQLException Occured --" + e);
				}
			}

		return fieldindex;

	}


	/**
	 * Returns false when no output path is configured, on an SQLException, or when a branch copy
	 * fails, which stops the remaining branches. Other errors are wrapped and rethrown. The report
	 * table is not emptied here; deletetempTable does that separately.
	 */
	public static boolean generateOutputFile(Connection connection) throws Exception
	{
		String OutputReportPath = GetPropertyValue.getProperty("outputreportpath");
		if (OutputReportPath == null || OutputReportPath.equalsIgnoreCase("")) {
			GetPropertyValue.serviceErrorLog.info("Output Report Path not configured in configuration :" + OutputReportPath);
			return false;
		}

		GetPropertyValue.serviceLog.info("If Output Report Path directory or file is not created, It will be created now.");

		File FileDir = new File(OutputReportPath);
		// modifyTempFiles joins path and file name with no separator, so it relies on this
		// trailing separator.
		if(!OutputReportPath.endsWith("/"))
			OutputReportPath =  OutputReportPath + File.separator;
		if (!FileDir.exists()) 
		{
			
			GetPropertyValue.serviceLog.info("Directory to Output Report not exists, creating directory " + OutputReportPath);

			if (FileDir.mkdirs()) 
			{
				
				GetPropertyValue.serviceLog.info(OutputReportPath + " directory created successful");

				try {
					
					GetPropertyValue.serviceLog.info("Giving Rights  on " + OutputReportPath + " ");
					
					// Failures of chmod are only printed and do not stop report generation.
					Process p = runTime.exec("chmod 777 "+OutputReportPath);
					p.waitFor();

				} catch (Throwable e) {
					e.printStackTrace();
					System.out.println("Unable to give rights on " + OutputReportPath);
				}
			}

		}

		ResultSet	rs = null;
		String fileName = null;
		
		try
		{
			String branchCode = null;
			// Branch codes are lower-cased in the query, and copyTable compares with
			// lower(branchcode), so the two match. A NULL branch code comes back as null and
			// becomes "branch_null" in the file name.
			String getBranchesQuery = "select distinct(lower(branchcode)) from imageverificationreport;";

			rs = execQuery(connection, getBranchesQuery);
			
			while (rs.next()) 
			{			
				branchCode = rs.getString(1);
				
				String tempFileName = "branch_" + branchCode +"-CorruptedDocDownloadtemp";
				fileName = "branch_" + branchCode +"-CorruptedDocDownload.csv";

				// A branch code containing a path separator is skipped. For example, "a/b" gives a
				// parent directory of branch_a, which is not the report directory.
				if (!isInsideDirectory(FileDir, tempFileName) || !isInsideDirectory(FileDir, fileName))
				{
					GetPropertyValue.serviceErrorLog.info("Report file name for branch code " + branchCode + " does not resolve inside " + OutputReportPath);
					continue;
				}


				// This path gets an extra separator on top of the one added above.
				if(! copyTable(connection, OutputReportPath + File.separator + tempFileName ,"imageverificationreport", branchCode ))
				{
					GetPropertyValue.serviceErrorLog.info("Unable to copy imageverificationreport table to file");
					return false;
				}
				else
					modifyTempFiles(OutputReportPath, tempFileName, fileName );
			}					
			rs.close();
		}
		catch(SQLException se)
		{
			GetPropertyValue.serviceErrorLog.info("SQLException occurred while getting branches for report generation :" + se.getMessage());	
			return false;
		}
		catch(Exception e)
		{
			GetPropertyValue.serviceErrorLog.info("Exception occurred while  getting branches  for report generation :" + e);
			throw new Exception("SQLException occurred while  getting branches  for report generation :" + e.getMessage());
		}
		finally

		{
			try
			{
				if(rs != null)rs.close();						
			}
			catch(SQLException e)
			{
				e.printStackTrace();	
				GetPropertyValue.serviceErrorLog.error("Finally Block : SQLException Occured --" + e);
			}
		}
		
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before checking
	 * that the file's direct parent is dir.
	 */
	private static boolean isInsideDirectory(File dir, String name) throws IOException
	{
		File target = new File(dir, name).getCanonicalFile();
		return dir.getCanonicalFile().equals(target.getParentFile());
	}

	public static boolean copyTable(Connection connection, String fileNameWithPath, 
			String tableName, String branchCode)
			throws Exception 
	{
		String strQuery = "";

		try {

			// PostgreSQL COPY ... TO writes the file from the database server process in
			// tab-separated text format, so the path must exist on the database host.
			strQuery = "COPY (SELECT policynumber,batchnumber,name,folderindex,documentindex,"+ 
							"entrydatetime,uploadlabel,remarks,Status FROM " + tableName +" WHERE lower(branchcode)='"+ escapeSql(branchCode) + "') TO '"+ escapeSql(fileNameWithPath)+"';";
			
			// A failed statement returns -1 from execUpdateQuery, and the method reports false.
			if (execUpdateQuery(connection, strQuery) < 0) 
			{
				GetPropertyValue.serviceErrorLog.info(tableName + " copy failed");
				System.out.println(tableName + " copy failed.");
				return false;
			}

			GetPropertyValue.serviceLog.info("Copying " + tableName + " Completed");

			

		} catch (Exception e) {

			GetPropertyValue.serviceLog.info("Dumping temptable failed :- " + strQuery);
			GetPropertyValue.serviceErrorLog
					.info("Dumping temptable failed :-" + e.getMessage());
			GetPropertyValue.serviceErrorLog
					.info("Dumping temptable failed :- " + e);
			System.out.println("Dumping temptable failed : "
					+ e.getMessage());
		
			return false;

		}
		return true;
		
	}
	
	
	/**********************************************************************
	 * Method: modifyTempFiles
	 * 
	 * Description: This method modified temp files appending number to data and writing it to main file
	 **********************************************************************/

	private static void modifyTempFiles(String TabledumpPath,
			String tempFileName, String fileName) throws IOException {

		BufferedReader br = null;
		int counter = 1;
		String sCurrentLine = null;
		BufferedWriter bw = null;
		File file = null;
		FileWriter fw =null;
		
		// The temp file is read from TabledumpPath plus tempFileName, with no separator added
		// here.
		File fRead = new File( TabledumpPath + tempFileName);

		// A branch with no rows leaves an empty dump, which is deleted, and no CSV is created.
		if (fRead.length() == 0) {

			fRead.delete();
			
			return;
		}
			
		try {

			br = new BufferedReader(new FileReader(fRead));
				
			
			file = new File(TabledumpPath + fileName);
			fw = new FileWriter(file.getAbsoluteFile());
			bw = new BufferedWriter(fw);

			while ((sCurrentLine = br.readLine()) != null) {
								
				// Example: the dump line "123\tB7\tdoc" becomes "1,123,B7,doc" as the first CSV
				// line.
				sCurrentLine = sCurrentLine.replaceAll("\t", ",");
				bw.write(counter + "," + sCurrentLine);
				bw.newLine();
				counter++;
			}

			bw.close();
			br.close();
			fw.close();
			
			if (file.length() == 0) {
				file.delete();
			}
		

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Unable to write report file " + TabledumpPath + fileName + " :- " + e.getMessage(), e);
		} finally {

			try {
				if (br != null) br.close();
				if (bw != null) bw.close();
			} catch (IOException ioe) {
				GetPropertyValue.serviceErrorLog.info("Unable to close report file streams :- " + ioe);
			}
			
			// The temp dump is deleted whether or not the CSV was written.
			if (fRead.delete()) {
				GetPropertyValue.serviceLog.info("Deletion of file begins :- "
						+ TabledumpPath + tempFileName);
				GetPropertyValue.serviceLog.info(TabledumpPath + tempFileName + " Deleted ");
			} else {
				GetPropertyValue.serviceErrorLog
						.info("Unable to Delete file :- " + TabledumpPath
								+ tempFileName);
			}
		
		}
	}

	/**
	 * Empties the whole report table. execUpdateQuery returning 0 counts as success.
	 */
	public static boolean deletetempTable(Connection connection) {

		GetPropertyValue.serviceLog.info("Deleting data from imageverificationreport table");
	
		
		String Query = "TRUNCATE imageverificationreport;";
		
		if (execUpdateQuery(connection, Query) < 0) {

			GetPropertyValue.serviceErrorLog.info("Error occured in truncating table - tempimageverifyreportListAI.");
			
			return false;
		}
		return true;
	}

	 /**********************************************************************
	 * Method: execQuery(Connection con, String query)
	 * 
	 * Description: This method is used to execute query
	 **********************************************************************/
	public static ResultSet execQuery(Connection con, String query) {

		try {

			Statement stmt = con.createStatement();
			// closeOnCompletion closes the statement when the caller closes the returned
			// ResultSet, so callers own that close.
			stmt.closeOnCompletion();

			GetPropertyValue.serviceLog.info("Query is : " + query);

			return stmt.executeQuery(query);

		} catch (SQLException e) {

			e.printStackTrace();

			GetPropertyValue.serviceLog.info("Query failed SQL Exception :- " + query);

			GetPropertyValue.serviceLog.info("Query failed :- " + e.getMessage());

			GetPropertyValue.serviceErrorLog.info("Query stack trace :- " + e);

		} catch (Exception e) {

			
			e.printStackTrace();

			GetPropertyValue.serviceErrorLog.info("Query failed Main Block Exception :- " + e);

		}

		// Every failure is logged and returns null, which is why callers test the ResultSet for
		// null.
		return null;
	}

	/**********************************************************************
	 * Method: execUpdateQuery(Connection con, String query)
	 * 
	 * Description: This method is used to execute Update query
	 **********************************************************************/
	public static int execUpdateQuery(Connection con, String query) {

		Statement stmt = null;
		try {

			stmt = con.createStatement();

			GetPropertyValue.serviceLog.info("Update Query is : " + query);

			// Returns the affected row count. Any exception returns -1 instead, and the statement
			// is closed in every case.
			return stmt.executeUpdate(query);

		} catch (SQLException e) {

			GetPropertyValue.serviceLog.info("Update Query failed :- " + query);

			GetPropertyValue.serviceLog.info("Update Query failed :- " + e.getMessage());

			GetPropertyValue.serviceErrorLog.info("Update Query stack trace :- " + e);

		} catch (Exception e) {

			GetPropertyValue.serviceErrorLog.info("Update Query failed :- " + e);

		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				GetPropertyValue.serviceErrorLog.info("Unable to close statement :- " + e);
			}
		}

		return -1;
	}

	/**
	 * Counts the pages of a TIFF image by walking its chain of IFD offsets.
	 * 
	 * @param stream -- RandomInputStream over the image data
	 * @return number of pages, or -9990 when an IFD offset repeats
	 */
	private static final int getPageCount(RandomInputStream stream) throws IOException, NGIMException
	{
			int iIFDOffSet = 0;
			int iPageCount = 0;

			//Now check for valid Header
			iIFDOffSet = checkTiffHeader(stream);
			// Holds every IFD offset seen so far, starting with the first; a repeated offset means
			// the chain loops.
			List<Integer> list = new ArrayList<Integer>();
			list.add(iIFDOffSet);

			// An offset of 0 ends the chain.
			while (iIFDOffSet != 0)
			{
					iPageCount++;
					stream.setCurrentPosition(iIFDOffSet);
					try
					{
						 iIFDOffSet = findNextPageOffset(stream);
						if(!list.contains(iIFDOffSet))
							list.add(iIFDOffSet);
						else
						{
							stream.close();
							return -9990; // repeated IFD offset: wang tiff/corrupt
						}
					}
					catch(NGIMException e)
					{
						// The IFD being read is not counted. Example: if page 2's IFD is cut off
						// or points to itself, the count goes 2 → 1 and 1 is returned.
						if(e.getErrorCode() == -7007) // end of data reached
						{
							iPageCount--;
							return iPageCount;
						}
						throw e;
					}
			}
			return iPageCount;
	}

	/**
	 * Validates the TIFF byte order and version header.
	 * 
	 * @param InStream
	 * @return offset of the first IFD
	 */
	private static int checkTiffHeader(RandomInputStream InStream) throws NGIMException, IOException
	{
			if(InStream == null)
			{
			 throw new NGIMException(-7036); // no input stream
			}
		
			int LocalNextIfdOffset = 0;
			InStream.setCurrentPosition(0);
			byte Byte1 = (byte)InStream.read(), Byte2 = (byte)InStream.read();

			/**********************Now Check for Intel/Motorolla format********************/
			if((Byte1 == 0x49 && Byte2 == 0x49) || (Byte1 == 0x4D && Byte2 == 0x4D))
			{
				// "II" selects little-endian reads for the rest of the stream; "MM" leaves the
				// stream's default order.
				if(Byte1==0x49 && Byte2==0x49)
					InStream.setLEReadFormat();

				// TIFF requires the value 42 right after the byte order mark, followed by the
				// 4-byte offset of the first IFD.
				int version = InStream.readShort();

				if(version == 42)
					LocalNextIfdOffset = InStream.readInt();
				else
					throw new NGIMException(-8002);
			}
			else
			{
				throw new NGIMException(-8001,"Image data given is not of a tiff file.");
			}
				return LocalNextIfdOffset;
	}

	/**
	 * Reads the offset of the next IFD from the IFD at the current position.
	 * 
	 * @param InStream
	 * @return offset of the next IFD
	 */
	private static int findNextPageOffset(RandomInputStream InStream) throws IOException, NGIMException
	{
			if(InStream == null)
			{
			 throw new NGIMException(-7036); // no input stream
			}
	
			// Saved so the stream can be put back and the self-pointing check can compare against
			// it.
			int initialPosition = InStream.getCurrentPosition();
			int iCurIfdOffset = 0;
			short sTagsInPage = 0;
	
			try
			{
					sTagsInPage = InStream.readShort();
			}
			catch(EOFException e)
			{
				throw new NGIMException(-7007);
			}
			
			try
			{
				// An IFD is a 2-byte tag count, then 12 bytes per tag, then the next offset. For
				// example, an IFD at 8 with 10 tags has its next offset at 8 + 2 + 120 = 130.
				InStream.setCurrentPosition(initialPosition + 2 + sTagsInPage*12);
				iCurIfdOffset = InStream.readInt();
			}
			catch(EOFException e)
			{
				throw new NGIMException(-7007);
			}
			
			// an IFD pointing to itself ends the chain
			if( initialPosition == iCurIfdOffset)
			{
					throw new NGIMException(-7007);
			}
	
			// Restores the position to the IFD start, so the caller's stream is left where it was.
			InStream.setCurrentPosition(initialPosition);
	
			return iCurIfdOffset;
	}
}
