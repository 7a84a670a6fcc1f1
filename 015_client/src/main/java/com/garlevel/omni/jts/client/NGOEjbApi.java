/*
 * Gives client code one entry point that sends an XML request to a remote service-handler EJB and
 * returns its XML reply. The constructor builds JNDI properties from NGODBClientProp and creates
 * the shared InitialContext, trying the servers of a comma-separated list in order until one
 * succeeds. ngoExecuteCall reads the Option value from the request and obtains a handler through
 * getClientServiceHandler, which looks up and caches the home interface once and creates a fresh
 * handler per call. It then runs execute and removes the handler. Failures become error XML
 * through NGOExceptionHandler, and some failures clear the cached home and context so a later call
 * rebuilds them.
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

/**************************************************************************/
/* Acts as an interface for client side methods and parameters which are  */
/* used to perform different operations on database.                      */
/**************************************************************************/
public class NGOEjbApi implements NGOEjbInterface
{
	/**
	 * The context and its flag are static, so every instance shares them. Only the first instance
	 * to succeed creates the context, and later ones reuse it until a failed call closes it. env
	 * is per instance, and getClientServiceHandler rebuilds the context from the calling
	 * instance's env.
	 */
	private static Context ctx;
	private Properties env = null;
	/**
	 * Every place that closes the shared context sets this back to false, which makes the next
	 * getClientServiceHandler call create a new context.
	 */
	private static boolean ctxFlag;
	private String strProviderURL = null;
	
	private NGODBClientProp clientProp = null;
	
	/**
	 * Cached for all instances after the first successful lookup; the stale-connection failure
	 * paths in ngoExecuteCall set it to null so the next call looks it up again.
	 */
	private static NGOClientServiceHandlerHome clientServiceHandlerHome = null;

	/*******************************************NGOEJBDBApi**************************************************/
/*
Description			: to initialize the 	javax.naming.Context class object
					  the InitialContext is shared and created only once
*/
/***********************************************************************************************/
	
	public  NGOEjbApi()
	{
		try
		{
			clientProp =  NGODBClientProp.getReference();
			env = new Properties();
			
			String jndiServerName = null;
			jndiServerName = clientProp.getJndiServerName();
			
			// A comma in the server name selects failover mode: servers are tried in list order
			// until a context is created.
			if(jndiServerName.indexOf(",")!=-1)
			{
				String[] JBossServers=jndiServerName.split(",");
				
				for(int i=0;i<=JBossServers.length-1;i++)
				{	
					/**
					* This if condition is used to check the InitialContext. If in between the loop, 
					* an InitialContext object is created then the loop is exited
					**/
					if(ctxFlag==true && !env.isEmpty())
						break;
					
					// On the first pass env is still empty, so the check above cannot break even
					// when another instance already set ctxFlag; the first server's URL then stays
					// in env and any later pass breaks at once.
					String server = JBossServers[i];
					if(i!=JBossServers.length-1)
						strProviderURL = clientProp.getProviderUrl()+server;
					else
						strProviderURL = clientProp.getProviderUrl()+server+":"+clientProp.getJndiServerPort();	
				
					env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
					env.put(Context.PROVIDER_URL, strProviderURL);
					String UrlPackagePrefix = clientProp.getUrlPackagePrefix();
					
					// URL packages and jnp.partitionName are set only when UrlPackagePrefix is
					// non-empty; an empty PartitionName setting falls back to the
					// jboss.partition.name system property, then to DefaultPartition.
					if((UrlPackagePrefix.equals("")) == false) 
      			{ 
      			    env.put("java.naming.factory.url.pkgs", UrlPackagePrefix);
      			
      			    	String hostname = clientProp.getPartitionName();
      			      	if ((hostname.equals(""))) 
      			        {
      			           	String partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");      
      			           	env.put("jnp.partitionName", partitionName);
      			        } 
      			        else 
      			        {
      			           	env.put("jnp.partitionName", hostname);
      			        }
      			  }
					try
					{
						/** 
						 * If ctx is null then initialize ctx. 
						 **/
						if(ctx==null)
						{
								// Once any instance has created the shared context, later
								// instances and later servers in the list leave it untouched.
								ctx = new InitialContext(env);
						}
					}
					catch(NamingException NEX)
					{
						// The failure is only logged, and the loop moves on to the next server
						// with ctx still null.
						DatabaseTransactionServer.clientExceptionLog.debug("", NEX);
					}
					catch(Exception e)
					{
						DatabaseTransactionServer.clientExceptionLog.debug("", e);
					}
					
					if(ctx==null)
						ctxFlag=false;
					else
						ctxFlag=true;
				}
				JBossServers=null;
			}
			else
			{
				strProviderURL = clientProp.getProviderUrl()+clientProp.getJndiServerName()+":"+clientProp.getJndiServerPort();
				env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
				env.put(Context.PROVIDER_URL, strProviderURL);
				String UrlPackagePrefix = clientProp.getUrlPackagePrefix();
				// Same prefix and partition rules as in the failover branch.
				if((UrlPackagePrefix.equals("")) == false) 
      			{ 
      			   env.put("java.naming.factory.url.pkgs", UrlPackagePrefix);
      			      
      			     	String hostname = clientProp.getPartitionName();
      			     	if ((hostname.equals(""))) 
      			     	{
      			         	String partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");      
      			         	env.put("jnp.partitionName", partitionName);
      			     	} 
      			     	else 
      			     	{
      			         	env.put("jnp.partitionName", hostname);
      			     	}
      			}
				if(ctx==null)
				{
						// A NamingException here skips the flag update below and is logged by the
						// outer catch, leaving ctxFlag as it was.
						ctx = new InitialContext(env);
				}		
				
				if(ctx==null)
					ctxFlag=false;
				else
					ctxFlag=true;
			}
			clientProp = null;
		}
		catch(NamingException NEX)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", NEX);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		}
	}

