package net.lorravik.tools.video.listener;

import net.lorravik.tools.core.ad.downloader.DownloadListener;

/** Hears the download of a video ad's app, as a listener of the ad download monitor. */
public interface VideoApkDownloadListener extends DownloadListener {
}
