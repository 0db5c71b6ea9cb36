/*
 * Sizes a hidden banner container from its AdSize and then picks one of two modes: when
 * BannerManager.checkPermissions yields non-empty HTML, that HTML is wrapped in a page and shown
 * in a WebView child (mode 0); otherwise (mode 1) the view's lifecycle drives an
 * AdStateController. Attaching or showing the view creates and starts the controller, while
 * detaching or hiding it stops the controller, and window focus writes the controller's state
 * field. A zero width or height disables the view, so none of these callbacks act on a controller.
 */
package net.lorravik.tools.br;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.data.config.Constants;

/**
 * 广告界面
 */
public class AdView extends RelativeLayout {

	/**
	 * Starts from AdSize.FIT_SCREEN; an invalid size falls through the if/else instead of
	 * returning, with the same effect as the other constructor.
	 */
	public AdView(Context context) {
		super(context);
		Logger.debug(Constants.LOG_TAG,"AdView 初始化");
		this.context = context;
		adSize = AdSize.FIT_SCREEN;
		// Hiding first means the later switch to VISIBLE in loadAd passes the equality check in
		// setVisibility.
		this.setVisibility(View.GONE);
		enabled = prepareSize(context);
		if (!enabled)
		{
			Logger.warn("Invalid size for showing .");
			
		}else{
			// A null result and an empty string both select mode 1.
			htmlContent = BannerManager.checkPermissions(context);
			if(htmlContent==null || htmlContent.equals("")){
				Logger.debug(Constants.LOG_TAG,"正常模式!");
				mode = 1;
			}else{
				// notice mode is set before loading, so the visibility change inside loadAd starts no controller
				mode = 0;
				loadAd();
			}			
		}
	}
	public AdView(Context context,AdSize adsize) {
		super(context);
		Logger.debug(Constants.LOG_TAG,"AdView 初始化");
		this.context = context;
		adSize = adsize;
		this.setVisibility(View.GONE);
		enabled = prepareSize(context);
		if (!enabled)
		{
			Logger.warn("Invalid  size for showing .");
			return;
		}
		htmlContent = BannerManager.checkPermissions(context);
		if(htmlContent==null || htmlContent.equals("")){
			Logger.debug(Constants.LOG_TAG,"正常模式!");
			mode = 1;
		}else{
			mode = 0;
			loadAd();
		}
	}
	private void loadAd(){
		  try{
		  	WebView  wv = new WebView(context);		
			// The fragment is placed between the body tags as it is.
			String fh = "<html>\n<body>\n"+htmlContent+"</body>\n</html>";
			wv.loadData(fh, "text/html", "utf-8"); 			
			// The WebView fills the computed adWidth by adHeight area.
			LayoutParams rl = new LayoutParams(adWidth, adHeight);
			this.addView(wv,rl );
			this.setVisibility(View.VISIBLE);
		  }catch (Throwable t) {
			  // A failure is only logged, so the view stays hidden if it happens before the
			  // visibility change.
			  Logger.debug(Constants.LOG_TAG,t);
		  }
	}

	/**
	 * Fills adWidth and adHeight from adSize; a zero in either disables the view, e.g. width 320
	 * and height 0 returns false.
	 */
	private boolean prepareSize(Context context) {
		adWidth = adSize.resizeWidth(context);
		adHeight = adSize.resizeHeight(context);
		Logger.debug(Constants.LOG_TAG,"adViewWidth:"+adWidth+" adViewHeight:"+adHeight);
		return (adHeight != 0 && adWidth != 0);
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug(Constants.LOG_TAG,"onAttachedToWindow 启动");
		try {
			if (enabled && mode==1) {
				// One controller is reused across attach cycles, and start runs on every attach.
				if (controller == null) {
					controller = new AdStateController(context, this);
				}
				controller.start();
			}
		} catch (Throwable t) {
			Logger.debug(Constants.LOG_TAG,t);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.debug(Constants.LOG_TAG,"onDetachedFromWindow 停止");
		try {
			if (enabled && mode==1) {
				if (controller != null) {
					controller.stop();
				}
			}
		} catch (Throwable t) {
			Logger.debug(Constants.LOG_TAG,t);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Gaining focus sets state 1 and losing it sets state 2, but only once a controller
		// exists.
		super.onWindowFocusChanged(hasWindowFocus);
		Logger.debug(Constants.LOG_TAG,"hasWindowFocus:"+hasWindowFocus);
		try {
			if (hasWindowFocus) {
				if (controller != null) {
					controller.state = 1;
				}
			} else {
				if (controller != null) {
					controller.state = 2;
				}
			}
		} catch (Throwable t) {
			Logger.debug(Constants.LOG_TAG,t);
		}
	}
	public void setAdListener(AdViewListener listener)
	{
		this.listener = listener;
	}
	

	@Override
	public void setVisibility(int visibility) {
		// Returning on an unchanged value keeps the controller from being started or stopped
		// twice.
		if (getVisibility() == visibility) {
			return;
		}
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			Logger.debug(Constants.LOG_TAG,"visible is true 启动");
			try {
				if (enabled && mode == 1) {
					if (controller == null) {
						controller = new AdStateController(context, this);
						controller.start();
					} else {
						// restart only from states 3 and 2
						if (controller.state == 3
								|| controller.state == 2) {
							controller.start();
						}
					}
				}
			} catch (Throwable t) {
				Logger.debug(Constants.LOG_TAG,t);
			}
		} else {
			Logger.debug(Constants.LOG_TAG,"visible is not true 关闭");
			try {
				// Any value other than VISIBLE, such as INVISIBLE or GONE, stops the controller.
				if (enabled && mode==1) {
					if (controller != null) {
						controller.stop();
					}
				}
			} catch (Throwable t) {
				Logger.debug(Constants.LOG_TAG,t);
			}
		}
	}
	/**
	 * Set by prepareSize from adSize.
	 */
	protected int adWidth;
	protected int adHeight;
	protected AdSize adSize;
	protected AdViewListener listener;
	
	/**
	 * Each AdView's own mode and enabled flag, decided by its constructor.
	 */
	private int mode = 1;
	private boolean enabled = true;
	/**
	 * Created lazily in mode 1, on the first attach or the first change to VISIBLE.
	 */
	private AdStateController controller;
	private Context context;
	private String htmlContent;
}
