/*
 * DownloadManager is an eager singleton that keeps one shared listener list. start checks the info
 * and queues run on the TaskExecutor pool. run first tries the stored-file stage; it downloads and
 * then verifies only when that stage neither verified the file nor left the task at 104. Each
 * stage reports success only through the DownloadCallback's onVerified, and run turns that into a
 * single onPending or onError for every listener.
 */
package net.lorravik.tools.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.common.download.callback.DownloadListener;
import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.download.verify.StoredFileCheck;
import net.lorravik.tools.download.verify.StoredFileVerify;
import net.lorravik.tools.network.http.client.HttpUtils;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.sdk.core.download.handler.DownloadCallback;
import net.lorravik.tools.sdk.core.download.task.DownloadTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs downloads on the background pool, through the stages: 103 takes a good stored file, 104
 * downloads over HTTP, 105 checks the download, and 100 is failure. Every event goes to all
 * registered listeners, each of which keeps to its own tasks.
 */
public class DownloadManager {

    static final int FAILED = 100;
    static final int CHECK_STORED = 103;
    static final int DOWNLOAD = 104;
    static final int VERIFY = 105;

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * A copy-on-write list lets listeners be registered from any thread while a worker thread is
     * iterating over them.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void register(DownloadListener listener) {
        // A null listener, or one equal to a listener already registered, is ignored, so each
        // listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts the download of the info's url into its file; false when it cannot start. */
    public boolean start(Context context, DownloadInfo info, DownloadValidator validator) {
        // The info must be non-null, must pass isValid and must name a file. Otherwise nothing is
        // queued.
        if (info == null || !info.isValid() || info.getFile() == null) {
            return false;
        }
        // Only the application context is carried to the worker thread.
        final Context appContext = context.getApplicationContext();
        final DownloadTask task = new DownloadTask(info, validator, CHECK_STORED);
        // Returns true as soon as the task is queued. The outcome arrives later through the
        // listeners.
        TaskExecutor.getInstance().execute(() -> run(appContext, task));
        return true;
    }

    private void run(Context context, DownloadTask task) {
        DownloadInfo info = task.getInfo();
        // A one-element array lets the anonymous callback set a flag that run reads afterwards.
        final boolean[] verified = {false};
        DownloadCallback done = new DownloadCallback() {
            @Override
            public void onVerified(DownloadInfo verifiedInfo) {
                verified[0] = true;
            }
        };
        new StoredFileCheck().process(context, task, info, done);
        // A task the check left at any stage other than 104 is not downloaded. Unless it was
        // verified, it ends in onError.
        if (!verified[0] && task.getStage() == DOWNLOAD) {
            if (download(context, task)) {
                task.setStage(VERIFY);
                new StoredFileVerify().process(context, task, info, done);
            } else {
                task.setStage(FAILED);
            }
        }
        // This runs after every path: onPending only when some stage called onVerified, and
        // onError in every other case, including FAILED.
        for (DownloadListener listener : listeners) {
            if (verified[0]) {
                listener.onPending(info);
            } else {
                listener.onError(info);
            }
        }
    }

    /** Stage 104: the body goes into the task's file, with start, progress and finish events. */
    private boolean download(Context context, DownloadTask task) {
        DownloadInfo info = task.getInfo();
        DefaultHttpClient client = HttpUtils.createDefaultClient(context);
        try {
            HttpResponse response = client.execute(new HttpGet(info.getUrl()));
            int status = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299 fails the task before the file is touched.
            if (status < 200 || status >= 300) {
                Logger.warn("download_", this, "http %d for %s", status, info.getUrl());
                return false;
            }
            // The length is -1 when the server gives none. In that case every progress value below
            // stays 0.
            long total = response.getEntity().getContentLength();
            info.setLength(total);
            for (DownloadListener listener : listeners) {
                listener.onStarted(info);
            }
            File file = task.getFile();
            file.getParentFile().mkdirs();
            long begin = System.currentTimeMillis();
            long current = 0;
            try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    current += read;
                    // For example, 5,000 of 20,000 bytes gives 25. The multiplication runs in
                    // long, so it does not overflow an int.
                    int progress = total > 0 ? (int) (current * 100 / total) : 0;
                    // This is the speed in bytes per second. Flooring the elapsed time at 1 ms
                    // avoids division by zero; for example, 5,000 bytes in 250 ms gives 20,000.
                    long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - begin);
                    for (DownloadListener listener : listeners) {
                        listener.dispatchProgress(info, current, total, progress, speed);
                    }
                }
            }
            // onFinished is sent only after try-with-resources has closed both streams, so the
            // file is complete on disk.
            for (DownloadListener listener : listeners) {
                listener.onFinished(info);
            }
            return true;
        } catch (Throwable t) {
            Logger.error("download_", this, t);
            return false;
        } finally {
            // The client is shut down on every path, including an early return on a bad status.
            client.getConnectionManager().shutdown();
        }
    }
}
