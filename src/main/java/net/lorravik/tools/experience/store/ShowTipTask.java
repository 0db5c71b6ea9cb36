/*
 * Shows a poller's tip as a long toast.
 */
package net.lorravik.tools.experience.store;

import android.widget.Toast;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** Shows a poller's tip as a toast, on the main looper. */
class ShowTipTask implements Runnable {

    private final TaskPoller poller;
    private final String tipText;

    ShowTipTask(TaskPoller poller, String tipText) {
        this.poller = poller;
        this.tipText = tipText;
    }

    @Override
    public void run() {
        // run posts to the main looper, so it works from the poll thread. The toast uses the
        // poller's context field.
        TaskExecutor.getInstance().post(() -> Toast.makeText(poller.context, tipText, Toast.LENGTH_LONG).show());
    }
}
