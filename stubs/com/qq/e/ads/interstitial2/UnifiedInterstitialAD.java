/*
 * Stand-in for the ad SDK's interstitial: no network and no view. A load succeeds on the main
 * looper unless a test sets failLoads; show opens the ad and closes it on the main looper.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    /** Set by a test to make loads fail. */
    public static boolean failLoads;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (failLoads) {
                listener.onNoAD(new AdError(5004, "no ad for " + posId));
            } else {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public void show() {
        if (!isValid()) {
            return;
        }
        shown = true;
        // Opened and exposure are reported before show returns, unlike the SDK, which reports them
        // once the ad's view appears.
        listener.onADOpened();
        listener.onADExposure();
        main.post(listener::onADClosed);
    }

    /** Dismisses the ad; the SDK reports nothing for it. */
    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }

    /** The price is unknown without a server. */
    public int getECPM() {
        return -1;
    }
}
