/*
 * These callbacks are run by the banner controller on the main looper.
 */
package net.lorravik.tools.br;

/** Hears a banner view get its first ad, switch to the next, or find none. */
public interface AdViewListener {

    void onReceivedAd(AdView adView);

    void onSwitchedAd(AdView adView);

    void onFailedToReceivedAd(AdView adView);
}
