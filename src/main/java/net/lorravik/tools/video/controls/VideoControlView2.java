package net.lorravik.tools.video.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import net.lorravik.tools.video.model.VideoData;

/**
 * The control bar over a playing video: a black cover until play starts, the click text that
 * leads to the ad, and the replay button once the player is done. Buttons whose images the
 * configuration does not give get a plain placeholder with their word.
 */
public class VideoControlView2 extends VideoControlView {

    VideoData adData;
    VideoPlayer playerControl;
    /** The view that leads to the ad; hidden once it was used. */
    View clickView;
    /** The bar that holds the controls. */
    View controlLayout;
    /** Covers the video until it plays. */
    View coverView;

    public VideoControlView2(Context context, boolean top, int displayType) {
        super(context, top, displayType);
        coverView = new View(context);
        coverView.setBackgroundColor(Color.BLACK);
        addView(coverView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlLayout = controlBar;
        clickView = getClickTv();
        initDisClickView();
        placeholder((ImageView) controlBar.findViewById(1001), Color.rgb(0x60, 0x60, 0x60), "关闭");
        placeholder(replayButton, Color.rgb(0xDA, 0x26, 0x24), "重播");
    }

    /** Gives an image view without image a solid rounded shape with its word. */
    private static void placeholder(ImageView view, int color, String word) {
        if (view == null || view.getDrawable() != null) {
            return;
        }
        Bitmap image = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(0, 0, 96, 96, 20, 20, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(word, 48, 58, paint);
        view.setImageBitmap(image);
    }

    public void setVideoPlayer(VideoPlayer player) {
        this.playerControl = player;
        this.adData = player.videoInfo;
    }

    public void showControls() {
        showViews();
        showClickText();
    }

    public void onPlayStart() {
        replayButton.setVisibility(View.INVISIBLE);
        updateLoadingProgress(100);
    }

    /** The player is gone: no countdown, and nothing to replay. */
    public void onPlayerReleased() {
        timeText.setVisibility(View.INVISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
    }
}
