/*
 * Pairs an ad item and its ad request, both fixed at construction, with post-install settings that
 * callers fill through setters before the slot is used. InstallSession reads the request, tip,
 * open uri, shortcut and open flags and reward through this class at the time it is asked.
 */
package net.lorravik.tools.core.ad.model.slot;

import net.lorravik.tools.core.ad.data.app.AdItem;
import net.lorravik.tools.core.ads.model.request.AdRequest;

/**
 * An ad taken by the user, with what to do once its app is downloaded and installed: the tip, the
 * uri that opens the app, whether to add a shortcut and open the app, and the reward for trying
 * it.
 */
public class AdSlot {

    private final AdItem adItem;
    private final AdRequest adRequest;
    /**
     * Tip, open uri and reward extra stay null, the two flags stay false and the reward stays 0
     * until their setters run. An unset slot therefore means no tip, no shortcut, no opening of
     * the app and no reward.
     */
    private String tip;
    private String openUri;
    private boolean shortcut;
    private boolean openApp;
    private long rewardAmount;
    private String rewardExtra;

    public AdSlot(AdItem adItem, AdRequest adRequest) {
        this.adItem = adItem;
        this.adRequest = adRequest;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getOpenUri() {
        return openUri;
    }

    public void setOpenUri(String openUri) {
        this.openUri = openUri;
    }

    public boolean needsShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public boolean needsOpenApp() {
        return openApp;
    }

    public void setOpenApp(boolean openApp) {
        this.openApp = openApp;
    }

    /** The time to try the app for its reward, in milliseconds; 0 for no reward. */
    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }

    /**
     * Sets amount and extra together, so the two always change as one pair.
     */
    public void setReward(long amount, String extra) {
        this.rewardAmount = amount;
        this.rewardExtra = extra;
    }
}
