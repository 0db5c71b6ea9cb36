/*
 * Groups an ad's id with its AdEffect and AppDetail in one immutable object. The parts are stored
 * as given, without checks.
 */
package net.lorravik.tools.core.ad.data.app;

/** One ad: its id, its effect and its app. */
public class AdItem {

    private final String id;
    private final AdEffect adEffect;
    private final AppDetail appDetail;

    public AdItem(String id, AdEffect adEffect, AppDetail appDetail) {
        this.id = id;
        this.adEffect = adEffect;
        this.appDetail = appDetail;
    }

    public String getId() {
        return id;
    }

    public AdEffect getAdEffect() {
        return adEffect;
    }

    public AppDetail getAppDetail() {
        return appDetail;
    }
}
