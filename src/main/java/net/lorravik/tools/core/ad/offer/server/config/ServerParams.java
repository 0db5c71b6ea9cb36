/*
 * Keeps the two values as process-wide static fields. They are volatile, so a value set on one
 * thread is seen by readers on other threads, and both start as empty strings rather than null.
 */
package net.lorravik.tools.core.ad.offer.server.config;

/** The values that the offers server hands back with its list: e and rsd. */
public class ServerParams {

    private static volatile String eParam = "";
    private static volatile String rsd = "";

    public static String getEParam() {
        return eParam;
    }

    public static void setEParam(String value) {
        eParam = value;
    }

    public static String getRsd() {
        return rsd;
    }

    public static void setRsd(String value) {
        rsd = value;
    }
}
