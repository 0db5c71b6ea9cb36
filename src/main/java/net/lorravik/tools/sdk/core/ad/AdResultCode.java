/*
 * The three outcomes an ad request can report, compared by identity like any enum.
 */
package net.lorravik.tools.sdk.core.ad;

/** How an ad request ended. */
public enum AdResultCode {
    Success,
    UnSupport,
    Exception
}
