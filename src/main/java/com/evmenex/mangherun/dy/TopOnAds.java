/*
 * Loads and shows interstitial and rewarded video ads through the com.anythink ad SDK, with one ad
 * object per placement slot held in static arrays. Initialize stores the Activity, initialises the
 * SDK with test or resource credentials and then builds both slot tables, whose RollToLoad calls
 * start loading at once. Per-channel lookup tables turn caller ad ids into slot indexes, and the
 * RollToLoad methods walk Agent's load-order arrays to fill the next empty slot. A close or a load
 * failure empties the slot and triggers another load, after a growing delay in the case of a
 * failure. Reward outcomes go back through Agent.SendVideoReward.
 */
package com.evmenex.mangherun.dy;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.Arrays;

public class TopOnAds {
    static String TAG = "TopOn聚合";
    /**
     * Set in Initialize and passed to ad constructors, loads and show calls, so Initialize has to
     * run before anything else.
     */
    static Activity curActivity;

    static String testAppID = "YOUR_TOPON_APP_ID";
    static String testAppKey = "YOUR_TOPON_APP_KEY";
    static String testInterID = "b5baca561bc100";
    static String testVideoID = "b5c2c880cb9d52";

    /**
     * Shared by both formats and only ever incremented here, so each failure of either format
     * lengthens every later retry.
     */
    static int totalFailTime = 0;

    /**
     * Counts the failure and returns the wait in milliseconds: 12345 after the first failure,
     * 24690 after the second and 37035 after the third.
     */
    static int getDelayTime(){
        totalFailTime ++;
        return (totalFailTime * 12345);
    }

    public static void Initialize(Activity activity){
        Log.i(TAG,"启用。");
        curActivity = activity;

        // This only logs an error when the SDK is not the China build, and initialisation still
        // continues.
        if(!ATSDK.isCnSDK()){
            Log.e(TAG,"TopOn使用了非国内SDK！");
        }
        // The channel is set before init, using the same channel id that selects the placements
        // below.
        ATSDK.setChannel(Agent.Instance.GetChannelID());
        // Debug mode turns on network logging and integration checks and uses the test app
        // credentials, while release reads the app id and key from string resources.
        if(Agent.DebugAD) {
            ATSDK.setNetworkLogDebug(true);
            ATSDK.integrationChecking(curActivity);
            ATSDK.init(curActivity, testAppID, testAppKey);
        }else{
            ATSDK.init(curActivity,getString(R.string.toponAppID),getString(R.string.toponAppKey));
        }

        // The permission request comes after init and before the first loads are started.
        ATChinaSDKHandler.requestPermissionIfNecessary(curActivity);

        InitInterstitia();
        InitRewardVideo();
    }

    /************************* 插屏 *************************/

    static int lastLoad_IN = 0;
    /**
     * Placement ids by slot. Its length sets the size of interstitialAD, and it is empty for a
     * channel without a case.
     */
    static String[] posID_IN;
    static ATInterstitial[] interstitialAD;
    /**
     * Indexed by caller ad id 0–6, with each entry a slot index. Every configured channel fills it
     * with 0, so all ids share one slot; any other channel fills it with -1, no slot.
     */
    static int[] posID_utl_IN = new int[7];

