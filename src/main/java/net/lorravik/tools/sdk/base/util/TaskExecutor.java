/*
 * Lazily builds one shared instance and one cached thread pool, both guarded by the class lock.
 * Main-looper work goes through a Handler made together with the instance.
 */
package net.lorravik.tools.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lorravik.tools.thread.NamedThreadFactory;

/**
 * Runs the library's work: post, submit and schedule run on the main looper, for work that touches
 * views; execute runs on a shared background pool, for file and network work.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    private static ExecutorService executor;

    /**
     * Binding to getMainLooper instead of the current looper makes posts land on the UI thread,
     * whichever thread first calls getInstance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // A cached pool adds a thread for each concurrent task and reuses idle ones, so long
            // blocking requests never queue behind one another.
            executor = Executors.newCachedThreadPool(new NamedThreadFactory(Thread.NORM_PRIORITY, "task"));
        }
        return executor;
    }

    /**
     * True only when called on the main thread.
     */
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task on the main looper; false when it could not be queued. */
    public boolean post(Runnable task) {
        // A null task gives false instead of throwing; Handler.post also gives false once the
        // looper is quitting.
        return task != null && mainHandler.post(task);
    }

    /** Runs the task on the main looper after the given milliseconds. */
    public boolean schedule(Runnable task, long delayMillis) {
        // The delay is counted in uptime, so time the device spends in deep sleep does not count.
        return task != null && mainHandler.postDelayed(task, delayMillis);
    }

    /** Runs the task on the background pool. */
    public void execute(Runnable task) {
        // A null task is ignored without an error.
        if (task != null) {
            getExecutor().execute(task);
        }
    }

    /** Runs a web view's task on the main looper; false when it could not be queued. */
    public boolean submit(Runnable task) {
        return post(task);
    }
}
