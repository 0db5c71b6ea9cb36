/*
 * Wraps one spot ad in a CustomerSpotView built in the constructor with the image and listener,
 * the view being its own click listener. show posts the adding of the view through the task
 * executor. onSpotShown, onShow, onHide and onClick are the hooks the package calls as the view
 * comes and goes; onShow is the one that moves SpotManager's cursor.
 */
package net.lorravik.tools.spot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.ad.common.AdConstants;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

/**
 * One spot ad on screen: it adds its view to the container on the UI thread, with the fade-in
 * when animationConfig is set, and opens the ad's app link on a click.
 */
public class SpotPresenter {

    final Context context;
    final ViewGroup container;
    final CustomerSpotView spotView;
    /** Non-null when the view animates in. */
    final Boolean animationConfig;
    volatile boolean dismissed = true;
    private final SpotInfo info;

    SpotPresenter(Context context, ViewGroup container, SpotInfo info, Bitmap image, SpotDialogListener listener, boolean animate) {
        this.context = context;
        this.container = container;
        this.info = info;
        this.animationConfig = animate ? Boolean.TRUE : null;
        spotView = new CustomerSpotView(context, this, listener);
        spotView.setImageBitmap(image);
        spotView.setOnClickListener(spotView);
    }

    void show() {
        TaskExecutor.getInstance().post(new AddViewRunnable(this));
    }

    /** The view was added to its container. */
    void onSpotShown() {
        Logger.debug(AdConstants.logTag, this, "spot %d added", info.spotId);
    }

    /** The view is on screen: the ad counts as shown. */
    void onShow() {
        // Goes through the singleton, so the next showSpot starts past this ad.
        SpotManager.getInstance(context).onShown(info);
    }

    void onHide() {
        dismissed = true;
    }

    /** Opens the ad's app link and takes the spot away. */
    void onClick() {
        try {
            if (info.app != null && info.app.length() > 0) {
                // The new-task flag lets this start from a context that is not an activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.app)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Runs whether the link opened, failed or was absent, so a click always takes the spot off
        // the screen.
        container.removeView(spotView);
    }
}
