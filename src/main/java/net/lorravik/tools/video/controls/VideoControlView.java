/*
 * Builds a full-size overlay of video controls entirely in code. A control bar sits at the top or
 * bottom, holding the close, replay, remaining-time, click-text and loading-text views. A
 * countdown label is pinned top-right, and two loading images are stacked in the centre.
 * Subclasses drive it: updateLoadingProgress grows the upper loading image and rewrites the
 * loading text, showClickText swaps the loading content for the click text, setTime and
 * setFinishTime update the counters, and initDisClickView adds a masked button layer. context,
 * loadingParams and loadingText are static, so each new instance replaces them and the static
 * progress method acts on the most recently built overlay.
 */
package net.lorravik.tools.video.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lorravik.tools.R;
import net.lorravik.tools.bitmap.ImageConfig;
import net.lorravik.tools.bitmap.PlaceholderImageView;
import net.lorravik.tools.bitmap.ReplayImageView;
import net.lorravik.tools.video.VideoAdManager;
import net.lorravik.tools.video.model.VideoData;

/**
 * VideoView控制条模块
 */
public abstract class VideoControlView extends RelativeLayout {
    /**
     * Replaced by every constructor. dpToPx and all view creation read it, so no helper can run
     * before the first instance exists.
     */
    static Context context;

    /**
     * Layout params of the upper loading image. Its height starts at 0 and only
     * updateLoadingProgress changes it.
     */
    private static RelativeLayout.LayoutParams loadingParams;
    private static TextView loadingText;
    /**
     * Background of the masked layer built by initDisClickView.
     */
    private final String maskColor = "#BA000000";
    /**
     * These ids let RelativeLayout rules refer to sibling views (RIGHT_OF the close button,
     * LEFT_OF the replay button, ABOVE or BELOW the bar), so each must stay distinct within the
     * overlay.
     */
    private final int closeBtnId = 1001;
    private final int disClickBtnId = 1009;
    private final int clickTextId = 1007;
    private final int containerId = 1000;
    private final int disClickContainerId = 1008;
    private final int finishTextId = 1006;
    private final int loadingImageId = 1005;
    private final int replayBtnId = 1003;
    private final int timeTextId = 1004;
    /**
     * RoundRectShape reads these as four x/y radius pairs, one per corner, in raw pixels; they are
     * not converted from dp.
     */
    private static float[] cornerRadii = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
    protected boolean ready = true;
    public RelativeLayout disClickContainer;
    protected RelativeLayout controlBar;
    protected PlaceholderImageView disClickButton;
    VideoData adModel;
    private ImageButton closeButton;
    private TextView finishTimeText;
    private TextView clickText;
    private ImageView loadingImageLeft;
    private ImageView loadingImageRight;
    protected ReplayImageView replayButton;
    protected TextView timeText;
    private boolean topAligned = false;
    /**
     * One handler on the main looper, shared by every instance.
     */
    public static Handler mainHandler = new ControlHandler(Looper.getMainLooper());

    private int videoType;

    /**
     * Display type 2 gets a 46 dp bar that is always attached. Other types get a 40 dp bar,
     * attached only when VideoAdManager does not ask to hide it. An exception anywhere skips the
     * remaining steps, including setLayoutParams.
     */
    public VideoControlView(Context ctx, boolean top, int DisplayType) {
        super(ctx);
        context = ctx;
        topAligned = top;
        videoType = DisplayType;
        try {
            LayoutParams paramsThis = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            controlBar = new RelativeLayout(this.context);
            controlBar.setId(containerId);
            controlBar.setBackgroundColor(Color.parseColor("#90000000"));
            int barHeight;
            if (DisplayType == 2) {
                barHeight = dpToPx(46);
            } else {
                barHeight = dpToPx(40);
            }
            RelativeLayout.LayoutParams paramsBar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
            if (top)
                paramsBar.addRule(ALIGN_PARENT_TOP, TRUE);
            else
                paramsBar.addRule(ALIGN_PARENT_BOTTOM, TRUE);

            // controlBar must exist before these calls, since most of them add their view to it;
            // initFinishText and initLoadingViews add to the overlay itself instead.
            initCloseButton();
            initReplayButton();
            initTimeText();
            initFinishText();
            initClickText();
            initLoadingViews();
            // When the bar is not attached, it and its children are still built, so later calls
            // that touch them still find them.
            if (DisplayType == 2) {
                addView(controlBar, paramsBar);
            } else {
                if (!VideoAdManager.getInstance(this.context).isHideControlBar()) {
                    addView(controlBar, paramsBar);
                }
            }
            setLayoutParams(paramsThis);
        } catch (Exception ignored) {

        }
    }

