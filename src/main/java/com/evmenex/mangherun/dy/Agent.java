/*
 * Starts the game's Android activity, sets up both ad wrappers and forwards reward results to the
 * Unity side. onCreate stores the activity in the static Instance before either wrapper's
 * Initialize runs. SendVideoReward reaches the engine through the fixed object and method names.
 */
package com.evmenex.mangherun.dy;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The app's start: it initialises both ad wrappers for the channel and hands reward results back
 * to the game.
 */
public class Agent extends Activity {

    public static Agent Instance;

    /** Whether the wrappers use the SDKs' test placements. */
    public static boolean DebugAD = false;

    /** The game's interstitial and reward-video ad ids, in the order their slots are loaded. */
    public static int[] ADLoadSort_IN = {1, 2, 3};
    public static int[] ADLoadSort_RV = {1, 2, 3};

    /** The game object and method that receive a reward result. */
    static final String GAME_OBJECT = "Agent";
    static final String REWARD_METHOD = "OnVideoReward";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instance is set first, so it is already non-null while the two Initialize calls run.
        Instance = this;
        QQUnionAds.Initialize(this);
        TopOnAds.Initialize(this);
    }

    public String GetChannelID() {
        return getString(R.string.channel);
    }

    /** Tells the game how a reward video ended: "s" rewarded, "f" closed without it, "e" no ad. */
    public static void SendVideoReward(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, REWARD_METHOD, result);
    }
}
