/*
 * An immutable limit on the entry count, read by DiskCacheStore's trim after each write.
 */
package net.lorravik.tools.cache;

/** How many entries a DiskCacheStore keeps; past it, the oldest entries go first. */
public class CacheConfig {

    private final int maxEntries;

    public CacheConfig(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /** 0 or less means no bound. */
    public int getMaxEntries() {
        return maxEntries;
    }
}
