/*
 * Restarts playback only for a PlayerControlView whose player and video view still exist; any
 * other control view or a released player makes the click do nothing.
 */
package net.lorravik.tools.video.controls;

import android.view.View;

/** Plays the video again from its start, while the player is not released. */
class ReplayClickListener implements View.OnClickListener {

    private final VideoControlView controlView;

    ReplayClickListener(VideoControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void onClick(View v) {
        if (!(controlView instanceof PlayerControlView)) {
            return;
        }
        VideoPlayer player = ((PlayerControlView) controlView).playerControl;
        if (player != null && player.videoView != null) {
            // Seeking to 0 before start makes playback begin at the start; the progress schedule
            // then starts again, and the button stays hidden until the next completion shows it.
            player.videoView.seekTo(0);
            player.videoView.start();
            player.scheduleProgress();
            controlView.replayButton.setVisibility(View.INVISIBLE);
        }
    }
}
