package net.lorravik.tools.sdk.core.browser.webview.setup;

import android.webkit.JavascriptInterface;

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
import net.lorravik.tools.sdk.ads.action.bridge.session.AdSession;

/**
 * The page's bridge, as window.AdBridge: call(name, json) runs the named action with the page's
 * JSON against the ad environment and the page's session, and answers the action's result JSON.
 */
public class AdJsBridge implements AdSession {

    public static final String NAME = "AdBridge";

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

    private final AdAction adAction;
    private final JsSession jsSession;
    private final AdListener listener;

    public AdJsBridge(AdAction adAction, JsSession jsSession, AdListener listener) {
        this.adAction = adAction;
        this.jsSession = jsSession;
        this.listener = listener;
    }

    /** The result JSON, or null for a name that no action has. */
    @JavascriptInterface
    public String call(String name, String json) {
        Supplier<AbstractAdAction> factory = ACTIONS.get(name);
        if (factory == null) {
            return null;
        }
        AbstractAdAction action = factory.get();
        action.setSession(this);
        action.setCallback(listener);
        return action.onEvent(adAction, jsSession, json);
    }
}
