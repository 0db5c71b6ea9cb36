/*
 * Takes the container's kept request, clears it, and then replays it by type with this task's url.
 */
package net.lorravik.tools.webview;

/** Runs a container's kept request, with its repaired url, once the local resources are ready. */
class UrlRepairTask implements Runnable {

    private final WebContainer container;
    private final String url;

    UrlRepairTask(WebContainer container, String url) {
        this.container = container;
        this.url = url;
    }

    @Override
    public void run() {
        PendingRequest request = container.pendingRequest;
        // Clearing first means that a second run, of this task or another, finds nothing and
        // returns.
        container.pendingRequest = null;
        if (request == null) {
            return;
        }
        if (request.type == 1) {
            container.loadUrl(url);
        } else if (request.type == 2) {
            container.postUrl(url, request.postData);
        } else {
            // Any type other than 1 or 2 reloads, and the url is not used.
            container.reload();
        }
    }
}
