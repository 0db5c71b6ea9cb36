/*
 * Lists the services that an ad page's actions can call on their host: fetching and storing ads,
 * changing state, opening urls and browsers, downloading apps, and reaching the Activity and
 * contexts. Most calls answer with an AdResultCode that the action can fold into its result. An
 * implementation is handed to each AdEventCallback.onEvent together with the page's JsSession.
 */
package net.lorravik.tools.ads.handler;

import android.app.Activity;
import android.content.Context;

import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.core.ads.web.request.AdFullParams;
import net.lorravik.tools.core.ads.web.request.AdParamsList;
import net.lorravik.tools.sdk.ads.ui.browser.view.AdView;
import net.lorravik.tools.sdk.core.ad.AdResultCode;

/** What the page's actions may ask of the ad environment. */
public interface AdAction {

    String getAdContent(String postData, String extra);

    String getAdContentFromRequest(AdRequest request);

    AdResultCode updateState(int code, int state, float value);

    AdResultCode openUrl(String url);

    AdResultCode downloadAd(String adid, String name, String pkgName, long contentLength);

    AdResultCode scheduleAd(AdSlot adSlot, AdCallbackInfo callback);

    AdResultCode storeAd(int from, AdRequest request);

    /** Shows the page in a browser, keeping the current ad's app and layout. */
    AdResultCode mergeParams(AdConfig params);

    /** Opens the first page of the list in a browser. */
    AdResultCode startBrowser(AdParamsList list);

    AdResultCode getAdInfo(AdFullParams params);

    void setView(AdView adView);

    /** Shows the ad over the page. */
    AdResultCode submitAd(AdFullParams params);

    AdResultCode updateAdIndex(int index);

    Activity getActivity();

    Context getAppContext();

    Context getContext();

    AdResultCode checkReady();

    AdResultCode requestAd();

    int getAdFlags();

    int getAdLevel();

    int getAdState();
}
