/* Stand-in for the aggregated ad SDK's entry: settings and init do nothing, with no network. */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    /** This stand-in is the China build. */
    public static boolean isCnSDK() {
        return true;
    }

    public static void setChannel(String channel) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }
}
