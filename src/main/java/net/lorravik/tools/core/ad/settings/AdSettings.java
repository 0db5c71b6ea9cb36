/*
 * Returns fixed values on every call: the default unit name for the wall's points, and the
 * tracking parameter text.
 */
package net.lorravik.tools.core.ad.settings;

/** The offers wall's defaults. */
public class AdSettings {

    public static String getDefaultPointsUnit() {
        return "积分";
    }

    /** What the ts switch of a list turns on: time-stamped tracking of the wall's ads. */
    public static String getTsParameter() {
        return "ts=1";
    }
}
