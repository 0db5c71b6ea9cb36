/*
 * Builds a RelativeLayout stacking a web view (plain, or inside a RefreshView when flag bit 0x20
 * is set), a centred ProgressView and a hidden ErrorView, and returns it from getCurrentView.
 * Navigation calls go to the inner WebViewProxy. WebClientCallback events drive a 30 ms Timer
 * progress display, the loading and pageError flags and the error screen, then go on to an
 * optional WebLoadListener. With bit 0x40 the instance registers with LocalResourceManager and
 * keeps loadUrl, postUrl and reload in one PendingRequest until resources are ready.
 * onLocalResourceLoaded then submits that request's url to TaskExecutor.
 */
package net.lorravik.tools.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Timer;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.sdk.base.util.ActivityHelper;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.sdk.core.ad.AdResultCode;
import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.sdk.core.ad.bridge.model.AdWebContext;
import net.lorravik.tools.sdk.core.ad.global.GlobalParams;
import net.lorravik.tools.sdk.core.ad.listener.AdActionListener;
import net.lorravik.tools.sdk.core.browser.webview.setup.WebViewSetup;
import net.lorravik.tools.sdk.core.browser.webview.support.LocalResourceCallback;
import net.lorravik.tools.sdk.core.browser.webview.support.LocalResourceManager;
import net.lorravik.tools.sdk.core.browser.webview.support.LocalResourceUpdater;
import net.lorravik.tools.sdk.core.browser.webview.support.RunnablePoster;
import net.lorravik.tools.sdk.core.browser.webview.support.WebClientCallback;
import net.lorravik.tools.sdk.core.browser.webview.support.WebLoadListener;
import net.lorravik.tools.sdk.core.browser.webview.support.WebViewProxy;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.sdk.core.widget.refresh.AdCloseListener;

/**
 * 内置浏览器容器，包含本地加载条、错误页面，支持下拉刷新
 * 
 *
 */
