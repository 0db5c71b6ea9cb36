/*
 * Stores app experience records in one SQLite table through a lazily created singleton. It
 * supports insert, partial update, lookup by package, lookup of the running record, a full listing
 * and deletes. Text columns (package, title, app name, extra) are passed through encodeField
 * before writing and through decodeField on reading, and package lookups encode the given name
 * first so it can be compared with the stored form. Each operation that touches the database opens
 * one from the shared helper, does its work while holding the monitor of the "lock" literal, and
 * closes the database and any cursor in a finally block. Failures that are caught come back as
 * false or null rather than being thrown.
 */
package net.lorravik.tools.experience.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.thread.Base64Codec;
import net.lorravik.tools.sdk.support.crypto.StringResolver;

public class ExperienceDb {
    private static final String TAG = "exp_";
    private static final String TABLE_NAME = "d4fI98p";
    /**
     * Single-letter column names. The package column is the key for queryByPackage,
     * deleteByPackage and updateRecord, and it holds the encoded package name rather than the
     * plain one.
     */
    private static final String FIELD_PACKAGE_NAME_K = "a";
    private static final String FIELD_APP_NAME_K = "b";
    private static final String FIELD_TITLE_NAME_K = "c";
    private static final String FIELD_START_TIME_NAME_K = "d";
    private static final String FIELD_END_TIME_NAME_K = "e";
    private static final String FIELD_RUNNING_NAME_K = "f";
    private static final String FIELD_DURATION_TIME_NAME_K = "g";
    private static final String STATE_X = "h";
    private static final String FILED_EXTRA_X = "i";
    /**
     * instance is created once by getInstance. dbHelper is static but assigned in the constructor,
     * so it exists only after the first successful getInstance call.
     */
    private static ExperienceDb instance;
    private static ExperienceDbHelper dbHelper;