	/*******************************************ngoExecuteCall**************************************************/
	/*
	Description       		: to execute the specified method
	*/
	/***********************************************************************************************/

	public String ngoExecuteCall(String strInputXML)
	{
		NGOClientServiceHandler ngoEJBServiceHandler = null;
		long nTimeIn = 0;
		long nTimeOut = 0;
		String calledOperation = new String();
		String result;

		// 8 is the length of "<Option>", so the value starts just after the opening tag; for
		// <Option>GetDoc</Option> the indexes are 8 and 14, giving GetDoc. This runs outside the
		// try, so a request without </Option> throws StringIndexOutOfBoundsException to the caller
		// instead of returning error XML.
		int iOptionStartIndex = strInputXML.indexOf("<Option>") + 8;
		int iOptionEndIndex = strInputXML.indexOf("</Option>");
		String strOption = strInputXML.substring(iOptionStartIndex,
				iOptionEndIndex);

		nTimeIn = System.currentTimeMillis();
		
		try
		{
			try
			{
				ngoEJBServiceHandler = getClientServiceHandler();
			}
			catch(Exception e)
			{
				// drop the cached home and context, then retry once
				if(clientServiceHandlerHome != null)
				{
					// The reset happens only if a home was cached; otherwise the retry runs
					// against the current context state.
					clientServiceHandlerHome = null;
					ctx.close();
					ctx = null;
					ctxFlag = false;
				}
				
				// An exception from this single retry, or from ctx.close above, goes to the outer
				// catches below.
				ngoEJBServiceHandler = getClientServiceHandler();
			}
			
			result = ngoEJBServiceHandler.execute(strInputXML);
			
			nTimeOut = System.currentTimeMillis();
		}
		catch(NoSuchObjectException RMIEX)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", RMIEX);
						
			// Only the cached home is dropped here, so the next call repeats the lookup while
			// keeping the context; the reply carries code -1044.
			clientServiceHandlerHome = null;
			nTimeOut = System.currentTimeMillis();
			NGOExceptionHandler ngoExcepHandler = new NGOExceptionHandler();
			JTSSQLError sqlError = new JTSSQLError("-1044");
			JTSException jtsException = new JTSException("3", sqlError
					.getMessage(), "-1044", "NGOEjbApi : " + strOption, "");
			String strXMLResult = ngoExcepHandler.HandleException(
					jtsException, strOption);
			ngoExcepHandler = null;
			sqlError = null;
			jtsException = null;			
			return strXMLResult;
		}
		catch(javax.naming.NamingException NEX)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", NEX);
						
