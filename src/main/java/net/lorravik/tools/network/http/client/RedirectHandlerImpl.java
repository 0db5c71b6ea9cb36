/*
 * Wraps HttpClient's DefaultRedirectHandler, which alone decides whether to redirect and where;
 * this class only adds a notification, and a null callback makes it a plain default handler.
 */
package net.lorravik.tools.network.http.client;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/** Follows redirects as HttpClient does by default and tells the callback, if any, where to. */
@SuppressWarnings("deprecation")
public class RedirectHandlerImpl implements RedirectHandler {

    private final RedirectHandler defaults = new DefaultRedirectHandler();
    private final RedirectCallback callback;

    public RedirectHandlerImpl(RedirectCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return defaults.isRedirectRequested(response, context);
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        // The callback sees the same URI the default handler returns; if that handler throws
        // ProtocolException, the exception propagates and the callback is not called.
        URI location = defaults.getLocationURI(response, context);
        if (callback != null) {
            callback.onRedirect(location);
        }
        return location;
    }
}
