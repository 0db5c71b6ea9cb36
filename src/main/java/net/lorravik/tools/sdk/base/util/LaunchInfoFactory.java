package net.lorravik.tools.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import net.lorravik.tools.core.common.log.Logger;

/**
 * Resolves a package's launch intent through PackageManager into an AppLaunchInfo, turning every
 * missing step or thrown error into null.
 */
public class LaunchInfoFactory {

    /** The launcher activity of an installed package, or null when it has none. */
    public static AppLaunchInfo getLaunchInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Null when the package is not installed or has no launcher entry.
            Intent launch = pm.getLaunchIntentForPackage(packageName);
            if (launch == null) {
                return null;
            }
            ResolveInfo resolved = pm.resolveActivity(launch, 0);
            if (resolved == null || resolved.activityInfo == null) {
                return null;
            }
            ActivityInfo activity = resolved.activityInfo;
            CharSequence label = activity.loadLabel(pm);
            // The label falls back to the package name when none loads.
            return new AppLaunchInfo(label == null ? packageName : label.toString(),
                    activity.getIconResource(), activity.name);
        } catch (Throwable t) {
            // Catching Throwable means even an Error from the package manager ends as a logged
            // null.
            Logger.errorForClass("util_", LaunchInfoFactory.class, t);
            return null;
        }
    }
}
