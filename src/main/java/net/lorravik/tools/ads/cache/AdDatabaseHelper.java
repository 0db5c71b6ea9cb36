/*
 * Defines the SQLite store behind AdCacheManager: one table of three text columns and four integer
 * columns, keyed by column a, in a database file named from a hash of the device id. An upgrade
 * drops and rebuilds the table, so cached rows do not survive a version increase.
 */
package net.lorravik.tools.ads.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.device.info.DeviceInfo;

class AdDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes existing installs run onUpgrade, which empties the table.
	 */
	private static final int VERSION = 8;
	
	AdDatabaseHelper(Context context) {
		super(context, buildDatabaseName(context), null, VERSION);
	}
	
	/**
	 * Md5Util.md5String of the device id plus a fixed suffix, so the file name changes if the
	 * device id changes.
	 */
	private static final String buildDatabaseName(Context context) {
		return Md5Util.md5String(DeviceInfo.getDeviceId(context) + "b4He8gdf");
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder buffer = new StringBuilder();

		// Column a is the primary key; saveAds relies on the resulting insert conflict to switch
		// to an update.
		buffer.append("create table if not exists ").append("b5I3kl9i").append(" (")
				.append("a").append(" varchar primary key, ")
				.append("b").append(" varchar, ")
				.append("c").append(" varchar, ")
				.append("d").append(" integer, ")
				.append("e").append(" integer, ")
				.append("f").append(" integer, ")
				.append("g").append(" integer")
				.append(" );");

		db.execSQL(buffer.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards all cached rows rather than migrating them; onCreate then builds the current
		// schema.
		db.execSQL("drop table if exists b5I3kl9i");
		onCreate(db);
	}

}
