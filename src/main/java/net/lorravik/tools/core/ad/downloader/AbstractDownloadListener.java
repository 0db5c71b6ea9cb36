/*
 * Tracks the downloads it started in a concurrent set and ignores the DownloadManager's events for
 * any other download. Each download enters the set in handleDownloadUrlWithName before start, so
 * an early event is not missed. It leaves the set on the first ending event: pending, paused,
 * cancelled or error. Subclass hooks run before listeners are told, and a listener that throws is
 * logged without stopping the others.
 */
package net.lorravik.tools.core.ad.downloader;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.download.DownloadManager;
import net.lorravik.tools.sdk.base.listener.ListenerList;

/**
 * Downloads apps through the DownloadManager into the app's "downloads" folder and turns the
 * manager's events for its own downloads into its hooks and its listeners' events: started is
 * created, a verified file is installed (the listeners' pause, with the file ready to install),
 * error is failed.
 */
public abstract class AbstractDownloadListener extends ListenerList
        implements net.lorravik.tools.core.common.download.callback.DownloadListener, DownloadValidator {

    private final Context context;
    private final Set<DownloadInfo> downloads = ConcurrentHashMap.newKeySet();

    protected AbstractDownloadListener(Context context) {
        this.context = context.getApplicationContext();
        // Registering here means an instance hears the manager from the moment it is built.
        DownloadManager.getInstance().register(this);
    }

    public Context getContext() {
        return context;
    }

    protected abstract void onDownloadCreated(DownloadInfo info);

    protected abstract void onDownloadPaused(DownloadInfo info);

    protected abstract void onDownloadResumed(DownloadInfo info);

    protected abstract void onDownloadInstalled(DownloadInfo info);

    protected abstract void onDownloadFailed(DownloadInfo info);

    protected abstract void onDownloadCancelled(DownloadInfo info);

    /** Downloads the url into a file named by its MD5; false when it cannot start. */
    public boolean handleDownloadUrl(String url) {
        // For example, a url whose MD5 is h is saved as h.apk, so the same url always gets the
        // same file name.
        return handleDownloadUrlWithName(url, Md5Util.md5String(url) + ".apk");
    }

    public boolean handleDownloadUrlWithName(String url, String fileName) {
        DownloadInfo info = new DownloadInfo(url);
        // An invalid url or a null name is refused before anything is tracked.
        if (!info.isValid() || fileName == null) {
            return false;
        }
        info.setFile(new File(new File(context.getFilesDir(), "downloads"), fileName));
        // Added before start so that events arriving during start already match; removed again if
        // start fails.
        downloads.add(info);
        if (DownloadManager.getInstance().start(context, info, this)) {
            return true;
        }
        downloads.remove(info);
        return false;
    }

    /** A downloaded app is good when its file holds something. */
    @Override
    public boolean verify(DownloadInfo info) {
        // A missing or empty file fails the check.
        return info.getFile() != null && info.getFile().length() > 0;
    }

    @Override
    public boolean isSkipped(DownloadInfo info) {
        return true;
    }

    private List<DownloadListener> listeners() {
        return getListeners();
    }

    private interface Event {
        void tell(DownloadListener listener);
    }

    private void tellAll(Event event) {
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (DownloadListener listener : listeners().toArray(new DownloadListener[0])) {
            try {
                event.tell(listener);
            } catch (Throwable t) {
                Logger.error("download_", this, t);
            }
        }
    }

    @Override
    public void onStarted(DownloadInfo info) {
        // Started, progress and finished events keep the download tracked, since more events are
        // still to come.
        if (downloads.contains(info)) {
            onDownloadCreated(info);
            tellAll(listener -> listener.onCreate(info));
        }
    }

    @Override
    public void dispatchProgress(DownloadInfo info, long current, long total, int progress, long speed) {
        if (downloads.contains(info)) {
            tellAll(listener -> listener.onProgress(info, current, total, progress, current));
        }
    }

    @Override
    public void onFinished(DownloadInfo info) {
        if (downloads.contains(info)) {
            tellAll(listener -> listener.onFinish(info));
        }
    }

    @Override
    public void onPending(DownloadInfo info) {
        // remove answers true only for a tracked download, so each ending is handled once even if
        // the manager repeats it.
        if (downloads.remove(info)) {
            onDownloadInstalled(info);
            tellAll(listener -> listener.onPause(info));
        }
    }

    @Override
    public void onPaused(DownloadInfo info) {
        if (downloads.remove(info)) {
            // A paused download is dropped without telling the listeners, and later events for it
            // are ignored because it is no longer in the set.
            onDownloadPaused(info);
        }
    }

    @Override
    public void onCancelled(DownloadInfo info) {
        if (downloads.remove(info)) {
            onDownloadCancelled(info);
            tellAll(listener -> listener.onCancel(info));
        }
    }

    @Override
    public void onError(DownloadInfo info) {
        if (downloads.remove(info)) {
            onDownloadFailed(info);
            tellAll(listener -> listener.onFailed(info));
        }
    }
}
