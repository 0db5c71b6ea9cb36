/*
 * Shows an interstitial image and reports its lifecycle: attaching reports a show to the presenter
 * and listener, detaching reports a hide and close and preloads the next ad, clicks go to the
 * presenter, and hiding the view stops later show reports.
 */
package net.lorravik.tools.spot;

import android.content.Context;
import android.view.View;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.bitmap.BaseImageView;

/**
 *  插屏展示View，用以进行插屏的展示和监控插屏的关闭。
 */
public class CustomerSpotView  extends BaseImageView implements View.OnClickListener{

	private SpotPresenter presenter;
	/**
	 * Set false by GONE or INVISIBLE and never reset, so later attaches skip the show callbacks.
	 */
	private boolean enabled = true;	//当前view是否有效（未被隐藏）
	private boolean attached = false;
	private Context context;

    private SpotDialogListener listener;//插屏监听类

    public CustomerSpotView(Context context, SpotPresenter presenter, SpotDialogListener listener) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.listener = listener;

        this.enabled = true;
        this.setScaleType(ScaleType.FIT_XY);
        this.setAdjustViewBounds(true);

    }

	public boolean isAttachedOnWindow() {
		return attached;
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			// Without a presenter or once hidden, only the superclass attach runs; attached stays
			// unchanged.
			if (presenter == null || !enabled) {
				super.onAttachedToWindow();
				return;
			}
			attached = true;
			presenter.onShow();

			if (listener!=null)
			{
			    listener.onShowSuccess();//调用显示成功回调方法
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		if (presenter != null)
			presenter.onClick();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			attached = false;
			presenter.onHide();

			if (listener!=null)
			{
                listener.onSpotClosed();
				// The next ad is preloaded only when a listener is set.
				SpotManager.getInstance(context).cacheNextAd();
			}
		} catch (Exception e) {
		}
		// Outside the try, so the superclass detach runs even if a callback throws.
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			try {
				enabled = false;
				Logger.d("请不要恶意隐藏图片，否则不进行结算");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
