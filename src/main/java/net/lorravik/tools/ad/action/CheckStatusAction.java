/*
 * Reports the host's readiness to script: as a BaseAction it takes no params and calls checkReady.
 * Success maps to 0, UnSupport to 4, and any other outcome or a null host maps to 3. A Throwable
 * is logged and the method returns null.
 */
package net.lorravik.tools.ad.action;

import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.BaseAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.core.common.log.Logger;

import org.json.JSONObject;

public final class CheckStatusAction extends BaseAction {
    @Override
    protected JSONObject execute(AdAction adAction, JsSession jsSession) {
        try {
            if (adAction == null) {
                return buildResult(3);
            }

            switch (adAction.checkReady()) {
                case Success:
                    return buildResult(0);
                case UnSupport:
                    return buildResult(4);
            }

            return buildResult(3);
        } catch (Throwable e) {
            Logger.error("", this, e);
        }

        return null;
    }
}
