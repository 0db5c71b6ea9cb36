/*
 * Holds one shared manager whose concurrent map keeps at most one session per package name.
 * putSession replaces any earlier session of the same package, and sessions live only in memory.
 */
package net.lorravik.tools.core.ads.app.session;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** Keeps, while the app runs, the install session of each downloaded package. */
public class InstallSessionManager {

    private static InstallSessionManager instance;

    private final Map<String, InstallSession> sessions = new ConcurrentHashMap<>();

    /**
     * Synchronized so that two first callers cannot create two managers; the context argument is
     * not used.
     */
    public static synchronized InstallSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstallSessionManager();
        }
        return instance;
    }

    public void putSession(InstallSession session) {
        sessions.put(session.getPackageName(), session);
    }

    /** The package's session if the filter takes it, else null. */
    public InstallSession getSession(Context context, String packageName, Predicate<InstallSession> filter) {
        InstallSession session = sessions.get(packageName);
        // A null filter accepts any session that is stored.
        return session != null && (filter == null || filter.test(session)) ? session : null;
    }

    public boolean removeSession(String packageName) {
        return sessions.remove(packageName) != null;
    }
}
