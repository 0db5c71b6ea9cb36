/*
 * Runs one tick of the playback countdown. Until the video view reports a duration, it keeps
 * re-reading it while the value is still -1. It shows the whole seconds left unless paused, and
 * queues the next tick only while more than 500 ms remain and the duration is positive.
 */
package net.lorravik.tools.video.controls;

class ProgressUpdater implements Runnable {
    
    final VideoPlayer player;
    
    ProgressUpdater(VideoPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public void run() {
        try
        {
            if(player.videoView == null){
                return ;
            }
            if(player.duration == -1){
                player.duration = player.videoView.getDuration();
            }
            
            int currentPosition = this.player.videoView.getCurrentPosition();
            if(currentPosition < player.duration - 500 && player.duration > 0){
                // Integer division truncates: duration 30000 and position 12400 leave 17600 ms,
                // shown as 17 seconds.
                int time = (player.duration - currentPosition)/ 1000;
                if(!player.wasPaused){
                    player.controlView.setTime(time);  
                } 
                player.scheduleProgress();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
