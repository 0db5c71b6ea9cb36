/*
 * A singleton that acts on the user's two choices by going through LocalResourceManager.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

/** What the user chose on a local-mode error page: retry the pack, or leave. */
public class LocalResourceUpdater {

    private static final LocalResourceUpdater INSTANCE = new LocalResourceUpdater();

    public static LocalResourceUpdater getInstance() {
        return INSTANCE;
    }

    /** Tells the waiting containers again when the pack is in place, so their kept requests run. */
    public void onRetry() {
        LocalResourceManager manager = LocalResourceManager.getInstance();
        // When the pack is not ready yet nothing is sent; the callbacks then hear of it only from
        // the next onLoaded.
        if (manager.isReady()) {
            manager.onLoaded();
        }
    }

    /** The containers are closing: nobody waits for the pack any more. */
    public void onClose() {
        LocalResourceManager.getInstance().clear();
    }
}
