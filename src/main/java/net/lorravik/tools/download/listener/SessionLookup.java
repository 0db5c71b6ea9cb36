/*
 * Supplies the age filter for install sessions.
 */
package net.lorravik.tools.download.listener;

import java.util.function.Predicate;

import net.lorravik.tools.core.ads.app.session.InstallSession;

/** Which install sessions count: those recorded in the last day. */
class SessionLookup {

    /**
     * This is 86,400,000 ms. A session exactly 24 hours old still passes, and one with a later
     * creation time than now also passes.
     */
    static final long MAX_AGE_MILLIS = 24L * 60 * 60 * 1000;

    static Predicate<InstallSession> getFilter() {
        return session -> System.currentTimeMillis() - session.getCreatedAt() <= MAX_AGE_MILLIS;
    }
}
