/*
 * Reports an error to the log and, when an application object can be found, to the user as a
 * toast.
 */
package net.lorravik.tools.lib.widget.toast;

import android.app.Application;
import android.widget.Toast;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

public class ToastUtil {

    /** Logs the formatted error and shows it as a long toast in the running app. */
    public static void showError(String format, Object... args) {
        final String text = String.format(format, args);
        Logger.error("toast_", ToastUtil.class, text);
        try {
            // The application is found through reflection on ActivityThread.currentApplication, so
            // callers pass no Context; if the lookup fails or gives null, only the log entry
            // remains.
            final Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                // A toast must be shown from the main looper, so it is posted there.
                TaskExecutor.getInstance().post(() -> Toast.makeText(app, text, Toast.LENGTH_LONG).show());
            }
        } catch (ReflectiveOperationException e) {
            Logger.error("toast_", ToastUtil.class, e);
        }
    }
}
