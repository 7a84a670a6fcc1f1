package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

/** The cabinets' cached objects, one per engine, process, cache class and key. */
public class CachedObjectCollection
{
	private static final CachedObjectCollection reference = new CachedObjectCollection();
	private final ConcurrentHashMap<String, CachedObject> objects = new ConcurrentHashMap<>();

	public static CachedObjectCollection getReference() { return reference; }

	public CachedObject getCacheObject(Connection con, String engine, int processDefId, String className, String key)
	{
		String id = engine + "#" + processDefId + "#" + className + "#" + key;
		try
		{
			CachedObject obj = objects.get(id);
			if (obj == null)
			{
				obj = (CachedObject) Class.forName(className).getDeclaredConstructor().newInstance();
				CachedObject old = objects.putIfAbsent(id, obj);
				if (old != null)
					obj = old;
			}
			return obj.load(con, engine, processDefId, key);
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engine, "Cache " + className + " " + key, e);
			throw new IllegalStateException(e);
		}
	}
}
