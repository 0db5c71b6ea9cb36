/*
 * Keeps one parameter string in a single shared instance. Each apply replaces the string, and the
 * volatile field makes the latest value visible to any thread that reads it.
 */
package net.lorravik.tools.core.ad.tracking.ts;

/** The tracking parameter that the offers list last asked for. */
public class TsManager {

    private static final TsManager INSTANCE = new TsManager();

    private volatile String parameter;

    public static TsManager getInstance() {
        return INSTANCE;
    }

    public void apply(String parameter) {
        this.parameter = parameter;
    }

    /** The parameter applied, or null while no list asked for one. */
    public String getParameter() {
        return parameter;
    }
}
