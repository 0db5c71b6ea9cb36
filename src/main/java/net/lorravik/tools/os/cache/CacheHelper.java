/*
 * Lazily opens one shared disk cache store and delegates string reads and writes to it; any
 * Throwable, including one from opening the store, is logged and turned into the default or false.
 */
package net.lorravik.tools.os.cache;

import android.content.Context;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.cache.DiskCacheStore;

/**
 * 缓存读写辅助类
 */
public class CacheHelper {

	private static DiskCacheStore store;

	public static String getString(Context context, String key, String def) {
		try {
			initCache(context);
			return store.getString(key, def);
		} catch (Throwable throwable) {
			Logger.error("cache_", CacheHelper.class, throwable);
			return def;
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one store.
	 */
	private synchronized static void initCache(Context context) {
		if (store == null) {
			store = new DiskCacheStore("androidof", CacheDirectory.getDirectory(context));
		}
	}

	public static boolean putString(Context context, String key, String value, long expire) {
		try {
			initCache(context);
			return store.putString(key, value, expire);
		} catch (Throwable t) {
			Logger.error("cache_", CacheHelper.class, t);
			return false;
		}
	}
}
