/*
 * Loads and shows interstitial and rewarded video ads through the com.qq.e ad SDK, keeping one ad
 * object per placement slot in static arrays. Initialize must run first: it stores the Activity,
 * initialises the SDK and builds both slot tables, each of which starts a load at once. Caller ad
 * ids are mapped to slots per channel, and the RollToLoad methods walk Agent's load-order arrays
 * to pick the next slot to fill. A load failure retries after a growing delay, and a close frees
 * the slot and starts the next load, so each format keeps refilling itself.
 */
package com.evmenex.mangherun.dy;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.Map;

public class QQUnionAds {
    static String TAG = "优量汇";
    /**
     * Set by Initialize and passed to every ad constructor and to runOnUiThread, so nothing else
     * here works before Initialize has run.
     */
    static Activity curActivity;
    static int channel = 999;

    static String testAppID = "YOUR_GDT_APP_ID";
    static String testSplashID = "4080298282218338";
    static String testVideoID = "2090845242931421";

    /**
     * Shared by both formats and only ever incremented in this class, so each failure of either
     * format lengthens every later retry delay.
     */
    static int totalFailTime = 0;

    /**
     * Counts the failure and returns a linearly growing delay in milliseconds: 12345 after the
     * first failure, 24690 after the second and 37035 after the third.
     */
    static int getDelayTime(){
        totalFailTime ++;
        return (totalFailTime * 12345);
    }

    public static void Initialize(Activity activity){
        Log.i(TAG,"启用。");
        curActivity = activity;
        // The SDK is initialised before InitInterstitial and InitRewardVideo because both start
        // loading ads straight away.
        GDTADManager.getInstance().initWith(activity, testAppID);
        GlobalSetting.setChannel(channel);

        InitInterstitial();
        InitRewardVideo();
    }

    /************************* 插屏 *************************/

    static int lastLoad_IN = 0;
    /**
     * Placement ids by slot; its length fixes the size of interstitialAD and
     * interstitialAD_loaded.
     */
    static String[] posID_IN;
    static UnifiedInterstitialAD[] interstitialAD;
    /**
     * Set true when the SDK reports an ad received, and cleared when a load starts and when a slot
     * is destroyed.
     */
    static boolean[] interstitialAD_loaded;

    static void InitInterstitial(){
        // A channel without a case keeps this empty array, giving zero slots, and every caller id
        // then maps to -1.
        String[] posID_IN = new String[0];
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                posID_IN = new String[] {"4080298282218338"};
                break;
        }
        QQUnionAds.posID_IN = posID_IN;

