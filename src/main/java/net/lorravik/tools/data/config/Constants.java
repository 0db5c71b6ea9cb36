/*
 * Holds the shared log tag prefix.
 */
package net.lorravik.tools.data.config;

public class Constants {
    public static final String LOG_TAG = "banner_";
}
