/*
 * Runs an action that ignores the page's JSON: onEvent calls the two-argument execute and turns
 * its JSONObject into the answer string.
 */
package net.lorravik.tools.ads.handler;

import org.json.JSONObject;

/** An action that needs nothing from the page; its result is a state JSON. */
public abstract class BaseAction extends AbstractAdAction {

    protected abstract JSONObject execute(AdAction adAction, JsSession jsSession);

    protected JSONObject buildResult(int state) {
        return createJson(state);
    }

    @Override
    public String onEvent(AdAction adAction, JsSession jsSession, String json) {
        return toJsonString(execute(adAction, jsSession));
    }
}
