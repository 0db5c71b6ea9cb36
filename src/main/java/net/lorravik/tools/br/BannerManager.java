/*
 * Checks the network permissions a banner needs and builds a notice for any that are missing.
 */
package net.lorravik.tools.br;

import android.content.Context;
import android.content.pm.PackageManager;

/** What a banner needs from the app. */
public class BannerManager {

    static final String[] PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
    };

    /**
     * The HTML notice that a banner shows in place of ads, naming the permissions that the app
     * lacks; "" when it has them all.
     */
    public static String checkPermissions(Context context) {
        StringBuilder missing = new StringBuilder();
        for (String permission : PERMISSIONS) {
            // checkCallingOrSelfPermission counts this app's own grants as well as a caller's.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.append("<li>").append(permission).append("</li>");
            }
        }
        // For example, lacking only ACCESS_NETWORK_STATE gives the intro paragraph followed by a
        // list with that one item.
        return missing.length() == 0 ? "" : "<p>The app needs these permissions to show ads:</p><ul>" + missing + "</ul>";
    }
}
