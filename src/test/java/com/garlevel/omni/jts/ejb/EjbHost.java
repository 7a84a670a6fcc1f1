package com.garlevel.omni.jts.ejb;

import com.garlevel.omni.jts.client.NGOAdminClient;
import com.garlevel.omni.jts.client.NGOXMLCallBroker;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JDBCConnectionPool;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServicePoolProperty;
import com.garlevel.omni.jts.txn.NGOAdminServiceHandler;
import com.garlevel.omni.jts.txn.NGOAdminServiceHandlerBean;
import com.garlevel.omni.jts.txn.NGOAdminServiceHandlerHome;
import com.garlevel.omni.jts.txn.NGOClientServiceHandler;
import com.garlevel.omni.jts.txn.NGOClientServiceHandlerBean;
import com.garlevel.omni.jts.txn.NGOClientServiceHandlerHome;
import com.garlevel.omni.jts.txn.NGOTransactionFree;
import com.garlevel.omni.jts.txn.Transaction;
import com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome;
import com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerRemote;
import com.garlevel.omni.jts.txn.WFCustomTransaction;
import com.garlevel.omni.jts.txn.WFCustomTransactionHome;
import com.garlevel.omni.jts.txn.cust.WFCustomBean;
import com.garlevel.omni.jts.txn.TransactionHome;
import com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocal;
import com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocalHome;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBLocalObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Does the EJB container's part for the session beans, in one JVM, and nothing more: it deploys
 * the beans (the client and admin handlers under the names ngdbini/NGOClientData.xml gives, the
 * transaction-free bean, the custom workflow bean and one local home a transaction of ObjectPool.xml under the java:comp/env
 * names the client bean looks up), gives each cabinet of Server.xml its connection pool (the
 * container's data sources), and serves the names through JNDI (java.naming.factory.initial).
 * A home's create() makes a new bean instance; calls on the component go to the bean's method of
 * the same name. Run from a working folder holding Server.xml, ObjectPool.xml and ngdbini/:
 * EjbHost client|admin|broker|local|ejbclient request-xml...
 */
public class EjbHost implements InitialContextFactory
{
	static final Map<String, Object> names = new HashMap<>();

	public Context getInitialContext(Hashtable<?, ?> env) throws NamingException
	{
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException
			{
				Object o = names.get(name);
				if (o == null) throw new NameNotFoundException(name);
				return o;
			}
			public void close() {}
		};
	}

	static Object home(Class<?> homeType, Class<?> componentType, Class<?> beanClass)
	{
		return Proxy.newProxyInstance(EjbHost.class.getClassLoader(), new Class<?>[] { homeType }, (p, m, a) -> {
			if (m.getName().equals("create"))
				return component(componentType, beanClass.getDeclaredConstructor().newInstance());
			if (m.getName().equals("toString")) return homeType.getSimpleName() + "@host";
			throw new UnsupportedOperationException(m.getName());
		});
	}

	static Object component(Class<?> type, Object bean)
	{
		Class<?>[] types = EJBLocalObject.class.isAssignableFrom(type) || javax.ejb.EJBObject.class.isAssignableFrom(type)
				? new Class<?>[] { type } : new Class<?>[] { type, EJBLocalObject.class };
		return Proxy.newProxyInstance(EjbHost.class.getClassLoader(), types, (p, m, a) -> {
			if (m.getName().equals("remove")) return null;
			try {
				return bean.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(bean, a);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		});
	}

	static void deploy() throws Exception
	{
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, EjbHost.class.getName());
		ServerProperty.getReference().setReference();
		new DatabaseTransactionServer().init(); // as each bean's static block does
		ServicePoolProperty pools = ServicePoolProperty.getReference();
		pools.setReference();
		for (Object cabinet : ServerProperty.getReference().getCabinetList().keySet())
			pools.setConnectionPool((String) cabinet, new JDBCConnectionPool((String) cabinet));
		names.put("NGOClientServiceHandlerBean", home(NGOClientServiceHandlerHome.class, NGOClientServiceHandler.class, NGOClientServiceHandlerBean.class));
		names.put("NGOAdminServiceHandlerBean", home(NGOAdminServiceHandlerHome.class, NGOAdminServiceHandler.class, NGOAdminServiceHandlerBean.class));
		names.put("java:comp/env/com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocalHome",
				home(NGOTransactionFreeLocalHome.class, NGOTransactionFreeLocal.class, NGOTransactionFree.class));
		names.put("java:comp/env/WFCustomBean", home(WFCustomTransactionHome.class, WFCustomTransaction.class, WFCustomBean.class));
		try { // the custom workflow handler (028), once the build holds it
			names.put("WFCustomClientServiceHandlerBean", home(WFCustomClientServiceHandlerHome.class, WFCustomClientServiceHandlerRemote.class,
					Class.forName("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerBean")));
		} catch (ClassNotFoundException e) {
			System.out.println("not deployed: " + e.getMessage());
		}
		for (Object key : pools.getTransactionList().keySet()) {
			String[] nameType = ((String) key).split("#");
			if (nameType.length == 2 && !nameType[1].equalsIgnoreCase("unknown"))
				try {
					names.put("java:comp/env/com.garlevel.omni.jts.txn.local." + nameType[1] + "." + nameType[0].toUpperCase() + "LOCALHOME",
						home(TransactionHome.class, Transaction.class, Class.forName(pools.getTransactionClass((String) key))));
				} catch (ClassNotFoundException e) {
					System.out.println("not deployed: " + e.getMessage()); // a bean class the build leaves out
				}
		}
	}

	public static void main(String[] args) throws Exception
	{
		deploy();
		for (int i = 1; i < args.length; i++) {
			String reply;
			switch (args[0]) {
			case "admin": reply = new NGOAdminClient().ngoExecuteCall(args[i]); break;
			case "client": reply = new com.garlevel.omni.jts.client.NGOEjbApi().ngoExecuteCall(args[i]); break;
			case "broker": reply = new NGOXMLCallBroker().jumpToFunction(args[i]); break;
			case "ejbclient": reply = NGEjbClient.getSharedInstance().makeCall("127.0.0.1", "1099", "JBoss", args[i]); break;
			default: // the transaction-free bean through its local home, as the client bean calls it
				NGOTransactionFreeLocal bean = ((NGOTransactionFreeLocalHome) new InitialContext()
						.lookup("java:comp/env/com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocalHome")).create();
				reply = bean.execute(Integer.parseInt(args[i]), new com.garlevel.omni.jts.cmgr.XMLParser(""), new com.garlevel.omni.jts.cmgr.XMLGenerator());
			}
			System.out.println("REPLY " + reply.replace('\n', ' '));
		}
		System.exit(0);
	}
}
