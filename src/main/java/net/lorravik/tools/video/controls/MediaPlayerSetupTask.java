/*
 * Hooks listeners onto the started player's video view for completion and errors, then starts the
 * progress schedule.
 */
package net.lorravik.tools.video.controls;

import android.view.View;

/**
 * Runs once the player has started: the countdown begins, a finished video offers replay, and a
 * failed one shows the loading failure.
 */
class MediaPlayerSetupTask implements Runnable {

    private final VideoPlayer player;

    MediaPlayerSetupTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A player whose view is already gone gets no listeners and no progress schedule.
        if (player.videoView == null) {
            return;
        }
        player.videoView.setOnCompletionListener(mp -> {
            player.controlView.setTime(0);
            player.controlView.replayButton.setVisibility(View.VISIBLE);
        });
        player.videoView.setOnErrorListener((mp, what, extra) -> {
            VideoControlView.mainHandler.obtainMessage(0, -1, 0).sendToTarget();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not go on to call the completion listener.
            return true;
        });
        player.scheduleProgress();
    }
}
