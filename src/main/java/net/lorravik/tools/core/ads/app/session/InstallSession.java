/*
 * Binds a package name and apk path to the ad slot chosen for it, plus an opaque session object
 * kept for its creator. Every install setting is read through the slot at call time, so later
 * changes to the slot show through.
 */
package net.lorravik.tools.core.ads.app.session;

import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.model.request.AdRequest;

/** What to do when a downloaded ad app is installed, as its ad slot said, with the apk's path. */
public class InstallSession {

    private final String packageName;
    private final String apkPath;
    private final AdSlot slot;
    private final SessionObject sessionObject;
    /**
     * Stamped once at construction with the wall-clock time in milliseconds.
     */
    private final long createdAt = System.currentTimeMillis();

    public InstallSession(String packageName, String apkPath, AdSlot slot, SessionObject sessionObject) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.slot = slot;
        this.sessionObject = sessionObject;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * Returns the slot's AdRequest. A null slot would make this getter and every other slot getter
     * throw.
     */
    public AdRequest getAdConfig() {
        return slot.getAdRequest();
    }

    public String getOpenUri() {
        return slot.getOpenUri();
    }

    public boolean needsShortcut() {
        return slot.needsShortcut();
    }

    public boolean needsOpenApp() {
        return slot.needsOpenApp();
    }

    public String getTipText() {
        return slot.getTip();
    }

    public long getRewardAmount() {
        return slot.getRewardAmount();
    }

    public String getRewardExtra() {
        return slot.getRewardExtra();
    }

    /** The experience state the install starts from: 0, not tried yet. */
    public int getStatus() {
        return 0;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