    static void InitInterstitia(){
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                posID_IN = new String[] {"b60f66f47494cd"};
                Arrays.fill(posID_utl_IN,0);
                break;

            case "PG":
                posID_IN = new String[] {"b60f66f7f3d6e1"};
                Arrays.fill(posID_utl_IN,0);
                break;

            case "momoyu":
                posID_IN = new String[] {"b60f66f6043502"};
                Arrays.fill(posID_utl_IN,0);
                break;

            default:
                posID_IN = new String[0];
                Arrays.fill(posID_utl_IN,-1);
                break;
        }
        Log.i(TAG,"插屏广告位:");
        // Logs each configured placement id, so the active channel's setup can be checked in the
        // log.
        for(String ss : posID_IN){
            Log.i(TAG,ss);
        }
        interstitialAD = new ATInterstitial[posID_IN.length];
        RollToLoad_IN();
    }

    /**
     * Makes at most one full pass of Agent.ADLoadSort_IN, advancing the cursor before each read,
     * so with lastLoad_IN starting at 0 the first entry examined is index 1. Each entry is a
     * caller id looked up in posID_utl_IN and must be 0–6, or the lookup throws
     * ArrayIndexOutOfBoundsException; the first mapped, empty slot is loaded.
     */
    static void RollToLoad_IN(){
        int c = 0;
        while (c < Agent.ADLoadSort_IN.length){
            c ++;
            lastLoad_IN ++;
            if (lastLoad_IN >= Agent.ADLoadSort_IN.length)
                lastLoad_IN = 0;
            int adid = posID_utl_IN[Agent.ADLoadSort_IN[lastLoad_IN]];
            if(adid >= 0 && interstitialAD[adid] == null) {
                LoadInterstitia(adid);
                break;
            }
        }
    }

    static void LoadInterstitia(final int adid){
        Log.i(TAG,"加载插屏" + adid);
        // Any existing ad reference is dropped before a new ATInterstitial takes the slot.
        if (interstitialAD[adid] != null) {
            DestoryInterstitial(adid);
        }
        // Debug mode swaps the channel placement for the test placement.
        interstitialAD[adid] = new ATInterstitial(curActivity, Agent.DebugAD ? testInterID :posID_IN[adid]);
        interstitialAD[adid].setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.i(TAG,"插屏" + adid + "已加载。");
                // The loaded slot now holds an ad, so this starts another load only if a different
                // slot is still empty.
                RollToLoad_IN();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG,"插屏加载失败:" + adError.getCode() + " " + adError.getDesc());
                // Emptying the slot lets the delayed RollToLoad_IN pick it again; the Handler
                // posts to the Looper of the thread that delivered this callback.
                DestoryInterstitial(adid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RollToLoad_IN();
                    }
                }, getDelayTime());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // A closed ad is discarded and its slot reloaded, so the next display gets a fresh
                // ad.
                DestoryInterstitial(adid);
                RollToLoad_IN();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // Playback errors are only logged, and the slot is not emptied here.
                Log.i(TAG,"插屏视频播放错误:" + adError.getCode() + " " + adError.getDesc());
            }
        });
        interstitialAD[adid].setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                // Logs the eCPM and its precision type when a download starts from this ad.
                Log.i(TAG, "插屏" + adid + ": eCPM = " + atAdInfo.getEcpm() + ", type = " + atAdInfo.getEcpmPrecision());
            }

            @Override
            public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {

            }
        });
        interstitialAD[adid].load(curActivity);
    }

    /**
     * Only drops the reference, so the slot reads as empty; no SDK teardown is called here.
     */
    static void DestoryInterstitial(int adid){
        interstitialAD[adid] = null;
    }

    /**
     * uadid indexes posID_utl_IN directly, so it must be 0–6. Nothing is shown and nothing is
     * reported back when the id has no slot or the ad is not ready.
     */
    static void DisplayInterstitial(final int uadid){
        final int adid = posID_utl_IN[uadid];
        if(adid >= 0 && interstitialAD[adid] != null && interstitialAD[adid].isAdReady()) {
            // show is posted to the UI thread with the stored Activity.
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAD[adid].show(curActivity);
                }
            });
        }
    }

    /************************* 激励视频 *************************/

    static int lastLoad_RV = -1;
    static String[] posID_RV;
    static ATRewardVideoAd[] rewardVideoAD;
    /**
     * Indexed by caller ad id 0–25; every configured channel maps all of them to slot 0, any other
     * channel to -1.
     */
    static int[] posID_utl_RV = new int[26];
    /**
     * Shared by every reward slot: cleared when playback starts, set by onReward and read when the
     * ad closes.
     */
    static boolean rewardSuccess;

    static void InitRewardVideo(){
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                posID_RV = new String[] {"b60f66d2163142"};
                Arrays.fill(posID_utl_RV,0);
                break;

            case "PG":
                posID_RV = new String[] {"b60f66f6d519f7"};
                Arrays.fill(posID_utl_RV,0);
                break;

            case "momoyu":
                posID_RV = new String[] {"b60f66f58be3e0"};
                Arrays.fill(posID_utl_RV,0);
                break;

            default:
                posID_RV = new String[0];
                Arrays.fill(posID_utl_RV,-1);
                break;
        }
        Log.i(TAG,"视频广告位:");
        for(String ss : posID_RV){
            Log.i(TAG,ss);
        }
        // One ATRewardVideoAd reference per placement. The array is zero-length for a channel
        // without a case, where every lookup yields -1 and nothing loads.
        rewardVideoAD = new ATRewardVideoAd[posID_RV.length];
        RollToLoad_RV();
    }

    /**
     * Same walk as RollToLoad_IN, but over Agent.ADLoadSort_RV. lastLoad_RV starts at -1, so the
     * first pass begins at index 0, and each entry must be a caller id from 0 to 25 to index
     * posID_utl_RV.
     */
    static void RollToLoad_RV(){
        int c = 0;
        while (c < Agent.ADLoadSort_RV.length){
            c ++;
            lastLoad_RV ++;
            if (lastLoad_RV >= Agent.ADLoadSort_RV.length)
                lastLoad_RV = 0;
            int adid = posID_utl_RV[Agent.ADLoadSort_RV[lastLoad_RV]];
            if(adid >= 0 && rewardVideoAD[adid] == null) {
                LoadRewardVideo(adid);
                break;
            }
        }
    }

    static void LoadRewardVideo(final int adid){
        Log.i(TAG,"加载激励视频" + adid);
        if (rewardVideoAD[adid] != null) {
            DestoryVideo(adid);
        }

        // Debug mode uses the test placement instead of the channel placement.
        rewardVideoAD[adid] = new ATRewardVideoAd(curActivity,Agent.DebugAD ? testVideoID :posID_RV[adid]);

        rewardVideoAD[adid].setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // checkAdStatus().getATTopAdInfo() is read only to log the loaded ad's eCPM,
                // publisher revenue, currency and precision.
                ATAdInfo curAdX = rewardVideoAD[adid].checkAdStatus().getATTopAdInfo();
                Log.i(TAG, "视频" + adid + "已加载。 eCPM=" + curAdX.getEcpm() + ", cur=" + curAdX.getPublisherRevenue()
                        + curAdX.getCurrency() + ", prescision=" + curAdX.getEcpmPrecision());
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.i(TAG,"视频" + adid + "加载失败："+adError.getCode()+","+adError.getDesc());
                // Freeing the slot lets the delayed RollToLoad_RV reload it, and each failure in
                // either format lengthens the wait through getDelayTime.
                DestoryVideo(adid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RollToLoad_RV();
                    }
                }, getDelayTime());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // Reset at the start of each playback, so only a reward from this playback counts.
                rewardSuccess = false;
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.i(TAG,"视频" + adid + "播放错误："+adError.getCode()+","+adError.getDesc());
                // The caller still gets a result, and the failed ad is replaced.
                DestoryVideo(adid);
                Agent.SendVideoReward("e");
                RollToLoad_RV();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // The slot is emptied before the result is reported and the next load begins. The
                // caller receives "s" if onReward fired during this playback, or "f" otherwise.
                DestoryVideo(adid);
                Agent.SendVideoReward(rewardSuccess ? "s" : "f");
                RollToLoad_RV();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                rewardSuccess = true;
            }
        });

        // This listener only logs download events; it changes neither slot state nor the reward
        // flag.
        rewardVideoAD[adid].setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "视频" + adid + ": eCPM = " + atAdInfo.getEcpm() + ", type = " + atAdInfo.getEcpmPrecision());
            }

            @Override
            public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "onDownloadUpdate");
            }

            @Override
            public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "onDownloadPause");
            }

            @Override
            public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName) {
                Log.i(TAG, "onDownloadFinish");
            }

            @Override
            public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "onDownloadFail");
            }

            @Override
            public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {
                Log.i(TAG, "onInstalled");
            }
        });
        rewardVideoAD[adid].load();
    }

    static void DestoryVideo(int adid){
        rewardVideoAD[adid] = null;
    }

    /**
     * uadid indexes posID_utl_RV directly and must be 0–25. When no ready ad exists the caller
     * gets "e" at once, instead of waiting for a close callback.
     */
    static void DisplayRewardVideo(final int uadid){
        final int adid = posID_utl_RV[uadid];
        if(adid >= 0 && rewardVideoAD[adid] != null && rewardVideoAD[adid].isAdReady()) {
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoAD[adid].show(curActivity);
                }
            });
        }else{
            Agent.SendVideoReward("e");
        }
    }

    /************************* 通用 *************************/

    static String getString(int rid){
        // Resolves an Android string resource, such as the app id and key read in Initialize,
        // through Agent.Instance.
        return Agent.Instance.getString(rid);
    }

}
