/*
 * Shows a web page in a WebView, with a cancelable loading dialog while it loads and a "not
 * connected" text view in its place when the device is offline or the load fails. onCreateView
 * finds the views, sets up the WebView and starts the first load, then makes the text view a retry
 * button. The page URL comes from the url_beta_football_schedule string resource and is requested
 * with extra headers giving the package name, version code, device model and device id. The inner
 * WebViewClient sends link taps to outside apps, shows and hides the dialog, and sets hasError so
 * that onPageFinished can pick which view to show.
 */
package com.elvato.flytv.fragment.beta;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class LichBongDaFragment extends Fragment {

    private View rootView;
    private WebView webView;
    private TextView notConnectText;
    private ProgressDialog loadingDialog;
    /**
     * Set from a string resource in setupWebView before the first load; loadWebView reads it again
     * on each retry.
     */
    private String url = "";
    /**
     * Cleared at the start of each online load, set by onReceivedError, and read in
     * onPageFinished, so it only reflects the most recent load.
     */
    private boolean hasError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built and none of the setup runs, so every view field stays
        // null.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.layout_webview, container, false);
        // initViews must run first because setupWebView and setupClickListener both use the views
        // it looks up; setupWebView also starts the first load.
        initViews();
        setupWebView();
        setupClickListener();

        return rootView;
    }

    private void initViews() {
        notConnectText = (TextView) rootView.findViewById(R.id.text_not_connect);
        webView = (WebView) rootView.findViewById(R.id.web_content);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.txt_loading));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The dialog is shown before any load starts; onPageFinished dismisses it, or loadWebView
        // does when the device is offline.
        loadingDialog.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setWebViewClient(new LichBongDaWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);

        url = getString(R.string.url_beta_football_schedule);
        loadWebView(webView);
    }

    /**
     * Both callers pass the webView field, so the parameter and this.webView are the same
     * instance. When offline, nothing is requested: the error text replaces the page and any open
     * dialog is closed.
     */
    private void loadWebView(WebView webView) {
        if (!AppController.getInstance().isNetworkAvailable()) {
            // Not connected
            this.webView.setVisibility(View.GONE);
            notConnectText.setVisibility(View.VISIBLE);

            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } else {
            // Reset before each request, so an error from an earlier attempt does not hide a page
            // that now loads.
            hasError = false;

            int versionCode;
            try {
                versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Used when the package lookup fails, so the Version-Code header is always
                // present.
                versionCode = 2;
            }

            String model = AppController.getInstance().getDeviceModel();

            WebSettings webSettings = webView.getSettings();
            String userAgent = AppUtils.decodeBase64("");
            webSettings.setUserAgentString(userAgent);

            Map<String, String> header = new HashMap<String, String>();
            header.put("Package-Name", getActivity().getPackageName());
            header.put("Version-Code", versionCode + "");
            // String concatenation turns a null model into the text "null" instead of leaving the
            // header empty.
            header.put("Device-Name", model + "");
            header.put("Device-Id", AppController.getInstance().getAppDeviceId() + "");

            // The headers are sent only with this request; link taps inside the page open in other
            // apps, so they are never loaded here with these headers.
            webView.loadUrl(url, header);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog here means a load still in progress cannot leave it on screen after
        // the fragment's view is gone.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroyView();
    }

    private void setupClickListener() {
        notConnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap checks the network again. If the device is still offline the error text
                // stays; if it is online a fresh load starts.
                loadWebView(webView);
            }
        });
    }

    private class LichBongDaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page opens is handed to whichever app handles ACTION_VIEW for its
            // URL, for example a browser for an http link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // Returning true stops the web view from loading the link itself, even when no app
            // could open it and the exception was only logged.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // a server redirect stays in the web view
            return !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();

            // If onReceivedError fired during this load, the error text stays visible; otherwise
            // the finished page is shown and the text is hidden.
            if (hasError) {
                webView.setVisibility(View.GONE);
                notConnectText.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                notConnectText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for each page start, including redirects the web view follows, so the dialog
            // reappears until the matching onPageFinished.
            loadingDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Setting the flag keeps onPageFinished, which runs after an error, from showing the
            // failed page again.
            hasError = true;
            webView.setVisibility(View.GONE);
            notConnectText.setVisibility(View.VISIBLE);
        }
    }
}
