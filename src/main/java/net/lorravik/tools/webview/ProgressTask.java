/*
 * A TimerTask whose every timer run posts one ProgressTicker to TaskExecutor; the ticker gets this
 * task's container, interpolator and startTime.
 */
package net.lorravik.tools.webview;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.TimerTask;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** Ticks a container's loading label on the main looper, from the first tick on. */
class ProgressTask extends TimerTask {

    final WebContainer container;
    final Interpolator interpolator = new DecelerateInterpolator();
    long startTime = -1;
    /**
     * The ticker is built once per task, so every run posts the same Runnable object.
     */
    private final ProgressTicker ticker = new ProgressTicker(this);

    ProgressTask(WebContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        // The timer thread only posts here and does no view work itself.
        TaskExecutor.getInstance().post(ticker);
    }
}
