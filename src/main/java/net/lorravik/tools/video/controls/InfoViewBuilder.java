/*
 * Binds one ad record to a set of caller-supplied views and shows or hides them. The caller first
 * attaches a parent ViewGroup with createView, then wires child views either by id (looked up
 * inside that parent) or by passing the views directly. productInfoModel clears whatever was
 * shown, stores the VideoData, lets VideoInfoModel extract its fields and, if that succeeds,
 * decodes the image files, fills the views and reveals the parent. This instance listens to the
 * click and close buttons: a click is recorded and then starts a download or opens a link, and
 * close calls dismiss. The useMainImage flag lets the main picture survive dismiss, but not a new
 * productInfoModel call.
 */
package net.lorravik.tools.video.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.spot.StatTracker;
import net.lorravik.tools.bitmap.ImageConfig;
import net.lorravik.tools.video.VideoAdManager;
import net.lorravik.tools.video.model.VideoData;
import net.lorravik.tools.video.model.VideoInfoModel;

/**
 * 用来控制显示广告View的控件
 */
public class InfoViewBuilder implements View.OnClickListener {

    private TextView titleView;
    private TextView adTextView;
    private ImageView iconImageView;
    private ImageView mainImageView;
    private ImageButton clickButton;
    private ImageButton closeButton;
    /**
     * Holds the fields read from the current VideoData (image and icon file paths, name, ad text);
     * productInfoModel refills it and returns whether the data was usable.
     */
    private VideoInfoModel infoModel;
    Context context;
    private Bitmap mainBitmap;
    private Bitmap iconBitmap;
    private ViewGroup parentView;
    /**
     * When true, dismiss and recycleBitmaps leave the main image view and its bitmap alone; only
     * recycMainImage, which productInfoModel calls every time, releases them then.
     */
    private boolean useMainImage = false;
    private VideoData productModel;

    public InfoViewBuilder(Context ctx) {
        this.context = ctx;
        infoModel = new VideoInfoModel();
    }

