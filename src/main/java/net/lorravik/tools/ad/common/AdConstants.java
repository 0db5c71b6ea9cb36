/*
 * Holds the prefix used as the log tag for ad messages.
 */
package net.lorravik.tools.ad.common;

public class AdConstants {
    public static final String logTag = "spot_";
}
