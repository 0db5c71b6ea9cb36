/*
 * Each call reaches the listener on its own posted task; loaded may also repeat after a retry.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

/** Told when the local resources, the offline pack, start unpacking and when they are in place. */
public interface LocalResourceCallback {

    void onLocalResourceUnpackStart();

    void onLocalResourceLoaded();
}
