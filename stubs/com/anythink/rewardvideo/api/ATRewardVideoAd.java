/*
 * Stand-in for the aggregated ad SDK's reward video: no network and no player. A load succeeds on
 * the main looper unless a test sets failLoads; show plays at once, grants the reward unless a
 * test clears grantReward, and closes on the main looper, or fails to play if a test sets
 * failPlays.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    /** Set by a test to make loads fail. */
    public static boolean failLoads;
    /** Cleared by a test to close videos without their reward. */
    public static boolean grantReward = true;
    /** Set by a test to make shows fail to play. */
    public static boolean failPlays;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo cached;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** No ad of this stand-in downloads an app. */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void load() {
        main.post(() -> {
            if (failLoads) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no ad for " + placementId));
            } else {
                cached = new ATAdInfo();
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return cached != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(cached);
    }

    public void show(Activity activity) {
        ATAdInfo info = cached;
        if (info == null) {
            return;
        }
        cached = null;
        if (failPlays) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4002", "cannot play " + placementId), info);
            return;
        }
        // Start, reward and end are reported before show returns, unlike the SDK, whose player
        // reports them later while the video runs.
        listener.onRewardedVideoAdPlayStart(info);
        if (grantReward) {
            listener.onReward(info);
        }
        listener.onRewardedVideoAdPlayEnd(info);
        main.post(() -> listener.onRewardedVideoAdClosed(info));
    }
}
