/* Stand-in for the aggregated ad SDK's China helper: it asks for no permission. */
package com.anythink.china.api;

import android.app.Activity;

public class ATChinaSDKHandler {

    public static void requestPermissionIfNecessary(Activity activity) {
    }
}
