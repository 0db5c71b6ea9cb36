/*
 * Handles a script request to show one positioned ad over the current Activity. It first checks
 * that the action host and its Activity exist and that an ad id is present. It then reads content
 * strings, priority and placement fields from the JSON params and registers any script and click
 * content under the ad id. Finally it fills an AdFullParams and passes it to submitAd: Success
 * gives code 0, UnSupport gives 4, and anything else gives 3, as does a missing host, Activity or
 * ad id. Any Throwable is logged and the method returns null.
 */
package net.lorravik.tools.ad.action;

import android.app.Activity;

import net.lorravik.tools.core.ads.model.AdExtraInfo;
import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.ads.handler.JsonAction;
import net.lorravik.tools.core.ads.web.request.AdFullParams;
import net.lorravik.tools.webjs.ClickTracker;
import net.lorravik.tools.webjs.JsRegistry;
import net.lorravik.tools.sdk.base.util.ScreenMetrics;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.core.common.log.Logger;

import org.json.JSONObject;

public final class ActivityAdRequestAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }
            Activity activity = adAction.getActivity();
            if (activity == null) {
                return buildResult(3);
            }
            // Pixel width, height and density of the Activity's screen are used only to compute
            // the default top and left below.
            int winWidth = ScreenMetrics.getInstance(activity).getWidthPixels();
            int winHeight = ScreenMetrics.getInstance(activity).getHeightPixels();
            float density = ScreenMetrics.getInstance(activity).getDensity();

            // The ad id is required: without it nothing is registered or submitted.
            String adid = JsonUtils.optString(params, "", null);
            if (adid == null) {
                return buildResult(3);
            }
            JSONObject ad_url_object = JsonUtils.optJSONObject(params, "", null);
            String adm = JsonUtils.optString(ad_url_object, "", null);
            String admc = JsonUtils.optString(ad_url_object, "", null);
            String pu = JsonUtils.optString(ad_url_object, "", null);
            String plu = JsonUtils.optString(ad_url_object, "", null);

            int priority = JsonUtils.optInt(params, "", 0);

            JSONObject position_object = JsonUtils.optJSONObject(params, "", null);

            // -9999 is used when a margin is absent. Because only positive margins shift the
            // defaults, absent, zero or negative margins keep the fixed 40-density offset, yet the
            // raw values are still stored on the params object.
            int marginRight = JsonUtils.optInt(position_object, "", -9999);
            int marginBottom = JsonUtils.optInt(position_object, "", -9999);
            // Default position: near the bottom-right corner, moved in by the margins when they are given
            int defalutTop = (int) (winHeight - 40 * density);
            // Example: with winHeight 1920 and density 3 the default top is 1920 - 120 = 1800;
            // with marginBottom 30 it becomes 1920 - 30 - 60 = 1830. The margin is subtracted as
            // given, without density scaling.
            if (marginBottom > 0) {
                defalutTop = (int) (winHeight - marginBottom - 20 * density);
            }

            int defalutLeft = (int) (winWidth - 40 * density);
            if (marginRight > 0) {
                defalutLeft = (int) (winWidth - marginRight - 20 * density);
            }

            // An explicit top or left in the position object overrides the computed defaults.
            int top = JsonUtils.optInt(position_object, "", defalutTop);
            int left = JsonUtils.optInt(position_object, "", defalutLeft);
            int awayFlag = JsonUtils.optInt(position_object, "", 0);
            // closePosition is true only when the field reads 0, so the default of 1 makes it
            // false.
            boolean closePosition = JsonUtils.optInt(position_object, "", 1) == 0;
            double sizeScale = JsonUtils.optDouble(position_object, "", 0.0);
            double topDebuff = JsonUtils.optDouble(position_object, "", 0.0);
            String tag = JsonUtils.optString(params, "", null);

            // Registration has its own try block, so a failure there is logged and the ad is still
            // submitted.
            try {
                if (adm != null) {
                    JsRegistry.getInstance().registerJs(adid, adm);
                }
                if (admc != null) {
                    ClickTracker.getInstance().registerClick(adid, admc);
                }
            } catch (Throwable e) {
                Logger.error("", this, e);
            }

            // A url_type of 0 stores the ad id as the main URL; any other value stores it as the
            // alternate URL.
            int url_type = JsonUtils.optInt(params, "", 0);
            JSONObject pk_url_object = JsonUtils.optJSONObject(params, "", null);
            int install_download_jump = 0;
            String pk_url = null;
            if (pk_url_object != null) {
                install_download_jump = JsonUtils.optInt(pk_url_object, "", 0);
                pk_url = JsonUtils.optString(pk_url_object, "", null);
            }
            AdFullParams adVo = new AdFullParams(adAction.getAdLevel(), adAction.getAdFlags());
            adVo.setPu(pu);
            adVo.setPlu(plu);
            adVo.setPriority(priority);
            adVo.setMarginRight(marginRight);
            adVo.setMarginBottom(marginBottom);
            adVo.setLeft(left);
            adVo.setTop(top);
            adVo.setSizeScale(sizeScale);
            adVo.setTopDebuff(topDebuff);
            adVo.setAwayFlag(awayFlag);
            adVo.setTag(tag);
            adVo.setClosePosition(closePosition);
            if (url_type == 0) {
                adVo.setUrl(adid);
            } else {
                adVo.setAlternateUrl(adid);
            }
            // Extra info is attached only for a non-zero jump value, so a package object whose
            // jump is 0 adds nothing.
            if (install_download_jump != 0) {
                AdExtraInfo ex = new AdExtraInfo();
                ex.text = pk_url;
                ex.type = install_download_jump;
                adVo.setExtraInfo(ex);
            }
            // A result other than Success or UnSupport falls out of the switch and yields code 3.
            switch (adAction.submitAd(adVo)) {
                case Success:
                    return buildResult(0);
                case UnSupport:
                    return buildResult(4);
            }

            return buildResult(3);
        } catch (Throwable e) {
            Logger.error("", this, e);
        }

        // Reached only after an exception, so callers get null instead of a result object.
        return null;
    }

}
