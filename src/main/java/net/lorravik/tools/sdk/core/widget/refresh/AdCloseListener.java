/*
 * A single no-argument callback, onRefresh, with nothing returned.
 */
package net.lorravik.tools.sdk.core.widget.refresh;

/** Told when the user pulls a page down to refresh it. */
public interface AdCloseListener {

    void onRefresh();
}
