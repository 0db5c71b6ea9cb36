/*
 * Runnable that loads a URL into a WebView when both are non-null, logging any Throwable instead
 * of letting it escape the running thread.
 */
package net.lorravik.tools.webview;

import android.webkit.WebView;

import net.lorravik.tools.core.common.log.Logger;

/**
 * webview URL加载回调
 * 
 *
 */
public class UrlLoadTask implements Runnable {
	
	private String url;
	
	private WebView webView;
	
	public UrlLoadTask(WebView webView, String url){
		this.webView = webView;
		this.url = url;
	}
	
	@Override
	public void run() {
		try {
			if( webView!=null && url != null )
				webView.loadUrl(url);
		} catch (Throwable e) {
			Logger.exception("", this, e);
		}
	}

}
