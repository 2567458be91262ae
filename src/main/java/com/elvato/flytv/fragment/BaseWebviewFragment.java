/*
 * Shows one web page in the fragment, or a tappable "no network" message in its place. Callers
 * pass a URL to loadPage, which checks connectivity and, when online and the URL is non-empty,
 * configures the WebView and loads the page with extra identifying headers. A WebStateClient
 * listener switches the progress bar, page and message as loading starts, finishes or fails. The
 * three views are bound in onCreateView, so loadPage must not run before the view exists.
 */
package com.elvato.flytv.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.LifecycleListener;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.widget.WebStateClient;

import java.util.HashMap;
import java.util.Map;

public class BaseWebviewFragment extends Fragment {
	private static BaseWebviewFragment instance;
	private View rootView;
	private WebView webView;
	private TextView notConnectText;
	private ProgressBar progressBar;

	/**
	 * Last requested URL, kept so the message tap can retry the same page; it starts empty, so
	 * nothing loads until loadPage supplies one.
	 */
	private String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.fragment_base_webview, container, false);
		bindViews();

		return rootView;
	}

	/**
	 * The URL is stored before the network check, so a later retry tap reuses it even when this
	 * attempt was blocked offline.
	 */
	public void loadPage(String url) {
		this.url = url;
		if (!AppController.getInstance().isNetworkAvailable()) {
			notConnectText.setText(R.string.txt_unavailable_network);
			notConnectText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			// A null or empty URL is ignored: the views keep their current state and nothing
			// loads.
			if (this.url != null && !this.url.equals("")) {
				setupWebView();
			}
		}

	}

	private void bindViews() {
		webView = (WebView) rootView.findViewById(R.id.web_content);
		notConnectText = (TextView) rootView.findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// Tapping the no-network message calls loadPage again with the stored url, which repeats
		// the connectivity check.
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(url);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// The page is shown and the message hidden before loading; the progress bar stays hidden
		// until the client reports a load start.
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		// A new client and listener are attached on each load and replace the previous ones.
		webView.setWebViewClient(new WebStateClient(getActivity(), new LifecycleListener() {

			@Override
			public void onLoadStarted() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFinished() {
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				notConnectText.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed() {
				notConnectText.setText(R.string.txt_unavailable_network);
				notConnectText.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

		}));

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);

		int version = AppController.getInstance().getVersionCode(getActivity());
		String deviceName = AppController.getInstance().getDeviceModel();
		webView.getSettings().setUserAgentString(AppUtils.decodeBase64(""));
		// These headers go with this request only; each value is turned into a string with + "",
		// so a null device name is sent as the text "null".
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Package-Name", getActivity().getPackageName());
		extraHeaders.put("Version-Code", version + "");
		extraHeaders.put("Device-Name", deviceName + "");
		extraHeaders.put("Device-Id", AppController.getInstance().getAppDeviceId() + "");

		webView.loadUrl(url, extraHeaders);
		// Moves focus into the page so directional keys reach it.
		webView.requestFocus(View.FOCUS_DOWN);
	}

}