			nTimeOut = System.currentTimeMillis();
			NGOExceptionHandler ngoExcepHandler = new NGOExceptionHandler();
			// Naming failures map to -1042, and neither the home nor the context is reset on this
			// path.
			JTSSQLError sqlError = new JTSSQLError("-1042");
			JTSException jtsException = new JTSException("1", sqlError
					.getMessage(), "-1042", "NGOEjbApi : " + strOption, "");
			String strXMLResult = ngoExcepHandler.HandleException(
					jtsException, strOption);
			ngoExcepHandler = null;
			sqlError = null;
			jtsException = null;
			return strXMLResult;
		}
		catch(java.lang.ClassCastException CCEX)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", CCEX);
						
			nTimeOut = System.currentTimeMillis();
			NGOExceptionHandler ngoExcepHandler = new NGOExceptionHandler();
			// A ClassCastException, such as PortableRemoteObject.narrow throws when an object is
			// not of the expected type, maps to -1043.
			JTSSQLError sqlError = new JTSSQLError("-1043");
			JTSException jtsException = new JTSException("2", sqlError
					.getMessage(), "-1043", "NGOEjbApi : " + strOption, "");
			String strXMLResult = ngoExcepHandler.HandleException(
					jtsException, strOption);
			ngoExcepHandler = null;
			sqlError = null;
			jtsException = null;			
			return strXMLResult;
		}
		catch(java.lang.Exception EX)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", EX);
						
			// Only this exact disconnect message, compared without regard to case, resets the
			// cached home and context; any other exception keeps them. Errors while closing are
			// logged and do not change the reply.
			if("Object reference no longer valid (Disconnected)".equalsIgnoreCase(EX.getMessage()))
			{
				try
				{
					if(clientServiceHandlerHome != null)
					{
						clientServiceHandlerHome = null;
						ctx.close();
						ctx = null;
						ctxFlag = false;
					}
				}
				catch (Exception e) 
				{
					DatabaseTransactionServer.clientExceptionLog.debug("", e);
				}	
			}
			
			nTimeOut = System.currentTimeMillis();
			NGOExceptionHandler ngoExcepHandler = new NGOExceptionHandler();
			// Every other failure uses code -1000 and carries the exception's own message.
			JTSException jtsException = new JTSException("4", EX.getMessage(),
					"-1000", "NGOEjbApi : " + strOption, "");
			String strXMLResult = ngoExcepHandler.HandleException(
					jtsException, strOption);
			ngoExcepHandler = null;
			jtsException = null;			
			return strXMLResult;
		}
		finally
		{
			try
			{
				// Each call creates its own handler, so it is removed here on every outcome; a
				// failing remove is only logged and does not change what is returned.
				if(ngoEJBServiceHandler != null){
					ngoEJBServiceHandler.remove();
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.clientExceptionLog.debug("", e);
			}
		}
	// Reached only when execute succeeded, since every catch above returns its own error XML.
	return result;
   }

	/*******************************************GetClientServiceHandler**************************************************/
	/*
	Description       		: initiates the EJBServiceHandler 
	*/
	/***********************************************************************************************/
		
	public NGOClientServiceHandler getClientServiceHandler() throws  Exception
	{
			Object ref;
			// Builds the context from this instance's env and replaces the shared ctx for all
			// instances.
			if(ctxFlag == false)
			{
					ctx = new InitialContext(env);
				
				if(ctx==null)
					ctxFlag=false;
				else
					ctxFlag=true;
			}
			
			// The lookup by ClientLookUpName and the narrow to the home type run only while no
			// home is cached; later calls go straight to create until a failure path clears it.
			if(clientServiceHandlerHome == null)
			{
				clientProp = NGODBClientProp.getReference();
				ref = ctx.lookup(clientProp.getClientLookUpName());
				clientProp = null;
				clientServiceHandlerHome = (NGOClientServiceHandlerHome) PortableRemoteObject.narrow(ref, NGOClientServiceHandlerHome.class);
			}
			
			// Each call asks the home for a new handler, so the caller holds its own instance;
			// ngoExecuteCall removes it in its finally block.
			return (NGOClientServiceHandler) PortableRemoteObject.narrow( clientServiceHandlerHome.create(), NGOClientServiceHandler.class);
	}	
}
