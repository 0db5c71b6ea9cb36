/*
 * Checks that the thread factory names its threads "pool-<name>-<pool number>-thread-<thread
 * number>", sets the given priority, and makes non-daemon threads.
 */
package net.lorravik.tools.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void namesThreadsPerPoolAndSetsPriority() {
        NamedThreadFactory signed = new NamedThreadFactory(Thread.MAX_PRIORITY, "dl");
        Thread first = signed.newThread(() -> { });
        Thread second = signed.newThread(() -> { });
        assertTrue(first.getName().matches("pool-dl-\\d+-thread-1"));
        // Threads from one factory are numbered in order, starting at 1.
        assertTrue(second.getName().endsWith("-thread-2"));
        assertEquals(Thread.MAX_PRIORITY, first.getPriority());
        assertFalse(first.isDaemon());

        // A blank name is expected to give the pool the name "common".
        Thread common = new NamedThreadFactory(Thread.MIN_PRIORITY, " ").newThread(() -> { });
        assertTrue(common.getName().startsWith("pool-common-"));
        // Part 2 of the split is the pool number, which must differ between the two factories.
        assertNotEquals(first.getName().split("-")[2], common.getName().split("-")[2]);
    }
}
