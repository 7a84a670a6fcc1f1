/*
 * Builds and holds a lookup table from transaction names to paths, read from every
 * CallRedirection*.xml file in the ngdbini folder of the configuration location. The single
 * instance is created when the class loads, but the table stays null until setReference runs.
 * setReference joins all matching files into one XML string and stores each Transaction element's
 * Name and Path. getTransactionClass and getTransactionList then read that table, so setReference
 * must be called first.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class CallRedirectionProperty {
	/**
	 * The one shared instance, created by the static block below and returned by getReference.
	 */
	private static CallRedirectionProperty CallRedirectionpool;
	private Hashtable htransactiontable;
	private String PropPath;

	/**
	 * The base directory is the configured location when OmniConfigLocator reports a status of
	 * true, otherwise the process working directory.
	 */
	private CallRedirectionProperty() {
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		if (!configInstance.getStatus()) {
			PropPath = System.getProperty("user.dir");
		} else {
			PropPath = configInstance.getLocation("Omni_Config_Location");// setting the path of configuration
		}
	}

	static {
		CallRedirectionpool = new CallRedirectionProperty();
	}

	public void setReference() throws IOException {
		try {
			int ch = 0;
			int nooftransactions = 0;
			String line;
			StringBuilder callRedirectionXml = new StringBuilder();
			// Made canonical so the folder and file paths built below are absolute; this can throw
			// IOException.
			PropPath = new File(PropPath).getCanonicalPath();
			/* Custom Filter Start */

			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// The match is case-sensitive: "CallRedirectionMain.xml" is accepted,
					// "callredirection.xml" is not.
					return name.startsWith("CallRedirection") && name.endsWith(".xml");
				}
			};
			
			File dir = new File(PropPath + File.separator + "ngdbini");
			String[] files = dir.list(filter);
			// list returns null when the folder is missing or is not a directory; this is reported
			// as FileNotFoundException, which the catch below logs and rethrows.
			if (files == null) {
				throw new FileNotFoundException(dir.getPath());
			}
			
			/* Find list of all CallRedirection*.xml Files */

			for (int i = 0; i < files.length; i++) {
				BufferedReader br = new BufferedReader(
						new FileReader((PropPath + File.separator + "ngdbini" + File.separator + files[i])));

				do// read line by line to get whole configuration into a String
				// Buffer
				{
					line = br.readLine();
					if (line != null) {
						// Lines are appended without line breaks, and all files go into the same
						// builder, so the parser sees the Transaction elements of every file as
						// one document.
						callRedirectionXml.append(line);
					}
				} while (line != null);
				br.close();
			}
			/* This is for generating all TransactionObjects */
			
			 XMLParser toparse = new XMLParser(callRedirectionXml.toString());
			 // A fresh table on each call, so calling setReference again rebuilds it from the
			 // files instead of merging.
			 htransactiontable = new Hashtable();
			 nooftransactions = toparse.getNoOfFields("Transaction");
			 String strtran = toparse.getFirstValueOf("Transaction");
			 setTranObject(strtran);
			 // The first element is read before the loop, so the loop runs count minus one times:
			 // with 3 Transaction elements it reads the first, then 2 more.
			 while (nooftransactions > 1) {
			 	strtran = toparse.getNextValueOf("Transaction");
			 	setTranObject(strtran);
			 	nooftransactions--;
			 }
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
			throw e;
		}
	}

	public static CallRedirectionProperty getReference() {
		return CallRedirectionpool;
	}

	private void setTranObject(String strtran) {
		XMLParser tparser = new XMLParser(strtran);
		String trnname = tparser.getValueOf("Name");
		String trnPath = tparser.getValueOf("Path");
		try {
			// Keys are trimmed and upper-cased with the English locale; a name repeated across
			// files keeps the last Path read.
			htransactiontable.put(trnname.trim().toUpperCase(Locale.ENGLISH), trnPath.trim());
		} catch (NoSuchElementException exp) {
			throw exp;
		}
	}

	public String getTransactionClass(String transname) {
		// The lookup name is normalised the same way, so " payIn " finds the key "PAYIN"; an
		// unknown name returns null.
		return ((String) htransactiontable.get(transname.trim().toUpperCase(Locale.ENGLISH)));
	}

	public Hashtable getTransactionList() {
		// Returns the live table itself, so changes made by the caller affect later lookups.
		return htransactiontable;
	}
}
