/*
 * A single hook that hands the host each new web view before its first page.
 */
package net.lorravik.tools.sdk.core.ad.bridge.model;

import android.webkit.WebView;

/** The host's part in a container's web view: told when the view is made, before any page loads. */
public interface AdWebContext {

    void onWebViewCreated(WebView webView);
}
