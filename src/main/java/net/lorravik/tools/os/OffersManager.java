/*
 * Holds one process-wide flag that starts false; it is volatile, so a value set on one thread is
 * seen by readers on others.
 */
package net.lorravik.tools.os;

/** How the host app runs the offers wall. */
public class OffersManager {

    private static volatile boolean usingServerCallBack;

    /** Whether points are credited by the server calling the host back, rather than by the SDK. */
    public static boolean isUsingServerCallBack() {
        return usingServerCallBack;
    }

    public static void setUsingServerCallBack(boolean value) {
        usingServerCallBack = value;
    }
}
