/*
 * Exposes a fixed set of ad actions to JavaScript in a web view. A page calls call with an action
 * name and JSON; the bridge makes a fresh action from the static table, gives it this bridge as
 * its session and the listener as its callback, and returns whatever the action answers.
 * requestOffers instead registers the page with the shared JsBridge under the callback id and runs
 * an offers task on the task executor, so its answer reaches the page later.
 */
package net.lorravik.tools.sdk.core.browser.webview.setup;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.lorravik.tools.ad.action.ActivityAdRequestAction;
import net.lorravik.tools.ad.action.AdBatchRequestAction;
import net.lorravik.tools.ad.action.AdPlacementAction;
import net.lorravik.tools.ad.action.AdRequestAction;
import net.lorravik.tools.ad.action.BrowserOpenAction;
import net.lorravik.tools.ad.action.CallbackAction;
import net.lorravik.tools.ad.action.CheckStatusAction;
import net.lorravik.tools.ads.handler.AbstractAdAction;
import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.AdListener;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.core.ad.web.bridge.JsBridge;
import net.lorravik.tools.os.offerlist.OffersListTask;
import net.lorravik.tools.sdk.ads.action.bridge.session.AdSession;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

/**
 * The page's bridge, as window.AdBridge: call(name, json) runs the named action with the page's
 * JSON against the ad environment and the page's session, and answers the action's result JSON;
 * requestOffers fetches the offers wall's list for the page.
 */
public class AdJsBridge implements AdSession {

    public static final String NAME = "AdBridge";

    /**
     * Factories rather than instances, so every call gets a new action and no state from one page
     * call carries into the next; the map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, Supplier<AbstractAdAction>> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("requestAd", AdRequestAction::new);
        ACTIONS.put("requestActivityAd", ActivityAdRequestAction::new);
        ACTIONS.put("requestAds", AdBatchRequestAction::new);
        ACTIONS.put("requestPlacement", AdPlacementAction::new);
        ACTIONS.put("openBrowser", BrowserOpenAction::new);
        ACTIONS.put("callback", CallbackAction::new);
        ACTIONS.put("checkStatus", CheckStatusAction::new);
    }

    private final WebView page;
    private final AdAction adAction;
    private final JsSession jsSession;
    private final AdListener listener;

    public AdJsBridge(WebView page, AdAction adAction, JsSession jsSession, AdListener listener) {
        this.page = page;
        this.adAction = adAction;
        this.jsSession = jsSession;
        this.listener = listener;
    }

    /** The result JSON, or null for a name that no action has. */
    @JavascriptInterface
    public String call(String name, String json) {
        Supplier<AbstractAdAction> factory = ACTIONS.get(name);
        // A null name also lands here, as the map holds no null key.
        if (factory == null) {
            return null;
        }
        AbstractAdAction action = factory.get();
        // Session and callback are set before onEvent, so the action can report through them while
        // it runs.
        action.setSession(this);
        action.setCallback(listener);
        // Methods marked JavascriptInterface run on the web view's background bridge thread, not
        // the UI thread, so the action runs there too.
        return action.onEvent(adAction, jsSession, json);
    }

    /**
     * Requests the offers wall's list in the background; the page's callbackFunction is called
     * back under callbackId with (requestId, state[, list]).
     */
    @JavascriptInterface
    public void requestOffers(String callbackId, long requestId, String callbackFunction, int style,
            int orientation, int from, int count, int mode, int aid) {
        // Registered before the task starts, so the page is already known under callbackId however
        // quickly the task ends.
        JsBridge.getInstance().register(callbackId, page);
        TaskExecutor.getInstance().execute(new OffersListTask(page.getContext(), callbackId, requestId,
                callbackFunction, style, orientation, from, count, mode, aid));
    }
}
