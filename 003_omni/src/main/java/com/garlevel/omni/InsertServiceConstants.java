/*
 * Fixed texts for CSV and image check failures. The image texts start with a space or " : " so
 * that they read as suffixes after a file name.
 */
package com.garlevel.omni;

public interface InsertServiceConstants 
{
	String CSV_0_BYTES="Size of CSV file is 0 bytes";
	String COLUMNS_LESS="No. of Columns Less than 3 in CSV file is Invalid";
	String POLICY_NUMBER_INVALID="Policy Number is Invalid";
	String DOCODE_INVALID="Division Code is Invalid";
	String IMAGE_0_BYTES=" : Size of Image File is 0 bytes";
	String IMAGE_TYPE_INVALID=" is not a valid file type. Only BMP,JPEG,TIFF,GIF,PNG are permitted";
	String IMAGE_EXT_MISSING=" does not contain any extension";
	String IMAGE_NOT_FOUND=" Not Found";
	String IMAGE_PATH_NOT_FOUND=" Path Not Found";
	String IMAGE_CONVERT_FAIL=" Failed to Convert To TIF";
	String ERROR_INSERT_TABLE="Error occured while Inserting Record in Table";
}
