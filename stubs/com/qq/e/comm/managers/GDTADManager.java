/* Stand-in for the ad SDK's manager: it does no network. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        // True for any non-null arguments; no SDK setup happens.
        return context != null && appId != null;
    }
}
