package com.garlevel.omni.jts.isrvr;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ISRVRClient {
	private static final Map<Class<?>, Constructor<?>> CONSTRUCTOR_CACHE = new ConcurrentHashMap<Class<?>, Constructor<?>>();
	private static final Class<?>[] EMPTY_ARRAY = new Class[]{};
	private static final Map<Integer, Class<? extends ISRVRClient>> IMAGESERVER_CLIENTS = new HashMap<Integer, Class<? extends ISRVRClient>>();
	private static volatile boolean IMAGESERVER_CLIENTS_LOADED = false;

	public static Class<? extends ISRVRClient> getImageServerClientClass(int smsType) {
		if (!IMAGESERVER_CLIENTS_LOADED) {
			loadImageServerClients();
		}
		Class<? extends ISRVRClient> clazz = null;
		 
		if (clazz==null) {
			clazz = IMAGESERVER_CLIENTS.get(new Integer(smsType));
		}
		return clazz;
	}

	private static void loadImageServerClients() {
		synchronized (ISRVRClient.class) {
			if (!IMAGESERVER_CLIENTS_LOADED) {
				ServiceLoader<ISRVRClient> serviceLoader = ServiceLoader.load(ISRVRClient.class);
				Iterator<ISRVRClient> it = serviceLoader.iterator();
				while(it.hasNext()) {
					ISRVRClient client = null;
					try{
						client = it.next();
						try{
							IMAGESERVER_CLIENTS.put(new Integer(client.getSMSType()), client.getClass());
						}catch(Exception ex){

						}
					}catch(ServiceConfigurationError ee) {
						ee.printStackTrace();
					}
				}
				IMAGESERVER_CLIENTS_LOADED = true;
			}
		}
	}

	public int getSMSType(){
		throw new UnsupportedOperationException("Not implemented by the " + getClass().getSimpleName() + " ISRVRClient implementation");
	}

	public static ISRVRClient get(int smsType) {
		return CACHE.get(smsType);
	}

	private static ISRVRClient createISRVRClient(int smsType) {
		Class<?> clazz = getImageServerClientClass(smsType);
		ISRVRClient client = (ISRVRClient)newInstance(clazz);
		return client;
	}

	static class Cache {
		private final Map<Key, ISRVRClient> map = new HashMap<Key, ISRVRClient>();
		private final Set<Key> toAutoClose = new HashSet<Key>();

		/** Source of a unique value for every key created by getUnique. */
		private static AtomicLong unique = new AtomicLong(1);

		ISRVRClient get(int smsType) {
			Key key = new Key(smsType);
			// Look up an existing ISRVRClient for this SMS type, or create one
			return getInternal(smsType, key);
		}

		ISRVRClient getUnique(int smsType) {
			Key key = new Key( smsType, unique.getAndIncrement());
			// Get an ISRVRClient under a key that no other caller shares
			return getInternal(smsType, key);
		}

		/** Internal implementation to get a ISRVRClient either from the cache or
		 * from {@link ISRVRClient#createISRVRClient}; a newly created instance is
		 * registered in the cache under the given key.
		 * @param smsType The SMS type of the ISRVRClient that is requested.
		 * @param key The key related to the ISRVRClient that is requested.
		 * @return the cached or newly created ISRVRClient, or null if none could be created
		 */
		private ISRVRClient getInternal(int smsType, Key key) {
			ISRVRClient fs;
			synchronized (this) {
				// Has the ISRVRClient already been cached previously ?
				fs = map.get(key);
			}

			if (fs != null) {
				// Found an already cached ISRVRClient
				return fs;
			}

			// The requested ISRVRClient isn't yet in the cache.  Try to create and initialize
			// the ISRVRClient.
			fs = createISRVRClient(smsType);
			if (fs==null) {
				return fs;
			}
			synchronized (this) {
				// Since we have now released the cache lock, some other
				// thread may have already created a ISRVRClient and put
				// it in the cache.  If so, return that, else put
				// the ISRVRClient that we just created into the cache.

				ISRVRClient oldfs = map.get(key);
				if (oldfs != null) {
					return oldfs;
				} else {
					// Insert the ISRVRClient into the cache.
					fs.key = key;
					map.put(key, fs);
					
					return fs;
				}
			}
		}

		/**
		 * Remove the given ISRVRClient from the cache if it is the one
		 * registered under the key.
		 * @param key
		 * @param fs
		 */
		synchronized void remove(Key key, ISRVRClient fs) {
			if (map.containsKey(key) && fs == map.get(key)) {
				map.remove(key);
				toAutoClose.remove(key);
			}
		}

		/**
		 * Close all ISRVRClients; currently does nothing.
		 */
		synchronized void closeAll() {
			closeAll(false);
		}

		/**
		 * Close all ISRVRClients; currently does nothing.
		 *
		 * @param onlyAutomatic only close those that are marked for automatic closing
		 */
		synchronized void closeAll(boolean onlyAutomatic)  {
		}

		/** ISRVRClient.Cache.Key */
		static class Key {
			final int smsType;
			final long unique;   // an artificial way to make a key unique

			Key(int smsType) {
				this(smsType, 0);
			}

			Key(int smsType, long unique) {
				this.smsType = smsType;
				this.unique = unique;
			}

			@Override
			public int hashCode() {
				return 31 * smsType + (int) (unique ^ (unique >>> 32));
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (!(obj instanceof Key)) {
					return false;
				}
				Key that = (Key) obj;
				return smsType == that.smsType && unique == that.unique;
			}
		}
	}

	public static <T> T newInstance(Class<T> theClass) {
		T result = null;
		try {
			if(theClass!=null){
				Constructor<T> constructor = (Constructor<T>)CONSTRUCTOR_CACHE.get(theClass);
				if (constructor == null) {
					constructor = theClass.getDeclaredConstructor(EMPTY_ARRAY);
					constructor.setAccessible(true);
					CONSTRUCTOR_CACHE.put(theClass, constructor);
				}
				result = constructor.newInstance();
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Cache.Key key;
	static final Cache CACHE = new Cache();

	public ISRVRClient() {
	}
	public abstract void registerSite(String ServerIP,String strConnectionString ,short nServerMode, Connection connection) throws Exception;
	public abstract String getSMSClientDetails(String ServerIP,String strConnectionString ,short nServerMode, Connection connection, boolean isIP) throws Exception;
	public abstract void changeSiteProperty(String ServerIP,String strConnectionString ,short nServerMode, Connection connection) throws Exception;
}
