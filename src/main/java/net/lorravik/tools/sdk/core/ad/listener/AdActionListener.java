/*
 * Extends the ad listener with one callback that takes each new url a container's page goes to.
 */
package net.lorravik.tools.sdk.core.ad.listener;

import net.lorravik.tools.ads.handler.AdListener;

/** Hears a container's page go to another url; one that is an AdResultCallback hears its results. */
public interface AdActionListener extends AdListener {

    void onUrlChange(String url);
}
