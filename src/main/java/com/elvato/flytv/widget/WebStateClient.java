package com.elvato.flytv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvato.flytv.listener.LifecycleListener;

/**
 * WebViewClient that reports a page's load start, finish and failure to a LifecycleListener.
 * A page that failed does not report a finish (WebView still calls onPageFinished after an error).
 */
public class WebStateClient extends WebViewClient {
	private LifecycleListener listener;
	private boolean failed = false;

	public WebStateClient(Context context, LifecycleListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		failed = false;
		listener.onLoadStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!failed) {
			listener.onLoadFinished();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		failed = true;
		listener.onLoadFailed();
	}
}
