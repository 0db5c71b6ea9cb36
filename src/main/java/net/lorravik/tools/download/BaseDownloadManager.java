/*
 * Tracks the downloads this manager starts and passes the DownloadManager's callbacks for them on
 * to subclass hooks and then to registered listeners. addTask builds a DownloadInfo from a URL,
 * gives it a cache file and records it in a set. It then asks the DownloadManager singleton to
 * start it, with this object as the callback. Each callback first checks that set, so events for
 * tasks started elsewhere are dropped; then it calls the matching abstract hook and each listener
 * in turn, logging failures instead of rethrowing them. Pending, paused, cancelled and error
 * events remove the task from the set, while progress, started and finished events leave it there.
 */
package net.lorravik.tools.download;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import net.lorravik.tools.filecache.FileCache;
import net.lorravik.tools.core.common.download.callback.DownloadListener;
import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.listener.ListenerList;

public abstract class BaseDownloadManager extends ListenerList
        implements DownloadValidator, DownloadListener {

    private Context context = null;
    /**
     * Tasks started by this manager and not yet consumed by a pending, paused, cancelled or error
     * event; membership is the filter every callback applies. Entries match by DownloadInfo's
     * equals and hashCode, as HashSet requires.
     */
    private HashSet tasks = null;
    private FileCache cacheDir = null;

    public BaseDownloadManager(Context context, FileCache file) throws IOException {
        super();
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Keeps the application context rather than the caller's, because it is held for the
        // manager's life and handed to every start call.
        this.context = context.getApplicationContext();
        if (file == null) {
            throw new IOException("Cache Directory is null");
        }
        this.cacheDir = file;
        this.tasks = new HashSet();
        // Registration comes last, after every field is set, so the DownloadManager never holds a
        // half-built manager.
        DownloadManager.getInstance().register(this);
    }

    // true if the task was started by this manager; it is then removed from the set
    private boolean consumeTask(DownloadInfo task) {
        if (task == null) {
            return false;
        }
        try {
            if (tasks.contains(task)) {
                // If remove reports false, only the log level changes; the method still returns
                // true because the task was found in the set.
                boolean result = tasks.remove(task);
                if (result) {
                    Logger.info("download_", BaseDownloadManager.this,
                            "(%s) 是本管理器 [%s] 启动的下载任务，从set中移除task成功",
                            task.getId(), this.getClass().getSimpleName());
                } else {
                    Logger.debug("download_", BaseDownloadManager.this,
                            "(%s) 是本管理器 [%s] 启动的下载任务，从set中移除task失败",
                            task.getId(), this.getClass().getSimpleName());
                }
                return true;
            }
            Logger.debug("download_", BaseDownloadManager.this,
                    "(%s) 不是本管理器[%s]启动的下载任务，取消处理",
                    task.getId(), this.getClass().getSimpleName());
            return false;
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
        return false;
    }

    /**
     * Hooks run before the listeners, and only for tracked tasks: onStart for onStarted,
     * onProgress for dispatchProgress, onFinish for onFinished, onWaiting for onPending, onPause
     * for onPaused, onCancel for onCancelled and onFail for onError.
     */
    protected abstract void onStart(DownloadInfo task);

    protected abstract void onProgress(DownloadInfo task, long current, long total, int progress, long speed);

    protected abstract void onFinish(DownloadInfo task);

    protected abstract void onCancel(DownloadInfo task);

    protected abstract void onPause(DownloadInfo task);

    protected abstract void onFail(DownloadInfo task);

    protected abstract void onWaiting(DownloadInfo task);

    /**
     * Returns false for an invalid url, for a start refused by DownloadManager, or on any
     * exception. A task whose start is refused is not tracked.
     */
    public boolean addTask(String url) {
        try {
            DownloadInfo task = new DownloadInfo(url);
            if (task.isValid()) {
                // FileCache chooses the target file from the task's URL, so the file is set before
                // the DownloadManager sees the task.
                task.setFile(cacheDir.getFile(task.getUrl()));
                // Tracked before the start, so events of a task that ends at once are not lost.
                tasks.add(task);
                if (DownloadManager.getInstance().start(context, task, this)) {
                    return true;
                }
                // A refused start is untracked again, so any event later reported for it is
                // ignored.
                tasks.remove(task);
            }
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }
        return false;
    }

    @Override
    public void dispatchProgress(DownloadInfo task, long current, long total, int progress, long speed) {
        if (task == null) {
            return;
        }
        try {
            // If this membership check throws, the error is logged and the event is still
            // delivered. It is dropped only when logging that error throws as well.
            if (!tasks.contains(task)) {
                return;
            }
        } catch (Throwable t) {
            try {
                Logger.error("download_", BaseDownloadManager.this, t);
            } catch (Throwable t2) {
                Logger.error("download_", BaseDownloadManager.this, t2);
                return;
            }
        }
        try {
            // Each listener call has its own try, so one failing listener does not stop the
            // others; a failure in the hook itself skips all listeners.
            onProgress(task, current, total, progress, speed);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).dispatchProgress(task, current, total, progress, speed);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    @Override
    public void onStarted(DownloadInfo task) {
        if (task == null) {
            return;
        }
        try {
            if (!tasks.contains(task)) {
                return;
            }
        } catch (Throwable t) {
            try {
                Logger.error("download_", BaseDownloadManager.this, t);
            } catch (Throwable t2) {
                Logger.error("download_", BaseDownloadManager.this, t2);
                return;
            }
        }
        try {
            onStart(task);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).onStarted(task);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    /**
     * A finished task stays in the set, so a later event for the same task is still delivered.
     */
    @Override
    public void onFinished(DownloadInfo task) {
        if (task == null) {
            return;
        }
        try {
            if (!tasks.contains(task)) {
                return;
            }
        } catch (Throwable t) {
            try {
                Logger.error("download_", BaseDownloadManager.this, t);
            } catch (Throwable t2) {
                Logger.error("download_", BaseDownloadManager.this, t2);
                return;
            }
        }
        try {
            onFinish(task);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).onFinished(task);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    @Override
    public void onPending(DownloadInfo task) {
        try {
            // consumeTask removes the task, so from here on every callback ignores an equal task
            // until addTask tracks one again.
            if (!consumeTask(task)) {
                return;
            }
            onWaiting(task);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).onPending(task);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    @Override
    public void onPaused(DownloadInfo task) {
        try {
            if (!consumeTask(task)) {
                return;
            }
            onPause(task);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).onPaused(task);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    @Override
    public void onCancelled(DownloadInfo task) {
        try {
            if (!consumeTask(task)) {
                return;
            }
            onCancel(task);
            List listener = getListeners();
            for (int i = 0; i < listener.size(); i++) {
                try {
                    ((DownloadListener) listener.get(i)).onCancelled(task);
                } catch (Throwable t) {
                    Logger.error("download_", BaseDownloadManager.this, t);
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }

    @Override
    public void onError(DownloadInfo task) {
        try {
            if (!consumeTask(task)) {
                return;
            }
            onFail(task);
            List listener = getListeners();
            if (listener != null && listener.size() > 0) {
                for (int i = 0; i < listener.size(); i++) {
                    try {
                        ((DownloadListener) listener.get(i)).onError(task);
                    } catch (Throwable t) {
                        Logger.error("download_", BaseDownloadManager.this, t);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", BaseDownloadManager.this, t);
        }
    }
}
