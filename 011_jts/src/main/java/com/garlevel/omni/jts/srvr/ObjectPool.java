/*
 * Abstract pool that lends out objects made by subclasses. checkOut reuses an idle object that
 * passes validateExt, or creates one while below max. checkIn takes the object back and sometimes
 * trims idle objects toward min. locked maps lent objects, and unlocked maps idle ones, to the
 * time they changed state.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ObjectPool
{
	protected long min, max, expirationTime;

	private Hashtable locked, unlocked;
	private Long lastcleanup;

	ObjectPool()
	{
		locked = new Hashtable();
		unlocked = new Hashtable();
		lastcleanup= new Long(System.currentTimeMillis());
	}

	abstract Object create() throws JTSException;
	abstract boolean validate(Object o) throws JTSException;
	abstract boolean validateExt(Object o) throws JTSException;
	abstract void expire(Object o);
	
	/**
	 * Null from getObject means no idle object passed validation and the pool already holds max
	 * objects; this becomes error -1017.
	 */
	synchronized Object checkOut() throws JTSException 
	{
		Object o = null;
		try
		{
			o = getObject();
			if(o == null)
			{
				JTSSQLError sqlError = new JTSSQLError("-1017");
				throw new JTSException(-1017,sqlError.getMessage());
			}
			return o;
		}
		catch(JTSException ex)
		{
			throw ex;
		}
	}

	synchronized void checkIn(Object o) throws JTSException
	{
		Long now = new Long(System.currentTimeMillis());
		boolean isvalid = validate(o);
		// An invalid object is expired but, if it was lent, still goes back to the idle table. A
		// later validateExt or cleanUp drops it.
		if(!isvalid)
			expire(o);
			
		if(locked.remove(o) != null)
		{
			unlocked.put(o, now);
			int lockedCount = locked.size(), unlockedCount = unlocked.size();
			o = null;
			// Cleanup runs when idle objects exist, the total exceeds min, and more than
			// expirationTime milliseconds have passed since the last cleanup.
			if(unlockedCount > 0 && ((lockedCount + unlockedCount) > min) && (now - lastcleanup) > expirationTime)
			{
				lastcleanup = now;
				cleanUp();
			}
		}
		else
		{
			JTSSQLError sqlError = new JTSSQLError("-1012");		
			throw new JTSException(-1012,sqlError.getMessage());
		}
	}
	
	/**
	 * Unlike checkIn, this discards the object instead of reusing it, ignores unknown objects, and
	 * is not synchronized.
	 */
	void checkIn2(Object o) throws JTSException
	{
		Long now = new Long(System.currentTimeMillis());
		if(o != null)
			{
				expire(o);
				locked.remove(o);
			}
		o = null;
		int lockedCount = locked.size(), unlockedCount = unlocked.size();
		if(unlockedCount > 0 && ((lockedCount + unlockedCount) > min) && ((now - lastcleanup) > expirationTime))
		{
			lastcleanup = now;
			cleanUp();
		}
	}
	
	synchronized void cleanUp() throws JTSException
	{
		int lockedCount = locked.size();
		int unlockedCount = unlocked.size();
		
		if((lockedCount + unlockedCount) > min)
		{
			Object o = null;		
			Enumeration e = unlocked.keys();
			if(e.hasMoreElements())
			{
				// Removes total minus min idle objects, capped at the idle count, in table order
				// rather than by age. With min 2, 3 lent and 4 idle, all 4 go.
				for(int i=0; (i < ((lockedCount + unlockedCount) - min) && i < unlockedCount); i++)
				{
					o = e.nextElement();
					expire(o);
					unlocked.remove(o);
				}
			}
			e = null;
			o = null;
		}
	}
	
	private Object getObject() throws JTSException
	{
		Long time = new Long(System.currentTimeMillis());
		Object o = null;
		if(unlocked.size() > 0)
		{
			Enumeration e = unlocked.keys();
			while(e.hasMoreElements())
			{
				o = e.nextElement();
				if(validateExt(o))
				{
					unlocked.remove(o);
					locked.put(o, time);
					break;
				}
				else
				{
					expire(o);
					unlocked.remove(o);
					o = null;
				}
			}
			e = null;
		}

		// For example, with max 5, 3 lent and 2 idle objects that both fail validateExt, both are
		// expired, the total falls to 3, and a new object is created.
		if(o == null && (locked.size() + unlocked.size()) < max)
		{
			o = create();
			locked.put(o, time);
		}

		time = null;
		return(o);
	}
}
