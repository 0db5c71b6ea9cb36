/*
 * Adds a VideoView full-size and centred in the given parent, and pairs it with a
 * PlayerControlView that receives this player back through setVideoPlayer. play chooses a source,
 * starts playback and shows the controls; ProgressUpdater ticks re-post themselves through
 * scheduleProgress. Pause and suspend save the position and set wasPaused, and resumePlayback and
 * startPlayback act only after one of them. release stops playback and nulls the view, after which
 * the methods that check videoView skip their work.
 */
package net.lorravik.tools.video.controls;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.video.model.VideoData;

import java.io.File;

public class VideoPlayer implements MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener{

    VideoView videoView;    
    /**
     * Position in ms captured by pausePlayback and suspendPlayback; only resumePlayback seeks back
     * to it.
     */
    private int savedPosition = 0;
    /**
     * Besides gating resume and start, this flag makes ProgressUpdater skip updating the shown
     * time.
     */
    boolean wasPaused = false;
    PlayerControlView controlView;
    private Handler handler;
    int lastSeek = 0;
    /**
     * -1 means not yet known, and ProgressUpdater keeps calling getDuration while it stays -1.
     */
    int duration = -1;
    VideoData videoInfo;
    Context context;
    
    
    public VideoPlayer(Context context, View parent, VideoData videoInfo, PlayerControlView controlView){
        try
        {
            this.context = context;
            // Bound to the main looper, so progress ticks run on the UI thread whichever thread
            // schedules them.
            handler = new Handler(this.context.getMainLooper());
            videoView = new VideoView(this.context);    
            this.videoInfo = videoInfo;
            this.controlView = controlView;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            videoView.setZOrderMediaOverlay(true);
            ((ViewGroup)parent).addView(videoView, params);
            // Without a supplied control view a new one is created; either way it gets a
            // back-reference to this player.
            if(this.controlView == null){
                this.controlView = new PlayerControlView(this.context, false, 2);
            }
            this.controlView.setVideoPlayer(this);
            bindUiListener();
        }
        catch (Exception e)
        {
            // Construction errors are printed, not thrown, so the object can be left with only
            // some fields set.
            e.printStackTrace();
        }
    }
    
    private void bindUiListener(){
        
        try
        {
            videoView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 更新播放进度
     */
    public void scheduleProgress(){
        if(handler != null){
            // Each call posts a single tick one second later, and that tick calls this method
            // again to continue the chain.
            handler.postDelayed(new ProgressUpdater(this), 1000);
        }        
    }
    
    /**
     * 设置视频是否可见
     */
    public void setVideoVisibility(int visibility){
        try
        {
            if(this.videoView != null){
                this.videoView.setVisibility(visibility);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public VideoView getVideoView() {
        return videoView;
    }
    
    /**
     * 播放视频，如果本地存在，则优先播放本地视频，不存在则播放url
     */
    public boolean play(){
        try {

            if (videoView != null) {
                // The local file wins only when the path is non-empty and exists; otherwise, a null
                // path included, the url is played.
                if (!StringUtils.isEmpty(videoInfo.localPath) && new File(videoInfo.localPath).exists()) {
                    videoView.setVideoPath(videoInfo.localPath);
                } else {
                    videoView.setVideoPath(videoInfo.videoUrl);
                }
                videoView.postDelayed(new MediaPlayerSetupTask(this), 500);
                videoView.start();
                // Right after start the media may not be prepared, so this can still be -1 and is
                // re-read later by ProgressUpdater.
                duration = videoView.getDuration();
                controlView.controlLayout.setVisibility(View.VISIBLE);
                controlView.showControls();
                controlView.onPlayStart();     
                controlView.coverView.setVisibility(View.INVISIBLE);
                TextView clickTv = controlView.getClickTv();
                // The label depends on ".apk" in the click url; an empty url leaves the label and
                // its listener untouched.
                if(!StringUtils.isEmpty(videoInfo.clickUrl)){
                    if(clickTv != null){
                        clickTv.setText(videoInfo.clickUrl.contains(".apk") ? "马上体验" : "了解详情");
                        clickTv.setOnClickListener(new PlayerClickListener(this));
                    }
                }
                // True only means a source was set and start was called; any exception above
                // yields false.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * 从暂停位置恢复播放
     */
    public void resumePlayback(){
        try
        {
            // Does nothing unless a pause or suspend came first; it seeks to the saved position
            // and then resumes.
            if (videoView != null && wasPaused) {
                videoView.seekTo(savedPosition);
                videoView.resume();
                wasPaused = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 播放视频
     */
    public void startPlayback(){
        try
        {
            // Unlike resumePlayback, this continues from the current position without seeking.
            if(videoView != null && wasPaused){
                videoView.start();
                wasPaused = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 暂停播放
     */
    public void pausePlayback(){
        try
        {
            if(videoView != null){
                wasPaused = true;
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    public void suspendPlayback(){
        try
        {
            if(videoView != null){
                wasPaused = true;
                savedPosition = videoView.getCurrentPosition();
                // suspend frees the underlying media player, so resumePlayback, which seeks and
                // reopens, is the matching call.
                videoView.suspend();
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.destroyDrawingCache();
            // Nulling the view makes release one-shot; later calls, and ProgressUpdater, skip
            // their work.
            videoView = null;
            controlView.onPlayerReleased();
            System.gc();
        }
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        
    }
}
