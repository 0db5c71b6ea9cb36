/*
 * Turns a banner size into pixels for the current screen.
 */
package net.lorravik.tools.br;

import android.content.Context;
import android.util.DisplayMetrics;

/** A banner's size in dp; FIT_SCREEN is the screen's width at the 320 x 50 banner ratio. */
public class AdSize {

    public static final AdSize FIT_SCREEN = new AdSize(-1, -1);

    private final int widthDp;
    private final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int resizeWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // FIT_SCREEN is matched by identity, so a new AdSize(-1, -1) is not treated as it. Other
        // sizes scale dp by density: 320 dp at density 3 gives 960 px.
        return this == FIT_SCREEN ? metrics.widthPixels : Math.round(widthDp * metrics.density);
    }

    public int resizeHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer arithmetic drops the fraction: a screen 1080 px wide gives 1080 * 50 / 320 = 168
        // px.
        return this == FIT_SCREEN ? metrics.widthPixels * 50 / 320 : Math.round(heightDp * metrics.density);
    }
}
