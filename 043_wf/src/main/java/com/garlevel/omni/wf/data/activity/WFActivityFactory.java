/*
 * Builds WFActivity objects from activity XML: the ActivityType value is looked up in the
 * WFActivityXML table to get a class name, and that class is instantiated by reflection through
 * its constructor taking PSRegInfo. create runs createIfNotFound, which calls load only on a cache
 * miss and then calls get, and finally passes the XML to the new activity's set. The static
 * instanceList keeps the first instance built for each type id. get always reflects on that cached
 * instance's class to build a fresh object, so the cached one is never handed out. Failures are
 * logged with regInfo and come back as a null result.
 */
package com.garlevel.omni.wf.data.activity;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class WFActivityFactory
{
	/**
	 * Keyed by the ActivityType string, it holds one instance for each type that loaded and
	 * nothing for types that failed, so a failed type is tried again on every create.
	 */
	private static Hashtable instanceList = new Hashtable();
	
	/**
	 * Returns null when the XML cannot be parsed or the activity cannot be built; the error is
	 * logged with regInfo.
	 */
	public static WFActivity create(String xml, PSRegInfo regInfo)
	{
		XMLParser parser = new XMLParser(xml);
		WFActivity activity = null;
		String Id = null;
		try
		{	
			Id = parser.getStringValueOf("ActivityType",0, Integer.MAX_VALUE, true, "0");
			// Only the fresh instance returned here receives the XML; when the factory gives null,
			// set is skipped and null is returned as is.
			activity = createIfNotFound( Id, regInfo);
			if (activity != null)
			{
				activity.set(xml);
			}
			parser = null;
		}
		catch (XMLParseException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			parser = null;
		}
		finally
		{
			parser = null;
		}
		return activity;
	}
	
	private static WFActivity createIfNotFound(String Id, PSRegInfo regInfo)
	{
		if(!found(Id))
		{
			load(Id, regInfo);				
		}
		return get(Id, regInfo);
	}
	
	private static void load(String Id, PSRegInfo regInfo)
	{
		Class cmd = null;
		Constructor construct = null;
		Object cmdObj = null;
		
		try
		{
			// The class name comes from the id table read from ACTIVITY.XML. An id the table does
			// not list is logged as a class not found, and nothing is cached for it.
			String className = WFActivityXML.getReference(regInfo).getClassName(Id);
			if (className == null)
				throw new ClassNotFoundException("No class for activity type " + Id);
			cmd = Class.forName(className);
			 
			// Every class named in the table needs a public constructor taking PSRegInfo; without
			// one, NoSuchMethodException is logged and the type is not cached.
			construct = cmd.getConstructor(new Class[] {com.garlevel.omni.wf.ps.PSRegInfo.class});
			cmdObj = construct.newInstance(new Object[] {regInfo});
			instanceList.put(Id, cmdObj);
			
			cmd = null;
			construct = null;
			cmdObj = null;
		}
		catch (IllegalAccessException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			cmd = null;
			construct = null;
			cmdObj = null;
		}
		catch (InstantiationException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			cmd = null;
			construct = null;
			cmdObj = null;			
		}
		catch (ClassNotFoundException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			cmd = null;
			construct = null;
			cmdObj = null;
		}
		catch (InvocationTargetException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			cmd = null;
			construct = null;
			cmdObj = null;
		}
		catch (NoSuchMethodException ex)
		{
			PSUtility.writeErr(ex, regInfo);
			cmd = null;
			construct = null;
			cmdObj = null;
		}
		finally
		{
			cmd = null;
			construct = null;
			cmdObj = null;
		}
	}
	
	private static boolean found(String Id)
	{
		return instanceList.containsKey(Id);
	}
	
	/**
	 * On the first request for a type the constructor runs twice, once in load for the cache and
	 * once here. Any reflection failure is logged and leaves cmdObj null, so null is returned.
	 */
	private static WFActivity get(String Id, PSRegInfo regInfo)
	{
		Class cmd = null;
		Constructor construct = null;
		Object cmdObj = null;
		
		if (!found(Id))
		{
			return null;
		}
		
		try
		{
			// a fresh instance of the cached activity's class is returned on each call
			cmd = ((WFActivity)instanceList.get(Id)).getClass();
									
 			construct = cmd.getConstructor(new Class[] {com.garlevel.omni.wf.ps.PSRegInfo.class});
			cmdObj = construct.newInstance(new Object[] {regInfo});
		}
		catch (IllegalAccessException ex)
		{
			PSUtility.writeErr(ex, regInfo);
		}
		catch (InstantiationException ex)
		{
			PSUtility.writeErr(ex, regInfo);
		}
		catch (InvocationTargetException ex)
		{
			PSUtility.writeErr(ex, regInfo);
		}
		catch (NoSuchMethodException ex)
		{
			PSUtility.writeErr(ex, regInfo);
		}
			
		return (WFActivity) cmdObj;
	}
}
