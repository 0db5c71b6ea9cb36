/*
 * Lets an object choose its own key, text form and lifetime, so a cache can store it as text and
 * rebuild it later.
 */
package net.lorravik.tools.cache;

/** An object that ObjectCache keeps as text under its own key, for its own lifetime. */
public interface CacheItem {

    String getCacheKey();

    String serialize();

    /** Fills this object from serialize's text; false when the text does not fit. */
    boolean deserialize(String text);

    /** How long the stored text stays valid, in milliseconds; 0 or less keeps it for good. */
    long getValidCacheTime_ms();
}