    /**
     * Each view is filled only when it has been wired and its field is non-empty, so unwired views
     * are skipped. The parent is raised, shown and the event recorded only when a parent was
     * attached. An exception stops the remaining steps and is printed.
     */
    private void showAdContent() {
        try {
            if (mainImageView != null && !StringUtils.isEmpty(this.infoModel.image)) {
                // The field is a file path, and the whole file is decoded with no downscaling.
                mainBitmap = BitmapFactory.decodeFile(this.infoModel.image);
                // decodeFile returns null for a missing or unreadable file, and the view then
                // stays empty and hidden.
                if (mainBitmap != null && !mainBitmap.isRecycled()) {
                    mainImageView.setImageBitmap(mainBitmap);
                    mainImageView.setVisibility(View.VISIBLE);
                }
            }
            if (iconImageView != null && !StringUtils.isEmpty(this.infoModel.icon)) {
                iconBitmap = BitmapFactory.decodeFile(this.infoModel.icon);
                if (iconBitmap != null && !iconBitmap.isRecycled())
                    iconImageView.setImageBitmap(iconBitmap);
            }
            if (titleView != null && !StringUtils.isEmpty(this.infoModel.name))
                titleView.setText(infoModel.name);
            if (adTextView != null && !StringUtils.isEmpty(infoModel.adText))
                adTextView.setText(infoModel.adText);
            // This instance handles both buttons, and onClick tells them apart by identity.
            if (clickButton != null)
                clickButton.setOnClickListener(this);
            if (closeButton != null)
                closeButton.setOnClickListener(this);
            if (parentView != null) {
                parentView.bringToFront();
                parentView.setVisibility(View.VISIBLE);
                StatTracker.trackEvent(context, this.productModel, 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recycleBitmaps() {
        try {
            // Runs after dismiss has cleared the image views, so neither view is left drawing a
            // recycled bitmap. Nulling the fields makes a second call do nothing.
            if (useMainImage == false && mainBitmap != null && !mainBitmap.isRecycled()) {
                mainBitmap.recycle();
                mainBitmap = null;
            }
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
                iconBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must come before any id-based setter, because those look the id up in parentView and
     * silently do nothing while it is null.
     */
    public InfoViewBuilder createView(ViewGroup parent) {
        this.parentView = parent;
        return this;
    }

    /**
     * Clears the views before recycleBitmaps so that no view still holds a bitmap when it is
     * recycled. The parent is hidden last.
     */
    public void dismiss() {
        try {
            if (useMainImage == false)
                if (mainImageView != null) {
                    mainImageView.setImageBitmap(null);
                    mainImageView.setVisibility(View.GONE);
                }
            if (iconImageView != null)
                iconImageView.setImageBitmap(null);
            if (titleView != null)
                titleView.setText(null);
            if (adTextView != null)
                adTextView.setText(null);
            recycleBitmaps();
            if (this.parentView != null)
                this.parentView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A clickUrl that contains ".apk" anywhere, even with a query after it, starts a download; any
     * other URL is opened together with clickParam. If no data has been set yet, the dereference
     * throws and the catch prints it.
     */
    public void handlerClick() {
        try {
            StatTracker.trackEvent(context, this.productModel, 1);
            if (this.productModel.clickUrl.contains(".apk"))
                StatTracker.startDownload(context, this.productModel, this.productModel.clickUrl, 24, null);
            else
                StatTracker.openLink(context, this.productModel.clickParam, this.productModel.clickUrl);
            // Runs only after the download or link call returns without throwing.
            VideoAdManager.getInstance(context.getApplicationContext()).trackSave(ImageConfig.placeholderB, ImageConfig.sampleSizeLarge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUseMainImage() {
        return useMainImage;
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent, and a view that is neither button is ignored.
        if (closeButton != null && view == closeButton)
            dismiss();
        if (clickButton != null && view == clickButton)
            handlerClick();
    }

    /**
     * Order matters: old content is cleared and bitmaps freed before the new model is stored. If
     * VideoInfoModel rejects the data, the views stay empty and the parent stays hidden.
     */
    public void productInfoModel(VideoData videoData) {
        try {
            dismiss();
            recycMainImage();
            this.productModel = videoData;
            if (infoModel.productInfoModel(videoData)) {
                showAdContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the main image whatever useMainImage says: the view is emptied first, then the
     * bitmap is recycled.
     */
    public void recycMainImage() {
        if (mainImageView != null) {
            mainImageView.setImageBitmap(null);
            mainImageView.setVisibility(View.GONE);
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
    }

    /**
     * A lookup by id casts the found view, so an id that names a different widget type throws
     * ClassCastException. An id that is not found leaves the field null.
     */
    public InfoViewBuilder setClickBtn(int id) {
        if (parentView != null)
            clickButton = (ImageButton) parentView.findViewById(id);

        return this;
    }

    public InfoViewBuilder setClickBtn(ImageButton btn) {
        this.clickButton = btn;
        return this;
    }

    /**
     * The close button can only be wired by id, and it needs createView first.
     */
    public InfoViewBuilder setCloseBtn(int id) {
        if (parentView != null)
            closeButton = (ImageButton) parentView.findViewById(id);
        return this;
    }

    public InfoViewBuilder setIconImage(int id) {
        if (parentView != null)
            iconImageView = (ImageView) parentView.findViewById(id);
        return this;
    }

    public InfoViewBuilder setIconImage(ImageView img) {
        this.iconImageView = img;
        return this;
    }

    public InfoViewBuilder setMainImageView(int id) {
        if (parentView != null)
            mainImageView = (ImageView) parentView.findViewById(id);
        return this;
    }

    public InfoViewBuilder setMainImageView(ImageView img) {
        this.mainImageView = img;
        return this;
    }

    public InfoViewBuilder setTextView(int id) {
        if (parentView != null)
            adTextView = (TextView) parentView.findViewById(id);
        return this;
    }

    public InfoViewBuilder setTextView(TextView adTextView) {
        this.adTextView = adTextView;
        return this;
    }

    public InfoViewBuilder setTitleView(int id) {
        if (parentView != null)
            titleView = (TextView) parentView.findViewById(id);
        return this;
    }

    public InfoViewBuilder setTitleView(TextView titleV) {
        this.titleView = titleV;
        return this;
    }

    public void setUseMainImage(boolean useMainImage) {
        this.useMainImage = useMainImage;
    }
}
