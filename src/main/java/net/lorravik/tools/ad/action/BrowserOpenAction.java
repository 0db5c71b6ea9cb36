/*
 * Passes one ad URL to the host's mergeParams, which the Success and UnSupport cases report. It
 * logs the raw params, requires the host and an ad id, and reads content, tag, priority, url type
 * and optional title bar settings. It registers script and click content and then builds an
 * AdConfig. A missing host gives code 3 and a missing id gives 2. mergeParams maps Success to 0,
 * UnSupport to 4 and anything else to 3. A Throwable is logged and null is returned.
 */
package net.lorravik.tools.ad.action;

import net.lorravik.tools.core.ads.model.AdExtraInfo;
import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.ads.handler.JsonAction;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.webjs.ClickTracker;
import net.lorravik.tools.webjs.JsRegistry;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.core.common.log.Logger;

import org.json.JSONObject;

public final class BrowserOpenAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }
            Logger.debug("", this, params.toString());
            String adid = JsonUtils.optString(params, "", null);
            if (adid == null) {
                return buildResult(2);
            }
            JSONObject ad_url_object = JsonUtils.optJSONObject(params, "", null);
            String adm = JsonUtils.optString(ad_url_object, "", null);
            String admc = JsonUtils.optString(ad_url_object, "", null);
            String pu = JsonUtils.optString(ad_url_object, "", null);
            String plu = JsonUtils.optString(ad_url_object, "", null);

            String tag = JsonUtils.optString(params, "", null);
            int priority = JsonUtils.optInt(params, "", 0);
            int url_type = JsonUtils.optInt(params, "", 0);
            String browserTopTitleText = null;
            int browserTopTitleBarFlag = 0;
            // Title bar settings are optional; when the object is absent the flag stays 0 and no
            // extra info is made.
            JSONObject browserTopTitleObj = JsonUtils.optJSONObject(params, "", null);
            if (browserTopTitleObj != null) {
                browserTopTitleBarFlag = JsonUtils.optInt(browserTopTitleObj, "", 0);
                browserTopTitleText = JsonUtils.optString(browserTopTitleObj, "", null);
                Logger.debug("", this, "browserTopTitleBarFlag= %d\nbrowserTopTitleText= %s",
                        browserTopTitleBarFlag, browserTopTitleText);
            }

            // A registration failure is logged without stopping the request.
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

            AdConfig adVo = new AdConfig(adAction.getAdLevel(), adAction.getAdFlags());
            // A url_type of 0 makes the ad id the main URL; any other value makes it the alternate
            // URL.
            if (url_type == 0) {
                adVo.setUrl(adid);
            } else {
                adVo.setAlternateUrl(adid);
            }

            // Extra info carries the title text, which may be null, and the flag value, and is
            // always marked disabled.
            if (browserTopTitleBarFlag != 0) {
                AdExtraInfo ex = new AdExtraInfo();
                ex.text = browserTopTitleText;
                ex.type = browserTopTitleBarFlag;
                ex.enabled = false;
                adVo.setExtraInfo(ex);
            }
            adVo.setPu(pu);
            adVo.setPlu(plu);
            adVo.setTag(tag);
            // Priority is set only when non-zero, so a 0 leaves the AdConfig's own value in place.
            if (priority != 0) {
                adVo.setPriority(priority);
            }
            switch (adAction.mergeParams(adVo)) {
                case Success:
                    return buildResult(0);
                case UnSupport:
                    return buildResult(4);
            }

            return buildResult(3);
        } catch (Throwable e) {
            Logger.error("", this, e);
        }

        // Reached only after an exception.
        return null;
    }
}
