/*
 * Turns a script request carrying an array of ad entries into one AdParamsList and opens it
 * through startBrowser. For each object element it reads the ad id, content, priority, tags, url
 * type and install/download data, and registers script and click content under that id. It then
 * appends an AdConfig built from the host's ad level and flags. An optional batch id labels the
 * whole list. startBrowser's outcome maps Success to 0, UnSupport to 4 and anything else to 3.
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

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdBatchRequestAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }
            if (adAction.getActivity() == null) {
                return buildResult(3);
            }

            // A missing array gives code 2, while a missing host or Activity gives 3.
            JSONArray jo_array = JsonUtils.optJSONArray(params, "", null);
            if (jo_array == null) {
                return buildResult(2);
            }

            AdParamsList requestArrayList = new AdParamsList();
            String ads_batch_id = JsonUtils.optString(params, "", null);
            if (ads_batch_id != null) {
                requestArrayList.setBatchId(ads_batch_id);
            }
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array. An empty array still calls startBrowser with an empty list.
            for (int i = 0; i < jo_array.length(); i++) {
                JSONObject jo = JsonUtils.optJSONObjectAt(jo_array, i, null);
                if (jo != null) {
                    String adid = JsonUtils.optString(jo, "", null);
                    // This return abandons the whole batch, including entries already built,
                    // although their script and click content has already been registered.
                    if (adid == null) {
                        return buildResult(2);
                    }
                    JSONObject ad_url_object = JsonUtils.optJSONObject(jo, "", null);
                    String adm = JsonUtils.optString(ad_url_object, "", null);
                    String admc = JsonUtils.optString(ad_url_object, "", null);
                    String pu = JsonUtils.optString(ad_url_object, "", null);
                    String plu = JsonUtils.optString(ad_url_object, "", null);

                    int priority = JsonUtils.optInt(jo, "", 0);

                    // The jump value read here goes to setPosition; the second read of the package
                    // object below decides the extra info.
                    JSONObject pk_url_object = JsonUtils.optJSONObject(jo, "", null);
                    int install_download_jump = 0;
                    if (pk_url_object != null) {
                        install_download_jump = JsonUtils.optInt(pk_url_object, "", 0);
                    }

                    // tag defaults to an empty string and becomes the config name, while tag_array
                    // defaults to null and becomes the tag.
                    String tag = JsonUtils.optString(jo, "", "");
                    String tag_array = JsonUtils.optString(jo, "", null);

                    int url_type = JsonUtils.optInt(jo, "", 0);

                    // A registration failure is logged and the entry is still added.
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
                    JSONObject pk_url_object_2 = JsonUtils.optJSONObject(jo, "", null);
                    int install_download_jump_2 = 0;
                    String pk_url = null;
                    if (pk_url_object_2 != null) {
                        install_download_jump_2 = JsonUtils.optInt(pk_url_object_2, "", 0);
                        pk_url = JsonUtils.optString(pk_url_object_2, "", null);
                    }
                    AdConfig adVo = new AdConfig(adAction.getAdLevel(), adAction.getAdFlags());
                    adVo.setName(tag);
                    adVo.setTag(tag_array);
                    adVo.setPu(pu);
                    adVo.setPlu(plu);
                    adVo.setPriority(priority);
                    adVo.setPosition(install_download_jump);

                    // A url_type of 0 makes the ad id the main URL; any other value makes it the
                    // alternate URL.
                    if (url_type == 0) {
                        adVo.setUrl(adid);

                    } else {
                        adVo.setAlternateUrl(adid);
                    }
                    // Extra info is created only when the second jump value is non-zero.
                    if (install_download_jump_2 != 0) {
                        AdExtraInfo ex = new AdExtraInfo();
                        ex.text = pk_url;
                        ex.type = install_download_jump_2;
                        adVo.setExtraInfo(ex);
                    }

                    requestArrayList.add(adVo);
                }
            }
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

        // Reached only after an exception; the caller receives null.
        return null;
    }
}
