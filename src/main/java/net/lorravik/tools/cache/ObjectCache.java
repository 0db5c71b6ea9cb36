/*
 * Stores CacheItem objects in a DiskCacheStore as the string each one's serialize returns, under
 * its own cache key, and restores an item by passing that string back to its deserialize. save and
 * load return false on a null item, a missing entry or any throwable, logging the cause instead of
 * rethrowing.
 */
package net.lorravik.tools.cache;

import android.content.Context;
import net.lorravik.tools.core.common.log.Logger;

public class ObjectCache {
	private DiskCacheStore store;

	public ObjectCache(Context context, String cacheDirAddr,
			CacheConfig configs) {
		store = new DiskCacheStore(cacheDirAddr, configs);
	}

	public ObjectCache(Context context, String cacheDirAddr,
			CacheConfig configs, int shmId) {
		store = new DiskCacheStore(cacheDirAddr, configs, shmId);
	}

	public int size() {
		return store.size();
	}

	public boolean save(CacheItem serializable) {
		boolean ret = false;
		if (serializable == null) {
			return ret;
		}
		try {
			String cacheKey = serializable.getCacheKey();
			if (cacheKey == null) {
				return ret;
			}
			String json = serializable.serialize();
			// The item sets its own lifetime, passed to the store in milliseconds.
			ret = store.put(cacheKey, json, serializable.getValidCacheTime_ms());
		} catch (Throwable e) {
			Logger.logThrowable("cache_", this, e);
			ret = false;
		}

		return ret;
	}

	public CacheConfig getStats() {
		return store.getConfig();
	}
 
	public boolean load(CacheItem serializable) {
		boolean ret = false;
		try {
			if (serializable == null) {
				Logger.logMessage("cache_", this, "serializable is null");
				return false;
			}
			String cacheKey = serializable.getCacheKey();
			// The null default turns a miss into the null check below.
			String json = store.get(cacheKey, null);

			if (json == null) {
				Logger.logMessage("cache_", this, "json is null");
				return false;
			}
			// The result reflects whether deserialize accepted the stored string.
			ret = serializable.deserialize(json);
		} catch (Throwable e) {
			Logger.logThrowable("cache_", this, e);
			ret = false;
		}
		return ret;
	}

	public String getPath() {
		return this.store.getPath();
	}

	public boolean remove(String key) {
		return this.store.remove(key);
	}

}
