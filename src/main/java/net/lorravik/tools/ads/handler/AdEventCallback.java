/*
 * Declares the single entry point that is called for each page action.
 */
package net.lorravik.tools.ads.handler;

/** The entry of a page's action: it runs with the page's JSON and answers the result's JSON. */
public interface AdEventCallback {

    String onEvent(AdAction adAction, JsSession jsSession, String json);
}
