/*
 * Builds menu view animations: a slide down from above the parent, a shrink-to-nothing exit, and
 * an entry that fades and grows the view, holds it, then shrinks it away, with the exit reused as
 * the last step.
 */
package net.lorravik.tools.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MenuAnimations {

    /**
     * Slide from top to 0,0 position
     */
    public static Animation slideFromTop(Context context, int duration) {
        // Y runs from -1.0 to 0.0 of the parent's height, so the view starts one full parent
        // height above its laid-out place.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);

        slide.setDuration(duration);
        return slide;
    }

    public static AnimationSet fadeScaleIn(Context context, int entryDuration, int fullViewTime, int outDuration) {
        AnimationSet animationSet = new AnimationSet(false);
        Interpolator interpolator = AnimationUtils.loadInterpolator(context,android.R.anim.accelerate_decelerate_interpolator);
        animationSet.setInterpolator(interpolator);

        Animation fadeAnimation = new AlphaAnimation(0.5F, 1.0F);
        fadeAnimation.setDuration(entryDuration);
        fadeAnimation.setFillAfter(true);

        // Scales from 80% to full size about the view's centre, alongside the fade from half to
        // full opacity.
        Animation scaleAnimation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(entryDuration);
        scaleAnimation.setFillAfter(true);

        Animation scaleAnimationOut=scaleOut(context, outDuration);
        scaleAnimationOut.setFillAfter(true);
        // The exit waits for entry plus hold: entry 300 and hold 1000 start the shrink at 1300 ms,
        // and out 200 ends it at 1500 ms, where fill-after keeps the view at zero scale.
        scaleAnimationOut.setStartOffset(entryDuration+fullViewTime);

        animationSet.addAnimation(fadeAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(scaleAnimationOut);
        
        return animationSet;

    }

    public static Animation scaleOut(Context context, int duration) {
        Animation scaleAnimationOut = new ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimationOut.setDuration(duration);

        return scaleAnimationOut;
    }


}
