/*
 * Extends AdListener with one method that delivers four strings together in a single call.
 */
package net.lorravik.tools.webview;

import net.lorravik.tools.ads.handler.AdListener;

/** Hears the page's result arrays: tags, ids, styles and scripts, each as the page sent it. */
public interface AdResultCallback extends AdListener {

    void onResult(String tagArray, String idArray, String cssArray, String jsArray);
}