        interstitialAD = new UnifiedInterstitialAD[posID_IN.length];
        interstitialAD_loaded = new boolean[posID_IN.length];
        RollToLoad_IN();
    }

    /**
     * Maps a caller ad id to a slot index, or to -1 when the channel or id has no slot. On the
     * configured channel ids 1 to 6 share slot 0, so id 4 gives 0 and id 7 gives -1.
     */
    static int UnityIDToLocalID_IN(int uadid){
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                switch (uadid){
                    case 1: case 2: case 3:
                    case 4: case 5: case 6:
                        return 0;
                }
                break;
        }
        return -1;
    }

    /**
     * Makes at most one full pass over Agent.ADLoadSort_IN, advancing the cursor before each read
     * and wrapping to 0, and loads the first entry whose slot is mapped and empty. With three
     * entries and the cursor at 0 it looks at indexes 1, 2 and 0 in that order, and does nothing
     * if every slot is busy or unmapped.
     */
    static void RollToLoad_IN(){
        int c = 0;
        while (c < Agent.ADLoadSort_IN.length){
            c ++;
            lastLoad_IN ++;
            if (lastLoad_IN >= Agent.ADLoadSort_IN.length)
                lastLoad_IN = 0;
            int adid = UnityIDToLocalID_IN(Agent.ADLoadSort_IN[lastLoad_IN]);
            if(adid >= 0 && interstitialAD[adid] == null) {
                LoadInterstitia(adid);
                break;
            }
        }
    }

    static void LoadInterstitia(final int adid){
        Log.i(TAG,"加载插屏" + adid);
        // An occupied slot is torn down first, so its old ad is closed and destroyed before the
        // reference is overwritten.
        if (interstitialAD[adid] != null) {
            DestoryInterstital(adid);
        }

        interstitialAD_loaded[adid] = false;
        // In debug mode the test placement replaces the channel placement.
        interstitialAD[adid] = new UnifiedInterstitialAD(curActivity,Agent.DebugAD ? testSplashID : posID_IN[adid],
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        Log.i(TAG,"插屏" + adid + "已加载。");
                        interstitialAD_loaded[adid] = true;
                        // The slot that just received an ad is no longer empty, so this starts a
                        // load only if some other slot is still empty.
                        RollToLoad_IN();
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.i(TAG,"插屏加载失败:" + adError.getErrorCode() + " " + adError.getErrorMsg());
                        // Freeing the slot is what lets the delayed RollToLoad_IN choose it again.
                        DestoryInterstital(adid);
                        // new Handler() binds to the Looper of the thread delivering this
                        // callback, and the retry waits for getDelayTime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RollToLoad_IN();
                            }
                        }, getDelayTime());
                    }

                    @Override
                    public void onADOpened() {
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADClosed() {
                        // Once a shown ad closes, its slot is emptied and refilled so the next
                        // display has a fresh ad.
                        DestoryInterstital(adid);
                        RollToLoad_IN();
                    }

                    @Override
                    public void onRenderSuccess() {

                    }

                    @Override
                    public void onRenderFail() {

                    }
                });
        interstitialAD[adid].loadAD();
    }

    /**
     * Precondition: the slot must be non-null, because close and destroy are called on it before
     * it is nulled.
     */
    static void DestoryInterstital(int adid){
        interstitialAD_loaded[adid] = false;
        interstitialAD[adid].close();
        interstitialAD[adid].destroy();
        interstitialAD[adid] = null;
    }

    /**
     * Returns the eCPM the SDK reports for the ad in the slot, or 0 for an unmapped id or an empty
     * slot.
     */
    public static int GetPrice_IN(int uadid){
        int adid = UnityIDToLocalID_IN(uadid);
        if (adid >= 0 && interstitialAD[adid] != null) {
            return interstitialAD[adid].getECPM();
        }
        return 0;
    }

    static void DisplayInterstitial(final int uadid){
        final int adid = UnityIDToLocalID_IN(uadid);
        // Only an ad the SDK reports valid is shown; otherwise the call does nothing and the
        // caller gets no callback.
        if(adid >= 0 && interstitialAD[adid] != null && interstitialAD[adid].isValid()) {
            // show is posted to the UI thread, so it runs there whichever thread calls
            // DisplayInterstitial.
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAD[adid].show();
                }
            });
        }
    }

    /************************* 激励视频 *************************/

    static int lastLoad_RV = 0;
    static String[] posID_RV;
    static RewardVideoAD[] rewardVideoAD;
    /**
     * Shared by all reward slots: reset when an ad shows, set by onReward and reported on close.
     */
    static boolean rewardSuccess;

    /**
     * On the configured channel ids 1–3, 5–8 and 10–25 map to slot 0. Ids 4 and 9 return -1, for
     * example, so DisplayRewardVideo reports "e" for them.
     */
    static int UnityIDToLocalID_RV(int uadid){
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                switch (uadid){
                    case 1: case 2: case 3:
                    case 5: case 6: case 7:
                    case 8: case 10: case 11:
                    case 12: case 13: case 14:
                    case 15: case 16: case 17:
                    case 18: case 19: case 20:
                    case 21: case 22: case 23:
                    case 24: case 25:
                        return 0;
                }
                break;
        }
        return -1;
    }

    static void InitRewardVideo(){
        String[] posID_RV = new String[0];
        switch (Agent.Instance.GetChannelID()){
            case "Taptap":
                posID_RV = new String[] {"2090845242931421"};
                break;
        }
        QQUnionAds.posID_RV = posID_RV;

        rewardVideoAD = new RewardVideoAD[posID_RV.length];
        RollToLoad_RV();
    }

    /**
     * Reads the entry under the cursor before moving it, and moves it only after an entry is
     * skipped, so the cursor stays on the entry that started a load. A slot is loaded when it is
     * empty, or reloaded when its ad is OVERDUE or SHOWED; a VALID ad is left in place.
     */
    static void RollToLoad_RV(){
        int c = 0;
        while (c < Agent.ADLoadSort_RV.length){
            c ++;
            if (lastLoad_RV >= Agent.ADLoadSort_RV.length)
                lastLoad_RV = 0;
            int adid = UnityIDToLocalID_RV(Agent.ADLoadSort_RV[lastLoad_RV]);
            if(adid >= 0 && rewardVideoAD[adid] == null) {
                LoadRewardVideo(adid);
                break;
            }else{
                // Reaching here with adid >= 0 means the slot already holds an ad, so
                // checkValidity has an object to be called on.
                if(adid >= 0 && (rewardVideoAD[adid].checkValidity() == VideoAdValidity.OVERDUE
                    || rewardVideoAD[adid].checkValidity() == VideoAdValidity.SHOWED)){
                    LoadRewardVideo(adid);
                    break;
                }
            }
            lastLoad_RV ++;
        }
    }

    static void LoadRewardVideo(final int adid){
        Log.i(TAG,"加载激励视频" + adid);
        if (rewardVideoAD[adid] != null) {
            DestoryVideo(adid);
        }

        rewardVideoAD[adid] = new RewardVideoAD(curActivity, posID_RV[adid], new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.i(TAG,"视频" + adid + "已加载。");
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                // Clears the flag at the start of each showing, so a reward from an earlier ad
                // does not carry over.
                rewardSuccess = false;
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.i(TAG,"成功");
                rewardSuccess = true;
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                // The slot is freed before the result is sent and before the next load starts, so
                // a new ad replaces the one just shown.
                DestoryVideo(adid);
                // Sends "s" only if onReward fired during this showing, otherwise "f".
                Agent.SendVideoReward(rewardSuccess ? "s" : "f");
                RollToLoad_RV();
            }

            @Override
            public void onError(AdError adError) {
                Log.i(TAG,"视频" + adid + "加载错误："+adError.getErrorCode()+","+adError.getErrorMsg());
                // Emptying the slot lets the delayed RollToLoad_RV load it again.
                DestoryVideo(adid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RollToLoad_RV();
                    }
                }, getDelayTime());
            }
        });
        rewardVideoAD[adid].loadAD();
    }

    /**
     * Only drops the reference; no method is called on the SDK object, unlike in the interstitial
     * teardown.
     */
    static void DestoryVideo(int adid){
        rewardVideoAD[adid] = null;
    }

    /**
     * Works like GetPrice_IN, but for the reward slot mapped from the caller id.
     */
    public static int GetPrice_RV(int uadid){
        int adid = UnityIDToLocalID_RV(uadid);
        if (adid >= 0 && rewardVideoAD[adid] != null) {
            return rewardVideoAD[adid].getECPM();
        }
        return 0;
    }

    /**
     * VALID and NONE_CACHE both count as showable. Any other state, an empty slot or an unmapped id
     * reports "e" at once so the caller still receives a result.
     */
    static void DisplayRewardVideo(final int uadid){
        final int adid = UnityIDToLocalID_RV(uadid);
        if(adid >= 0 && rewardVideoAD[adid] != null && (rewardVideoAD[adid].checkValidity() == VideoAdValidity.VALID
            || rewardVideoAD[adid].checkValidity() == VideoAdValidity.NONE_CACHE)) {
            // showAD is posted to the UI thread; the result reaches the caller later through
            // onADClose.
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoAD[adid].showAD();
                }
            });
        }else{
            Agent.SendVideoReward("e");
        }
    }


    /************************* 通用 *************************/

    static String getString(int rid){
        // Resolves an Android string resource through Agent.Instance.
        return Agent.Instance.getString(rid);
    }

}
