/*
 * Process-wide static settings read by the offers wall page; the volatile fields make a setter's
 * value visible to reads on other threads.
 */
package net.lorravik.tools.os;

/** How the offers wall's page shows points: whether its points layout shows, and the unit. */
public class OffersBrowserConfig {

    /** Set when the host app names the points unit itself, so the server's unit is not applied. */
    public static boolean isUsingSdkPointsUnitApi = false;

    /**
     * The points layout is shown until it is turned off.
     */
    private static volatile boolean pointsLayoutVisible = true;
    /**
     * Null until setPointsUnit is called.
     */
    private static volatile String pointsUnit;

    public static boolean isPointsLayoutVisbility() {
        return pointsLayoutVisible;
    }

    public static void setPointsLayoutVisibility(boolean visible) {
        pointsLayoutVisible = visible;
    }

    public static String getPointsUnit() {
        return pointsUnit;
    }

    public static void setPointsUnit(String unit) {
        pointsUnit = unit;
    }
}
