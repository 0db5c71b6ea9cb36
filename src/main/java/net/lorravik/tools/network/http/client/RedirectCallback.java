/*
 * Lets a caller observe the redirect targets that RedirectHandlerImpl returns.
 */
package net.lorravik.tools.network.http.client;

import java.net.URI;

/** Told each address that a request is redirected to. */
public interface RedirectCallback {

    void onRedirect(URI location);
}
