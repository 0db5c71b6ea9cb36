/*
 * Copies the current e value from ServerParams into private preferences under the key "e", written
 * asynchronously by apply; rsd is not stored.
 */
package net.lorravik.tools.core.ad.offer.server.state;

import android.content.Context;

import net.lorravik.tools.core.ad.offer.server.config.ServerParams;

/** Keeps the server's e value in the app's preferences "offers_server". */
public class ServerParamsStore {

    public static void save(Context context) {
        context.getSharedPreferences("offers_server", Context.MODE_PRIVATE).edit()
                .putString("e", ServerParams.getEParam()).apply();
    }
}
