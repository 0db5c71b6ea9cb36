/*
 * Finishes the context only when it is an Activity; an application or service context, or null, is
 * left alone.
 */
package net.lorravik.tools.sdk.base.util;

import android.app.Activity;
import android.content.Context;

public class ActivityHelper {

    /** Finishes the context when it is an activity. */
    public static void closeActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
