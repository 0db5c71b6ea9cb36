/*
 * Process-wide holder of the offline pack's state and of who listens for it. The unpacking side
 * calls onUnpackStart and onLoaded; each sets the ready flag first and then posts one task per
 * registered callback through the task executor.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/**
 * Whether the local resources (the offline pack) are in place, and who waits for them; callbacks
 * are told on the main looper.
 */
public class LocalResourceManager {

    private static final LocalResourceManager INSTANCE = new LocalResourceManager();

    /**
     * Copy-on-write, so the notify loops can run while others register or clear without a
     * concurrent-modification error.
     */
    private final List<LocalResourceCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean ready;

    public static LocalResourceManager getInstance() {
        return INSTANCE;
    }

    public void register(LocalResourceCallback callback) {
        // The same callback registered twice is kept once, so it hears each event once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** The pack starts unpacking; it is not ready until it is in place. */
    public void onUnpackStart() {
        ready = false;
        for (LocalResourceCallback callback : callbacks) {
            TaskExecutor.getInstance().post(callback::onLocalResourceUnpackStart);
        }
    }

    /** The pack is in place. */
    public void onLoaded() {
        ready = true;
        for (LocalResourceCallback callback : callbacks) {
            TaskExecutor.getInstance().post(callback::onLocalResourceLoaded);
        }
    }

    /** Forgets the waiting callbacks. */
    void clear() {
        callbacks.clear();
    }
}
