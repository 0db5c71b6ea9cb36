/*
 * Fluent setters that each put one field into a single JSON object and return the builder.
 */
package net.lorravik.tools.storage;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds one stat record: its type, its ad and a duration in milliseconds. */
public class StatRecordBuilder {

    private final JSONObject record = new JSONObject();

    public static StatRecordBuilder create() {
        return new StatRecordBuilder();
    }

    private StatRecordBuilder with(String name, Object value) {
        try {
            // A null value removes the name, as org.json does for put with null.
            record.put(name, value);
        } catch (JSONException e) {
            // names are fixed and values plain
        }
        return this;
    }

    public StatRecordBuilder setType(String type) {
        return with("type", type);
    }

    public StatRecordBuilder setAdId(String adId) {
        return with("adId", adId);
    }

    public StatRecordBuilder setDuration(long durationMillis) {
        return with("duration", durationMillis);
    }

    JSONObject build() {
        // The live object, not a copy: KeyProvider adds to it, and later setters change it too.
        return record;
    }
}
