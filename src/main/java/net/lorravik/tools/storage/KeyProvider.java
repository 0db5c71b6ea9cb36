/*
 * Appends stat records to one JSON array per category in private shared preferences, stamping each
 * with the device info, device id, tag and save time. Each save reads the whole array, adds one
 * record and writes the array back.
 */
package net.lorravik.tools.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lorravik.tools.core.common.log.Logger;

/**
 * Keeps stat records of one category, with the device they come from, in the app's preferences
 * "stat_records" as a JSON array under the category.
 */
public class KeyProvider {

    private final Context context;
    private final String deviceInfo;
    private final String deviceId;
    private final String category;
    private final String tag;

    public KeyProvider(Context context, String deviceInfo, String deviceId, String category, String tag) {
        this.context = context.getApplicationContext();
        this.deviceInfo = deviceInfo;
        this.deviceId = deviceId;
        this.category = category;
        this.tag = tag;
    }

    /** Adds the record; false when it could not be kept. */
    public synchronized boolean save(StatRecordBuilder builder) {
        // Synchronized, so two saves on this provider can't read the same array and drop each
        // other's record.
        try {
            SharedPreferences store = context.getSharedPreferences("stat_records", Context.MODE_PRIVATE);
            JSONArray records = new JSONArray(store.getString(category, "[]"));
            JSONObject record = builder.build();
            // These fields go into the builder's own object, so a builder saved twice carries them
            // from the first save.
            record.put("device", deviceInfo).put("deviceId", deviceId).put("tag", tag)
                    .put("time", System.currentTimeMillis());
            records.put(record);
            // commit writes at once and its success becomes the answer; corrupt stored text fails
            // above and returns false with nothing written.
            return store.edit().putString(category, records.toString()).commit();
        } catch (Exception e) {
            Logger.error("exp_", this, e);
            return false;
        }
    }
}
