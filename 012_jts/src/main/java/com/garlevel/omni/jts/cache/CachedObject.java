package com.garlevel.omni.jts.cache;

import java.sql.Connection;

/**
 * One cached value of a cabinet, built by its subclass (named in getCacheObject calls) from the
 * database on first use and again after it is set expired.
 */
public abstract class CachedObject
{
	private Object data;
	private boolean expired = true;

	/** Reads the value for the key (null when there is none). */
	protected abstract Object create(Connection con, String engine, int processDefId, String key) throws Exception;

	synchronized CachedObject load(Connection con, String engine, int processDefId, String key) throws Exception
	{
		if (expired)
		{
			data = create(con, engine, processDefId, key);
			expired = false;
		}
		return this;
	}

	public Object getData() { return data; }

	public void setExpired(boolean expired) { this.expired = expired; }
}
