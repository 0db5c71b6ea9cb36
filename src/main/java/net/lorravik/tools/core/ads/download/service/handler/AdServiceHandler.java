/*
 * Subclasses implement the single step that runs after an ad's app is installed, given a context.
 */
package net.lorravik.tools.core.ads.download.service.handler;

import android.content.Context;

/** Handles what follows the install of an ad's app. */
public abstract class AdServiceHandler {

    public abstract void handleInstallSuccess(Context context);
}
