/*
 * Lets a test drain the main looper's posted work while background threads finish.
 */
package net.lorravik.tools.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper's posted work while background work goes on. */
public final class MainLooper {

    /** Idles the main looper until done holds, for five seconds at most; whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs work posted just as the condition became true, and the condition is
        // then checked again.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
