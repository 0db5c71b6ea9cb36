package net.lorravik.tools.sdk.ads.action.bridge.session;

/** The page bridge that runs an action. */
public interface AdSession {
}
