/*
 * Handles a click on the ad area, and only when ad data is present. It records an event, then
 * starts a download if the click url contains ".apk" or opens the url otherwise. Then it releases
 * the player control, hides the click view and records a save through the video ad manager.
 */
package net.lorravik.tools.video.controls;

import android.view.View;

import net.lorravik.tools.bitmap.ImageConfig;
import net.lorravik.tools.spot.StatTracker;
import net.lorravik.tools.video.VideoAdManager;

class AdClickListener implements View.OnClickListener {

	final PlayerControlView controlView;

	AdClickListener(PlayerControlView controlView) {
		super();
		this.controlView = controlView;
	}

	@Override
	public void onClick(View v) {
		if (this.controlView.adData != null) {

			StatTracker.trackEvent(VideoControlView.context, this.controlView.adData, 1);
			// The substring test matches ".apk" anywhere in the url, including inside a query
			// string.
			if (this.controlView.adData.clickUrl.contains(".apk")) {
				StatTracker.startDownload(VideoControlView.context, this.controlView.adData, this.controlView.adData.clickUrl, 24, null);
			}
			else {
				StatTracker.openUrl(VideoControlView.context, this.controlView.adData.linkTitle, this.controlView.adData.clickUrl);
			}
			if (this.controlView.playerControl != null) {
				this.controlView.playerControl.release();
			}
			this.controlView.clickView.setVisibility(View.GONE);
			VideoAdManager.getInstance(VideoControlView.context).trackSave(ImageConfig.placeholderB,
					ImageConfig.sampleSizeMedium);
		}
	}
}
