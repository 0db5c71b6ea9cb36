package net.lorravik.tools.core.device.info;

import android.os.Build;

import java.util.Locale;

/** Facts about the device. */
public class DeviceInfo {

    /** The default locale, such as "zh_CN". */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
