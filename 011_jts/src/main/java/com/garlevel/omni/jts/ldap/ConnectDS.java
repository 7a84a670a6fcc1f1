/*
 * Holds a directory context and an integer status that callers set and read, and closes that
 * context with any failure logged to HookLog instead of thrown.
 */
package com.garlevel.omni.jts.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class ConnectDS
{
	public int iStatus;
	public DirContext ctx;
	static final Logger hookLogger = Logger.getLogger("HookLog");
	public ConnectDS()
	{
		iStatus = 0;
		ctx = null;
	}	
	public void setContext( DirContext ldapContext)
	{
		ctx = ldapContext;
	}	
	public DirContext getContext()
	{
		return ctx;
	}	
	public void setStatus(int status )
	{
		iStatus = status;
	}
	public int getStatus()
	{
		return iStatus;
	}
	/**
	 * Exceptions from closing are logged and swallowed, so callers never see them; ctx keeps its
	 * reference after closing.
	 */
	public void close()
	{
		try
		{
			if ( ctx != null )
				ctx.close();
		}
		catch (NamingException ne)
		{
			hookLogger.error("NamingException while closing DIRContext object ", ne);
		}
		catch (Exception e)
		{
			hookLogger.error("Exception while closing DIRContext object ", e);
		} 
		finally
		{
			try
			{
				if ( ctx != null )
					ctx.close();				
			}
			catch (Exception exe)
			{
				hookLogger.error("Exception while closing DIRContext object finally ", exe);
			}
		}
	}
}
