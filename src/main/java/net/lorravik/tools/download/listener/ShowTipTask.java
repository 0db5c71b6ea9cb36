/*
 * Builds a toast whose view is a TextView holding the tip.
 */
package net.lorravik.tools.download.listener;

import android.widget.TextView;
import android.widget.Toast;

/** Shows an install tip, given width in pixels when known, as a long toast; runs on the main looper. */
class ShowTipTask implements Runnable {

    private final InstallSuccessHandler handler;
    private final String tip;
    private final int width;

    ShowTipTask(InstallSuccessHandler handler, String tip, int width) {
        this.handler = handler;
        this.tip = tip;
        this.width = width;
    }

    @Override
    public void run() {
        // This reads handler.appContext directly, so the handler must have that field set before
        // the task runs.
        TextView text = new TextView(handler.appContext);
        text.setText(tip);
        if (width > 0) {
            // A width of zero or less leaves the TextView at its natural width.
            text.setWidth(width);
        }
        Toast toast = new Toast(handler.appContext);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
