/*
 * Calls a listener's onStart with a stored id on whatever thread runs the task. Any exception the
 * listener throws is logged under the monitor's class name instead of reaching that thread.
 */
package net.lorravik.tools.download.listener;

import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.common.log.Logger;

/** Tells one listener that the app of a download was installed. */
class ListenerNotifyTask implements Runnable {

    private final DownloadMonitor monitor;
    private final DownloadListener listener;
    private final int id;

    ListenerNotifyTask(DownloadMonitor monitor, DownloadListener listener, int id) {
        this.monitor = monitor;
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void run() {
        try {
            listener.onStart(id);
        } catch (Throwable t) {
            Logger.log("download_", monitor, t);
        }
    }
}
