/*
 * Parses the page's JSON in onEvent and passes the result to the three-argument execute.
 */
package net.lorravik.tools.ads.handler;

import net.lorravik.tools.util.JsonUtils;

import org.json.JSONObject;

/** An action that reads the JSON that the page sends. */
public abstract class JsonAction extends BaseAction {

    protected abstract JSONObject execute(AdAction adAction, JsSession jsSession, JSONObject params);

    /**
     * Calls that come through BaseAction's path carry no page JSON and reach execute with null
     * params, so subclasses must accept null.
     */
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession) {
        return execute(adAction, jsSession, null);
    }

    @Override
    public String onEvent(AdAction adAction, JsSession jsSession, String json) {
        return toJsonString(execute(adAction, jsSession, JsonUtils.parse(json)));
    }
}
