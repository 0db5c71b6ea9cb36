/*
 * Keeps one process-wide instance, built from the first caller's context, that holds a volatile
 * control-bar flag and writes tracked integers to private shared preferences.
 */
package net.lorravik.tools.video;

import android.content.Context;

/** The video ads' settings and the values they track. */
public class VideoAdManager {

    private static VideoAdManager instance;

    private final Context appContext;
    private volatile boolean hideControlBar;

    private VideoAdManager(Context context) {
        // The application context lives as long as the process, so the singleton does not hold on
        // to an activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * synchronized so two first calls cannot build two instances; every later call ignores its
     * context argument.
     */
    public static synchronized VideoAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoAdManager(context);
        }
        return instance;
    }

    /** Whether control bars other than type 2's are left out. */
    public boolean isHideControlBar() {
        return hideControlBar;
    }

    public void setHideControlBar(boolean hide) {
        this.hideControlBar = hide;
    }

    /** Keeps the value under the key in the library's preferences "video_track". */
    public void trackSave(String key, int value) {
        // apply writes in the background, and saving a key again overwrites its earlier value.
        appContext.getSharedPreferences("video_track", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
