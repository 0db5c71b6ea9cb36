/*
 * Asserts nothing: it drives Agent and both ad wrappers in the order a game would, then prints
 * what UnityPlayer received and the QQ prices.
 */
package com.evmenex.mangherun.dy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's part, with Robolectric as the host: start Agent, show ads, read the prices. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        Robolectric.buildActivity(Agent.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        QQUnionAds.DisplayInterstitial(1);
        TopOnAds.DisplayInterstitial(1);
        QQUnionAds.DisplayRewardVideo(1);
        TopOnAds.DisplayRewardVideo(1);
        // Idling after all four calls lets their reward and reload callbacks run before the
        // messages are printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("game received: " + UnityPlayer.sentMessages);
        System.out.println("prices: interstitial " + QQUnionAds.GetPrice_IN(1) + ", reward video " + QQUnionAds.GetPrice_RV(1));
    }
}
