/*
 * Shows the full body of one news item received from the list screen, loading its HTML content and
 * date from the server into a WebView. onCreate reads the item from the intent extras and, only if
 * it is present, sets up the views, configures the WebView and starts the fetch, then wires the
 * retry listener. fetchDetail posts the package name and item id and copies the returned content
 * and date_time onto the shared news object, which showContent then renders. Links tapped inside
 * the page open through an external view intent instead of in the WebView.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.ItemNews;
import com.elvato.flytv.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView errorText, dateText;
	private WebView webView;
	private ItemNews news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		final Bundle bundle = getIntent().getExtras();
		// The item is read under news_key, the key NewsActivity uses when launching this screen.
		news = bundle.getParcelable("news_key");

		// Without an item only a toast is shown: no views are looked up and no request is made,
		// because initViews and the fetch both read fields of news.
		if (news == null) {
			Toast.makeText(this, R.string.txt_msg_error_occurred, Toast.LENGTH_SHORT).show();
		} else {
			loadBannerAd();
			initViews();
			setupWebView();
			setListeners();
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The title comes from the list item, so it appears before the detail request completes.
		getSupportActionBar().setTitle(news.getTitle());

		errorText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.web_content);
		dateText = (TextView) findViewById(R.id.text_date);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.setWebViewClient(new ContentWebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		// JavaScript is enabled so scripts embedded in the returned HTML can run, while zoom
		// controls stay off.
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		fetchDetail();
	}

	@SuppressLint("NewApi")
	private void fetchDetail() {
		// Offline: showEmpty runs first and its empty-data text is then replaced by the network
		// message, so the order of these two calls matters.
		if (!AppController.getInstance().isNetworkAvailable()) {
			showEmpty();
			errorText.setText(getString(R.string.txt_unavailable_network));
			return;
		}
		BaseProgressTask<Void, ApiResponse> detailTask = new BaseProgressTask<Void, ApiResponse>(false, NewsDetailActivity.this) {
			@Override
			protected ApiResponse runInBackground(Void... voids) throws Exception {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new NameValuePair("package_name", getPackageName()));
				// The item id is converted to text and sent together with the package name as POST
				// parameters.
				param.add(new NameValuePair("id", "" + news.getId()));
				String url = getString(R.string.url_news_detail);
				final HttpRequestClient client = new HttpRequestClient(NewsDetailActivity.this);
				return client.sendRequest(url, "POST", param);
			}

			@Override
			protected void deliverResult(ApiResponse result) {
				progressBar.setVisibility(View.GONE);
				// Only status 100 counts as success; any other code shows the retry message.
				if (result.getStatusCode() != 100) {
					errorText.setText(R.string.txt_not_connect_tryagain);
					errorText.setVisibility(View.VISIBLE);
				} else {
					String json = result.getBody();
					// An empty or [] body is treated as having no detail for this id.
					if (json == null || json.equals("") || json.equals("[]")) {
						showEmpty();
					} else {
						try {
							final JSONObject object = new JSONObject(json);
							// Both keys are required: if either is missing, getString throws
							// JSONException and the empty view is shown instead.
							final String content = object.getString("content");
							final String time = object.getString("date_time");

							// The results are stored on the shared news object, and showContent
							// reads them from there.
							news.setContent(content);
							news.setDateTime(time);

							showContent();
						} catch (JSONException e) {
							e.printStackTrace();
							showEmpty();
						} catch (Exception e) {
							e.printStackTrace();
							showEmpty();
						}
					}
				}
			}
		};
		// Same executor choice as the list screen, so this request does not queue behind other
		// tasks on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			detailTask.execute();
		}
	}

	private void showContent() {
		errorText.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		dateText.setText(news.getDateTime());
		dateText.setVisibility(View.VISIBLE);
		// A style block is prepended so text is justified and images scale to the view width; for
		// example, an image wider than the screen is capped at 100% with its height kept
		// proportional.
		final String text = "<style>*{text-align: justify; text-justify: inter-word;} img{display: inline;height: auto;max-width: 100%;}</style>" + news.getContent();
		// With a null base URL, the HTML string is loaded directly as UTF-8 data.
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}

	/**
	 * Also hides the spinner, because this is reached from the offline path before any request
	 * starts.
	 */
	private void showEmpty() {
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorText.setText(getString(R.string.txt_empty_data));
		errorText.setVisibility(View.VISIBLE);
	}

	private void setListeners() {
		// Tapping the message retries the whole detail request.
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchDetail();
			}
		});
	}

	private class ContentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home closes this screen; the item is still passed on to the superclass afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
