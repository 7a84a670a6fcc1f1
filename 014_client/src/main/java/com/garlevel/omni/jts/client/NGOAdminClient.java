/*
 * Sends an admin request XML to a remote EJB service and returns its XML reply, or an error reply
 * built by NGOExceptionHandler when the call fails. The constructor builds JNDI environment
 * properties from the NGODBClientProp settings and tries to open a naming context, trying
 * comma-separated hosts in order until one succeeds. ngoExecuteCall gets a new handler through
 * getAdminServiceHandler, which reopens the context when ctxFlag is false and looks up the home
 * only when the static cached home is null. Some failures clear the cached home or context so a
 * later call looks them up again, and each handler obtained is removed when the call ends.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOAdminServiceHandler;
import com.garlevel.omni.jts.txn.NGOAdminServiceHandlerHome;

import java.rmi.NoSuchObjectException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NGOAdminClient 
{
	/**
	 * Per-instance context, unlike the static home below; it is replaced rather than shared when
	 * reopened.
	 */
	private Context ctx = null;
	/**
	 * True once a context has been created; set false after the context is closed so
	 * getAdminServiceHandler builds a new one from env.
	 */
	private boolean ctxFlag = false;
	private NGODBClientProp clientProp;
	/**
	 * Kept so getAdminServiceHandler can rebuild the context; in the multi-host case it holds the
	 * settings of the last host tried.
	 */
	private Properties env;
	private String strProviderURL;
	/**
	 * Static, so one looked-up home serves every instance even though each instance has its own
	 * context; cleared on failures so the next call looks it up again.
	 */
	private static NGOAdminServiceHandlerHome adminServiceHandlerHome = null;

	public NGOAdminClient() {
		try {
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
				// Every host but the last gets no port: for "hostA,hostB" with port 1099 the URLs
				// are providerUrl+"hostA", then providerUrl+"hostB:1099".
				for(int i=0;i<=strJndiNameLists.length-1;i++){
					// Once a context exists, the remaining hosts are skipped.
					if(!ctxFlag){
						strJndiName = strJndiNameLists[i];
						if(i!=strJndiNameLists.length-1){
							strProviderURL = clientProp.getProviderUrl() + strJndiName;
						}else{
							strProviderURL = clientProp.getProviderUrl()+strJndiName+":"+clientProp.getJndiServerPort();
						}
						env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
						env.put(Context.PROVIDER_URL, strProviderURL);
						urlPkgPrefix = clientProp.getUrlPackagePrefix();
						// The partition is set only with a URL package prefix; an empty configured
						// partition falls back to the jboss.partition.name system property, then
						// "DefaultPartition".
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
						// Credentials are added only when both user and password are non-empty.
						if(!strApplicationUser.equals("") && !strApplicationUserPwd.equals(""))
						{
							env.put(Context.SECURITY_PRINCIPAL, strApplicationUser);
							env.put(Context.SECURITY_CREDENTIALS, strApplicationUserPwd);
						}
						try
						{
							if(ctx == null)
							{
								ctx = new InitialContext(env);
							}  
						}
						catch(NamingException ne)
						{
							// Failure is only logged, so the loop moves to the next host; env.put
							// there overwrites the same keys.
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
				// A NamingException here jumps to the outer catch; the constructor never throws,
				// so a failed context shows only as ctxFlag staying false.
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
				clientProp = null;
			}
		}
		catch(NamingException e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
		}
	}

	public String ngoExecuteCall(String strInputXML)
	{
		NGOAdminServiceHandler adminServiceHandler = null;
		NGOExceptionHandler oExceptionHandler = null;
		String strReturn = new String();
		// "<AdminOption>" is 13 characters, so "<AdminOption>X</AdminOption>" yields "X"; both
		// tags must be present, and this runs outside the try, so a bad input throws to the
		// caller.
		String strOption = strInputXML.substring(strInputXML.indexOf("<AdminOption>")+13,strInputXML.indexOf("</AdminOption>"));
		try 
		{
			try 
			{
				adminServiceHandler = getAdminServiceHandler();
			} 
			catch(Exception e) 
			{
				DatabaseTransactionServer.clientExceptionLog.debug("Exception while trying to create ejb object. Retrying..",e);
				// The context is closed and the flag cleared only when a home was cached;
				// otherwise the retry reuses the current context.
				if(adminServiceHandlerHome != null) 
				{
					adminServiceHandlerHome = null;
					if(ctx != null) ctx.close();
					ctxFlag = false;
				}
				// Single retry; a second failure goes to the outer catches below.
				adminServiceHandler = getAdminServiceHandler();
			}
			catch(Error e) 
			{
				DatabaseTransactionServer.clientExceptionLog.debug("Error while trying to create ejb object. Retrying..",e);
				if(adminServiceHandlerHome != null) 
				{
					adminServiceHandlerHome = null;
					if(ctx != null) ctx.close();
					ctxFlag = false;
				}
				adminServiceHandler = getAdminServiceHandler();
			} 
			strReturn = adminServiceHandler.execute(strInputXML);
		}
		catch(NoSuchObjectException noe) 
		{
			// NoSuchObjectException must be caught before Exception; clearing the home makes the
			// next call look it up again. Reply uses type "3" and code -1044.
			DatabaseTransactionServer.clientExceptionLog.debug("",noe);
			adminServiceHandlerHome = null;
			oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("3",new JTSSQLError("-1044").getMessage() ,"-1044","NGOAdminClient : "+strOption, ""),strOption);
		}
		catch(NamingException e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
			oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("1",new JTSSQLError("-1042").getMessage() ,"-1042","NGOAdminClient : "+strOption, ""),strOption);
		}
		catch(ClassCastException e) 
		{
			// Raised when narrowing finds an object of another type; reported with type "2" and
			// code -1043, the same as an Error.
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
			oExceptionHandler = new NGOExceptionHandler();						
			return oExceptionHandler.HandleException(new JTSException("2",new JTSSQLError("-1043").getMessage() ,"-1043","NGOAdminClient : "+strOption, ""),strOption);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
			// A disconnected remote reference invalidates the cached home and context
			if(e.getMessage()!=null && 
					(e.getMessage().equalsIgnoreCase("Object reference no longer valid (Disconnected)"))) 
			{
				try 
				{
					if(adminServiceHandlerHome != null) 
					{
						adminServiceHandlerHome = null;
						// ctx is not nulled, but ctxFlag false makes the next
						// getAdminServiceHandler create a fresh context.
						ctx.close();
						ctxFlag = false;
					}
				} 
				catch(Exception ex) 
				{
					DatabaseTransactionServer.clientExceptionLog.debug("",ex);
				}
			}
			oExceptionHandler = new NGOExceptionHandler();						
			// Any other exception is reported with its own message, type "4" and code -1000.
			return oExceptionHandler.HandleException(new JTSException("4",e.getMessage() ,"-1000","NGOAdminClient : "+strOption, ""),strOption);
		}
		catch(Error e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("",e);
			oExceptionHandler = new NGOExceptionHandler();						
			return oExceptionHandler.HandleException(new JTSException("2",new JTSSQLError("-1043").getMessage() ,"-1043","NGOAdminClient : "+strOption, ""),strOption);
		}
		finally
		{
			try 
			{
				if (adminServiceHandler != null) 
				{
					// finally also runs after a catch returns, so every handler that was created
					// is removed; a failing remove is only logged.
					adminServiceHandler.remove();
					adminServiceHandler = null;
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
	 * Returns a new handler from the cached home, first creating a context from env if ctxFlag is
	 * false and looking up and narrowing the home if none is cached; all failures propagate to the
	 * caller.
	 */
	public NGOAdminServiceHandler getAdminServiceHandler() throws Exception, Error
	{
		NGOAdminServiceHandler adminServiceHandler = null;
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
		if(adminServiceHandlerHome == null)
		{
			clientProp = NGODBClientProp.getReference();
			// The lookup name is read fresh from NGODBClientProp each time the home is looked up.
			home = ctx.lookup(clientProp.getAdminLookUpName());
			clientProp = null;
			adminServiceHandlerHome = (NGOAdminServiceHandlerHome)PortableRemoteObject.narrow(home,NGOAdminServiceHandlerHome.class);
		}
		adminServiceHandler = (NGOAdminServiceHandler)PortableRemoteObject.narrow((adminServiceHandlerHome.create()),NGOAdminServiceHandler.class);
		return adminServiceHandler;
	}
}
