package net.lorravik.tools.ads.handler;

/** What the host hands an action to hear its results. */
public interface AdListener {
}
