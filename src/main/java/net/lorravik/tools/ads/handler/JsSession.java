/*
 * Gives an action a way back to the page's container so it can clear the history.
 */
package net.lorravik.tools.ads.handler;

import net.lorravik.tools.sdk.core.ad.AdResultCode;

/** The page's side of a session: its container's history. */
public interface JsSession {

    AdResultCode resetHistory();
}
