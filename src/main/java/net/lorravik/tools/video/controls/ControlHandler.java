/*
 * Passes each message's arg1 to VideoControlView.updateLoadingProgress on the looper given at
 * construction; what and arg2 are ignored.
 */
package net.lorravik.tools.video.controls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the video's loading progress, arg1 in percent (negative for a failure), on its looper. */
class ControlHandler extends Handler {

    ControlHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoControlView.updateLoadingProgress(msg.arg1);
    }
}
