package net.lorravik.tools.core.ads.app.session;

/** What the party that made an install session keeps in it for itself. */
public interface SessionObject {
}
