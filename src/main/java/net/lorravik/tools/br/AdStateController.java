/*
 * Runs a banner's rotation on the main looper. start posts tick; showNext then either shows the
 * next image and reposts itself after ROTATE_MILLIS, or fetches when no images are held. fetch
 * builds images and links on TaskExecutor, then appends them on the main looper and shows the
 * first. images and links always grow together, so an index into one is valid in the other. All
 * fields except state are touched only on the main thread.
 */
package net.lorravik.tools.br;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.bitmap.FileCache;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.spot.SpotInfo;
import net.lorravik.tools.spot.SpotManager;

/**
 * Drives a banner view while started: fetches the banner ads from the ad server (a setting), as a
 * JSON array of ads, with their images through the file cache, and shows them one after another.
 * state is 1 while started and focused, 2 when the window lost focus, 3 when stopped.
 */
class AdStateController {

    /** How long each banner ad stays, in milliseconds. */
    static final long ROTATE_MILLIS = 20000;

    volatile int state = 3;

    private final Context context;
    private final AdView adView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Bitmap> images = new ArrayList<>();
    private final List<String> links = new ArrayList<>();
    private int shown = -1;
    private boolean fetching;
    private boolean firstShow = true;
    private final Runnable tick = this::showNext;

    AdStateController(Context context, AdView adView) {
        this.context = context.getApplicationContext();
        this.adView = adView;
    }

    void start() {
        state = 1;
        // Removing before posting keeps a repeated start from running two rotations at once.
        main.removeCallbacks(tick);
        main.post(tick);
    }

    void stop() {
        state = 3;
        main.removeCallbacks(tick);
    }

    private void showNext() {
        // A fetch that completes after stop still calls showNext; this check keeps it from showing
        // an ad.
        if (state == 3) {
            return;
        }
        if (images.isEmpty()) {
            fetch();
            return;
        }
        // Wraps around the list: with 3 images, shown goes -1, 0, 1, 2, 0 and so on.
        shown = (shown + 1) % images.size();
        ImageView banner = new ImageView(adView.getContext());
        banner.setScaleType(ImageView.ScaleType.FIT_XY);
        banner.setImageBitmap(images.get(shown));
        final String link = links.get(shown);
        banner.setOnClickListener(v -> open(link));
        // Each ad replaces the previous banner and is sized to the view's ad width and height.
        adView.removeAllViews();
        adView.addView(banner, new AdView.LayoutParams(adView.adWidth, adView.adHeight));
        adView.setVisibility(View.VISIBLE);
        if (adView.listener != null) {
            // The listener hears onReceivedAd once, for the first banner, and onSwitchedAd for
            // every later one.
            if (firstShow) {
                adView.listener.onReceivedAd(adView);
            } else {
                adView.listener.onSwitchedAd(adView);
            }
        }
        firstShow = false;
        main.postDelayed(tick, ROTATE_MILLIS);
    }

    private void open(String link) {
        if (link != null && link.length() > 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Fetches the ads in the background, then shows the first one on the main looper. */
    private void fetch() {
        // Only one fetch runs at a time; the flag is cleared on the main looper when the results
        // arrive.
        if (fetching) {
            return;
        }
        fetching = true;
        TaskExecutor.getInstance().execute(() -> {
            final List<Bitmap> fetchedImages = new ArrayList<>();
            final List<String> fetchedLinks = new ArrayList<>();
            for (SpotInfo ad : SpotManager.fetchAds(context, "banner")) {
                File file = FileCache.getFile(context, ad.url);
                Bitmap image = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                // An ad whose image is not in the cache, or cannot be decoded, is dropped together
                // with its link, which keeps both lists in step.
                if (image != null) {
                    fetchedImages.add(image);
                    fetchedLinks.add(ad.app);
                }
            }
            main.post(() -> {
                fetching = false;
                images.addAll(fetchedImages);
                links.addAll(fetchedLinks);
                // With no ads to show, the rotation stops here until start is called again, and
                // that call fetches again.
                if (images.isEmpty()) {
                    if (adView.listener != null) {
                        adView.listener.onFailedToReceivedAd(adView);
                    }
                } else {
                    showNext();
                }
            });
        });
    }
}
