/*
 * Keeps a per-device SQLite cache of ad records keyed by package name. Text fields go through
 * encryptValue before storage and decryptValue after reading. A single lazily built instance holds
 * the static helper. Every public method takes the same "lock" monitor, opens a database from the
 * helper, works on the one table, and closes its cursor and database before returning. Lookups and
 * writes run their key through encryptValue so that it is compared in stored form. saveAds inserts
 * a batch in one transaction, switching to an update on conflict, and updateAd rewrites only the
 * four integer fields of an existing row.
 */
package net.lorravik.tools.ads.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.lorravik.tools.thread.Base64Codec;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.sdk.support.crypto.StringResolver;

/**
 * 广告信息缓存的数据控制类
 */
public class AdCacheManager {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String tag = "of_";
    /**
     * Static but only assigned in the constructor, so it is set once the first getInstance call
     * has built the instance.
     */
    private static AdDatabaseHelper helper;
    private static AdCacheManager instance = null;
	
    private AdCacheManager(Context context) {
        Objects.requireNonNull(context, "Context must not be null");
        helper = new AdDatabaseHelper(context);
    }
    
    /**
     * Lazily creates the single instance from the application context, so the passed context
     * itself is not kept; synchronized so concurrent first calls build only one. A null context
     * fails with NullPointerException here, before the constructor's own check.
     */
    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Maps the current cursor row to an AdInfo: text columns a, b and c are decoded into package
     * name, wadId and app name, and integer columns d to g are copied as status, stage,
     * in-progress flag and flags. A missing column gives index -1 and the read throws, which is
     * logged and yields null, as a null cursor does.
     */
    private AdInfo cursorToAdInfo(Cursor cursor) {
    	if (cursor == null) {
    		return null;
    	}
    	
    	try {
    		AdInfo info = new AdInfo();
    		
    		info.setPackageName(decryptValue(cursor.getString(cursor.getColumnIndex("a"))));
    		info.setWadId(decryptValue(cursor.getString(cursor.getColumnIndex("b"))));
    		info.setAppName(decryptValue(cursor.getString(cursor.getColumnIndex("c"))));
    		
    		info.setStatus(cursor.getInt(cursor.getColumnIndex("d")));
    		info.setStage(cursor.getInt(cursor.getColumnIndex("e")));
    		info.setInProgressFlag(cursor.getInt(cursor.getColumnIndex("f")));
    		info.setFlags(cursor.getInt(cursor.getColumnIndex("g")));
    		
    		return info;
    	} catch(Exception e) {
    		Logger.logThrowable(tag, this, e);
    	}
    	
    	return null;
    }
    
    /**
     * Close errors are logged and swallowed so a finally block can still go on to close the
     * database.
     */
    private void closeCursor(Cursor cursor) {
    	if (cursor != null) {
    		try {
    			cursor.close();
    		} catch(Throwable ex) {
    			Logger.logThrowable(tag, this, ex);
    		}
    	}
    }
    
    private boolean isDatabaseOpen(SQLiteDatabase db) {
    	if (db == null) {
    		return false;
    	} else {
    		return db.isOpen();
    	}
    }
    
    /**
     * Skips null or already closed handles; any error while closing is only logged.
     */
    private void closeDatabase(SQLiteDatabase db) {
    	try {
    		if (isDatabaseOpen(db)) {
        		db.close();
        	}
    	} catch(Throwable ex) {
    		Logger.logThrowable(tag, this, ex);
    	}
    }
    
