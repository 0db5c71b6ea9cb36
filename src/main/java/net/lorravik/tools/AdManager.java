/*
 * Holds two process-wide switches for the library's notifications, read and set through static
 * accessors. The fields are volatile, so a change made on one thread is seen by other threads at
 * their next read. Nothing is persisted, so each process starts with both switches on.
 */
package net.lorravik.tools;

/** Where the library shows its tips; both settings are on until the host app turns them off. */
public class AdManager {

    private static volatile boolean downloadTipsOnNotification = true;
    private static volatile boolean installationSuccessTipsOnNotification = true;

    /** Whether a download's progress, end and install prompt show as a notification. */
    public static boolean isDownloadTipsDisplayOnNotification() {
        return downloadTipsOnNotification;
    }

    public static void setDownloadTipsDisplayOnNotification(boolean show) {
        downloadTipsOnNotification = show;
    }

    /** Whether an installed app is announced by a notification, rather than its download's notification being removed. */
    public static boolean isInstallationSuccessTipsDisplayOnNotification() {
        return installationSuccessTipsOnNotification;
    }

    public static void setInstallationSuccessTipsDisplayOnNotification(boolean show) {
        installationSuccessTipsOnNotification = show;
    }
}
