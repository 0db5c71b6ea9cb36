/*
 * Robolectric tests for the Agent activity and its two ad wrappers, QQUnionAds and TopOnAds,
 * checked through their static state. Each test starts a fresh Agent and idles the main looper so
 * the first loads finish. Flags on the ad classes make loads or plays fail or withhold rewards,
 * and the after-method resets them so tests do not leak into each other. Reward outcomes are read
 * as the last message sent to UnityPlayer.
 */
package com.evmenex.mangherun.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.VideoAdValidity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    @Before
    public void start() {
        // The fail counters are static and would carry over between tests, so they are zeroed
        // before the activity starts.
        QQUnionAds.totalFailTime = 0;
        TopOnAds.totalFailTime = 0;
        UnityPlayer.sentMessages.clear();
        // setup takes the activity through create, start and resume; idle then runs whatever those
        // steps posted to the main looper.
        Robolectric.buildActivity(Agent.class).setup();
        idle();
    }

    @After
    public void restoreStandIns() {
        // Runs after every test, even a failing one, so each flag is back at its default for the
        // next test.
        UnifiedInterstitialAD.failLoads = false;
        ATInterstitial.failLoads = false;
        RewardVideoAD.grantReward = true;
        ATRewardVideoAd.grantReward = true;
        RewardVideoAD.failLoads = false;
        ATRewardVideoAd.failPlays = false;
    }

    /** The same app on a channel that neither wrapper configures. */
    public static class OtherChannelAgent extends Agent {
        @Override
        public String GetChannelID() {
            return "other";
        }
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastReward() {
        // Throws if no message was sent yet; tests call it only after an outcome is expected.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void startLoadsFirstAdsOfBothWrappersForTheChannel() {
        // Index 0 of each wrapper's arrays holds the channel's first ad of that kind, loaded
        // during setup.
        assertEquals("Taptap", Agent.Instance.GetChannelID());
        assertTrue(QQUnionAds.interstitialAD_loaded[0]);
        assertTrue(QQUnionAds.interstitialAD[0].isValid());
        assertEquals(VideoAdValidity.VALID, QQUnionAds.rewardVideoAD[0].checkValidity());
        assertTrue(TopOnAds.interstitialAD[0].isAdReady());
        assertTrue(TopOnAds.rewardVideoAD[0].isAdReady());
    }

    @Test
    public void qqInterstitialShowsThenReloadsAndIgnoresUnmappedIds() {
        UnifiedInterstitialAD first = QQUnionAds.interstitialAD[0];
        // Id 7 maps to no ad and leaves slot 0 untouched; id 1 shows slot 0's ad, which becomes
        // invalid at once, and its replacement appears only after idling.
        QQUnionAds.DisplayInterstitial(7);
        idle();
        assertSame(first, QQUnionAds.interstitialAD[0]);

        QQUnionAds.DisplayInterstitial(1);
        assertTrue(!first.isValid());
        idle();
        assertNotSame(first, QQUnionAds.interstitialAD[0]);
        assertTrue(QQUnionAds.interstitialAD[0].isValid());
    }

    @Test
    public void failedInterstitialLoadsAreRetriedAfterTheDelay() {
        UnifiedInterstitialAD.failLoads = true;
        ATInterstitial.failLoads = true;
        // Showing id 2 triggers a reload that fails, leaving slot 0 empty in both wrappers, and
        // with no ad the price reads 0.
        QQUnionAds.DisplayInterstitial(2);
        TopOnAds.DisplayInterstitial(2);
        idle();
        assertNull(QQUnionAds.interstitialAD[0]);
        assertNull(TopOnAds.interstitialAD[0]);
        assertEquals(0, QQUnionAds.GetPrice_IN(1));

        UnifiedInterstitialAD.failLoads = false;
        ATInterstitial.failLoads = false;
        // Once loads succeed again, the assertions require no retry within the first 12344 ms and
        // a finished reload within the next 24690 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12344));
        assertNull(QQUnionAds.interstitialAD[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12345 * 2));
        assertTrue(QQUnionAds.interstitialAD[0].isValid());
        assertTrue(TopOnAds.interstitialAD[0].isAdReady());
    }

    @Test
    public void topOnInterstitialShowsThenReloads() {
        ATInterstitial first = TopOnAds.interstitialAD[0];
        TopOnAds.DisplayInterstitial(3);
        // Showing makes the old ad not ready at once; the new ad object only appears after the
        // looper runs.
        assertTrue(!first.isAdReady());
        idle();
        assertNotSame(first, TopOnAds.interstitialAD[0]);
        assertTrue(TopOnAds.interstitialAD[0].isAdReady());
    }

    @Test
    public void qqRewardVideoReportsRewardCloseAndNoAd() {
        QQUnionAds.DisplayRewardVideo(1);
        idle();
        // Outcomes used below: s when a reward was granted, e when no ad could be shown, f when
        // the video closed without a reward.
        assertEquals("Agent.OnVideoReward(s)", lastReward());

        RewardVideoAD.grantReward = false;
        QQUnionAds.DisplayRewardVideo(2);
        // The second call comes before the looper runs, so no new ad is loaded yet and it reports
        // e at once; the first call's close without a reward shows up as f only after idling.
        QQUnionAds.DisplayRewardVideo(2);
        assertEquals("Agent.OnVideoReward(e)", lastReward());
        idle();
        assertEquals("Agent.OnVideoReward(f)", lastReward());

        // Id 4 maps to no reward ad: it reports e and leaves slot 0 valid.
        QQUnionAds.DisplayRewardVideo(4);
        assertEquals("Agent.OnVideoReward(e)", lastReward());
        assertEquals(VideoAdValidity.VALID, QQUnionAds.rewardVideoAD[0].checkValidity());
    }

    @Test
    public void topOnRewardVideoReportsRewardCloseAndNoAd() {
        TopOnAds.DisplayRewardVideo(1);
        idle();
        assertEquals("Agent.OnVideoReward(s)", lastReward());

        ATRewardVideoAd.grantReward = false;
        // The same sequence as the QQ test, with id 5; afterwards slot 0 still holds an ad object.
        TopOnAds.DisplayRewardVideo(5);
        TopOnAds.DisplayRewardVideo(5);
        assertEquals("Agent.OnVideoReward(e)", lastReward());
        idle();
        assertEquals("Agent.OnVideoReward(f)", lastReward());
        assertNotNull(TopOnAds.rewardVideoAD[0]);
    }

    @Test
    public void rewardVideoLoadAndPlayFailuresAreReportedAndReloaded() {
        RewardVideoAD.failLoads = true;
        // The first call shows the ad loaded before the flag was set, but its reload fails, so the
        // second call has nothing to show and reports e.
        QQUnionAds.DisplayRewardVideo(1);
        idle();
        QQUnionAds.DisplayRewardVideo(1);
        assertEquals("Agent.OnVideoReward(e)", lastReward());
        RewardVideoAD.failLoads = false;
        // Idling 12345 ms is enough for the retried load to succeed now that loads no longer fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12345));
        assertEquals(VideoAdValidity.VALID, QQUnionAds.rewardVideoAD[0].checkValidity());

        ATRewardVideoAd.failPlays = true;
        ATRewardVideoAd first = TopOnAds.rewardVideoAD[0];
        // Clearing the messages makes sure the next e can only come from the failed play.
        UnityPlayer.sentMessages.clear();
        TopOnAds.DisplayRewardVideo(1);
        // A failed play reports e at once, and a new, ready ad replaces the old one after idling.
        assertEquals("Agent.OnVideoReward(e)", lastReward());
        idle();
        assertNotSame(first, TopOnAds.rewardVideoAD[0]);
        assertTrue(TopOnAds.rewardVideoAD[0].isAdReady());
    }

    @Test
    public void unconfiguredChannelStartsWithoutAdsAndReportsNoAd() {
        // Starting an activity on the other channel replaces the wrappers' state: the interstitial
        // array is empty, showing finds nothing, and the reward call reports e.
        Robolectric.buildActivity(OtherChannelAgent.class).setup();
        idle();
        assertEquals(0, TopOnAds.interstitialAD.length);
        TopOnAds.DisplayInterstitial(1);
        TopOnAds.DisplayRewardVideo(1);
        assertEquals("Agent.OnVideoReward(e)", lastReward());
    }

    @Test
    public void qqPricesAreTheAdsEcpmAndZeroWithoutAMappedAd() {
        // Id 1's price is the loaded ad's ecpm, -1 here; ids 9 and 4 map to no ad and give 0.
        assertEquals(-1, QQUnionAds.GetPrice_IN(1));
        assertEquals(0, QQUnionAds.GetPrice_IN(9));
        assertEquals(-1, QQUnionAds.GetPrice_RV(1));
        assertEquals(0, QQUnionAds.GetPrice_RV(4));
    }
}
