/*
 * Checks the three MenuAnimations factories: slideFromTop gives a TranslateAnimation and scaleOut
 * a ScaleAnimation, each with the duration it was asked for, and fadeScaleIn gives a three-part
 * set that opens with a fade.
 */
package net.lorravik.tools.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAnimationsTest {

    @Test
    public void buildsTheThreeAnimations() {
        Context context = RuntimeEnvironment.getApplication();
        Animation slide = MenuAnimations.slideFromTop(context, 200);
        assertTrue(slide instanceof TranslateAnimation);
        assertEquals(200, slide.getDuration());

        Animation out = MenuAnimations.scaleOut(context, 150);
        assertTrue(out instanceof ScaleAnimation);
        assertEquals(150, out.getDuration());

        AnimationSet set = MenuAnimations.fadeScaleIn(context, 300, 1000, 150);
        assertEquals(3, set.getAnimations().size());
        assertTrue(set.getAnimations().get(0) instanceof AlphaAnimation);
        Animation last = set.getAnimations().get(2);
        // The third part starts after the first two arguments added together, 300 + 1000 = 1300
        // ms, and fillAfter keeps its end state once it finishes.
        assertEquals(1300, last.getStartOffset());
        assertTrue(last.getFillAfter());
    }
}
