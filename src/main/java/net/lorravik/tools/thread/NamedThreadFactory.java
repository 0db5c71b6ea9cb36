/*
 * Builds non-daemon threads with a fixed priority, names them pool-<sign>-<pool
 * number>-thread-<thread number>, and logs each thread it creates. A static counter numbers the
 * factories, and each factory counts its own threads.
 */
package net.lorravik.tools.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.lorravik.tools.core.common.log.Logger;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * Every instance shares this counter, so two factories with the same sign still get different
     * pool numbers.
     */
    protected static final AtomicInteger poolNumber = new AtomicInteger(1);

    protected final int priority;
    protected final AtomicInteger threadNumber = new AtomicInteger(1);
    protected final ThreadGroup group;
    protected final String namePrefix;

    public NamedThreadFactory(int priority, String sign) {
        super();
        this.priority = priority;
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // e.g. "pool-common-1-thread-" when no sign is given
        namePrefix = "pool-" + (sign == null || "".equals(sign.trim()) ? "common" : sign) + "-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = null;
        try {
            // A stack size of 0 keeps the default, so the first thread of the first common factory
            // is pool-common-1-thread-1.
            t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(priority);
        } catch (Exception e) {
            Logger.error("global_", this, e);
        } finally {
            if (t != null) {
                // After naming thread 1 the counter reads 2, so subtracting one logs the number
                // just used.
                Logger.info(t.getName(), "第%d个线程创建成功", threadNumber.get() - 1);
            }
        }
        return t;
    }

}