    /**
     * Throws on a null context and builds the helper from the application context rather than from
     * the caller's own context.
     */
    private ExperienceDb(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
        dbHelper = new ExperienceDbHelper(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance. The context
     * matters only on the first call, and later calls ignore it. A null context on that first call
     * throws from the constructor and leaves instance null, so a later call tries again.
     */
    public static synchronized ExperienceDb getInstance(Context context) {
        if (instance == null) {
            instance = new ExperienceDb(context);
        }
        return instance;
    }

    /**
     * Null-safe, and it logs any throwable, so cleanup in a finally block never replaces the
     * method's result with an exception.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(TAG, this, throwable);
        }
    }

    /**
     * A null database counts as closed, which lets callers use one check for both the null case
     * and the closed case.
     */
    private boolean isDatabaseOpen(SQLiteDatabase database) {
        if (database == null) {
            return false;
        }
        return database.isOpen();
    }

    /**
     * Builds one record from the cursor's current row, so the caller must already have moved onto
     * a row. Start and end times are stored as text and parsed with Long.valueOf. The text "5000"
     * becomes 5000L, while a non-numeric or null value throws NumberFormatException, which is
     * logged and turns the whole record into null.
     */
    private AdExperienceData readRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            AdExperienceData data = new AdExperienceData();

            // Text columns are read through decodeField because the writers store them through
            // encodeField.
            data.setPackageName(decodeField(cursor.getString(cursor.getColumnIndex(FIELD_PACKAGE_NAME_K))));
            data.setTitle(decodeField(cursor.getString(cursor.getColumnIndex(FIELD_TITLE_NAME_K))));
            data.setAppName(decodeField(cursor.getString(cursor.getColumnIndex(FIELD_APP_NAME_K))));
            data.setStartTime(Long.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_START_TIME_NAME_K)))
                    .longValue());
            data.setEndTime(Long.valueOf(
                            cursor.getString(cursor.getColumnIndex(FIELD_END_TIME_NAME_K)))
                    .longValue());
            data.setRunning(cursor.getInt(cursor.getColumnIndex(FIELD_RUNNING_NAME_K)));
            data.setDuration(cursor.getLong(cursor.getColumnIndex(FIELD_DURATION_TIME_NAME_K)));
            data.setExtra(decodeField(cursor.getString(cursor.getColumnIndex(FILED_EXTRA_X))));
            data.setState(cursor.getInt(cursor.getColumnIndex(STATE_X)));

            return data;
        } catch (Throwable throwable) {
            Logger.logThrowable(TAG, this, throwable);
            return null;
        }
    }

    /**
     * Closes only when isDatabaseOpen agrees and logs any error, so it is safe to call from a
     * finally block with a null database.
     */
    private void closeDatabase(SQLiteDatabase database) {
        try {
            if (isDatabaseOpen(database)) {
                database.close();
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(TAG, this, throwable);
        }
    }

    /**
     * Runs the value through Base64Codec.encode and then through StringResolver.encode with the
     * "android" argument. If that reports UnsupportedEncodingException, it returns the
     * StringUtils.normalize form of the raw value instead. Package lookups call this on the query
     * value so that it can be compared with values stored the same way.
     */
    private String encodeField(String payload) {
        try {
            return StringResolver.encode(Base64Codec.encode(payload), "android");
        } catch (UnsupportedEncodingException ex) {
            return StringUtils.normalize(payload);
        }
    }

    /**
     * Applied to every text column read back. It runs Base64Codec.encode and then
     * StringResolver.decode with the same "android" argument, and falls back to
     * StringUtils.normalize of the raw column text on UnsupportedEncodingException.
     */
    private String decodeField(String encodedText) {
        try {
            return StringResolver.decode(Base64Codec.encode(encodedText), "android");
        } catch (UnsupportedEncodingException ex) {
            return StringUtils.normalize(encodedText);
        }
    }

    /**
     * Sets the running column to 0 on every row, because update is given no where clause. The
     * affected row count only decides which message is logged: an empty table logs the failure
     * message. Any exception is logged and swallowed.
     */
    public void resetRunningState() {
        // String literals are interned, so every method here that synchronizes on "lock" shares
        // one monitor. This serializes all database work done through this class, and also with
        // any other code that locks the same literal.
        synchronized ("lock") {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = dbHelper.getWritableDatabase();
                if (isDatabaseOpen(writableDatabase)) {
                    ContentValues values = new ContentValues();
                    values.put(FIELD_RUNNING_NAME_K, 0);
                    if (writableDatabase.update(TABLE_NAME, values, null, null) != 0) {
                        Logger.debug(TAG, this, "更新体验记录数据库中所有被记录的应用运行状态为0 （没有应用在运行中）成功");
                        return;
                    } else {
                        Logger.error(TAG, this, "更新体验记录数据库中所有被记录的应用运行状态为0 （没有应用在运行中）失败");
                        return;
                    }
                } else {
                    Logger.error(TAG, this, "更新体验记录数据库失败，数据库不可用");
                    return;
                }
            } catch (Throwable throwable) {
                Logger.logThrowable(TAG, this, throwable);
            } finally {
                closeDatabase(writableDatabase);
            }
        }
    }

    /**
     * Deletes the rows whose stored package equals the encoded packageName and returns true only
     * if at least one row was removed. An empty name returns false before the lock is taken. Only
     * SQLException is caught here, so any other runtime exception reaches the caller after the
     * finally block has closed the database.
     */
    public boolean deleteByPackage(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            Logger.error(TAG, this, "删除体验记录数据库中指定的数据失败，包名为空");
            return false;
        }
        synchronized ("lock") {
            boolean deleted = false;
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = dbHelper.getWritableDatabase();
                if (isDatabaseOpen(writableDatabase)) {
                    if (writableDatabase.delete(TABLE_NAME, FIELD_PACKAGE_NAME_K + "=?",
                            new String[]{encodeField(packageName)}) != 0) {
                        Logger.debug(TAG, this,
                                "删除体验记录数据库中指定的数据成功，包名：%s", packageName);
                        deleted = true;
                    } else {
                        Logger.warn(TAG, this,
                                "删除体验记录数据库中指定的数据失败，包名：%s", packageName);
                    }
                    return deleted;
                } else {
                    Logger.error(TAG, this, "删除体验记录数据库中指定的数据失败，数据库不可用");
                    return false;
                }
            } catch (SQLException sqlException) {
                Logger.logThrowable(TAG, this, sqlException);
            } finally {
                closeDatabase(writableDatabase);
            }
            return false;
        }
    }

    /**
     * Adds one row. Only null data or an empty package name is rejected up front, so a null title,
     * app name or extra is still passed to encodeField. There is no check here for an existing row
     * with the same package.
     */
    public boolean insertRecord(AdExperienceData data) {
        if (data == null || StringUtils.isEmpty(data.getPackageName())) {
            Logger.error(TAG, this,
                    "添加数据到体验记录数据库失败, 信息或者包名为空");
            return false;
        }
        synchronized ("lock") {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = dbHelper.getWritableDatabase();
                if (isDatabaseOpen(writableDatabase)) {
                    ContentValues values = new ContentValues();
                    values.put(FIELD_PACKAGE_NAME_K, encodeField(data.getPackageName()));
                    values.put(FIELD_TITLE_NAME_K, encodeField(data.getTitle()));
                    values.put(FIELD_APP_NAME_K, encodeField(data.getAppName()));
                    // Times are stored as decimal text, which matches the Long.valueOf parsing in
                    // readRecord.
                    values.put(FIELD_START_TIME_NAME_K, String.valueOf(data.getStartTime()));
                    values.put(FIELD_END_TIME_NAME_K, String.valueOf(data.getEndTime()));
                    values.put(FIELD_RUNNING_NAME_K, data.getRunning());
                    values.put(FIELD_DURATION_TIME_NAME_K, data.getDuration());
                    values.put(FILED_EXTRA_X, encodeField(data.getExtra()));
                    values.put(STATE_X, data.getState());

                    long insertOrThrow = -1;
                    try {
                        insertOrThrow = writableDatabase.insertOrThrow(TABLE_NAME, null, values);
                    } catch (Throwable throwable) {
                        // a failed insert is reported through the -1 result below
                    }
                    if (-1 != insertOrThrow) {
                        Logger.debug(TAG, this,
                                "添加数据到体验记录数据库结果成功 应用名：%s",
                                data.getAppName());
                        return true;
                    } else {
                        Logger.warn(TAG, this,
                                "添加数据到体验记录数据库结果失败 应用名：%s", data.getAppName());
                        return false;
                    }
                } else {
                    Logger.error(TAG, this,
                            "添加数据到体验记录数据库失败，数据库不可用");
                    return false;
                }
            } catch (Throwable throwable) {
                Logger.logThrowable(TAG, this, throwable);
            } finally {
                closeDatabase(writableDatabase);
            }
        }
        return false;
    }

    /**
     * Returns the first row whose encoded package matches. It returns null when nothing matches,
     * when the database is unavailable, or when reading fails. If several rows share the package,
     * only the first one the cursor yields is returned.
     */
    public AdExperienceData queryByPackage(String packageName) {
        synchronized ("lock") {
            Cursor cursor = null;
            SQLiteDatabase readableDatabase = null;
            try {
                readableDatabase = dbHelper.getReadableDatabase();
                if (isDatabaseOpen(readableDatabase)) {
                    cursor = readableDatabase.query(TABLE_NAME, null, FIELD_PACKAGE_NAME_K + "=?",
                            new String[]{encodeField(packageName)}, null, null, null, null);
                } else {
                    Logger.error(TAG, this,
                            "查询体验记录数据库中指定数据失败，数据库不可用");
                    return null;
                }
                if (cursor.getCount() != 0) {
                    // The loop body returns on its first pass, so the loop works as a single check
                    // on moveToNext.
                    while (cursor.moveToNext()) {
                        return readRecord(cursor);
                    }
                    return null;
                } else {
                    Logger.debug(TAG, this,
                            "查询体验记录数据库中指定数据失败，没有查到记录，包名：%s", packageName);
                    return null;
                }
            } catch (Exception exception) {
                Logger.logThrowable(TAG, this, exception);
            } finally {
                closeCursor(cursor);
                closeDatabase(readableDatabase);
            }
        }

        return null;
    }

    /**
     * Deletes every row. An already empty table deletes 0 rows and so returns false, as do an
     * unavailable database and a caught SQLException.
     */
    public boolean deleteAll() {
        synchronized ("lock") {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = dbHelper.getWritableDatabase();
                if (isDatabaseOpen(writableDatabase)) {
                    if (writableDatabase.delete(TABLE_NAME, null, null) !=
                            0) {
                        Logger.debug(TAG, this,
                                "删除体验记录数据库所有数据成功");
                        return true;
                    } else {
                        Logger.warn(TAG, this,
                                "删除体验记录数据库所有数据失败");
                        return false;
                    }
                } else {
                    Logger.error(TAG, this,
                            "删除体验记录数据库所有数据失败，数据库不可用");
                    return false;
                }
            } catch (SQLException sqlException) {
                Logger.logThrowable(TAG, this, sqlException);
            } finally {
                closeDatabase(writableDatabase);
            }
        }
        return false;
    }

    /**
     * Performs a partial update keyed on the encoded package. Start time, end time and duration
     * are written only when non-zero, state only when it equals 1, and extra only when non-empty,
     * while running is always written. For example, data with startTime 0, endTime 5000, state 0
     * and running 1 changes only the end-time and running columns, and leaves the stored start
     * time and state as they were. Title and app name are never changed here. Returns true when at
     * least one row matched.
     */
    public boolean updateRecord(AdExperienceData data) {
        if (data == null || StringUtils.isEmpty(data.getPackageName())) {
            Logger.error(TAG, this,
                    "更新体验记录数据库失败，传入的更新数据为空或者包名为空");
            return false;
        }
        synchronized ("lock") {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = dbHelper.getWritableDatabase();
                if (isDatabaseOpen(writableDatabase)) {
                    ContentValues values = new ContentValues();
                    if (data.getStartTime() != 0) {
                        values.put(FIELD_START_TIME_NAME_K, String.valueOf(data.getStartTime()));
                    }
                    if (data.getEndTime() != 0) {
                        values.put(FIELD_END_TIME_NAME_K, String.valueOf(data.getEndTime()));
                    }
                    if (data.getState() == 1) {
                        values.put(STATE_X, data.getState());
                    }
                    if (data.getDuration() != 0) {
                        values.put(FIELD_DURATION_TIME_NAME_K, data.getDuration());
                    }
                    if (!StringUtils.isEmpty(data.getExtra())) {
                        values.put(FILED_EXTRA_X, encodeField(data.getExtra()));
                    }
                    values.put(FIELD_RUNNING_NAME_K, data.getRunning());

                    if (writableDatabase.update(TABLE_NAME, values, FIELD_PACKAGE_NAME_K + "=?",
                            new String[]{encodeField(data.getPackageName())}) != 0) {
                        Logger.debug(TAG, this,
                                "更新指定数据到体验记录数据库:成功 应用名:%s",
                                data.getAppName());
                        return true;
                    } else {
                        Logger.warn(TAG, this,
                                "更新指定数据到体验记录数据库:失败 应用名:%s", data.getAppName());
                        return false;
                    }
                } else {
                    Logger.error(TAG, this,
                            "更新体验记录数据库失败，数据库不可用");
                    return false;
                }
            } catch (Throwable throwable) {
                Logger.logThrowable(TAG, this, throwable);
            } finally {
                closeDatabase(writableDatabase);
            }
        }
        return false;
    }

    /**
     * Reads every row into a list in cursor order. An empty table, a null cursor, an unavailable
     * database or a caught exception all give null rather than an empty list, so callers have to
     * handle null.
     */
    public List queryAll() {
        synchronized ("lock") {
            Cursor cursor = null;
            SQLiteDatabase readableDatabase = null;
            try {
                readableDatabase = dbHelper.getReadableDatabase();
                if (isDatabaseOpen(readableDatabase)) {
                    // The table name is written out literally here, so renaming TABLE_NAME also
                    // requires changing this SQL.
                    cursor = readableDatabase.rawQuery("select * from d4fI98p", null);
                } else {
                    Logger.error(TAG, this,
                            "查询体验记录数据库所有数据失败，数据库不可用");
                    return null;
                }
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        List list = new ArrayList();
                        while (cursor.moveToNext()) {
                            try {
                                // readRecord catches its own failures and returns null, so an
                                // unreadable row is added as a null entry rather than skipped.
                                // That is why the two counts logged below come out equal.
                                list.add(readRecord(cursor));
                            } catch (Throwable throwable) {
                                Logger.logThrowable(TAG, this, throwable);
                            }
                        }
                        Logger.debug(TAG, this,
                                "查询体验记录数据库所有数据结束，数据库记录数量：%d ，最后列表数量：%d",
                                cursor.getCount(), list.size());
                        return list;
                    }
                }
                Logger.debug(TAG, this,
                        "查询体验记录数据库所有数据失败，没有查到记录，数据库可能为空");
                return null;
            } catch (Exception exception) {
                Logger.logThrowable(TAG, this, exception);
            } finally {
                closeCursor(cursor);
                closeDatabase(readableDatabase);
            }
            return null;
        }
    }

    /**
     * Null data returns false. Otherwise this is exactly deleteByPackage on the record's package
     * name, including its empty-name check.
     */
    public boolean deleteRecord(AdExperienceData data) {
        if (data == null) {
            Logger.error(TAG, this,
                    "删除体验记录数据库中指定的数据失败，传入的数据为空");
            return false;
        }
        return deleteByPackage(data.getPackageName());
    }

    /**
     * Returns the first row whose running column equals 1. That value is written by insertRecord
     * or updateRecord and is cleared for all rows by resetRunningState. Any further rows marked as
     * running are ignored. No match, an unavailable database or a caught exception gives null.
     */
    public AdExperienceData queryRunningApp() {
        synchronized ("lock") {
            Cursor cursor = null;
            SQLiteDatabase readableDatabase = null;
            try {
                readableDatabase = dbHelper.getReadableDatabase();
                if (isDatabaseOpen(readableDatabase)) {
                    cursor = readableDatabase.query(TABLE_NAME, null, FIELD_RUNNING_NAME_K + "=?",
                            new String[]{"1"}, null, null, null, null);
                } else {
                    Logger.error(TAG, this,
                            "查询运行中的应用数据失败，数据库不可用");
                    return null;
                }
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        return readRecord(cursor);
                    }
                    return null;
                } else {
                    Logger.info(TAG, this,
                            "当前数据库中没有应用处于运行状态");
                    return null;
                }
            } catch (Exception exception) {
                Logger.logThrowable(TAG, this, exception);
            } finally {
                closeCursor(cursor);
                closeDatabase(readableDatabase);
            }
        }
        return null;
    }
}
