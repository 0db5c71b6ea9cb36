/*
 * An immutable value built by LaunchInfoFactory; the fields are final and set once in the
 * constructor.
 */
package net.lorravik.tools.sdk.base.util;

/** What a package's launcher activity shows: its label, icon and class. */
public class AppLaunchInfo {

    private final String name;
    /**
     * A resource id inside the target package, so it must be loaded with that package's resources,
     * not this app's.
     */
    private final int iconResId;
    private final String activityClassName;

    public AppLaunchInfo(String name, int iconResId, String activityClassName) {
        this.name = name;
        this.iconResId = iconResId;
        this.activityClassName = activityClassName;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getActivityClassName() {
        return activityClassName;
    }
}
