/*
 * Carries the outcome of one bind attempt between the authentication classes and their callers: a
 * numeric status (0 until set), the open directory context on success, and the exception or
 * message behind a failure. close releases the context when one is held and logs any error while
 * doing so rather than throwing it.
 */
package com.garlevel.omni.jts.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class ConnectDS 
{
	public int iStatus = 0;
	public DirContext ctx = null;
	public Exception exception;
	public String message;
	
	static final Logger hookLogger = Logger.getLogger("HookLog");
	
	public void setContext(DirContext ctx) 
	{
		this.ctx = ctx;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception e) {
		exception = e;
	}

	public DirContext getContext() 
	{
		return ctx;		
	}

	public void setStatus(int status) 
	{
		iStatus = status;
	}
	
	public int getStatus() 
	{
		return iStatus;
	}

	public void close() 
	{
		try 
		{
			if (ctx != null) {
				ctx.close();				
			}
		} catch (NamingException ne) {
			hookLogger.error("NamingException while closing DIRContext object ", ne);
			
		} catch (Exception e) {
			hookLogger.error("Exception while closing DIRContext object ", e);
		
		}finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception e) {
				hookLogger.error("Exception while closing DIRContext object finally ", e);				
			}
		}

	}
}
