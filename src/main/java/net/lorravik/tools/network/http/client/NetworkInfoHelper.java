/*
 * Sorts the device's active network from ConnectivityManager into three library codes and reads
 * the mobile APN. Every public method goes through activeNetwork, which turns a missing manager or
 * any thrown error into null, so callers see no network rather than an exception.
 */
package net.lorravik.tools.network.http.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lorravik.tools.core.common.log.Logger;

public class NetworkInfoHelper {

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            Logger.errorForClass("net_", NetworkInfoHelper.class, t);
            return null;
        }
    }

    /** getNetworkType's answer for a connected Wi-Fi network. */
    public static final int TYPE_WIFI = 100;
    /** getNetworkType's answer for a connected mobile network. */
    public static final int TYPE_MOBILE = 101;
    /** getNetworkType's answer when no network is connected. */
    public static final int TYPE_NONE = 0;

    /**
     * Any connected network that is not Wi-Fi, ethernet for example, is reported as TYPE_MOBILE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * True for Wi-Fi and for any other connected type alike.
     */
    public static boolean isConnected(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    /** The access point name of the active mobile network, in lower case; "" on any other network. */
    public static String getApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike getNetworkType, this does not check isConnected, so an active mobile network that
        // is still connecting still gives its extra info.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo().toLowerCase();
    }
}
