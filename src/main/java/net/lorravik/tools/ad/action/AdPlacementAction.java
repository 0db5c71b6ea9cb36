/*
 * Builds a one-entry AdParamsList from a single ad description and opens it through startBrowser,
 * the same path the batch action uses for many entries. It needs only the action host and an ad
 * id, with no Activity check. It reads content, priority, tags, a position value and
 * install/download data, and registers script and click content before building the AdConfig. A
 * missing id gives code 2 and a missing host gives 3; startBrowser maps Success to 0, UnSupport to
 * 4 and anything else to 3. A Throwable is logged and null is returned.
 */
package net.lorravik.tools.ad.action;

import net.lorravik.tools.core.ads.model.AdExtraInfo;
import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.ads.handler.JsonAction;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.core.ads.web.request.AdParamsList;
import net.lorravik.tools.webjs.ClickTracker;
import net.lorravik.tools.webjs.JsRegistry;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.core.common.log.Logger;

import org.json.JSONObject;

public final class AdPlacementAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }
            String adid = JsonUtils.optString(params, "", null);
            if (adid == null) {
                return buildResult(2);
            }
            JSONObject ad_url_object = JsonUtils.optJSONObject(params, "", null);
            String adm = JsonUtils.optString(ad_url_object, "", null);
            String admc = JsonUtils.optString(ad_url_object, "", null);
            String pu = JsonUtils.optString(ad_url_object, "", null);
            String plu = JsonUtils.optString(ad_url_object, "", null);

            int priority = JsonUtils.optInt(params, "", 0);

            JSONObject position_object = JsonUtils.optJSONObject(params, "", null);
            // marginBottom stays 0 when the position object is absent. It is later passed to
            // setPosition, not to a margin setter.
            int marginBottom = 0;
            if (position_object != null) {
                marginBottom = JsonUtils.optInt(position_object, "", 0);
            }
            // tag, defaulting to an empty string, becomes the config name; tag_array, defaulting
            // to null, becomes the tag.
            String tag = JsonUtils.optString(params, "", "");
            String tag_array = JsonUtils.optString(params, "", null);
            int url_type = JsonUtils.optInt(params, "", 0);
            JSONObject pk_url_object = JsonUtils.optJSONObject(params, "", null);
            int install_download_jump = 0;
            String pk_url = null;
            if (pk_url_object != null) {
                install_download_jump = JsonUtils.optInt(pk_url_object, "", 0);
                pk_url = JsonUtils.optString(pk_url_object, "", null);
            }
            // A registration failure is logged and does not stop the request.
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
            AdParamsList requestArrayList = new AdParamsList();

            AdConfig adVo = new AdConfig(adAction.getAdLevel(), adAction.getAdFlags());

            adVo.setName(tag);
            adVo.setPu(pu);
            adVo.setPlu(plu);
            adVo.setPriority(priority);
            adVo.setTag(tag_array);
            adVo.setPosition(marginBottom);
            // Extra info is attached only when the jump value is non-zero; pk_url may still be
            // null then.
            if (install_download_jump != 0) {
                AdExtraInfo ex = new AdExtraInfo();
                ex.text = pk_url;
                ex.type = install_download_jump;
                adVo.setExtraInfo(ex);
            }
            // A url_type of 0 stores the ad id as the main URL; any other value stores it as the
            // alternate URL.
            if (url_type == 0) {
                adVo.setUrl(adid);

            } else {
                adVo.setAlternateUrl(adid);
            }

            requestArrayList.add(adVo);
            switch (adAction.startBrowser(requestArrayList)) {

                case Success:
                    return buildResult(0);
                case UnSupport:
                    return buildResult(4);
                default:
                    return buildResult(3);
            }
        } catch (Throwable e) {
            Logger.error("", this, e);
        }

        // Reached only after an exception.
        return null;
    }

}
