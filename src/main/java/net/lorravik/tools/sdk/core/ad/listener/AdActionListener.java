package net.lorravik.tools.sdk.core.ad.listener;

/** Hears a container's page go to another url. */
public interface AdActionListener {

    void onUrlChange(String url);
}
