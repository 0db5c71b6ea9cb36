/*
 * Static lookups read from Build, Locale, the secure settings and the package manager. None of
 * them caches a value, so each call reads the current state.
 */
package net.lorravik.tools.core.device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/** Facts about the device and this install. */
public class DeviceInfo {

    /** The default locale, such as "zh_CN". */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The device's Android id, or "" when it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings lookup is turned into "", so callers never get null.
        return id == null ? "" : id;
    }

    /** Maker, model, Android release and locale, separated by "|". */
    public static String getInfo(Context context) {
        // For example, "Maker|Model|14|en_US". A field that holds "|" itself makes the parts
        // ambiguous.
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getLocale();
    }

    /** The install's tag: the app's version code, or 0 when it cannot be read. */
    public static int getTag(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
