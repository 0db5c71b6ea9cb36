/*
 * Holds the url, kind and post body of one request; toString prints them and adds the body length
 * only when a body exists.
 */
package net.lorravik.tools.webview;

/** A container's request kept until the local resources are ready: 1 load, 2 post, 3 reload. */
class PendingRequest {

    final WebContainer container;
    String url;
    int type;
    byte[] postData;

    PendingRequest(WebContainer container) {
        this.container = container;
    }

    @Override
    public String toString() {
        // For example, type 2 with a 5-byte body prints "type 2, url " plus the url and ", 5 bytes
        // posted".
        return "type " + type + ", url " + url + (postData == null ? "" : ", " + postData.length + " bytes posted");
    }
}
