/*
 * Creates the single table that holds the experience records.
 */
package net.lorravik.tools.experience.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ExperienceDb's table: a package (primary key), b app name, c title, d start time, e end
 * time, f running, g duration, h state, i extra.
 */
class ExperienceDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop the table, which loses every stored record.
     */
    private static final int VERSION = 1;

    ExperienceDbHelper(Context context) {
        super(context, "d4fI98p.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The start and end times are stored as varchar, so readers must parse them back.
        db.execSQL("create table if not exists d4fI98p (a varchar primary key, b varchar, c varchar,"
                + " d varchar, e varchar, f integer, g integer, h integer, i varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists d4fI98p");
        onCreate(db);
    }
}
