/*
 * The monitor's ad slot for the download is mapped to its app package, and the cached ad for that
 * package is found. The ad's in-progress flag is set from whether the download file exists, and
 * the change is written back to the cache.
 */
package net.lorravik.tools.download.listener;

import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;

/** Marks the cached ad of a download in progress while its file is there, and not once it is gone. */
class DownloadStatusTask implements Runnable {

    private final DownloadMonitor monitor;
    private final DownloadInfo downloadInfo;

    DownloadStatusTask(DownloadMonitor monitor, DownloadInfo downloadInfo) {
        this.monitor = monitor;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        try {
            AdSlot slot = monitor.getAppInfo(downloadInfo);
            // A download with no ad slot, ad item or app detail leaves the cache untouched.
            if (slot == null || slot.getAdItem() == null || slot.getAdItem().getAppDetail() == null) {
                return;
            }
            AdCacheManager cache = AdCacheManager.getInstance(monitor.getContext());
            AdInfo ad = cache.getAdByPackage(slot.getAdItem().getAppDetail().getPackageName());
            if (ad != null) {
                // The flag is 1 only when the file object is non-null and exists, and 0 otherwise.
                ad.setInProgressFlag(downloadInfo.getFile() != null && downloadInfo.getFile().exists() ? 1 : 0);
                cache.updateAd(ad);
            }
        } catch (Throwable t) {
            // Failures are logged at ERROR under the monitor's class name and go no further.
            Logger.log("download_", monitor, t);
        }
    }
}