    /** Shows the configured image, or the placeholder art when none is configured. */
    private static void setImage(ImageView view, Bitmap image, int placeholder) {
        if (image != null)
            view.setImageBitmap(image);
        else
            view.setImageResource(placeholder);
    }

    private static int dpToPx(float dp) {
        // The cast truncates: 26.4 dp at density 1.5 gives 39.6, stored as 39 px.
        // Requires the static context set by a constructor.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 更新视频加载进度
     *
     * @param progress 加载进度
     */
    protected static void updateLoadingProgress(int progress) {
        // Height is progress times 0.8 in dp: 50 gives 40 dp and 100 gives 80 dp, which is the
        // height of the lower image. The upper image therefore grows from the centre until it
        // covers the lower one. A negative progress leaves the height alone. In the text, 1 to 99
        // shows the percentage, a negative value shows the failure text, and 0 or 100 and above
        // show the completed text.
        try {
            if (VideoControlView.loadingParams != null)
                if (progress >= 0) {
                    double size = progress * 0.8;
                    VideoControlView.loadingParams.height = dpToPx((float) size);
                }
            if (VideoControlView.loadingText != null) {
                String loadText;
                if (progress < 100 && progress > 0)
                    loadText = "正在加载视频··· [" + progress + "%]";
                else if (progress < 0)
                    loadText = "视频加载失败";
                else
                    loadText = "正在加载视频··· [完成]";
                VideoControlView.loadingText.setText(loadText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hidden until showClickText runs. The icon sits to the right of the text and falls back to a
     * bundled drawable when ImageConfig supplies no bitmap.
     */
    private void initClickText() {
        try {
            clickText = new TextView(context);
            clickText.setId(clickTextId);
            clickText.setText("了解详情");
            clickText.setTextColor(Color.WHITE);
            clickText.setTextSize(16);
            clickText.setGravity(Gravity.CENTER);
            Bitmap icon = ImageConfig.loadEmptyBitmap();
            Drawable bitmapDrawable = icon != null ? new BitmapDrawable(this.getResources(), icon)
                    : this.getResources().getDrawable(R.drawable.video_click_icon, null);
            int wh = dpToPx(24);
            // setCompoundDrawables draws with the bounds it is given, so a drawable without bounds
            // would have zero size.
            bitmapDrawable.setBounds(0, 0, wh, wh);
            clickText.setCompoundDrawablePadding(dpToPx(8));
            clickText.setCompoundDrawables(null, null, bitmapDrawable, null);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(CENTER_VERTICAL, TRUE);
            textParams.addRule(RIGHT_OF, closeBtnId);
            clickText.setLayoutParams(textParams);
            clickText.setVisibility(View.GONE);
            controlBar.addView(clickText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 46 dp square at the bar's left edge. It gets its click listener only through
     * setOnCloseBtnListener. Any failure leaves closeButton null, and later null checks then skip
     * it.
     */
    private void initCloseButton() {
        try {
            Bitmap closeBtmp = ImageConfig.loadPrimaryBitmap();
            closeButton = new ImageButton(context);
            closeButton.setId(closeBtnId);
            setImage(closeButton, closeBtmp, R.drawable.video_close);
            closeButton.setBackgroundColor(0);
            closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = dpToPx(46);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    size, size);
            btnParams.addRule(ALIGN_PARENT_LEFT);
            btnParams.topMargin = dpToPx(6);
            btnParams.leftMargin = dpToPx(8);
            closeButton.setLayoutParams(btnParams);
            controlBar.addView(closeButton);
        } catch (Exception ignored) {

        }
    }

    /**
     * INVISIBLE rather than GONE keeps its space reserved, so the time text anchored LEFT_OF it
     * holds its place.
     */
    private void initReplayButton() {
        try {
            replayButton = new ReplayImageView(this.context);
            replayButton.setId(replayBtnId);
            replayButton.setImageResource(R.drawable.video_replay);
            replayButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int height = dpToPx(24);
            int width = dpToPx(26);
            RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(
                    width, height);
            replayParams.addRule(CENTER_VERTICAL, TRUE);
            replayParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            replayParams.rightMargin = dpToPx(16);
            replayButton.setLayoutParams(replayParams);
            controlBar.addView(replayButton);
            replayButton.setVisibility(View.INVISIBLE);
            replayButton.setOnClickListener(new ReplayClickListener(this));
        } catch (Exception ignored) {

        }
    }

    /**
     * A fixed 80 dp wide, right-aligned field left of the replay button. It stays invisible until
     * the first setTime call.
     */
    private void initTimeText() {
        try {
            timeText = new TextView(this.context);
            timeText.setId(timeTextId);
            timeText.setTextColor(Color.WHITE);
            timeText.setTextSize(16);
            timeText.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    dpToPx(80), LayoutParams.WRAP_CONTENT);
            textParams.addRule(CENTER_VERTICAL);
            textParams.rightMargin = dpToPx(16);
            textParams.addRule(LEFT_OF, replayBtnId);
            textParams.topMargin = dpToPx(4);
            controlBar.addView(timeText, textParams);
            timeText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Added to the overlay rather than the bar, so hideViews, which hides the bar, leaves this
     * label alone.
     */
    private void initFinishText() {
        try {
            finishTimeText = new TextView(this.context);
            finishTimeText.setId(finishTextId);
            finishTimeText.setTextColor(Color.WHITE);
            finishTimeText.setTextSize(16);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
            shapeDrawable.getPaint().setColor(Color.parseColor("#D82c2c38"));
            int randing = dpToPx(8);
            shapeDrawable.setPadding(randing, randing, randing, randing);
            try {
                // setBackground exists only from API 16, so older releases and any failure fall
                // back to setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 15)
                    finishTimeText.setBackground(shapeDrawable);
                else
                    finishTimeText.setBackgroundDrawable(shapeDrawable);
            } catch (Exception e) {
                finishTimeText.setBackgroundDrawable(shapeDrawable);
            }
            finishTimeText.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams finishTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            finishTextParams.addRule(ALIGN_PARENT_TOP);
            finishTextParams.addRule(ALIGN_PARENT_RIGHT);
            finishTextParams.rightMargin = dpToPx(8);
            finishTextParams.topMargin = dpToPx(4);
            addView(finishTimeText, finishTextParams);
            finishTimeText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try block of its own, so a failure here reaches the constructor's catch and skips
     * attaching the bar and setting the overlay's layout params.
     */
    private void initLoadingViews() {
        // Static, so the newest instance's text is the one updateLoadingProgress rewrites.
        loadingText = new TextView(this.context);
        loadingText.setTextColor(Color.parseColor("#757584"));
        loadingText.setTextSize(16);
        loadingText.setText("正在请求视频···");
        RelativeLayout.LayoutParams loadingTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTextParams.addRule(RIGHT_OF, closeBtnId);
        loadingTextParams.addRule(CENTER_VERTICAL);
        loadingTextParams.leftMargin = dpToPx(8);
        controlBar.addView(loadingText, loadingTextParams);
        Bitmap loadBmp = ImageConfig.loadSecondaryBitmap();
        loadingImageLeft = new ImageView(this.context);
        loadingImageLeft.setId(loadingImageId);
        setImage(loadingImageLeft, loadBmp, R.drawable.video_loading_left);
        loadingImageLeft.setBackgroundColor(0);
        loadingImageLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both images are centred with the same 200 dp width. The upper one is added later, so it
        // draws on top and is revealed as its height grows.
        RelativeLayout.LayoutParams loadingImageParams = new RelativeLayout.LayoutParams(dpToPx(200), dpToPx(80));
        loadingImageParams.addRule(CENTER_IN_PARENT);
        addView(loadingImageLeft, loadingImageParams);

        Bitmap lightLoadBac = ImageConfig.loadTertiaryBitmap();
        loadingImageRight = new ImageView(this.context);
        setImage(loadingImageRight, lightLoadBac, R.drawable.video_loading_right);
        loadingImageRight.setBackgroundColor(0);
        loadingImageRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadingParams = new RelativeLayout.LayoutParams(dpToPx(200), 0);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingImageRight, loadingParams);
    }

    /**
     * Focus moves to the overlay while the bar is hidden, so key events are delivered to it;
     * showViews makes it unfocusable again.
     */
    public void hideViews() {
        try {
            controlBar.setVisibility(View.GONE);
            loadingImageLeft.setVisibility(View.GONE);
            loadingImageRight.setVisibility(View.GONE);
            this.setFocusable(true);
            this.requestFocus();
        } catch (Exception ignored) {

        }
    }

    /**
     * Passing false does not show the button again.
     */
    public void hideCloseButton(boolean hide) {

        if (hide && closeButton != null)
            closeButton.setVisibility(View.GONE);
    }

    /**
     * Brings the overlay above its siblings after the layout refresh.
     */
    public void showViews() {
        try {
            refreshLayout();
            controlBar.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
            this.setFocusable(false);
            this.bringToFront();
        } catch (Exception ignored) {

        }
    }

    protected void refreshLayout() {
        this.requestLayout();
    }

    /**
     * Gated on the static loadingText, but it hides this instance's loading images.
     */
    public void showClickText() {
        try {
            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
                loadingImageLeft.setVisibility(View.GONE);
                loadingImageRight.setVisibility(View.GONE);
                if (clickText != null)
                    clickText.setVisibility(View.VISIBLE);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Steps run in order and stop at the first exception, which is swallowed. disClickButton and
     * disClickContainer exist only after initDisClickView, and the drawable callbacks are cleared
     * before the images are dropped.
     */
    public void release() {
        try {
            replayButton.release();
            loadingImageLeft.getDrawable().setCallback(null);
            loadingImageLeft.setImageBitmap(null);
            loadingImageLeft = null;
            loadingImageRight.getDrawable().setCallback(null);
            loadingImageRight.setImageBitmap(null);
            loadingImageRight = null;
            closeButton.getDrawable().setCallback(null);
            closeButton.setImageBitmap(null);
            closeButton = null;
            disClickButton.getDrawable().setCallback(null);
            disClickButton.setImageBitmap(null);
            disClickButton = null;
            disClickContainer.removeAllViews();
            controlBar.removeAllViews();
            removeAllViews();
        } catch (Throwable ignored) {
        }

    }

    /**
     * Only subclasses call this. The layer covers the overlay but is placed above the bar for type
     * 2 and below it otherwise. It starts hidden and holds a centred 158 by 54 dp button with 4 dp
     * padding.
     */
    protected void initDisClickView() {
        try {
            disClickContainer = new RelativeLayout(context);
            disClickContainer.setVisibility(View.GONE);
            disClickContainer.setId(disClickContainerId);
            int contentHeight = dpToPx(54);
            int contentWidth = dpToPx(158);
            LayoutParams disClkContainerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            disClkContainerParams.addRule(CENTER_IN_PARENT, TRUE);
            if (videoType == 2) {
                disClkContainerParams.addRule(ABOVE, containerId);
            } else {
                disClkContainerParams.addRule(BELOW, containerId);
            }
            disClickContainer.setBackgroundColor(Color.parseColor(maskColor));
            disClickContainer.setVisibility(View.GONE);
            disClickContainer.setLayoutParams(disClkContainerParams);

            disClickButton = new PlaceholderImageView(context);
            int padding = dpToPx(4);
            disClickButton.setPadding(padding, padding, padding, padding);
            disClickButton.setId(disClickBtnId);
            LayoutParams disClkButtonParams = new LayoutParams(contentWidth, contentHeight);
            disClkButtonParams.addRule(CENTER_IN_PARENT, TRUE);
            disClickContainer.addView(disClickButton, disClkButtonParams);
            addView(disClickContainer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public TextView getClickTv() {
        return clickText;
    }

    /**
     * Returns null until initDisClickView has run.
     */
    public ImageView getDisClkBtn() {
        return disClickButton;
    }

    public int getVideoType() {
        return this.videoType;
    }

    public View getView() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * A value below 1 hides the label. Otherwise the label is shown, e.g. 5 becomes "5" followed
     * by the suffix text. If the label was never built, the exception is swallowed.
     */
    public void setFinishTime(int finishTime) {
        try {
            if (finishTime < 1) {
                this.finishTimeText.setVisibility(View.GONE);
            } else {
                if (finishTimeText.getVisibility() != View.VISIBLE) {
                    finishTimeText.setVisibility(View.VISIBLE);
                }

                if (finishTimeText != null) {
                    String info = finishTime + " 秒后关闭";
                    finishTimeText.setText(info);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing when the close button failed to build.
     */
    public void setOnCloseBtnListener(OnClickListener onClickListener) {
        if (closeButton != null)
            closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Shows the field on the first call, then writes the prefix, the number and the suffix.
     */
    public void setTime(int time) {
        try {
            if (timeText.getVisibility() != View.VISIBLE)
                timeText.setVisibility(View.VISIBLE);
            if (timeText != null) {
                String timeinfo = "剩余 " + time + " 秒";
                timeText.setText(timeinfo);
            }
        } catch (Exception ignored) {

        }
    }

}
