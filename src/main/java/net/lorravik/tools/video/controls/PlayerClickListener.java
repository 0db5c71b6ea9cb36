/*
 * Builds a fresh AdClickListener on the player's current control view for each click and hands the
 * click on to it.
 */
package net.lorravik.tools.video.controls;

import android.view.View;

/** The click text's click during play: the control bar's ad click. */
class PlayerClickListener implements View.OnClickListener {

    private final VideoPlayer player;

    PlayerClickListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        new AdClickListener(player.controlView).onClick(v);
    }
}
