/*
 * Holds an offered app's display name and package name, fixed at construction and never checked
 * for null.
 */
package net.lorravik.tools.core.ad.data.app;

/** The app that an ad offers. */
public class AppDetail {

    private final String name;
    private final String packageName;

    public AppDetail(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
