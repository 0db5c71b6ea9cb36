/*
 * Extends VideoControlView's bar with a black cover, handles to the bar and click text, and hooks
 * for play start and player release. setVideoPlayer must be called before the replay listener or
 * the ad data can reach the player. Each setTime also marks loading complete and swaps in the
 * click text, while onPlayerReleased hides the time and replay controls.
 */
package net.lorravik.tools.video.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import net.lorravik.tools.video.model.VideoData;

/**
 * The control bar over a playing video: a black cover until play starts, the loading text until
 * the video really plays, then the click text that leads to the ad, and the replay button once
 * the player is done.
 */
public class PlayerControlView extends VideoControlView {

    VideoData adData;
    VideoPlayer playerControl;
    /** The view that leads to the ad; hidden once it was used. */
    View clickView;
    /** The bar that holds the controls. */
    View controlLayout;
    /** Covers the video until it plays. */
    View coverView;

    public PlayerControlView(Context context, boolean top, int displayType) {
        super(context, top, displayType);
        coverView = new View(context);
        coverView.setBackgroundColor(Color.BLACK);
        // Index 0 places the cover under every child the parent constructor already added, so the
        // controls stay drawn above it.
        addView(coverView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlLayout = controlBar;
        clickView = getClickTv();
        initDisClickView();
    }

    public void setVideoPlayer(VideoPlayer player) {
        this.playerControl = player;
        // adData takes the player's videoInfo at this moment; if player.videoInfo is later
        // reassigned, adData still points to the earlier object.
        this.adData = player.videoInfo;
    }

    public void showControls() {
        showViews();
    }

    public void onPlayStart() {
        replayButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The countdown runs only while the video really plays: loading is done, and the click text
     * takes the loading text's place. A stream that fails never gets here, so its failure text
     * stays in sight.
     */
    @Override
    public void setTime(int time) {
        super.setTime(time);
        updateLoadingProgress(100);
        showClickText();
    }

    /** The player is gone: no countdown, and nothing to replay. */
    public void onPlayerReleased() {
        timeText.setVisibility(View.INVISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
    }
}
