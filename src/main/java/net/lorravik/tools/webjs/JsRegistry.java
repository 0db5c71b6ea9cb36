/*
 * One eagerly built, process-wide concurrent map from ad id to script text; registering an id
 * again replaces its earlier script.
 */
package net.lorravik.tools.webjs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The script that each ad id's page runs once it has loaded. */
public class JsRegistry {

    private static final JsRegistry INSTANCE = new JsRegistry();

    private final Map<String, String> scripts = new ConcurrentHashMap<>();

    public static JsRegistry getInstance() {
        return INSTANCE;
    }

    public void registerJs(String adId, String js) {
        // ConcurrentHashMap rejects null keys and values, so a null id or script throws
        // NullPointerException.
        scripts.put(adId, js);
    }

    public String getJs(String adId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return adId == null ? null : scripts.get(adId);
    }
}
