/*
 * Loads a list of spot ads from the configured ad server and shows them one at a time.
 * requestSpots keeps the listener in loadListener and starts a SpotLoadThread; loadSpots fetches,
 * keeps only ads with an id and a url, resets the cursor and pre-caches the first image. showSpot
 * searches from the cursor for an ad whose image decodes and hands it to a SpotPresenter, whose
 * onShow calls onShown to move the cursor on. The list is swapped whole and never changed in
 * place, so readers take one reference and use it throughout.
 */
package net.lorravik.tools.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorravik.tools.ad.common.AdConstants;
import net.lorravik.tools.bitmap.FileCache;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.network.http.client.TextRequestTask;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Keeps the spot ads that the ad server (a setting) gives, as a JSON array of ads, and shows them
 * in turn; their images go through the library's file cache.
 */
public class SpotManager {

    private static SpotManager instance;

    final Context appContext;
    SpotLoadListener loadListener;
    private volatile List<SpotInfo> spots = Collections.emptyList();
    /**
     * A cursor that only grows; it is taken modulo the list size on every read, so 4 over three
     * ads picks index 1.
     */
    private volatile int next;

    private SpotManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized SpotManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpotManager(context);
        }
        return instance;
    }

    /** Loads the spot ads on a SpotLoadThread; the listener hears how many are kept. */
    public void requestSpots(SpotLoadListener listener) {
        this.loadListener = listener;
        new SpotLoadThread(this).start();
    }

    /**
     * The ads of the type ("spot" or "banner") that the ad server gives, in its order; none when
     * there is no server or no answer. Blocks.
     */
    public static List<SpotInfo> fetchAds(Context context, String type) {
        List<SpotInfo> ads = new ArrayList<>();
        try {
            String url = ConfigManager.getAdUrl();
            // No configured url means no request: the body stays null and an empty array is
            // parsed.
            String body = url == null ? null
                    : TextRequestTask.postForm(context, url, Collections.singletonList(new BasicNameValuePair("type", type)));
            JSONArray array = body == null ? new JSONArray() : new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                SpotInfo ad = new SpotInfo();
                ad.fromJson(array.optJSONObject(i));
                ads.add(ad);
            }
        } catch (Exception e) {
            // An exception ends the loop; the ads read before it are still returned.
            Logger.logErrorWithTag(AdConstants.logTag, e);
        }
        return ads;
    }

    void loadSpots(Context context, SpotLoadListener listener) {
        List<SpotInfo> loaded = new ArrayList<>();
        for (SpotInfo spot : fetchAds(context, "spot")) {
            // Ads with id 0 or with no url are dropped, so every kept ad has an image url to
            // fetch.
            if (spot.spotId != 0 && spot.url != null && spot.url.length() > 0) {
                loaded.add(spot);
            }
        }
        // The new list and a cursor of 0 are set before caching and before the listener hears, so
        // both already see the new ads.
        spots = loaded;
        next = 0;
        cacheNextAd();
        if (listener != null) {
            listener.onSpotsLoaded(loaded.size());
        }
    }

    /** The spot ads kept, in the server's order. */
    public List<SpotInfo> getSpots() {
        return spots;
    }

    private SpotInfo nextSpot() {
        // One read of the volatile list, so the empty check and the index use the same list.
        List<SpotInfo> kept = spots;
        return kept.isEmpty() ? null : kept.get(next % kept.size());
    }

    /** Brings the next ad's image into the file cache, in the background. */
    public void cacheNextAd() {
        final SpotInfo spot = nextSpot();
        if (spot != null) {
            TaskExecutor.getInstance().execute(() -> FileCache.getFile(appContext, spot.url));
        }
    }

    /**
     * Shows the next spot ad whose image is at hand in the container, passing over those whose
     * image can't be had; false when no ad is kept. The listener hears it shown and closed.
     */
    public boolean showSpot(final Context context, final ViewGroup container, final SpotDialogListener listener) {
        if (nextSpot() == null) {
            // The only false answer; true means a search has started, and if no image is had,
            // nothing is shown and the listener hears nothing.
            return false;
        }
        TaskExecutor.getInstance().execute(() -> {
            List<SpotInfo> kept = spots;
            int start = next;
            for (int i = 0; i < kept.size(); i++) {
                SpotInfo spot = kept.get((start + i) % kept.size());
                File file = FileCache.getFile(appContext, spot.url);
                Bitmap image = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                if (image != null) {
                    // With start 1 over three ads the tries go 1, 2, 0; the cursor lands on the
                    // one shown, and onShown moves it past.
                    next = start + i;
                    new SpotPresenter(context, container, spot, image, listener, true).show();
                    return;
                }
                Logger.warn(AdConstants.logTag, this, "no image for spot %d", spot.spotId);
            }
        });
        return true;
    }

    /** The ad was on screen; the next one comes next. */
    void onShown(SpotInfo spot) {
        next++;
    }
}
