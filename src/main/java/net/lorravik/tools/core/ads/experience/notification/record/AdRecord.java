/*
 * A plain record. Time, text, type and deadline are fixed at construction, while package name,
 * extra and required milliseconds are public fields that callers may set afterwards.
 */
package net.lorravik.tools.core.ads.experience.notification.record;

/** One effect of an ad to show: its time, text, type and the time it stops counting. */
public class AdRecord {

    public final long time;
    public final String text;
    public final int type;
    public final long deadline;
    public String packageName;
    public String extra;
    public long requiredMillis;

    public AdRecord(long time, String text, int type, long deadline) {
        this.time = time;
        this.text = text;
        this.type = type;
        this.deadline = deadline;
    }
}
