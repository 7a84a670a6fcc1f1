/*
 * Sends a client request XML to a remote EJB service through NGOEjbInterface and returns the XML
 * reply, or an error reply built by NGOExceptionHandler. Unlike the admin client, the naming
 * context and ctxFlag are static, so the context opened by one instance is shared with later ones,
 * as is the static cached home. The constructor fills env from NGODBClientProp;
 * getClientServiceHandler reopens the context from env when ctxFlag is false, looks up the home
 * only when none is cached, and creates a new handler per call, which ngoExecuteCall removes in
 * its finally block.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOClientServiceHandler;
import com.garlevel.omni.jts.txn.NGOClientServiceHandlerHome;

import java.rmi.NoSuchObjectException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NGOEjbApi implements NGOEjbInterface
{
	/**
	 * Shared by all instances; set to null along with ctxFlag when a failure closes it.
	 */
	private static Context ctx = null;
	/**
	 * Once one instance has set this, later constructors fill env from the first server entry only
	 * and reuse the shared context.
	 */
	private static boolean ctxFlag = false;
	/**
	 * Per instance, used by getClientServiceHandler to reopen the shared context.
	 */
	private Properties env = null;
	private String strProviderURL = null;
	private NGODBClientProp clientProp = null;
	private static NGOClientServiceHandlerHome clientServiceHandlerHome = null;

	public NGOEjbApi()
	{
		try
		{
			String urlPkgPrefix = null;
			String strApplicationUserPwd = null;
			clientProp = NGODBClientProp.getReference();
			env = new Properties();
			String strJndiName = clientProp.getJndiServerName();
			String[] strJndiNameLists = null;
			String strEjbContextProperty = clientProp.getEjbContextProperty();
			String strApplicationUser = clientProp.getApplicationUser();
			strApplicationUserPwd = clientProp.getApplicationUserPwd();
			if(strJndiName.indexOf(",")!=-1){
				// Try each configured JNDI host until a context is created
				strJndiNameLists=strJndiName.split(",");
				for(int i=0;i<=strJndiNameLists.length-1;i++){
					// For the first instance ctxFlag is false, so hosts are tried in order until
					// one context opens.
					if(!ctxFlag || env.isEmpty()){
						strJndiName = strJndiNameLists[i];
						// Every host but the last gets no port: for "hostA,hostB" with port 1099
						// the URLs are providerUrl+"hostA", then providerUrl+"hostB:1099".
						if(i!=strJndiNameLists.length-1){
							strProviderURL = clientProp.getProviderUrl() + strJndiName;
						}else{
							strProviderURL = clientProp.getProviderUrl()+strJndiName+":"+clientProp.getJndiServerPort();
						}
						env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
						env.put(Context.PROVIDER_URL, strProviderURL);
						urlPkgPrefix = clientProp.getUrlPackagePrefix();
						if(!urlPkgPrefix.equals("")){
							env.put("java.naming.factory.url.pkgs", urlPkgPrefix);
							String partitionName=clientProp.getPartitionName();
							if(partitionName.equals("")){
								partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
								env.put("jnp.partitionName", partitionName);
							}else{
								env.put("jnp.partitionName", partitionName);
							}
						}
						if(!strEjbContextProperty.equals(""))
						{
							env.put("jboss.naming.client.ejb.context", true);
						}
						if(!strApplicationUser.equals("") && !strApplicationUserPwd.equals(""))
						{
							env.put(Context.SECURITY_PRINCIPAL, strApplicationUser);
							env.put(Context.SECURITY_CREDENTIALS, strApplicationUserPwd);
						}
						try
						{
							// A context left by an earlier instance is reused as is; only a null
							// one triggers a new InitialContext.
							if(ctx == null)
							{
								ctx = new InitialContext(env);
							}  
						}
						catch(NamingException ne)
						{
							// Failure is only logged, so the loop tries the next host with
							// overwritten env keys.
							DatabaseTransactionServer.clientExceptionLog.debug("",ne);
						}
						catch(Exception e)
						{
							DatabaseTransactionServer.clientExceptionLog.debug("",e);
						}
						if(ctx == null)
						{
							ctxFlag = false;
						}
						else
						{
							ctxFlag = true;
						}
					}
				}
			}else{
				// Single host: provider URL and factory are added only when configured, otherwise
				// InitialContext uses its own defaults.
				if(!clientProp.getProviderUrl().equals("")){
					strProviderURL = clientProp.getProviderUrl()+clientProp.getJndiServerName()+":"+clientProp.getJndiServerPort();
					env.put(Context.PROVIDER_URL, strProviderURL);
				}
				if(!clientProp.getJndiContextFactory().equals("")){
					env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
				}
				urlPkgPrefix = clientProp.getUrlPackagePrefix();
				if(!urlPkgPrefix.equals("")){
					env.put("java.naming.factory.url.pkgs", urlPkgPrefix);
					String partitionName=clientProp.getPartitionName();
					if(partitionName.equals("")){
						partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
						env.put("jnp.partitionName", partitionName);
					}else{
						env.put("jnp.partitionName", partitionName);
					}
				}
				if(!strEjbContextProperty.equals(""))
				{
					env.put("jboss.naming.client.ejb.context", true);
				}
				if(!strApplicationUser.equals("") && !strApplicationUserPwd.equals(""))
				{
					env.put(Context.SECURITY_PRINCIPAL, strApplicationUser);
					env.put(Context.SECURITY_CREDENTIALS, strApplicationUserPwd);
				}
				// Reuses the shared context when one exists; a NamingException here skips to the
				// outer catch, which only logs.
				if(ctx == null)
				{
					ctx = new InitialContext(env);
				}  
				if(ctx == null)
				{
					ctxFlag = false;
				}
				else
				{
					ctxFlag = true;
				}
			}
			// Cleared in both branches, but skipped when an exception is thrown above.
			clientProp = null;
		}
		catch(NamingException ne)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",ne);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
		}
	}

	@Override
	public String ngoExecuteCall(String strInputXML)
	{
		NGOClientServiceHandler clientServiceHandler = null;
		String strReturn = new String();
		// "<Option>" is 8 characters, so "<Option>X</Option>" yields "X"; both tags must be
		// present, since this runs outside the try and a missing tag throws to the caller.
		String strOption = strInputXML.substring(strInputXML.indexOf("<Option>")+8,strInputXML.indexOf("</Option>"));
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		try
		{
			try
			{
				clientServiceHandler = getClientServiceHandler();
			}
			catch(Exception e)
			{
				// Drop the cached home and context, then retry once
				if(clientServiceHandlerHome != null) 
				{
					clientServiceHandlerHome = null;
					// Not guarded here: if close throws, the outer catches handle it and no retry
					// happens.
					ctx.close();
					// Nulling the static context makes later constructors and
					// getClientServiceHandler open a new one.
					ctx = null;
					ctxFlag = false;
				}
				// Only Exception is retried; an Error leaves the method, as no catch here handles
				// Error.
				clientServiceHandler = getClientServiceHandler();
			}
			strReturn = clientServiceHandler.execute(strInputXML);
			endTime = System.currentTimeMillis();
		}
		catch(NoSuchObjectException noe)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",noe);
			// NoSuchObjectException must precede Exception; clearing the home makes the next call
			// look it up again. Reply uses type "3" and code -1044.
			clientServiceHandlerHome = null;
			endTime = System.currentTimeMillis();
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("3",new JTSSQLError("-1044").getMessage() ,"-1044","NGOEjbApi : "+strOption, ""),strOption);
		}
		catch(NamingException ne)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",ne);
			endTime = System.currentTimeMillis();
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("1",new JTSSQLError("-1042").getMessage() ,"-1042","NGOEjbApi : "+strOption, ""),strOption);
		}
		catch(ClassCastException ce)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",ce);
			endTime = System.currentTimeMillis();
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();						
			// Raised when narrowing finds an object of another type; reported with type "2" and
			// code -1043.
			return oExceptionHandler.HandleException(new JTSException("2",new JTSSQLError("-1043").getMessage() ,"-1043","NGOEjbApi : "+strOption, ""),strOption);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
			// A disconnected remote reference invalidates the cached home and context
			if(e.getMessage()!=null && e.getMessage().equalsIgnoreCase("Object reference no longer valid (Disconnected)")) 
			{
				try 
				{
					if(clientServiceHandlerHome != null) 
					{
						clientServiceHandlerHome = null;
						// Both the shared context and its flag are reset so the next call
						// reconnects; failures here are only logged.
						ctx.close();
						ctx = null;
						ctxFlag = false;
					}
				} 
				catch (Exception ex) 
				{
					DatabaseTransactionServer.clientExceptionLog.debug("",ex);
				}
			}
			endTime = System.currentTimeMillis();
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();						
			// Reported with the exception's own message, type "4" and code -1000.
			return oExceptionHandler.HandleException(new JTSException("4",e.getMessage() ,"-1000","NGOEjbApi : "+strOption, ""),strOption);
		}
		finally
		{
			try
			{
				if (clientServiceHandler != null)
				{
					// Runs after the catch returns too, so every handler that was created is
					// removed; a failing remove is only logged.
					clientServiceHandler.remove();
					clientServiceHandler = null;
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.clientExceptionLog.debug("",e);
			}
		}
		return strReturn;
	}

	/**
	 * Returns a new handler from the cached home, first creating the shared context from this
	 * instance's env if ctxFlag is false and looking up the home if none is cached; failures
	 * propagate.
	 */
	public NGOClientServiceHandler getClientServiceHandler() throws Exception
	{
		NGOClientServiceHandler clientServiceHandler = null;
		Object home;
		if(!ctxFlag)
		{
			ctx = new InitialContext(env);
			if(ctx == null)
			{
				ctxFlag = false;
			}
			else
			{
				ctxFlag = true;
			}
		}
		if(clientServiceHandlerHome == null)
		{
			clientProp = NGODBClientProp.getReference();
			// The lookup name is read fresh from NGODBClientProp each time the home is looked up.
			home = ctx.lookup(clientProp.getClientLookUpName());
			clientProp = null;
			clientServiceHandlerHome = (NGOClientServiceHandlerHome)PortableRemoteObject.narrow(home,NGOClientServiceHandlerHome.class);
		}
		clientServiceHandler = (NGOClientServiceHandler)PortableRemoteObject.narrow((clientServiceHandlerHome.create()),NGOClientServiceHandler.class);
		return clientServiceHandler;
	}
}
