/*
 * Holds one shared dialog reference and closes it from any thread.
 */
package net.lorravik.tools.lib.app.ui.dialog.progress;

import android.app.Dialog;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** The progress dialog that the offline pack's steps close when they end. */
public class ProgressHelper {

    private static final ProgressHelper INSTANCE = new ProgressHelper();

    private Dialog dialog;

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    /** Closes the dialog, on the main looper, if one is showing. */
    public synchronized void dismiss() {
        // The field is cleared under the lock before the post, so a second dismiss finds null and
        // posts nothing; the real dismiss runs later on the main looper.
        final Dialog showing = dialog;
        dialog = null;
        if (showing != null) {
            TaskExecutor.getInstance().post(showing::dismiss);
        }
    }
}
