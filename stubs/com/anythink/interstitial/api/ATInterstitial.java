/*
 * Stand-in for the aggregated ad SDK's interstitial: no network and no view. A load succeeds on
 * the main looper unless a test sets failLoads; show opens the ad and closes it on the main
 * looper.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {

    /** Set by a test to make loads fail. */
    public static boolean failLoads;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /** No ad of this stand-in downloads an app. */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void load(Context context) {
        main.post(() -> {
            if (failLoads) {
                listener.onInterstitialAdLoadFail(new AdError("4001", "no ad for " + placementId));
            } else {
                ready = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        listener.onInterstitialAdShow(info);
        main.post(() -> listener.onInterstitialAdClose(info));
    }
}
