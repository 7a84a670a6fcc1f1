package com.garlevel.omni.jts.externalInterfaces;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An external interface of a work item (a tool whose data the work item carries): it reads and
 * writes its own data for the process and activity in the request.
 */
public abstract class WFExternalInterface
{
	private final ConcurrentHashMap<String, Date> served = new ConcurrentHashMap<>();

	public abstract String getExternalData(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException;

	public abstract String setExternalData(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException;

	/**
	 * Whether the process definition changed since this interface last served it (true the first
	 * time); the check records the process's current modification time.
	 */
	protected boolean isCacheExpired(Connection con, XMLParser parser) throws java.sql.SQLException
	{
		String engine = parser.getValueOf("EngineName");
		int processDefId = Integer.parseInt(parser.getValueOf("ProcessDefinitionID").trim());
		Date modified = CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, processDefId);
		Date last = modified == null ? null : served.put(engine + "#" + processDefId, modified);
		return modified == null || last == null || modified.after(last);
	}
}
