/*
 * Reads the fullscreen flag from each visibility change and, when it is clear, asks the player's
 * control view to show its controls.
 */
package net.lorravik.tools.video.controls;

import android.view.View;

/** Shows the controls again when the system bars come back over the video. */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    private final VideoPlayer player;

    SystemUiVisibilityListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Other flags are ignored, and a null control view skips the call.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && player.controlView != null) {
            player.controlView.showControls();
        }
    }
}
