/*
 * WebViewSetup keeps one only to give it back through getTaskPoster.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

/** Runs a web view's task on its UI thread. */
public interface RunnablePoster {

    boolean postTask(Runnable runnable);
}
