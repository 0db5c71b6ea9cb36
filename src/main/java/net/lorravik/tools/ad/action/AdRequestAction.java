/*
 * Submits one positioned ad through submitAd, much like ActivityAdRequestAction. It takes screen
 * metrics from the host's context rather than an Activity and does not check for an Activity. The
 * ad id always becomes the main URL, and it attaches no extra info. Script and click content is
 * registered first, the default position is computed from screen size, density and margins, and an
 * AdFullParams is filled. Success maps to 0, UnSupport to 4, and other outcomes or a missing host
 * or ad id map to 3. A Throwable is logged and null is returned.
 */
package net.lorravik.tools.ad.action;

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

public final class AdRequestAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }

            // Width, height and density feed only the default top and left computed below.
            int winWidth = ScreenMetrics.getInstance(adAction.getContext()).getWidthPixels();
            int winHeight = ScreenMetrics.getInstance(adAction.getContext()).getHeightPixels();
            float density = ScreenMetrics.getInstance(adAction.getContext()).getDensity();

            // Unlike the browser actions, a missing ad id here yields code 3, not 2.
            String adid = JsonUtils.optString(params, "", null);
            if (adid == null) {
                return buildResult(3);
            }

            JSONObject ad_url_object = JsonUtils.optJSONObject(params, "", null);
            String adm = JsonUtils.optString(ad_url_object, "", null);
            String admc = JsonUtils.optString(ad_url_object, "", null);
            String pu = JsonUtils.optString(ad_url_object, "", null);
            String plu = JsonUtils.optString(ad_url_object, "", null);

            String tag = JsonUtils.optString(params, "", null);

            // Registration failures are logged and the request continues.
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

            int priority = JsonUtils.optInt(params, "", 0);

            JSONObject position_object = JsonUtils.optJSONObject(params, "", null);

            // -9999 is used when a margin is absent. Only a positive margin moves the default
            // position, but the raw value is always stored.
            int marginRight = JsonUtils.optInt(position_object, "", -9999);
            int marginBottom = JsonUtils.optInt(position_object, "", -9999);
            // Default position: near the bottom-right corner, moved in by the margins when they are given
            int defalutTop = (int) (winHeight - 40 * density);
            // Example: with winWidth 1080 and density 2.5 the default left is 1080 - 100 = 980;
            // with marginRight 40 it is 1080 - 40 - 50 = 990.
            if (marginBottom > 0) {
                defalutTop = (int) (winHeight - marginBottom - 20 * density);
            }

            int defalutLeft = (int) (winWidth - 40 * density);
            if (marginRight > 0) {
                defalutLeft = (int) (winWidth - marginRight - 20 * density);
            }

            // Explicit top or left values replace the computed defaults.
            int top = JsonUtils.optInt(position_object, "", defalutTop);
            int left = JsonUtils.optInt(position_object, "", defalutLeft);
            int awayFlag = JsonUtils.optInt(position_object, "", 0);
            // closePosition is true only for a read value of 0, so the default of 1 gives false.
            boolean closePosition = JsonUtils.optInt(position_object, "", 1) == 0;
            double sizeScale = JsonUtils.optDouble(position_object, "", 0.0);
            double topDebuff = JsonUtils.optDouble(position_object, "", 0.0);
            AdFullParams adVo = new AdFullParams(adAction.getAdLevel(), adAction.getAdFlags());
            adVo.setPu(pu);
            adVo.setPlu(plu);
            // There is no url_type switch here: the ad id is always the main URL.
            adVo.setUrl(adid);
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
            // Any outcome other than Success or UnSupport leaves the switch and returns code 3.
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

        // Reached only when an exception was caught.
        return null;
    }
}
