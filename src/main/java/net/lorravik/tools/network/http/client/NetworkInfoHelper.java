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

    /** The access point name of the active mobile network, in lower case; "" on any other network. */
    public static String getApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo().toLowerCase();
    }
}
