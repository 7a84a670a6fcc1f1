/*
 * Sends an XML request to a remote session bean found through JNDI and returns the bean's XML
 * reply. The constructor builds one static naming context, shared by all instances, from settings
 * read from NGODBClientProp; when a comma-separated server list is configured, it probes each host
 * with serverListening and uses the first one that yields a context. ngoExecuteCall gets a handler
 * through getClientServiceHandler, which rebuilds the context while ctxFlag is false and caches
 * the looked-up home statically. It then calls execute and removes the handler in a finally block.
 * Failures become error XML through NGOExceptionHandler, and some of them clear the cached home or
 * context so a later call looks them up again.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOClientServiceHandler;
import com.garlevel.omni.jts.txn.NGOClientServiceHandlerHome;

import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NGOEjbApi implements NGOEjbInterface {
    /**
     * Shared by every instance; a non-null context is kept rather than replaced, so a new context
     * is only built when none exists.
     */
    private static Context ctx = null;
    /**
     * True once ctx holds a context. While it is false, getClientServiceHandler rebuilds the
     * context, and the constructor's loop moves on to the next server.
     */
    private static boolean ctxFlag = false;
    private Properties env = null;
    private String strProviderURL = null;
    private NGODBClientProp clientProp = null;
    /**
     * Holds the home from the first successful lookup; error paths reset it to null so the next
     * request looks it up again.
     */
    private static NGOClientServiceHandlerHome clientServiceHandlerHome = null;
    boolean checkServer = false;

    public NGOEjbApi() {
        String strJndiName=null, strJndiPort=null;
        String[] strJndiNameLists=null,strJndiPortLists=null;
        String strEjbContextProperty=null,urlPkgPrefix=null,strApplicationUser=null,strApplicationUserSecretWord=null;
        try {
            clientProp = NGODBClientProp.getReference();
            strJndiName = clientProp.getJndiServerName();
            strJndiPort = clientProp.getJndiServerPort();
            strEjbContextProperty = clientProp.getEjbContextProperty();
            strApplicationUser = clientProp.getApplicationUser();
            strApplicationUserSecretWord = clientProp.getApplicationUserPwd();
            // A comma means the names and ports are parallel lists matched by index, so names
            // "a,b" with ports "1099,1100" try a:1099 and then b:1100. A port list shorter than
            // the name list, or a non-numeric port, throws, and the outer catch logs it and leaves
            // ctx null.
            if(strJndiName.indexOf(",") != -1){
            // Multiple servers configured: use the first one that accepts a connection
            strJndiNameLists = strJndiName.split(",");
            strJndiPortLists = strJndiPort.split(",");
            for (int i = 0;i <= strJndiNameLists.length-1;i++){
                // Once a server has yielded a context, the remaining entries are skipped.
                if(!ctxFlag){
                env = new Properties();
                strJndiName = strJndiNameLists[i];
                strJndiPort = strJndiPortLists[i];
                checkServer = serverListening(strJndiName, Integer.parseInt(strJndiPort));
                if (!checkServer) {
                    ctxFlag=false;
                }else{
                // The URL is the configured provider prefix followed by host:port, so host a with
                // port 1099 gives the prefix plus "a:1099".
                strProviderURL = clientProp.getProviderUrl()+strJndiName+":"+strJndiPort;

                env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
                env.put(Context.PROVIDER_URL, strProviderURL);

                urlPkgPrefix = clientProp.getUrlPackagePrefix();
                // Partition settings are added only when a URL package prefix is configured. An
                // empty partition name falls back to the jboss.partition.name system property, and
                // then to DefaultPartition.
                if (!urlPkgPrefix.equals("")) {
                    env.put(Context.URL_PKG_PREFIXES, urlPkgPrefix);
                    String partitionName = clientProp.getPartitionName();
                    if (partitionName.equals("")) {
                        partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
                        partitionName = encodeForLDAP(partitionName);
                        env.put("jnp.partitionName", partitionName);
                    } else {
                        env.put("jnp.partitionName", partitionName);
                    }
                }

                if (!strEjbContextProperty.equals("")) {
                    env.put("jboss.naming.client.ejb.context", true);
                }

                // Credentials go into the environment only when both the user and the password are
                // non-empty.
                if (!strApplicationUser.equals("") && !strApplicationUserSecretWord.equals("")) {
                    env.put(Context.SECURITY_PRINCIPAL,strApplicationUser);
                    env.put(Context.SECURITY_CREDENTIALS,strApplicationUserSecretWord);
                }
                try {
                    if (ctx == null)
                        ctx = new InitialContext(env);
                } catch (NamingException ne) {
                    // A failure for this server is logged and swallowed, so the loop can go on to
                    // the next server.
                    ctx = null;
                    env = null;
                    DatabaseTransactionServer.clientExceptionLog.debug("",ne);
                } catch (Exception e) {
                    ctx = null;
                    env = null;
                    DatabaseTransactionServer.clientExceptionLog.debug("",e);
                }
                
                if (ctx == null) {
                    ctxFlag = false;
                } else {
                    ctxFlag = true;
                }
                }
            }
            }
        }else{
                // In the single-server branch no reachability probe is made, and the provider URL
                // and the context factory are each put into the environment only when they are
                // configured.
                env = new Properties();

                if (!clientProp.getProviderUrl().equals(""))	{
                    strProviderURL = clientProp.getProviderUrl()+clientProp.getJndiServerName()+":"+clientProp.getJndiServerPort();
                    env.put(Context.PROVIDER_URL, strProviderURL);
                }

                if (!clientProp.getJndiContextFactory().equals("")){
                    env.put(Context.INITIAL_CONTEXT_FACTORY, clientProp.getJndiContextFactory());
                }

                urlPkgPrefix = clientProp.getUrlPackagePrefix();
                if (!urlPkgPrefix.equals(""))
                {
                    env.put(Context.URL_PKG_PREFIXES, urlPkgPrefix);
                    String partitionName = clientProp.getPartitionName();
                    if (partitionName.equals("")) {
                        partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
                        partitionName = encodeForLDAP(partitionName);
                        env.put("jnp.partitionName", partitionName);
                    } else {
                        env.put("jnp.partitionName", partitionName);
                    }
                }

                if (!strEjbContextProperty.equals(""))
                    env.put("jboss.naming.client.ejb.context", true);
                
                if (!strApplicationUser.equals("") && !strApplicationUserSecretWord.equals("")) {
                    env.put(Context.SECURITY_PRINCIPAL,strApplicationUser);
                    env.put(Context.SECURITY_CREDENTIALS,strApplicationUserSecretWord);
                }

                // Here a naming failure is not caught locally, so it reaches the outer catch
                // below.
                if (ctx == null)
                    ctx = new InitialContext(env);
                if (ctx == null) {
                    ctxFlag = false;
                } else {
                    ctxFlag = true;
                }
            }
           // The settings are fetched again from NGODBClientProp wherever they are needed, so the
           // reference is not kept.
           clientProp = null;
        } catch (NamingException ne) {
            // Any failure leaves ctx null; getClientServiceHandler then sets ctxFlag false, so the
            // next request tries construction again.
            env = null;
            ctx = null;
            DatabaseTransactionServer.clientExceptionLog.debug("",ne);
        } catch (Exception e) {
            env = null;
            ctx = null;
            DatabaseTransactionServer.clientExceptionLog.debug("",e);
        }
    }

    /**
     * Null or empty input yields an empty string, which the caller then stores as the partition
     * name.
     */
    private String encodeForLDAP(String param) {
        String encodedParam = "";
        if(param != null && !"".equals(param)) {
            encodedParam = param.replaceAll("'", "\\'");
        }
        return encodedParam;
    }

    @Override
    public String ngoExecuteCall(String strInputXML) {
        String strReturn = new String();
        NGOClientServiceHandler clientServiceHandler = null;

        // Takes the text between the <Option> and </Option> tags, where 8 is the length of
        // "<Option>", so "<Option>GetData</Option>" gives GetData. This runs outside the try, so a
        // missing </Option> makes substring throw to the caller instead of producing error XML.
        String strOption = strInputXML.substring(strInputXML.indexOf("<Option>") + 8, strInputXML.indexOf("</Option>"));

        System.currentTimeMillis();
        long endTime = 0;

        try {
            
            try {
            clientServiceHandler = getClientServiceHandler();
        } catch (Exception e) {
            // Drop the cached home and context, then retry once with a fresh lookup
            if (clientServiceHandlerHome != null) {
                // Stale state is dropped only when a home was cached; otherwise the retry simply
                // repeats the lookup.
                clientServiceHandlerHome = null;
                Context oldCtx = ctx;
                ctx = null;
                ctxFlag = false;
                oldCtx.close();
            }
            // A second failure is not retried and falls to the catches below.
            clientServiceHandler = getClientServiceHandler();
        }
    
        strReturn = clientServiceHandler.execute(strInputXML);
        endTime = System.currentTimeMillis();
    
        } catch (NoSuchObjectException noe) {
            // The remote object no longer exists, so the cached home is dropped and the reply
            // carries category 3 with status -1044. This catch must stay ahead of the generic
            // Exception catch, which would otherwise take it.
            DatabaseTransactionServer.clientExceptionLog.debug("",noe);
            clientServiceHandlerHome = null;
            
            endTime = System.currentTimeMillis();
            NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
            return oExceptionHandler.HandleException(new JTSException("3", new JTSSQLError("-1044").getMessage(), "-1044", "NGOEjbApi : " + strOption, ""), strOption);
            
        } catch (NamingException ne) {
            // Lookup failures map to category 1 with status -1042; the cached home and context are
            // kept.
            DatabaseTransactionServer.clientExceptionLog.debug("",ne);
            
            endTime = System.currentTimeMillis();
            NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
            return oExceptionHandler.HandleException(new JTSException("1", new JTSSQLError("-1042").getMessage(), "-1042", "NGOEjbApi : " + strOption, ""), strOption);
            
        } catch (ClassCastException ce) {
            // Raised when narrow cannot cast the home or the bean; maps to category 2 with status
            // -1043.
            DatabaseTransactionServer.clientExceptionLog.debug("",ce);
            
            endTime = System.currentTimeMillis();
            NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
            return oExceptionHandler.HandleException(new JTSException("2", new JTSSQLError("-1043").getMessage(), "-1043", "NGOEjbApi : " + strOption, ""), strOption);
            
        } catch (Exception e) {
            DatabaseTransactionServer.clientExceptionLog.debug("",e);
            
            // Only this exact message, compared ignoring case, resets the home and the context.
            // Every other error is reported as category 4 with status -1000 and the exception's
            // own message.
            if ("Object reference no longer valid (Disconnected)".equalsIgnoreCase(e.getMessage())) {
                try {
                    if (clientServiceHandlerHome != null) {
                        clientServiceHandlerHome = null;
                        ctx.close();
                        ctx = null;
                        ctxFlag = false;
                    }
                } catch (Exception ex) {
                    DatabaseTransactionServer.clientExceptionLog.debug("",ex);
                }
            }

            endTime = System.currentTimeMillis();
            NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
            return oExceptionHandler.HandleException(new JTSException("4", e.getMessage(), "-1000", "NGOEjbApi : " + strOption, ""), strOption);
            
        } finally {
            // Each call creates a fresh bean and removes it here, whether or not execute
            // succeeded. A failure to remove is only logged and does not change the returned XML.
            try {
                if (clientServiceHandler != null) {
                    clientServiceHandler.remove();
                    clientServiceHandler = null;
                }
            } catch (Exception ex) {
                DatabaseTransactionServer.clientExceptionLog.debug("",ex);
            }
        }
        return strReturn;
    }

    public NGOClientServiceHandler getClientServiceHandler() throws Exception {
        NGOClientServiceHandler clientServiceHandler = null;
        if (!ctxFlag) {
            // Constructing an instance initialises the shared static context
            new NGOEjbApi();
            if (ctx == null)
                ctxFlag = false;
            else {
                ctxFlag = true;
            }
        }
        // The home is looked up once and shared statically, and each call creates a new bean from
        // it. If ctx is still null here, the lookup throws and the caller handles the exception.
        if (clientServiceHandlerHome == null) {
            clientProp = NGODBClientProp.getReference();
            Object home = ctx.lookup(clientProp.getClientLookUpName());
            clientProp = null;
            clientServiceHandlerHome = (NGOClientServiceHandlerHome)
                                       PortableRemoteObject.narrow(home,
                                                                   NGOClientServiceHandlerHome.class);
        }
        
        clientServiceHandler = (NGOClientServiceHandler)PortableRemoteObject.narrow(clientServiceHandlerHome.create(),
                                                                   NGOClientServiceHandler.class);
        return clientServiceHandler;
    }

    /**
     * Checks whether a TCP connection to the given host and port can be opened.
     *
     * @param host String
     * @param port int
     * @return boolean
     */
    public static boolean serverListening(String host, int port)
    {
       Socket socket = null;

       try {
          // No connect timeout is given, so an unreachable host blocks until the operating system
          // gives up. The finally block closes the socket at once, so only whether a connection
          // can be made is tested.
          socket = new Socket(host, port);
          return true;
       }
       catch (Exception e) {
          return false;
       }
       finally {
          if(socket != null) {
             try {
                socket.close();
             }
             catch(Exception e) {
                DatabaseTransactionServer.writeErrorLog(null,null,"",e);
             }
          }
       }
    }

}
