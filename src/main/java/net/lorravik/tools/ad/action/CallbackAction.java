/*
 * Forwards four strings read from the params to the inherited callback when it is an
 * AdResultCallback. It returns code 0 after onResult completes. Code 4 is returned when the
 * callback is null or of another type. A Throwable is logged and null is returned.
 */
package net.lorravik.tools.ad.action;

import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.ads.handler.JsonAction;
import net.lorravik.tools.webview.AdResultCallback;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.core.common.log.Logger;

import org.json.JSONObject;

public class CallbackAction extends JsonAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params) {
        try {
            if (callback == null) {
                return buildResult(4);
            }
            // Any callback that is not an AdResultCallback falls through to code 4 below.
            if (callback instanceof AdResultCallback) {
                String tag_array = JsonUtils.optString(params, "", null);
                String id_array = JsonUtils.optString(params, "", null);
                String css_array = JsonUtils.optString(params, "", null);
                String js_array = JsonUtils.optString(params, "", null);
                ((AdResultCallback) callback).onResult(tag_array, id_array, css_array, js_array);
                return buildResult(0);
            }
        } catch (Throwable e) {
            Logger.error("", this, e);
            // An error in reading params or in onResult returns null at once instead of a result
            // code.
            return null;
        }

        return buildResult(4);
    }

}
