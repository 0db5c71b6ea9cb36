/*
 * Writes the current ServerParams rsd value into private preferences.
 */
package net.lorravik.tools.core.util.store.server;

import android.content.Context;

import net.lorravik.tools.core.ad.offer.server.config.ServerParams;

/** Keeps the server's rsd value in the app's preferences "offers_server". */
public class ServerInfoStore {

    public static void save(Context context) {
        // The value is read when this runs, so save must follow whatever sets it. apply writes to
        // disk in the background.
        context.getSharedPreferences("offers_server", Context.MODE_PRIVATE).edit()
                .putString("rsd", ServerParams.getRsd()).apply();
    }
}
