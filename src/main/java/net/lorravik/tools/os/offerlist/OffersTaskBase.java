/*
 * A template for one offers-list fetch: subclasses supply reset, parseAdData, setFailed and
 * notifyJs, and execute calls them in a fixed order around a blocking form post. Only the
 * application context is kept, so a task never holds an activity.
 */
package net.lorravik.tools.os.offerlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.network.http.client.TextRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request of the offers wall's list from the offers server (a setting): execute() resets,
 * requests with the wall's style, orientation, from, count, mode and aid, hands the body to
 * parseAdData or fails, then tells the wall. Blocks, so run it off the UI thread.
 */
public abstract class OffersTaskBase {

    protected final Context context;
    protected final int style;
    protected final int orientation;
    protected final int from;
    protected final int count;
    protected final int mode;
    protected final int aid;

    protected OffersTaskBase(Context context, int style, int orientation, int from, int count, int mode, int aid) {
        this.context = context.getApplicationContext();
        this.style = style;
        this.orientation = orientation;
        this.from = from;
        this.count = count;
        this.mode = mode;
        this.aid = aid;
    }

    protected abstract void reset();

    protected abstract void parseAdData(String body);

    protected abstract void setFailed();

    protected abstract void notifyJs();

    public void execute() {
        // reset runs before any request, so a subclass can clear earlier results even when this
        // call fails.
        reset();
        String url = ConfigManager.getOffersUrl();
        List<NameValuePair> form = new ArrayList<>();
        // Each int is sent as its decimal text; style 1 and count 20, for example, become style=1
        // and count=20 among the six fields.
        form.add(new BasicNameValuePair("style", String.valueOf(style)));
        form.add(new BasicNameValuePair("orientation", String.valueOf(orientation)));
        form.add(new BasicNameValuePair("from", String.valueOf(from)));
        form.add(new BasicNameValuePair("count", String.valueOf(count)));
        form.add(new BasicNameValuePair("mode", String.valueOf(mode)));
        form.add(new BasicNameValuePair("aid", String.valueOf(aid)));
        // A missing offers url skips the request and counts as a failure, the same as a non-2xx
        // answer or no response, since postForm gives null for those.
        String body = url == null ? null : TextRequestTask.postForm(context, url, form);
        if (body != null) {
            parseAdData(body);
        } else {
            setFailed();
        }
        // notifyJs runs on both paths, so the wall is told after a success and after a failure
        // alike.
        notifyJs();
    }
}
