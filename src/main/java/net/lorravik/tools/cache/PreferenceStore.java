/*
 * Reads string settings from the library's private shared preferences file, one file shared by all
 * callers.
 */
package net.lorravik.tools.cache;

import android.content.Context;

/** The library's shared preferences. */
public class PreferenceStore {

    static final String NAME = "lorravik_prefs";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
