/*
 * Creates an AdView wired to an AdActionHandler, places it in the activity's content frame, then
 * starts the ad request. The constructor only stores references; run builds and attaches views, so
 * it must execute on the main thread.
 */
package net.lorravik.tools.sdk.ads.ui.browser.task;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lorravik.tools.ads.handler.AdActionHandler;
import net.lorravik.tools.core.ads.web.request.AdFullParams;
import net.lorravik.tools.sdk.ads.ui.browser.view.AdView;
import net.lorravik.tools.sdk.base.util.ScreenMetrics;

/** Shows an ad over the activity's content at its position, and loads its page; runs on the UI thread. */
public class AdShowTask implements Runnable {

    private final Activity activity;
    private final AdFullParams params;

    public AdShowTask(Activity activity, AdFullParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        AdView view = new AdView(activity);
        AdActionHandler handler = new AdActionHandler(activity, view, params);
        view.setAdAction(handler, params.getFlags());
        int side = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A positive scale makes a square sized as a fraction of screen width: a width of 1080 and
        // a scale of 0.5 give 540 by 540 pixels. Zero or less keeps both sides wrap-content.
        if (params.getSizeScale() > 0) {
            side = (int) (ScreenMetrics.getInstance(activity).getWidthPixels() * params.getSizeScale());
        }
        FrameLayout.LayoutParams position = new FrameLayout.LayoutParams(side, side);
        // The margins place the view's top-left corner relative to the content frame.
        position.leftMargin = params.getLeft();
        position.topMargin = params.getTop();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, position);
        handler.requestAd();
    }
}
