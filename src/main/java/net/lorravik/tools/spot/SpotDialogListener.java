/*
 * Two no-argument callbacks handed to a spot's view when it is made.
 */
package net.lorravik.tools.spot;

/** Hears a spot ad shown and closed. */
public interface SpotDialogListener {

    void onShowSuccess();

    void onSpotClosed();
}
