/*
 * Plays a short entrance animation on any view; the animation is started once and not kept.
 */
package net.lorravik.tools.ad.common;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {

    /** Fades the view in while it grows from 80% to its size about its centre. */
    public static void animateView(Context context, View view, long durationMillis) {
        // Passing true makes both parts share the set's interpolator, and setting the duration on
        // the set gives both the same length.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(durationMillis);
        view.startAnimation(set);
    }
}