public class WebContainer implements View.OnClickListener ,
							  JsSession,
						      LocalResourceCallback, WebViewProxy, WebClientCallback, RunnablePoster {
	
	/**
	 * Ad listener given to WebViewSetup and told of URL changes in onWebUrlChanged; may be null.
	 */
	private AdActionListener callback;
	/**
	 * Feature bits from the constructor; 0x40 selects local mode and 0x20 the refreshable view,
	 * and onClick tests 0x40 again directly.
	 */
	private int flags;
	
    private RelativeLayout container;
	/**
	 * Inner view that every navigation call delegates to: RefreshView's refreshable view in
	 * refresh mode, otherwise a NativeWebView.
	 */
	private WebViewProxy webView;
	
	private ErrorView errorView;
	private AdCloseListener refreshListener;
	
	/**
	 * URL of the last forwarded loadUrl or postUrl; reload leaves it unchanged.
	 */
	String currentUrl;
	 
	/**
	 * Holds at most one deferred request while local resources are not ready; each deferred call
	 * overwrites its fields, so only the latest survives.
	 */
	PendingRequest pendingRequest;
	
	private WebLoadListener listener;
	
	/**
	 * Set by onWebReceivedError and cleared by each forwarded load, post or reload; page finish
	 * does not clear it.
	 */
	boolean pageError = false;
	
	// 是否在加载
	boolean loading = false;
	
	/**
	 * Package-private; the ticker reads it through its owner to set the percentage label.
	 */
	ProgressView progressView;
	
	private RefreshView refreshView;
	
	private Context context;
	
	/**
	 * Guards startProgress so a call while the timer runs does nothing; only stopProgress clears
	 * it.
	 */
	boolean progressActive = false;
	/**
	 * Drives ProgressTask every 30 ms; a cancelled java.util.Timer cannot be reused, so it is
	 * nulled and replaced.
	 */
	private Timer progressTimer;
	
	/**
	 * True when bit 0x40 is set; then page start does not start progress, and finish or error also
	 * ends the refresh.
	 */
	private boolean localMode = false;
	
	/**
	 * The builder carries the flags, credentials, ad action and this object as JS session, client
	 * callback and task poster into the web view that is created. The AdWebContext parameter named
	 * listener goes to the view constructors; the WebLoadListener field is set only through
	 * setListener.
	 */
	public WebContainer(Context context, AdAction adaction, int flags, AdActionListener callback, String AppId, String SecretKey,
			int categoryId, AdWebContext listener, AdCloseListener refreshListener) {
		
		this.context = context;
		this.callback = callback;
		this.flags = flags;
		
		// 最外层控件
        container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        WebViewSetup builder = new WebViewSetup();
        builder.setFlags(flags);
        builder.setJsSession( (JsSession)this );
        builder.setClientCallback( (WebClientCallback)this );
        builder.setTaskPoster( (RunnablePoster)this );
        
        builder.setAppId( AppId );
        builder.setSecretKey( SecretKey );
        builder.setAdAction( adaction );
        builder.setAdListener( callback );
		
        
        /**
         * 添加 local/native 浏览器
         */
        RelativeLayout.LayoutParams params = 
        		new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // Registers itself as a LocalResourceCallback so the manager can report unpack start and
        // load completion.
        if( (flags & 0x40) != 0 ){
        	localMode = true;
        	// 本地读取模式
        	LocalResourceManager.getInstance().register(this);
        }else{
        	localMode = false;
        }
        
        if( (flags & 0x20) != 0 ){
        	// 包含刷新组件的 Webview
        	refreshView = new RefreshView(this.context, builder, listener);
        	if( refreshListener != null ){
        		this.refreshListener = refreshListener;
        		refreshView.setOnRefreshListener(this.refreshListener);
        	}
        	// The refreshable view must be a WebViewProxy for this cast; the refresh view stays
        	// GONE until the first forwarded load, post or reload shows it.
        	webView = (WebViewProxy) refreshView.getRefreshableView();
        	container.addView(refreshView, params);
        	refreshView.setVisibility(View.GONE);
        }else{  // native web view
        	// 普通模式
        	webView = new NativeWebView(this.context, builder, listener);
        	// Enables cookies through the process-wide CookieManager, and only in this branch.
        	CookieManager.getInstance().setAcceptCookie(true);
        	container.addView(webView.getCurrentView(), params);
        }
        
        
        // loading progress 容器
        progressView = new ProgressView(this.context);
        // Concatenating with an empty string turns a null loading text into the text "null".
        progressView.setLabel(ConfigManager.getLoadingText() + "");
    	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	// Added after the web view and brought to front so the centred indicator draws above it.
    	container.addView(progressView, params);
    	progressView.bringToFront();
        
        /**
         * 添加错误页面 view
         */
        errorView = new ErrorView(context);
        // Added last and brought to front, the error view covers the web view and indicator when
        // shown; it starts GONE.
        container.addView(errorView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        
        // Both buttons report to onClick, which tells them apart by identity.
        errorView.getRetryButton().setOnClickListener(this);
        errorView.getCloseButton().setOnClickListener(this);
        
        errorView.bringToFront();
		errorView.setVisibility(View.GONE);
	}
	
	/**
	 * Returns early while active, so repeated calls keep one timer; otherwise shows the indicator,
	 * cancels and purges any leftover Timer, and schedules a new ProgressTask with no delay and a
	 * 30 ms period.
	 */
	private void startProgress(){
		if( progressView == null || progressActive) 
			return ;
		
		// 显示进度条
		progressView.setVisibility(View.VISIBLE);
		if( progressTimer != null ){
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
		
		// 定时任务，动画效果，每３０ms 刷新一次
		if( progressTimer == null)
			progressTimer = new Timer();
		
		progressActive = true;
		// 加载开始
		progressTimer.schedule(new ProgressTask(this), 0, 30);
		
	}
	
	/**
	 * With no timer, only hides the indicator and clears the guard flag.
	 */
	private void stopProgress(){
		if( progressView == null) 
			return ;
		
		if( progressTimer != null ){
			
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
			
		}
		
		progressView.setVisibility(View.GONE);
		progressActive = false;
		
	}
	
	
	
	
	
	
	/**
	 * Progress values are only logged; the timer, not these callbacks, drives the indicator.
	 */
	@Override
	public void onWebProgressChanged(WebView webView, int newProgress) {
		
		Logger.debug("", this, "onWebProgressChanged:%d", newProgress);
		
	}

	/**
	 * Ends refresh in local mode, stops progress, marks the page failed, swaps in the error view
	 * with the configured text, then tells the listener. Each stage has its own try, so one
	 * failing still lets later ones run.
	 */
	@Override
	public void onWebReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		
		Logger.info("", this, "onWebReceivedError=========================================================");
		
		if( localMode){
			if( refreshView != null )
				refreshView.finishRefresh();
		}
		
		try{
			Logger.info("", this, String.format( "onWebReceivedError:\n errorCode: %d\n 描述： %s\n url: %s", 
					errorCode, description, failingUrl) );
			
			stopProgress();
			loading = false;
			pageError = true;
		}catch( Throwable e ){
			Logger.exception("", this, e );
		}
		
		// error view
		try {
			errorView.setMessage( ConfigManager.getErrorText() );
			// Hides the inner proxy's view, not the WebView passed in.
			this.webView.getCurrentView().setVisibility( View.GONE);
			errorView.setVisibility( View.VISIBLE);
			
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		
		try{
			if( listener != null ){
				// The listener receives the client's WebView argument, not the proxy.
				listener.onPageError( webView, errorCode, description, failingUrl );
			}
		}catch(Throwable e ){
			Logger.exception("", this, e );
		}
		
	}

	/**
	 * Follows the error path without the error view: ends refresh in local mode, stops progress,
	 * clears loading, then tells the listener; pageError keeps its value.
	 */
	@Override
	public void onWebPageFinished(WebView webView, String url) {
		
		Logger.verbose("", this, "onWebPageFinished=========================================================");
		// 停止刷新
		if( localMode ){
			if( refreshView != null )
				refreshView.finishRefresh();
		}
		
		try {
			Logger.debug("", this, "onWebPageFinished：加载完成 %s",  url);
			// 停止进度条
			stopProgress();
			loading = false;
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		
		try{
			if( listener != null ){
				listener.onPageFinished( webView, url );
			}
		}catch(Throwable e ){
			Logger.exception("", this, e );
		}
	}

	/**
	 * In local mode progress is not started here, since loadUrl and postUrl start it while
	 * resources are pending; the flag is set after startProgress in the same try.
	 */
	@Override
	public void onWebPageStarted(WebView webView, String url, Bitmap favicon) {
		
		Logger.debug("", this, "onWebPageStarted: 开始加载 %s", url);
		Logger.verbose("", this, "onWebPageStarted=========================================================");
		
		try {
			if( !localMode)
				startProgress();
			
			loading = true;
			
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		
		try{
			if( listener != null ){
				listener.onPageStarted( webView,  url,  favicon );
			}
		}catch(Throwable e ){
			Logger.exception("", this, e );
		}
	}
	
	/**
	 * Optional; each callback checks for null before passing an event on.
	 */
	public void setListener( WebLoadListener listener ){
		
		this.listener = listener;
	}
	
	/**
	 * Delegates without a null check, unlike hasContent, which guards webView and turns any
	 * Throwable into false.
	 */
	@Override
	public boolean hasPageContent() {
		return webView.hasPageContent();
	}

	/**
	 * Submits to TaskExecutor and returns its result; a null runnable or a thrown exception gives
	 * false.
	 */
	@Override
	public boolean postTask(Runnable runnable){
		if( runnable != null){
			
			try{
				return TaskExecutor.getInstance().submit(runnable);
			} catch( Throwable e ){
				Logger.exception("", this, e );
			}
		}
		return false;
	}
	
	public boolean hasContent(){
		try{
			if( webView != null )
				return webView.hasPageContent();
		} catch( Throwable e ){
			Logger.exception("", this, e );
		}
		return false;
	}

	public RefreshView getRefreshView(){
		return refreshView;
	}
	
	/**
	 * Returns false for every URL.
	 */
	@Override
	public boolean shouldOverrideWebUrl(WebView view, String url) {
		
		return false;
	}

	/**
	 * Passes URL changes to the ad listener only; the WebLoadListener is not told.
	 */
	@Override
	public void onWebUrlChanged(WebView view, String newUrl) {
		
		if( callback != null )
			callback.onUrlChange( newUrl );
	}

	@Override
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	@Override
	public boolean canGoForward() {
		return webView.canGoForward();
	}

	@Override
	public void clearHistory() {
		webView.clearHistory();
	}

	@Override
	public boolean isPageReady() {
		return webView.isPageReady();
	}

	@Override
	public void goBack() {
		
		webView.goBack();
	}

	/**
	 * Clears history and returns Success; returns null, not an error code, when webView is null or
	 * clearing throws.
	 */
	@Override
	public AdResultCode resetHistory() {
		try {
			if( webView != null ){
				webView.clearHistory();
				return AdResultCode.Success;
			}
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		return null;
	}

	@Override
	public void goForward() {
		webView.goForward();
	}

	/**
	 * Returns the outer layout, not the inner web view, so callers embed the whole stack.
	 */
	@Override
	public View getCurrentView() {
		return container;
	}

	@Override
	public void stopLoading() {
		webView.stopLoading();
	}

	/**
	 * Only logs; no state changes when unpacking starts.
	 */
	@Override
	public void onLocalResourceUnpackStart() {
		
		if( localMode ){
			Logger.info("", this, "本地前端资源下载解压开始");
		}
	}

	/**
	 * Submits a UrlRepairTask with only the saved request's url, after replacing each "null"
	 * substring with GlobalParams' replacement: with replacement X, a/null/b/null becomes a/X/b/X.
	 * The pendingRequest itself stays set.
	 */
	@Override
	public void onLocalResourceLoaded() {
		
		if( localMode ){
			Logger.info("", this, "本地前端资源加载完毕");
			if( pendingRequest != null ){
				Logger.info("", this, "执行最近一次操作\n%s", pendingRequest.toString());
				
				String url = pendingRequest.url;
				if( !StringUtils.isEmpty(pendingRequest.url) && pendingRequest.url.contains("null") ){
					url = pendingRequest.url.replace("null", GlobalParams.getNullReplacement() );
				}
				
				Logger.info("", this, "当前请求url（可能是修复后） : %s", url);
				TaskExecutor.getInstance().submit( new UrlRepairTask(this, url ));
			}
		}
		
	}

	/**
	 * In local mode with resources not ready, starts progress, stores the url as a type 1 request
	 * and returns without loading. Otherwise shows the refresh view, clears loading and pageError,
	 * records currentUrl and forwards; a null url only shows the refresh view.
	 */
	@Override
	public void loadUrl(String url) {
		
		Logger.verbose("", this, "loadurl=========================================================");
		
		if( localMode ){
			if( !LocalResourceManager.getInstance().isReady() ){
				startProgress();
				if( pendingRequest == null){
					pendingRequest = new PendingRequest(this);
				}
				
				pendingRequest.url = url;
				// 标识为访问 url
				pendingRequest.type = 1;
				Logger.info("", this, "本地前端资源还在加载中，先保存当前操作\n%s", pendingRequest.toString());
				return;
			}
		}
		
		try {
			if( refreshView != null ){
				refreshView.setVisibility( View.VISIBLE );
			}
			
			if( url != null && webView != null ){
				loading = false;
				pageError = false;
				
				currentUrl = url;
				
				webView.loadUrl(url);
			}
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		
	}

	/**
	 * Retry calls the inner proxy's reload rather than this class's, so nothing is deferred, then
	 * shows the web view again. Close notifies LocalResourceUpdater in local mode and closes the
	 * activity through the stored context.
	 */
	@Override
	public void onClick(View v) {
		
		try {
			if( v == errorView.getRetryButton() ){
				if( (flags & 0x40) != 0 ){
					LocalResourceUpdater.getInstance().onRetry();
				}
				
				webView.reload();
				errorView.setVisibility( View.GONE);
				webView.getCurrentView().setVisibility( View.VISIBLE);
			}else if( v == errorView.getCloseButton() ){
				// 点击关闭
				if( (flags & 0x40) != 0 ){
					LocalResourceUpdater.getInstance().onClose();
				}
				ActivityHelper.closeActivity( context );
			}
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
		
	}

	/**
	 * Same deferral as loadUrl, storing type 2 together with the post body.
	 */
	@Override
	public void postUrl(String url, byte[] postData) {
		Logger.verbose("", this, "posturl=========================================================");
		if( localMode ){
			if( !LocalResourceManager.getInstance().isReady() ){
				startProgress();
				if( pendingRequest == null){
					pendingRequest = new PendingRequest(this);
				}
				
				pendingRequest.url = url;
				pendingRequest.type = 2;
				pendingRequest.postData = postData;
				Logger.info("", this, "本地前端资源还在加载中，先保存当前操作\n%s", pendingRequest.toString());
				return;
			}
		}
		
		try {
			if( refreshView != null ){
				refreshView.setVisibility( View.VISIBLE );
			}
			
			if( url != null && webView != null ){
				loading = false;
				pageError = false;
				currentUrl = url;
				webView.postUrl(url, postData);
			}
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
	}

	/**
	 * Deferred as type 3 without starting progress and without touching the stored url, so a later
	 * replay uses whatever url an earlier load or post left.
	 */
	@Override
	public void reload() {
		Logger.verbose("", this, "reload=========================================================");
		if( localMode ){
			if( !LocalResourceManager.getInstance().isReady() ){

				if( pendingRequest == null){
					pendingRequest = new PendingRequest(this);
				}
				
				pendingRequest.type = 3;
				Logger.info("", this, "本地前端资源还在加载中，先保存当前操作\n%s", pendingRequest.toString());
				return;
			}
		}

		try {
			if( refreshView != null ){
				refreshView.setVisibility( View.VISIBLE );
			}
			
			if( webView != null ){
				loading = false;
				pageError = false;
				
				webView.reload();
				Logger.verbose("", this, "");
			}
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
	}
	
}
