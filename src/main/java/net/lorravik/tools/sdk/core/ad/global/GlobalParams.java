/*
 * One static setting shared by the ad code, read without making an instance.
 */
package net.lorravik.tools.sdk.core.ad.global;

public class GlobalParams {

    /** What a "null" that a page wrote into a kept url is replaced with: nothing. */
    public static String getNullReplacement() {
        return "";
    }
}
