/*
 * Holds the two ids that tie an install session to its download. record builds a session from the
 * monitor's ad slot and stores it in InstallSessionManager, keyed by the app's package name.
 */
package net.lorravik.tools.download.listener;

import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.app.session.InstallSession;
import net.lorravik.tools.core.ads.app.session.InstallSessionManager;
import net.lorravik.tools.core.ads.app.session.SessionObject;
import net.lorravik.tools.core.common.download.info.DownloadInfo;

/** The monitor's part of an install session: the download's notification id and listener id. */
class InstallSessionObject implements SessionObject {

    /**
     * This is the id from NotificationListener.getTaskId for the download.
     */
    private final int notificationId;
    /**
     * This is the value of monitor.getAppKey for the download.
     */
    private final int listenerId;

    InstallSessionObject(int notificationId, int listenerId) {
        this.notificationId = notificationId;
        this.listenerId = listenerId;
    }

    int getNotificationId() {
        return notificationId;
    }

    int getListenerId() {
        return listenerId;
    }

    /** Records the install session of a finished download of the monitor's ad that names its package. */
    static void record(DownloadMonitor monitor, DownloadInfo info) {
        AdSlot slot = monitor.getAppInfo(info);
        // Without a package name there is nothing to key the session by, so nothing is stored.
        if (slot == null || slot.getAdItem() == null || slot.getAdItem().getAppDetail() == null
                || slot.getAdItem().getAppDetail().getPackageName() == null) {
            return;
        }
        // info.getFile() is read without a null check, so callers must pass only downloads that
        // have a file.
        InstallSessionManager.getInstance(monitor.getContext()).putSession(new InstallSession(
                slot.getAdItem().getAppDetail().getPackageName(), info.getFile().getPath(), slot,
                new InstallSessionObject(NotificationListener.getTaskId(info), monitor.getAppKey(info))));
    }
}
