/*
 * Checks whether this app, or the process calling into it, holds the launcher's install-shortcut
 * permission.
 */
package net.lorravik.tools.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ShortcutPermissions {

    static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";

    public static boolean hasInstallShortcutPermission(Context context) {
        return context.checkCallingOrSelfPermission(INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED;
    }
}
