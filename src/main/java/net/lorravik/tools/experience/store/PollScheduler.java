/*
 * One static future guards a single-thread scheduler. Both methods are synchronized so that start
 * and onIdle agree on whether polling is live.
 */
package net.lorravik.tools.experience.store;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.lorravik.tools.thread.NamedThreadFactory;

/** Runs a TaskPoller about once a second, from start until a poll finds no records. */
public class PollScheduler {

    private static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(Thread.NORM_PRIORITY, "poll"));
    private static ScheduledFuture<?> polling;

    public static synchronized void start(Context context) {
        // Calling start while polling is already live does nothing. A future that is done, for
        // example because a poll threw and further runs were suppressed, is replaced with a new
        // one.
        if (polling == null || polling.isDone()) {
            final Context appContext = context.getApplicationContext();
            // The first poll runs at once. After that, each poll begins one second after the
            // previous one finished.
            polling = TIMER.scheduleWithFixedDelay(() -> new TaskPoller(appContext).poll(), 0, 1, TimeUnit.SECONDS);
        }
    }

    public static synchronized void onIdle(Context context) {
        if (polling != null) {
            // Passing false lets a poll that is already running finish. After this, the next call
            // to start schedules polling again.
            polling.cancel(false);
            polling = null;
        }
    }
}
