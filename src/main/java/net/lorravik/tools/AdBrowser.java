/*
 * Opens an ad page in a full-screen web container built from the AdConfig in the starting Intent.
 * onCreate picks the title, builds the container with an AdActionHandler for the page's actions,
 * then either loads or posts the url. onBackPressed walks the container's history before closing.
 */
package net.lorravik.tools;

import android.app.Activity;
import android.os.Bundle;

import net.lorravik.tools.ads.handler.AdActionHandler;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.webview.WebContainer;

import org.apache.http.util.EncodingUtils;

/** Shows the ad page of the AdConfig in its Intent in a web container; back goes back in the page's history first. */
public class AdBrowser extends Activity {

    private WebContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig config = (AdConfig) getIntent().getSerializableExtra("");
        // Without a config there is nothing to load, so the activity closes at once.
        if (config == null) {
            finish();
            return;
        }
        // The top title layout's text wins over the config's plain title; with neither, the
        // default title stays.
        if (config.getTopTitleLayoutConfig() != null && config.getTopTitleLayoutConfig().text != null) {
            setTitle(config.getTopTitleLayoutConfig().text);
        } else if (config.getTitle() != null) {
            setTitle(config.getTitle());
        }
        container = new WebContainer(this, new AdActionHandler(this, null, config), config.getFlags(), null, null, null, 0, null, null);
        setContentView(container.getCurrentView());
        // Method 2 sends the post data as the request body; any other method, or a missing body,
        // falls back to a plain load.
        if (config.getRequestMethod() == 2 && config.getPostData() != null) {
            container.postUrl(config.getUrl(), EncodingUtils.getBytes(config.getPostData(), "BASE64"));
        } else {
            container.loadUrl(config.getUrl());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (container != null && container.canGoBack()) {
            container.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
