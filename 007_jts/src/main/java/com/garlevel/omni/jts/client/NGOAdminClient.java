/*
 * Sends admin request XML to a remote admin service bean found through JNDI, and turns failures
 * into error XML through NGOExceptionHandler. The constructor builds the naming settings from
 * NGODBClientProp. When several servers are configured, it tries them in order until one is
 * listening and gives a context. Each ngoExecuteCall gets a new bean from a home object and passes
 * it the input XML. The home object is cached in a static field shared by all instances, while the
 * context, its settings and ctxFlag belong to each instance. A failed first attempt to get the
 * bean drops the cached home and context, then retries once.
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

public class NGOAdminClient {

	private Context ctx;
	private boolean ctxFlag = false;
	private NGODBClientProp clientProp;
	private Properties env;
	private String strProviderURL;
	/**
	 * Shared by every instance; it is cleared whenever a call fails in a way that suggests the
	 * remote reference is stale.
	 */
	private static NGOAdminServiceHandlerHome adminServiceHandlerHome = null;
	boolean checkServer = false;
	
	/**
	 * Every exception is logged and swallowed here. After a failure ctxFlag stays false, and
	 * getAdminServiceHandler builds the context again from env.
	 */
	public NGOAdminClient() {

		try {
			String urlPkgPrefix = null;
			clientProp = NGODBClientProp.getReference();

			String strJndiName = clientProp.getJndiServerName();
			String[] strJndiNameLists = null;
			String strJndiPort = clientProp.getJndiServerPort();
			String[] strJndiPortLists = null;
			String strEjbContextProperty = clientProp.getEjbContextProperty();
			String strApplicationUser = clientProp.getApplicationUser();
			String strApplicationUserSecretWord = clientProp.getApplicationUserPwd();

			// Names and ports are paired by position: "h1,h2" with "1099,1199" tries h1:1099, then
			// h2:1199. A shorter port list or a non-numeric port throws, which the outer catch
			// logs, and any remaining servers are not tried.
			if (strJndiName.indexOf(",") != -1) {
				strJndiNameLists = strJndiName.split(",");
				strJndiPortLists = strJndiPort.split(",");
				for (int i = 0; i <= strJndiNameLists.length-1; i++) {

					// Once one server gives a context, ctxFlag becomes true and later entries are
					// skipped.
					if (!ctxFlag) {
						env = new Properties();
						strJndiName = strJndiNameLists[i];
						strJndiPort = strJndiPortLists[i];
						checkServer = NGOEjbApi.serverListening(strJndiName, Integer.parseInt(strJndiPort));
						if (!checkServer) {
							ctxFlag = false;
						} else {
							strProviderURL = clientProp.getProviderUrl() + strJndiName + ":" + strJndiPort;

							env.put("java.naming.factory.initial", clientProp.getJndiContextFactory());
							env.put("java.naming.provider.url", strProviderURL);

							urlPkgPrefix = clientProp.getUrlPackagePrefix();

							// The partition name is set only together with a URL package prefix;
							// an empty configured partition falls back to the jboss.partition.name
							// system property, or "DefaultPartition".
							if (!urlPkgPrefix.equals("")) {

								env.put("java.naming.factory.url.pkgs", urlPkgPrefix);
								//JBOSS PARTITION
								String partitionName = clientProp.getPartitionName();
								if (partitionName.equals("")) {
									partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
									env.put("jnp.partitionName", partitionName);
								} else {
									env.put("jnp.partitionName", partitionName);
								}
							}

							if (!strEjbContextProperty.equals("")) {
								// Only whether the setting is empty matters; its value is not
								// passed on.
								env.put("jboss.naming.client.ejb.context", true);
							}

							// Credentials are added only when both the user and the secret are
							// configured.
							if (!strApplicationUser.equals("") && !strApplicationUserSecretWord.equals("")) {
								env.put("java.naming.security.principal", strApplicationUser);
								env.put("java.naming.security.credentials", strApplicationUserSecretWord);
							}
							try {
								if (ctx == null) {
									ctx = new InitialContext(env);
								}
							} catch (NamingException ne) {
								ctx = null;
								env = null;
								DatabaseTransactionServer.clientExceptionLog.debug("", ne);
							}catch (Exception e) {
								ctx = null;
								env = null;
								DatabaseTransactionServer.clientExceptionLog.debug("", e);
							}
							// InitialContext's constructor either returns an object or throws, so
							// a null ctx here means only that creation failed.
							if (ctx == null) {
								ctxFlag = false;
							} else {
								ctxFlag = true;

							}
						}
					}
				}
			} else {
				// With a single server, the provider URL and factory are added only when
				// configured, unlike the list branch, which always sets both.
				env = new Properties();
				if (!clientProp.getProviderUrl().equals("")) {
					strProviderURL = clientProp.getProviderUrl() + clientProp.getJndiServerName() + ":"
							+ clientProp.getJndiServerPort();
					env.put("java.naming.provider.url", strProviderURL);
				}
				if (!clientProp.getJndiContextFactory().equals("")) {
					env.put("java.naming.factory.initial", clientProp.getJndiContextFactory());
				}
				urlPkgPrefix = clientProp.getUrlPackagePrefix();
				if (!urlPkgPrefix.equals("")) {
					env.put("java.naming.factory.url.pkgs", urlPkgPrefix);
					//JBOSS PARTITION
					String partitionName = clientProp.getPartitionName();
					if (partitionName.equals("")) {
						partitionName = System.getProperty("jboss.partition.name", "DefaultPartition");
						env.put("jnp.partitionName", partitionName);
					} else {
						env.put("jnp.partitionName", partitionName);
					}
				}

				if (!strEjbContextProperty.equals("")) {
					env.put("jboss.naming.client.ejb.context", true);
				}

				if (!strApplicationUser.equals("") && !strApplicationUserSecretWord.equals("")) {
					env.put("java.naming.security.principal", strApplicationUser);
					env.put("java.naming.security.credentials", strApplicationUserSecretWord);
				}

				if (ctx == null)
					ctx = new InitialContext(env);

				if (ctx == null) {
					ctxFlag = false;
				} else {
					ctxFlag = true;
				}

			}
			// Cleared after use; getAdminServiceHandler fetches the shared settings again when it
			// needs them.
			clientProp = null;
		} catch (NamingException e) {
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		} catch (Exception e) {
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		}
	}

	public String ngoExecuteCall(String strInputXML) {

		String strOption = "";
		String strReturn = new String();
		NGOAdminServiceHandler adminServiceHandler = null;

		// 13 is the length of "<AdminOption>", so "<AdminOption>List</AdminOption>" gives "List".
		// This runs outside the try, so input without these tags throws
		// StringIndexOutOfBoundsException to the caller instead of returning error XML.
		strOption = strInputXML.substring(strInputXML.indexOf("<AdminOption>") + 13,
				strInputXML.indexOf("</AdminOption>"));

		try {
			// The first attempt may fail because the cached home or context is stale. Each catch
			// clears both, but only when a home was cached, so the retry looks them up again. An
			// error from the retry goes to the outer catches.
			try {
				adminServiceHandler = getAdminServiceHandler();
			} catch (Exception e) {
				DatabaseTransactionServer.clientExceptionLog
						.debug("Exception while trying to create ejb object. Retrying..", e);
				if (adminServiceHandlerHome != null) {
					adminServiceHandlerHome = null;
					if (ctx != null) ctx.close();
					ctxFlag = false;
				}
				adminServiceHandler = getAdminServiceHandler();
			} catch (Error e) {

				DatabaseTransactionServer.clientExceptionLog
						.debug("Error while trying to create ejb object. Retrying..", e);
				if (adminServiceHandlerHome != null) {
					adminServiceHandlerHome = null;
					if (ctx != null) ctx.close();
					ctxFlag = false;
				}
				adminServiceHandler = getAdminServiceHandler();
			}

			strReturn = adminServiceHandler.execute(strInputXML);
			
		}catch (NoSuchObjectException noe) {
			DatabaseTransactionServer.clientExceptionLog.debug("",noe);
			adminServiceHandlerHome = null;
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("3", 
					new JTSSQLError("-1044").getMessage(), "-1044", "NGOAdminClient : " + strOption, ""), strOption);
		
		}catch (NamingException e) {
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("1", 
					new JTSSQLError("-1042").getMessage(),
					"-1042", "NGOAdminClient : " + strOption, ""), strOption);
		
		}catch (java.lang.ClassCastException e) {
			
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("2", 
					new JTSSQLError("-1043").getMessage(),
					"-1043", "NGOAdminClient : " + strOption, ""), strOption);

		} catch (Exception e) {
			DatabaseTransactionServer.clientExceptionLog.debug("", e);

			// Only this exact message, ignoring case, also discards the cached home and closes the
			// context; every other exception just returns code -1000 with its message.
			if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Object reference no longer valid (Disconnected)")) {
				try {
					if (adminServiceHandlerHome != null) {
						adminServiceHandlerHome = null;
						ctx.close();
						ctxFlag = false;
					}
				} catch (Exception ex) {
					DatabaseTransactionServer.clientExceptionLog.debug("", ex);
				}
			}

			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("4", 
					e.getMessage(), "-1000", "NGOAdminClient : " + strOption, ""), strOption);

		
		} catch (java.lang.Error e) {
			
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
			NGOExceptionHandler oExceptionHandler = new NGOExceptionHandler();
			return oExceptionHandler.HandleException(new JTSException("2", 
					new JTSSQLError("-1043").getMessage(), "-1043",
					"NGOAdminClient : " + strOption, ""), strOption);

		} finally {
			try {
				if (adminServiceHandler != null) {
					adminServiceHandler.remove();
					adminServiceHandler = null;
				}
			} catch (Exception e) {
				DatabaseTransactionServer.clientExceptionLog.debug("", e);
			}
		}

		return strReturn;
	}

	/**
	 * Each call creates a new bean instance that the caller is expected to remove.
	 */
	public NGOAdminServiceHandler getAdminServiceHandler() throws Exception, Error {

		NGOAdminServiceHandler adminServiceHandler = null;
		// Rebuilds the context from the settings the constructor kept whenever no working context
		// is recorded.
		if (!ctxFlag) {
			ctx = new InitialContext(env);
			if (ctx == null) {
				ctxFlag = false;
			} else {
				ctxFlag = true;
			}
		}
		// The home is looked up by the admin lookup name only when no instance has cached it yet.
		if (adminServiceHandlerHome == null) {
			clientProp = NGODBClientProp.getReference();
			Object home = this.ctx.lookup(clientProp.getAdminLookUpName());
			clientProp = null;
			adminServiceHandlerHome = (NGOAdminServiceHandlerHome) PortableRemoteObject.narrow(home,
					NGOAdminServiceHandlerHome.class);
		}

		adminServiceHandler = (NGOAdminServiceHandler) PortableRemoteObject
				.narrow(adminServiceHandlerHome.create(), NGOAdminServiceHandler.class);
		return adminServiceHandler;

	}

}