    /**
     * Stores text as StringResolver.encode of Base64Codec.toBytes(value); if that throws
     * UnsupportedEncodingException the value goes through StringUtils.toSafeString instead.
     * Lookups on columns a and b pass their argument through here, so a match needs the same input
     * to give the same output as when the row was saved.
     */
    private String encryptValue(String value) {
    	try {
			return StringResolver.encode(Base64Codec.toBytes(value), "android");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return StringUtils.toSafeString(value);
    }
    
    /**
     * Counterpart of encryptValue for column reads, with the same UnsupportedEncodingException
     * fallback.
     */
    private String decryptValue(String storeValue) {
    	try {
			return StringResolver.decode(Base64Codec.toBytes(storeValue), "android");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return StringUtils.toSafeString(storeValue);
    }
    
    /**
     * 获取所有在进行中的广告的包名列表
     */
    public List getPendingPackageNames() {
    	// Returns the decoded package names of rows whose column f equals 1. Returns null when the
    	// database is unavailable or no row matches.
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	String packageName = null;
    	List itemList = null;
    	// Every method here synchronizes on the literal "lock", and Java interns string literals,
    	// so they all share one monitor and their database work runs one call at a time.
    	synchronized ("lock") {
    		try {
    			db = helper.getReadableDatabase();
    			
    			if (isDatabaseOpen(db)) {
    				long beginTime = System.currentTimeMillis();
    		    	String columnName = "a";
    		    	// Selects only column a; the "1" bound below picks rows whose in-progress flag
    		    	// is set.
    		    	String sql = String.format("select %s from %s where %s=?", columnName, "b5I3kl9i", "f");
    		    	
    				cursor = db.rawQuery(sql, new String[]{"1"});
        			
        			if (cursor != null && cursor.getCount() != 0) {
        				
        				itemList = new ArrayList();
        				// A row whose read or decode throws is logged and left out, so the list
        				// can be shorter than the row count.
        				while (cursor.moveToNext()) {
        					try {
        						packageName = cursor.getString(cursor.getColumnIndex(columnName));
        						
        						packageName = decryptValue(packageName);
        						itemList.add(packageName);
        					} catch(Exception e) {
        						Logger.logThrowable(tag, this, e);
        					}
        				}
        				
        				Logger.info(tag, this, "查询广告数据信息数据库进行中的广告结束，数据库记录数量：%d ，最后列表数量：%d 耗时：%d ms", 
        						cursor.getCount(), itemList.size(), System.currentTimeMillis() - beginTime);
        				
        				return itemList;
        			}
        			
        			Logger.debug(tag, this, "查询广告数据信息数据库进行中的广告失败，没有查到记录，可能所有广告都已经完成了，没有处于进行中");
    			} else {
    				Logger.error(tag, this, "查询广告数据信息数据库进行中的广告任务失败，数据库不可用");
    			}
    		} catch(Exception e) {
    			Logger.logThrowable(tag, this, e);
    			// Returns the partly filled list, or null if the failure came before the list was
    			// created; the finally block still closes the cursor and database.
    			return itemList;
    		} finally {
    			closeCursor(cursor);
    			closeDatabase(db);
    		}

			return null;
    	}
    }
    
    /**
     * 根据包名获取广告的信息
     * 
     * @param packageName 包名
     * @return 包名对应的广告信息
     */
    public AdInfo getAdByPackage(String packageName) {
    	// Names that StringUtils.isEmpty rejects are refused before the lock is taken.
    	if (StringUtils.isEmpty(packageName)) {
    		Logger.error(tag, this, "查询广告数据信息数据库指定数据失败，传入的数据，包名为空");
    		return null;
    	} else {
    		synchronized ("lock") {
    			SQLiteDatabase db = null;
        		Cursor cursor = null;
        		try {
        			db = helper.getReadableDatabase();
        			
        			if (isDatabaseOpen(db)) {
        				
        				// The name is encoded first because column a holds encoded values; a is
        				// the primary key, so at most one row comes back.
        				cursor = db.rawQuery("select * from b5I3kl9i where a=?", 
        						new String[]{encryptValue(packageName)});
        				
        				if (cursor != null && cursor.getCount() != 0) {
        					Logger.debug(tag, this, "根据包名[%s]从广告数据信息数据库中查询到**%d**条记录", packageName, cursor.getCount());
        					if (cursor.moveToNext()) {
        						return cursorToAdInfo(cursor);
        					}
        				}
        			}
        		} catch(Exception e) {
        			Logger.logThrowable(tag, this, e);
        		} finally {
        			closeCursor(cursor);
        			closeDatabase(db);
        		}
        		
        		return null;
    		}
    	}
    }
    
    /**
     * 保存广告信息项列表
     * 
     * @param itemList 广告信息列表
     * @return 是否保存成功
     */
    public boolean saveAds(List itemList) {
    	// A null or empty list returns false without touching the database.
    	if (itemList != null && itemList.size() > 0) {
    		synchronized ("lock") {
    			
    			final long beginTime = System.currentTimeMillis();
    			
    			SQLiteDatabase db = null;
        		int insertCount = 0;
        		int updateCount = 0;
        		int failCount = 0;
        		try {
        			db = helper.getWritableDatabase();
        			
        			if (isDatabaseOpen(db)) {
        				// One transaction covers the whole batch, so the changes either commit
        				// together or, if anything throws, are all rolled back.
        				db.beginTransaction();
        				
        				Logger.debug(tag, this, "****开始插入/更新广告列表广告数据****");
        				
        				for (Iterator iterator=itemList.iterator(); iterator.hasNext();) {
        					AdInfo item = (AdInfo) iterator.next();
        					
        					// Items that are null or lack a package name are skipped silently and
        					// counted in none of insertCount, updateCount or failCount.
        					if (item == null
                					|| item.getPackageName() == null) {
                    			continue;
                    		}
        					
        					ContentValues cv = new ContentValues();
                    		
                    		cv.put("a", encryptValue(item.getPackageName()));
                    		cv.put("b", encryptValue(item.getWadId()));
                    		cv.put("c", encryptValue(item.getAppName()));
                    		cv.put("d", item.getStatus());
                    		cv.put("e", item.getStage());
                    		cv.put("f", item.getInProgressFlag());
                    		cv.put("g", item.getFlags());
                    		
                    		long id = -1;
                    		
                    		try {
                    			// insertOrThrow throws when column a already holds this key; the
                    			// throw is swallowed and id stays -1, which sends the item to the
                    			// update branch.
                    			id = db.insertOrThrow("b5I3kl9i", null, cv);
                    		} catch(Throwable ex) {
                    			// 插入失败（如记录已存在）时改为更新
                    		}
                    		
                    		if (-1 != id) {
                    			Logger.debug(tag, this, "添加数据成功， 应用名：%s", item.getAppName());
                    			insertCount++;
                    		} else {
                    			// Replaces every column of the existing row matched by the encoded
                    			// package name. A result of 0 rows counts as a failure but does
                    			// not stop the batch.
                    			int updateFlag = db.update("b5I3kl9i", cv, 
                    					"a=?", new String[]{encryptValue(item.getPackageName())});
                    			
                    			if (0 != updateFlag) {
                    				Logger.debug(tag, this, "更新数据成功，应用名：%s", item.getAppName());
                    				updateCount++;
                    			} else {
                    				failCount++;
                    				Logger.warn(tag, this, "添加/更新数据失败， 应用名：%s", item.getAppName());
                    			}
                    		}
                    		
        				}
        				
        				db.setTransactionSuccessful();
        				// True means the loop finished, not that every item was stored. For
        				// example, with one new item, one existing item and one null, the log
        				// shows total 3, inserted 1, updated 1, failed 0, and the method still
        				// returns true.
        				return true;
        			} else {
        				Logger.error(tag, this, "添加广告数据信息到本地数据库失败，数据库不可用");
        			}
        		} catch(Throwable e) {
        			Logger.logThrowable(tag, this, e);
        		} finally {
        			Logger.debug(tag, this, "广告总数总数：%d 插入成功：%d 更新成功：%d 失败：%d 耗时：%d ms\n****结束插入/更新广告列表广告数据****", itemList.size(), 
        					insertCount, updateCount, failCount, System.currentTimeMillis() - beginTime);
        			// Commits or rolls back depending on setTransactionSuccessful, and must run
        			// before the database is closed; a database that never opened has no transaction.
        			if (isDatabaseOpen(db) && db.inTransaction()) {
        				db.endTransaction();
        			}
        			closeDatabase(db);
        		}

        		// Reached after an exception or an unavailable database; the transaction was never
        		// marked successful.
        		return false;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * 更新广告的信息
     * 
     * @param item 广告信息
     * @return 是否更新成功
     */
    public boolean updateAd(AdInfo item) {
    	if (item == null
    			|| item.getPackageName() == null) {
    		Logger.error(tag, this, "更新广告数据信息到本地数据库失败, 信息或者包名为空");
    		return false;
    	} else {
    		synchronized ("lock") {
    			SQLiteDatabase db = null;
        		try {
        			db = helper.getWritableDatabase();
        			
        			if (isDatabaseOpen(db)) {
        				
        				// Only columns d to g are written, so the stored package name, wadId and
        				// app name keep their values, and no row is created if none matches.
        				ContentValues cv = new ContentValues();
                		
                		cv.put("d", item.getStatus());
                		cv.put("e", item.getStage());
                		cv.put("f", item.getInProgressFlag());
                		cv.put("g", item.getFlags());
        				
                		int updateFlag = db.update("b5I3kl9i", cv, 
            					"a=?", new String[]{encryptValue(item.getPackageName())});
            			
                		// True when at least one row with that encoded package name changed.
                		if (0 != updateFlag) {
                			Logger.debug(tag, this, "更新广告数据信息到数据成功， 应用名：%s", item.getAppName());
                			return true;
                		} else {
                			Logger.error(tag, this, "更新广告数据信息到数据失败， 应用名：%s", item.getAppName());
                			return false;
                		}
                		
        			} else {
        				Logger.error(tag, this, "更新广告数据信息到本地数据库失败，数据库不可用");
        				return false;
        			}
        		} catch(Throwable e) {
        			Logger.logThrowable(tag, this, e);
        		} finally {
        			closeDatabase(db);
        		}
        		
        		// Reached only after an exception has been logged.
        		return false;
    		}
    	}
    	
    }
    
    /**
     * 根据wadId获取广告的信息
     * 
     * @param wadId wadId
     * @return  wadId对应的广告信息
     */
    public AdInfo getAdByWadId(String wadId) {
    	if (StringUtils.isEmpty(wadId)) {
    		return null;
    	} else {
    		synchronized ("lock") {
    			SQLiteDatabase db = null;
        		Cursor cursor = null;
        		try {
        			db = helper.getReadableDatabase();
        			
        			if (isDatabaseOpen(db)) {
        				
        				// Column b has no unique constraint, so several rows may match; only the
        				// first one the cursor returns is used.
        				cursor = db.rawQuery("select * from b5I3kl9i where b=?", 
        						new String[]{encryptValue(wadId)});
        				
        				if (cursor != null && cursor.getCount() != 0) {
        					Logger.debug(tag, this, "根据[wadid:%s]从广告数据信息数据库中查询到**%d**条记录", wadId, cursor.getCount());
        					if (cursor.moveToNext()) {
        						return cursorToAdInfo(cursor);
        					}
        				}
        			}
        		} catch(Exception e) {
        			Logger.logThrowable(tag, this, e);
        		} finally {
        			closeCursor(cursor);
        			closeDatabase(db);
        		}
        		
        		return null;
    		}
    	}
    }
}
