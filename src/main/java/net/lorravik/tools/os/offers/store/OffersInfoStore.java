/*
 * Records the current time in milliseconds under listed_at; apply writes in the background, so the
 * value may reach disk after save returns.
 */
package net.lorravik.tools.os.offers.store;

import android.content.Context;

/** Keeps when the offers wall last got its list, in the app's preferences "offers_server". */
public class OffersInfoStore {

    public static void save(Context context) {
        context.getSharedPreferences("offers_server", Context.MODE_PRIVATE).edit()
                .putLong("listed_at", System.currentTimeMillis()).apply();
    }
}
