/*
 * Lazily built singleton holding the activity type table that WFActivityFactory uses to turn an
 * ActivityType id into a class name; each entry is a WFActivityInfo with an id, a name and a class
 * name. The first getReference call reads ACTIVITY.XML through regInfo.readFile. Unless regInfo
 * reports an internal service, it first looks for the file as a class-loader resource or in the
 * working directory, and when neither exists it writes a default file listing the built-in types.
 * No method here changes the table after read fills it, since register and unregister have empty
 * bodies.
 */
package com.garlevel.omni.wf.data.activity;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class WFActivityXML
{
	/**
	 * A relative name, used by found as a class-loader resource name and as a working-directory
	 * path, by createDefaultFile as the output path, and by read as the argument to readFile.
	 */
	private String activityFileName = "ACTIVITY.XML";
	private String activityXml = null;
	private Hashtable activities = null;
	private WFActivityInfo activity = null;

	private static WFActivityXML activityXML = null;

	private WFActivityXML(PSRegInfo regInfo)
	{
		activities = new Hashtable();
		read(regInfo);
	}

	/**
	 * Synchronized so that concurrent first calls build a single table; the regInfo passed on
	 * later calls is ignored. If the constructor throws, activityXML stays null and the next call
	 * tries the read again.
	 */
	public static synchronized WFActivityXML getReference(PSRegInfo regInfo)
	{
		if(activityXML == null)
		{
			activityXML = new WFActivityXML(regInfo);
		}
		return activityXML;
	}

	/**
	 * Lookup is an exact match on the stored key string; an id the table lacks gives null, which
	 * load in WFActivityFactory turns into a logged ClassNotFoundException.
	 */
	public String getClassName(String id)
	{
		WFActivityInfo activity = null;
		activity = (WFActivityInfo)activities.get(id);
		if(activity != null)
		{
			return activity.getClassName();
		}
		return null;
	}

	public void register(String id, String className)
	{
	}

	public void unregister(String id)
	{
	}

	public int count()
	{
		return activities.size();
	}

	public Enumeration list()
	{
		return activities.elements();
	}

	private void read(PSRegInfo regInfo)
	{
		XMLParser parser = null;
		WFXmlList activityList = null;
		// Internal services skip the existence check and the default-file write, and rely on
		// readFile alone.
		if(!regInfo.getInternalServiceFlag()) createIfNotFound(regInfo);
		try
		{
			activityXml = regInfo.readFile(activityFileName);
		}
		catch (IOException ex)
		{
			PSUtility.writeErr(ex,regInfo);
			// The read error is logged and rethrown unchecked, so the constructor fails and no
			// half-built table is stored as the singleton.
			throw new UncheckedIOException(ex);
		}
		parser = new XMLParser(activityXml.toString());
		activityList = parser.createList("Activities","Activity");
		activityList.reInitialize();
		while(activityList.hasMoreElements())
		{
			// Each Activity element must carry id, name and classname children, the same names
			// that createDefaultFile writes.
			activity = new WFActivityInfo(activityList.getVal("id"),
										  activityList.getVal("name"),
										  activityList.getVal("classname")
										  );
			// A later entry with the same id replaces the earlier one.
			activities.put(String.valueOf(activity.getId()), activity);
			activityList.skip();
		}
	}

	/**
	 * Write failures are only logged; read then still calls readFile on the same name.
	 */
	private void createIfNotFound(PSRegInfo regInfo)
	{
		if(!found(regInfo))
		{
			try
			{
				createDefaultFile();
			}
			catch (UnsupportedEncodingException ex)
			{
				PSUtility.writeErr(ex, regInfo);
			}
			catch (IOException ex)
			{
				PSUtility.writeErr(ex, regInfo);
			}

		}
	}

	/**
	 * Checks the class path first, then the working directory; a missing file is logged through
	 * writeErr before false is returned, even though createIfNotFound goes on to write the default
	 * file.
	 */
	private boolean found(PSRegInfo regInfo)
	{
		URL url = getClass().getClassLoader().getResource(activityFileName);
		if (url != null)
		{
			return true;
		}

		try
		{
			// Opening and closing the file is enough to show that it exists; nothing is read.
			FileInputStream fileIn = new FileInputStream(activityFileName);
			fileIn.close();
			return true;
		}
		catch(FileNotFoundException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			return false;
		}
		catch(IOException ex)
		{
			// the file could be opened, only closing it failed
			return true;
		}
	}

	/**
	 * Writes the default table as the Activity elements that read expects, with ids 1 to 7, 10, 11
	 * and 18 to 29. Ids 11, 19 and 21 to 29 all use the generic WFActivityImpl class, while the
	 * others name their own type classes.
	 */
	private void createDefaultFile() throws UnsupportedEncodingException,IOException
	{
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0f);
		generator.writeStartTag("Activities");

		generator.writeStartTag("Activity");
		generator.writeElement("id","1");
		generator.writeElement("name","INTRODUCTION");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFIntroduction");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","2");
		generator.writeElement("name","EXIT");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFExit");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","3");
		generator.writeElement("name","DISCARD");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFDiscard");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","4");
		generator.writeElement("name","HOLD");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFHold");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","5");
		generator.writeElement("name","DISTRIBUTE");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFDistribute");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","6");
		generator.writeElement("name","COLLECT");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFCollect");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","7");
		generator.writeElement("name","DECISION");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFDecision");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","10");
		generator.writeElement("name","CUSTOM");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFCustom");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","11");
		generator.writeElement("name","QUERY");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","18");
		generator.writeElement("name","SUBPROCESS");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFSubProcess");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","19");
		generator.writeElement("name","JMSPUBLISHER");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
		generator.writeEndTag("Activity");
		
		generator.writeStartTag("Activity");
		generator.writeElement("id","20");
		generator.writeElement("name","EXPORT");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.type.WFExport");
		generator.writeEndTag("Activity");

		generator.writeStartTag("Activity");
		generator.writeElement("id","21");
		generator.writeElement("name","JMSSUBSCRIBER");
		generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
		generator.writeEndTag("Activity");

				generator.writeStartTag("Activity");
				generator.writeElement("id","22");
				generator.writeElement("name","WEBSERVICEINVOKER");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");

				generator.writeStartTag("Activity");
				generator.writeElement("id","23");
				generator.writeElement("name","JMSRESPONSECONSUMER");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeStartTag("Activity");
				generator.writeElement("id","24");
				generator.writeElement("name","SOAPREQUESTCONSUMER");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeStartTag("Activity");
				generator.writeElement("id","25");
				generator.writeElement("name","SOAPRESPONSECONSUMER");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeStartTag("Activity");
				generator.writeElement("id","26");
				generator.writeElement("name","SOAPREPLY");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeStartTag("Activity");
				generator.writeElement("id","27");
				generator.writeElement("name","ONMESSAGE");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");

				generator.writeStartTag("Activity");
				generator.writeElement("id","28");
				generator.writeElement("name","ONALARM");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeStartTag("Activity");
				generator.writeElement("id","29");
				generator.writeElement("name","SAPADAPTER");
				generator.writeElement("classname","com.garlevel.omni.wf.data.activity.WFActivityImpl");
				generator.writeEndTag("Activity");
				
				generator.writeEndTag("Activities");		
				FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(activityFileName);
			// The generated text is encoded as UTF-8, which is why UnsupportedEncodingException is
			// declared.
			fout.write(generator.getXml().toString().getBytes("UTF-8"));
			fout.flush();
			fout.close();
			// Clearing fout after a successful close keeps the finally block from closing it
			// again; that block closes the stream only when an exception left fout set.
			fout = null;
			generator = null;
		}
		finally{
			if(fout != null) fout.close();
			fout = null;
			generator = null;			
		}
	}
}
