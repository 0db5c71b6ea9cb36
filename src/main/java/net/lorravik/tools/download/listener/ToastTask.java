/*
 * Shows a short toast with a fixed message.
 */
package net.lorravik.tools.download.listener;

import android.widget.Toast;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** Shows a download toast on the main looper. */
class ToastTask implements Runnable {

    private final ToastListener listener;
    private final String message;

    ToastTask(ToastListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // run only posts to the main looper, so it may be called from any thread, and the toast
        // appears later.
        TaskExecutor.getInstance().post(() -> Toast.makeText(listener.appContext, message, Toast.LENGTH_SHORT).show());
    }
}
