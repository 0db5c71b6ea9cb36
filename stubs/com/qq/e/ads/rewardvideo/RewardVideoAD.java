/*
 * Stand-in for the ad SDK's reward video: no network and no player. A load succeeds on the main
 * looper unless a test sets failLoads; show plays at once, grants the reward unless a test clears
 * grantReward, and closes on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;

public class RewardVideoAD {

    /** Set by a test to make loads fail. */
    public static boolean failLoads;
    /** Cleared by a test to close videos without their reward. */
    public static boolean grantReward = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (failLoads) {
                listener.onError(new AdError(5004, "no ad for " + posId));
            } else {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /**
     * Never gives NONE_CACHE and never expires a loaded ad, unlike the SDK, which reports an
     * uncached video as NONE_CACHE and an ad past its time as OVERDUE.
     */
    public VideoAdValidity checkValidity() {
        if (shown) {
            return VideoAdValidity.SHOWED;
        }
        return loaded ? VideoAdValidity.VALID : VideoAdValidity.OVERDUE;
    }

    public void showAD() {
        if (checkValidity() != VideoAdValidity.VALID) {
            return;
        }
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        if (grantReward) {
            HashMap<String, Object> reward = new HashMap<>();
            reward.put("transId", posId);
            listener.onReward(reward);
            listener.onVideoComplete();
        }
        main.post(listener::onADClose);
    }

    /** The price is unknown without a server. */
    public int getECPM() {
        return -1;
    }
}
