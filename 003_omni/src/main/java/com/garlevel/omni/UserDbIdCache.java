/*
 * Keeps a user database id in a properties table that is backed by a file, so a session id can be
 * reused across runs. setFile must run first. It records the file path, creates the file if it is
 * absent, loads the file into a fresh shared instance, and reports whether a non-blank USERDBID
 * entry is present. Later writes through setProperty or remove rewrite the whole file at that
 * path.
 */
package com.garlevel.omni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class UserDbIdCache extends Properties{

	private static final long serialVersionUID = -1079397065135665775L;
	private static String cacheFileLocation = null;
	private static UserDbIdCache userDbIdFile = new UserDbIdCache() ;
	
	public static boolean setFile(String filePath) throws NGException
	{
		String strUserDbId ="";
		
		//cache file Object
		userDbIdFile = null;
		// Replacing the shared instance means that any reference taken from getReference before
		// this call still points at the old table.
		userDbIdFile = new UserDbIdCache();
		
		LogMessages.statusLog.info("filePath"+filePath);
			cacheFileLocation = filePath;
			
			File cacheFile = new File (cacheFileLocation);
			
			//if file does not exists, create file
			try {
				if (!cacheFile.exists())
					cacheFile.createNewFile();
			} catch (IOException e) {
				LogMessages.statusLog.info("Error Occured!! Printing Stack Trace in Error Log");
				LogMessages.errorLog.info("Error Occured!! ", e);
				return false;
			}
			
			try {
				InputStream inputStream = new BufferedInputStream (new FileInputStream(cacheFileLocation));
				userDbIdFile.load(inputStream);
				// The entry is read with the exact upper-case key, so an entry written in another
				// case counts as missing and makes this method return false.
				strUserDbId = (String)userDbIdFile.get("USERDBID");		
				
				if (strUserDbId == null || strUserDbId.equalsIgnoreCase("")) {
					inputStream.close();
					return false;
				}
			} catch (IOException ex1) {
				LogMessages.errorLog.info("Error Occured!! Printing Stack Trace ", (ex1));
				throw (new NGException("Error Occured!! "+ex1.getMessage()));
				}

				
			return true;
	}
	
	public Object setProperty (String value)
	{
		// The key is fixed, so this overload always sets USERDBID and then rewrites the file with
		// every entry in the table.
		Object previousValue = super.setProperty("USERDBID", value);
		
		try{
                        
			OutputStream outputStream = new BufferedOutputStream (new FileOutputStream(cacheFileLocation));
			store(outputStream,"UserDbId Caching.");
			outputStream.flush();
			outputStream.close();
			}catch(IOException exx){}
		
		return previousValue;
	}
	
	public static UserDbIdCache getReference()
	{
		return userDbIdFile;
	}
	/*
	*@returns String of key matching the argument, key is case insensitive
	*/
	public synchronized String getProperty(String key)
	{
		// Upper-casing makes lookups case-insensitive only for keys stored in upper case, which is
		// how setProperty and setProperty's key constant store them.
		return super.getProperty(key.toUpperCase());
	}
	/*
	*Removes the property
	*@param key(Case Insensitive)
	*/
	public synchronized Object remove(String key)
	{
		Object removedValue = super.remove(key.toUpperCase());
		try{
			OutputStream outputStream = new BufferedOutputStream (new FileOutputStream(cacheFileLocation));
			store(outputStream,"USERDBID");
				
			outputStream.flush();
			outputStream.close();
			}catch(IOException exx){}
		return removedValue;
	}
}
